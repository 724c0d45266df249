package io.realm;

/**
 * Stand-in for the Realm database library: a query over all objects of one model class.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, realm.table(clazz));
    }
}
