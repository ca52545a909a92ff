// Stand-in for Realm's Android library (io.realm), not the real library: the store is kept in
// memory in this process. Only the members the app calls are here.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filters and sorts one model class by field name, on the raw stored fields (never the getters).
 * An unknown or non-stored (@Ignore, static) field name throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final List<Field> filterFields = new ArrayList<>();
    private final List<Object> filterValues = new ArrayList<>();
    private Field[] sortFields = new Field[0];
    private Sort[] sortOrders = new Sort[0];

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        realm.checkOpen();
        filterFields.add(Realm.field(type, fieldName));
        filterValues.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm.checkOpen();
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("one sort order per field");
        }
        Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            if (sortOrders[i] == null) {
                throw new IllegalArgumentException("no sort order");
            }
            fields[i] = Realm.field(type, fieldNames[i]);
        }
        this.sortFields = fields;
        this.sortOrders = sortOrders.clone();
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        Realm.LOCK.lock();
        try {
            List<E> matches = new ArrayList<>();
            for (E row : Realm.rows(type)) {
                if (matches(row)) {
                    matches.add(row);
                }
            }
            matches.sort(this::compareRows);  // stable, so ties keep store order
            return new RealmResults<>(realm, matches);
        } finally {
            Realm.LOCK.unlock();
        }
    }

    /** The first match in query order, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** Largest value of a numeric field among the matches (Long or Double), or null if none. */
    public Number max(String fieldName) {
        Field field = Realm.field(type, fieldName);
        Class<?> t = field.getType();
        boolean integral = t == int.class || t == long.class || t == short.class || t == byte.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class;
        boolean floating = t == float.class || t == double.class || t == Float.class || t == Double.class;
        if (!integral && !floating) {
            throw new IllegalArgumentException(fieldName + " is no number");
        }
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) Realm.get(field, row);
            if (value != null && (max == null || compareValues(value, max) > 0)) {
                max = value;
            }
        }
        if (max == null) {
            return null;
        }
        if (integral) {
            return Long.valueOf(max.longValue());
        }
        // A float field also comes back as a Double here, unlike Realm, which gives a Float for a
        // float field and a Double only for a double field.
        return Double.valueOf(max.doubleValue());
    }

    private boolean matches(E row) {
        for (int i = 0; i < filterFields.size(); i++) {
            Object value = Realm.get(filterFields.get(i), row);
            Object wanted = filterValues.get(i);
            boolean equal = (value instanceof Number && wanted instanceof Number)
                    ? compareValues(value, wanted) == 0
                    : Objects.equals(value, wanted);
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    private int compareRows(E a, E b) {
        for (int i = 0; i < sortFields.length; i++) {
            int c = compareValues(Realm.get(sortFields[i], a), Realm.get(sortFields[i], b));
            if (c != 0) {
                return sortOrders[i] == Sort.DESCENDING ? -c : c;
            }
        }
        return 0;
    }

    /** Nulls first; numbers by value; everything else by its natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
