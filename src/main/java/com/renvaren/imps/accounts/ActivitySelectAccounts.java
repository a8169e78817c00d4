/*
 * Lists the customer's accounts from the shared Constants.accountList and asks the server for a
 * balance when one is tapped. onCreate fills the list or shows a not-found message. The item click
 * stores the tapped account in selectedAccount and calls fetchBalance. Its callback either opens
 * ActivityDisplayBalance with the balance details as extras or shows a MessageDialog. No network
 * call is made until an account is tapped.
 */
package com.renvaren.imps.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.adapters.AccountAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Account;
import com.renvaren.imps.model.BalanceInfo;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.imps.BaseActivity;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class ActivitySelectAccounts extends BaseActivity {

    ListView accountList;
    TextView messageView;
    ArrayList<Account> accounts;
    private AccountAdapter adapter;
    /**
     * Set by the item click and read both by fetchBalance and by its callback, so it must be
     * assigned before fetchBalance runs.
     */
    Account selectedAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);
        accountList= (ListView) findViewById(R.id.lst);
        messageView= (TextView) findViewById(R.id.txt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.menuAccount));
        messageView.setText(getResources().getString(R.string.txtSelectAccounts));

        accounts=new ArrayList<Account>();
        // This points at the shared list itself. The cast requires that list to be an ArrayList,
        // while a null list passes through the cast to the check below.
        accounts= (ArrayList<Account>) Constants.accountList;

        // A null or empty list leaves the list view without an adapter and swaps the prompt for
        // the not-found text; with zero accounts, only that message is shown.
        if(accounts!=null && !accounts.isEmpty()){
            adapter = new AccountAdapter(accounts, getApplicationContext());
            accountList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {

            messageView.setText(getResources().getString(R.string.strAcctNotFound));
        }


        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes accounts directly. This holds because the adapter was
                // built over this same list, in the same order.
                selectedAccount=accounts.get(position);
                fetchBalance();

            }
        });


    }

    /**
     * Builds the balance enquiry with the same parameter set as the mini statement: customer
     * number, device id, session id, and the selected account's code and branch code. The request
     * goes through ApiClient behind a progress dialog, and every outcome comes back through the
     * listener below.
     */
    public void fetchBalance(){
        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, selectedAccount.getAccCode()));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE,selectedAccount.getBrachCode()));

        request.setService(RequestKeys.reqCodebalanceEnq);
        request.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        request.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {

            @Override
            public void onResponseFailure(Throwable t) {

                    // Each failure path uses its own dialog code: callFailedCode for a failed call,
                    // failStatus for a server error or missing balance, and noResponseCode for an empty
                    // body.
                    new MessageDialog(ActivitySelectAccounts.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        try {
                            HashMap<String, Object> responseData = response.body().getHashMap();
                            Object jSonObj = responseData.get(RequestKeys.keybalanceInfo);
                            if(jSonObj!=null){

                                ObjectMapper objectMapper = new ObjectMapper() ;
                                // As with the statement response, the balance is a generic map
                                // value, so it is serialized and re-read as a BalanceInfo.
                                String jSonString = objectMapper.writeValueAsString(jSonObj);

                                BalanceInfo balance = objectMapper.readValue(jSonString, new TypeReference<BalanceInfo>(){});


                                // These extra keys match what ActivityDisplayBalance reads. The
                                // account fields come from selectedAccount as it stands when the
                                // response arrives, and the name and balances come from the
                                // response. The name is trimmed, so a null name throws here and
                                // ends in the generic catch without opening the screen.
                                Intent balanceIntent=new Intent(ActivitySelectAccounts.this,ActivityDisplayBalance.class);
                                balanceIntent.putExtra("strAcctNo",""+selectedAccount.getAccCode());
                                balanceIntent.putExtra("strFormattedAcctNo",""+selectedAccount.getFormattedAccount());
                                balanceIntent.putExtra("strName",balance.getAccName().trim());
                                balanceIntent.putExtra("strClrBal",balance.getAccClearBalance());
                                balanceIntent.putExtra("strActualBal",balance.getAccActualBalance());
                                balanceIntent.putExtra("strBrcode",selectedAccount.getBrachCode());
                                startActivity(balanceIntent);

                            }else {
                                new MessageDialog(ActivitySelectAccounts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strBalNotFound)).show();
                            }

                        } catch (JsonParseException e) {
                            // Every parse or mapping error is only logged. No dialog appears and
                            // the balance screen does not open, so the user stays on the list.
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        // A false status shows the server's own error text in a failure dialog.
                        new MessageDialog(ActivitySelectAccounts.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();

                    }
                } else {

                        // An empty body shows the HTTP reason and code after the no-response text,
                        // for example "Internal Server Error(500)".
                        new MessageDialog(ActivitySelectAccounts.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();

                }

            }


        },new ProcessDialog(ActivitySelectAccounts.this,"CD",getResources().getString(R.string.processAccountDetails),getResources().getString(R.string.processFetchBalance)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Up closes the account list, and super's result is still returned.
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
