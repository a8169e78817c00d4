/*
 * An Android screen that lets the user pick a state and then a city from lists the server
 * supplies, then asks the server for ATM or branch locations in that city and opens a map screen
 * with them. onCreate turns the incoming "reqType" extra into a service code, requests the states,
 * and wires the state, city and submit views. A state pick comes back through onActivityResult,
 * which stores the code, clears the city and calls fetchCities; a city pick stores the city code.
 * Submit runs isSelectionValid and then searchLocations, which hands the locations to MapActivity
 * through a static field. All three requests send the same session fields and report failures the
 * same way, through MessageDialog.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.renvaren.imps.model.AtmBranchLocator;
import com.renvaren.imps.model.City;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.model.State;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AtmBrLocatorGetDetails extends BaseActivity {

    /**
     * transactionTypeView only shows which locator was requested; stateView and cityView are both
     * labels and the tap targets that open the pickers.
     */
    TextView transactionTypeView, stateView, cityView;
    Button submitButton;
    /**
     * Filled from server replies and read by the click handlers, which test for both null and
     * empty; cities is set to null on each state pick until the new city list arrives.
     */
    List<City> cities;
    List<State> states;
    List<AtmBranchLocator> locations;
    /**
     * Set only in onActivityResult, and only for a non-blank state code; the city tap handler
     * refuses to open the picker while it is false.
     */
    boolean stateSelected = false;
    /**
     * An empty string means "not chosen", which is what isSelectionValid tests. requestType first
     * holds the raw "reqType" extra; onCreate replaces it with a service code for "ATM" or "BR",
     * and searchLocations sends it as the service.
     */
    String stateCode = "", cityCode = "", requestType = "";

    /**
     * Checks state before city, so only one message shows; with both codes empty, the user is
     * asked for the state first. Returns true only when neither code is the empty string.
     */
    public boolean isSelectionValid() {

        MessageDialog messageDialog = null;

        if (stateCode.equalsIgnoreCase("")) {
            messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                    getResources().getString(R.string.txtSelectState));
        } else if (cityCode.equalsIgnoreCase("")) {
            messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                    getResources().getString(R.string.txtSelectCity));
        } else {
            return true;
        }

        // Only reached through one of the two failing branches, so messageDialog has been assigned
        // here.
        messageDialog.show();
        return false;
    }


    /**
     * Sends the customer number, device id and session id under the states service and turns the
     * reply's state entry into a List<State> held in states. States are requested only from
     * onCreate, so after a failed or empty reply the state tap handler keeps showing the
     * not-available message.
     */
    public void fetchStates() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> valueModels = new ArrayList<>();

        valueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // Appending "" turns a null stored device id into the text "null" in this field, while
        // setDeviceId below receives the value as stored.
        valueModels.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        valueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        requestParam.setService(RequestKeys.reqCodegetStates);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(valueModels);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                // A transport failure uses callFailedCode. An HTTP reply without a body uses noResponseCode
                // below, and a reply with status false uses failStatus with the server's message.
                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                // A body is required before the status flag is read; the else branch below reports
                // the HTTP message and code instead.
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        try {
                            // The reply's map holds untyped, already-parsed data under keystate.
                            Object result = response.body().getHashMap().get(RequestKeys.keystate);
                            if (result != null) {
                                LogUtils.logDebug("JORDAN", "States : " + result.toString());
                                ObjectMapper objectMapper = new ObjectMapper();
                                // The untyped value is written back out to JSON text and read
                                // again with a TypeReference, so Jackson builds typed State
                                // objects from the generic maps and lists.
                                states = objectMapper.readValue(objectMapper.writeValueAsString(result), new TypeReference<List<State>>() {
                                });
                            } else {
                                // A successful reply without a state entry leaves states as it
                                // was, which is the empty list from onCreate on the first call.
                                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                                        getResources().getString(R.string.txtStateNotAvail));
                                messageDialog.show();
                            }
                        } catch (IOException e) {
                            // A Jackson mapping error also leaves states unchanged; the user sees
                            // only a toast with the exception text.
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }

                } else {
                    MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }

            }
        }, new ProcessDialog(AtmBrLocatorGetDetails.this, "CD",
                getResources().getString(R.string.menuServices),
                getResources().getString(R.string.processFetchState)));

    }

    /**
     * Same request as fetchStates plus the chosen stateCode, sent to the cities service. It is
     * called only from onActivityResult after a non-blank state pick, so stateCode already holds
     * the new code. The reply's city entry becomes the List<City> the city tap handler reads.
     */
    public void fetchCities() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> valueModels = new ArrayList<>();

        valueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        valueModels.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        valueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        // stateCode is read at call time, so it must be set before this method runs.
        valueModels.add(new KeyValueModel(RequestKeys.keySTATECODE, stateCode));


        requestParam.setService(RequestKeys.reqCodegetCities);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(valueModels);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        try {
                            Object result = response.body().getHashMap().get(RequestKeys.keycity);
                            if (result != null) {
                                LogUtils.logDebug("JORDAN", "CIties : " + result.toString());
                                ObjectMapper objectMapper = new ObjectMapper();
                                cities = objectMapper.readValue(objectMapper.writeValueAsString(result), new TypeReference<List<City>>() {
                                });
                            } else {
                                // Without a city entry, cities stays null from the state pick, and
                                // a tap on the city label then shows the city-not-available
                                // message.
                                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                                        getResources().getString(R.string.txtCityNotAvail));
                                messageDialog.show();
                            }
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();

                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : "
                            + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }

            }
        }, new ProcessDialog(AtmBrLocatorGetDetails.this, "CD",
                getResources().getString(R.string.menuServices),
                getResources().getString(R.string.processFetchCity)));

    }

    /**
     * Sends both chosen codes under the service held in requestType. On success the reply's
     * keycitydetails entry becomes the location list and the map screen opens; no navigation
     * happens on any failure or missing entry.
     */
    public void searchLocations() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> valueModels = new ArrayList<>();

        valueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        valueModels.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        valueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        valueModels.add(new KeyValueModel(RequestKeys.keySTATECODE, stateCode));
        valueModels.add(new KeyValueModel(RequestKeys.keyCITYCODE, cityCode));

        // requestType is the converted service code for ATM or BR, or the raw extra when onCreate
        // did not recognise it.
        requestParam.setService(requestType);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(valueModels);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        try {
                            Object result = response.body().getHashMap().get(RequestKeys.keycitydetails);
                            if (result != null) {
                                LogUtils.logDebug("JORDAN", "CIties : " + result.toString());
                                ObjectMapper objectMapper = new ObjectMapper();
                                locations = objectMapper.readValue(objectMapper.writeValueAsString(result), new TypeReference<List<AtmBranchLocator>>() {
                                });


                                // MapActivity reads its data from this static field, so it has to
                                // be set before startActivity. The cast relies on Jackson building
                                // a List as an ArrayList, which is its default for a List target.
                                MapActivity.locations = (ArrayList<AtmBranchLocator>) locations;
                                Intent mapIntent = new Intent(AtmBrLocatorGetDetails.this, MapActivity.class);
                                // Passes the converted service code, not the original "ATM" or
                                // "BR" text, since onCreate overwrote requestType.
                                mapIntent.putExtra("reqType", requestType);
                                startActivity(mapIntent);

                            } else {
                                // Reached when the server reports success but sends no location
                                // entry.
                                MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                                        getResources().getString(R.string.strRecordNotFound));
                                messageDialog.show();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    } else {
                        MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }

                } else {
                    MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : "
                            + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }

            }
        }, new ProcessDialog(AtmBrLocatorGetDetails.this, "CD",
                getResources().getString(R.string.menuAtmBrLocator),
                getResources().getString(R.string.processAtmBrLocator)));

    }

    /**
     * The branch is chosen by resultCode, not requestCode: 1 is handled as a state pick and 2 as a
     * city pick, and any other result, such as a cancelled picker, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1:
                // Any exception in a branch, including one from a null data Intent, is only
                // printed and the rest of that branch is skipped.
                try {

                    String key = data.getStringExtra("key");
                    String value = data.getStringExtra("value");

                    LogUtils.logDebug("JORDAN", "Code: " + key + " Value : " + value);

                    stateCode = key;
                    // The old city and city list belong to the old state, so they are cleared with
                    // each state pick.
                    cityCode = "";
                    cities = null;
                    cityView.setText(getResources().getString(R.string.txtSelectCity));

                    // A blank key counts as "no state": the label resets and stateSelected goes
                    // false, so the city picker stays closed. Only a non-blank key triggers a city
                    // request.
                    if (!stateCode.trim().equalsIgnoreCase("")) {
                        stateSelected = true;
                        stateView.setText(getResources().getString(R.string.txtState) + " : " + value);
                        fetchCities();
                    } else {
                        stateView.setText(getResources().getString(R.string.txtSelectState));
                        stateSelected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {

                    String key = data.getStringExtra("key");
                    String value = data.getStringExtra("value");

                    LogUtils.logDebug("JORDAN", "Pay Opt: " + key + " Value : " + value);

                    // A null key throws at trim before cityCode is assigned, so the earlier city
                    // code is kept in that case.
                    if (!key.trim().equalsIgnoreCase("")) {
                        cityView.setText(getResources().getString(R.string.txtCity) + " : " + value);
                    } else {
                        cityView.setText(getResources().getString(R.string.txtSelectCity));
                    }

                    // Set after the label so that the label and code are updated together when no
                    // exception occurs.
                    cityCode = key;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atm_br_getdetails);

        // getSupportActionBar() is dereferenced directly, so the layout's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        transactionTypeView = (TextView) findViewById(R.id.txtTxType);
        stateView = (TextView) findViewById(R.id.txtSelectState);
        cityView = (TextView) findViewById(R.id.txtSelectCity);

        // Starting with empty lists means the tap handlers see "nothing loaded" rather than null
        // before the first replies arrive.
        cities = new ArrayList<>();
        states = new ArrayList<>();
        locations = new ArrayList<>();

        // "ATM" and "BR" are matched ignoring case and replaced by their service codes; any other
        // value, or a missing extra, shows "UNKNOWN" and keeps requestType unconverted.
        requestType = getIntent().getStringExtra("reqType");

        if (requestType != null) {
            if (requestType.equalsIgnoreCase("ATM")) {
                transactionTypeView.setText(getResources().getString(R.string.menuAtmLocator));
                requestType = RequestKeys.reqCodeatmLocator;
            } else if (requestType.equalsIgnoreCase("BR")) {
                transactionTypeView.setText(getResources().getString(R.string.menuBrLocator));
                requestType = RequestKeys.reqCodebranchLocator;
            } else {
                transactionTypeView.setText("UNKNOWN");
            }
        } else {
            transactionTypeView.setText("UNKNOWN");
        }

        // States are requested before the listeners exist; until a reply fills states, a tap on
        // the state label finds the empty list and shows the not-available message.
        fetchStates();

        submitButton = (Button) findViewById(R.id.btnSubmit);

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each State becomes a SelectItem of code and name. The list goes to the picker
                // through the static SelectActivity.sharedItems, so it must be set before the
                // picker starts; the picker's chosen code and name come back as the "key" and
                // "value" extras.
                if (states != null && !states.isEmpty()) {
                    ArrayList<SelectItem> stateItems = new ArrayList<>();
                    for (int i = 0; i < states.size(); i++) {
                        stateItems.add(new SelectItem(states.get(i).getCode(), states.get(i).getState()));
                    }

                    SelectActivity.sharedItems = stateItems;
                    Intent pickerIntent = new Intent(AtmBrLocatorGetDetails.this, SelectActivity.class);
                    pickerIntent.putExtra("key", 1);
                    pickerIntent.putExtra("title", getResources().getString(R.string.txtSelectState));
                    startActivityForResult(pickerIntent, 1);
                } else {
                    MessageDialog messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                            getResources().getString(R.string.txtStateNotAvail));
                    messageDialog.show();
                }
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MessageDialog messageDialog = null;

                // The city picker needs both a chosen state and a loaded, non-empty city list;
                // otherwise one of the two messages is built and shown once at the end.
                if (stateSelected) {

                    if (cities != null && !cities.isEmpty()) {
                        ArrayList<SelectItem> cityItems = new ArrayList<>();
                        for (int i = 0; i < cities.size(); i++) {
                            cityItems.add(new SelectItem(cities.get(i).getCode(), cities.get(i).getCity()));
                        }

                        // Overwrites the state items left in the same static field, so the picker
                        // always shows the list for the label that was tapped.
                        SelectActivity.sharedItems = cityItems;
                        Intent pickerIntent = new Intent(AtmBrLocatorGetDetails.this, SelectActivity.class);
                        pickerIntent.putExtra("key", 2);
                        pickerIntent.putExtra("title", getResources().getString(R.string.txtSelectCity));
                        startActivityForResult(pickerIntent, 2);
                    } else {
                        messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                                getResources().getString(R.string.txtCityNotAvail));
                    }

                } else {
                    messageDialog = new MessageDialog(AtmBrLocatorGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                            getResources().getString(R.string.txtPlzSelectState));
                }

                if (messageDialog != null) {
                    messageDialog.show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // searchLocations runs only when both codes are set; otherwise isSelectionValid
                // has already shown its message.
                if (isSelectionValid()) {
                    searchLocations();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
