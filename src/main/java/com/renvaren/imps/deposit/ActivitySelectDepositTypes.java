/*
 * Lists the deposit types that the menu screen left in a static field and, when one is tapped,
 * asks the server for either the interest rates or the deposit accounts of that type. The reqType
 * extra from the launching intent picks the request and the next screen. Each reply is checked in
 * layers: a missing body, a false status, a missing or empty list, and then a Jackson round trip
 * that turns the generic map value into typed models. A parsed list is handed on through the next
 * screen's static field before that screen is started, and reqType travels with it as an extra.
 */
package com.renvaren.imps.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.DepositAdapter;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.DepositAccount;
import com.renvaren.imps.model.DepositTypes;
import com.renvaren.imps.model.InterestRate;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivitySelectDepositTypes extends BaseActivity {

    TextView titleView;
    ListView listView;
    /**
     * Both start empty and are replaced by the intent extras in onCreate. reqType decides what a
     * tap fetches and which screen follows; title is shown above the list.
     */
    String reqType = "", title = "";
    private DepositAdapter adapter;

    /**
     * Static hand-off slot: the menu screen assigns it before starting this activity, and both the
     * adapter and the click handler read it, so it must be filled before onCreate runs.
     */
    static ArrayList<DepositTypes> depositTypes;
    /**
     * The type tapped most recently; its getTdType value is sent to the server as the deposit
     * type.
     */
    DepositTypes selectedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);

        listView = (ListView)findViewById(R.id.lst);
        titleView = (TextView)findViewById(R.id.txt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));

        // Read request type and title from the intent
        try {
            // getStringExtra returns null when an extra is absent, so a missing extra replaces the
            // empty default.
            reqType = getIntent().getStringExtra("reqType");
            title = getIntent().getStringExtra("title");

        }catch (Exception e) {
            e.printStackTrace();
        }

        titleView.setText(title);

        // The adapter and the click handler use the same list, so a row's position is also its
        // index into depositTypes.
        adapter = new DepositAdapter(depositTypes, ActivitySelectDepositTypes.this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedType = depositTypes.get(position);
                // Only the interest-rate code fetches rates; every other code fetches accounts.
                // For example, reqCodedepositStatement from the menu goes to fetchDepositAccounts,
                // which then picks the statement screen.
                if (reqType.equalsIgnoreCase(RequestKeys.reqCodegetDepositIntRate)) {
                    fetchInterestRates(selectedType.getTdType());
                } else {
                    fetchDepositAccounts(selectedType.getTdType());
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and goes back to the deposit menu that started it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the fetch-accounts service code with four parameters: customer number, device id under
     * keyrDt, session id and the tapped deposit type. ApiClient shows the ProcessDialog built in
     * the last argument while the call runs, and the listener below handles the reply.
     */
    public void fetchDepositAccounts(String depositType) {
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo , SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        // The empty-string prefix turns the stored value into a String; a null result becomes the
        // text "null".
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt , ""+SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS , Constants.sessionId));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyDEPOSITTYPE , depositType));

        request.setService(RequestKeys.reqCodefetchDepositAcc);
        // The device id is also set on the request itself, apart from the keyrDt entry in the
        // parameter list.
        request.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // A null body means the reply could not be read; that case is handled at the end
                // with noResponseCode and the HTTP reason and status.
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // check for success status
                    if (responseParam.isStatus()) {
                        try {
                            // The response map holds the list as plain deserialized objects, not
                            // as DepositAccount instances.
                            Object modelAccountList = response.body().getHashMap().get(RequestKeys.keydepositAccList);
                            if (modelAccountList != null) {
                                // Parse List Data into array
                                ObjectMapper mapper = new ObjectMapper();
                                // Writing the value back to JSON and reading it with a
                                // TypeReference converts the untyped maps into an
                                // ArrayList<DepositAccount>; fields that do not match raise an
                                // exception that the catch below handles.
                                String strModelAccountList = mapper.writeValueAsString(modelAccountList);
                                ArrayList<DepositAccount> parsedModelAccountList =
                                        mapper.readValue(strModelAccountList, new TypeReference<ArrayList<DepositAccount>>(){});

                                // An empty list is treated like a missing key, and the same
                                // not-found dialog is shown.
                                if ((parsedModelAccountList != null) && (!parsedModelAccountList.isEmpty())) {
                                    LogUtils.logDebug("DEVLOG", "DepositAcct : "+parsedModelAccountList.toString());

                                    // Move to statement screen
                                    if (reqType.equalsIgnoreCase(RequestKeys.reqCodedepositStatement)) {
                                        // The statement screen reads its list from this static
                                        // field, so it is assigned before startActivity.
                                        ActivityDepositAccountStmt.accountList = parsedModelAccountList;
                                        Intent in = new Intent(ActivitySelectDepositTypes.this, ActivityDepositAccountStmt.class);
                                        in.putExtra("reqType", reqType);
                                        startActivity(in);
                                    } else {
                                        // Move to account selection screen
                                        ActivitySelectDepoAccts.depositAccounts = parsedModelAccountList;
                                        // The statement screen's field is filled in this branch
                                        // too, so both screens point to the same parsed list.
                                        ActivityDepositAccountStmt.accountList = parsedModelAccountList;
                                        Intent in = new Intent(ActivitySelectDepositTypes.this, ActivitySelectDepoAccts.class);
                                        // reqType is passed on so the account selection screen
                                        // knows which flow it is part of.
                                        in.putExtra("reqType", reqType);
                                        startActivity(in);
                                    }
                                } else {
                                    MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                            getResources().getString(R.string.strDepositAcctNotFound));
                                    msg.show();
                                }

                            } else {
                                MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositAcctNotFound));
                                msg.show();
                            }

                        } catch (Exception e) {
                            // Any failure in parsing or starting the next screen ends in the
                            // not-found dialog instead of a crash.
                            e.printStackTrace();
                            MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                    getResources().getString(R.string.strDepositAcctNotFound));
                            msg.show();
                        }
                    } else {

                        // The server answered but reported failure; its own error text is shown.
                        MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                } else {
                    // Null body error
                    MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    msg.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {

                // A transport failure uses callFailedCode, while a missing body uses noResponseCode, so the
                // two cases show different codes.
                MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }
        }, new ProcessDialog(ActivitySelectDepositTypes.this,"CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoAccount)));
    }

    /**
     * Same four parameters as fetchDepositAccounts, but with the interest-rate service code. A
     * non-empty result opens the interest-rate screen and passes the deposit type on.
     */
    public void fetchInterestRates(String depositType) {
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo , SessionPrefs.getEncryptedPref(this,SessionPrefs.custNoKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt , ""+SessionPrefs.getEncryptedPref(this,SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS , Constants.sessionId));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyDEPOSITTYPE , depositType));

        request.setService(RequestKeys.reqCodegetDepositIntRate);
        request.setDeviceId(SessionPrefs.getEncryptedPref(this,SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // check for success status
                    if (responseParam.isStatus()) {
                        try {
                            // The rates arrive under keyintRatesList and go through the same JSON
                            // round trip, this time into InterestRate objects.
                            Object modelRates = response.body().getHashMap().get(RequestKeys.keyintRatesList);
                            if (modelRates != null) {
                                // Parse List Data into array
                                ObjectMapper mapper = new ObjectMapper();
                                String strRates = mapper.writeValueAsString(modelRates);
                                ArrayList<InterestRate> parsedRates =
                                        mapper.readValue(strRates, new TypeReference<ArrayList<InterestRate>>(){});

                                if ((parsedRates != null) && (!parsedRates.isEmpty())) {
                                    LogUtils.logDebug("DEVLOG", "DepositAcct : "+parsedRates.toString());
                                    // Filled before startActivity so that the rate screen finds
                                    // its data when it is created.
                                    ActivityDepositInterestRate.interestRates = parsedRates;

                                    // Move to Interest Rate Screen
                                    Intent in = new Intent(ActivitySelectDepositTypes.this, ActivityDepositInterestRate.class);
                                    in.putExtra("reqType", reqType);
                                    // The tapped type code goes on as depoType so that the rate
                                    // screen can tell which deposit type the rates belong to.
                                    in.putExtra("depoType", depositType);
                                    startActivity(in);

                                } else {
                                    // An empty rate list shows a long Toast with fixed text
                                    // instead of a MessageDialog, unlike the missing-key case just
                                    // below.
                                    LogUtils.logDebug("DEVLOG", "DepositAcct : Not Found");
                                    Toast.makeText(getApplicationContext(), "ModelDepositInterestRate : Not Found", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // The key is missing from the map, so the same not-found dialog as
                                // the accounts path is shown.
                                MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositAcctNotFound));
                                msg.show();
                            }

                        } catch (JsonParseException e) {
                            // In this method, a parsing or navigation error only prints the stack
                            // trace; no dialog appears, and the user stays on the type list.
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                } else {
                    // Null body error
                    MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    msg.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {

                // Transport failure: the callFailedCode dialog, which gives no detail from the
                // throwable.
                MessageDialog msg = new MessageDialog(ActivitySelectDepositTypes.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }
        }, new ProcessDialog(ActivitySelectDepositTypes.this,"CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoIntRates)));
    }
}
