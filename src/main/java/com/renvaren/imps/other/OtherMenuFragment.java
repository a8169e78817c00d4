/*
 * Builds a fixed list of menu entries from string and drawable resources each time the fragment's
 * view is created, then hands it to a MenuAdapter shown in a grid inside the shared recycler
 * layout. Each entry pairs a Constants menu id with an icon and a localized label, and the adapter
 * also gets the RecyclerView itself.
 */
package com.renvaren.imps.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaren.imps.adapters.MenuAdapter;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.MenuItem2;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

/**
 * Settings-style menu shown as a two-column grid. Theme, language, MPIN and TPIN entries are always
 * listed; the notifications entry depends on a build resource flag.
 */
public class OtherMenuFragment extends Fragment {
    MenuAdapter adapter;
    /**
     * Recreated on every onCreateView call, so entries never pile up when the view is rebuilt.
     */
    ArrayList<MenuItem2> menuItems;
    public RecyclerView recyclerView;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recBase);
        menuItems = new ArrayList();
        MenuItem2 objMenuItem2 = new MenuItem2(Constants.menuChangeTheme, R.drawable.changetheme, getResources().getString(R.string.otherMenuChangeTheme));
        menuItems.add(objMenuItem2);
        objMenuItem2 = new MenuItem2(Constants.menuChangeLanguage, R.drawable.changetheme, getResources().getString(R.string.otherMenuChangeLanguage));
        menuItems.add(objMenuItem2);
        objMenuItem2 = new MenuItem2(Constants.menuChangeMpin, R.drawable.changepin, getResources().getString(R.string.otherMenuChangeMPIN));
        menuItems.add(objMenuItem2);
        objMenuItem2 = new MenuItem2(Constants.menuChangeTpin, R.drawable.changepin, getResources().getString(R.string.otherMenuChangeTPIN));
        menuItems.add(objMenuItem2);
        // The flag is compared case-insensitively, so "y" or "Y" adds the fifth entry; any other
        // value, including empty, leaves the list at four items.
        if (this.getResources().getString(R.string.isValidateBen).equalsIgnoreCase("Y")){
            objMenuItem2 = new MenuItem2(Constants.menuNotifications, R.drawable.notification, getResources().getString(R.string.otherMenuNotifications));
            menuItems.add(objMenuItem2);
        }
        // Two columns, so four entries fill two rows and five leave one cell empty.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter is created only after the list is complete, from the same list instance that
        // was just filled.
        adapter = new MenuAdapter(getActivity(), menuItems, recyclerView);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
