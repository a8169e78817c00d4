/*
 * Lets the user choose one of five colour themes by tapping a row. Each row's listener writes its
 * theme constant under SessionPrefs.appThemeKey in encrypted preferences and then calls
 * navigateToMain. The choice is therefore stored before MainActivity is started. The up item
 * leaves without changing the saved theme.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

public class ChangeTheme extends BaseActivity {

    LinearLayout greenLayout;
    LinearLayout purpleLayout;
    LinearLayout defaultLayout;
    LinearLayout redLayout;
    LinearLayout blueLayout;

    /**
     * Shared by all five row listeners. CLEAR_TOP removes the activities above an existing
     * MainActivity, and finish() closes this screen so that back does not return to it.
     */
    public void navigateToMain () {
        Intent intent = new Intent(ChangeTheme.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_theme);
        greenLayout = (LinearLayout) findViewById(R.id.Layout_green);
        purpleLayout = (LinearLayout) findViewById(R.id.Layout_purple);
        defaultLayout = (LinearLayout) findViewById(R.id.Layout_def);
        redLayout = (LinearLayout) findViewById(R.id.Layout_red);
        blueLayout = (LinearLayout) findViewById(R.id.Layout_blue);
        // Only logs the OS release and the device model; a failure is printed and does not stop
        // setup.
        try {
            LogUtils.logDebug("MORGAN", "OSVersion : " + Build.VERSION.RELEASE + " Name : " + Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        greenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before navigation, so the new value is already stored
                // when MainActivity is started.
                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey, Constants.themeGreenKey);
                navigateToMain();
            }
        });

        purpleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey, Constants.themePurpleKey);
                navigateToMain();
            }
        });

        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey, Constants.themeDefaultKey);
                navigateToMain();
            }
        });

        redLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey, Constants.themeRedKey);
                navigateToMain();
            }
        });

        blueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appThemeKey, Constants.themeBlueKey);
                navigateToMain();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without writing a theme, then falls through to the default branch so
                // the superclass handler runs too.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
