/*
 * Builds the bill payment and recharge menu: it reads a menu mask from encrypted session
 * preferences, adds one grid entry for each enabled bill type, and gives the list to MenuAdapter
 * in a two-column grid. Bits 71 to 80 each gate one entry, in the fixed order broadband, data
 * card, DTH, electricity, gas, insurance, landline, postpaid, prepaid and water. The up button
 * closes the screen.
 */
package com.renvaren.imps.recharge;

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

public class RechargeMenu extends BaseActivity {
    MenuAdapter adapter;
    ArrayList<MenuItem2> menuItems;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        recyclerView = (RecyclerView) findViewById(R.id.recBase);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuBillPayment));
        menuItems = new ArrayList();
        // each menu entry is shown only if its bit is set in the stored menu mask
        Bitmask128 bitmask = new Bitmask128(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));

        // The bits are checked in ascending order, so the list order follows bit order. If no bit
        // from 71 to 80 is set, the adapter gets an empty list.
        if (bitmask.isBitSet(71)) {
            menuItems.add(new MenuItem2(Constants.menuBroadband, R.drawable.broadband, getResources().getString(R.string.menuRchrgBroadBand)));
        }
        if (bitmask.isBitSet(72)) {
            menuItems.add(new MenuItem2(Constants.menuDatacard, R.drawable.datacard, getResources().getString(R.string.menuRchrgDataCard)));
        }
        if (bitmask.isBitSet(73)) {
            menuItems.add(new MenuItem2(Constants.menuDth, R.drawable.dth, getResources().getString(R.string.menuRchrgDth)));
        }
        if (bitmask.isBitSet(74)) {
            menuItems.add(new MenuItem2(Constants.menuElectricity, R.drawable.electricity, getResources().getString(R.string.menuRchrgElectricity)));
        }
        if (bitmask.isBitSet(75)) {
            menuItems.add(new MenuItem2(Constants.menuGas, R.drawable.gas, getResources().getString(R.string.menuRchrgGas)));
        }
        if (bitmask.isBitSet(76)) {
            menuItems.add(new MenuItem2(Constants.menuInsurance, R.drawable.insurance, getResources().getString(R.string.menuRchrgInsurance)));
        }
        if (bitmask.isBitSet(77)) {
            menuItems.add(new MenuItem2(Constants.menuLandline, R.drawable.landline, getResources().getString(R.string.menuRchrgLandline)));
        }
        if (bitmask.isBitSet(78)) {
            // Postpaid and prepaid share the mobile recharge icon and differ only by their label
            // and menu id.
            menuItems.add(new MenuItem2(Constants.menuPostpaid, R.drawable.mobilerecharge, getResources().getString(R.string.menuRchrgPostpaid)));
        }
        if (bitmask.isBitSet(79)) {
            menuItems.add(new MenuItem2(Constants.menuPrepaid, R.drawable.mobilerecharge, getResources().getString(R.string.menuRchrgPrepaid)));
        }
        if (bitmask.isBitSet(80)) {
            menuItems.add(new MenuItem2(Constants.menuWater, R.drawable.water, getResources().getString(R.string.menuRchrgWater)));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The Constants menu id stored in each entry is what later screens compare against when
        // choosing labels and limits.
        adapter = new MenuAdapter(this, menuItems, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this activity, returning to the one that launched it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
