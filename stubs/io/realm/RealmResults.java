package io.realm;

import java.util.AbstractList;

import io.realm.internal.Table;

/**
 * Stand-in for the Realm database library: the stored objects of one model class, in row order.
 * It reads the table live, so it follows later additions and removals.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;

    RealmResults(Realm realm, Class<E> clazz, Table table) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.newProxy(clazz, table.getRow(location));
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return (int) table.size();
    }
}
