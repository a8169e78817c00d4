package com.renvaren.imps.other;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

/**
 * Lets the user pick the app language. The choice is saved in encrypted prefs under appLangKey,
 * which BaseActivity applies to every screen created afterwards.
 */
public class ChangeLanguage extends BaseActivity {

    TextView englishView;
    TextView marathiView;

    /**
     * Saves the ISO code; OK on the success dialog restarts MainActivity, because MessageDialog
     * matches the strChangeLangSucceeMsg text.
     */
    public void saveLanguage(String lang) {
        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appLangKey, lang);
        new MessageDialog(ChangeLanguage.this, ValidationConstants.closeDialogCode, getResources().getString(R.string.strSuccess), getResources().getString(R.string.strChangeLangSucceeMsg)).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        englishView = (TextView) findViewById(R.id.txtEnglish);
        marathiView = (TextView) findViewById(R.id.txtMarathi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.otherMenuChangeLanguage));

        englishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguage("en");
            }
        });

        marathiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLanguage("mr");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
