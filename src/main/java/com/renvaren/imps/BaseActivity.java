/*
 * Base screen for the app that applies the saved theme and language before a subclass builds its
 * layout, and runs one inactivity timer shared by every screen. The first onCreate creates the
 * static handler and runnable, and every later screen reuses them. Each user interaction cancels
 * and re-posts the runnable, so it fires only after ten quiet minutes. onResume stores the screen
 * on top in current. When the runnable fires while loggedIn is true, it opens LoginActivity from
 * that screen with the saved customer number and name, then finishes that screen.
 */
package com.renvaren.imps;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    String theme = Constants.themeDefaultKey;
    String language = "en";

    public static boolean loggedIn;
    /**
     * Static, so every subclass posts to and cancels on the same handler and runnable. A timer
     * started on one screen is reset by touches on any other.
     */
    public static Handler handler;
    public static Runnable timeoutRunnable;
    /** The screen on top, set in onResume: the one a timeout sends to login. */
    static BaseActivity current;


    /**
     * Needs onCreate to have run first, since handler is only assigned there. Posting does not
     * remove an earlier post, so two calls queue two expiries; resetIdleTimer avoids this by
     * removing first.
     */
    public void startIdleTimer() {
        // 10 minutes of inactivity
        handler.postDelayed(timeoutRunnable, 600000L);
    }

    public void stopIdleTimer() {
        // Removes every pending post of the shared runnable, whichever screen queued it.
        handler.removeCallbacks(timeoutRunnable);
    }

    public void resetIdleTimer() {
        stopIdleTimer();
        startIdleTimer();
    }


    @Override
    public void onBackPressed() {
        // Back button is ignored
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("IMPS", "create");

        // This runs before the subclass calls setContentView, so the chosen style applies to its
        // views. A non-empty value matching no known key falls back to AppTheme. An empty value
        // skips setTheme, leaving the theme the activity already has.
        theme = SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey);
        if (!theme.equalsIgnoreCase("")) {
            if (theme.equalsIgnoreCase(Constants.themeGreenKey)) {
                setTheme(R.style.AppTheme_Green);
            } else if (theme.equalsIgnoreCase(Constants.themePurpleKey)) {
                setTheme(R.style.AppTheme_Purple);
            } else if (theme.equalsIgnoreCase(Constants.themeRedKey)) {
                setTheme(R.style.AppTheme_Red);
            } else if (theme.equalsIgnoreCase(Constants.themeBlueKey)) {
                setTheme(R.style.AppTheme_Blue);
            } else {
                setTheme(R.style.AppTheme);
            }
        }

        // An empty stored language falls back to English.
        language = SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appLangKey);
        Locale locale = null;

        if (!language.equalsIgnoreCase("")) {
            locale = new Locale(language);
        } else {
            locale = new Locale("en");
        }

        // Writing the locale into this activity's resource configuration makes strings loaded
        // afterwards, including the subclass layout, come out in that language.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);


        if (handler == null) handler = new Handler();

        // Create a runnable to be executed on inactivity
        if (timeoutRunnable == null) timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("IMPS", "RUNNABLE");
                // Acts only when login has set loggedIn. The flag is cleared first,
                // so one expiry causes one redirect.
                if (loggedIn) {
                    loggedIn = false;

                    Intent intent = new Intent(current, LoginActivity.class);
                    intent.putExtra("reqType", RequestKeys.reqCodeLogin);
                    intent.putExtra("custNo", SessionPrefs.getEncryptedPref(current,
                            SessionPrefs.custNoKey));
                    intent.putExtra("custName", SessionPrefs.getEncryptedPref(current,
                            SessionPrefs.custNameKey));
                    current.startActivity(intent);
                    current.finish();
                }
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug("IMPS", "onDestroy");

    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resumed screen replaces the previous value, so current follows the foreground
        // screen.
        current = this;

        LogUtils.logDebug("IMPS", "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logDebug("IMPS", "onStop");

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        try {

            LogUtils.logDebug("IMPS", "onUserInteraction");
            // In this class the countdown is started only from here, so it first begins at the
            // user's first touch or key press.
            resetIdleTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
