/*
 * Fetches the mini statement for the account passed in the intent and lists its entries. onCreate
 * reads the account number, branch code and formatted number, then calls loadMiniStatement. That
 * method sends one request through ApiClient behind a progress dialog, and its callback either
 * fills the list or shows a message. One text view serves as both heading and error line: it
 * starts hidden and becomes visible as soon as any answer or failure arrives.
 */
package com.renvaren.imps.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.adapters.MiniStatementAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.MiniStatementItem;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.BaseActivity;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class ActivityMiniStatement extends BaseActivity {

    TextView messageView;
    String acctNo = "",branchCode="",formattedAcctNo="";
    List<MiniStatementItem> statements;
    ListView statementList;
    private MiniStatementAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the account-selection layout, which has the same list and text view ids.
        setContentView(R.layout.activity_select_accts);
        statementList = (ListView) findViewById(R.id.lst);
        messageView = (TextView) findViewById(R.id.txt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.menuMiniStmt));
        Intent in=getIntent();

        acctNo=in.getStringExtra("strAcctNo");
        branchCode=in.getStringExtra("strBrcode");
        formattedAcctNo=in.getStringExtra("strFormattedAcctNo");
        // The formatted number is set now, so a successful load shows it above the list, because
        // that branch leaves the text unchanged. The view stays hidden until the request returns.
        messageView.setText(formattedAcctNo);
        messageView.setVisibility(View.GONE);
        statements = new ArrayList<MiniStatementItem>();

       loadMiniStatement();

    }

    /**
     * The customer number and device id come from encrypted session preferences, the session id
     * from the shared Constants, and the account number and branch code from the intent. The
     * device id is sent twice: once as the keyrDt parameter and once on the request itself. This
     * must run after onCreate has read the extras, since it uses acctNo and branchCode.
     */
    public void loadMiniStatement(){

        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, acctNo));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE,branchCode));


        request.setService(RequestKeys.reqCodeminiStatement);
        request.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        request.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {

                // A transport failure leaves the list empty and shows only the network-failure
                // text.
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getResources().getString(R.string.strNwCallFail));
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                messageView.setVisibility(View.VISIBLE);
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        HashMap<String, Object> responseData = response.body().getHashMap();
                        try {
                            Object jSonArrayStmt = responseData.get(RequestKeys.keystatement);
                            // A missing statement shows the not-found text. A statement that fails
                            // to parse shows the failure text in its place.
                            if (jSonArrayStmt != null) {

                                // The statement arrives as a generic object inside the response
                                // map, so it is written back to a JSON string and read again as a
                                // typed list. Asking for an ArrayList in the TypeReference is what
                                // lets the cast below hold.
                                ObjectMapper objectMapper = new ObjectMapper() ;
                                String jSonArrayString = objectMapper.writeValueAsString(jSonArrayStmt);

                                //convert json array to list of objects
                                List<MiniStatementItem> statementItems = objectMapper.readValue(jSonArrayString, new TypeReference<ArrayList<MiniStatementItem>>() {
                                });

                                adapter = new MiniStatementAdapter( (ArrayList<MiniStatementItem>) statementItems, ActivityMiniStatement.this);
                                statementList.setAdapter(adapter);

                            } else {

                                messageView.setText(getResources().getString(R.string.strStmtNotFound));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            messageView.setText(getResources().getString(R.string.strFail));
                        }


                    } else {

                        // A false status shows the server's own error message; the empty-string
                        // prefix forces string conversion before the text is set.
                        messageView.setText(""+responseParam.getErrorMsg());
                    }
                } else {


                    // With no body, the HTTP reason and status code are appended after the
                    // no-response text, for example " : Not Found(404)".
                    messageView.setText(getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");

                }

            }

        },new ProcessDialog(ActivityMiniStatement.this,"CD",
                getResources().getString(R.string.menuMiniStmt),
                getResources().getString(R.string.processMiniStmt)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Same Up handling as the balance screen: the activity finishes and super's result is
        // returned.
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
