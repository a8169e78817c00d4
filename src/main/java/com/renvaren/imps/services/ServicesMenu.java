/*
 * Builds the services submenu as a two-column grid holding a tile only for each service whose bit
 * is set in a Bitmask128. The mask is read from the encrypted preference under appMenuHexKey each
 * time onCreate runs. Seven bits are checked in a fixed order, and each set bit appends one tile,
 * so the tiles follow that order and a cleared bit leaves no gap. The list then goes to
 * MenuAdapter, and the up arrow finishes the screen.
 */
package com.renvaren.imps.services;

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

/**
 * Services submenu, a two-column grid holding only the services the stored menu mask enables.
 */
public class ServicesMenu extends BaseActivity {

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
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        menuItems = new ArrayList<MenuItem2>();

        // The mask is rebuilt from the stored preference every time the screen is created, so a
        // newly stored value takes effect the next time this screen opens.
        Bitmask128 appMenu = new Bitmask128(SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));

        // Bits 61 to 67 map, in order, to cheque book request, cheque status, stop cheque,
        // account statement, update contact, internet banking password and ATM/branch locator.
        if (appMenu.isBitSet(61)) {
            // Because tiles are only appended, the grid packs them in order. For example, with
            // only bits 61 and 67 set, cheque book request and ATM/branch locator share the first
            // row.
            menuItems.add(new MenuItem2(Constants.menuChequeBookRequest,
                    R.drawable.services, getResources().getString(R.string.menuChqBookReq)));
        }
        if (appMenu.isBitSet(62)) {
            menuItems.add(new MenuItem2(Constants.menuChequeStatus,
                    R.drawable.browse, getResources().getString(R.string.menuChqStatusEnq)));
        }
        if (appMenu.isBitSet(63)) {
            menuItems.add(new MenuItem2(Constants.menuStopCheque,
                    R.drawable.services, getResources().getString(R.string.menuStopChq)));
        }
        if (appMenu.isBitSet(64)) {
            menuItems.add(new MenuItem2(Constants.menuAccountStatement,
                    R.drawable.accounts, getResources().getString(R.string.menuAcctStmt)));
        }
        if (appMenu.isBitSet(65)) {
            menuItems.add(new MenuItem2(Constants.menuUpdateContact,
                    R.drawable.payee, getResources().getString(R.string.menuUpdateContact)));
        }
        if (appMenu.isBitSet(66)) {
            menuItems.add(new MenuItem2(Constants.menuInternetBankingPassword,
                    R.drawable.changepin, getResources().getString(R.string.menuIntBankPass)));
        }
        if (appMenu.isBitSet(67)) {
            menuItems.add(new MenuItem2(Constants.menuAtmBranchLocator,
                    R.drawable.browse, getResources().getString(R.string.menuAtmBrLocator)));
        }

        // If no bit is set, the list is empty and the grid shows nothing, with no message in its
        // place.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        menuAdapter = new MenuAdapter(this, menuItems, menuRecyclerView);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // As in the other menus, the up arrow only finishes this screen and super decides the
        // return value.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
