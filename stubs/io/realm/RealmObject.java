package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for the Realm database library: base of the stored model classes. A managed object is
 * an instance of the model's generated proxy, whose accessors go through realm and row.
 */
public abstract class RealmObject {
    /**
     * Both are set on the proxies Realm hands out and stay null on an unmanaged object.
     */
    protected Realm realm;
    protected Row row;

    /**
     * Deletes this object's row; the rows after it move up by one.
     */
    public void removeFromRealm() {
        realm.checkIfValid();
        row.getTable().remove(row.getIndex());
    }

    /**
     * True while the object's Realm is open and its row has not been removed.
     */
    public boolean isValid() {
        return realm != null && !realm.closed && row.getIndex() != -1;
    }
}
