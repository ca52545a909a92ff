// Stand-in for Realm's Android library (io.realm), not the real library: the store is kept in
// memory in this process. Only the members the app calls are here.
package io.realm;

/** Handle returned by Realm.executeTransactionAsync. Cancelling stops the callbacks. */
public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
