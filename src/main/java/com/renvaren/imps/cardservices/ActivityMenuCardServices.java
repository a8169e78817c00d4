/*
 * Reads the encrypted menu hex from SessionPrefs into a Bitmask128 and hides each card-service row
 * whose bit is clear. Each row is then wired to start its own screen. Hidden rows keep their click
 * listeners, since they are only set to GONE and not removed. The up button finishes the activity.
 */
package com.renvaren.imps.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

/**
 * Card services menu with two entries, each shown only when its bit in the stored menu mask is
 * set.
 */
public class ActivityMenuCardServices extends BaseActivity {

    /**
     * Rows of the layout that act as menu entries; both are looked up in onCreate before the mask
     * or the listeners touch them.
     */
    LinearLayout blockUnblockLayout, debitPinLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_card_services);
        blockUnblockLayout = (LinearLayout) findViewById(R.id.layBlockUnblockCard);
        debitPinLayout = (LinearLayout) findViewById(R.id.layGenDebitCardPin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuCardServices));

        // Bits 51 and 52 gate block/unblock and the debit card PIN, in that order.
        Bitmask128 menuBitmask128 = new Bitmask128(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));
        // GONE, unlike INVISIBLE, takes no space in the layout, so a hidden entry leaves no gap.
        if (!menuBitmask128.isBitSet(51)) {
            blockUnblockLayout.setVisibility(View.GONE);
        }
        if (!menuBitmask128.isBitSet(52)) {
            debitPinLayout.setVisibility(View.GONE);
        }

        // Each entry opens a new screen without finishing this one, so Back from that screen
        // returns to the menu.
        blockUnblockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMenuCardServices.this, ActivityBlockUnblockCard.class));
            }
        });

        debitPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMenuCardServices.this, ActivityGenerateDebitCardPinGetDetails.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishing returns to whichever screen opened this menu; super still runs for every item,
        // including home.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
