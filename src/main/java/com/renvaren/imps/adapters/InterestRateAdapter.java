/*
 * Binds InterestRate items to row_deposit_interest_rates rows that show months, days, rate and a
 * description. Views are looked up once per inflated row and kept in a holder stored as the row's
 * tag, which recycled rows read back. Every bind writes all four texts, so reused rows show only
 * the current item's data. onClick reads a position from the view's tag and the item at it, and
 * the layout case takes no action.
 */
package com.renvaren.imps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvaren.imps.model.InterestRate;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class InterestRateAdapter extends ArrayAdapter<InterestRate> implements View.OnClickListener {
    Context context;
    private ArrayList<InterestRate> items;
    private int selectedPosition = -1;

    public InterestRateAdapter(ArrayList<InterestRate> data, Context context) {
        super(context, R.layout.row_deposit_interest_rates, data);
        this.items = data;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Reads the Integer position from the clicked view's tag. The item at that position is
        // fetched, but the layout case does nothing with it.
        int position = (Integer) v.getTag();
        InterestRate object = getItem(position);

        switch (v.getId()) {
            case R.id.layout:

                break;
        }
    }

    // View lookup cache
    private static class InterestRateViewHolder {
        TextView months;
        TextView days;
        TextView interestRate;
        TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        InterestRate dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        InterestRateViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new InterestRateViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_deposit_interest_rates, parent, false);
            viewHolder.months = (TextView) convertView.findViewById(R.id.txtMonths);
            viewHolder.days = (TextView) convertView.findViewById(R.id.txtDays);
            viewHolder.interestRate = (TextView) convertView.findViewById(R.id.txtIntRates);
            // The description is shown in the view with id txtPeriods.
            viewHolder.description = (TextView) convertView.findViewById(R.id.txtPeriods);
            result = convertView;

            // Kept in the tag so the else branch can recover these four views without another
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InterestRateViewHolder) convertView.getTag();
            result = convertView;
        }

        // Updated on every bind, so it holds the position of the row drawn last.
        selectedPosition = position;

        // Concatenating with "" gives setText a CharSequence. If the getter returns an int, this
        // avoids the setText(int) overload, which would treat the number as a string resource id.
        viewHolder.months.setText("" + dataModel.getMonth());
        viewHolder.days.setText("" + dataModel.getDays());
        viewHolder.interestRate.setText("" + dataModel.getInterestRate());
        // The description is passed as is, with no conversion like the three numeric fields above.
        viewHolder.description.setText(dataModel.getDesc());
        // Return the completed view to render on screen
        return result;
    }


}
