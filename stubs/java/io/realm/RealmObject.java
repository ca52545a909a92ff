// Stand-in for Realm's Android library (io.realm), not the real library: the store is kept in
// memory in this process. Only the members the app calls are here.
package io.realm;

/**
 * Base class of the models. A managed object is the stored row itself (handed out by queries and
 * copyToRealm*); an unmanaged one is a plain Java object. Equality stays identity.
 */
public abstract class RealmObject {
    // Bookkeeping of the stand-in; never stored or copied (fields are read below RealmObject only).
    transient boolean managed;
    transient Object storeKey;

    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("not a stored object");
        }
        if (!Realm.inWriteTransaction()) {
            throw new IllegalStateException("a write outside a transaction");
        }
        if (!Realm.isStored(this)) {
            throw new IllegalStateException("already removed");
        }
        Realm.remove(this);
    }

    /** True for an unmanaged object, and for a managed one that is still stored. */
    public final boolean isValid() {
        return !managed || Realm.isStored(this);
    }
}
