/*
 * Stores and reads notifications through one Realm, the default instance opened when the single
 * shared repository is first created. saveNotification copies a model in within its own
 * transaction, and loadAllNotifications returns every stored notification with the newest date
 * first.
 */
package com.renvaren.imps.db;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class NotificationRepository {

    /**
     * Realm instances are bound to the thread that opened them, so this one belongs to the thread
     * that first calls getInstance.
     */
    private Realm realm = Realm.getDefaultInstance();
    private static NotificationRepository instance ;


    public NotificationRepository(Application application) {

    }

    /**
     * Creates the shared instance on the first call. The context must be an Activity or the cast
     * throws ClassCastException, and later calls ignore the context.
     */
    public static NotificationRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationRepository(((Activity)context).getApplication());
        }
        return instance;
    }

    public void beginTransaction() {
        realm.beginTransaction();
    }

    /**
     * copyToRealm stores a managed copy, and the model passed in stays unmanaged.
     */
    public void saveNotification(final DatabaseNotification model) {
        beginTransaction();
        realm.copyToRealm(model);
        commitTransaction();
    }


    public void commitTransaction() {
        realm.commitTransaction();
    }


    /**
     * Results are sorted by date, newest first. Any exception is printed and null is returned, so
     * callers have to handle null.
     */
    public RealmResults<DatabaseNotification> loadAllNotifications() {
        try {
            beginTransaction();
            RealmResults<DatabaseNotification> results  = realm.where(DatabaseNotification.class).findAllSorted("date", Sort.DESCENDING);
            commitTransaction();
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
