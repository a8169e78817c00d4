/*
 * Runs the PIN screen in one of two modes chosen by the reqType extra: PIN validation or full
 * login. In validation mode, success forwards the customer number, mode and returned mobile number
 * to ActivityGetOtp. In login mode, success stores the session id, last-login text, menu hex and
 * account list in Constants and SessionPrefs, then opens MainActivity. onCreate reads the extras,
 * falls back to the stored customer number, and wires the login button, which checks the input
 * length and calls validateMpin or login. Both requests go through ApiClient with a listener that
 * clears the PIN input on any server reply and shows a MessageDialog on failure.
 */
package com.renvaren.imps;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Account;
import com.renvaren.imps.model.DeviceInfo;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivityGetOtp;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.uiutils.KeyboardView;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    KeyboardView keyboardView;
    TextView newUserView, nameView, versionView;
    Button loginButton;
    /**
     * Counts status-false replies to validateMpin within this activity instance; network failures
     * and empty bodies leave it unchanged, and it starts again at zero whenever the activity is
     * created anew.
     */
    int failCount = 0;
    /**
     * The defaults are empty strings, but onCreate overwrites reqType, customerNo and customerName
     * with intent extras that may be null; mpin is refilled from the keyboard on each button
     * press.
     */
    String reqType = "", customerNo = "", mpin = "", customerName = "", appVersion = "";

    /**
     * Sends the customer number and entered PIN under the validate-MPIN service code with an empty
     * device id, whereas login sends the stored device id.
     */
    public void validateMpin() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, customerNo));
        params.add(new KeyValueModel(RequestKeys.keyMPIN, mpin));
        requestParam.setService(RequestKeys.reqCodeValidateMpin);
        requestParam.setDeviceId("");
        requestParam.setParams(params);

        ProcessDialog processDialog = new ProcessDialog(LoginActivity.this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.processValidateMpin));
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                // A transport failure leaves the PIN input and failCount untouched.
                new MessageDialog(LoginActivity.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                ResponseParam responseParam = new ResponseParam();
                // Cleared on every server reply, success or not, so a rejected PIN must be typed
                // again.
                keyboardView.setInputText("");

                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {

                        Intent intent = new Intent(LoginActivity.this, ActivityGetOtp.class);
                        intent.putExtra("reqType", reqType);
                        intent.putExtra("custNo", customerNo);
                        // String concatenation turns a missing mobile-number entry into the text
                        // "null" rather than throwing.
                        intent.putExtra("moNo", "" + responseParam.getHashMap().get(RequestKeys.keyMOBILENO));
                        startActivity(intent);
                        // Finishing removes the PIN screen, so going back from the OTP screen does
                        // not return here.
                        LoginActivity.this.finish();

                    } else {

                        // Example: the first two rejections show the server's error text; the
                        // third makes failCount 3, which passes the check below.
                        failCount++;
                        MessageDialog messageDialog = null;
                        // From the third failed attempt on, the stored registration is cleared
                        if (failCount > 2) {

                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                            messageDialog = new MessageDialog(LoginActivity.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), "Multiple invalid PIN entered");

                        } else
                            messageDialog = new MessageDialog(LoginActivity.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());

                        messageDialog.show();
                    }
                } else
                    new MessageDialog(LoginActivity.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
            }

        }, processDialog);

    }

    /**
     * Sends customer number, PIN, and the app version, platform and IMEI from
     * AppUtils.collectDeviceInfo, plus the stored device id, which goes both into the params and
     * into the request's own device id field.
     */
    public void login() {

        DeviceInfo deviceInfo = AppUtils.collectDeviceInfo(this);
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, customerNo));
        params.add(new KeyValueModel(RequestKeys.keyMPIN, mpin));
        params.add(new KeyValueModel(RequestKeys.keyAPPVERSION, "" + deviceInfo.getAppversion()));
        params.add(new KeyValueModel(RequestKeys.keyPLATFORM, deviceInfo.getPlatform()));
        params.add(new KeyValueModel(RequestKeys.keyIMEI, deviceInfo.getImei()));
        // Prefixing with "" makes a missing stored device id travel as the text "null".
        params.add(new KeyValueModel(RequestKeys.keyDEVICEID, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        requestParam.setService(RequestKeys.reqCodeLogin);
        requestParam.setDeviceId("" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        ProcessDialog processDialog = new ProcessDialog(LoginActivity.this, "CD", getResources().getString(R.string.btnLogin), getResources().getString(R.string.txtLoginProgress));
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {

                new MessageDialog(LoginActivity.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                ResponseParam responseParam = new ResponseParam();
                keyboardView.setInputText("");

                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {

                        try {
                            // loggedIn comes from BaseActivity and is set before any response
                            // field is read, so it stays true even if a later read throws.
                            loggedIn = true;
                            Object acctObject = response.body().getHashMap().get(RequestKeys.keyaccounts);
                            // toString on a missing sessionId or lastLoggedIn entry throws
                            // NullPointerException, which the last catch absorbs; the user then
                            // stays on this screen with the PIN cleared and no dialog.
                            Constants.sessionId = response.body().getHashMap().get(RequestKeys.keySessionId).toString();
                            Constants.lastLoggedIn = response.body().getHashMap().get(RequestKeys.keylastLoggedIn).toString();

                            // A missing appMenu key throws before the blank check; only a blank
                            // value falls back to Constants.defaultAppMenuHex.
                            String appMenuHex = response.body().getHashMap().get("appMenu").toString();
                            if (!AppUtils.isBlankOrNull(appMenuHex))
                                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey, appMenuHex);
                            else {

                                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey, Constants.defaultAppMenuHex);
                                LogUtils.logDebug("MARLOW", "APP MENU : " + appMenuHex);
                            }

                            // Without an accounts entry, Constants.accountList keeps whatever it
                            // held before.
                            if (acctObject != null) {
                                LogUtils.logDebug("MARLOW", "accts : " + acctObject.toString());

                                // The accounts value arrives as a generic object, so it is written
                                // back to JSON text and read again with a TypeReference to get a
                                // typed List of Account.
                                ObjectMapper jsonMapper = new ObjectMapper();
                                Constants.accountList = jsonMapper.readValue(jsonMapper.writeValueAsString(acctObject), new TypeReference<List<Account>>() {
                                });
                                LogUtils.logDebug("MARLOW", "Acct : " + Constants.accountList.get(0).getAccCode());
                            }

                            // Reached only when every step above succeeded; MainActivity then
                            // reads Constants.lastLoggedIn for its drawer header.
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();


                        } catch (JsonParseException jsonException) {
                            // Each catch only prints the stack trace to System.err, which
                            // MyPersonalApp redirects into a discarding stream, so a parse failure
                            // shows nothing and no navigation happens.
                            jsonException.printStackTrace();
                        } catch (JsonMappingException apiException) {
                            apiException.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else {

                        MessageDialog messageDialog = null;
                        // Only a message containing "account is locked", in any case, clears the
                        // stored registration.
                        if (("" + response.body().getErrorMsg()).toLowerCase().contains("account is locked")) {

                            // These are the same three writes as in the repeated-PIN branch of
                            // validateMpin.
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                            // Here the message is prefixed with "" so a null error text is shown
                            // as "null"; the branch below passes the raw value.
                            messageDialog = new MessageDialog(LoginActivity.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), "" + responseParam.getErrorMsg());
                        } else
                            messageDialog = new MessageDialog(LoginActivity.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());

                        messageDialog.show();
                    }
                } else
                    new MessageDialog(LoginActivity.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
            }

        }, processDialog);

    }

    /**
     * Needs reqType to match the login or validate-MPIN code, in any case; any other value,
     * including a missing extra, makes the button show only an INVALID REQ toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        keyboardView = (KeyboardView) findViewById(R.id.kv);
        loginButton = (Button) findViewById(R.id.btnLogin);
        nameView = (TextView) findViewById(R.id.txtName);
        newUserView = (TextView) findViewById(R.id.txtnewuser);

        getSupportActionBar().hide();
        versionView = (TextView) findViewById(R.id.txtversion);

        try {


            // The token log and version lookup share one try, so a failure in either leaves
            // appVersion empty and the label reads "Version : ".
            LogUtils.logDebug("MARLOW", "TOKEN : " + FirebaseInstanceId.getInstance().getToken());
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionView.setText("Version : " + appVersion);
        Intent intent = getIntent();
        // getStringExtra returns null for absent extras, replacing the empty-string defaults.
        customerNo = intent.getStringExtra("custNo");
        reqType = intent.getStringExtra("reqType");
        customerName = intent.getStringExtra("custName");
        // A null or blank name leaves nameView at its layout visibility.
        if (!AppUtils.isBlankOrNull(customerName)) {
            nameView.setText(customerName);
            nameView.setVisibility(View.VISIBLE);
        }
        // Only a null or empty extra falls back to the stored customer number; the stored value is
        // used as it is.
        if (customerNo == null || customerNo.isEmpty()) {

            customerNo = SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey);
        }
        // In validate-MPIN mode the new-user link and version label are hidden; login mode keeps
        // them.
        if (reqType != null && reqType.equalsIgnoreCase(RequestKeys.reqCodeValidateMpin)) {
            newUserView.setVisibility(View.GONE);
            versionView.setVisibility(View.GONE);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mpin = keyboardView.getInputText().toString();
                // Input under four characters is rejected here without a network call; longer
                // input is sent as typed. Example: "123" shows the txtValidMPIN dialog, while
                // "1234" goes on to the request.
                if (mpin.length() < 4) {

                    MessageDialog messageDialog = new MessageDialog(LoginActivity.this, "CD", getResources().getString(R.string.strFail), getResources().getString(R.string.txtValidMPIN));
                    messageDialog.show();
                } else {

                    if (reqType != null && reqType.equalsIgnoreCase(RequestKeys.reqCodeValidateMpin)) {
                        validateMpin();

                    } else if (reqType != null && reqType.equalsIgnoreCase(RequestKeys.reqCodeLogin)) {
                        login();

                    } else
                        Toast.makeText(getApplicationContext(), "INVALID REQ", Toast.LENGTH_LONG).show();
                }
            }
        });

        newUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoginActivity.this, TermsAndCondition.class);
                // With the clear-top flag and finish, the terms screen replaces this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }
}
