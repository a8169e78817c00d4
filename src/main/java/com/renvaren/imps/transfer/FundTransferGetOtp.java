/*
 * Takes a one-time code for a transfer or loan payment whose details arrive as Intent extras,
 * sends it with those details in one service request, and routes to a result screen. onCreate
 * copies each extra into a field and picks the title from txType. The submit button reads the pin
 * view into otp, and validateOtp must pass before submitFundTransfer builds the request from the
 * fields. On a successful reply the string resource isValidateBen chooses between openReceipt and
 * the generic message screen. A failed status or an empty body also goes to the message screen,
 * while a network failure only shows a dialog and leaves this screen open for another try.
 */
package com.renvaren.imps.transfer;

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
import java.util.Objects;

import retrofit2.Response;

public class FundTransferGetOtp extends BaseActivity {

    Pinview pinView;
    Button submitButton;
    TextView messageText;
    TextView resendText;


    /**
     * Taken from Constants.otpLength when the activity is constructed; the same value sets the pin
     * view length and the minimum that validateOtp accepts, so the two stay in step.
     */
    int pinLength = Constants.otpLength;
    String message = "";
    String tpin = "";
    String otp = "";
    String txType = "";
    /**
     * These hold the extras exactly as received and are sent unchanged in the request; none of
     * them is checked or reformatted here.
     */
    String fromBranchCode="", fromMobile="", fromMmid="", toMobile="", toMmid="";
    String fromAccountNo="", toAccountNo="", toIfsc="", txAmount="", narration="";

    String toBranchCode = "";
    /**
     * benDetails and formattedToAccount are only passed on to the receipt screen, never sent to
     * the server.
     */
    String benDetails="", formattedToAccount="", formattedAccount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);

        pinView = (Pinview) findViewById(R.id.pinview);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        messageText = (TextView) findViewById(R.id.txt);
        resendText = (TextView) findViewById(R.id.txtDidntget);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so a field's "" default is replaced by
        // null rather than kept when the sender omits that extra.
        try {
            txType = intent.getStringExtra("txType");
            message = intent.getStringExtra("msg");
            tpin = intent.getStringExtra("tpin");

            formattedAccount = intent.getStringExtra("strFormatedAcct");

            fromAccountNo = intent.getStringExtra("fromAcctNo");
            fromBranchCode = intent.getStringExtra("fromBrCode");
            fromMobile = intent.getStringExtra("fromMobile");
            fromMmid = intent.getStringExtra("fromMmid");

            toAccountNo = intent.getStringExtra("toAcctNo");
            toIfsc = intent.getStringExtra("toIfsc");
            toMobile = intent.getStringExtra("toMobile");
            toMmid = intent.getStringExtra("toMmid");

            txAmount = intent.getStringExtra("txAmt");
            narration = intent.getStringExtra("txNaration");

            benDetails = intent.getStringExtra("BenDetails");
            toBranchCode = intent.getStringExtra("toBrCode");
            formattedToAccount = intent.getStringExtra("toAcctNoFormatted");

        }catch (Exception e) { e.printStackTrace(); }

        // The loan-payment service code gets the loan title; every other txType gets the transfer
        // title, and both branches enable Up navigation the same way.
        if(txType.equalsIgnoreCase(RequestKeys.reqCodeloanPayment)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));
        }

        messageText.setText(message);
        pinView.setPinLength(pinLength);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read at click time into the otp field, so validateOtp and the
                // request built by submitFundTransfer see the same value.
                otp = pinView.getValue();
                if (validateOtp()) {
                    submitFundTransfer();
                }
            }
        });

    }

    /**
     * Fails on null, empty, or fewer than pinLength characters, showing a dialog and returning
     * false; longer input is accepted. With a length of 6, "12345" is rejected and "123456" or
     * "1234567" pass.
     */
    public boolean validateOtp() {
        if (otp == null || otp.equalsIgnoreCase("") || otp.length() < pinLength) {
            MessageDialog msg = new MessageDialog(FundTransferGetOtp.this,
                    "CD",
                    getResources().getString(R.string.strFail),
                    getResources().getString(R.string.txtValidVerificationCode));
            msg.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds one request whose service code is txType itself, so the same method serves loan
     * payments and transfers. Parameters go in a fixed order: session identity, source account,
     * beneficiary, amount, then otp, remark and tpin.
     */
    public void submitFundTransfer() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));

        // Concatenating with "" turns a null stored device id into the text "null" for this
        // parameter, while setDeviceId below receives the raw value.
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)+ ""));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, fromBranchCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAccountNo));
        params.add(new KeyValueModel(RequestKeys.keyMOBILENO, fromMobile));
        params.add(new KeyValueModel(RequestKeys.keyMMID, fromMmid));

        params.add(new KeyValueModel(RequestKeys.keyBENMMID, toMmid));
        params.add(new KeyValueModel(RequestKeys.keyBENMOBNO, toMobile));
        params.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, toAccountNo));
        params.add(new KeyValueModel(RequestKeys.keyBENIFSC, toIfsc));
        params.add(new KeyValueModel(RequestKeys.keyAMOUNT, txAmount));

        params.add(new KeyValueModel(RequestKeys.keyOTP, otp));
        params.add(new KeyValueModel(RequestKeys.keyREMARK, narration));
        params.add(new KeyValueModel(RequestKeys.keyTPIN, tpin));

        requestParam.setService(txType);

        // Only loan payments carry the beneficiary branch code, appended after the tpin entry;
        // other services never send toBranchCode.
        if(txType.equalsIgnoreCase(RequestKeys.reqCodeloanPayment))
            params.add(new KeyValueModel(RequestKeys.keyBENBR, toBranchCode));

        requestParam.setDeviceId(SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));

        requestParam.setParams(params);

        // The ProcessDialog passed last always uses the transfer title and processing text,
        // including for loan payments.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {

                // A failed call only shows a dialog; this screen is not finished, so the user can
                // enter a code and submit again.
                MessageDialog msg = new MessageDialog(FundTransferGetOtp.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail));
                msg.show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                // The new ResponseParam is replaced whenever a body exists. isSuccess stays false
                // except on the message-screen success path, and it becomes the "status" extra.
                ResponseParam responseParam = new ResponseParam();
               boolean isSuccess = false;
               Intent routeIntent;

                if (response.body() != null) {
                    responseParam = response.body();

                    if(responseParam.isStatus()) {

                        // Any value of isValidateBen other than "N", compared case-insensitively,
                        // opens the receipt; "N" shows the server's message on the generic success
                        // screen instead.
                        if(!getResources().getString(R.string.isValidateBen).equalsIgnoreCase("N")) {

                            // Objects.toString yields "" when the reply's map lacks "rrn" or
                            // "date", so the receipt gets empty strings rather than null. Both
                            // status and message are sent as "SUCCESS".
                            String strRrn= Objects.toString(response.body().getHashMap().get("rrn"), "");
                            String txDate = Objects.toString(response.body().getHashMap().get("date"), "");
                            openReceipt(""+strRrn, txDate, "SUCCESS", "SUCCESS");
                            // Returning skips the shared routing below. This screen finishes, so
                            // Back from the receipt cannot submit the same OTP again.
                            finish();
                            return;
                        } else {
                            routeIntent = new Intent(FundTransferGetOtp.this, ActivitySuccessMsg.class);
                            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above
                            // ActivitySuccessMsg if an instance of it is already in the task.
                            routeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Prefixing "" turns a null error message into the text "null" instead
                            // of leaving the extra null.
                            routeIntent.putExtra("strMsg", ""+response.body().getErrorMsg());
                            routeIntent.putExtra("strStatus",getResources().getString(R.string.strSuccess));
                            isSuccess = true;
                        }

                    } else {
                        // A reply with a false status goes to the same screen, with the failure
                        // title and the server's error text.
                        routeIntent = new Intent(FundTransferGetOtp.this, ActivitySuccessMsg.class);
                        routeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        routeIntent.putExtra("strMsg", ""+response.body().getErrorMsg());
                        routeIntent.putExtra("strStatus",getResources().getString(R.string.strFail));
                    }

                }  else {
                    routeIntent = new Intent(FundTransferGetOtp.this, ActivitySuccessMsg.class);
                    routeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With no body the text joins strNoNwResp with the HTTP message and code, for
                    // example "... : Not Found(404)".
                    routeIntent.putExtra("strMsg", ""+getResources().getString(R.string.strNoNwResp)+
                            " : "+response.message()+"("+response.code()+")");
                    routeIntent.putExtra("strStatus",getResources().getString(R.string.strFail));

                }

                // All three non-receipt paths assign routeIntent and reach here; finish removes
                // this screen so Back from the result does not return to code entry.
                routeIntent.putExtra("status", isSuccess);
                startActivity(routeIntent);
                finish();

            }
        }, new ProcessDialog(FundTransferGetOtp.this, "CD",
                getResources().getString(R.string.menuTransfer),
                getResources().getString(R.string.processFundTx)));

    }


    /**
     * Loan payments show formattedToAccount on the receipt; every other txType shows the raw
     * toAccountNo.
     */
    public void openReceipt(String rrn, String txDate, String txStatus, String msg) {

        Intent receiptIntent = new Intent(FundTransferGetOtp.this, TransactionReceipts.class);

        receiptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        receiptIntent.putExtra("txType", txType);

        receiptIntent.putExtra("toAcctNo", (txType.equalsIgnoreCase(RequestKeys.reqCodeloanPayment)) ? formattedToAccount : toAccountNo);
        receiptIntent.putExtra("toIfsc", toIfsc);
        receiptIntent.putExtra("toMobile", toMobile);
        receiptIntent.putExtra("toMmid", toMmid);
        receiptIntent.putExtra("txAmt", txAmount);
        receiptIntent.putExtra("BenDetails",benDetails);

        receiptIntent.putExtra("status", txStatus);
        receiptIntent.putExtra("rrn", rrn);
        receiptIntent.putExtra("dateTime", txDate);
        receiptIntent.putExtra("msg", msg);

        startActivity(receiptIntent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up closes this screen without sending anything; the call still falls through to the base
        // class handler.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
