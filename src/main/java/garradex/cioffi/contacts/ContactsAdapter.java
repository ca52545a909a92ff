/*
 * Shows a list of contacts as a searchable list with pinned alphabet section headers. Building the
 * adapter stores the list and installs an alphabet section indexer over the names that
 * ContactUtils generates for those contacts, and getSectionTitle reads section names back from it.
 * getView reuses the view holder stored as each row's tag, sets the display name and lets the base
 * class bind the section header. doFilter decides for each contact whether it matches a search
 * constraint, and getOriginalList returns the list given at construction.
 */
package garradex.cioffi.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactUtils;
import garradex.cioffi.R;
import garradex.pinnedsectionheader.SearchablePinnedHeaderListViewAdapter;
import garradex.pinnedsectionheader.StringArrayAlphabetIndexer;

public class ContactsAdapter extends SearchablePinnedHeaderListViewAdapter<Contact> {


    @Override
    public CharSequence getSectionTitle(final int sectionIndex) {
        // The cast expects every entry of getSections() to be an AlphaBetSection, which is what
        // the indexer installed in setData is expected to supply.
        final StringArrayAlphabetIndexer.AlphaBetSection localSection = (StringArrayAlphabetIndexer.AlphaBetSection)(getSections()[sectionIndex]);
        return localSection.getName();
    }




    private final LayoutInflater mInflater;
    private ArrayList<Contact> mContacts;

    public ContactsAdapter(final Context paramContext, final ArrayList<Contact> contacts) {
        // setData does not use the inflater, so assigning mInflater after it is harmless.
        setData(contacts);
        mInflater = LayoutInflater.from(paramContext);
    }

    private void setData(final ArrayList<Contact> contacts) {
        mContacts = contacts;
        final String[] strArr = ContactUtils.generateContactNames(contacts);

        setSectionIndexer(new StringArrayAlphabetIndexer(strArr, true));
    }

    @Override
    public View getView(final int position, final View paramView, final ViewGroup paramViewGroup) {
        View localView = paramView;
        ContactItemViewHolder localViewHolder = null;
        // A null view means no recycled row is available, so one is inflated and its holder is
        // stored as the tag for later reuse.
        if (null == localView) {
            localViewHolder = new ContactItemViewHolder();
            localView = mInflater.inflate(R.layout.listview_item, paramViewGroup, false);
            localViewHolder.setContactName((TextView)localView.findViewById(R.id.listview_item__friendNameTextView));
            localViewHolder.setHeaderView((TextView)localView.findViewById(R.id.header_text));
            localView.setTag(localViewHolder);
        } else {
            localViewHolder = (ContactItemViewHolder)localView.getTag();
        }

        final String displayName = getItem(position).getDisplayName();
        localViewHolder.getContactName().setText(displayName);
        bindSectionHeader(localViewHolder.getHeaderView(), null, position);
        return localView;
    }

    @Override
    public boolean doFilter(final Contact contact, final CharSequence constraint) {
        // A null or empty constraint matches every contact, which shows the full list when the
        // search is cleared.
        if (TextUtils.isEmpty(constraint)) {

            return true;

        }

        final String name = contact.getDisplayName();

        // Once a constraint is present, a contact with no display name never matches.
        if (TextUtils.isEmpty(name))
        {

            return false;

        }

        // Both sides are lowercased in the default locale before the substring test, so "Ann"
        // matches "Joanna" because "joanna" contains "ann".
        if (!name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {

            return false;

        }

        return true;

    }

    @Override
    public ArrayList<Contact> getOriginalList() {

        return mContacts;

    }
}
