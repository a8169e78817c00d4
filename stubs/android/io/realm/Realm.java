/*
 * Stand-in for Realm's io.realm.Realm (Realm's native library can't load on this JVM): an
 * in-memory store, one per process, that keeps copies of the saved objects. Only the members the
 * app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;
    private final List<RealmObject> objects = new ArrayList<>();
    private boolean inTransaction;

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init() first.");
        if (defaultInstance == null) defaultInstance = new Realm();
        return defaultInstance;
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
        inTransaction = false;
    }

    /** Keeps a copy of the object, as Realm does, and returns the kept copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        E copy = RealmObject.copy(object);
        objects.add(copy);
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) found.add(clazz.cast(object));
        }
        return new RealmQuery<>(found);
    }
}
