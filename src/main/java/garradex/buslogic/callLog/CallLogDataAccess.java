/*
 * Singleton that stores CallLogModel rows in the default Realm and reads them back. Each method
 * opens its own Realm instance and closes it in a finally block, so no handle outlives a call.
 * Every write runs inside executeTransaction, which cancels the whole transaction if its body
 * throws. Reads return detached copies from copyFromRealm, so callers can keep using results after
 * the Realm is closed. CallLogManager is the static front end over these methods.
 */
package garradex.buslogic.callLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import garradex.buslogic.SortDirection;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class CallLogDataAccess implements ICallLogDataAccess {
    private static final String TAG = CallLogDataAccess.class.getSimpleName();


    private static class Holder {
        static final CallLogDataAccess INSTANCE = new CallLogDataAccess();
    }

    public static CallLogDataAccess getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public List<CallLogModel> getAllCallLogs(String orderBy, int sort) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // orderBy must name a CallLogModel field, such as columnTime, or Realm throws; sort 0
            // (SORT_ASC) gives ascending, while any other value, such as 1 or 7, gives descending.
            RealmResults<CallLogModel> callLogs =
                    realm.where(CallLogModel.class)
                         .sort(orderBy, sort == SortDirection.SORT_ASC ? Sort.ASCENDING : Sort.DESCENDING)
                         .findAll();
            // The copy is needed because managed results become invalid once close() runs in the
            // finally block.
            List<CallLogModel> clModels = realm.copyFromRealm(callLogs);
            LogManager.getInstance().log(LogLevel.INFO, TAG, "Retrieved " + clModels.size() + " call log items from the local DB");
            return clModels;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void addCallLog(final CallLogModel callLog) {

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // copyToRealm throws if a row with the same primary key id already exists, so
                    // adding a duplicate id fails and nothing is written.
                    realm.copyToRealm(callLog);

                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "add Call Log succeeded");

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @Override
    public void removeCallLog(CallLogModel callLog) { removeCallLog(callLog.getId());
    }

    public void removeCallLog(final int callLogId) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // id is the primary key, so this matches at most one row; an unknown id
                    // deletes nothing and raises no error.
                    RealmResults<CallLogModel> rows = realm.where(CallLogModel.class).equalTo(CallLogModel.columnId, callLogId).findAll();
                    rows.deleteAllFromRealm();
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "remove call log succeeded");

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    @Override
    public void clearDatabase() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "clearDatabase called");
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<CallLogModel> rows = realm.where(CallLogModel.class).findAll();
                    rows.deleteAllFromRealm();
                }
            });
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "removed all call logs");

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * Replaces the whole table rather than merging; a null list throws at the size() call before
     * Realm is opened.
     */
    public void updateLocalCallLogs(final ArrayList<CallLogModel> callLogs) {
        LogManager.getInstance().log(LogLevel.INFO, TAG, "replacing local db with " + callLogs.size() + " items");

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Delete and insert share one transaction, so a failure in copyToRealm, for
                    // example two items with the same id, also rolls back the delete and leaves
                    // the old rows in place.
                    RealmResults<CallLogModel> rows = realm.where(CallLogModel.class).findAll();
                    rows.deleteAllFromRealm();
                    realm.copyToRealm(callLogs);
                }
            });

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

}
