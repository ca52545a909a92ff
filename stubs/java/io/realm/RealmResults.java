// Stand-in for Realm's Android library (io.realm), not the real library: the store is kept in
// memory in this process. Only the members the app calls are here.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only list of the stored rows that matched a query (the rows themselves, not copies), in
 * query order. Unlike the real library it does not update itself after later writes.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkOpen();
        return rows.get(location);
    }

    @Override
    public int size() {
        realm.checkOpen();
        return rows.size();
    }

    /** Deletes every row in these results from the store; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        if (!Realm.inWriteTransaction()) {
            throw new IllegalStateException("a write outside a transaction");
        }
        boolean deleted = false;
        for (E row : rows) {
            if (Realm.isStored(row)) {
                Realm.remove(row);
                deleted = true;
            }
        }
        rows.clear();
        return deleted;
    }
}
