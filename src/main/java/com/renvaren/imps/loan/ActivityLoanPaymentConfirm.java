/*
 * Shows the details of a loan payment passed in by the calling screen, checks the TPIN the user
 * types, and sends the payment to the server. onCreate copies the intent extras into string
 * fields. submitPayment puts those fields into the request, and they are also forwarded to the
 * receipt, OTP or message screen. A tap on submit runs validateTpin and then submitPayment. The
 * response callback picks the next step: a receipt, a success or failure message screen, the OTP
 * screen, a wrong-TPIN dialog, or a locked-account dialog that first clears the saved customer.
 */
package com.renvaren.imps.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.renvaren.imps.model.FundTxStatus;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.transfer.FundTransferGetOtp;
import com.renvaren.imps.transfer.TransactionReceipts;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityLoanPaymentConfirm extends BaseActivity {

    /**
     * View references looked up in onCreate. They are null until setContentView and findViewById
     * have run, so no other method may be called before onCreate.
     */
    TextView amountView, narationView, toAcctView, ifscView, fromAcctView;
    EditText tpinInput;
    Button submitButton;
    TextInputLayout tpinLayout;

    /**
     * Payment fields set in onCreate from intent extras. getStringExtra returns null for a missing
     * extra, so the "" defaults do not survive an absent key, and fromMobile starts as null.
     */
    String fromAcctNoFormatted = "", fromBrCode = "", fromAcctNo = "", fromMmid = "", fromMobile, toAcctNoFormatted = "",
            toAcctNo = "", toIfsc = "", toBrCode = "", txAmt = "", txNaration = "";

    /**
     * Builds the receipt intent from the payment fields plus the server's reference, time, status
     * and message. Mobile, MMID and beneficiary details are always sent empty.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing receipt screen in the task.
     */
    public void openReceipt(String rrn, String dateTime, String strStatus, String txMsg) {
        Intent intentReceipts = new Intent(ActivityLoanPaymentConfirm.this, TransactionReceipts.class);
        intentReceipts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentReceipts.putExtra("txType", RequestKeys.reqCodeloanPayment);
        intentReceipts.putExtra("toAcctNo", toAcctNoFormatted);
        intentReceipts.putExtra("toIfsc", toIfsc);
        intentReceipts.putExtra("toMobile", "");
        intentReceipts.putExtra("toMmid", "");
        intentReceipts.putExtra("txAmt", txAmt);
        intentReceipts.putExtra("BenDetails", "");
        intentReceipts.putExtra("status", strStatus);
        intentReceipts.putExtra("rrn", rrn);
        intentReceipts.putExtra("dateTime", dateTime);
        intentReceipts.putExtra("msg", txMsg);
        startActivity(intentReceipts);
    }

    /**
     * Clears any earlier error first, so a corrected TPIN no longer shows the old message. The
     * check is on length only: any trimmed value shorter than 4 characters fails, including an
     * empty one. For example, " 12 " trims to "12" (length 2) and fails, while "1234" passes.
     */
    public boolean validateTpin() {
        boolean valid = true;
        tpinLayout.setError(null);
        tpinLayout.setErrorEnabled(false);

        if (tpinInput.getText().toString().trim().equalsIgnoreCase("") || tpinInput.getText().toString().trim().length() < 4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            valid = false;
        }
        return valid;
    }

    /**
     * Sends the loan payment request. The customer number and device id come from encrypted
     * session preferences, and the session id comes from Constants. The rest comes from the fields
     * that onCreate filled. It should only be called after validateTpin has returned true.
     */
    public void submitPayment() {

        RequestParam reqParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, fromBrCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyMOBILENO, fromMobile));
        params.add(new KeyValueModel(RequestKeys.keyMMID, fromMmid));
        params.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, toAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyBENBR, toBrCode));
        params.add(new KeyValueModel(RequestKeys.keyBENIFSC, toIfsc));
        params.add(new KeyValueModel(RequestKeys.keyAMOUNT, txAmt));
        params.add(new KeyValueModel(RequestKeys.keyOTP, "strOTP"));
        params.add(new KeyValueModel(RequestKeys.keyREMARK, txNaration));
        // Trimmed the same way as in validateTpin, so the value sent is the value that was
        // checked.
        params.add(new KeyValueModel(RequestKeys.keyTPIN, tpinInput.getText().toString().trim()));

        // Service code reqCodeloanPayment selects the loan payment call. The same code is passed
        // on as txType to the receipt and OTP screens.
        reqParam.setService(RequestKeys.reqCodeloanPayment);
        reqParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        reqParam.setParams(params);
        ApiClient.getInstance().sendNetworkRequest(reqParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                // On a network failure only a dialog is shown. The activity stays open with the
                // TPIN still entered, so the user can submit again.
                MessageDialog messageDialog = new MessageDialog(ActivityLoanPaymentConfirm.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(retrofit2.Response<ResponseParam> response) {
                ResponseParam data = new ResponseParam();
                Intent successIntent = null;
                // valid stays false unless the success-message branch sets it. It becomes the
                // "status" extra at the shared tail below.
                boolean valid = false;
                if (response.body() != null) {
                    data = response.body();
                    if (data.isStatus()) {
                        // When isValidateBen is anything other than "N" (case-insensitive), the
                        // receipt shows "rrn" and "date" from the reply's map (empty when absent).
                        // This activity finishes, so Back from the receipt cannot pay again.
                        if (!getResources().getString(R.string.isValidateBen).equalsIgnoreCase("N")) {
                            String rrn = Objects.toString(response.body().getHashMap().get("rrn"), "");
                            String date = Objects.toString(response.body().getHashMap().get("date"), "");
                            openReceipt(rrn, date, "SUCCESS", "SUCCESS");
                            finish();
                            return;
                        } else {
                            // Used when isValidateBen is "N". The success screen shows the
                            // server's errorMsg text. Concatenating with "" turns a null message
                            // into the text "null". Control then falls through to the shared tail,
                            // which adds status=true and finishes.
                            successIntent = new Intent(ActivityLoanPaymentConfirm.this, ActivitySuccessMsg.class);
                            successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            successIntent.putExtra("strMsg", "" + response.body().getErrorMsg());
                            successIntent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                            valid = true;
                        }
                    } else {
                        try {
                            // A reply with status false may carry a fund status object in its map.
                            // Jackson writes that untyped object to JSON and reads it back as
                            // FundTxStatus, which turns the generic map into the typed model.
                            Object obj = response.body().getHashMap().get(RequestKeys.keyfundStatus);
                            if (obj != null) {
                                ObjectMapper mapper = new ObjectMapper();
                                String jsonStr = mapper.writeValueAsString(obj);
                                FundTxStatus fundStatus = mapper.readValue(jsonStr, new TypeReference<FundTxStatus>() {
                                });

                                // The server asks for an OTP: continue the payment on the OTP screen
                                if (fundStatus.getInvalidOTPpopupmsg() != null && fundStatus.getInvalidOTPpopupmsg().equalsIgnoreCase("Y")) {
                                    Intent otpIntent = new Intent(ActivityLoanPaymentConfirm.this, FundTransferGetOtp.class);
                                    otpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    otpIntent.putExtra("txType", RequestKeys.reqCodeloanPayment);
                                    // The OTP screen gets the trimmed TPIN and every payment field
                                    // so it can continue the payment. This activity is not
                                    // finished here, so Back returns to it.
                                    otpIntent.putExtra("tpin", tpinInput.getText().toString().trim());
                                    otpIntent.putExtra("msg", "" + data.getErrorMsg());
                                    otpIntent.putExtra("strFormatedAcct", fromAcctNoFormatted);
                                    otpIntent.putExtra("fromAcctNo", fromAcctNo);
                                    otpIntent.putExtra("fromBrCode", fromBrCode);
                                    otpIntent.putExtra("fromMobile", fromMobile);
                                    otpIntent.putExtra("fromMmid", fromMmid);
                                    otpIntent.putExtra("toAcctNo", toAcctNo);
                                    otpIntent.putExtra("toAcctNoFormatted", toAcctNoFormatted);
                                    otpIntent.putExtra("toIfsc", toIfsc);
                                    otpIntent.putExtra("toBrCode", toBrCode);
                                    otpIntent.putExtra("toMobile", "");
                                    otpIntent.putExtra("toMmid", "");
                                    otpIntent.putExtra("txAmt", txAmt);
                                    otpIntent.putExtra("txNaration", txNaration);
                                    otpIntent.putExtra("BenDetails", "");

                                    startActivity(otpIntent);
                                    return;
                                } else if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Wrong TPIN")) {
                                    MessageDialog messageDialog = new MessageDialog(ActivityLoanPaymentConfirm.this,
                                            ValidationConstants.failStatus,
                                            getResources().getString(R.string.strFail), data.getErrorMsg());
                                    messageDialog.show();
                                    return;
                                } else if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                                    // The customer number and name are wiped and isFirstKey is set
                                    // to "T" before the dialog appears. The dialog is created with
                                    // the registerAction code.
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                                    MessageDialog messageDialog = new MessageDialog(ActivityLoanPaymentConfirm.this,
                                            ValidationConstants.registerAction,
                                            getResources().getString(R.string.strFail), data.getErrorMsg());
                                    messageDialog.show();
                                    return;
                                }
                                // Any other failure text goes to the message screen marked as
                                // failed. startActivity and finish below then end this screen.
                                successIntent = new Intent(ActivityLoanPaymentConfirm.this, ActivitySuccessMsg.class);
                                successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                successIntent.putExtra("strMsg", "" + response.body().getErrorMsg());
                                successIntent.putExtra("strStatus", getResources().getString(R.string.strFail));
                                successIntent.putExtra("status", false);
                            } else {
                                // No fund status object in the reply: the same failure screen is
                                // shown with the server's message.
                                successIntent = new Intent(ActivityLoanPaymentConfirm.this, ActivitySuccessMsg.class);
                                successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                successIntent.putExtra("strMsg", "" + response.body().getErrorMsg());
                                successIntent.putExtra("strStatus", getResources().getString(R.string.strFail));
                                successIntent.putExtra("status", false);
                            }
                            startActivity(successIntent);
                            finish();
                            return;
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            return;
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } else {
                    // No body in the reply: the message shows the HTTP reason and code, for
                    // example "<strNoNwResp> : Not Found(404)". valid is still false here.
                    successIntent = new Intent(ActivityLoanPaymentConfirm.this, ActivitySuccessMsg.class);
                    successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    successIntent.putExtra("strMsg", getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    successIntent.putExtra("strStatus", getResources().getString(R.string.strFail));
                }
                // This tail is reached only from the isValidateBen "N" success branch and the
                // null-body branch. All other branches return earlier.
                successIntent.putExtra("status", valid);
                startActivity(successIntent);
                finish();
            }
        }, new ProcessDialog(ActivityLoanPaymentConfirm.this, "CD", getResources().getString(R.string.menuTransfer), getResources().getString(R.string.processFundTx)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar's Up button is enabled, and onOptionsItemSelected handles it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loanpayment_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        amountView = (TextView) findViewById(R.id.txtAmt);
        narationView = (TextView) findViewById(R.id.txtNaration);
        toAcctView = (TextView) findViewById(R.id.txtToAcct);
        ifscView = (TextView) findViewById(R.id.txtIfsc);
        fromAcctView = (TextView) findViewById(R.id.txtFromAcct);
        tpinInput = (EditText) findViewById(R.id.txtTpin);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        Intent intent = getIntent();
        // The extra keys must match the caller exactly, including "FromAcctNoFormatted" with a
        // capital F and "strFromBrCode". If reading or displaying the extras throws, the error is
        // logged and the screen still opens with whatever was set.
        try {
            fromAcctNoFormatted = intent.getStringExtra("FromAcctNoFormatted");
            fromAcctNo = intent.getStringExtra("fromAcctNo");
            fromBrCode = intent.getStringExtra("strFromBrCode");
            fromMmid = intent.getStringExtra("fromMmid");
            fromMobile = intent.getStringExtra("fromMobile");
            toBrCode = intent.getStringExtra("toBrCode");
            toAcctNo = intent.getStringExtra("toAcctNo");
            toAcctNoFormatted = intent.getStringExtra("toAcctNoFormatted");
            toIfsc = intent.getStringExtra("toIfsc");
            txAmt = intent.getStringExtra("txAmt");
            txNaration = intent.getStringExtra("txNaration");

            fromAcctView.setText(fromAcctNoFormatted);
            amountView.setText(txAmt);
            ifscView.setText(toIfsc);
            narationView.setText(txNaration);
            toAcctView.setText(toAcctNoFormatted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The payment request is sent only when validateTpin passes. Otherwise the error stays on
        // the TPIN field.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateTpin()) {
                    submitPayment();
                }
            }
        });
    }

    /**
     * Up closes this screen. The item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
