// Stand-in for Realm's Android library (io.realm), not the real library: the store is kept in
// memory in this process and is gone when the process ends. Only the members the app calls are
// here.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One process-wide store: per model class, the stored objects keyed by their @PrimaryKey field.
 * Stored fields are the model's own non-static, non-transient fields without @Ignore, read and
 * written by reflection on the raw fields. Every read and every transaction holds one lock, so a
 * transaction is never seen half done. A failed transaction puts back the rows and their field
 * values as they were when it began. An instance belongs to the thread that opened it.
 */
public class Realm implements Closeable {
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-stand-in-async");
        thread.setDaemon(true);
        return thread;
    });
    static final ReentrantLock LOCK = new ReentrantLock();
    private static volatile Thread writer;  // thread inside a write transaction; set with LOCK held
    private static volatile boolean initialised;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Thread owner = Thread.currentThread();
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("no context");
        }
        if (!initialised) {
            initialised = true;
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    static boolean isInitialised() {
        return initialised;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("no configuration");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Realm.init was not called");
        }
        // Each call makes a new instance here, while Realm caches the instances of one thread and
        // configuration and counts references, so in Realm close only drops one count.
        return new Realm(configuration);
    }

    @Override
    public void close() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("closed on another thread than the one that opened it");
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("this instance is closed");
        }
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("used on another thread than the one that opened it");
        }
    }

    static boolean inWriteTransaction() {
        return writer == Thread.currentThread();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // ---- transactions ----

    /** Runs the body with this instance; if it throws, every change it made is undone and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("no transaction");
        }
        checkOpen();
        if (inWriteTransaction()) {
            throw new IllegalStateException("a transaction inside a transaction");
        }
        LOCK.lock();
        try {
            Map<Class<?>, LinkedHashMap<Object, RealmObject>> rowsBefore = new HashMap<>();
            IdentityHashMap<RealmObject, Object[]> valuesBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : STORE.entrySet()) {
                rowsBefore.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                for (RealmObject row : table.getValue().values()) {
                    valuesBefore.put(row, read(row));
                }
            }
            writer = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                STORE.clear();
                STORE.putAll(rowsBefore);
                for (Map.Entry<RealmObject, Object[]> row : valuesBefore.entrySet()) {
                    write(row.getKey(), row.getValue());
                }
                throw e;
            } finally {
                writer = null;
            }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Runs the body on a background thread with its own instance; onSuccess or onError is then
     * called on this thread's Looper (the main Looper if this thread has none).
     */
    public void executeTransactionAsync(final Transaction transaction,
                                        final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("no transaction");
        }
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final RealmConfiguration config = configuration;
        // Nothing is returned here, while Realm returns a RealmAsyncTask through which the pending
        // transaction can be cancelled.
        ASYNC.execute(() -> {
            Throwable failure = null;
            Realm background = new Realm(config);
            try {
                background.executeTransaction(transaction);
            } catch (Throwable t) {
                failure = t;
            } finally {
                background.close();
            }
            final Throwable error = failure;
            handler.post(() -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    throw new RuntimeException("Async transaction failed", error);
                }
            });
        });
    }

    // ---- writes and copies ----

    /** Stores a copy and returns the stored object; throws if the primary key is already stored. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return storeAll(objects, false);
    }

    /** Stores a copy, or overwrites every stored field of the row with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return storeAll(objects, true);
    }

    private <E extends RealmObject> List<E> storeAll(Iterable<E> objects, boolean update) {
        checkOpen();
        if (objects == null) {
            throw new IllegalArgumentException("no object to store");
        }
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store(object, update));
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, boolean update) {
        checkOpen();
        if (!inWriteTransaction()) {
            throw new IllegalStateException("a write outside a transaction");
        }
        if (object == null) {
            throw new IllegalArgumentException("no object to store");
        }
        if (object.managed && isStored(object)) {
            return object;
        }
        Class<?> type = object.getClass();
        List<Field> fields = fields(type);
        Object[] values = read(object);
        Object key = new Object();  // rows without a primary key are keyed by identity
        boolean hasKey = false;
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (values[i] == null && field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("required field " + field.getName() + " is null");
            }
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = values[i];
                hasKey = true;
            }
        }
        if (update && !hasKey) {
            throw new IllegalArgumentException("no primary key to update by in " + type.getName());
        }
        LinkedHashMap<Object, RealmObject> table = STORE.computeIfAbsent(type, t -> new LinkedHashMap<>());
        RealmObject row = table.get(key);
        if (row != null && !update) {
            throw new IllegalArgumentException("key " + key + " is already stored in " + type.getSimpleName());
        }
        if (row == null) {
            row = newInstance(type);
            row.managed = true;
            row.storeKey = key;
            table.put(key, row);
        }
        // Field values are copied as references, so a linked RealmObject or RealmList is shared
        // with the source and is not itself stored, while Realm's copyToRealm copies linked
        // objects into the store too.
        write(row, values);
        return (E) row;
    }

    /** Detached copies (stored fields only; @Ignore fields keep their defaults), in an ArrayList. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            throw new IllegalArgumentException("nothing to copy");
        }
        ArrayList<E> copies = new ArrayList<>();
        LOCK.lock();
        try {
            for (E object : realmObjects) {
                if (object == null || !object.managed || !isStored(object)) {
                    throw new IllegalArgumentException("not a stored object");
                }
                RealmObject copy = newInstance(object.getClass());
                // The copy is shallow in this stub: linked objects and lists are the stored ones
                // themselves, while Realm's copyFromRealm also copies linked objects, down to a
                // chosen depth.
                write(copy, read(object));
                copies.add((E) copy);
            }
        } finally {
            LOCK.unlock();
        }
        return copies;
    }

    // ---- store helpers for RealmQuery, RealmResults and RealmObject ----

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> type) {
        LOCK.lock();
        try {
            LinkedHashMap<Object, RealmObject> table = STORE.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>((java.util.Collection<E>) table.values());
        } finally {
            LOCK.unlock();
        }
    }

    static boolean isStored(RealmObject object) {
        LOCK.lock();
        try {
            LinkedHashMap<Object, RealmObject> table = STORE.get(object.getClass());
            return table != null && table.get(object.storeKey) == object;
        } finally {
            LOCK.unlock();
        }
    }

    /** Only called inside a write transaction (LOCK held). */
    static void remove(RealmObject object) {
        STORE.get(object.getClass()).remove(object.storeKey);
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("no stored field " + name + " in " + type.getSimpleName());
    }

    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> stored = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    stored.add(field);
                }
            }
            return stored;
        });
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] read(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(fields.get(i), object);
        }
        return values;
    }

    private static void write(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
