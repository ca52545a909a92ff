/*
 * Robolectric tests for the messaging tab's conversation list. Each test resets TerminalStandIn,
 * then openMessaging launches the app and selects the second tab. The tests then poll with
 * waitUntil, which advances Robolectric's main looper and sleeps briefly so replies from
 * TerminalStandIn can arrive. terminalMessages asks TerminalStandIn through the app's own API
 * which numbers still hold messages, which lets a test check the terminal as well as the list.
 * Several static members are shared with other tests: stop, idle, waitUntil, swipeCallback,
 * findEditText and the two numbers.
 */
package garradex.cioffi.messaging;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import beam.cioffiapilib.TerminalStandIn;
import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.events.DeleteMessageByNumberNotificationEvent;
import beam.cioffiapilib.events.GetMessageListResponseEvent;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The messaging tab's conversation list, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConversationListTest {
    /**
     * The two numbers the tests expect TerminalStandIn's messages to come from after a reset.
     * ConversationTest uses them too.
     */
    public static final String ANNA = "+61400000001", BEN = "+61400000002";
    private CioffiStart start;
    private CioffiActivity activity;

    @Before
    public void reset() throws Exception {
        TerminalStandIn.start();
        TerminalStandIn.command("reset");
    }

    /** Ends the app and lets its stopped TCP client finish closing before the next test. */
    public static void stop(CioffiStart start) throws InterruptedException {
        if (start != null)
            start.stop();
        // The 500 ms sleep runs even when start is null.
        Thread.sleep(500);
    }

    @After
    public void stop() throws Exception {
        stop(start);
    }

    private void openMessaging() throws Exception {
        start = CioffiStart.launch();
        activity = start.activity();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // 500 ms of looper time lets the tab switch and its first requests run on the main thread.
        idle(500);
    }

    public static void idle(int millis) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Up to 400 rounds: each idles 50 ms of looper time and sleeps 20 ms of real time. That gives
     * 20 seconds of looper time and at least 8 seconds of real time before fail is called with the
     * description.
     */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean())
                return;
            idle(50);
            // The real sleep gives background threads, such as the client reading replies, time to
            // post their results.
            Thread.sleep(20);
        }
        fail("waited in vain for " + what);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rvMessageContacts);
    }

    private View row(String number) {
        RecyclerView list = list();
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled out of
        // view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // With no contacts set, a conversation's display name is its number, so the row is
            // matched by number.
            if (((TextView) row.findViewById(R.id.tvConversationDisplayName)).getText().toString().equals(number))
                return row;
        }
        return null;
    }

    /** Asks the stand-in, through the app's own API, for the numbers it still holds messages of. */
    private String terminalMessages() throws Exception {
        // The count is taken first, so the new response is the event at index before, even when
        // earlier list responses exist.
        int before = start.events.all(GetMessageListResponseEvent.class).size();
        // A request built with header values 67 and 1. The test expects a
        // GetMessageListResponseEvent in answer.
        APIManager.request(new APIRequest(new APIRequest.header(67, 1)));
        waitUntil("message list", () -> start.events.all(GetMessageListResponseEvent.class).size() > before);
        StringBuilder numbers = new StringBuilder();
        for (beam.cioffiapilib.api.GetMessageResponse.message m : start.events.all(GetMessageListResponseEvent.class).get(before).getMessageListResponse.messages)
            if (numbers.indexOf(m.number) < 0)
                numbers.append(m.number).append(' ');
        // trim drops the trailing space, so an empty message list gives the empty string.
        return numbers.toString().trim();
    }

    @Test
    public void listComesFromTheTerminalWithUnreadCounts() throws Exception {
        openMessaging();
        // Two rows are expected from TerminalStandIn after the reset.
        waitUntil("two conversations", () -> list().getChildCount() == 2);

        // newest conversation first, its last message shown, unread conversations in bold
        TextView name = list().getChildAt(0).findViewById(R.id.tvConversationDisplayName);
        assertEquals(BEN, name.getText().toString());
        assertEquals("Bring the spare antenna cable.", ((TextView) list().getChildAt(0).findViewById(R.id.tvConversationLastMessage)).getText().toString());
        // Masking with BOLD checks only the bold bit, so a bold italic typeface also passes.
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle() & Typeface.BOLD);
        // the tab's badge counts the unread messages
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The badge is a custom tab view whose text is the unread count.
        assertEquals("2", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvTabBadge)).getText().toString());
    }

    @Test
    public void restrictedMessagingUnlocksWithTheSmsPassword() throws Exception {
        // The sms restriction is turned on before launch, so the tab opens locked.
        TerminalStandIn.command("set restrictions {\"sms\": {\"enabled\": true}}");
        openMessaging();
        View card = activity.findViewById(R.id.cvUnlockMessaging);
        waitUntil("unlock card", () -> card.getVisibility() == View.VISIBLE);
        // No conversation rows may show while messaging is locked.
        assertEquals(0, list().getChildCount());

        activity.findViewById(R.id.btnUnlockMessaging).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = findEditText(dialog.getWindow().getDecorView());
        password.setText("texts123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Unlocked means the card is gone and both conversations are listed.
        waitUntil("the list after unlocking", () -> card.getVisibility() == View.GONE && list().getChildCount() == 2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newMessageButtonOpensAnEmptyConversation() throws Exception {
        openMessaging();
        View fab = activity.findViewById(R.id.fabNewMessage);
        waitUntil("new-message button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        idle(500);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMessageNumber).getVisibility());
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.messagingConversationListToolbar);
        assertEquals(activity.getString(R.string.messaging_title_new_message), toolbar.getTitle().toString());
    }

    @Test
    public void swipeDeletesAConversation() throws Exception {
        openMessaging();
        waitUntil("two conversations", () -> list().getChildCount() == 2);

        RecyclerView.ViewHolder holder = list().getChildViewHolder(row(ANNA));
        // The swipe callback is called directly, which replaces a touch gesture the test cannot
        // easily play.
        swipeCallback(list()).onSwiped(holder, ItemTouchHelper.LEFT);
        // the snackbar offers an undo; the delete is sent once it times out
        waitUntil("the terminal's 213", () -> !start.events.all(DeleteMessageByNumberNotificationEvent.class).isEmpty());
        waitUntil("one conversation", () -> list().getChildCount() == 1);
        // Only BEN's messages must remain on the terminal after Anna's conversation is deleted.
        assertEquals(BEN, terminalMessages());
    }

    @Test
    public void multiSelectDeletesConversations() throws Exception {
        openMessaging();
        waitUntil("two conversations", () -> list().getChildCount() == 2);

        // A long click starts the selection with Anna, and a plain click then adds Ben. The
        // toolbar title is the count followed by the selected text.
        row(ANNA).performLongClick();
        row(BEN).performClick();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.messagingToolbar);
        assertEquals("2" + activity.getString(R.string.general_text_selected), toolbar.getTitle().toString());
        activity.findViewById(R.id.ibDelete).performClick();

        // One delete notification is expected per selected number.
        waitUntil("both 213s", () -> start.events.all(DeleteMessageByNumberNotificationEvent.class).size() == 2);
        waitUntil("empty list", () -> list().getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoMessages).getVisibility());
        // An empty string means TerminalStandIn holds no messages at all.
        assertEquals("", terminalMessages());
    }

    @Test
    public void aReloadedListDropsTheSelection() throws Exception {
        openMessaging();
        waitUntil("two conversations", () -> list().getChildCount() == 2);

        row(ANNA).performLongClick();
        // Anna writes again, so her conversation moves up to where Ben's was
        TerminalStandIn.command("incoming-message " + ANNA + " Are you there?");
        waitUntil("Anna on top", () -> ((TextView) list().getChildAt(0).findViewById(R.id.tvConversationDisplayName)).getText().toString().equals(ANNA));
        // Delete is pressed after the reload has moved Anna's row.
        activity.findViewById(R.id.ibDelete).performClick();
        idle(500);
        // Both numbers must still hold messages, so the reload dropped the selection and nothing
        // was deleted.
        assertEquals(2, terminalMessages().split(" ").length);
    }

    public static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // An ItemTouchHelper attached to a RecyclerView appears among its item decorations, which
        // is how it is found here.
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback sits in ItemTouchHelper's mCallback field, read by reflection with
                // setAccessible. The first ItemTouchHelper found is used.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    public static EditText findEditText(View view) {
        // Depth-first search in child order: the view itself, then each child's subtree. It gives
        // the first EditText found or null.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
