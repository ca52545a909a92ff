/*
 * Storage contract for call logs: sorted listing, single add and remove, and clearing all rows.
 */
package garradex.buslogic.callLog;

import java.util.List;

public interface ICallLogDataAccess {

    List<CallLogModel> getAllCallLogs(String orderBy, int sort);

    void addCallLog(CallLogModel callLog);

    void removeCallLog(CallLogModel callLog);

    void clearDatabase();

}
