/*
 * Static facade that forwards call log operations to the CallLogDataAccess singleton, logging the
 * item count before a bulk update.
 */
package garradex.buslogic.callLog;

import java.util.ArrayList;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class CallLogManager {

    static final String TAG = CallLogManager.class.getSimpleName();

    public static ArrayList<CallLogModel> getAllCallLogs(String sortBy, int sortDirection) {
        // The cast succeeds only while the data access layer returns an ArrayList; any other List
        // type would throw ClassCastException here.
        return (ArrayList<CallLogModel>) CallLogDataAccess.getInstance().getAllCallLogs(sortBy, sortDirection);
    }



    public static void addMessage(CallLogModel message) {
        // Fails on a duplicate id, as addCallLog does.
        CallLogDataAccess.getInstance().addCallLog(message);
    }

    public static void removeCallLog(int callLogId){
        CallLogDataAccess.getInstance().removeCallLog(callLogId);
    }

    public static void removeCallLog(CallLogModel callLog){
        CallLogDataAccess.getInstance().removeCallLog(callLog);
    }


    /**
     * Every stored row is deleted before these are inserted, so rows absent from callLogs are
     * lost.
     */
    public static void updateLocalMessages(ArrayList<CallLogModel> callLogs) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "updating local db with " + callLogs.size() + " items");
        CallLogDataAccess.getInstance().updateLocalCallLogs(callLogs);
    }

    public static void clearDatabase() {
        CallLogDataAccess.getInstance().clearDatabase();
    }


}
