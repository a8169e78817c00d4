/*
 * Deposit section menu whose four entries are each shown only when their bit is set in a 128-bit
 * menu mask kept in session preferences. Three entries store a request code and a title in fields,
 * then fetch the customer's deposit types and open the type-selection screen. The fourth fetches
 * deposit schemes and opens the scheme screen. Fetched lists go to the next screen through its
 * static field; reqType and title go as intent extras. Because the click handler sets the fields
 * before the request is sent, the asynchronous callback reads the values of the entry that was
 * tapped.
 */
package com.renvaren.imps.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.DepositTypes;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.Schemes;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class DepositMenu extends BaseActivity {

    LinearLayout accDetailsLayout, stmtLayout, interestRateLayout, newDepositLayout;
    /**
     * reqType starts as the account-details code, the same value the first entry sets. title stays
     * empty until an entry is tapped.
     */
    String reqType = RequestKeys.reqCodegetLoanAccDetails, title="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_deposit);
        accDetailsLayout = (LinearLayout) findViewById(R.id.layAccDetails);
        stmtLayout = (LinearLayout) findViewById(R.id.layDetailedStmt);
        interestRateLayout = (LinearLayout) findViewById(R.id.layInterestRate);
        newDepositLayout = (LinearLayout) findViewById(R.id.layNewDeposit);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));

        // Menu Access
        Bitmask128 menuBitmask128 = new Bitmask128(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));
        // Bits 31 to 34 belong, in order, to account details, statement, interest rate and new
        // deposit. An entry whose bit is clear is set to GONE, so it takes no space and cannot be
        // tapped.
        if (!menuBitmask128.isBitSet(31)) {
            accDetailsLayout.setVisibility(View.GONE);
        }
        if (!menuBitmask128.isBitSet(32)) {
            stmtLayout.setVisibility(View.GONE);
        }
        if (!menuBitmask128.isBitSet(33)) {
            interestRateLayout.setVisibility(View.GONE);
        }
        if (!menuBitmask128.isBitSet(34)) {
            newDepositLayout.setVisibility(View.GONE);
        }

        // Each click handler sets reqType and title first, because the reply callback reads those
        // fields when it builds the intent.
        accDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move to Account Details List
                reqType = RequestKeys.reqCodegetLoanAccDetails;
                // The title is passed on as an extra, and the type-selection screen shows it in
                // its header TextView.
                title = ""+getResources().getString(R.string.strDepositAcctDetails);
                // With the loan account-details code, the type screen fetches accounts, because
                // this code is not the interest-rate code, and then opens account selection,
                // because it is not the statement code.
                fetchDepositTypes();
            }
        });

        stmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move to Statement
                reqType = RequestKeys.reqCodedepositStatement;
                title = ""+getResources().getString(R.string.strDetailedDepositStmt);
                // With the statement code, a tap on a type fetches accounts and goes straight to
                // the statement screen.
                fetchDepositTypes();
            }
        });

        interestRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move to Interest Rate
                reqType = RequestKeys.reqCodegetDepositIntRate;
                title = ""+getResources().getString(R.string.strDepositInterestRate);
                // With the interest-rate code, a tap on a type fetches rates instead of accounts.
                fetchDepositTypes();
            }
        });

        newDepositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Move to Open New Deposit
                reqType = RequestKeys.reqCodeopennewdeposit;
                title = ""+getResources().getString(R.string.strOpenDepositAcct);
                // Opening a new deposit skips the type list and asks for schemes.
                fetchDepositSchemes();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes the menu.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the deposit-types service code with three parameters (customer number, device id under
     * keyrDt, session id) and no deposit type, because the types are what is being requested.
     */
    public void fetchDepositTypes() {
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo , SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        // The empty-string prefix turns the stored value into a String; a null result becomes
        // "null".
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt , ""+SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS , Constants.sessionId));

        request.setService(RequestKeys.reqCodegetDepositTypes);
        // The device id goes on the request as well as in the parameter list.
        request.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // A null body is handled last with noResponseCode plus the HTTP reason and code.
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // check for success status
                    if (responseParam.isStatus()) {
                        try {
                            // The key is a string literal rather than a RequestKeys constant, so
                            // it has to match the server's key exactly as written here.
                            Object modelDepositTypes = response.body().getHashMap().get("dipositTypes");
                            if (modelDepositTypes != null) {
                                // Parse List Data into array
                                ObjectMapper mapper = new ObjectMapper();
                                // Round trip through JSON: the generic map value is written out
                                // and read back as a typed ArrayList<DepositTypes>.
                                String strDepositTypes = mapper.writeValueAsString(modelDepositTypes);
                                ArrayList<DepositTypes> parsedDepositTypes =
                                        mapper.readValue(strDepositTypes, new TypeReference<ArrayList<DepositTypes>>(){});

                                // Only null is rejected here. An empty list still opens the type
                                // screen, which then shows no rows.
                                if (parsedDepositTypes != null) {
                                    LogUtils.logDebug("DEVLOG", "DEPO Types : "+parsedDepositTypes.toString());
                                    // Move to Deposit Type Screen
                                    ActivitySelectDepositTypes.depositTypes = parsedDepositTypes;
                                    // The static depositTypes has just been assigned, so the type
                                    // screen's onCreate can build its adapter on this list.
                                    Intent in = new Intent(DepositMenu.this, ActivitySelectDepositTypes.class);
                                    in.putExtra("reqType", reqType);
                                    in.putExtra("title", title);
                                    startActivity(in);

                                } else {
                                    MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                            getResources().getString(R.string.strDepositTypeNotFound));
                                    msg.show();
                                }

                            } else {
                                MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositTypeNotFound));
                                msg.show();
                            }

                        } catch (JsonParseException e) {
                            // Parsing or navigation errors are only printed; no dialog is shown,
                            // and the menu stays open.
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // The server reported failure; its error message is shown as sent.
                        MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                } else {
                    // Null body error
                    MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    msg.show();
                }
            }

            // The call itself failed, so the callFailedCode dialog is shown.
            @Override
            public void onResponseFailure(Throwable throwable) {

                // A transport failure uses callFailedCode, while a missing body uses noResponseCode.
                MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }
        }, new ProcessDialog(DepositMenu.this,"CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoTypes)));
    }

    /**
     * Same three parameters as fetchDepositTypes but with the scheme service code. The result goes
     * to SelectDepositSchemes, and the not-found and progress texts of the types request are
     * reused.
     */
    public void fetchDepositSchemes() {
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo , SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt , ""+SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS , Constants.sessionId));

        request.setService(RequestKeys.reqCodegetDepositScheme);
        request.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // check for success status
                    if (responseParam.isStatus()) {
                        try {
                            // Also a literal key; it must match the response key exactly.
                            Object modelSchemes = response.body().getHashMap().get("dipositSchemes");
                            if (modelSchemes != null) {
                                // Parse List Data into array
                                ObjectMapper mapper = new ObjectMapper();
                                String strSchemesList = mapper.writeValueAsString(modelSchemes);
                                // Same JSON round trip, converting the raw value into Schemes
                                // objects.
                                ArrayList<Schemes> parsedSchemesList = mapper.readValue(strSchemesList, new TypeReference<ArrayList<Schemes>>(){});

                                // Unlike the types request, an empty scheme list is also treated
                                // as not found, so the scheme screen is opened only when there is
                                // at least one scheme.
                                if (parsedSchemesList != null && !parsedSchemesList.isEmpty()) {
                                    LogUtils.logDebug("DEVLOG", "DEPO Types : "+parsedSchemesList.toString());
                                    // Move to Deposit Scheme Screen
                                    SelectDepositSchemes.savedSchemes = parsedSchemesList;
                                    // savedSchemes is filled just before this, so the scheme
                                    // screen has its data when it is created; reqType and title
                                    // are passed along as extras.
                                    Intent in = new Intent(DepositMenu.this, SelectDepositSchemes.class);
                                    in.putExtra("reqType", reqType);
                                    in.putExtra("title", title);
                                    startActivity(in);

                                } else {
                                    MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                            getResources().getString(R.string.strDepositTypeNotFound));
                                    msg.show();
                                }

                            } else {
                                MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                        getResources().getString(R.string.strDepositTypeNotFound));
                                msg.show();
                            }

                        } catch (JsonParseException e) {
                            // As in the types request, exceptions here are only printed, and the
                            // user gets no message.
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                } else {
                    // Null body error
                    MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    // Shows the no-response dialog with the HTTP reason and status code, for
                    // example "<no-response text> : Bad Gateway(502)".
                    msg.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {

                // Transport failure: the same callFailedCode dialog as the other requests.
                MessageDialog msg = new MessageDialog(DepositMenu.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }
        }, new ProcessDialog(DepositMenu.this,"CD", getResources().getString(R.string.menuDeposit), getResources().getString(R.string.processFetchDepoTypes)));
    }

}
