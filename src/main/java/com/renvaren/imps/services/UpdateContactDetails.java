/*
 * Lets a customer change the registered mobile number or email address, guarded by a TPIN. Radio
 * buttons set the operation field and swap the visible section. The submit button runs
 * validateInputs and then calls one of two requests. requestMobileOtp asks the server for an OTP
 * and opens UpdateContactGetOtp; submitEmailUpdate calls the update service directly. Both
 * requests carry the customer number and device id from SessionPrefs plus the shared session id,
 * and their responses lead to ActivitySuccessMsg or an error dialog.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class UpdateContactDetails extends BaseActivity {
    Button submitButton;
    TextInputLayout layConfirmEmail, layEmail, layConfirmMono, layMono, layTpin;
    EditText confirmEmail, email, confirmMono, mono, tpin;
    /**
     * Selected mode, either "MONO" or "EMAIL". It starts as MONO to match the mobile section shown
     * in onCreate and is changed only by radioSelectUpdateOp. It decides which fields are
     * validated, which request is sent and whether cached accounts get the new number.
     */
    String operation = "MONO";
    LinearLayout layemail, laymobile;

    /**
     * Resets all five input layouts so errors from an earlier attempt vanish. validateInputs calls
     * it first, so only errors from the current attempt stay visible.
     */
    public void clearErrors() {
        layEmail.setError(null);
        layEmail.setErrorEnabled(false);
        layConfirmEmail.setError(null);
        layConfirmEmail.setErrorEnabled(false);
        layConfirmMono.setError(null);
        layConfirmMono.setErrorEnabled(false);
        layMono.setError(null);
        layMono.setErrorEnabled(false);
        layTpin.setError(null);
        layTpin.setErrorEnabled(false);
    }

    /**
     * Checks only the current mode's fields and then the TPIN, stopping at the first failing field
     * so at most one error shows. An operation other than MONO or EMAIL fails without any error
     * text.
     */
    public boolean validateInputs() {
        boolean returnValue = true;
        clearErrors();
        if (operation.equalsIgnoreCase("MONO")) {
            // A mobile number fails when it is blank after trimming, shorter than 10 characters
            // after trimming, or exactly ten zeros. Only a minimum length is checked here, so
            // "98765 43210" (11 characters) passes.
            if (mono.getText().toString().trim().equalsIgnoreCase("") || mono.getText().toString().trim().length() < 10 || mono.getText().toString().equalsIgnoreCase("0000000000")) {
                layMono.setError(getResources().getString(R.string.txtEnterValidMono));
                returnValue = false;
            } else {
                // The confirmation is compared untrimmed and ignoring case, so "9876543210"
                // against "9876543210 " with a trailing space fails, even though the first field
                // passed its trimmed checks.
                if (confirmMono.getText().toString().trim().equalsIgnoreCase("") || !confirmMono.getText().toString().equalsIgnoreCase(mono.getText().toString())) {
                    layConfirmMono.setError(getResources().getString(R.string.txtMobAndConfirmSame));
                    returnValue = false;
                }
            }
        } else if (operation.equalsIgnoreCase("EMAIL")) {
            // Email format is left to AppUtils.isValidEmail on the untrimmed text. The confirm
            // field is only checked once this passes.
            if (email.getText().toString().trim().equalsIgnoreCase("") || !AppUtils.isValidEmail(email.getText().toString())) {
                layEmail.setError(getResources().getString(R.string.txtEnterValidEmail));
                returnValue = false;
            } else {
                if (confirmEmail.getText().toString().trim().equalsIgnoreCase("") || !confirmEmail.getText().toString().equalsIgnoreCase(email.getText().toString())) {
                    layConfirmEmail.setError(getResources().getString(R.string.txtEmailNConfirmEmailSame));
                    returnValue = false;
                }
            }
        } else {
            returnValue = false;
        }

        // The TPIN is checked only when the contact fields passed. It needs at least 4 characters
        // after trimming, so "12 " fails and "1234" passes.
        if (returnValue) {
            if (tpin.getText().toString().trim().equalsIgnoreCase("") || tpin.getText().toString().trim().length() < 4) {
                layTpin.setError(getResources().getString(R.string.txtEnterValidTpin));
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Sends the contact update directly, with no OTP step; onClick calls it when the operation is
     * not MONO. Both the confirm-mobile and confirm-email fields go into the request, so the
     * hidden mode contributes whatever text radioSelectUpdateOp left in it.
     */
    public void submitEmailUpdate() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueModels = new ArrayList<KeyValueModel>();
        keyValueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyMOBILENO, confirmMono.getText().toString()));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyEMAIL, confirmEmail.getText().toString()));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyOPERATION, operation));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyTPIN, tpin.getText().toString()));
        requestParam.setService(RequestKeys.reqCodeupdatecontact);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueModels);


        // The request is sent with a ProcessDialog. The outcome arrives later in the listener
        // callbacks, not as a return value.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(UpdateContactDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // A null body is reported with the HTTP message and code, formatted like
                // "<no-response text> : Not Found(404)".
                if (response.body() != null) {
                    Intent newintent = null;
                    if (response.body().isStatus()) {
                        //UPDATE ENTIRE LIST OF ACCOUNTS WITH THE NEW MOBILE NUMBER
                        if (operation.equalsIgnoreCase("MONO") && (Constants.accountList != null && !Constants.accountList.isEmpty())) {
                            for (int i = 0; i < Constants.accountList.size(); i++) {
                                Constants.accountList.get(i).setMobNo(confirmMono.getText().toString());
                            }
                        }
                        // Success and failure both go to ActivitySuccessMsg with the server's
                        // message. The status flag and label tell that screen which outcome to
                        // show.
                        newintent = new Intent(UpdateContactDetails.this, ActivitySuccessMsg.class);
                        newintent.putExtra("strMsg", "" + response.body().getErrorMsg());
                        newintent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        newintent.putExtra("status", true);
                    } else {
                        newintent = new Intent(UpdateContactDetails.this, ActivitySuccessMsg.class);
                        newintent.putExtra("strMsg", "" + response.body().getErrorMsg());
                        newintent.putExtra("strStatus", getResources().getString(R.string.strFail));
                        newintent.putExtra("status", false);
                    }
                    startActivity(newintent);
                    // Finishing takes this form off the back stack, so the result screen does not
                    // lead back to a form that was already submitted.
                    finish();
                } else {
                    MessageDialog dialog = new MessageDialog(UpdateContactDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    dialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuServices), getResources().getString(R.string.processupdatecontact)));
    }

    /**
     * First step of a mobile change: asks the server to send an OTP, using the same parameters as
     * the direct update. On success it hands the entered values to UpdateContactGetOtp, which
     * repeats the update request with the OTP added.
     */
    public void requestMobileOtp() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueModels = new ArrayList<KeyValueModel>();
        keyValueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyMOBILENO, confirmMono.getText().toString()));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyEMAIL, confirmEmail.getText().toString()));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyOPERATION, operation));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyTPIN, tpin.getText().toString()));
        requestParam.setService(RequestKeys.reqUpdateContactGenOtp);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueModels);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(UpdateContactDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    Intent newintent = null;
                    MessageDialog dialog = null;
                    if (response.body().isStatus()) {
                        // The mobile number passed on is the confirmed one, but the email comes
                        // from the first email field. UpdateContactGetOtp sends both unchanged.
                        newintent = new Intent(UpdateContactDetails.this, UpdateContactGetOtp.class);
                        newintent.putExtra("op", operation);
                        newintent.putExtra("mono", confirmMono.getText().toString());
                        newintent.putExtra("email", email.getText().toString());
                        newintent.putExtra("tpin", tpin.getText().toString());
                        newintent.putExtra("msg", "" + response.body().getErrorMsg());
                        // This activity is not finished, so leaving the OTP screen returns to the
                        // filled-in form.
                        startActivity(newintent);
                    } else {
                        // A rejected OTP request stays on this screen and shows the server's
                        // message, so the user can correct the inputs and submit again.
                        dialog = new MessageDialog(UpdateContactDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), "" + response.body().getErrorMsg());
                        dialog.show();
                    }
                } else {
                    MessageDialog dialog = new MessageDialog(UpdateContactDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    dialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuServices), getResources().getString(R.string.processupdatecontact)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up once here and kept in fields. Every other method relies on these
        // fields, so none of them can run before onCreate.
        setContentView(R.layout.activity_update_email);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        layConfirmEmail = (TextInputLayout) findViewById(R.id.layConfirmEmail);
        layEmail = (TextInputLayout) findViewById(R.id.layEmail);
        layConfirmMono = (TextInputLayout) findViewById(R.id.layConfirmMono);
        layMono = (TextInputLayout) findViewById(R.id.layMono);
        layTpin = (TextInputLayout) findViewById(R.id.layTpin);

        confirmEmail = (EditText) findViewById(R.id.txtConfirmEmail);
        email = (EditText) findViewById(R.id.txtEmail);
        confirmMono = (EditText) findViewById(R.id.txtConfirmMono);
        mono = (EditText) findViewById(R.id.txtMono);
        tpin = (EditText) findViewById(R.id.txtTpin);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        layemail = (LinearLayout) findViewById(R.id.layemail);
        laymobile = (LinearLayout) findViewById(R.id.laymobile);
        // The initial visibility matches the default MONO operation; radioSelectUpdateOp changes
        // it later.
        laymobile.setVisibility(View.VISIBLE);
        layemail.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateInputs passes; the error texts it set tell the
                // user what to fix.
                if (validateInputs()) {
                    // A mobile number change needs OTP verification first
                    if (operation.equalsIgnoreCase("MONO")) {
                        requestMobileOtp();
                    } else {
                        submitEmailUpdate();
                    }
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the screen, and the event is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the two mode radio buttons by view id; any other id leaves the state unchanged. Each
     * branch clears every error and empties the hidden mode's fields, because both mobile and
     * email values are put into every request.
     */
    public void radioSelectUpdateOp(View view) {
        switch (view.getId()) {
            case R.id.radioButton1:
                //UPDATING MONO NOS
                operation = "MONO";
                layemail.setVisibility(View.GONE);
                laymobile.setVisibility(View.VISIBLE);
                mono.requestFocus();
                layMono.setError(null);
                layMono.setErrorEnabled(false);
                layEmail.setError(null);
                layEmail.setErrorEnabled(false);
                layConfirmEmail.setError(null);
                layConfirmEmail.setErrorEnabled(false);
                layConfirmMono.setError(null);
                layConfirmMono.setErrorEnabled(false);
                layTpin.setError(null);
                layTpin.setErrorEnabled(false);
                email.setText("");
                confirmEmail.setText("");
                break;
            case R.id.radioButton2:
                //UPDATING EMAIL ADDRESS
                operation = "EMAIL";
                email.requestFocus();
                layemail.setVisibility(View.VISIBLE);
                laymobile.setVisibility(View.GONE);
                layMono.setError(null);
                layMono.setErrorEnabled(false);
                layEmail.setError(null);
                layEmail.setErrorEnabled(false);
                layConfirmEmail.setError(null);
                layConfirmEmail.setErrorEnabled(false);
                layConfirmMono.setError(null);
                layConfirmMono.setErrorEnabled(false);
                layTpin.setError(null);
                layTpin.setErrorEnabled(false);
                mono.setText("");
                confirmMono.setText("");
                break;
        }
    }
}
