/*
 * Full-screen picker that lists key/value items, lets the user narrow them with a search box, and
 * returns the chosen item's code and value to the caller. Callers place the list in the static
 * sharedItems field and pass a result code and title in the launching intent. onCreate reads both
 * and builds the RecyclerView adapter only when the list is non-empty. Typing in the search field
 * runs the adapter's filter, which swaps the visible list. Picking a row, pressing back and
 * tapping cancel all go through finishWithResult, with back and cancel returning empty strings.
 */
package com.renvaren.imps.uiutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class SelectActivity extends Activity {

    /**
     * Filled by the launching screen before this activity starts; the adapter works on this same
     * list object rather than a copy.
     */
    public static ArrayList<SelectItem> sharedItems;
    ArrayList<SelectItem> items = new ArrayList<SelectItem>();
    private ItemAdapter adapter;
    Button cancelButton;
    RecyclerView recyclerView;
    TextView titleText;
    EditText searchField;

    /**
     * Read from the intent's "key" extra, defaulting to 0, and passed unchanged to setResult.
     */
    int resultCode = 0;
    String title;


    /**
     * The result intent carries "key" for the item code and "value" for the item value; back and
     * cancel send an empty pair.
     */
    public void finishWithResult(SelectItem item) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("key", item.getCode());
        resultIntent.putExtra("value", item.getValue());

        setResult(resultCode, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets the empty result and finishes before the default back handling runs.
        finishWithResult(new SelectItem("", ""));
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);

        recyclerView = (RecyclerView) findViewById(R.id.pigmycustview);
        titleText = (TextView) findViewById(R.id.title);
        cancelButton = (Button) findViewById(R.id.buttoncancellist);
        searchField = (EditText) findViewById(R.id.txtsearch);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until an adapter exists, that is when sharedItems was null or empty, typing does
                // nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(searchField.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(new SelectItem("", ""));
                finish();
            }
        });

        Intent data = getIntent();

        // Any exception while reading the extras is printed and ignored, so the picker still
        // opens.
        try {
            resultCode = data.getIntExtra("key", 0);
            title = data.getStringExtra("title");
            // A missing or empty title falls back to "Select".
            titleText.setText(title != null && !title.equalsIgnoreCase("") ? title : "Select");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sharedItems != null && !sharedItems.isEmpty()) {

            LogUtils.logDebug("SHANKY", "" + sharedItems.toString());
            items = sharedItems;

            // The layout manager has to be set before the adapter is built, because the adapter's
            // constructor reads it back from the RecyclerView.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            adapter = new ItemAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Keeps two lists: allItems is the full source and visibleItems is what is shown. Both start
     * as the same list, and only the filter replaces visibleItems.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        private final int typeItem = 0;
        private final int typeEmpty = 1;
        private int firstVisible;
        private int firstCompletelyVisible;
        private int prefetchCount = 5;
        private ArrayList<SelectItem> allItems, visibleItems;

        public ItemAdapter(ArrayList<SelectItem> items) {
            allItems = items;
            visibleItems = items;
            // Scroll callbacks record the first visible and first fully visible positions in the
            // adapter's fields.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                }
            });
        }

        @Override
        public int getItemCount() {
            return (visibleItems == null) ? 0 : visibleItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {

            if (vh instanceof ItemViewHolder) {
                SelectItem item = visibleItems.get(position);
                final ItemViewHolder itemViewHolder = (ItemViewHolder) vh;
                itemViewHolder.titleView.setText("" + item.getValue());
                itemViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is rebuilt from the position captured when the row was bound
                        // and returned through finishWithResult.
                        finishWithResult(new SelectItem(visibleItems.get(position).getCode(), visibleItems.get(position).getValue()));
                    }
                });

            }

        }

        @Override
        public int getItemViewType(int position) {
            // A null entry gets the empty view type, but onCreateViewHolder inflates a row only
            // for the item type.
            return visibleItems.get(position) == null ? typeEmpty : typeItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == typeItem) {
                View itemView = LayoutInflater.from(SelectActivity.this).inflate(R.layout.key_value, parent, false);
                return new ItemViewHolder(itemView);
            }
            return null;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String query = constraint.toString();
                    ArrayList<SelectItem> matches;
                    // An empty query restores the full list object itself.
                    if (query.isEmpty()) {
                        matches = allItems;
                    } else {

                        ArrayList<SelectItem> filteredList = new ArrayList<>();


                        for (SelectItem row : allItems) {

                            // Matching is a case-insensitive substring test on both code and
                            // value, e.g. query "ab" keeps an item with code "XAB1" even when its
                            // value does not contain it.
                            if (row.getCode().toLowerCase().contains(query.toLowerCase()) || row.getValue().toLowerCase().contains(query.toLowerCase())) {

                                filteredList.add(row);
                            }
                        }

                        matches = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matches;

                    return filterResults;

                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The filter delivers results on the main thread, where the visible list is
                    // replaced and the whole list is redrawn.
                    visibleItems = (ArrayList<SelectItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

    }

    /**
     * Holds the label and the clickable row of one key_value row layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RelativeLayout rowLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.textView1);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout1);
        }
    }

}
