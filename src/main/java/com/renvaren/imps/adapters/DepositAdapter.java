/*
 * Shows DepositTypes items in the row_accounts layout, with a view holder kept in each row's tag
 * so recycled rows reuse their looked-up views. Each bind hides the account-number and type views
 * and shows the deposit value. The type text is still written into its hidden view. onClick reads
 * a position from the clicked view's tag and shows a snackbar with that item's deposit value.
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
import com.renvaren.imps.model.DepositTypes;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class DepositAdapter extends ArrayAdapter<DepositTypes> implements View.OnClickListener {
    Context context;
    private ArrayList<DepositTypes> items;
    private int selectedPosition = -1;

    public DepositAdapter(ArrayList<DepositTypes> data, Context context) {
        super(context, R.layout.row_accounts, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be the Integer position. Only the view with id layout
        // reacts.
        int position = (Integer) v.getTag();
        DepositTypes object = getItem(position);

        switch (v.getId()) {
            case R.id.layout:
                Snackbar.make(v, "Release date " + object.getTdValue(), Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();
                break;
        }
    }

    // View lookup cache
    private static class DepositViewHolder {
        TextView accountNo;
        TextView type;
        TextView value;
        LinearLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DepositTypes dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        DepositViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new DepositViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_accounts, parent, false);
            viewHolder.accountNo = (TextView) convertView.findViewById(R.id.txtAcctNo);
            // The layout ids are reused for other fields: the deposit value is held in txtMmid and
            // the type in txtIfsc.
            viewHolder.value = (TextView) convertView.findViewById(R.id.txtMmid);
            viewHolder.type = (TextView) convertView.findViewById(R.id.txtIfsc);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DepositViewHolder) convertView.getTag();
            result = convertView;
        }

        // Assigned for each row drawn, so it holds whichever position was bound last.
        selectedPosition = position;

        // The visibility is reset on every bind, so recycled rows stay hidden too.
        viewHolder.accountNo.setVisibility(View.GONE);
        viewHolder.type.setVisibility(View.GONE);
        // The text is set even though the view was just hidden, so making the view visible again
        // would show the current item's type.
        viewHolder.type.setText(dataModel.getTdType());
        viewHolder.value.setText(dataModel.getTdValue());
        // Return the completed view to render on screen
        return result;
    }


}
