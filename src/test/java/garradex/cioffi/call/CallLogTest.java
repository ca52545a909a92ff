package garradex.cioffi.call;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetCallLogsResponse;
import beam.cioffiapilib.events.ClearMissedCallCountResponseEvent;
import beam.cioffiapilib.events.DeleteCallLogsResponseEvent;
import beam.cioffiapilib.events.GetCallLogsResponseEvent;
import beam.cioffiapilib.events.GetMissedCallCountResponseEvent;
import garradex.cioffi.CioffiStart;
import garradex.cioffi.R;
import garradex.cioffi.messaging.ConversationListTest;
import garradex.cioffi.messaging.MessagingConversationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static garradex.cioffi.call.DialpadCallTest.awaitTrue;
import static garradex.cioffi.call.DialpadCallTest.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls tab, call log page: the terminal's log, missed calls cleared on opening, call back,
 * message back, delete the selected entries, swipe one away, delete all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallLogTest {
    /**
     * Set in launch and stopped after every test.
     */
    private CioffiStart start;
    private Application app;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start = DialpadCallTest.launchRegistered();
    }

    @After
    public void stop() {
        start.stop();
    }

    @Test
    public void opensWithTheTerminalsLogClearsMissedCallsCallsAndMessagesBack() throws Exception {
        RecyclerView list = openCallLog();
        // Opening the page clears the missed call count on the terminal, and that reply is awaited
        // before the list is checked.
        start.events.await(ClearMissedCallCountResponseEvent.class);
        awaitTrue(() -> rows(list).size() == 4);
        // Newest first
        assertEquals("+61299990000", rows(list).get(0));
        // Request 104 reads the missed call count back from the terminal, which must now be 0.
        assertEquals(0, ask(104, GetMissedCallCountResponseEvent.class).getMissedCallCountResponse.missedcalls.value);

        row(list, 0).findViewById(R.id.ibCallLogCall).performClick();
        // Other activities may have been started before CallActivity, so recorded starts are
        // consumed until one names CallActivity.
        Intent call = shadowOf(app).getNextStartedActivity();
        while (!CallActivity.class.getName().equals(call.getComponent() == null ? null : call.getComponent().getClassName()))
            call = shadowOf(app).getNextStartedActivity();
        assertEquals("+61299990000", call.getStringExtra("extra_phone_no"));

        // Message back switches to tab 1 and opens a conversation whose toolbar title is that
        // row's display name.
        row(list, 1).findViewById(R.id.ibCallLogMessage).performClick();
        idle();
        assertEquals(1, ((TabLayout) start.activity().findViewById(R.id.tabs)).getSelectedTabPosition());
        Fragment conversation = start.activity().getSupportFragmentManager().findFragmentById(R.id.flMessagingContainer);
        assertTrue(conversation instanceof MessagingConversationFragment);
        assertEquals(rows(list).get(1), ((Toolbar) conversation.getView().findViewById(R.id.messagingConversationListToolbar)).getTitle().toString());
    }

    @Test
    public void deletesTheSelectedEntries() throws Exception {
        RecyclerView list = openCallLog();
        awaitTrue(() -> rows(list).size() == 4);
        // A long press chooses nothing; the entries are chosen with select-all
        row(list, 1).performLongClick();
        idle();
        View delete = start.activity().findViewById(R.id.ivDelete);
        // The delete icon stays hidden while nothing is selected; only select-all makes it
        // visible.
        assertEquals(View.GONE, delete.getVisibility());
        View selectAll = start.activity().findViewById(R.id.ivSelectAll);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        selectAll.performClick();
        idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The test treats result 0 in the reply header as a successful delete.
        assertEquals(0, start.events.await(DeleteCallLogsResponseEvent.class).deleteCallLogsResponse.header.result);
        awaitTrue(() -> rows(list).isEmpty());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(List.of(), terminalLogIds());
        // Once the list is empty, the toolbar title goes back to the page's plain title.
        assertEquals(app.getString(R.string.call_segmented_call_log), ((Toolbar) start.activity().findViewById(R.id.callToolbar)).getTitle().toString());
    }

    @Test
    public void swipeDeletesOneEntryUndoKeepsIt() throws Exception {
        RecyclerView list = openCallLog();
        awaitTrue(() -> rows(list).size() == 4);
        // The callback is taken from the list's ItemTouchHelper and onSwiped is called on it
        // directly, so no touch gesture is simulated.
        ItemTouchHelper.Callback swipe = ConversationListTest.swipeCallback(list);
        // Newest first: ids 4, 3, 2, 1; id 3 swiped away and back with Undo
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle();
        // Pressing the snackbar's action undoes the swipe, so all four rows remain.
        start.activity().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(4, rows(list).size());
        // id 2 swiped away; its delete goes once the snackbar times out
        swipe.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        // The delete reply arrives only after the snackbar times out, and the terminal then keeps
        // ids 4, 3 and 1.
        assertEquals(0, start.events.await(DeleteCallLogsResponseEvent.class).deleteCallLogsResponse.header.result);
        assertEquals(List.of(4, 3, 1), terminalLogIds());
        awaitTrue(() -> rows(list).size() == 3);
    }

    @Test
    public void deletesAll() throws Exception {
        RecyclerView list = openCallLog();
        awaitTrue(() -> rows(list).size() == 4);
        start.activity().findViewById(R.id.ivDeleteAll).performClick();
        idle();
        // The delete-all icon asks for confirmation in a dialog, and pressing its OK button
        // performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The empty-state text must be visible once the last row has gone.
        awaitTrue(() -> rows(list).isEmpty() && start.activity().findViewById(R.id.tvNoCallLogs).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), terminalLogIds());
    }

    /**
     * Selects the Calls tab (0) first and then the call log page (1) inside it, idling after each
     * so the fragments are attached.
     */
    private RecyclerView openCallLog() {
        ((TabLayout) start.activity().findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        ((TabLayout) start.activity().findViewById(R.id.callTabs)).getTabAt(1).select();
        idle();
        return start.activity().findViewById(R.id.rvCallLog);
    }

    /** The ids in the terminal's call log. */
    private List<Integer> terminalLogIds() throws InterruptedException {
        // Reads the log with request 98 and sorts the ids in descending order so the result
        // matches the list's newest-first order. For example, ids 1, 4, 2 come back as 4, 2, 1.
        List<Integer> ids = new ArrayList<>();
        for (GetCallLogsResponse.logs log : ask(98, GetCallLogsResponseEvent.class).getCallLogsResponse.logs)
            ids.add(log.id);
        ids.sort((a, b) -> b - a);
        return ids;
    }

    /** Asks the terminal through the app's own APIManager and returns its reply. */
    private <T> T ask(int request, Class<T> reply) throws InterruptedException {
        // Earlier replies of the same type stay in the recorder, so the count before sending is
        // kept and the wait ends only once a new reply has arrived. With before = 2, the wait ends
        // at 3 replies and the reply at index 2 is returned.
        int before = start.events.all(reply).size();
        APIManager.request(new APIRequest(new APIRequest.header(request, 1)));
        start.events.await(reply, e -> start.events.all(reply).size() > before);
        List<T> all = start.events.all(reply);
        return all.get(all.size() - 1);
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the row has no bound holder, so rows must have laid out the list first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(RecyclerView list) {
        // Measures and lays out the list at 720 by 2000 px so the items fit and get bound holders;
        // an item still without a holder is listed as null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tvCallLogDisplayName)).getText().toString());
        }
        return names;
    }
}
