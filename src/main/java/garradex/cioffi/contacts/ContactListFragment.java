/*
 * Shows the device's contacts that have phone numbers in an alphabetical pinned-header list, gated
 * on the READ_CONTACTS permission. onStart registers on EventBus and with PermissionManager, then
 * may request permissions. A grant triggers a contact query, a denial shows one of two permission
 * cards, and loaded contacts arrive in onContactsLoaded, which replaces the adapter only when the
 * list changed. Filter events re-query with the search term, and content-change events invalidate
 * the list and re-query only when it is empty. The scroll state saved in onPause is restored once
 * after the next non-empty load, and onStop undoes both registrations.
 */
package garradex.cioffi.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactListSearchCache;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactContentChangedEvent;
import garradex.buslogic.events.ContactDetailsEvent;
import garradex.buslogic.events.ContactFilterEvent;
import garradex.buslogic.events.ContactListSearchExpandedEvent;
import garradex.buslogic.events.ContactRetrievalEvent;
import garradex.buslogic.events.OpenContactAtPositionEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionListener;
import garradex.buslogic.permission.PermissionManager;
import garradex.cioffi.Permissions;
import garradex.cioffi.R;
import garradex.pinnedsectionheader.PinnedHeaderListView;

public class ContactListFragment extends Fragment implements PermissionListener{

    /**
     * One-element selection array reused for the LIKE query; getContacts overwrites slot 0 on each
     * call.
     */
    private final String[] selectionArgs = {""};
    private final String TAG = ContactListFragment.class.getSimpleName();
    private PinnedHeaderListView mListView;
    private ContactListAdapter mAdapter;
    private CircularProgressView progressBar;
    /**
     * Saved in onPause; onContactsLoaded consumes it after the next non-empty load, and a content
     * change discards it.
     */
    private Parcelable listViewState;

    private CardView cvContactPermissionDenied, cvContactPermissionDeniedPermanently;
    private TextView tvContactListMessage;
    /**
     * Live for this fragment instance: a permanent contacts denial stops onStart from asking
     * again, contactPermissionRequested limits the unprompted request to once, and the audio flag
     * narrows requests to contacts only.
     */
    private boolean contactPermissionPermanentlyDenied;
    private boolean contactPermissionRequested;
    private boolean recordAudioPermissionPermanentlyDenied;

    public static ContactListFragment newInstance(){
        return new ContactListFragment();
    }

    /**
     * Obtain our events and contacts, setup our adapters/list views etc
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.getInstance().log(Log.DEBUG, TAG,"onCreateView");
        View v = inflater.inflate(R.layout.fragment_contactslist, container,false);
        progressBar = v.findViewById(R.id.contactlist_progressview);
        tvContactListMessage = v.findViewById(R.id.tvContactListMessage);
        cvContactPermissionDenied = v.findViewById(R.id.cvContactPermissionDenied);
        cvContactPermissionDeniedPermanently = v.findViewById(R.id.cvContactPermissionDeniedPermanently);
        Button btnOpenAppSettings = v.findViewById(R.id.btnOpenAppSettings);
        btnOpenAppSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system app-details settings so the user can grant a permanently denied
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:garradex.cioffi"));
                startActivity(intent);
            }
        });

        mListView = v.findViewById(android.R.id.list);

        // Starts with an empty adapter so the list view and the getCount checks in the handlers
        // work before the first load.
        mAdapter = new ContactListAdapter(getContext(), new ArrayList<>(), ContextCompat.getColor(getContext(), R.color.colorPrimary));

        mListView.setFastScrollAlwaysVisible(true);


        //Set up reversed scrollbar if device is RTL enabled
        if (getResources().getBoolean(R.bool.is_right_to_left)){
            mListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }

        mListView.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped contact is sent as a ContactDetailsEvent instead of being handled in
                // this fragment.
                EventBus.getDefault().post(new ContactDetailsEvent(mAdapter.getItem(i)));
            }
        });

        // Nested scrolling starts enabled; onContactListSearchExpanded turns it off while search
        // is expanded.
        setNestedScrolling(mListView, true);

        Button allowContactPermission = v.findViewById(R.id.btnRequestContactPermission);
        allowContactPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermissions();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStart");
        EventBus.getDefault().register(this);
        LogManager.getInstance().log(Log.DEBUG, TAG, "Requesting Contact Permissions");
        PermissionManager.getInstance().addPermissionListener(this);

        boolean hasContactPermission = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        LogManager.getInstance().log(Log.DEBUG, TAG, "Has contact permission: " + hasContactPermission);


        //Request permissions if already granted, or if not yet requested and not permanently denied
        if (hasContactPermission){
            // Even with permission already held, the request path is taken; in this class contacts
            // load only from permissionGranted, the filter handler or the content-change handler.
            requestContactPermissions();
        } else if (!contactPermissionPermanentlyDenied && !contactPermissionRequested){
            // Without permission, the unprompted request happens at most once per instance and
            // never after a permanent denial.
            requestContactPermissions();
        }
    }

    private void requestContactPermissions(){
        // The spinner shown here stays up until a grant or denial callback hides it.
        contactPermissionRequested = true;
        showProgressIndicator();
        // After a permanent microphone denial only the contacts permission is requested; otherwise
        // all app permissions are requested together.
        if (recordAudioPermissionPermanentlyDenied){
            Permissions.requestContactPermission(getContext());
        } else {
            Permissions.requestAllPermissions(getContext());
        }
    }

    @Override
    public void onPause() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onPause");
        if (mListView != null) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "Trying to save listview state");
            listViewState = mListView.onSaveInstanceState();
        }
        super.onPause();
    }

    @Override
    public void permissionGranted(String permission) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "Contact Permission Granted: " + permission);
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            // Skips reloading when rows already exist, e.g. on a repeat grant; otherwise it
            // queries with the cached search term so an earlier filter stays applied.
            if (mAdapter.getCount() > 0){
                LogManager.getInstance().log(Log.DEBUG, TAG, "Adapter already set, not requesting new contacts");
            } else {
                getContacts(ContactListSearchCache.getCachedSearchTerm());
            }

            // The null checks cover callbacks that arrive before onCreateView has bound the views.
            if (cvContactPermissionDenied != null){
                cvContactPermissionDenied.setVisibility(View.GONE);
                cvContactPermissionDeniedPermanently.setVisibility(View.GONE);
            }

            if (mListView != null) {
                mListView.setFastScrollAlwaysVisible(true);
            }

            hideProgressIndicator();
        }
    }

    @Override
    public void permissionDenied(String permission) {
        LogManager.getInstance().log(Log.DEBUG, TAG, permission + " Permission Denied");
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            hideProgressIndicator();
            if (cvContactPermissionDenied != null && getActivity() != null) {
                // After a denial, a false rationale result counts as permanent: the settings card
                // is shown and the flag stops onStart from asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    cvContactPermissionDenied.setVisibility(View.VISIBLE);
                    cvContactPermissionDeniedPermanently.setVisibility(View.GONE);
                } else {
                    contactPermissionPermanentlyDenied = true;
                    cvContactPermissionDeniedPermanently.setVisibility(View.VISIBLE);
                    cvContactPermissionDenied.setVisibility(View.GONE);
                }
            }
            if (mListView != null) {
                mListView.setFastScrollAlwaysVisible(false);
            }
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            //Check if any permissions have been permanently denied
            if (getActivity() != null && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                recordAudioPermissionPermanentlyDenied = true;
            }
        } else {
            LogManager.getInstance().log(Log.DEBUG, TAG, permission + " was denied and will be ignored because it's not contact related");
        }
    }

    /**
     * Update our contact list and regenerate the indexes. This event will be called if the contacts are changed,
     * or different filters are applied to the list fragment
     */
    @Subscribe
    public void onContactsLoaded(final ContactRetrievalEvent contactRetrievalEvent) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onContactsLoaded");
        if(contactRetrievalEvent != null) {

            //If the cursor has returned 0 contacts then notify the user
            if (contactRetrievalEvent.contacts.size() == 0){
                LogManager.getInstance().log(Log.DEBUG, TAG, "event contains no contacts");
                hideProgressIndicator();
                tvContactListMessage.setVisibility(View.VISIBLE);
                mAdapter = new ContactListAdapter(getContext(), contactRetrievalEvent.contacts, ContextCompat.getColor(getContext(), R.color.colorPrimary));
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetInvalidated();

            } else {
                tvContactListMessage.setVisibility(View.GONE);
                LogManager.getInstance().log(Log.DEBUG, TAG, "Obtained " + contactRetrievalEvent.contacts.size() + " contacts from event bus");
                // Uses List.equals, which compares elements in order, so an identical result keeps
                // the current adapter and indexes. Only a changed list is rebuilt, and only this
                // branch sets the header colours and scroll listener.
                if (!mAdapter.getOriginalList().equals(contactRetrievalEvent.contacts)) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Regenerating lists and indexes");
                    mAdapter = new ContactListAdapter(getContext(), contactRetrievalEvent.contacts, ContextCompat.getColor(getContext(), R.color.colorPrimary));

                    mAdapter.setPinnedHeaderBackgroundColor(ContextCompat.getColor(getContext(), R.color.pinHeadColor));
                    mAdapter.setPinnedHeaderTextColor(ContextCompat.getColor(getContext(), R.color.pinned_header_text));
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Setting adapter");
                    mListView.setAdapter(mAdapter);
                    mListView.setOnScrollListener(mAdapter);
                    mListView.setEnableHeaderTransparencyChanges(false);
                    mAdapter.notifyDataSetInvalidated();
                } else {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Contact list is the same, not re-processing");
                }

                // Restored once, then cleared so later loads do not jump back to an old position.
                if (listViewState != null) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Trying to restore listview state");
                    mListView.onRestoreInstanceState(listViewState);
                    listViewState = null;
                }

                hideProgressIndicator();
                LogManager.getInstance().log(Log.DEBUG, TAG, "Contact processing complete");
            }
        }
    }

    /**
     * Filter the contacts in the Contact List Fragment based on the term entered in the search box
     *
     * @param contactFilterEvent The search term entered by the user
     */
    @Subscribe
    public void onContactFilterChanged(ContactFilterEvent contactFilterEvent){
        LogManager.getInstance().log(Log.DEBUG, TAG, "onContactFilterChanged");
        // Re-queries only when an adapter exists and the contacts permission is held; the raw
        // filter text goes to getContacts.
        if (contactFilterEvent != null
                && mAdapter != null
                && PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS)){
            LogManager.getInstance().log(Log.DEBUG, TAG, "calling getContacts with: " + contactFilterEvent.filter);
            getContacts(contactFilterEvent.filter);
        }
    }

    /**
     * Disable nested scrolling on the list while the search view is expanded
     *
     * @param contactListSearchExpandedEvent The event details
     */
    @Subscribe
     public void onContactListSearchExpanded(final ContactListSearchExpandedEvent contactListSearchExpandedEvent){
        LogManager.getInstance().log(Log.DEBUG, TAG, "onContactListSearchExpanded");
        if (contactListSearchExpandedEvent != null){
            // Runs on the UI thread; nested scrolling is disabled while search is expanded and
            // enabled again when it collapses.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setNestedScrolling(mListView, !contactListSearchExpandedEvent.expanded);
                }
            });
        }
    }

    /**
     * Get the contacts based on search filters
     * @param filter The input filter for the contact search (person name)
     */
    private void getContacts(String filter){
        // Wraps the filter in % so LIKE matches anywhere in display_name, e.g. "ann" matches
        // "Joanna"; an empty filter gives "%%" and matches every name. The query keeps only
        // contacts with a phone number, sorted by name, and returns nothing; the list changes in
        // onContactsLoaded.
        selectionArgs[0] = "%" + filter + "%";
        ContactUtils.getContacts(
                getActivity().getContentResolver(),
                ContactUtils.getContactsProjection(),
                "has_phone_number='1' AND display_name LIKE ?",
                selectionArgs,
                "display_name ASC", filter);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onStop");
        // Pairs with onStart, so events and permission callbacks arrive only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
        PermissionManager.getInstance().removePermissionListener(this);
        super.onStop();
    }

    private void setNestedScrolling(ListView listView, boolean enabled){
        // setNestedScrollingEnabled exists from API 21; the null check covers events that arrive
        // before the view exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && listView != null){
            listView.setNestedScrollingEnabled(enabled);
        }
    }

    private void hideProgressIndicator(){
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressIndicator(){
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onContactContentChangedEvent(ContactContentChangedEvent contactContentChangedEvent){
        LogManager.getInstance().log(Log.WARN, TAG, "onContactContentChangedEvent, listViewState = " + (listViewState == null ? "null" : "saved"));
        if (mAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // discard the saved list state so it is not restored
                    listViewState = null;

                    //Processing happens in the onContactsLoaded event
                    mAdapter.notifyDataSetInvalidated();

                    // Without rows and with permission held, re-queries using the cached term;
                    // otherwise the invalidation alone is enough.
                    if (mAdapter.getCount() == 0 && PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS)){
                        LogManager.getInstance().log(Log.WARN, TAG, "onContactContentChangedEvent, mAdapter count is 0, request contact list");
                        showProgressIndicator();
                        getContacts(ContactListSearchCache.getCachedSearchTerm());
                    }
                }
            });
        }
    }

    @Subscribe
    public void onOpenContactAtPositionEvent(final OpenContactAtPositionEvent openContactAtPositionEvent){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks the position against the current count, then builds a row with getView
                // only to pass it to performItemClick, which fires the item click listener and
                // posts ContactDetailsEvent.
                if (openContactAtPositionEvent.position < mAdapter.getCount()){
                    mListView.performItemClick(mAdapter.getView(openContactAtPositionEvent.position, null, null), openContactAtPositionEvent.position, mAdapter.getItemId(openContactAtPositionEvent.position));
                }
            }
        });
    }
}
