/*
 * Shared helpers and static state for messaging. An incoming message is shown either as a system
 * notification or as an in-app dialog. Both are titled with the saved contact name when the
 * contacts permission is granted and the number matches, and with the raw number otherwise. The
 * dialog's View Message button drives navigation only through static state and EventBus events: it
 * picks the conversation child, asks for the tab switch, then posts the number to open. The last
 * two methods send server requests that mark read, or delete, the conversation with a number.
 */
package garradex.cioffi.messaging;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.DeleteMessageByNumberRequest;
import beam.cioffiapilib.api.GetMessageResponse;
import beam.cioffiapilib.api.MarkReadMessageByNumberRequest;

import com.jaouan.revealator.Revealator;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.events.TabNavigationEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.R;

public class MessagingUtils {

    private static final String TAG = MessagingUtils.class.getSimpleName();

    /**
     * These values select the child view in MessagingContainerFragment: the contacts list for
     * CONTACTS_TAG, a conversation for CONVERSATION_TAG, and the contacts list for any other
     * value.
     */
    public static final int CONTACTS_TAG = 0;
    public static final int CONVERSATION_TAG = 1;

    public static String conversationPhoneNumber;

    /**
     * Holds the latest dialog from showNewMessageAlert and is replaced on every call. The button
     * handlers read this field when their animation ends, so they dismiss whatever dialog it holds
     * at that moment.
     */
    public static AlertDialog alertNewMessage;

    public static String openMessagingPhoneNumber;

    public static void createNewMessageAlert(final Context context, GetMessageResponse response) {
        int icon = R.drawable.status_bar_messaging_icon;
        // Starts as the raw number and becomes the contact's display name only if the permission
        // check passes and a contact is found.
        String title = response.message.number;

        // get the number, check if its already saved, if so, get the contact id and name
        if(PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)){
            Contact tmpContact = ContactUtils.getContactIDAndNameByNumber(context, response.message.number);
            if(tmpContact != null) {
                title = tmpContact.getDisplayName();
            }
        }

        NotificationHandler.getInstance(context).createMessageNotification(context, icon, title, response.message.getText(), 13469, response.message.number, SIPProxy.getCallActiveState());
    }

    /**
     * Synchronized on the class so two calls cannot interleave while replacing alertNewMessage;
     * does nothing when the Activity is null.
     */
    public synchronized static void showNewMessageAlert(Activity inputActivity, final GetMessageResponse response){
        if (inputActivity != null) {

            // Dismissing an open dialog first leaves only one new-message dialog on screen, and
            // the newest message wins.
            if (alertNewMessage != null && alertNewMessage.isShowing()) {
                alertNewMessage.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(inputActivity);
            // Get the layout inflater
            LayoutInflater inflater = LayoutInflater.from(inputActivity.getApplicationContext());

            // Inflated with no parent because the dialog supplies the container once setView is
            // applied.
            View dialogView = inflater.inflate(R.layout.dialog_new_message, null);

            builder.setView(dialogView);

            // Create view references
            final LinearLayout revealView = dialogView.findViewById(R.id.revealView);
            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            Button viewMessageButton = dialogView.findViewById(R.id.btnViewMessage);
            TextView titleTextView = dialogView.findViewById(R.id.tvNewMessageTitle);
            TextView fromTextView = dialogView.findViewById(R.id.tvMessageFrom);

            String title = response.message.number;

            // get the number, check if its already saved, if so, get the contact id and name
            if(PermissionManager.getInstance().hasPermission(inputActivity.getApplicationContext(), Manifest.permission.READ_CONTACTS)){
                Contact tmpContact = ContactUtils.getContactIDAndNameByNumber(inputActivity.getApplicationContext(), response.message.number);
                if(tmpContact != null) {
                    title = tmpContact.getDisplayName();
                }
            }

            fromTextView.setText(title);
            titleTextView.setText(inputActivity.getText(R.string.messaging_title_new_message));
            ((TextView) dialogView.findViewById(R.id.tvMessageText)).setText(response.message.getText());

            alertNewMessage = builder.create();
            alertNewMessage.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The reveal animation starts only once the dialog is shown; if it throws, the
                    // error is logged and the dialog stays visible without the animation.
                    try {
                        Revealator
                                .reveal(revealView)
                                .start();
                    }
                    catch (Exception e){
                        LogManager.getInstance().log(LogLevel.ERROR, TAG, "Reealator error", e);
                    }
                }

            });
            Window window = alertNewMessage.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout visible around
                // the revealed view.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            alertNewMessage.show();

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel plays the reverse animation and dismisses in its end action, so the
                    // dialog closes only after the hide animation finishes.
                    Revealator
                            .unreveal(revealView)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    alertNewMessage.dismiss();
                                }
                            })
                            .start();
                }
            });

            viewMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The steps run in order. The current-fragment flag is set before the tab
                    // switch, so a newly created MessagingContainerFragment builds the
                    // conversation view in onCreateView. The MessagingTransactionEvent then passes
                    // the number to the container, which only receives it while it is registered
                    // between onStart and onStop.
                    Revealator
                            .unreveal(revealView)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {

                                    // Dismiss the Dialog Alert window
                                    alertNewMessage.dismiss();

                                    // Set the Current Messaging Tab Fragment to Conversation tab
                                    MessagingContainerFragment.setCurrentFragment(CONVERSATION_TAG);

                                    // Switch to the Messaging Tab
                                    EventBus.getDefault().post(new TabNavigationEvent(CONVERSATION_TAG));

                                    // Launch the conversation
                                    EventBus.getDefault().post(new MessagingTransactionEvent(CONVERSATION_TAG, response.message.number));
                                }
                            })
                            .start();
                }
            });
        }
    }

    /**
     * Nothing here waits for or reads a reply; the request covers every message for phoneNumber,
     * and the boolean passed is always true.
     */
    public static void markConversationRead(String phoneNumber) {
        // flag as read
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Marking conversation as read for number: "+phoneNumber);
        APIManager.request (new MarkReadMessageByNumberRequest(new APIRequest.header(API.MARKREADMESSAGEBYNUMBER_REQUEST,1), phoneNumber, true));
    }

    /**
     * Sends the request for the whole number and leaves local lists alone, so callers must update
     * their own adapters.
     */
    public static void deleteConversation(String phoneNumber) {
        APIManager.request (new DeleteMessageByNumberRequest(new APIRequest.header(API.DELETEMESSAGEBYNUMBER_REQUEST,1), phoneNumber));
    }

}
