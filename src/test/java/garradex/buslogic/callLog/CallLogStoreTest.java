/*
 * Checks that CallLogManager returns stored call logs in time order, newest first for direction 1
 * and oldest first for SORT_ASC, against a database that is opened and emptied before each test.
 */
package garradex.buslogic.callLog;

import static org.junit.Assert.assertEquals;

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
        // Emptied only after the provider is configured, so each test sees just the rows it adds.
        CallLogManager.clearDatabase();
    }

    private static List<Integer> ids(List<CallLogModel> logs) {
        List<Integer> ids = new ArrayList<>();
        for (CallLogModel log : logs) {
            ids.add(log.getId());
        }
        return ids;
    }

    @Test
    public void callsComeNewestFirst() {
        // The call log screen asks for ("time", 1).
        CallLogManager.addMessage(new CallLogModel(1, "100", "2024-05-01 09:00:00", CallDirection.CALL_DIRECTION_INCOMING, 1));
        CallLogManager.addMessage(new CallLogModel(2, "200", "2024-05-03 08:00:00", CallDirection.CALL_DIRECTION_INCOMING, 1));
        CallLogManager.addMessage(new CallLogModel(3, "300", "2024-05-02 23:59:59", CallDirection.CALL_DIRECTION_INCOMING, 1));

        // Newest first: id 2 at 05-03 08:00, then id 3 at 05-02 23:59:59, about eight hours
        // earlier, then id 1 at 05-01 09:00.
        assertEquals(Arrays.asList(2, 3, 1), ids(CallLogManager.getAllCallLogs("time", 1)));
        assertEquals(Arrays.asList(1, 3, 2), ids(CallLogManager.getAllCallLogs("time", SortDirection.SORT_ASC)));
    }
}
