/*
 * Binds Account items to row_accounts rows for a list view. On first inflation, getView looks up
 * the row's text views and layout once and keeps them in a holder stored as the row's tag.
 * Recycled rows reuse that holder instead of searching again. Each bind writes the account code,
 * the formatted account and the MMID. onClick reads a row position from the clicked view's tag and
 * shows a snackbar with that item's account code.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaren.imps.model.Account;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<Account> implements View.OnClickListener {
    Context context;
    private ArrayList<Account> items;
    private int selectedPosition = -1;

    public AccountAdapter(ArrayList<Account> data, Context context) {
        super(context, R.layout.row_accounts, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be the Integer row position. Only the view with id
        // layout reacts; any other id does nothing.
        int position = (Integer) v.getTag();
        Account object = getItem(position);

        switch (v.getId()) {
            case R.id.layout:
                Snackbar.make(v, "Release date " + object.getAccCode(), Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();
                break;
        }
    }

    // View lookup cache
    private static class AccountViewHolder {
        TextView accountNo;
        TextView mmid;
        TextView ifsc;
        LinearLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Account dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AccountViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new AccountViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_accounts, parent, false);
            viewHolder.accountNo = (TextView) convertView.findViewById(R.id.txtAcctNo);
            viewHolder.mmid = (TextView) convertView.findViewById(R.id.txtMmid);
            viewHolder.ifsc = (TextView) convertView.findViewById(R.id.txtIfsc);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            result = convertView;

            // Storing the holder as the tag is what the else branch relies on: a recycled row
            // returns this same holder from getTag.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
            result = convertView;
        }

        // getView runs for every row as it is drawn, so this holds the position bound most
        // recently, not a row the user picked.
        selectedPosition = position;

        // All three texts are set on every bind, so a recycled row never shows values left over
        // from its earlier item.
        viewHolder.accountNo.setText(dataModel.getAccCode());
        // The formatted account is written into the view looked up from txtIfsc.
        viewHolder.ifsc.setText(dataModel.getFormattedAccount());
        viewHolder.mmid.setText(dataModel.getMmid());
        // Return the completed view to render on screen
        return result;
    }


}
