/*
 * Builds the manage-payee menu as a two-column grid, listing the add, modify and delete entries
 * only when the user's permission bitmask allows them. The bitmask is built from a hex string kept
 * in encrypted session preferences, and bits 11, 12 and 13 gate the three entries in that order.
 * MenuAdapter is then given the list and the RecyclerView.
 */
package com.renvaren.imps.managepayee;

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

public class ManagePayeeManu extends BaseActivity {
	public RecyclerView recyclerView;

	ArrayList<MenuItem2> menuItems;
	MenuAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recyclerview);
		recyclerView = (RecyclerView) findViewById(R.id.recBase);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.menuManagePayee));
		menuItems=new ArrayList<>();

		// If none of the three bits is set, the list stays empty and the grid shows no entries.
		Bitmask128 bitMask = new Bitmask128((SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey)));
		if (bitMask.isBitSet(11)){
			menuItems.add(new MenuItem2(Constants.menuAddPayee,R.drawable.transfer,getResources().getString(R.string.menuAddPayee)));
		}
		if (bitMask.isBitSet(12)){
			menuItems.add(new MenuItem2(Constants.menuModifyPayee,R.drawable.p2a,getResources().getString(R.string.menuModifyPayee)));
		}
		if (bitMask.isBitSet(13)){
			menuItems.add(new MenuItem2(Constants.menuDeletePayee,R.drawable.browse,getResources().getString(R.string.menuDeletePayee)));
		}

		recyclerView.setLayoutManager(new GridLayoutManager(ManagePayeeManu.this, 2));
		adapter = new MenuAdapter(ManagePayeeManu.this, menuItems, recyclerView);
		recyclerView.setAdapter(adapter);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the menu and returns to the previous screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
