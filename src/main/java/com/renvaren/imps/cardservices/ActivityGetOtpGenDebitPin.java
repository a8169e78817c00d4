/*
 * Lets the user confirm a debit card PIN by typing a one-time code, after an earlier screen has
 * passed in the card, account, expiry, CVV and PIN details as intent extras. onCreate copies those
 * extras into fields and sizes the code entry to Constants.otpLength. A submit tap stores the
 * typed value in otp, checks its length, then submitPinConfirm sends every field plus the code as
 * one reqCodegenDebitCardPinConfirm request. Any reply with a body opens ActivitySuccessMsg with a
 * success or failure status and closes this screen. A failed call or an empty body shows a dialog
 * instead and keeps the screen open for another try.
 */
package com.renvaren.imps.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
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

public class ActivityGetOtpGenDebitPin extends BaseActivity {
    /**
     * Code entry widget. Its length is set in onCreate, it is read on each submit, and it is
     * cleared whenever a server reply arrives.
     */
    Pinview pinView;
    Button submitButton;
    String message = "";
    TextView messageView, resendView;
    /**
     * Filled from intent extras in onCreate and sent unchanged by submitPinConfirm. getStringExtra
     * returns null for an absent key, so a missing extra replaces the "" default with null.
     */
    String expMonth = "", expYear = "", cardNo = "", acctNo = "",
            brCode = "", maskedCardNo = "", cvv = "", formattedAcctNo = "", pin = "";
    /**
     * Used both to size the entry widget and as the minimum code length that isOtpValid accepts.
     */
    int pinLength = Constants.otpLength;
    String otp = "";

    public boolean isOtpValid() {
        // Rejects null, empty or short input, but does not reject input longer than pinLength.
        // With pinLength 6, "1234" fails and shows the dialog, while "123456" passes.
        if (otp==null || otp.equalsIgnoreCase("") || otp.length() < pinLength) {
            new MessageDialog(this, "CD", getResources().getString(R.string.strFail), getResources().getString(R.string.txtValidVerificationCode)).show();
            return false;
        } else {
            return true;
        }
    }

    public void submitPinConfirm() {
        RequestParam request = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, brCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, acctNo));
        params.add(new KeyValueModel(RequestKeys.keyCARDNO, cardNo));
        params.add(new KeyValueModel(RequestKeys.keyCVV, cvv));
        // Expiry is sent as the year followed by the month, so ExpYear "27" and ExpMonth "09" give
        // "2709".
        params.add(new KeyValueModel(RequestKeys.keyEXPDATE, expYear + expMonth));
        params.add(new KeyValueModel(RequestKeys.keyCARDPIN, pin));
        params.add(new KeyValueModel(RequestKeys.keyOTP, otp));

        request.setService(RequestKeys.reqCodegenDebitCardPinConfirm);
        // The device id comes from the same encrypted preference that is also sent as the keyrDt
        // parameter above.
        request.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        request.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
                    @Override
                    public void onResponseFailure(Throwable t) {
                        new MessageDialog(ActivityGetOtpGenDebitPin.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
                    }

                    @Override
                    public void onResponseSuccess(Response<ResponseParam> response) {
                        // Cleared before the body check, so the user must type the code again
                        // after any HTTP reply, whatever its outcome.
                        pinView.clearValue();
                        if (response.body() != null) {
                            boolean status = false;
                            Intent intent;
                            // Both branches open ActivitySuccessMsg with the server's message.
                            // Only strStatus and the boolean status extra differ, and the ""
                            // prefix turns a null message into the text "null".
                            if (response.body().isStatus()) {
                                status = true;
                                intent = new Intent(ActivityGetOtpGenDebitPin.this, ActivitySuccessMsg.class);
                                intent.putExtra("strMsg", ("" + response.body().getErrorMsg()));
                                intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                            } else {
                                intent = new Intent(ActivityGetOtpGenDebitPin.this, ActivitySuccessMsg.class);
                                intent.putExtra("strMsg", ("" + response.body().getErrorMsg()));
                                intent.putExtra("strStatus", getResources().getString(R.string.strFail));
                            }
                            intent.putExtra("status", status);
                            startActivity(intent);
                            // Finishing here keeps the back button from returning to a code that
                            // has already been used.
                            finish();
                        } else {
                            // With no body, the dialog shows the HTTP message and code, for
                            // example "... : Not Found(404)", and this screen stays open so the
                            // user can submit again.
                            new MessageDialog(ActivityGetOtpGenDebitPin.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                        }
                    }
                },
                new ProcessDialog(this, "CD", getResources().getString(R.string.menuCardServices), getResources().getString(R.string.processGenerateDebitPin)));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuCardServices));
        pinView = (Pinview) findViewById(R.id.pinview);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        messageView = (TextView) findViewById(R.id.txt);
        resendView = (TextView) findViewById(R.id.txtDidntget);
        Intent intent = getIntent();
        // If reading the extras throws, the exception is printed and any fields not yet assigned
        // keep their earlier values.
        try {
            cardNo = intent.getStringExtra("cardNo");
            maskedCardNo = intent.getStringExtra("MaskedCardNo");
            formattedAcctNo = intent.getStringExtra("FormattedAcctNo");
            acctNo = intent.getStringExtra("AcctNo");
            brCode = intent.getStringExtra("BrCode");
            expMonth = intent.getStringExtra("ExpMonth");
            expYear = intent.getStringExtra("ExpYear");
            cvv = intent.getStringExtra("Cvv");
            pin = intent.getStringExtra("Pin");
            message = intent.getStringExtra("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageView.setText(message);
        pinView.setPinLength(pinLength);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is captured in the otp field at click time because submitPinConfirm
                // reads that field rather than the widget. No request is sent unless validation
                // passes.
                otp = pinView.getValue();
                if (isOtpValid()) {
                    submitPinConfirm();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The action bar home button closes this screen, and the event is still passed to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
