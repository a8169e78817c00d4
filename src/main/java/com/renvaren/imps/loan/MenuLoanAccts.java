/*
 * Loan menu with three entries: account details, detailed statement and loan payment, each shown
 * only when its permission bit is set. A tap stores the request type and title in fields and calls
 * fetchLoanAccounts. That method asks the server for the customer's loan accounts and, on success,
 * puts the list in the target screen's static accountList field before starting that screen. An
 * empty reply, an error or an exception produces a dialog or toast instead.
 */
package com.renvaren.imps.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

public class MenuLoanAccts extends BaseActivity {
    LinearLayout accDetailsLayout, detailedStmtLayout, loanPaymentLayout;
    /**
     * Written by each click listener before fetchLoanAccounts runs, and read later in the response
     * callback. The default applies only if a fetch starts without a click. title is forwarded
     * only to the account details screen.
     */
    String requestType = RequestKeys.reqCodegetLoanAccDetails, title = "";

    /**
     * The request is the same for all three entries, carrying the customer number, device id and
     * session id from the session. Only the routing of the reply depends on requestType.
     */
    public void fetchLoanAccounts() {
        RequestParam reqParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(MenuLoanAccts.this, SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(MenuLoanAccts.this, SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        reqParam.setService(RequestKeys.reqCodefetchLoanAcc);
        reqParam.setDeviceId(SessionPrefs.getEncryptedPref(MenuLoanAccts.this, SessionPrefs.deviceIdKey));
        reqParam.setParams(params);
        ApiClient.getInstance().sendNetworkRequest(reqParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                // On a network failure only the dialog appears, and the menu stays open.
                MessageDialog messageDialog = new MessageDialog(MenuLoanAccts.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(retrofit2.Response<ResponseParam> response) {
                MessageDialog messageDialog = null;
                if (response.body() != null) {
                    ResponseParam data = response.body();
                    if (data.isStatus()) {
                        try {
                            // Jackson writes the untyped list from the reply map to JSON and reads
                            // it back as ArrayList<LoanAccount>.
                            Object obj = response.body().getHashMap().get(RequestKeys.keyloanAccList);
                            if (obj != null) {
                                ObjectMapper mapper = new ObjectMapper();
                                String jsonStr = mapper.writeValueAsString(obj);
                                ArrayList<LoanAccount> accountList = mapper.readValue(jsonStr, new TypeReference<ArrayList<LoanAccount>>() {
                                });
                                // An empty JSON array still yields a non-null, empty list, so the
                                // target screen is opened with no accounts. Only a null result
                                // gives the not-found dialog.
                                if (accountList != null) {
                                    Intent intentLoanAccts = null;

                                    if (requestType.equalsIgnoreCase(RequestKeys.reqCodegetLoanAccDetails)) {
                                        // The list is handed over through a static field set
                                        // before startActivity, so the started screen can read it.
                                        // Each fetch overwrites that field.
                                        ActivityListLoanAccts.accountList = accountList;
                                        intentLoanAccts = new Intent(MenuLoanAccts.this, ActivityListLoanAccts.class);
                                        intentLoanAccts.putExtra("reqType", requestType);
                                        intentLoanAccts.putExtra("title", title);
                                    } else if (requestType.equalsIgnoreCase(RequestKeys.reqCodeloanStatement)) {
                                        ActivityLoanAccountStmt.accountList = accountList;
                                        intentLoanAccts = new Intent(MenuLoanAccts.this, ActivityLoanAccountStmt.class);
                                        intentLoanAccts.putExtra("reqType", requestType);
                                    } else if (requestType.equalsIgnoreCase(RequestKeys.reqCodeloanPayment)) {
                                        ActivityLoanPayment.accountList = accountList;
                                        intentLoanAccts = new Intent(MenuLoanAccts.this, ActivityLoanPayment.class);
                                        intentLoanAccts.putExtra("reqType", requestType);
                                    } else {
                                        // An unrecognised requestType returns with no screen and
                                        // no dialog.
                                        return;
                                    }
                                    startActivity(intentLoanAccts);
                                    // Returning here keeps control away from messageDialog.show()
                                    // below, because messageDialog is still null on this path.
                                    return;
                                } else {
                                    messageDialog = new MessageDialog(MenuLoanAccts.this, ValidationConstants.failStatus,
                                            getResources().getString(R.string.strFail), getResources().getString(R.string.strLoanAcctNotFound));
                                }
                            } else {
                                // A missing loan account key in the reply shows the same not-found
                                // message as a null list.
                                messageDialog = new MessageDialog(MenuLoanAccts.this, ValidationConstants.failStatus,
                                        getResources().getString(R.string.strFail), getResources().getString(R.string.strLoanAcctNotFound));
                            }
                            messageDialog.show();
                        } catch (Exception e) {
                            // Conversion or other runtime errors appear as a long toast with the
                            // exception message.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The server reported failure, so its errorMsg is shown as it is.
                        messageDialog = new MessageDialog(MenuLoanAccts.this, ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail), data.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    // No body in the reply: the dialog uses noResponseCode and shows the HTTP
                    // reason and code.
                    messageDialog = new MessageDialog(MenuLoanAccts.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(MenuLoanAccts.this, "CD", getResources().getString(R.string.menuLoan), getResources().getString(R.string.processFetchAccts)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_loanaccts);

        accDetailsLayout = (LinearLayout) findViewById(R.id.layAccDetails);
        detailedStmtLayout = (LinearLayout) findViewById(R.id.layDetailedStmt);
        loanPaymentLayout = (LinearLayout) findViewById(R.id.layLoanPayment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

        // Hide the menu entries that the customer's menu permissions do not allow
        Bitmask128 permissions = new Bitmask128(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.appMenuHexKey));
        // Each bit is tested on its own, so any mix of the three entries can stay visible. GONE
        // also removes the entry from the layout, so it takes no space.
        if (!permissions.isBitSet(41)) accDetailsLayout.setVisibility(View.GONE);
        if (!permissions.isBitSet(42)) detailedStmtLayout.setVisibility(View.GONE);
        if (!permissions.isBitSet(43)) loanPaymentLayout.setVisibility(View.GONE);

        // requestType and title are set before the request starts. The reply is routed by whatever
        // requestType holds when it arrives, so tapping another entry before then changes where
        // the list goes.
        accDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = RequestKeys.reqCodegetLoanAccDetails;
                title = "" + getResources().getString(R.string.strLoanAcctDetails);
                fetchLoanAccounts();
            }
        });

        detailedStmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = RequestKeys.reqCodeloanStatement;
                title = "" + getResources().getString(R.string.strDetailedLoanStmt);
                fetchLoanAccounts();
            }
        });

        loanPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestType = RequestKeys.reqCodeloanPayment;
                title = "" + getResources().getString(R.string.strLoanPayment);
                fetchLoanAccounts();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the menu. The item still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
