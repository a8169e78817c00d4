/*
 * Builds a two-tile grid submenu for the ATM locator and the branch locator. onCreate fills a list
 * of MenuItem2 entries, each with a Constants menu code, an icon and a label string, and hands it
 * with the RecyclerView to MenuAdapter. The action bar's up arrow closes the screen.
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
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

/**
 * ATM / branch locator submenu: two tiles, both opening AtmBrLocatorGetDetails through
 * MenuAdapter.
 */
public class ManuAtmBranchLocator extends BaseActivity {

    public RecyclerView menuRecyclerView;

    ArrayList<MenuItem2> menuItems;
    MenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);

        // The view must be looked up here, before the layout manager and adapter are attached to
        // it further down.
        menuRecyclerView = (RecyclerView) findViewById(R.id.recBase);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuAtmBrLocator));

        menuItems = new ArrayList<MenuItem2>();
        menuItems.add(new MenuItem2(Constants.menuAtmLocator,
                R.drawable.browse, getResources().getString(R.string.menuAtmLocator)));
        menuItems.add(new MenuItem2(Constants.menuBranchLocator,
                R.drawable.accounts, getResources().getString(R.string.menuBrLocator)));

        // A span count of 2 puts the two tiles side by side in a single row.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        menuAdapter = new MenuAdapter(this, menuItems, menuRecyclerView);
        menuRecyclerView.setAdapter(menuAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The up arrow only finishes this screen; the call to super still runs for every item, and
        // its result is what gets returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
