/*
 * Builds the transfer menu as a two-column grid from the app menu bitmask held in session
 * preferences. Bits 1 to 6 are tested in a fixed order, and each set bit adds one entry with its
 * Constants code, icon and label. The list then goes to MenuAdapter together with the
 * RecyclerView.
 */
package com.renvaren.imps.transfer;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.MenuAdapter;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.MenuItem2;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class FundTransferMenu extends BaseActivity {

    public RecyclerView menuRecyclerView;

    ArrayList<MenuItem2> menuItems;
    MenuAdapter menuAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);

        menuRecyclerView = (RecyclerView) findViewById(R.id.recBase);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        // Entries are added in bit order, so an entry's position depends on which earlier bits are
        // set: with only bits 2 and 6 set, the P2A entry comes first and Constants.menuNeftRtgs
        // second.
        menuItems = new ArrayList<MenuItem2>();

        // each menu entry is shown only if its bit is set in the stored app menu mask
        Bitmask128 appMenu = new Bitmask128(SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));

        // Only bits 1 to 6 are tested here; no other bit of the mask affects this screen, and a
        // mask with none of them set leaves the grid empty.
        if(appMenu.isBitSet(1)) {
            menuItems.add(new MenuItem2(Constants.menuTransferP2p,
                    R.drawable.transfer, getResources().getString(R.string.menuP2PTx)));
        }

        if(appMenu.isBitSet(2)) {
            menuItems.add(new MenuItem2(Constants.menuTransferP2a,
                    R.drawable.p2a, getResources().getString(R.string.menuP2ATx)));
        }

        if(appMenu.isBitSet(3)) {

            menuItems.add(new MenuItem2(Constants.menuFetchMmid,
                    R.drawable.browse, getResources().getString(R.string.menuRetriveMMID)));
        }
        if(appMenu.isBitSet(4)) {

            menuItems.add(new MenuItem2(Constants.menuGenerateMmid,
                    R.drawable.transfer, getResources().getString(R.string.menuGenerateMMID)));
        }

        if(appMenu.isBitSet(5)) {

            menuItems.add(new MenuItem2(Constants.menuCancelMmid,
                    R.drawable.transfer, getResources().getString(R.string.menuCancelMMID)));
        }

        if(appMenu.isBitSet(6)) {

            menuItems.add(new MenuItem2(Constants.menuNeftRtgs,
                    R.drawable.transfer, getResources().getString(R.string.menuNEFTRTGS)));
        }


        // Two columns per row, filled in list order.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter receives the RecyclerView as well as the list of entries.
        menuAdapter = new MenuAdapter(this, menuItems, menuRecyclerView);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up finishes this screen and then passes the item to the base class.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
