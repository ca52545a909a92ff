/*
 * Robolectric tests for one conversation: reading it, writing and sending messages, drafts,
 * deleting and the new-message alert, all against TerminalStandIn. launch starts the app with
 * three contacts, two of them matching ANNA and BEN, so rows and titles show names.
 * openConversation selects the messaging tab and taps a row until the conversation is open with
 * its messages loaded. terminalMessages and terminalMessage read back what TerminalStandIn holds
 * through the app's own API, so a test can check the terminal as well as the screen. Polling and
 * idling come from ConversationListTest.
 */
package garradex.cioffi.messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetMessageResponse;
import beam.cioffiapilib.events.GetMessageListResponseEvent;
import beam.cioffiapilib.events.GetMessageStatusResponseEvent;
import beam.cioffiapilib.events.SendMessageResponseEvent;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;
import garradex.cioffi.contacts.ContactsTest;

import static garradex.cioffi.messaging.ConversationListTest.ANNA;
import static garradex.cioffi.messaging.ConversationListTest.BEN;
import static garradex.cioffi.messaging.ConversationListTest.idle;
import static garradex.cioffi.messaging.ConversationListTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One conversation, read, written and sent, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConversationTest {
    private CioffiStart start;
    private CioffiActivity activity;

    @Before
    public void launch() throws Exception {
        // Name and number pairs. Carla's local number is used only by the new-message test, and no
        // conversation is expected with it.
        start = ContactsTest.launchWithContacts("Anna Field", ANNA, "Ben Ridge", BEN, "Carla Ost", "0412345678");
        activity = start.activity();
    }

    @After
    public void stop() throws Exception {
        // The shared stop also waits 500 ms for the client to finish closing.
        ConversationListTest.stop(start);
    }

    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // 500 ms of looper time lets the tab switch settle before rows are searched.
        idle(500);
    }

    private RecyclerView conversations() {
        return activity.findViewById(R.id.rvMessageContacts);
    }

    private RecyclerView messages() {
        // Null until a conversation is open; openConversation and the alert test use this to tell
        // the list from a conversation.
        return activity.findViewById(R.id.rvMessageConversationList);
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.messagingConversationListToolbar)).getTitle().toString();
    }

    private EditText input() {
        return activity.findViewById(R.id.etMessage);
    }

    private View conversationRow(String name) {
        for (int i = 0; i < conversations().getChildCount(); i++) {
            View row = conversations().getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvConversationDisplayName)).getText().toString().equals(name))
                return row;
        }
        return null;
    }

    private void openConversation(String name) throws Exception {
        selectTab(1);
        // Both rows are awaited so the tap below does not land while the list is still being
        // filled.
        waitUntil("the conversation row of " + name, () -> conversations().getChildCount() == 2 && conversationRow(name) != null);
        idle(200);
        // a tap while the list is being refilled finds no row position and is lost: tap again
        waitUntil("the conversation with " + name, () -> {
            // The conversation counts as open when the message list exists, the title is the
            // contact's name and messages have loaded.
            if (messages() != null && name.equals(title()) && messages().getAdapter().getItemCount() > 0)
                return true;
            // Clicks only while no conversation is open, so a tap is repeated until it takes and
            // never made once the conversation shows.
            if (messages() == null && conversationRow(name) != null)
                conversationRow(name).performClick();
            return false;
        });
        idle(200);
    }

    private void back() {
        ((Toolbar) activity.findViewById(R.id.messagingConversationListToolbar)).getChildAt(0).performClick();
        idle(500);
    }

    private String tabBadge() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The badge on the messaging tab's custom view, holding the unread count as text.
        return ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvTabBadge)).getText().toString();
    }

    /** The stand-in's messages, asked for through the app's own API. */
    private GetMessageResponse.message[] terminalMessages() throws Exception {
        // As in ConversationListTest, the response at index before is the answer to this request.
        int before = start.events.all(GetMessageListResponseEvent.class).size();
        APIManager.request(new APIRequest(new APIRequest.header(67, 1)));
        waitUntil("message list", () -> start.events.all(GetMessageListResponseEvent.class).size() > before);
        return start.events.all(GetMessageListResponseEvent.class).get(before).getMessageListResponse.messages;
    }

    private GetMessageResponse.message terminalMessage(String text) throws Exception {
        // Gives the first message whose text matches exactly, or null when none does;
        // swipeDeletesOneMessage relies on the null.
        return Arrays.stream(terminalMessages()).filter(m -> m.getText().equals(text)).findFirst().orElse(null);
    }

    @Test
    public void openingAConversationMarksItReadAndSoDoesEachNewMessage() throws Exception {
        openConversation("Ben Ridge");
        // The toolbar's subtitle shows the number behind the contact name.
        assertEquals(BEN, ((Toolbar) activity.findViewById(R.id.messagingConversationListToolbar)).getSubtitle().toString());
        assertEquals(2, messages().getAdapter().getItemCount());
        // Once Ben's conversation is open and read, only Anna's unread message is left in the
        // count.
        waitUntil("the badge to count Anna's message only", () -> tabBadge().equals("1"));

        TerminalStandIn.command("incoming-message " + BEN + " Antenna cable found.");
        // Three messages in the open conversation: the two shown before plus the new one.
        waitUntil("the new message in the conversation", () -> messages().getAdapter().getItemCount() == 3);
        waitUntil("the read mark", () -> !start.events.all(GetMessageStatusResponseEvent.class).isEmpty());
        // A message that arrives while its conversation is open is marked read on the terminal, so
        // the badge stays at 1.
        assertTrue(terminalMessage("Antenna cable found.").read);
        assertEquals("1", tabBadge());
    }

    @Test
    public void composeAndSend() throws Exception {
        openConversation("Anna Field");
        input().setText("Heading back now.");
        activity.findViewById(R.id.ibSendMessage).performClick();

        // Four items: Anna's three messages plus the one just sent.
        waitUntil("the sent message in the conversation", () -> messages().getAdapter().getItemCount() == 4);
        // The test waits for a status update of 1 before the input and the terminal are checked.
        waitUntil("its status", () -> start.events.all(GetMessageStatusResponseEvent.class).stream().anyMatch(e -> e.getMessageStatusResponse.update.status == 1));
        // After a send, the input is empty and the send button is still visible.
        assertEquals("", input().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibSendMessage).getVisibility());
        assertEquals(ANNA, terminalMessage("Heading back now.").number);
    }

    @Test
    public void newMessageToAPickedContactWithTheSmartDialingPrefix() throws Exception {
        selectTab(1);
        View fab = activity.findViewById(R.id.fabNewMessage);
        waitUntil("new-message button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        idle(500);

        // the prefix picker: choose a country
        activity.findViewById(R.id.ibSmartDialing).performClick();
        idle(500);
        AlertDialog prefixDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView prefixes = prefixDialog.findViewById(R.id.rvInternationalPrefix);
        // The second row of the prefix list is picked; the test only needs some prefix and checks
        // that it is not empty.
        prefixes.getChildAt(1).performClick();
        idle(500);
        String prefix = ((TextView) activity.findViewById(R.id.tvSmartDialingPrefix)).getText().toString();
        assertFalse(prefix.isEmpty());

        // the contact picker
        activity.findViewById(R.id.ibAddContact).performClick();
        // The contact picker is expected to be an ACTION_PICK started for a result, and the shadow
        // captures it without running it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned data URI is the one the test expects to resolve to Carla's local number.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/3")));
        idle(500);
        EditText number = activity.findViewById(R.id.retvPhoneNumber);
        assertEquals("0412345678", number.getText().toString());

        input().setText("Hello Carla");
        activity.findViewById(R.id.ibSendMessage).performClick();
        waitUntil("the reply", () -> !start.events.all(SendMessageResponseEvent.class).isEmpty());
        // The number stored on the terminal must be the chosen prefix followed by the local
        // number.
        assertEquals(prefix + "0412345678", terminalMessage("Hello Carla").number);
    }

    @Test
    public void aDraftIsKeptPerNumber() throws Exception {
        openConversation("Anna Field");
        input().setText("Half-written");
        back();
        openConversation("Ben Ridge");
        // Ben's conversation opens with an empty input, so Anna's draft did not leak into it.
        assertEquals("", input().getText().toString());
        back();
        openConversation("Anna Field");
        // Reopening Anna's conversation brings her draft back.
        assertEquals("Half-written", input().getText().toString());
    }

    @Test
    public void swipeDeletesOneMessage() throws Exception {
        openConversation("Anna Field");
        // Anna's conversation starts with three messages.
        assertEquals(3, messages().getAdapter().getItemCount());
        RecyclerView.ViewHolder first = messages().getChildViewHolder(messages().getChildAt(0));
        // The first attached row is swiped through the list's ItemTouchHelper callback, as in the
        // conversation list test.
        ConversationListTest.swipeCallback(messages()).onSwiped(first, ItemTouchHelper.LEFT);

        waitUntil("the terminal's status 5", () -> start.events.all(GetMessageStatusResponseEvent.class).stream().anyMatch(e -> e.getMessageStatusResponse.update.status == 5));
        assertEquals(2, messages().getAdapter().getItemCount());
        // The message expected in that first row must be gone from the terminal.
        assertEquals(null, terminalMessage("Arrived at camp, all good."));
    }

    @Test
    public void anIncomingMessageShowsTheAlertWhichOpensIt() throws Exception {
        // on another tab: the in-app alert, whose button opens the conversation (the notification
        // in the background is NotificationsTest's)
        idle(1000);
        // "Are you there?" (14 characters) plus 60 copies of a 22-character sentence makes 1334
        // characters, long enough to need cutting short.
        String text = "Are you there?" + " We wait at the ridge.".repeat(60);
        TerminalStandIn.command("incoming-message " + ANNA + " " + text);
        // alertNewMessage is a static field that holds the alert while it exists.
        waitUntil("the new-message alert", () -> MessagingUtils.alertNewMessage != null && MessagingUtils.alertNewMessage.isShowing());
        assertEquals("Anna Field", ((TextView) MessagingUtils.alertNewMessage.findViewById(R.id.tvMessageFrom)).getText().toString());
        // a long text is cut short, so Cancel and View stay on the screen; View shows it whole
        TextView shown = MessagingUtils.alertNewMessage.findViewById(R.id.tvMessageText);
        assertEquals(TextUtils.TruncateAt.END, shown.getEllipsize());
        assertEquals(5, shown.getMaxLines());
        MessagingUtils.alertNewMessage.findViewById(R.id.btnViewMessage).performClick();
        // Four items in Anna's conversation: her three messages plus the new one.
        waitUntil("the conversation", () -> messages() != null && "Anna Field".equals(title()) && messages().getAdapter().getItemCount() == 4);
        // Item 3 must hold the whole text, so the shortening applies only to the alert.
        assertEquals(text, ((MessageConversationRecyclerAdapter) messages().getAdapter()).getItem(3).getMessageText());
    }

    @Test
    public void aMessageTooLongForTheTerminalIsRefused() throws Exception {
        openConversation("Anna Field");
        // 1531 characters of 'a', which this test expects the terminal to refuse.
        char[] text = new char[1531];
        Arrays.fill(text, 'a');
        input().setText(new String(text));
        activity.findViewById(R.id.ibSendMessage).performClick();

        SendMessageResponseEvent reply = start.events.await(SendMessageResponseEvent.class);
        // The test expects header result 7 for this message.
        assertEquals(7, reply.sendMessageResponse.header.result);
        idle(500);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(input().isEnabled());
        // After the refusal, an alert shows, the input is enabled again and the conversation still
        // has its three messages.
        assertEquals(3, messages().getAdapter().getItemCount());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        openConversation("Anna Field");
        // The input is left empty before send is pressed.
        activity.findViewById(R.id.ibSendMessage).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.messaging_error_message_blank), input().getError().toString());
        // No send response may arrive, so the blank message never reached the terminal.
        assertTrue(start.events.all(SendMessageResponseEvent.class).isEmpty());
    }
}
