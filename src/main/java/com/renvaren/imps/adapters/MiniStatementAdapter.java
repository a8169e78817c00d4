/*
 * Renders mini-statement transactions as row_ministmt rows showing date, narration, the debit or
 * credit marker and amount. getView reuses recycled rows and keeps their looked-up TextViews in a
 * holder stored in the row's tag.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvaren.imps.model.MiniStatementItem;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class MiniStatementAdapter extends ArrayAdapter<MiniStatementItem> implements View.OnClickListener {

    private ArrayList<MiniStatementItem> transactions;
    Context context;

    /**
     * Starts at -1, and getView overwrites it with the last position it rendered, which is not
     * necessarily one the user picked.
     */
    private int selectedPosition = -1;

    /**
     * Caches the four TextViews so that findViewById runs only when a row is first inflated.
     */
    private static class MiniStatementHolder {

        TextView dateView;
        TextView narrationView;
        TextView statusView;
        TextView amountView;

    }

    public MiniStatementAdapter(ArrayList<MiniStatementItem> transactions, Context context) {
        // Passing the list to super lets ArrayAdapter supply getItem and getCount from that same
        // list.
        super(context, R.layout.row_ministmt, transactions);
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        MiniStatementItem item = getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MiniStatementItem item = getItem(position);
        MiniStatementHolder holder;
        // A null convertView means a new row is inflated and its holder stored as the tag; a
        // recycled row already carries its holder in the tag.
        if (convertView == null) {
            holder = new MiniStatementHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ministmt, parent, false);
            holder.dateView = (TextView) convertView.findViewById(R.id.txtDate);
            holder.narrationView = (TextView) convertView.findViewById(R.id.txtNaration);
            holder.statusView = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.amountView = (TextView) convertView.findViewById(R.id.txtAmt);
            convertView.setTag(holder);
        } else {
            holder = (MiniStatementHolder) convertView.getTag();
        }

        selectedPosition = position;
        holder.dateView.setText(item.getTransDate());
        holder.narrationView.setText(item.getTransNarrative());
        // The status column shows the transaction's DR or CR value, not a processing status.
        holder.statusView.setText(item.getTransDRCR());
        holder.amountView.setText(item.getTransAmount());

        return convertView;
    }
}
