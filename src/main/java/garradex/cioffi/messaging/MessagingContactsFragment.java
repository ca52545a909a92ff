/*
 * Shows one row per conversation (the latest stored message for each phone number), lets the user
 * multi-select rows for deletion, and keeps the screen in step with connection and
 * access-restriction state. On each resume, updateMessagingRestrictionView decides whether the
 * unlock card, the message list or the new-message button is shown. It reloads rows from the local
 * store through getLocalMessageList and, once connected and allowed, asks the server for the full
 * list until Messaging.obtainedMessageList is set. Server answers arrive as EventBus events
 * between onStart and onStop; each handler writes to MessageManager or the restriction status and
 * then reloads or re-evaluates the view. Selection lives in deleteList as adapter positions,
 * shared by tap, long press, select-all, delete, back press and the lifecycle resets.
 */
package garradex.cioffi.messaging;

import beam.cioffiapilib.api.APIResult;
import garradex.buslogic.SortDirection;
import beam.cioffiapilib.connection.TCPConnectionState;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetMessageListResponse;
import beam.cioffiapilib.api.GetMessageListResponseArray;
import beam.cioffiapilib.api.GetMessageResponse;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.enums.ClearRestrictionType;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.DeleteMessageByNumberNotificationEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetMessageListResponseEvent;
import beam.cioffiapilib.events.GetMessageResponseEvent;
import beam.cioffiapilib.events.GetMessageStatusResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.MarkMessageReadByNumberNotificationEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.TabChangedEvent;
import garradex.buslogic.events.TouchHelperSwipeEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageDataAccess;
import garradex.buslogic.message.MessageManager;
import garradex.buslogic.message.MessageModel;
import garradex.buslogic.message.Messaging;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.utils.CompressionUtils;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.CioffiTabBar;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

/**
 * Passed as the selection listener to the adapter, so row taps and long presses come back through
 * itemClicked and itemLongPressed. It also registers with CioffiActivity to be asked whether a
 * back press is consumed.
 */
public class MessagingContactsFragment extends Fragment implements RecyclerItemSelectedListener, BackPressedListener {

    private static final String TAG = MessagingContactsFragment.class.getSimpleName();

    /**
     * Created empty in onCreateView; rows only appear once getLocalMessageList hands it data.
     */
    private MessageContactRecyclerAdapter messageContactRecyclerAdapter;

    private FloatingActionButton fabNewMessage;

    private Toolbar messagingToolbar;
    private TextView tvNoMessages;
    private ImageView ibDelete, ibSelectAll;
    private LinearLayout llMessages;
    /**
     * Adapter positions of selected rows. It stays null until the first addToDeleteList call, so
     * most readers check for null. Positions are stored as Integer objects, so removal must go by
     * value rather than by index.
     */
    private ArrayList<Integer> deleteList;

    /**
     * Built per view in onCreateView. It answers hasMessagingAccess for the view state and owns
     * the password dialog used by the unlock flow.
     */
    private Restrictions restrictions;
    private CardView cvUnlockMessaging;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_messaging_contacts, container, false);

        // Must exist before onResume runs, because updateMessagingRestrictionView calls
        // restrictions.hasMessagingAccess when connected.
        restrictions = new Restrictions(getContext());

        messagingToolbar = view.findViewById(R.id.messagingToolbar);

        ibDelete = view.findViewById(R.id.ibDelete);
        ibSelectAll = view.findViewById(R.id.ibSelectAll);

        llMessages = view.findViewById(R.id.llMessages);

        cvUnlockMessaging = view.findViewById(R.id.cvUnlockMessaging);
        tvNoMessages = view.findViewById(R.id.tvNoMessages);

        Button btnUnlockMessaging = view.findViewById(R.id.btnUnlockMessaging);
        // The button and the whole card open the same password dialog. The outcome comes back
        // later as an UnlockRestrictionResponseEvent, not from this call.
        btnUnlockMessaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restrictions.showPasswordEntryDialog(getContext(), 1, getString(R.string.restrictions_title_messaging_unlock), getString(R.string.restrictions_description_messaging_unlock));
            }
        });

        cvUnlockMessaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restrictions.showPasswordEntryDialog(getContext(), 1, getString(R.string.restrictions_title_messaging_unlock), getString(R.string.restrictions_description_messaging_unlock));
            }
        });

        RecyclerView rvContacts = view.findViewById(R.id.rvMessageContacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContacts.setNestedScrollingEnabled(false);
        // Starts with an empty list; this fragment is the listener for item clicks and long
        // presses.
        messageContactRecyclerAdapter = new MessageContactRecyclerAdapter(getContext(), new ArrayList<MessageModel>(), this);
        rvContacts.setAdapter(messageContactRecyclerAdapter);

        fabNewMessage = view.findViewById(R.id.fabNewMessage);
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null conversation number and a null number in the transaction event mark a new
                // conversation with no recipient yet, unlike itemClicked, which passes the row's
                // number.
                fabNewMessage.hide();

                MessagingUtils.conversationPhoneNumber = null;
                EventBus.getDefault().post(new MessagingTransactionEvent(1, null));
            }
        });

        // Swipe gestures on rows are handled by MessageContactsTouchHelper, which gets the same
        // adapter instance as the list.
        MessageContactsTouchHelper messageContactsTouchHelper = new MessageContactsTouchHelper(messageContactRecyclerAdapter, getContext());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(messageContactsTouchHelper);
        itemTouchHelper.attachToRecyclerView(rvContacts);

        ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs a live connection. Each selected position is turned into its
                // phone number and MessagingUtils.deleteConversation is called once per number.
                // The local store loses those rows only in onDeleteMessageByNumberResponseEvent,
                // when the server reports success.
                if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
                    if (deleteList != null && deleteList.size() > 0) {
                        for (int position : deleteList) {
                            MessageModel messageModel = messageContactRecyclerAdapter.getItem(position);
                            MessagingUtils.deleteConversation(messageModel.getPhoneNumber());
                        }
                    }

                    // The selection is cleared right after the requests are sent, so the toolbar
                    // title and buttons return to normal without waiting for any reply.
                    if (deleteList != null) {
                        deleteList.clear();
                    }

                    updateTitleSelectionCount();
                }
                else {
                    AlertUtils.showOKDialog(getContext(), getString(R.string.alert_title_warning), getString(R.string.general_error_please_connect));
                }
            }
        });

        ibSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is a toggle. If every row is already selected it deselects all.
                // Otherwise it clears and re-adds every index, so there are no duplicates.
                // Example: 5 rows with 2 selected leads to a clear, then indexes 0 to 4 are added,
                // giving 5 selected and the select-off icon.
                if (deleteList.size() == messageContactRecyclerAdapter.getItemCount()) {
                    messageContactRecyclerAdapter.toggleAll(false);
                    deleteList.clear();
                }
                else {
                    deleteList.clear();
                    messageContactRecyclerAdapter.toggleAll(true);

                    // Each addToDeleteList call also highlights its row and refreshes the title.
                    // For 5 rows the title is rewritten five times, ending at the count 5.
                    for (int i = 0; i < messageContactRecyclerAdapter.getItemCount(); i++) {
                        addToDeleteList(i);
                    }
                }

                updateTitleSelectionCount();
            }
        });

        return view;
    }

    @Override
    public void itemClicked(int position) {
        // While any row is selected, taps toggle selection instead of opening a conversation.
        // Deselecting the last row empties deleteList, which hides the buttons, and the next tap
        // opens a conversation again.
        if (deleteList != null && deleteList.size() > 0) {
            if (deleteList.contains(position)) {
                // Integer.valueOf forces the remove(Object) overload; remove(int) would drop
                // whatever entry sits at that index instead.
                deleteList.remove(Integer.valueOf(position));
                messageContactRecyclerAdapter.toggleItemSelection(position, false);
            }
            else {
                addToDeleteList(position);
            }
            updateTitleSelectionCount();
        }
        else {
            //open conversation
            if (messageContactRecyclerAdapter != null) {
                // The null check covers positions for which the adapter returns no model.
                MessageModel messageModel = messageContactRecyclerAdapter.getItem(position);

                if (messageModel != null) {
                    //go to messages with message model
                    EventBus.getDefault().post(new MessagingTransactionEvent(1, messageModel.getPhoneNumber()));
                }
            }
        }
    }

    @Override
    public void itemLongPressed(int position) {

        // A long press always shows both buttons first. If it deselects the only selected row,
        // updateTitleSelectionCount sees an empty list and hides them again.
        ibDelete.setVisibility(View.VISIBLE);
        ibSelectAll.setVisibility(View.VISIBLE);

        if (deleteList != null && deleteList.contains(position)) {
            deleteList.remove(Integer.valueOf(position));
            messageContactRecyclerAdapter.toggleItemSelection(position, false);
            updateTitleSelectionCount();
        }
        else {
            addToDeleteList(position);
        }
    }

    /**
     * Adds without a duplicate check. Callers either check contains first (itemClicked,
     * itemLongPressed) or clear the list first (select-all).
     */
    private void addToDeleteList(int position) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }

        deleteList.add(position);
        messageContactRecyclerAdapter.toggleItemSelection(position, true);

        updateTitleSelectionCount();
    }

    /**
     * With 3 rows selected the title is "3" followed directly by the general_text_selected string.
     * With none selected, or a null list, it falls back to the messages tab title.
     */
    private void updateTitleSelectionCount() {
        //update toolbar when items have been selected
        if (deleteList != null && deleteList.size() > 0) {
            messagingToolbar.setTitle(deleteList.size() + getString(R.string.general_text_selected));
        }
        else {
            messagingToolbar.setTitle(getText(R.string.tab_title_messages));
        }

        // The buttons are hidden only when the list exists and is empty. A null list falls to the
        // else branch, where the inner null check leaves the select-all icon in place.
        if (deleteList != null && deleteList.size() <= 0) {
            if (ibSelectAll.getVisibility() == View.VISIBLE) {
                ibSelectAll.setVisibility(View.GONE);
            }
            if (ibDelete.getVisibility() == View.VISIBLE) {
                ibDelete.setVisibility(View.GONE);
            }
        }
        else {
            //check against message adapter count to determine if all is selected
            if (deleteList != null && deleteList.size() == messageContactRecyclerAdapter.getItemCount()) {
                ibSelectAll.setImageResource(R.drawable.ic_select_off_white_24dp);
            }
            else {
                ibSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);
            }
        }

        updateNoMessagesText();
    }

    /**
     * An empty adapter swaps the list container for the text view. The text invites the user to
     * tap and create only when CioffiStatus reports messaging as available. A null adapter counts
     * as not empty.
     */
    private void updateNoMessagesText() {
        if (messageContactRecyclerAdapter != null && messageContactRecyclerAdapter.getItemCount() == 0) {
            tvNoMessages.setVisibility(View.VISIBLE);
            llMessages.setVisibility(View.GONE);

            if (!CioffiStatus.isMessagingAvailable()) {
                tvNoMessages.setText(getText(R.string.messaging_text_no_messages));
            }
            else {
                tvNoMessages.setText(getText(R.string.messaging_text_no_messages_tap_to_create));
            }
        }
        else {
            tvNoMessages.setVisibility(View.GONE);
            llMessages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onResume");
        // Re-evaluating here means every return to the fragment rechecks connection and
        // restrictions and reloads rows from the local store.
        updateMessagingRestrictionView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        //register event bus
        EventBus.getDefault().register(this);

        ((CioffiActivity) getActivity()).addBackPressedListener(this);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        //unregister event bus
        EventBus.getDefault().unregister(this);

        // A selection is dropped on stop, so the fragment comes back with no highlighted rows and
        // a plain toolbar title.
        if (deleteList != null && deleteList.size() > 0) {
            //reset icons
            messageContactRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }

        ((CioffiActivity) getActivity()).removeBackPressedListener(this);

        resetHighlightedItems();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        resetHighlightedItems();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        //consume back press event
        if (getUserVisibleHint() && isVisible()) {
            if (deleteList != null && deleteList.size() > 0) {
                //reset
                messageContactRecyclerAdapter.toggleAll(false);
                deleteList.clear();
                updateTitleSelectionCount();
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Shared reset that clears adapter highlights, the list and the toolbar state. It does nothing
     * when nothing is selected.
     */
    private void resetHighlightedItems() {
        if (deleteList != null && deleteList.size() > 0) {
            //reset
            messageContactRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }
    }

    /**
     * Each server entry is copied into a MessageModel off the main thread and written to the local
     * store with MessageManager.updateLocalMessages. Then the contacts list is rebuilt from that
     * store rather than from the response.
     */
    private void processMessageList(final GetMessageListResponse getMessageListResponse) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                //parse messages
                ArrayList<MessageModel> messageList = new ArrayList<>();
                for (GetMessageResponse.message message : getMessageListResponse.messages) {
                    messageList.add(new MessageModel(message.id, message.number, message.time,
                            message.getText(), message.direction, message.status, message.read));
                }

                //update in database
                MessageManager.updateLocalMessages(messageList);

                getLocalMessageList();

                return null;
            }
        }.execute();
    }

    /**
     * messages_compressed is Base64-decoded and passed to CompressionUtils.decompressZLIB on the
     * calling thread. Only the JSON parsing and store update run in the background task.
     */
    private void processMessageListCompression(final GetMessageListResponse getMessageListResponse) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Processing messages compressed: " + getMessageListResponse.messages_compressed);
        final String decompressedMessages = CompressionUtils.decompressZLIB(Base64.decode(getMessageListResponse.messages_compressed, Base64.DEFAULT));

        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "decompressedMessage len: " + decompressedMessages.length() + ", str: " + decompressedMessages);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ArrayList<MessageModel> messageList = new ArrayList<>();

                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<GetMessageListResponseArray> jsonAdapter = moshi.adapter(GetMessageListResponseArray.class);

                // If Moshi throws IOException, the error is logged and convertedMessages stays
                // null, so nothing is stored and no reload starts.
                GetMessageListResponseArray convertedMessages = null;
                try {
                    convertedMessages = jsonAdapter.fromJson(decompressedMessages);
                }
                catch (IOException e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                }

                if (convertedMessages != null) {
                    //parse messages
                    for (GetMessageResponse.message message : convertedMessages.messages) {
                        messageList.add(new MessageModel(message.id, message.number, message.time,
                                message.getText(), message.direction, message.status, message.read));
                    }

                    //update in database
                    MessageManager.updateLocalMessages(messageList);

                    getLocalMessageList();
                }

                return null;
            }
        }.execute();
    }


    /**
     * The background step reads one message per contact sorted by dateTime descending, so the
     * newest conversation comes first, and fills in contact names when permitted. The post-execute
     * step hands the list to the adapter on the UI thread, then clears the selection and refreshes
     * the empty-state text.
     */
    private void getLocalMessageList() {
        new AsyncTask<Object, Object, ArrayList<MessageModel>>() {
            @Override
            protected ArrayList<MessageModel> doInBackground(Object... values) {
                Context context = getContext();

                //fetch last message per contact
                ArrayList<MessageModel> messageContacts = MessageManager.getMessageContactsList("dateTime", SortDirection.SORT_DESC);

                // Without READ_CONTACTS, no contact lookup runs and no name or thumbnail is set
                // here.
                if (PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                    //iterate through and obtain contact details to display names
                    Contact contact;
                    for (MessageModel messageModel : messageContacts) {
                        // Rows with an empty phone number are skipped, so no contact lookup runs
                        // for them.
                        if (!messageModel.getPhoneNumber().equals("")) {
                            contact = ContactUtils.getContactIDAndNameByNumber(context, messageModel.getPhoneNumber());
                            if (contact != null) {
                                messageModel.setName(contact.getDisplayName());
                                messageModel.setThumbUri(contact.getContactThumbUri());
                            }
                        }
                    }
                }

                return messageContacts;
            }

            @Override
            protected void onPostExecute(final ArrayList<MessageModel> lastMessageByContactList) {
                LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Finished obtaining local data, size: " + (lastMessageByContactList == null ? 0 : lastMessageByContactList.size()));

                // A detached fragment has no activity; the loaded list is then dropped and the
                // adapter keeps its old rows.
                Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageContactRecyclerAdapter.setData(lastMessageByContactList);
                            // Selections are stored as positions, which a reload may reorder.
                            resetHighlightedItems();
                            updateNoMessagesText();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Picks one of three states. Not connected: local rows only, no unlock card, no new-message
     * button and no server request. Connected but restricted: only the unlock card. Connected with
     * access: the list, the button when messaging is available, a local reload, and a full-list
     * request while the list has not yet been obtained.
     */
    private void updateMessagingRestrictionView() {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "updateMessagingRestrictionView()");

        if (ConnectionManager.getConnectionState() != TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
            cvUnlockMessaging.setVisibility(View.GONE);
            llMessages.setVisibility(View.VISIBLE);
            fabNewMessage.hide();

            getLocalMessageList();
        }
        else {
            if (!restrictions.hasMessagingAccess()) {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Messaging is restricted");
                cvUnlockMessaging.setVisibility(View.VISIBLE);
                llMessages.setVisibility(View.GONE);
                // The empty-state text is hidden too, so the unlock card is the only content
                // shown.
                tvNoMessages.setVisibility(View.GONE);
                fabNewMessage.hide();
            }
            else {
                cvUnlockMessaging.setVisibility(View.GONE);
                llMessages.setVisibility(View.VISIBLE);

                if (!CioffiStatus.isMessagingAvailable()) {
                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Messaging is unavailable, hiding add button");
                    fabNewMessage.hide();
                }
                else {
                    fabNewMessage.show();
                }

                //update view
                getLocalMessageList();

                //request message list
                if (!Messaging.obtainedMessageList) {
                    //get messages from server
                    APIManager.request(
                            new APIRequest(
                                    new APIRequest.header(API.GETFULLMESSAGELIST_REQUEST,
                                            1
                                    )
                            )
                    );
                }
            }
        }
    }

    @Subscribe
    public void onGetNetworkRegistrationResponseEvent(final GetNetworkRegistrationResponseEvent event) {
        // EventBus may call this on the posting thread, so the status is stored (only while a
        // context exists) and the view update is posted to the UI thread.
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetNetworkRegistrationResponseEvent: " + event.getNetworkRegistrationStatusResponse.toString());

        if (getContext() != null) {
            CioffiStatus.setNetworkRegistrationStatus(getContext(), event.getNetworkRegistrationStatusResponse);
        }

        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessagingRestrictionView();
                }
            });
        }
    }

    @Subscribe
    public void onGetSatelliteServiceModeResponseEvent(final GetSatelliteServiceModeResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetSatelliteServiceModeResponseEvent: " + event.getSatelliteServiceModeResponse.toString());

        // Only a SUCCESS result updates the stored service mode and the view; other results are
        // ignored.
        if (event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
            CioffiStatus.setSatelliteServiceMode(event.getSatelliteServiceModeResponse);

            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMessagingRestrictionView();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onGetAccessRestrictionsResponseEvent(final GetAccessRestrictionsResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetAccessRestrictionsResponseEvent: " + event.getAccessRestrictionsResponse.toString());

        // The stored restriction status feeds restrictions.hasMessagingAccess, which the posted
        // view update reads.
        CioffiStatus.setAccessRestrictionsResponse(getContext(), event.getAccessRestrictionsResponse);

        //update messaging screen
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessagingRestrictionView();
                }
            });
        }
    }

    @Subscribe
    public void onUnlockRestrictionResponseEvent(final UnlockRestrictionResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received UnlockRestrictionResponseEvent: " + event.unlockRestrictionResponse.toString());

        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Result code 3 closes any password dialog and shows a general failure alert.
                    // It skips the restriction status update and the view refresh below.
                    if (event.unlockRestrictionResponse.header.result == 3) {
                        //dismiss any pass dialog
                        if (restrictions != null) {
                            restrictions.dismissRestrictionDialog("MessagingContacts1");
                        }

                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_general_failure));
                    }
                    else {
                        // Per-category results are checked only while a password dialog is open,
                        // in the order call, sms, data. The first with result 4 shows the
                        // invalid-password message and clears the saved password for that
                        // category. If none has it, the dialog is dismissed.
                        if (restrictions != null && restrictions.isRestrictionDialogShowing()) {
                            // Logs whether a password is cached for the same restriction id that
                            // the unlock dialogs are opened with.
                            LogManager.getInstance().log(LogLevel.WARNING, TAG, "SMS hasCachedPass: " + restrictions.hasCachedPassword(1));

                            if (event.unlockRestrictionResponse != null
                                    && event.unlockRestrictionResponse.sms != null) {

                                LogManager.getInstance().log(LogLevel.WARNING, TAG, "SMS access result: " + event.unlockRestrictionResponse.sms.result);
                            }

                            if (event.unlockRestrictionResponse.call != null
                                    && event.unlockRestrictionResponse.call.result == 4) {

                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingContacts", getContext(), new String[] { ClearRestrictionType.call });
                            }
                            else if (event.unlockRestrictionResponse.sms != null
                                    && event.unlockRestrictionResponse.sms.result == 4) {

                                LogManager.getInstance().log(LogLevel.WARNING, TAG, "Showing invalid pass for sms dialog");

                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingContacts", getContext(), new String[] { ClearRestrictionType.sms });
                            }
                            else if (event.unlockRestrictionResponse.data != null
                                    && event.unlockRestrictionResponse.data.result == 4) {

                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingContacts", getContext(), new String[] { ClearRestrictionType.data });
                            }
                            else {
                                restrictions.dismissRestrictionDialog("MessagingContacts2");
                            }
                        }

                        //update global restriction status
                        CioffiStatus.updateRestrictions(getContext(), event.unlockRestrictionResponse);

                        updateMessagingRestrictionView();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onGetMessageListResponseEvent(GetMessageListResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageListResponseEvent");
        // Result 3 is reposted as an APIErrorEvent carrying the header result and type. Results 4
        // and 9 each show an alert with their own error string. Any other result counts as
        // success.
        if (event.getMessageListResponse.header.result == 3) {
            //general fault, post error event
            EventBus.getDefault().post(new APIErrorEvent(event.getMessageListResponse.header.result, event.getMessageListResponse.header.type));
        }
        else if (event.getMessageListResponse.header.result == 4) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_access_restricted));
                    }
                });
            }
        }
        else if (event.getMessageListResponse.header.result == 9) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.api_error_data_over_flow));
                    }
                });
            }
        }
        else {
            //mark message list obtained
            Messaging.obtainedMessageList = true;

            // A compressed payload takes precedence when both forms are present.
            if (event.getMessageListResponse.messages_compressed != null) {
                processMessageListCompression(event.getMessageListResponse);
            }
            else if (event.getMessageListResponse.messages != null) {
                processMessageList(event.getMessageListResponse);
            }
        }
    }

    @Subscribe
    public void onGetMessageResponseEvent(final GetMessageResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageResponse, getUserVisibleHint():" + getUserVisibleHint());

        //store message
        MessageManager.addMessage(new MessageModel(event.getMessageResponse.message.id, event.getMessageResponse.message.number, event.getMessageResponse.message.time,
                event.getMessageResponse.message.getText(), event.getMessageResponse.message.direction, event.getMessageResponse.message.status, event.getMessageResponse.message.read));

        //update ui
        getLocalMessageList();

        // A notice is shown only when the messaging tab is not the current tab and the message
        // direction equals 1. The message is stored in every case.
        if (CioffiTabBar.currentTab != CioffiTabBar.TABBAR_MESSAGING_POSITION) {
            //alert user of incoming message
            if (event.getMessageResponse.message.direction == 1) {
                final Activity activity = getActivity();

                if (activity != null) {
                    //show message alert
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessagingUtils.showNewMessageAlert(activity, event.getMessageResponse);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onGetMessageStatusResponseEvent(GetMessageStatusResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageStatusResponseEvent, msgId: " + event.getMessageStatusResponse.update.msgid + ", status: " + event.getMessageStatusResponse.update.status + ", getUserVisibleHint():" + getUserVisibleHint());

        boolean forceUpdate = false;

        // Status 5 removes the message by id. Any other status updates the stored status and read
        // flag. Both paths end with a local reload.
        if (event.getMessageStatusResponse.update.status == 5) {
            MessageManager.removeMessage(event.getMessageStatusResponse.update.msgid);
            forceUpdate = true;
        }
        else {
            MessageManager.updateMessageStatus(event.getMessageStatusResponse.update.msgid, event.getMessageStatusResponse.update.status, event.getMessageStatusResponse.update.read);
        }

        if (forceUpdate) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocalMessageList();
                    }
                });
            }
        }
        else {
            getLocalMessageList();
        }
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent event) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //reset contacts
                    resetHighlightedItems();
                }
            });
        }
    }

    @Subscribe
    public void onTouchHelperSwipeEvent(TouchHelperSwipeEvent event) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNoMessagesText();
                }
            });
        }
    }

    @Subscribe
    public void onAPIConnectionStateEvent(APIConnectionStateEvent event) {
        // Every connection-state change reruns the view decision, for example hiding the unlock
        // card and button when the connection drops.
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received APIConnectionStateEvent Event: " + event.connectionState);

        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessagingRestrictionView();
                }
            });
        }
    }

    @Subscribe
    public void onDeleteMessageByNumberResponseEvent(DeleteMessageByNumberNotificationEvent event) {
        // The log guards against a null removed field; the success branch below reads
        // removed.number without that guard.
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onDeleteMessageByNumberResponseEvent, number: " + (event.deleteMessageByNumberResponse.removed != null ? event.deleteMessageByNumberResponse.removed.number : null)  + ", getUserVisibleHint():" + getUserVisibleHint());

        // On any non-SUCCESS result, APITextHelper turns the result code into the alert text, and
        // the store is left unchanged.
        if (event.deleteMessageByNumberResponse.header.result != APIResult.SUCCESS) {
            //error occurred, feedback
            final int result = event.deleteMessageByNumberResponse.header.result;
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), result));
                    }
                });
            }
        }
        else {
            //remove messages for number
            MessageManager.removeMessagesByNumber(event.deleteMessageByNumberResponse.removed.number);

            //update ui
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLocalMessageList();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onMarkMessageReadByNumberNotificationEvent(final MarkMessageReadByNumberNotificationEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onMarkMessageReadByNumberNotificationEvent Event: " + event.toString());

        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The conversation's read flag is written through MessageDataAccess before the
                    // reload, so the rebuilt rows show the new read state.
                    MessageDataAccess.getInstance().markConversationRead(event.markReadMessageByNumberResponse.marked.number, event.markReadMessageByNumberResponse.marked.read);

                    getLocalMessageList();
                }
            });
        }
    }
}
