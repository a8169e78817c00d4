/*
 * Shows the static locations list as a ListView and opens a tapped place in an external map app.
 * Another screen fills that list before this one starts. onCreate picks the heading from the
 * reqType extra. It then either attaches LocationAdapter or, when the list is null or empty,
 * overwrites that same heading TextView with the no-records text. The click listener reads the
 * same static list by row position, so the list has to stay unchanged while the screen is showing.
 * openPlace builds a geo URI and shows a toast when no app can open it.
 */
package com.renvaren.imps.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.model.AtmBranchLocator;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

/**
 * Lists the ATMs or branches found by AtmBrLocatorGetDetails, which sets the static locations
 * before starting this screen. No map is drawn here: a tap hands the place to whatever map app
 * handles a geo: link.
 */
public class MapActivity extends BaseActivity {

    /**
     * This list is static, so it is shared by every instance. It is read both in onCreate and on
     * each tap, and a null or empty list leads to the not-found text.
     */
    public static ArrayList<AtmBranchLocator> locations;

    ListView locationList;
    TextView messageView;
    String reqType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);
        locationList = (ListView) findViewById(R.id.lst);
        messageView = (TextView) findViewById(R.id.txt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuAtmBrLocator));

        // getStringExtra returns null when the extra is absent. The comparisons below call
        // equalsIgnoreCase on the constants, so a null reqType matches neither branch and the
        // layout's own text stays.
        reqType = getIntent().getStringExtra("reqType");
        if (RequestKeys.reqCodeatmLocator.equalsIgnoreCase(reqType)) {
            messageView.setText(getResources().getString(R.string.menuAtmLocator));
        } else if (RequestKeys.reqCodebranchLocator.equalsIgnoreCase(reqType)) {
            messageView.setText(getResources().getString(R.string.menuBrLocator));
        }

        // A missing or empty list replaces whichever heading was chosen above with the not-found
        // text, and no adapter is set.
        if (locations != null && !locations.isEmpty()) {
            locationList.setAdapter(new LocationAdapter(this, locations));
        } else {
            messageView.setText(getResources().getString(R.string.strRecordNotFound));
        }

        // The listener is attached even when no adapter was set; with no rows, no click can reach
        // it.
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlace(locations.get(position));
            }
        });
    }

    /**
     * Opens the place in a map app as geo:lat,lng?q=title.
     */
    void openPlace(AtmBranchLocator location) {
        // Builds a geo URI from the place's latitude, longitude and encoded title. For example,
        // 18.52, 73.85 and "Main Branch" give geo:18.52,73.85?q=Main%20Branch, because Uri.encode
        // turns the space into %20.
        Uri uri = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()
                + "?q=" + Uri.encode(location.getTitle()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.svcNoMapApp), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row_atm_br_locator row per place. A missing field is shown empty.
     */
    static class LocationAdapter extends ArrayAdapter<AtmBranchLocator> {

        LocationAdapter(Context context, ArrayList<AtmBranchLocator> data) {
            // The layout id passed here goes to ArrayAdapter, but getView below inflates the row
            // itself.
            super(context, R.layout.row_atm_br_locator, data);
        }

        /**
         * Holds the seven TextViews of a row so that a recycled row skips the findViewById
         * lookups.
         */
        private static class LocationViewHolder {
            TextView title, bank, city, ifsc, contact, phone, email;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AtmBranchLocator place = getItem(position);
            LocationViewHolder viewHolder;

            // A null convertView means a new row has to be inflated; otherwise the holder stored
            // as the tag further down is reused.
            if (convertView == null) {
                viewHolder = new LocationViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_atm_br_locator, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(R.id.txtLocTitle);
                viewHolder.bank = (TextView) convertView.findViewById(R.id.txtLocBank);
                viewHolder.city = (TextView) convertView.findViewById(R.id.txtLocCity);
                viewHolder.ifsc = (TextView) convertView.findViewById(R.id.txtLocIfsc);
                viewHolder.contact = (TextView) convertView.findViewById(R.id.txtLocContact);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.txtLocPhone);
                viewHolder.email = (TextView) convertView.findViewById(R.id.txtLocEmail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LocationViewHolder) convertView.getTag();
            }

            Context context = getContext();
            // Each line reads "Label : value". On the contact line, person and number are joined
            // by a space, so a missing person still leaves the number after the label.
            viewHolder.title.setText(text(place.getTitle()));
            viewHolder.bank.setText(context.getString(R.string.svcLblBank) + " : " + text(place.getBankname()));
            viewHolder.city.setText(context.getString(R.string.txtCity) + " : " + text(place.getCity()));
            viewHolder.ifsc.setText(context.getString(R.string.svcLblIfsc) + " : " + text(place.getIfsc_code()));
            viewHolder.contact.setText(context.getString(R.string.svcLblContact) + " : " + text(place.getContact_person())
                    + " " + text(place.getContact_number()));
            viewHolder.phone.setText(context.getString(R.string.svcLblPhone) + " : " + text(place.getTelephone()));
            viewHolder.email.setText(context.getString(R.string.svcLblEmail) + " : " + text(place.getEmail()));
            return convertView;
        }

        /**
         * Null becomes "" and any other value is trimmed, so " 411001 " shows as "411001".
         */
        private static String text(String value) {
            return value == null ? "" : value.trim();
        }
    }
}
