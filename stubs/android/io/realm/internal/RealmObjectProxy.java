/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of the managed proxies
 * that Realm's bytecode transformer generates; the in-memory store makes none.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
