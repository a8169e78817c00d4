/*
 * Shows the loan accounts held in the static accountList as a tappable list. Tapping a row asks
 * the server for that account's loan details and opens ActivityLoanAccountDetails with the first
 * returned record. onCreate points accounts at the shared list and builds LoanAccountAdapter over
 * it. The adapter's click handler stores the chosen account number and branch code in activity
 * fields, and loadLoanAccountDetails then sends them. A text filter can narrow the visible rows by
 * branch code or account number. Results and failures of the request are reported through
 * MessageDialog or a Toast.
 */
package com.renvaren.imps.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.LoanAccount;
import com.renvaren.imps.model.LoanAccountDetails;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityListLoanAccts extends BaseActivity {
    /**
     * Shared by every instance and read once in onCreate; accounts and the adapter then hold this
     * same list object rather than a copy.
     */
    public static ArrayList<LoanAccount> accountList;
    ArrayList<LoanAccount> accounts = new ArrayList<>();
    /**
     * Both start empty and are set by the row click handler just before loadLoanAccountDetails
     * runs, which reads them into the request.
     */
    String selectedAccountNo = "";
    String selectedBrCode = "";
    RecyclerView recyclerView;
    TextView titleText;
    Button cancelButton;
    EditText searchEdit;
    /**
     * Filled from intent extras in onCreate; getStringExtra leaves them null when an extra is
     * absent.
     */
    String reqType = "";
    String title = "";

    /**
     * Stays null if onCreate returns early because no accounts were found.
     */
    private ActivityListLoanAccts.LoanAccountAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_loan_acct);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

        recyclerView = (RecyclerView) findViewById(R.id.pigmycustview);
        titleText = (TextView) findViewById(R.id.title);
        cancelButton = (Button)findViewById(R.id.buttoncancellist);
        searchEdit = (EditText)findViewById(R.id.txtsearch);

        // The cancel button and search box start hidden, so the filter wired below only runs once
        // the box is shown and edited.
        cancelButton.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);

        try {
            reqType = getIntent().getStringExtra("reqType");
            title = getIntent().getStringExtra("title");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        titleText.setText(getResources().getString(R.string.txtSelectAccounts));

        // Refilters on every text change using the box's whole current text, not just the changed
        // span.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ActivityListLoanAccts.this.adapter.getFilter().filter(searchEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A null or empty list replaces the heading with the not-found text and returns early, so
        // no layout manager or adapter is ever set on the RecyclerView.
        if(accountList != null && !accountList.isEmpty()){
            accounts = accountList;
        }
        else{
            titleText.setText(getResources().getString(R.string.strAcctNotFound));
            return;
        }

        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor reads it from recyclerView for its scroll listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActivityListLoanAccts.LoanAccountAdapter(accounts);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow finishes this screen, returning to the previous activity on the
        // back stack.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds accounts to rows and supports filtering. allAccounts stays the full list, while
     * visibleAccounts is what the rows show and count.
     */
    class LoanAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private final int viewTypeAccount = 0, viewTypeEmpty = 1;
        private int preloadCount = 5;

        private ArrayList<LoanAccount> allAccounts;
        private ArrayList<LoanAccount> visibleAccounts;

        private int firstVisiblePosition;
        private int lastVisiblePosition;

        public LoanAccountAdapter(ArrayList<LoanAccount> accounts) {
            // Both start as the same list object. Filtering with text gives visibleAccounts a new
            // list, and an empty query points it back at allAccounts.
            allAccounts = accounts;
            visibleAccounts = accounts;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Only tracks the scroll positions; no further loading is done here
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null visible list counts as zero rows.
            return visibleAccounts == null ? 0 : visibleAccounts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only account holders are bound; a holder of any other type is left as it was
            // created.
            if(holder instanceof ActivityListLoanAccts.AccountViewHolder){
                final LoanAccount account = visibleAccounts.get(position);

                ActivityListLoanAccts.AccountViewHolder accountViewHolder = (ActivityListLoanAccts.AccountViewHolder) holder;

                // ifscText is hidden, and mmidText shows the account's formatted string.
                accountViewHolder.ifscText.setVisibility(View.GONE);
                accountViewHolder.mmidText.setText(""+account.getFormattedAccount());
                // Each listener captures the account bound at this position. A tap stores that
                // account's number and branch code in the activity fields, then starts the detail
                // request that reads them.
                accountViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedAccountNo = account.getAccountNumber();
                        selectedBrCode = account.getBrCode();
                        account.getBrCode();
                        loadLoanAccountDetails();

                    }
                });
            }
        }


        @Override
        public int getItemViewType(int position) {
            // A null entry is reported as the empty type; any other entry is the account type.
            return visibleAccounts.get(position) == null ? viewTypeEmpty : viewTypeAccount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeAccount) {
                // Inflated without attaching to parent, since RecyclerView attaches the row view
                // itself.
                View itemView = LayoutInflater.from(ActivityListLoanAccts.this).inflate(R.layout.row_accounts, parent, false);
                return new ActivityListLoanAccts.AccountViewHolder(itemView);
            }

            return null;
        }

        @Override
        public Filter getFilter() {

            // A fresh Filter is built on each call; it keeps no state of its own and reads and
            // writes the adapter's two list fields.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // An empty query restores the full list.
                    if (charString.isEmpty()) {
                        visibleAccounts = allAccounts;
                    } else {
                        ArrayList<LoanAccount> filteredList = new ArrayList<>();
                        for (LoanAccount account : allAccounts) {

                            // A case-insensitive substring test on either field. For example,
                            // typing "45" keeps an account numbered 1234567 because "45" occurs in
                            // it, and a matching branch code alone is also enough.
                            if (account.getBrCode().toLowerCase().contains(charString.toLowerCase()) || account.getAccountNumber().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(account);
                            }
                        }

                        visibleAccounts = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    // visibleAccounts is already assigned here; passing it on as the result lets
                    // publishResults set it again and redraw.
                    filterResults.values = visibleAccounts;
                    return filterResults;

                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    visibleAccounts = (ArrayList<LoanAccount>) filterResults.values;
                    // Every row is redrawn, since the new list may differ anywhere from the
                    // previous one.
                    ActivityListLoanAccts.LoanAccountAdapter.this.notifyDataSetChanged();
                }
            };
        }
    }


    /**
     * Static, so it holds no reference to the activity. It looks up the three row views once per
     * inflated row.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        TextView ifscText, mmidText;

        public AccountViewHolder(View itemView) {
            super(itemView);
            this.mmidText = (TextView) itemView.findViewById(R.id.txtMmid);
            this.ifscText = (TextView) itemView.findViewById(R.id.txtIfsc);
            this.rowLayout = (LinearLayout) itemView.findViewById(R.id.layout);

        }
    }

    /**
     * Builds a loan-detail request from the session's customer number and device id, the session
     * id in Constants, and the account and branch chosen in the row click. It then sends the
     * request through ApiClient while a progress dialog is shown.
     */
    public void loadLoanAccountDetails() {
        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(ActivityListLoanAccts.this,SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt,""+ SessionPrefs.getEncryptedPref(ActivityListLoanAccts.this,SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, selectedAccountNo));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, selectedBrCode));

        request.setService(RequestKeys.reqCodegetLoanAccDetails);
        request.setDeviceId(SessionPrefs.getEncryptedPref(ActivityListLoanAccts.this,SessionPrefs.deviceIdKey));
        request.setParams(params);

        // Outcomes: no body shows the HTTP message and code under noResponseCode. A false status shows
        // the server's error text. A transport failure shows callFailedCode. Null, empty and absent
        // lists all share the not-available message.
        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam rp = response.body();
                    if (rp.isStatus()) {
                        MessageDialog message = null;
                        try {
                            // The loan list arrives as a loosely typed map value. Writing it to
                            // JSON and reading it back with a TypeReference converts it into
                            // LoanAccountDetails objects.
                            Object loanAccounts = response.body().getHashMap().get(RequestKeys.keydetLoanAccList);
                            if(loanAccounts != null) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                String jsonData = objectMapper.writeValueAsString(loanAccounts);
                                ArrayList<LoanAccountDetails> loanAcctDetails = objectMapper.readValue(jsonData, new TypeReference<ArrayList<LoanAccountDetails>>() {
                                });

                                if(loanAcctDetails != null) {
                                    // Only the first record is used. Each value is turned into
                                    // text by string concatenation, so a null field arrives on the
                                    // next screen as the word null.
                                    if(loanAcctDetails.size() > 0) {
                                        Intent i = new Intent(ActivityListLoanAccts.this, ActivityLoanAccountDetails.class);
                                        i.putExtra("strAcctNo", ""+loanAcctDetails.get(0).getAccountNo());
                                        i.putExtra("strCustName", ""+loanAcctDetails.get(0).getLongName());
                                        i.putExtra("strSancAmt", ""+loanAcctDetails.get(0).getTotalSansactionLimit());
                                        i.putExtra("strEmi", ""+loanAcctDetails.get(0).getInstlAmt());
                                        i.putExtra("strExpDt", ""+loanAcctDetails.get(0).getExpDate());
                                        i.putExtra("strOutStBal", ""+loanAcctDetails.get(0).getBalance());
                                        startActivity(i);
                                    }else{
                                        message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strLoanAcctDetNotAvail));
                                        message.show();
                                    }
                                }else{
                                    message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strLoanAcctDetNotAvail));
                                    message.show();
                                }
                            }else{
                                message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strLoanAcctDetNotAvail));
                                message.show();
                            }
                        }
                        catch(Exception e){
                            // Any failure while converting or reading the list is shown as a Toast
                            // with the exception message instead of a dialog.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }else {
                        MessageDialog message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), rp.getErrorMsg());
                        message.show();
                    }
                }else{
                    MessageDialog message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    message.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog message = new MessageDialog(ActivityListLoanAccts.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                message.show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuLoan), getResources().getString(R.string.processLoanDetails)));
    }

}
