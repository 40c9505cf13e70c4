/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. Only the query calls the app makes.
 */
package io.realm;

import java.util.List;

/**
 * All stored objects of one class, optionally sorted by one field.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * The matching objects as they are at this call; later writes do not change the results.
     * Null values sort first in ascending order.
     */
    public RealmResults<E> findAll() {
        List<E> objects = realm.objectsOf(clazz);
        if (sortField != null) {
            objects.sort((a, b) -> {
                int result = compareValues(Realm.valueOf(a, sortField), Realm.valueOf(b, sortField));
                return (sortOrder == Sort.DESCENDING) ? -result : result;
            });
        }
        return new RealmResults<>(objects);
    }

    /**
     * The first object of findAll, or null when there is none.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Field type cannot be sorted: " + a.getClass().getName());
    }
}
