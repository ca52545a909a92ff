/*
 * Supplies contacts to a searchable pinned-header list view and builds its alphabetical sections.
 * Setting the data starts an AsyncTask that builds a StringArrayAlphabetIndexer from the contact
 * names. Back on the UI thread it installs that indexer and invalidates the list so the sections
 * and headers redraw. getView reuses rows through a view holder, bolds and colours the first match
 * of the cached search term in each name, and binds the section header. doFilter and
 * getOriginalList give the base class the match rule and the unfiltered list.
 */
package garradex.cioffi.contacts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactListSearchCache;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;
import garradex.pinnedsectionheader.SearchablePinnedHeaderListViewAdapter;
import garradex.pinnedsectionheader.StringArrayAlphabetIndexer;

public class ContactListAdapter extends SearchablePinnedHeaderListViewAdapter<Contact> {

    private static final String TAG = ContactListAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    private final int highlightColor;
    private ArrayList<Contact> mContacts;

    @Override
    public CharSequence getSectionTitle(int sectionIndex) {
        // Casts each entry from getSections to AlphaBetSection, which matches the indexer that
        // generateIndexes installs.
        return ((StringArrayAlphabetIndexer.AlphaBetSection)getSections()[sectionIndex]).getName();
    }

    /**
     * Constructor for the adapter. The item layout inflater is obtained from the given context.
     *
     * @param c The context
     * @param contacts The input list of contacts for the adapter
     * @param highlightColor The color of the text to be highlighted when performing a search on the list
     */
    public ContactListAdapter(Context c, ArrayList<Contact> contacts, int highlightColor){
        // The indexing runs asynchronously, so it is fine that this starts before mInflater and
        // highlightColor are assigned.
        setData(contacts);
        mInflater = LayoutInflater.from(c);
        this.highlightColor = highlightColor;
    }

    private void setData(ArrayList<Contact> contacts){
        this.mContacts = contacts;
        generateIndexes();
    }

    private void generateIndexes(){
        new AsyncTask<Void, Void, StringArrayAlphabetIndexer>(){

            @Override
            protected StringArrayAlphabetIndexer doInBackground(Void... strings) {
                return new StringArrayAlphabetIndexer(
                        ContactUtils.generateContactNames(mContacts), true);
            }

            @Override
            protected void onPostExecute(StringArrayAlphabetIndexer indexer){
                // onPostExecute runs on the UI thread, so the indexer swap and invalidation are
                // safe for the list view.
                setSectionIndexer(indexer);
                notifyDataSetInvalidated();
            }
        }.execute();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A position at or beyond getCount is logged and returns null instead of a row.
        if(position < getCount()) {
            View currentView = convertView;
            ContactListItemViewHolder holder;
            // A new row inflates listview_item and stores its holder in the tag; recycled rows
            // reuse that holder and skip findViewById.
            if (currentView == null) {
                holder = new ContactListItemViewHolder();
                currentView = mInflater.inflate(R.layout.listview_item, parent, false);
                holder.contactName = currentView.findViewById(R.id.listview_item__friendNameTextView);
                holder.headerView = currentView.findViewById(R.id.header_text);
                currentView.setTag(holder);
            } else holder = (ContactListItemViewHolder) convertView.getTag();

            Contact contact = getItem(position);
            if (contact != null) {
                //Work out location and length (if any) of search keyword
                String contactName = contact.getDisplayName();
                // Both strings are lowercased with Locale.US, so the match ignores case and finds
                // only the first occurrence, e.g. "Anna Smith" with term "smi" gives start 5 and
                // end 8. An empty term gives start and end of 0, so the span covers no characters.
                int start = contactName.toLowerCase(Locale.US).indexOf(ContactListSearchCache.getCachedSearchTerm().toLowerCase(Locale.US));
                int end = start + ContactListSearchCache.getCachedSearchTerm().length();

                //If the search keyword is found in the text, then highlight it
                if (start != -1) {
                    Spannable spanText = new SpannableString(contactName);
                    // A ColorStateList with one empty state set matches every state; the
                    // TextAppearanceSpan has null family and size -1, so only weight and colour
                    // change.
                    ColorStateList highlightColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{this.highlightColor});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, highlightColor, null);
                    spanText.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contactName.setText(spanText);
                } else {
                    holder.contactName.setText(contact.getDisplayName());
                }
            }
            // The header is bound even when the item is null, so sections stay consistent.
            bindSectionHeader(holder.headerView, null, position);

            return currentView;
        }
        else {
            LogManager.getInstance().log(Log.WARN, TAG, "getCount is less than position requested");
            return null;
        }
    }

    @Override
    public boolean doFilter(Contact contact, CharSequence constraint) {
        //If we have nothing to search for then return all
        if(TextUtils.isEmpty(constraint)){return true;}

        boolean show = false;

        String name = contact.getDisplayName();
        if(!TextUtils.isEmpty(name)){
            // Matches the constraint anywhere in the name, ignoring case in the default locale; a
            // null or empty name never passes a non-empty constraint.
            if(name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))){
                show = true;
            }
        }

        return show;
    }

    @Override
    public ArrayList<Contact> getOriginalList() {
        // Returns the adapter's own list reference; ContactListFragment compares it with new
        // results to decide whether to rebuild.
        return mContacts;
    }
}
