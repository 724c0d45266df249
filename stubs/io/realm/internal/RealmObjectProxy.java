package io.realm.internal;

/**
 * Stand-in for the Realm database library: marks the generated io.realm.*RealmProxy classes.
 */
public interface RealmObjectProxy {
}
