/*
 * Shows the deposit schemes held in the static savedSchemes list and, on a tap, takes one of three
 * paths chosen by the reqType intent extra: fetch interest rates for the scheme, open a new
 * deposit with it, or fetch the customer's deposit accounts of that scheme. Both fetches build the
 * same four request parameters and send them through ApiClient with a listener and a
 * ProcessDialog. Each then turns the returned map entry into a typed list by a Jackson round trip.
 * Results reach the next screen through static fields set just before startActivity, so whoever
 * starts this activity must fill savedSchemes first.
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

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.JsonParseException;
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
import com.renvaren.imps.model.Schemes;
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

public class SelectDepositSchemes extends BaseActivity
{
    /**
     * Filled by the screen that starts this one and read twice: once to build the rows in onCreate
     * and again on each tap. It must not change while this screen is shown, or row positions stop
     * matching schemes.
     */
    static ArrayList<Schemes> savedSchemes = null;
    private DepositAdapter adapter;
    ListView listView;
    TextView titleView;
    String requestType = "";
    String title = "";
    /**
     * Display rows built from savedSchemes in the same order, so one list position indexes both
     * lists alike.
     */
    ArrayList<DepositTypes> items;
    /**
     * The last tapped scheme; its code is sent as the deposit type by either fetch.
     */
    Schemes selectedScheme;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_accts);
        listView = (ListView) findViewById(R.id.lst);
        titleView = (TextView) findViewById(R.id.txt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));

        items = new ArrayList<>();
        // With no saved schemes the list stays empty, so no tap, and therefore no
        // savedSchemes.get, can happen.
        if (savedSchemes != null && !savedSchemes.isEmpty())
        {
            for (int i = 0; i < savedSchemes.size(); i++)
            {
                // Each scheme's code and value are copied into a DepositTypes row for
                // DepositAdapter; for example, schemes [A, B] give rows A at position 0 and B at
                // position 1.
                DepositTypes mItem = new DepositTypes();
                mItem.setTdType(savedSchemes.get(i).code);
                mItem.setTdValue(savedSchemes.get(i).value);
                items.add(mItem);
            }
        }

        // Both extras are forwarded to the next screen, so they are read once here and kept in
        // fields.
        try
        {
            requestType = getIntent().getStringExtra("reqType");
            title = getIntent().getStringExtra("title");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        titleView.setText(title);
        adapter = new DepositAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // This indexes savedSchemes, not items. It works only because items was built
                // one-to-one from savedSchemes in onCreate.
                selectedScheme = savedSchemes.get(position);

                // Matching is case-insensitive against the RequestKeys codes. Any reqType other
                // than the two named here falls through to the account fetch.
                if (requestType.equalsIgnoreCase(RequestKeys.reqCodegetDepositIntRate))
                {
                    fetchInterestRates(selectedScheme.code);
                }
                else if (requestType.equalsIgnoreCase(RequestKeys.reqCodeopennewdeposit))
                {
                    // The scheme is passed as a static field rather than an intent extra, so it
                    // has to be set before startActivity for the next screen to see it.
                    ActivityOpenNewDepositGetDetails.schemeInfo = selectedScheme;
                    Intent i = new Intent(SelectDepositSchemes.this, ActivityOpenNewDepositGetDetails.class);
                    i.putExtra("reqType", requestType);
                    i.putExtra("title", title);
                    startActivity(i);
                }
                else
                {
                    fetchDepositAccounts(selectedScheme.code);
                }
            }
        });
    }
    /**
     * Requests the interest rates for one deposit type, the tapped scheme's code. A non-empty
     * result opens ActivityDepositInterestRate; every other outcome shows a dialog or toast and
     * leaves the user on this list.
     */
    public void fetchInterestRates(String depType)
    {
        RequestParam mParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        // The "" + forces a String, so a null preference becomes the text "null". The device id is
        // sent twice: here as a parameter and below through setDeviceId.
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyDEPOSITTYPE, depType));

        mParam.setService(RequestKeys.reqCodegetDepositIntRate);
        mParam.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        mParam.setParams(params);

        // Results arrive only through the listener callbacks below. The ProcessDialog is handed to
        // ApiClient together with the request, titled with the deposit menu string.
        ApiClient.getInstance().sendNetworkRequest(mParam, new ResponseListener()
        {
            @Override
            public void onResponseFailure(Throwable t)
            {
                // Shows the generic call-failed dialog; the Throwable itself is neither shown nor
                // logged here.
                new MessageDialog(SelectDepositSchemes.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response)
            {
                // There are three outcomes. No body gives the no-response dialog with HTTP detail,
                // a false status shows the server's own error message, and a true status parses
                // the rate list.
                if (response.body() != null)
                {
                    ResponseParam mResponse = response.body();
                    if(mResponse.isStatus())
                    {
                        // Any exception from parsing or from starting the next screen is only
                        // printed. No dialog appears and the user stays here.
                        try
                        {
                            // The body's map holds untyped JSON values. A missing key yields null,
                            // which leads to the not-found dialog below.
                            Object rateList = response.body().getHashMap().get(RequestKeys.keyintRatesList);
                            ArrayList<InterestRate> rates = null;

                            if(rateList != null)
                            {
                                // Round-trip the raw map through JSON to get a typed list
                                ObjectMapper mapper = new ObjectMapper();
                                String jsonStr = mapper.writeValueAsString(rateList);
                                // The TypeReference keeps the generic element type, so Jackson
                                // builds InterestRate objects instead of maps. With a default
                                // ObjectMapper, an unmatched property in any entry makes this
                                // throw into the catch blocks.
                                rates = mapper.readValue(jsonStr, new TypeReference<ArrayList<InterestRate>>() {});

                                // An empty list shows only a toast, while a missing list key shows
                                // a dialog.
                                if(rates != null && !rates.isEmpty())
                                {
                                    LogUtils.logDebug("JDOE", "DepositAcct : " + rates.toString());
                                    // Static handoff to the next screen, set before startActivity;
                                    // the request type and deposit type go as extras.
                                    ActivityDepositInterestRate.interestRates = rates;
                                    Intent i = new Intent(SelectDepositSchemes.this, ActivityDepositInterestRate.class);
                                    i.putExtra("reqType", requestType);
                                    i.putExtra("depoType", depType);
                                    startActivity(i);
                                }
                                else
                                {
                                    LogUtils.logDebug("JDOE", "DepositAcct : Not Found");
                                    Toast.makeText(getApplicationContext(), "ModelDepositInterestRate : Not Found", Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                new MessageDialog(SelectDepositSchemes.this,
                                        ValidationConstants.failStatus,
                                        getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositAcctNotFound)).show();
                            }
                        }
                        catch(JsonParseException e) {e.printStackTrace();}
                        catch(JsonMappingException e) {e.printStackTrace();}
                        catch(IOException e) {e.printStackTrace();}
                        catch (Exception e) {e.printStackTrace();}
                    }
                    else
                    {
                        new MessageDialog(SelectDepositSchemes.this,
                                ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail),
                                mResponse.getErrorMsg()).show();
                    }
                }
                else
                {
                    // For example, a 500 reply with no body and the message "Internal Server
                    // Error" gives the no-response text followed by " : Internal Server
                    // Error(500)".
                    new MessageDialog(SelectDepositSchemes.this,
                            ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp)
                                    + " : " + response.message()
                                    + "(" + response.code() + ")").show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoIntRates)));
    }


    /**
     * Sends the same four parameters as fetchInterestRates under the deposit-account service code.
     * A non-empty list opens the statement screen for a deposit-statement request and the
     * account-selection screen for any other request type.
     */
    public void fetchDepositAccounts(String depType)
    {
        RequestParam mParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyDEPOSITTYPE, depType));

        mParam.setService(RequestKeys.reqCodefetchDepositAcc);
        mParam.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        mParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(mParam, new ResponseListener()
        {
            @Override
            public void onResponseFailure(Throwable t)
            {
                new MessageDialog(SelectDepositSchemes.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response)
            {
                if (response.body() != null)
                {
                    ResponseParam mResponse = response.body();
                    if(mResponse.isStatus())
                    {
                        try
                        {
                            // Every failure in this branch ends in the same
                            // deposit-account-not-found dialog: a missing key, a null or empty
                            // parsed list, or any exception.
                            Object depAcctsList = response.body().getHashMap().get(RequestKeys.keydepositAccList);
                            ArrayList<DepositAccount> depAccts = null;

                            if(depAcctsList != null)
                            {
                                // Round-trip the raw map through JSON to get a typed list
                                ObjectMapper mapper = new ObjectMapper();
                                String jsonStr = mapper.writeValueAsString(depAcctsList);
                                depAccts = mapper.readValue(jsonStr, new TypeReference<ArrayList<DepositAccount>>() {});

                                if(depAccts != null && !depAccts.isEmpty())
                                {
                                    LogUtils.logDebug("JDOE", "DepositAcct : " + depAccts.toString());

                                    if(requestType.equalsIgnoreCase(RequestKeys.reqCodedepositStatement))
                                    {
                                        ActivityDepositAccountStmt.accountList = depAccts;
                                        Intent i = new Intent(SelectDepositSchemes.this, ActivityDepositAccountStmt.class);
                                        i.putExtra("reqType", requestType);
                                        startActivity(i);
                                    }
                                    else
                                    {
                                        // Both static lists receive the same list object, so
                                        // either screen reads the same accounts.
                                        ActivitySelectDepoAccts.depositAccounts = depAccts;
                                        ActivityDepositAccountStmt.accountList = depAccts;
                                        Intent i = new Intent(SelectDepositSchemes.this, ActivitySelectDepoAccts.class);
                                        i.putExtra("reqType", requestType);
                                        startActivity(i);
                                    }
                                }
                                else
                                {
                                    new MessageDialog(SelectDepositSchemes.this,
                                            ValidationConstants.failStatus,
                                            getResources().getString(R.string.strFail),
                                            getResources().getString(R.string.strDepositAcctNotFound)).show();
                                }
                            }
                            else
                            {
                                new MessageDialog(SelectDepositSchemes.this,
                                        ValidationConstants.failStatus,
                                        getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositAcctNotFound)).show();
                            }
                        }
                        catch (Exception e)
                        {
                            // Unlike fetchInterestRates, a failure here also shows the not-found
                            // dialog, so every path in this branch gives the user feedback.
                            e.printStackTrace();
                            new MessageDialog(SelectDepositSchemes.this,
                                    ValidationConstants.failStatus,
                                    getResources().getString(R.string.strFail),
                                    getResources().getString(R.string.strDepositAcctNotFound)).show();
                        }
                    }
                    else
                    {
                        new MessageDialog(SelectDepositSchemes.this,
                                ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail),
                                mResponse.getErrorMsg()).show();
                    }
                }
                else
                {
                    new MessageDialog(SelectDepositSchemes.this,
                            ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp)
                                    + " : " + response.message()
                                    + "(" + response.code() + ")").show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoAccount)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home case has no break, but it is the last case, so control still reaches the super
        // call after finish().
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
