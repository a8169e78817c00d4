/*
 * Second step of a contact change. It reads the operation, mobile number, email, TPIN and server
 * message from the intent, shows the message, and collects an OTP through a Pinview sized to
 * Constants.otpLength. On submit, isOtpValid checks the OTP's length, then submitOtp sends it with
 * the carried values to the same update service the direct email path uses. A successful mobile
 * update rewrites the number on every cached account. Any response with a body ends on
 * ActivitySuccessMsg and closes this screen.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.Pinview;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class UpdateContactGetOtp extends BaseActivity {
    Pinview pinview;
    Button submitButton;
    TextView messageView, resendView;

    /**
     * onCreate fills these values from UpdateContactDetails, and submitOtp sends them unchanged.
     * otp is read again from the Pinview on each submit click.
     */
    String operation = "", mobile = "", email = "", tpin = "", msg = "", otp = "";
    /**
     * Read once when the instance is created. It sets the Pinview size and is also the minimum OTP
     * length that isOtpValid accepts.
     */
    int pinLength = Constants.otpLength;
    int retryAttempts = 0;

    /**
     * Shows a dialog and returns false when the code is null, empty or shorter than pinLength;
     * with a pin length of 6, "1234" fails and "123456" passes. Only the length is checked here;
     * the server judges the code itself.
     */
    public boolean isOtpValid() {
        if (otp == null || otp.equalsIgnoreCase("") || otp.length() < pinLength) {
            MessageDialog dialog = new MessageDialog(UpdateContactGetOtp.this, "CD", getResources().getString(R.string.strFail), getResources().getString(R.string.txtValidVerificationCode));
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Repeats the update request from UpdateContactDetails with the OTP added as one more
     * parameter. It uses the values stored from the intent, not any on-screen fields.
     */
    public void submitOtp() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueModels = new ArrayList<KeyValueModel>();
        keyValueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyMOBILENO, mobile));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyEMAIL, email));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyOPERATION, operation));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyTPIN, tpin));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyOTP, otp));
        requestParam.setService(RequestKeys.reqCodeupdatecontact);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueModels);


        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(UpdateContactGetOtp.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    Intent newintent = null;
                    if (response.body().isStatus()) {
                        //UPDATE ENTIRE LIST OF ACCOUNTS WITH THE NEW MOBILE NUMBER
                        if (operation.equalsIgnoreCase("MONO") && (Constants.accountList != null && !Constants.accountList.isEmpty())) {
                            for (int i = 0; i < Constants.accountList.size(); i++) {
                                Constants.accountList.get(i).setMobNo(mobile);
                            }
                        }
                        newintent = new Intent(UpdateContactGetOtp.this, ActivitySuccessMsg.class);
                        newintent.putExtra("strMsg", "" + response.body().getErrorMsg());
                        newintent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        newintent.putExtra("status", true);
                    } else {
                        newintent = new Intent(UpdateContactGetOtp.this, ActivitySuccessMsg.class);
                        newintent.putExtra("strMsg", "" + response.body().getErrorMsg());
                        newintent.putExtra("strStatus", getResources().getString(R.string.strFail));
                        newintent.putExtra("status", false);
                    }
                    startActivity(newintent);
                    // Once the server has answered, this screen closes whatever the outcome, so
                    // the result screen does not lead back to the OTP entry.
                    finish();
                } else {
                    MessageDialog dialog = new MessageDialog(UpdateContactGetOtp.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    dialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuServices), getResources().getString(R.string.processupdatecontact)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        pinview = (Pinview) findViewById(R.id.pinview);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        messageView = (TextView) findViewById(R.id.txt);
        resendView = (TextView) findViewById(R.id.txtDidntget);

        Intent i = getIntent();
        // getStringExtra returns null for a missing key, so an absent extra replaces the
        // empty-string default with null.
        try {
            operation = i.getStringExtra("op");
            mobile = i.getStringExtra("mono");
            email = i.getStringExtra("email");
            tpin = i.getStringExtra("tpin");
            msg = i.getStringExtra("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageView.setText(msg);
        // The Pinview gets the same pinLength that isOtpValid requires, so the two stay in step.
        pinview.setPinLength(pinLength);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP is read when the button is clicked, so edits made after a failed attempt
                // are used on the next submit.
                otp = pinview.getValue();
                if (isOtpValid()) {
                    submitOtp();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the screen, and the event is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
