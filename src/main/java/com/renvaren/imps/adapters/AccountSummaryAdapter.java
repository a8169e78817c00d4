/*
 * Shows DepositAccount items in the same row_accounts layout, using a view holder kept in each
 * row's tag so recycled rows skip the lookups. Each bind hides the account-number and IFSC views
 * and puts the formatted account into the MMID view, so a row shows one line. onClick reads a
 * position from the clicked view's tag and shows a snackbar with that item's account number.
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
import com.renvaren.imps.model.DepositAccount;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class AccountSummaryAdapter extends ArrayAdapter<DepositAccount> implements View.OnClickListener {
    Context context;
    private ArrayList<DepositAccount> items;
    private int selectedPosition = -1;

    public AccountSummaryAdapter(ArrayList<DepositAccount> data, Context context) {
        super(context, R.layout.row_accounts, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be the Integer position. Only the id layout shows the
        // snackbar; other ids are ignored.
        int position = (Integer) v.getTag();
        DepositAccount object = getItem(position);

        switch (v.getId()) {
            case R.id.layout:
                Snackbar.make(v, "Release date " + object.getAccountNumber(), Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();
                break;
        }
    }

    // View lookup cache
    private static class AccountSummaryViewHolder {
        TextView accountNo;
        TextView mmid;
        TextView ifsc;
        LinearLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DepositAccount dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        AccountSummaryViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new AccountSummaryViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_accounts, parent, false);
            viewHolder.accountNo = (TextView) convertView.findViewById(R.id.txtAcctNo);
            viewHolder.mmid = (TextView) convertView.findViewById(R.id.txtMmid);
            viewHolder.ifsc = (TextView) convertView.findViewById(R.id.txtIfsc);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            result = convertView;

            // Later calls with a non-null convertView read this holder back through getTag.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountSummaryViewHolder) convertView.getTag();
            result = convertView;
        }

        // Set for every row as it is drawn, so it tracks the row bound most recently.
        selectedPosition = position;

        // Both views are hidden on every bind, not only at inflation, so no recycled row ever
        // shows them.
        viewHolder.accountNo.setVisibility(View.GONE);
        viewHolder.ifsc.setVisibility(View.GONE);
        // The formatted account goes into the view from txtMmid, the only text left visible in the
        // row.
        viewHolder.mmid.setText(dataModel.getFormattedAccount());

        // Return the completed view to render on screen
        return result;
    }


}
