/*
 * Binds a list of ManagePayee entries to row_beneficiary rows, each showing the payee name and
 * nickname. Recycled rows are reused through a ViewHolder stored as the row's tag.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvaren.imps.model.ManagePayee;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class BeneficiaryAdapter extends ArrayAdapter<ManagePayee> implements View.OnClickListener {

    Context context;
    private ArrayList<ManagePayee> beneficiaries;
    private int selectedPosition = -1;


    public BeneficiaryAdapter(ArrayList<ManagePayee> items, Context context) {
        super(context, R.layout.row_beneficiary, items);
        this.beneficiaries = items;
        this.context = context;
    }


    /**
     * Holds the row's two text views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView nickNameView;
    }

    @Override
    public void onClick(View v) {

        // Expects the clicked view's tag to be an Integer row position; any other tag makes the
        // cast throw.
        int position = (Integer) v.getTag();
        ManagePayee ben = getItem(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ManagePayee ben = getItem(position);
        BeneficiaryAdapter.ViewHolder viewHolder;


        if (convertView == null) {
            viewHolder = new BeneficiaryAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the ListView adds the returned row to the parent
            // itself. parent is still passed so the row's layout parameters apply.
            convertView = inflater.inflate(R.layout.row_beneficiary, parent, false);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txtPayeeName);
            viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.txtPayeeNickName);
            convertView.setTag(viewHolder);
        } else {
            // In this adapter, a recycled row always carries the ViewHolder that was set when it
            // was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        selectedPosition = position;

        viewHolder.nameView.setText("" + ben.getBenName());
        viewHolder.nickNameView.setText("" + ben.getNickName());


        return convertView;
    }
}
