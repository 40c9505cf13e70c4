/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. Unlike Realm's live results, these are a
 * read-only snapshot taken when the query ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a RealmQuery found, in query order.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
