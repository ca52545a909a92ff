package garradex.cioffi.contacts;

import beam.cioffiapilib.api.APIResult;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactPhoneNumber;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.AddCurrentContactToFavoriteEvent;
import garradex.buslogic.events.ContactContentChangedEvent;
import garradex.buslogic.events.ContactDetailFragmentDismissedEvent;
import garradex.buslogic.events.DismissContactDetailEvent;
import garradex.buslogic.image.DisplayUtils;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.TestOptionsActivity;

/**
 * ContactDetailFragment extends {@link BottomSheetDialogFragment} to display a bottom sheet containing the contact details.
 *
 * Updates made while the bottom sheet is open are handled through events, for example:
 * - Changes to the favorites state of the contact
 * - Changes to the image of the contact
 *
 * In the event of a failure to find contact details, a toast should appear and the fragment dismissed.
 *
 */
public class ContactDetailFragment extends BottomSheetDialogFragment {
    /**
     * Events from EventBus reach this sheet only between onStart and onStop. Handlers run on the
     * posting thread, so UI updates are routed through runOnUiThread.
     */
    private static final String TAG = ContactDetailFragment.class.getSimpleName();

    /** Bundle ID for passing the contact URI to the bottom sheet. */
    public static final String BUNDLEARG_CONTACTURI = "contactdetail_bundle_contacturi";

    /** Bundle ID for passing the contact ID to the bottom sheet. */
    public static final String BUNDLEARG_CONTACTID = "contactdetail_bundle_contactid";

    /** Bundle ID for passing the contact lookup key to the bottom sheet. */
    public static final String BUNDLEARG_CONTACTLOOKUPKEY = "contactdetail_bundle_contactlookupkey";

    /** Bundle ID for passing the contact display name to the bottom sheet. */
    public static final String BUNDLEARG_DISPLAYNAME = "contactdetail_bundle_contactdisplayname";

    /** Dps height of the bottom sheet when closed. */
    private static final int CONTACT_DETAIL_PEEK_HEIGHT = 350;

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar bottomsheet_toolbar;
    private ImageView contactImage;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /** Contact URI referencing the contact being displayed. */
    private Uri contactUri                      = null;

    /** Contact ID referencing the contact being displayed. */
    private Long contactId                      = null;

    /** The contact Display Name of the contact being displayed. */
    private String contactDisplayName           = "";

    /** Whether the current contact is starred or not. */
    private boolean starred                     = false;

    /**
     * All views are created here, so the null checks in the update methods guard calls that arrive
     * before this runs.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_contactdetail, null);
        bottomsheet_toolbar = contentView.findViewById(R.id.bottomsheet_toolbar);

        collapsingToolbar = contentView.findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        contactImage = contentView.findViewById(R.id.contactdetail_image);

        // Setup Recycler View and layout managers.
        mRecyclerView = contentView.findViewById(R.id.contactdetail_recycler);

        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(lm);

        // Specify an adapter
        mAdapter = new ContactDetailsAdapter(new ArrayList<>(), getContext());
        mRecyclerView.setAdapter(mAdapter);

        final ImageButton edit = bottomsheet_toolbar.findViewById(R.id.contact_detail_edit);
        final ImageButton fav = bottomsheet_toolbar.findViewById(R.id.contact_detail_favorite);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contactUri == null) {
                    showContactNotFoundAndDismiss();
                }
                else {
                    ContactUtils.launchSystemContactEditor(getContext(), contactUri);
                }
            }
        });

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(starred){
                    ContactUtils.removeContactFromFavorites(contactId, true);
                }
                else {
                    ContactUtils.addContactToFavorites(contactId.longValue(), true);
                }

                // Updates the icon right away from the local flag rather than re-reading the
                // database. starred itself changes inside updateFavoriteStatus, and only if the
                // resource lookups succeed.
                updateFavoriteStatus(!starred);
            }
        });

        // Initialize dialog
        dialog.setContentView(contentView);

        /*
         * Load the contact references from the arguments:
         *  BUNDLEARG_CONTACTID                     : contactdetail_bundle_contactid          : Long (ContactID)
         *  BUNDLEARG_CONTACTURI                    : contactdetail_bundle_contacturi         : Uri
         *  BUNDLEARG_DISPLAYNAME                   : contactdetail_bundle_contactdisplayname : String (Contact's Display Name)
         */
        loadContactReferencesFromArgs();

        // Updates the bottom sheets peek height and monitors state changes.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // This must follow dialog.setContentView. contentView has no parent before that, and the
        // behaviour is looked up on that parent.
        if (mBehavior != null) {
            mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            // The peek height is given in dp and converted for this screen. For example, 350 dp at
            // a density of 2.0 gives 700 px.
            mBehavior.setPeekHeight((int) DisplayUtils.dpToPixels(CONTACT_DETAIL_PEEK_HEIGHT, getResources().getDisplayMetrics()));
        }

        final Window window = dialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams wlmp = window.getAttributes();

            /*
             * An attribute of the window determines how much the underlying content should be obscured.
             * In case of contact details, we do not want it to darken or obscure the content view.
             */
            wlmp.dimAmount = 0f;

            // The changed attributes take effect only once they are set back on the window.
            dialog.getWindow().setAttributes(wlmp);
        }
    }

    /**
     * Method to extract the values of required contact references, from the given argument bundle.
     */
    private void loadContactReferencesFromArgs() {
        // If the keys are missing, Bundle.getLong gives 0 rather than null, while the URI and
        // display name come back null.
        Bundle arguments = getArguments();

        if(arguments != null) {
            /* Get the contact id. */
            contactId = arguments.getLong(BUNDLEARG_CONTACTID);

            /* Assign the contact URI (nullable). */
            contactUri = arguments.getParcelable(BUNDLEARG_CONTACTURI);

            /* Get the displayed contact name, updated when queried from content provider. */
            contactDisplayName = arguments.getString(BUNDLEARG_DISPLAYNAME);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so no events are delivered while the sheet is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogManager.getInstance().log(Log.DEBUG, TAG, "onResume");

        // Runs on every resume, so returning from the system contact editor shows the edited name,
        // numbers and photo.
        loadBottomSheetDetails();
    }

    /**
     * Loads the image into the view for the contact's URI. Should only be called when content changes occur or on initialisation of the bottom sheet.
     */
    private void loadContactImage() {
        if (contactUri != null) {
            ContactUtils.loadContactImageIntoView(getContext(), contactUri, contactImage, R.drawable.contact_default_large);
        }
    }

    /**
     * Loads the contact details into their respective views within the bottom sheet. This function should only be called on initialisation or resume within the activity lifecycle.
     */
    private void loadBottomSheetDetails() {

        /* Check the contact reference once here - to ensure further methods do not need to perform the same check. */
        if(contactUri != null) {

            /* Initialise single contact UI with the name passed in the arguments. */
            updateContactName(contactDisplayName);

            /* Query the Contacts DB to get the details pertaining to this contact and feed into the UI. */
            new ContactNameRefreshTask().execute(String.valueOf(contactId));

            /* Updates the contact details and number display and population of the images. */
            updateContactDetailPhoneNumbersAndImage(String.valueOf(contactId));
        }
        else {
            // Without a URI nothing can be shown or edited, so the sheet closes instead of staying
            // empty.
            showContactNotFoundAndDismiss();
        }
    }

    /**
     * Utility method to update the name of the contact within the bottom sheet.
     *
     * @param name  The name of the contact to be updated.
     */
    private void updateContactName(String name) {
        if(collapsingToolbar != null) {
            collapsingToolbar.setTitle(name);
            collapsingToolbar.setContentDescription(name);
        }

        if(contactImage != null) {
            contactImage.setContentDescription(name);
        }
    }

    /**
     * Updates the favorite status within the bottom sheet.
     */
    private void updateFavoriteStatus(boolean isFavorite) {
        // If the toolbar is not built yet, the call changes nothing, not even starred.
        if(bottomsheet_toolbar != null) {
            // Update Toolbar UI.
            try {
                ImageButton fav = bottomsheet_toolbar.findViewById(R.id.contact_detail_favorite);
                fav.setImageResource(isFavorite ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);

                bottomsheet_toolbar.findViewById(R.id.contact_detail_favorite).setContentDescription(isFavorite ? getText(R.string.contact_details_actions_remove_favourite) : getText(R.string.contact_details_actions_add_favourite));

                /* Update isStarred state. */
                starred = isFavorite;
            }
            catch(Resources.NotFoundException e) {
                LogManager.getInstance().log(Log.WARN, TAG, "Unable to find bottomsheet resource", e);
            }
        }
    }

    /**
     * Loads the contact's phone numbers into the list and populates the contact image.
     *
     * @param lookupKey The contact identifier used to look up the numbers.
     */
    private void updateContactDetailPhoneNumbersAndImage(String lookupKey) {

        /* Trigger loading the sections of numbers. */
        new ContactDetailLoaderTask().execute(String.valueOf(lookupKey));

        /* Load the image once here - see loadContactImage() for info. */
        loadContactImage();
    }

    /**
     * Private task to refresh a contact's name and favorite status from the Contacts DB.
     */
    private class ContactNameRefreshTask extends AsyncTask<String, Void, Contact> {

        /**
         * Performs blocking call to the provider with the saved content ID.
         */
        @Override
        protected Contact doInBackground(String... params) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "doInBackground: Requesting contact's details");
            Contact retVal = null;
            try {
                // getContext() is null once the fragment is detached. That NullPointerException is
                // caught as well and ends as a null result.
                retVal = ContactUtils.getContactDetailsByContactId(getContext().getContentResolver(), params[0]);
            } catch (final NullPointerException npe) {
                // ignore this error, if any of the parameters needed to find the contact details is empty
                // we'll show a detail not found error
            }
            return retVal;
        }

        /**
         * Executes on completion of the ContentProvider task and is capable of loading the Result into the View.
         */
        @Override
        protected void onPostExecute(Contact contactDetails) {
            // Both a missing contact and a contact without a URI are treated as not found and
            // close the sheet.
            if(contactDetails == null) {
                showContactNotFoundAndDismiss();
            }
            else {
                final Uri newContactUri = contactDetails.getContactUri();
                if(newContactUri == null) {
                    showContactNotFoundAndDismiss();
                }
                else {
                    /* Always update the Display Name from contacts DB upon completion of initial query. */
                    LogManager.getInstance().log(Log.DEBUG, TAG, "onPostExecute: Setting contact bottomsheet title to : " + contactDetails.getDisplayName());
                    // Replaces the name passed in the arguments with the current name from the
                    // contacts database.
                    updateContactName(contactDetails.getDisplayName());

                    /* Load favorite status. */
                    updateFavoriteStatus(ContactUtils.isContactFavorite(contactDetails.getContactId()));
                }
            }
        }
    }

    /**
     * Private task to read the list of phone numbers for the given contact.
     */
    private class ContactDetailLoaderTask extends AsyncTask<String, Void, ArrayList<ContactPhoneNumber>> {

        /**
         * Performs blocking call to the provider with the saved content ID.
         */
        @Override
        protected ArrayList<ContactPhoneNumber> doInBackground(String... params) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "doInBackground: Requesting contact's details");
            // The string passed in is the contact ID that loadBottomSheetDetails supplies, not a
            // separate lookup key.
            return ContactUtils.getContactNumbersByLookupKey(getContext(), params[0], null);
        }

        /**
         * Executes on completion of the task and attempts to load the result into the View.
         */
        @Override
        protected void onPostExecute(ArrayList<ContactPhoneNumber> resultList) {

            /* Do not allow the update of details if the view is currently null. */
            if (mRecyclerView != null) {
                ((ContactDetailsAdapter) mAdapter).updateData(resultList);
            }
        }
    }

    /**
     * Show a toast of type contact not found and dismiss the fragment.
     */
    private void showContactNotFoundAndDismiss() {
        // getText and dismiss throw IllegalStateException when the fragment is detached or its
        // state has been saved. If the toast fails, dismiss is skipped as well.
        try {
            Toast.makeText(getContext(), getText(R.string.contact_details_error_notfound), Toast.LENGTH_SHORT).show();
            dismiss();
        }
        catch(final IllegalStateException ise) {
            LogManager.getInstance().log(Log.WARN, TAG, "Error toasting contact not found", ise);
        }
    }

    /**
     * Notifies listeners that the fragment has been dismissed.
     */
    @Override
    public void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onDestroy");
        // Posted on every destroy. A dismissal triggered by DismissContactDetailEvent has already
        // posted this event, so listeners may receive it twice.
        EventBus.getDefault().post(new ContactDetailFragmentDismissedEvent());
        super.onDestroy();
    }

    /**
     * Subscribe to content changes fired from {@link EventBus} ({@link garradex.buslogic.events.ContactContentChangedEvent}).
     *
     * @param event The contact content change event thrown.
     */
    @Subscribe
    public void onContactContentChangedEvent(final ContactContentChangedEvent event) {
        if (event != null) {
            /* Reload the image. */
            loadContactImage();
        }
    }

    /**
     * Handle the EventBus events. Updates the {@link garradex.cioffi.CioffiStatus} object with the satellite service mode.
     *
     * @param event A GetSatelliteServiceModeResponse event
     */
    @Subscribe
    public void onGetSatelliteServiceModeResponse(GetSatelliteServiceModeResponseEvent event) {
        // Only a result of 0 is stored. Other results leave CioffiStatus and the list unchanged.
        if(event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
            CioffiStatus.setSatelliteServiceMode(event.getSatelliteServiceModeResponse);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        // The list is redrawn because its rows depend on the stored satellite
                        // service mode.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Handle the EventBus events. Dismisses the ContactDetail when requested.
     */
    @Subscribe
    public void onDismissContactDetailEvent(DismissContactDetailEvent event) {
        // dismiss must run on the UI thread, while the event may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* Notify listeners that the fragment was dismissed. */
                EventBus.getDefault().post(new ContactDetailFragmentDismissedEvent());

                dismiss();
            }
        });
    }

    /**
     * Handle the EventBus events. Updates the {@link garradex.cioffi.CioffiStatus} object with the access restrictions.
     *
     * @param event A GetAccessRestrictionsResponseEvent object containing information about the available restriction packages
     */
    @Subscribe
    public void onGetAccessRestrictionsResponseEvent(GetAccessRestrictionsResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetAccessRestrictionsResponseEvent: " + event.getAccessRestrictionsResponse.toString());

        Activity activity = getActivity();
        // When the fragment is detached or the adapter is not built, the response is dropped
        // without being stored.
        if(activity != null && mAdapter != null) {
            CioffiStatus.setAccessRestrictionsResponse(activity.getApplicationContext(), event.getAccessRestrictionsResponse);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Subscribe to unlock restriction responses fired from {@link EventBus} ({@link beam.cioffiapilib.events.UnlockRestrictionResponseEvent}).
     *
     * @param event The UnlockRestrictionResponseEvent to the unlocked package request thrown.
     */
    @Subscribe
    public void onUnlockRestrictionResponseEvent(final UnlockRestrictionResponseEvent event) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received UnlockRestrictionResponseEvent: " + event.unlockRestrictionResponse.toString());


        Activity activity = getActivity();
        if(activity != null && mAdapter != null) {

            /* Ensure the restrictions have been updated internally when an unlock package response is received. */
            if(event.unlockRestrictionResponse.header.result == APIResult.SUCCESS) {
                // Only a successful unlock, result 0, updates the stored restrictions and redraws
                // the list.
                CioffiStatus.updateRestrictions(activity.getApplicationContext(), event.unlockRestrictionResponse);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Writes the favourite to the contacts database only. The star icon and starred are not
     * updated here.
     */
    @Subscribe
    public void onAddCurrentContactToFavoriteEvent(final AddCurrentContactToFavoriteEvent event) {
        // first, check if the activity is still available
        if (getActivity() != null) {
            // add displayed contact to favorites (in the contacts db)
            ContactUtils.addContactToFavorites(contactId.longValue(), true);

            // and also record the contact as favorite for the test options
            TestOptionsActivity.contactFavoriteId = contactId;
        }
    }

    /**
     * Member variable to track the dismissals of the ContactDetailFragment within the Activity.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        /* On state changes that occur within this bottom sheet. */
        @Override
        public void onStateChanged(@androidx.annotation.NonNull View bottomSheet, int newState) {

            /* Allow the bottomsheet to be dismissed when a hidden state is detected. */
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Hiding the sheet by swiping also dismisses the dialog fragment, so no invisible
                // dialog remains.
                dismiss();
            }
        }
        // Required by the callback type. Slide progress is not used.
        @Override
        public void onSlide(@androidx.annotation.NonNull View bottomSheet, float slideOffs) {
        }
    };
}
