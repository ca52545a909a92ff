/*
 * Shows one message conversation with a phone number, or an empty recipient form for a new one,
 * and sends messages as APIManager requests. The number comes from setPhoneNumber or, on resume,
 * from MessagingUtils.conversationPhoneNumber. onPause writes that number back and saves a draft
 * under it in the CIOFFI_PREFS preferences. Between onStart and onStop the fragment is registered
 * on the default EventBus; its @Subscribe handlers store incoming messages through MessageManager
 * and switch to the UI thread to refresh the list. updateMessagingRestrictionView picks the
 * disconnected, restricted or available layout and, when asked, requests the full message list. A
 * send locks input until a failure response arrives or the outgoing message comes back.
 */
package garradex.cioffi.messaging;

import beam.cioffiapilib.api.APIResult;
import garradex.buslogic.SortDirection;
import beam.cioffiapilib.connection.TCPConnectionState;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import beam.cioffiapilib.api.MarkMessageReadRequest;
import beam.cioffiapilib.api.SendMessageRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.enums.ClearRestrictionType;
import beam.cioffiapilib.events.APIConnectionStateEvent;
import beam.cioffiapilib.events.APIErrorEvent;
import beam.cioffiapilib.events.DeleteMessageResponseEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetMessageListResponseEvent;
import beam.cioffiapilib.events.GetMessageResponseEvent;
import beam.cioffiapilib.events.GetMessageStatusResponseEvent;
import beam.cioffiapilib.events.GetNetworkRegistrationResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.SendMessageResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.Preferences;
import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactPickerEvent;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.SmartDialingPrefixChangedEvent;
import garradex.buslogic.events.TabChangedEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.message.MessageManager;
import garradex.buslogic.message.MessageModel;
import garradex.buslogic.message.Messaging;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.utils.CompressionUtils;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.CioffiTabBar;
import garradex.cioffi.R;
import garradex.cioffi.Restrictions;
import garradex.cioffi.settings.SmartDialingOptionDialog;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;

public class MessagingConversationFragment extends Fragment implements SmartDialingOptionDialog.SmartDialingListener {

    private static final String TAG = MessagingConversationFragment.class.getSimpleName();
    /**
     * Request code for the contact picker started by the add-contact button. The activity receives
     * that result; this fragment only reads the picked number back from
     * ContactUtils.contactPickerPhoneResult.
     */
    public static final int CONTACT_PICKER_RESULT = 19560;
    private ImageButton ibSendMessage, ibAddContact, ibSmartDialing;
    private TextView tvSmartDialingPrefix;
    private EditText etMessage, retvPhoneNumber;
    private LinearLayout llMessageNumber;
    private CardView cvUnlockMessaging;
    /**
     * Number of the open conversation. Null means a new conversation, which shows the recipient
     * row; any other value hides it. The same value is the key for the saved draft.
     */
    private String conversationPhoneNumber;
    private MessageConversationRecyclerAdapter messageRecyclerAdapter;
    private RecyclerView rvMessageConversationList;
    /**
     * Index into SmartDialingOptionDialog's prefix list. It is loaded from preferences in
     * onCreateView and replaced by updatePrefixValue or a SmartDialingPrefixChangedEvent. A
     * non-zero value turns on leading-zero trimming of picked contact numbers.
     */
    private int prefixPosition;
    private SmartDialingOptionDialog smartDialingOptionDialog;
    /**
     * Spinner shown in place of ibSendMessage while a send waits for its response or its echoed
     * message.
     */
    private CircularProgressView sendProgress;
    private RelativeLayout rlMessageConversationBackground;
    private LinearLayout llWriteMessage;
    private Toolbar messagingConversationListToolbar;
    private Restrictions restrictions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_messaging_conversation, container, false);

        // Restrictions and the prefix dialog are built once per view. The unlock buttons, the
        // prefix controls and the unlock response handler all use them.
        restrictions = new Restrictions(getContext());
        smartDialingOptionDialog = new SmartDialingOptionDialog(getContext(), this);

        messagingConversationListToolbar = view.findViewById(R.id.messagingConversationListToolbar);

        LogManager.getInstance().log(LogLevel.WARNING, TAG, "phone number : " + conversationPhoneNumber);

        sendProgress = view.findViewById(R.id.sendProgress);
        ibSmartDialing = view.findViewById(R.id.ibSmartDialing);
        tvSmartDialingPrefix = view.findViewById(R.id.tvSmartDialingPrefix);
        llMessageNumber = view.findViewById(R.id.llMessageNumber);
        cvUnlockMessaging = view.findViewById(R.id.cvUnlockMessaging);
        llWriteMessage = view.findViewById(R.id.llWriteMessage);

        //handle touch actions
        rlMessageConversationBackground = view.findViewById(R.id.rlMessageConversationBackground);
        // Tapping the background only hides the soft keyboard. It uses etMessage's window token,
        // and etMessage is assigned further down before the view is returned.
        rlMessageConversationBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if( imm != null ) {
                    imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                }
            }
        });

        ibAddContact = view.findViewById(R.id.ibAddContact);
        ibAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system phone-number picker. The chosen number is later read from
                // ContactUtils.contactPickerPhoneResult by setContactPickerResult on resume and by
                // onContactPickerEvent.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                getActivity().startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
            }
        });

        messagingConversationListToolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(),R.drawable.ic_arrow_back_white_24dp));
        messagingConversationListToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is not done here: the fragment only posts a
                // MessagingTransactionEvent with a null number.
                EventBus.getDefault().post(new MessagingTransactionEvent(0,null));
            }
        });

        etMessage = view.findViewById(R.id.etMessage);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the blank-message error set by validateMessage.
                etMessage.setError(null);
            }
        });


        rvMessageConversationList = view.findViewById(R.id.rvMessageConversationList);
        rvMessageConversationList.setLayoutManager(new LinearLayoutManager(getContext() ));
        rvMessageConversationList.setNestedScrollingEnabled(false);
        // The listener returns false, so the RecyclerView and its ItemTouchHelper still get the
        // same touch. Scrolling and swiping keep working while the keyboard hides.
        rvMessageConversationList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide soft keys
                ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                return false; // Pass on the touch to any other views
            }

        });

        retvPhoneNumber = view.findViewById(R.id.retvPhoneNumber);
        retvPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action such as Done, and a non-null one from a
                // key press. Shift with Enter is passed on; every other case clears focus and
                // hides the keyboard the same way.
                if (event != null) {
                    if (!event.isShiftPressed()) {
                        // the user is done typing.
                        retvPhoneNumber.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(retvPhoneNumber.getWindowToken(), 0);

                        return true; // consume.
                    }
                    else {
                        return false; // pass on to other listeners.
                    }
                }

                retvPhoneNumber.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(retvPhoneNumber.getWindowToken(), 0);
                return true;
            }
        });

        ibSendMessage = view.findViewById(R.id.ibSendMessage);
        ibSendMessage.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View view) {

                // Nothing is sent unless the text is present, and also the recipient when the
                // new-conversation row is showing.
                if (validateMessage()) {
                    if( llMessageNumber.getVisibility() == View.VISIBLE ) {
                        // The number is the prefix label plus the typed digits with spaces
                        // removed; for example, prefix "+1" and "555 0100" give "+15550100". When
                        // the typed number starts with "00" or "+", updateSmartDialingView has
                        // already blanked the label, so the number is used as typed.
                        String phoneNumber = tvSmartDialingPrefix.getText() + retvPhoneNumber.getText().toString().replace(" ", "");
                        conversationPhoneNumber = phoneNumber;
                        // Hiding the row turns this into a normal conversation: later sends skip
                        // this block, and validateMessage stops checking the recipient field.
                        llMessageNumber.setVisibility(View.GONE);

                        updateTitle();

                    }

                    LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Message textview content: " + etMessage.getText().toString());

                    //Convert to 8859_1
                    Charset inputCharset = Charset.forName("UTF-8");
                    byte[] inputData= etMessage.getText().toString().getBytes(inputCharset);
                    Charset outputCharset = Charset.forName("ISO_8859_1");
                    String outputData = new String(inputData,outputCharset);

                    //Send message
                    SendMessageRequest sendMessageRequest= new SendMessageRequest(new APIRequest.header(API.SENDMESSAGE_REQUEST, 1),conversationPhoneNumber.replaceAll(" ",""),outputData);
                    APIManager.request(sendMessageRequest);

                    scrollToBottom();

                    // Input stays locked until onSendMessageResponseEvent reports a failure, or
                    // until onGetMessageResponseEvent receives an outgoing message whose text
                    // matches the box.
                    ibSendMessage.setVisibility(View.GONE);
                    sendProgress.setVisibility(View.VISIBLE);
                    etMessage.setEnabled(false);

                }
            }
        });

        // The button and the whole card open the same password dialog. The result arrives through
        // onUnlockRestrictionResponseEvent.
        Button btnUnlockMessaging = view.findViewById(R.id.btnUnlockMessaging);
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

        // The adapter starts empty. loadConversation and the message-list processors fill it with
        // replaceData, and the message handlers add or update single rows.
        messageRecyclerAdapter = new MessageConversationRecyclerAdapter(new ArrayList<MessageModel>(), getContext());
        rvMessageConversationList.setAdapter(messageRecyclerAdapter);

        // Swipe handling is in MessageConversationTouchHelper, which works on this same adapter.
        ItemTouchHelper.Callback callback = new MessageConversationTouchHelper(messageRecyclerAdapter, getContext());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvMessageConversationList);

        registerForContextMenu(rvMessageConversationList);

        // The icon and the prefix label both open the prefix chooser at the current
        // prefixPosition.
        ibSmartDialing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartDialingOptionDialog.showInternationalPrefixSelection(getActivity(), prefixPosition);
            }
        });

        tvSmartDialingPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartDialingOptionDialog.showInternationalPrefixSelection(getActivity(), prefixPosition);
            }
        });

        // Each edit of the recipient checks again whether the prefix applies. This call does not
        // force, so the prefix label comes back only when the number stops starting with "00" or
        // "+".
        retvPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String phoneNumber = editable == null ? "" : editable.toString();
                updateSmartDialingView(phoneNumber, false);
                retvPhoneNumber.setError(null);
            }
        });

        // Reads the stored prefix index so the prefix label is filled before the first resume. The
        // same preferences file holds the drafts, keyed by phone number.
        final SharedPreferences prefs = getContext().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
        prefixPosition = Preferences.getInt(prefs, "prefs_smartdialingprefix_key");
        updatePrefixValue(prefixPosition);

        return view;
    }

    /**
     * Sets up the layout for the current number and fills the list from MessageManager in
     * ascending dateTime order. A null number shows the recipient row and the new-message title.
     * An empty string hides the row but loads nothing, because only a non-empty number is queried.
     * Loading a conversation also marks it read through MessagingUtils.
     */
    private void loadConversation() {
        //display new message layout if conversation is new
        if( conversationPhoneNumber == null ) {
            llMessageNumber.setVisibility(View.VISIBLE);
            messagingConversationListToolbar.setTitle(getString(R.string.messaging_title_new_message));
        }
        else {
            llMessageNumber.setVisibility(View.GONE);
        }

        if( conversationPhoneNumber != null && !conversationPhoneNumber.equals("") ) {
            ArrayList<MessageModel> messageModelArrayList = MessageManager.getMessagesByPhoneNumber(conversationPhoneNumber, "dateTime", SortDirection.SORT_ASC);

            LogManager.getInstance().log(LogLevel.INFO, TAG, "Message value: " + messageModelArrayList.size() );
            messageRecyclerAdapter.replaceData(messageModelArrayList);

            // Scrolls after replaceData so the last row, the newest in ascending order, is
            // visible.
            scrollToBottom();

            //Flag conversation as read
            MessagingUtils.markConversationRead(conversationPhoneNumber);
        }
    }

    /**
     * Both checks run even when the first fails, so a missing recipient and a blank message are
     * flagged together. Focus ends on the last failing field, which is the message box when both
     * fail.
     */
    private boolean validateMessage() {
        boolean valid = true;

        if (llMessageNumber.getVisibility() == View.VISIBLE && retvPhoneNumber.getText().toString().equals("")) {
            valid = false;

            retvPhoneNumber.requestFocus();
            retvPhoneNumber.setError(getString(R.string.messaging_error_no_recipient));
        }

        if (etMessage != null && etMessage.getText().toString().equals("")) {
            valid = false;

            etMessage.requestFocus();
            etMessage.setError(getString(R.string.messaging_error_message_blank));
        }

        return valid;
    }

    /**
     * When READ_CONTACTS is granted and a contact with a non-empty display name matches, the title
     * is that name and the number is the subtitle. Otherwise the raw number becomes the title; for
     * a new conversation that is null until loadConversation sets the new-message title.
     */
    private void updateTitle() {
        String reListTitle = conversationPhoneNumber;

        if( conversationPhoneNumber != null && PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS) ) {
            Contact contact = ContactUtils.getContactIDAndNameByNumber(getContext(), conversationPhoneNumber );
            if( contact != null && !contact.getDisplayName().equals("") ) {
                reListTitle = contact.getDisplayName();
                messagingConversationListToolbar.setTitle(reListTitle);
                messagingConversationListToolbar.setSubtitle(String.valueOf(conversationPhoneNumber));
                return;
            }
        }

        messagingConversationListToolbar.setTitle(reListTitle);
    }

    /**
     * Order matters here. The number is restored first so the title, the draft and the
     * conversation use it. A picked contact is applied before the UI state is rebuilt. Passing
     * false refreshes the layout without requesting the message list; only the event handlers ask
     * for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onResume");

        getConversationPhoneNumber();
        setContactPickerResult();
        showContactSelectorIfPermitted();

        //Set ui state
        updateMessagingRestrictionView(false);
    }

    /**
     * The add-contact button is only offered while READ_CONTACTS is granted. The check runs on
     * each resume, so a permission granted meanwhile shows it.
     */
    private void showContactSelectorIfPermitted() {
        if( PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS) ) {
            ibAddContact.setVisibility(View.VISIBLE);
        }
        else {
            ibAddContact.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a number from the contact picker, then sets the shared field to null so the same
     * result is used only once.
     */
    private void setContactPickerResult() {
        if (ContactUtils.contactPickerPhoneResult != null && !ContactUtils.contactPickerPhoneResult.equals("")) {
            //Number refined for smart dialing
            String refinedNumber = ContactUtils.contactPickerPhoneResult;
            // With a non-zero prefix selected, one leading zero is dropped from numbers longer
            // than four characters. "01234567" becomes "1234567", while "0044123456" and "0123"
            // are kept.
            if( prefixPosition != 0 && refinedNumber.length() > 4 && refinedNumber.startsWith("0") && !refinedNumber.startsWith("00") ) {
                refinedNumber = refinedNumber.substring(1);
            }
            retvPhoneNumber.setText(refinedNumber);
            ContactUtils.contactPickerPhoneResult = null;
        }
    }

    /**
     * Saves the box text as the draft under the conversation number and publishes the number in
     * MessagingUtils.conversationPhoneNumber, so getConversationPhoneNumber can reopen the same
     * conversation. With no number the shared value is cleared and no draft is saved.
     */
    @Override
    public void onPause() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onPause");

        if( conversationPhoneNumber != null && !conversationPhoneNumber.equals("") ) {
            if( etMessage != null ) {
                // save the draft message
                final SharedPreferences prefs = getContext().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
                Preferences.saveString(prefs, conversationPhoneNumber, etMessage.getText().toString());
            }
            MessagingUtils.conversationPhoneNumber = conversationPhoneNumber;
        }
        else {
            MessagingUtils.conversationPhoneNumber = null;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Events are delivered only between onStart and onStop. Handlers that touch views check
        // getActivity() and post their work with runOnUiThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");
        // The isRegistered check means unregister only runs for an instance that is registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Scrolls to the last adapter row, which is the newest because conversations are loaded in
     * ascending dateTime order.
     */
    private void scrollToBottom() {
        if( rvMessageConversationList != null ) {
            rvMessageConversationList.scrollToPosition(messageRecyclerAdapter.getItemCount() - 1);
        }
    }

    /**
     * The shared value is used only when this fragment has no number, so a number given through
     * setPhoneNumber takes priority. The title is refreshed in both cases.
     */
    private void getConversationPhoneNumber() {
        // fall back to the shared conversation number when none has been set on this fragment
        if( (conversationPhoneNumber == null || conversationPhoneNumber.equals("")) && MessagingUtils.conversationPhoneNumber != null && !MessagingUtils.conversationPhoneNumber.equals("")) {
            conversationPhoneNumber = MessagingUtils.conversationPhoneNumber;
        }
        updateTitle();
    }

    /**
     * Builds a MessageModel for each uncompressed list entry off the main thread and passes the
     * batch to MessageManager.updateLocalMessages. onPostExecute then reads the open conversation
     * again from MessageManager instead of using the received list, so the adapter shows stored
     * data in dateTime order. When the fragment has no activity, the refresh is skipped.
     */
    private void processMessageList(final GetMessageListResponse getMessageListResponse) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                ArrayList<MessageModel> messages = new ArrayList<>();
                // messages is non-null here, because onGetMessageListResponseEvent only calls this
                // method in that case.
                for (final GetMessageResponse.message messageItem : getMessageListResponse.messages) {
                    MessageModel messageModel = new MessageModel(messageItem.id,
                            messageItem.number,
                            messageItem.time,
                            messageItem.getText(),
                            messageItem.direction,
                            messageItem.status,
                            messageItem.read);
                    messages.add(messageModel);

                }
                MessageManager.updateLocalMessages(messages);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if( conversationPhoneNumber != null && !conversationPhoneNumber.equals("") ) {
                                ArrayList<MessageModel> messageModelArrayList = MessageManager.getMessagesByPhoneNumber(conversationPhoneNumber, "dateTime", SortDirection.SORT_ASC);
                                messageRecyclerAdapter.replaceData(messageModelArrayList);

                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Same flow for a compressed list. messages_compressed is decoded from Base64, inflated with
     * zlib and parsed by Moshi into GetMessageListResponseArray. If parsing throws, the error is
     * logged and nothing is stored, but the open conversation is still read again afterwards.
     */
    private void processMessageListCompression(final GetMessageListResponse getMessageListResponse) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Processing messages compressed: " + getMessageListResponse.messages_compressed);

                final byte[] data = Base64.decode(getMessageListResponse.messages_compressed, Base64.DEFAULT);

                String decompressedMessage = CompressionUtils.decompressZLIB(data);
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "decompressedMessage len: " + decompressedMessage.length() + ", str: " + decompressedMessage);

                ArrayList<MessageModel> messages = new ArrayList<>();

                //Process decompressed message list
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<GetMessageListResponseArray> adapter = moshi.adapter(GetMessageListResponseArray.class);

                GetMessageListResponseArray response = null;
                try {
                    response = adapter.fromJson(decompressedMessage);
                } catch (IOException e) {
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: ", e);
                }

                if (response != null) {

                    for (final GetMessageResponse.message messageItem : response.messages) {
                        MessageModel messageModel = new MessageModel(messageItem.id,
                                messageItem.number,
                                messageItem.time,
                                messageItem.getText(),
                                messageItem.direction,
                                messageItem.status,
                                messageItem.read);
                        messages.add(messageModel);
                    }

                    MessageManager.updateLocalMessages(messages);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if( conversationPhoneNumber != null && !conversationPhoneNumber.equals("") ) {
                                ArrayList<MessageModel> messageModelArrayList = MessageManager.getMessagesByPhoneNumber(conversationPhoneNumber, "dateTime", SortDirection.SORT_ASC);
                                messageRecyclerAdapter.replaceData(messageModelArrayList);

                            }
                        }
                    });
                }

            }
        }.execute();
    }

    /**
     * Switches the screen between three states; it runs on resume and after connection, status and
     * restriction events. Disconnected: the list and a disabled input with the unavailable hint
     * are shown, and local messages are loaded. Restricted: only the unlock card shows. Available:
     * the send button follows CioffiStatus.isMessagingAvailable, the draft and conversation are
     * loaded, and the full list is requested when fetchMessageList is true.
     */
    private void updateMessagingRestrictionView(boolean fetchMessageList) {
        if( !ConnectionManager.isConnected() ) {
            cvUnlockMessaging.setVisibility(View.GONE);
            rlMessageConversationBackground.setVisibility(View.VISIBLE);
            llWriteMessage.setVisibility(View.VISIBLE);
            ibSendMessage.setVisibility(View.GONE);
            etMessage.setEnabled(false);
            etMessage.setHint(getText(R.string.messaging_text_messaging_unavailable));
            // The disconnected path loads the conversation from local data but does not restore
            // the draft.
            loadConversation();
        }
        else if( !restrictions.hasMessagingAccess() ) {
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Messaging is available but restricted");
            cvUnlockMessaging.setVisibility(View.VISIBLE);
            rlMessageConversationBackground.setVisibility(View.GONE);
            llWriteMessage.setVisibility(View.GONE);
            // This event has an empty number, whereas the back button posts one with a null
            // number.
            EventBus.getDefault().post(new MessagingTransactionEvent(0,""));
        }
        else {
            cvUnlockMessaging.setVisibility(View.GONE);
            rlMessageConversationBackground.setVisibility(View.VISIBLE);

            // set send button and text fields visibility
            if( !CioffiStatus.isMessagingAvailable() ) {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Messaging is not available, hiding send");
                llWriteMessage.setVisibility(View.VISIBLE);
                ibSendMessage.setVisibility(View.GONE);
                etMessage.setEnabled(false);
                etMessage.setHint(getText(R.string.messaging_text_messaging_unavailable));
            }
            else {
                llWriteMessage.setVisibility(View.VISIBLE);
                ibSendMessage.setVisibility(View.VISIBLE);
                etMessage.setEnabled(true);
                etMessage.setHint(getText(R.string.messaging_hint_write_message));
            }

            //Load the draft message when the conversation is applicable for editing
            loadDraftMessage();

            //Show the conversation
            loadConversation();

            // Messaging.obtainedMessageList is set by onGetMessageListResponseEvent on any result
            // other than 3 or 4. Once a list has arrived, later refreshes skip this request;
            // onDeleteMessageResponseEvent asks without this check.
            if( fetchMessageList && !Messaging.obtainedMessageList ) {
                APIRequest getMessageListRequest = new APIRequest(new APIRequest.header(API.GETFULLMESSAGELIST_REQUEST, 1));
                APIManager.request(getMessageListRequest);
            }
        }
    }

    /**
     * Reads the draft with the same key onPause writes, the conversation number, so a draft stays
     * with its number across fragment instances.
     */
    private void loadDraftMessage() {
        // only restore the saved draft when the input is empty
        if( etMessage != null && etMessage.getText().toString().length() == 0  ) {
            final SharedPreferences prefs = getContext().getSharedPreferences("CIOFFI_PREFS", Context.MODE_PRIVATE);
            etMessage.setText(Preferences.getString(prefs, conversationPhoneNumber));
        }
    }


    /**
     * A number starting with "00" or "+" clears the prefix label and greys out the prefix
     * controls. For any other number, the controls are enabled again and the label refilled only
     * when they were disabled or forceUpdate is set. Normal typing therefore does not rewrite the
     * label on each keystroke.
     */
    private void updateSmartDialingView(String phoneNumber, boolean forceUpdate) {
        if( phoneNumber.startsWith("00") || phoneNumber.startsWith("+") ) {
            tvSmartDialingPrefix.setText("");
            //Disable smart dialing item
            ibSmartDialing.setEnabled(false);
            ibSmartDialing.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
            tvSmartDialingPrefix.setEnabled(false);
        }
        else {
            if ((!ibSmartDialing.isEnabled() || forceUpdate)) {
                //Enable smart dialing item
                ibSmartDialing.setEnabled(true);
                tvSmartDialingPrefix.setEnabled(true);
                ibSmartDialing.setColorFilter(null);
                updatePrefixValue(prefixPosition);
            }
        }
    }

    /**
     * Only stores the number. The screen uses it on the next onResume, where
     * getConversationPhoneNumber keeps it over the shared value.
     */
    public void setPhoneNumber(String phoneNumber) {
        LogManager.getInstance().log(LogLevel.WARNING, TAG, "setting phoneNumber to:" + phoneNumber);
        conversationPhoneNumber = phoneNumber;
    }

    @Override
    public void updatePrefixValue(int prefixPosition) {
        this.prefixPosition = prefixPosition;
        if( tvSmartDialingPrefix != null && smartDialingOptionDialog != null ) {
            String prefixStr = smartDialingOptionDialog.getPrefix(prefixPosition);
            tvSmartDialingPrefix.setText(prefixStr);
        }
    }

    @Subscribe
    public void onSmartDialingPrefixChangedEvent(final SmartDialingPrefixChangedEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prefixPosition = event.prefixPosition;
                    updateSmartDialingView(retvPhoneNumber.getText().toString(), true);
                }
            });
        }
    }

    /**
     * Stores the registration status only while a Context is available, then rebuilds the UI with
     * a list request.
     */
    @Subscribe
    public void onGetNetworkRegistrationResponseEvent(final GetNetworkRegistrationResponseEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received GetNetworkRegistrationResponseEvent: " + event.getNetworkRegistrationStatusResponse.toString());

        if( getContext() != null ) {
            CioffiStatus.setNetworkRegistrationStatus(getContext(), event.getNetworkRegistrationStatusResponse);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessagingRestrictionView(true);
                }
            });
        }
    }

    @Subscribe
    public void onGetSatelliteServiceModeResponseEvent(GetSatelliteServiceModeResponseEvent getSatelliteServiceModeResponseEvent) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetSatelliteServiceModeResponseEvent: " + getSatelliteServiceModeResponseEvent.getSatelliteServiceModeResponse.toString());
        // Only a successful response updates the stored service mode and refreshes the UI; any
        // other result is just logged.
        if ( getSatelliteServiceModeResponseEvent.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS ) {
            CioffiStatus.setSatelliteServiceMode(getSatelliteServiceModeResponseEvent.getSatelliteServiceModeResponse);

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMessagingRestrictionView(true);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onGetAccessRestrictionsResponseEvent(final GetAccessRestrictionsResponseEvent getAccessRestrictionsResponseEvent) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetAccessRestrictionsResponseEvent: " + getAccessRestrictionsResponseEvent.getAccessRestrictionsResponse.toString());
        // Stores the restriction response, then rebuilds the UI with a list request on the UI
        // thread.
        CioffiStatus.setAccessRestrictionsResponse(getContext(),getAccessRestrictionsResponseEvent.getAccessRestrictionsResponse);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessagingRestrictionView(true);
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
                    if( event.unlockRestrictionResponse.header.result == 3 ) {
                        // General failure so we want to display an alert and not the password dialog .
                        if( restrictions != null ) {
                            restrictions.dismissRestrictionDialog("MessagingConversation");
                        }

                        AlertUtils.showOKDialog(getContext(),
                                getString(R.string.error_alert_title) ,
                                getString(R.string.api_error_general_failure));
                    }
                    else {
                        if (restrictions != null && restrictions.isRestrictionDialogShowing()) {
                            LogManager.getInstance().log(LogLevel.WARNING, TAG, "SMS hasCachedPass: " + restrictions.hasCachedPassword(1));
                            LogManager.getInstance().log(LogLevel.WARNING, TAG, "SMS access result: " + (event.unlockRestrictionResponse.sms != null ? String.valueOf(event.unlockRestrictionResponse.sms.result) : "null"));
                            if (event.unlockRestrictionResponse.call != null && event.unlockRestrictionResponse.call.result == 4) {
                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingConversation", getContext(), new String[]{ClearRestrictionType.call});
                            }
                            else if (event.unlockRestrictionResponse.sms != null && event.unlockRestrictionResponse.sms.result == 4) {
                                LogManager.getInstance().log(LogLevel.WARNING, TAG, "Showing invalid pass for sms dialog");
                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingConversation", getContext(), new String[]{ClearRestrictionType.sms});

                            }
                            else if (event.unlockRestrictionResponse.data != null && event.unlockRestrictionResponse.data.result == 4) {
                                restrictions.showRestrictionDialogPasswordInvalid(getString(R.string.restrictions_error_invalid_password));

                                restrictions.clearSavedPassword("MessagingConversation", getContext(), new String[]{ClearRestrictionType.data});
                            }
                            else {
                                restrictions.dismissRestrictionDialog("MessagingConversation");
                            }
                        }

                        CioffiStatus.updateRestrictions(getContext(), event.unlockRestrictionResponse);
                        updateMessagingRestrictionView(true);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSendMessageResponseEvent(final SendMessageResponseEvent event) {
        if ( event.sendMessageResponse.header.result != APIResult.SUCCESS ) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UserAlertEvent(getString(R.string.error_alert_title),APITextHelper.getAPIErrorDescription(getContext(), event.sendMessageResponse.header.result)));
                        ibSendMessage.setVisibility(View.VISIBLE);
                        sendProgress.setVisibility(View.GONE);
                        etMessage.setEnabled(true);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onGetMessageResponseEvent(final GetMessageResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageResponse: getUserVisibleHint(): " + getUserVisibleHint()+ ", isResumed(): " + isResumed());

        final MessageModel messageModel = new MessageModel(event.getMessageResponse.message.id,
                event.getMessageResponse.message.number,
                event.getMessageResponse.message.time,
                event.getMessageResponse.message.getText(),
                event.getMessageResponse.message.direction,
                event.getMessageResponse.message.status,
                event.getMessageResponse.message.read);

        MessageManager.addMessage(messageModel);

        // The numbers are compared as exact strings, so the same number written in another format
        // goes to the other-conversation branch.
        if( event.getMessageResponse.message.number.equals(conversationPhoneNumber) ) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageRecyclerAdapter.addItem(messageModel);
                        scrollToBottom();

                        if( event.getMessageResponse.message.direction == 0 &&
                                event.getMessageResponse.message.getText().equals(etMessage.getText().toString()) ) {
                            etMessage.setText("");
                            ibSendMessage.setVisibility(View.VISIBLE);
                            sendProgress.setVisibility(View.GONE);
                            etMessage.setEnabled(true);
                        }

                        // if in the messaging tab and message is inbound and unread, mark message as read
                        if( CioffiTabBar.currentTab == CioffiTabBar.TABBAR_MESSAGING_POSITION ) {
                            if (messageModel.getDirection() == 1 && !messageModel.isRead()) {
                                MarkMessageReadRequest markMessageReadRequest = new MarkMessageReadRequest(new APIRequest.header(API.MARKMESSAGEREAD_REQUEST, 1), event.getMessageResponse.message.id, true);
                                APIManager.request(markMessageReadRequest);
                            }
                        }
                        // not in messaging tab, so show notification about message
                        else {
                            if( event.getMessageResponse.message.direction == 1 ) {
                                MessagingUtils.showNewMessageAlert(getActivity(), event.getMessageResponse);
                            }
                        }
                    }
                });
            }
        }
        else {
            // For other numbers only inbound messages are stored again and raise an alert.
            // Outgoing ones are kept only through the addMessage call above.
            if( event.getMessageResponse.message.direction == 1 ) {
                MessageManager.addMessage(new MessageModel(event.getMessageResponse.message.id,
                        event.getMessageResponse.message.number,
                        event.getMessageResponse.message.time,
                        event.getMessageResponse.message.getText(),
                        event.getMessageResponse.message.direction,
                        event.getMessageResponse.message.status,
                        event.getMessageResponse.message.read));

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show new message alert
                            MessagingUtils.showNewMessageAlert(getActivity(), event.getMessageResponse);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onGetMessageStatusResponseEvent(final GetMessageStatusResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageStatusResponseEvent, " + event.getMessageStatusResponse.toString());

        if( event.getMessageStatusResponse.update.status != 5 ) {

            //Update status
            MessageManager.updateMessageStatus(event.getMessageStatusResponse.update.msgid, event.getMessageStatusResponse.update.status,event.getMessageStatusResponse.update.read);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( messageRecyclerAdapter != null ) {
                            messageRecyclerAdapter.updateStatus(event.getMessageStatusResponse.update.msgid, event.getMessageStatusResponse.update.status, event.getMessageStatusResponse.update.read);
                        }
                    }
                });
            }
        }
        else {
            //Remove message
            MessageManager.removeMessage(event.getMessageStatusResponse.update.msgid);
            ArrayList<MessageModel> messageModelArrayList = MessageManager.getMessagesByPhoneNumber(conversationPhoneNumber, "dateTime", SortDirection.SORT_ASC);

            LogManager.getInstance().log(LogLevel.INFO, TAG, "Message value: " + messageModelArrayList.size() );

        }

    }

    @Subscribe
    public void onDeleteMessageResponseEvent(final DeleteMessageResponseEvent deleteMessageResponseEvent) {
        if( deleteMessageResponseEvent.deleteMessageResponse.header.result != APIResult.SUCCESS ) {
            APIRequest getMessageListRequest = new APIRequest(new APIRequest.header(API.GETFULLMESSAGELIST_REQUEST, 1));
            APIManager.request(getMessageListRequest);
        }
    }

    @Subscribe
    public void onGetMessageListResponseEvent(final GetMessageListResponseEvent event) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Received onGetMessageListResponseEvent");
        if( event.getMessageListResponse.header.result == 3 ) {
            //General Failure
            EventBus.getDefault().post(new APIErrorEvent(event.getMessageListResponse.header.result, event.getMessageListResponse.header.type));
        }
        else if( event.getMessageListResponse.header.result == 4 ) {
            //Access Restricted
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtils.showOKDialog(getContext(),
                                getString(R.string.error_alert_title) ,
                                getString(R.string.api_error_access_restricted));
                    }
                });
            }
        }
        else {
            Messaging.obtainedMessageList = true;

            if( event.getMessageListResponse.messages_compressed != null ) {
                //Process compressed message list
                processMessageListCompression(event.getMessageListResponse);
            }
            else if (event.getMessageListResponse.messages != null) {
                processMessageList(event.getMessageListResponse);
            }
        }
    }

    @Subscribe
    public void onContactPickerEvent(ContactPickerEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( retvPhoneNumber != null && ContactUtils.contactPickerPhoneResult != null && !ContactUtils.contactPickerPhoneResult.equals("") ) {
                        retvPhoneNumber.setText(ContactUtils.contactPickerPhoneResult);
                        ContactUtils.contactPickerPhoneResult = null;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAPIConnectionStateEvent(final APIConnectionStateEvent event) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received APIConnectionStateEvent Event: " + event.connectionState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( event.connectionState == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED ) {
                        updateMessagingRestrictionView(true);
                    }
                    else {
                        updateMessagingRestrictionView(false);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent event) {
        if( event.position == 1 ) {
            LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onTabChangedEvent Event: " + event.position);

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessagingUtils.markConversationRead(conversationPhoneNumber);
                    }
                });
            }
        }
    }
}
