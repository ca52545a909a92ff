package garradex.buslogic.callLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garradex.buslogic.SortDirection;
import garradex.buslogic.message.MessageManager;

/** The call log store: CallLogManager over CallLogDataAccess. */
@RunWith(RobolectricTestRunner.class)
public class CallLogStoreTest {

    @Before
    public void setUp() {
        // The app opens the database this way at start-up (CioffiActivity).
        MessageManager.configureDatabaseProvider(RuntimeEnvironment.getApplication());
        CallLogManager.clearDatabase();
    }

    private static List<Integer> ids(List<CallLogModel> logs) {
        List<Integer> ids = new ArrayList<>();
        for (CallLogModel log : logs) {
            ids.add(log.getId());
        }
        return ids;
    }

    private static ArrayList<CallLogModel> newestFirst() {
        return CallLogManager.getAllCallLogs(CallLogModel.columnTime, SortDirection.SORT_DESC);
    }

    @Test
    public void savedCallComesBackWithItsStoredFields() {
        CallLogModel call = new CallLogModel(7, "5551234", "2024-05-01 09:30:00", CallDirection.CALL_DIRECTION_OUTGOING, 42);
        call.setDisplayName("Alice");
        CallLogManager.addMessage(call);

        ArrayList<CallLogModel> logs = newestFirst();
        assertEquals(1, logs.size());
        CallLogModel saved = logs.get(0);
        assertEquals(7, saved.getId());
        assertEquals("5551234", saved.getPhoneNumber());
        assertEquals("2024-05-01 09:30:00 UTC", saved.getTime());
        assertEquals(CallDirection.CALL_DIRECTION_OUTGOING, saved.getDirection());
        assertEquals(42, saved.getDuration());
        assertNull("@Ignore field is not stored", saved.getDisplayName());
    }

    @Test
    public void deletingOneCallLeavesTheOthers() {
        CallLogManager.addMessage(new CallLogModel(1, "100", "2024-05-01 09:00:00", CallDirection.CALL_DIRECTION_INCOMING, 5));
        CallLogManager.addMessage(new CallLogModel(2, "200", "2024-05-01 10:00:00", CallDirection.CALL_DIRECTION_MISSED, 0));

        CallLogManager.removeCallLog(1);

        assertEquals(Arrays.asList(2), ids(newestFirst()));
    }

    @Test
    public void clearingDeletesEveryCall() {
        CallLogManager.addMessage(new CallLogModel(1, "100", "2024-05-01 09:00:00", CallDirection.CALL_DIRECTION_INCOMING, 5));
        CallLogManager.addMessage(new CallLogModel(2, "200", "2024-05-01 10:00:00", CallDirection.CALL_DIRECTION_OUTGOING, 9));

        CallLogManager.clearDatabase();

        assertTrue(newestFirst().isEmpty());
    }

    @Test
    public void callsComeNewestFirst() {
        // The call log screen asks for ("time", 1).
        CallLogManager.addMessage(new CallLogModel(1, "100", "2024-05-01 09:00:00", CallDirection.CALL_DIRECTION_INCOMING, 1));
        CallLogManager.addMessage(new CallLogModel(2, "200", "2024-05-03 08:00:00", CallDirection.CALL_DIRECTION_INCOMING, 1));
        CallLogManager.addMessage(new CallLogModel(3, "300", "2024-05-02 23:59:59", CallDirection.CALL_DIRECTION_INCOMING, 1));

        assertEquals(Arrays.asList(2, 3, 1), ids(CallLogManager.getAllCallLogs("time", 1)));
        assertEquals(Arrays.asList(1, 3, 2), ids(CallLogManager.getAllCallLogs("time", SortDirection.SORT_ASC)));
    }

    @Test
    public void replacementWithADuplicateIdThrowsAndKeepsTheOldCalls() {
        CallLogManager.addMessage(new CallLogModel(1, "100", "2024-05-01 09:00:00", CallDirection.CALL_DIRECTION_INCOMING, 5));
        ArrayList<CallLogModel> fromServer = new ArrayList<>(Arrays.asList(
                new CallLogModel(5, "500", "2024-06-01 09:00:00", CallDirection.CALL_DIRECTION_OUTGOING, 1),
                new CallLogModel(5, "501", "2024-06-01 10:00:00", CallDirection.CALL_DIRECTION_OUTGOING, 2)));

        assertThrows(RuntimeException.class, () -> CallLogManager.updateLocalMessages(fromServer));

        // The delete that ran first in the same transaction is undone.
        assertEquals(Arrays.asList(1), ids(newestFirst()));
    }
}
