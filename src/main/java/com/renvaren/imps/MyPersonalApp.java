/*
 * Prepares the application process before any activity starts, with multidex, discarded console
 * output and a default Realm configuration.
 */
package com.renvaren.imps;

import com.renvaren.imps.utils.NullOutputStream;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.PrintStream;

public class MyPersonalApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        // Console output is routed into a discarding stream
        System.setOut(new PrintStream(new NullOutputStream()));
        System.setErr(new PrintStream(new NullOutputStream()));

        try {
            Realm.init(this);
            // deleteRealmIfMigrationNeeded drops the stored Realm data instead of migrating it
            // when the schema changes; any init error is printed into the discarded System.err.
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
