package com.renvaren.imps;

import com.renvaren.imps.utils.NullOutputStream;

import io.realm.k;
import io.realm.n;

import java.io.PrintStream;

/**
 * Application class; this setup runs once per process, before any activity.
 */
public class MyPersonalApp extends android.support.d.b_2 {

    @Override
    public void onCreate() {
        super.onCreate();

        android.support.d.a_2.a(this);
        // Console output is routed into a discarding stream
        System.setOut(new PrintStream(new NullOutputStream()));
        System.setErr(new PrintStream(new NullOutputStream()));

        // Failures here are printed only to the error stream already discarded above.
        try {
            k.a(this);
            k.b(new n.a_2().a().b());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
