/*
 * Collects a new MPIN and TPIN from the user, checks them, and registers the device with the
 * server before handing off to the login screen. onCreate binds the views, reads the customer
 * number from the launching intent, and loads the messaging topic and token. Each submit click
 * then collects device details, runs validateInputs and, only if that passes, runs
 * submitRegistration. The click handler must fill deviceInfo before submitRegistration runs,
 * because the request is built from it. On a successful reply the customer details are saved to
 * encrypted preferences and LoginActivity replaces this screen; any other reply shows a failure
 * dialog.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.model.DeviceInfo;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityRegSetPins extends BaseActivity {

    /**
     * Starts as an empty DeviceInfo and is replaced by AppUtils.collectDeviceInfo on every submit
     * click that has permissions. submitRegistration copies its values into the request.
     */
    DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Customer number from the launching intent. It is sent in the request, saved to preferences
     * and passed on to LoginActivity, and stays null if the extra is absent.
     */
    String custNo = "";
    String reqType = "";

    EditText mpinInput;
    EditText confirmMpinInput;
    EditText tpinInput;
    EditText confirmTpinInput;
    Button submitButton;

    TextInputLayout mpinLayout;
    TextInputLayout confirmMpinLayout;
    TextInputLayout tpinLayout;
    TextInputLayout confirmTpinLayout;

    /**
     * Shared between onCreate and submitRegistration. onCreate loads the topic from preferences
     * and fetches a first token; submitRegistration subscribes again and refreshes the token
     * before sending it.
     */
    String fcmToken = "";
    String fcmTopic = "";

    /**
     * Resets all four input layouts so an error from an earlier attempt does not stay visible.
     * validateInputs calls this first, so at most one error shows per attempt.
     */
    public void clearErrors() {
        mpinLayout.setError(null);
        mpinLayout.setErrorEnabled(false);
        confirmMpinLayout.setError(null);
        confirmMpinLayout.setErrorEnabled(false);
        tpinLayout.setError(null);
        tpinLayout.setErrorEnabled(false);
        confirmTpinLayout.setError(null);
        confirmTpinLayout.setErrorEnabled(false);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, setting its message on the
     * matching layout and returning false. Each PIN needs at least four characters, each
     * confirmation must match its PIN ignoring case, and MPIN must differ from TPIN. For example,
     * MPIN 1234 with confirm 1234 and TPIN 1234 with confirm 1234 passes the first six checks and
     * fails the last, so the error appears under the confirm TPIN field.
     */
    public boolean validateInputs() {
        clearErrors();
        if (mpinInput.getText().toString().equalsIgnoreCase("") || mpinInput.getText().toString().trim().length() < 4) {
            mpinLayout.setError(getResources().getString(R.string.txtValidMPIN));
            return false;
        } else if (confirmMpinInput.getText().toString().equalsIgnoreCase("") || confirmMpinInput.getText().toString().length() < 4) {
            confirmMpinLayout.setError(getResources().getString(R.string.txtValidConfirmMPIN));
            return false;
        } else if (!mpinInput.getText().toString().equalsIgnoreCase(confirmMpinInput.getText().toString().trim())) {
            confirmMpinLayout.setError(getResources().getString(R.string.txtMPINandConfirmSame));
            return false;
        } else if (tpinInput.getText().toString().equalsIgnoreCase("") || tpinInput.getText().toString().trim().length() < 4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        } else if (confirmTpinInput.getText().toString().equalsIgnoreCase("") || confirmTpinInput.getText().toString().length() < 4) {
            confirmTpinLayout.setError(getResources().getString(R.string.txtValidConfirmTPIN));
            return false;
        } else if (!tpinInput.getText().toString().equalsIgnoreCase(confirmTpinInput.getText().toString().trim())) {
            confirmTpinLayout.setError(getResources().getString(R.string.txtTPINandConfirmSame));
            return false;
        } else if (mpinInput.getText().toString().trim().equalsIgnoreCase(tpinInput.getText().toString().trim())) {
            // MPIN and TPIN must differ
            confirmTpinLayout.setError(getResources().getString(R.string.txtMPINnTPINSame));
            return false;
        }
        return true;
    }

    /**
     * Builds the registration request and sends it through ApiClient, which answers asynchronously
     * through the listener. Call this only after validateInputs returned true and deviceInfo was
     * filled, because the PINs and device details are read here without further checks.
     */
    public void submitRegistration() {

        try {
            // Errors from the subscription or the token lookup are only printed, so registration
            // still goes ahead with whatever token is held.
            FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic);
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            LogUtils.logDebug("MORGAN", "TOKEN : " + fcmToken);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetch the token again if the first attempt gave none
        if (fcmToken == null || fcmToken.equalsIgnoreCase(""))
            fcmToken = "" + FirebaseInstanceId.getInstance().getToken();

        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, custNo));
        // The PINs are taken from the confirmation fields, which validation has already matched
        // against the first fields.
        params.add(new KeyValueModel(RequestKeys.keyMPIN, confirmMpinInput.getText().toString().trim()));
        params.add(new KeyValueModel(RequestKeys.keyTPIN, confirmTpinInput.getText().toString().trim()));
        params.add(new KeyValueModel(RequestKeys.keyIMEI, deviceInfo.getImei()));
        params.add(new KeyValueModel(RequestKeys.keyPLATFORM, deviceInfo.getPlatform()));
        params.add(new KeyValueModel(RequestKeys.keyDEVICEMAKE, deviceInfo.getDeviceMake()));
        params.add(new KeyValueModel(RequestKeys.keyDEVICEMODEL, deviceInfo.getDeviceModel()));
        params.add(new KeyValueModel(RequestKeys.keySCREENWIDTH, deviceInfo.getWidth()));
        params.add(new KeyValueModel(RequestKeys.keySCREENHEIGHT, deviceInfo.getHeight()));
        params.add(new KeyValueModel(RequestKeys.keyOSVERSION, deviceInfo.getOsVersion()));
        params.add(new KeyValueModel(RequestKeys.keyFCMTOKEN, "" + fcmToken));

        request.setService(RequestKeys.reqCodeMbRegistration);
        // The device ID is sent empty here; the reply carries the device ID that is saved
        // afterwards.
        request.setDeviceId("");
        request.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> callbackResponse) {
                ResponseParam responseBody = new ResponseParam();
                // All four PIN fields are cleared on every reply that reaches this method,
                // successful or not, so a retry needs fresh entry.
                mpinInput.setText("");
                tpinInput.setText("");
                confirmMpinInput.setText("");
                confirmTpinInput.setText("");

                MessageDialog messageDialog;
                if (callbackResponse.body() != null) {
                    responseBody = callbackResponse.body();

                    if (responseBody.isStatus()) {

                        // The empty-string prefix turns a missing map entry into the text null
                        // rather than a null reference.
                        String custName = "" + responseBody.getHashMap().get(RequestKeys.keyCustName);
                        String deviceId = "" + responseBody.getHashMap().get(RequestKeys.keydeviceId);

                        if (AppUtils.isBlankOrNull(custName))
                            Toast.makeText(getApplicationContext(), "Cust Name Not Found", Toast.LENGTH_LONG).show();
                        // Sets the first-run flag to N and stores the customer number, name and
                        // device ID, so they are saved before LoginActivity starts.
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "N");
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, custNo);
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "" + custName);
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey, "" + deviceId);

                        Intent loginIntent = new Intent(ActivityRegSetPins.this, LoginActivity.class);
                        loginIntent.putExtra("custNo", custNo);
                        loginIntent.putExtra("custName", "" + responseBody.getHashMap().get(RequestKeys.keyCustName));
                        loginIntent.putExtra("reqType", RequestKeys.reqCodeLogin);
                        // CLEAR_TOP removes the activities above an existing LoginActivity
                        // instance in the task.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        ActivityRegSetPins.this.finish();
                        // This return is required: messageDialog is never assigned on this path,
                        // so falling through to show() would not compile.
                        return;
                    } else {
                        messageDialog = new MessageDialog(ActivityRegSetPins.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseBody.getErrorMsg());

                    }
                } else {
                    // A null body produces a dialog with the HTTP message and status code
                    // appended; for example, a 500 reply ends with (500).
                    messageDialog = new MessageDialog(ActivityRegSetPins.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + callbackResponse.message() + "(" + callbackResponse.code() + ")");
                }
                messageDialog.show();
            }

            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog messageDialog = new MessageDialog(ActivityRegSetPins.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.txtDevRegProgress)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_pins);
        getSupportActionBar().setTitle(getResources().getString(R.string.txtSetPin));

        mpinLayout = (TextInputLayout) findViewById(R.id.layMpin);
        confirmMpinLayout = (TextInputLayout) findViewById(R.id.layConfMpin);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        confirmTpinLayout = (TextInputLayout) findViewById(R.id.layConfTpin);

        mpinInput = (EditText) findViewById(R.id.txtMpin);
        confirmMpinInput = (EditText) findViewById(R.id.txtConfMpin);
        tpinInput = (EditText) findViewById(R.id.txtTpin);
        confirmTpinInput = (EditText) findViewById(R.id.txtConfTpin);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // custNo and reqType are null if the launching intent lacks those extras.
        final Intent intent = getIntent();
        custNo = intent.getStringExtra("custNo");
        reqType = intent.getStringExtra("reqType");

        try {
            // The topic is read from encrypted preferences. Any failure here is printed and leaves
            // fcmTopic and fcmToken at their previous values.
            fcmTopic = SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.fcmTopicKey);
            FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic);
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            LogUtils.logDebug("MORGAN", "TOKEN : " + fcmToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Permissions are requested up front and again on each click while they are still missing.
        // Submission waits until hasPermissions returns true.
        AppUtils.requestPermissions(ActivityRegSetPins.this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasPermissions(ActivityRegSetPins.this)) {
                    try {
                        // Device info is collected before validation on each click. Any exception
                        // from collection, validation or sending is printed and leaves the screen
                        // as it is.
                        deviceInfo = AppUtils.collectDeviceInfo(ActivityRegSetPins.this);
                        LogUtils.logDebug("MORGAN", "OSVersion : " + deviceInfo.getOsVersion() + " Model : " + deviceInfo.getDeviceModel() + " Dev Make : " + deviceInfo.getDeviceMake() + " IMEI : " + deviceInfo.getImei());
                        if (validateInputs())
                            submitRegistration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    AppUtils.requestPermissions(ActivityRegSetPins.this);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After finish(), control falls through to the default branch, so the superclass
                // handler also runs for the home item.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
