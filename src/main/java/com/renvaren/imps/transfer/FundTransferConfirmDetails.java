/*
 * Shows a fund transfer's details for review, takes the TPIN and submits the transfer. onCreate
 * copies the transfer values from intent extras into fields and onto the screen. The submit button
 * runs validateInputs, which reads the displayed values back into those fields and checks the
 * TPIN, and then submitTransfer, which sends them under the service code held in txType. The
 * response decides the next screen: a receipt, a success or failure message screen, the OTP
 * screen, or an error dialog. The OTP screen is handed the same extra keys this screen reads in
 * onCreate, plus tpin and msg, so it receives the whole transfer.
 */
package com.renvaren.imps.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.JsonParseException;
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
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class FundTransferConfirmDetails extends BaseActivity {

    TextInputLayout tpinLayout;
    TextView txTypeText;
    TextView mobileText;
    TextView mmidText;
    TextView toAcctText;
    TextView ifscText;
    TextView amountText;
    TextView narrationText;
    TextView fromAcctText;
    TextView benDetailsText;
    EditText tpinInput;
    Button submitButton;

    LinearLayout p2pLayout;
    LinearLayout p2aLayout;
    LinearLayout benBankLayout;

    /**
     * Replaced in onCreate by the txType extra; it is sent as the request's service code and
     * decides whether the p2p or the p2a detail block is shown.
     */
    String txType = Constants.p2aMode;
    String fromBranchCode = "";
    String fromMobile = "";
    String fromMmid = "";
    String toMobile = "";
    String toMmid = "";
    String fromAcctNo = "";
    String toAcctNo = "";
    String toIfsc = "";
    String amount = "";
    String narration = "";
    /**
     * Holds the trimmed TPIN set by validateInputs; it is forwarded to the OTP screen but is not
     * the value put in the request.
     */
    String tpin = "";
    /**
     * Display text for the source account; it is shown and forwarded to the OTP screen but is not
     * sent in the transfer request.
     */
    String formattedAcct = "";
    String benDetails = "";

    /**
     * Opens the receipt screen for a successful transfer using the current beneficiary and amount
     * fields plus the given rrn, date, status and message; the caller finishes this screen
     * afterwards.
     */
    public void openReceipt(String rrn, String date, String status, String msg){
        Intent txReceipt = new Intent(FundTransferConfirmDetails.this, TransactionReceipts.class);
        // With CLEAR_TOP, if a receipt screen is already in the task, the activities above it are
        // cleared instead of stacking a second copy.
        txReceipt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        txReceipt.putExtra("txType",txType);
        txReceipt.putExtra("toAcctNo",toAcctNo);
        txReceipt.putExtra("toIfsc",toIfsc);
        txReceipt.putExtra("toMobile",toMobile);
        txReceipt.putExtra("toMmid",toMmid);
        txReceipt.putExtra("txAmt",amount);
        txReceipt.putExtra("BenDetails",benDetails);
        txReceipt.putExtra("status",status);
        txReceipt.putExtra("rrn",rrn);
        txReceipt.putExtra("dateTime",date);
        txReceipt.putExtra("msg",msg);

        startActivity(txReceipt);
    }

    public void clearTpinError(){
        tpinLayout.setError(null);
        // Turning error display off as well as clearing the text stops a message from an earlier
        // attempt from staying on screen.
        tpinLayout.setErrorEnabled(false);
    }

    /**
     * Refreshes the transfer fields from the displayed text views and accepts the input only when
     * the trimmed TPIN has at least four characters.
     */
    public boolean validateInputs(){
        clearTpinError();

        tpin = tpinInput.getText().toString().trim();
        toMobile = mobileText.getText().toString().trim();
        toMmid = mmidText.getText().toString().trim();
        toAcctNo = toAcctText.getText().toString().trim();
        toIfsc = ifscText.getText().toString().trim();
        amount = amountText.getText().toString().trim();
        // The narration is read from its text view, so an empty narration that onCreate displayed
        // as "-" is sent as the remark "-".
        narration = narrationText.getText().toString().trim();

        // With the input "123" the length check fails and the error shows, while " 1234 " trims to
        // "1234" and passes; the check tests length only, not the kind of characters.
        if(tpin.equalsIgnoreCase("")||tpin.length()<4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        }
        return true;
    }

    /**
     * Builds the transfer request from session values and the transfer fields and sends it. In
     * onResponseSuccess, every path either opens another screen or shows a dialog, and only some
     * of them finish this screen.
     */
    public void submitTransfer(){
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, ""+ SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        // The source account details come from the intent extras; validateInputs does not change
        // them, so they are sent exactly as received.
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, fromBranchCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyMOBILENO, fromMobile));
        params.add(new KeyValueModel(RequestKeys.keyMMID, fromMmid));
        params.add(new KeyValueModel(RequestKeys.keyBENMMID, toMmid));
        params.add(new KeyValueModel(RequestKeys.keyBENMOBNO, toMobile));
        params.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, toAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyBENIFSC, toIfsc));
        params.add(new KeyValueModel(RequestKeys.keyAMOUNT, amount));
        // The OTP key is sent with a fixed literal value, since this screen has no OTP input.
        params.add(new KeyValueModel(RequestKeys.keyOTP, "strOTP"));
        params.add(new KeyValueModel(RequestKeys.keyREMARK, narration));
        // The TPIN sent here is the raw input text, not the trimmed tpin field used for validation
        // and for the OTP screen.
        params.add(new KeyValueModel(RequestKeys.keyTPIN, tpinInput.getText().toString()));

        // The service code is txType itself, so the same method submits both p2p and p2a
        // transfers.
        requestParam.setService(txType);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable error) {
                MessageDialog dialog = new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail),getResources().getString(R.string.strNwCallFail));
                dialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                Intent activitySuccessMsg;
                // Set to true only on the server's success status; it reaches the shared
                // startActivity call at the end only through the isValidateBen "N" success path or
                // the null-body path.
                boolean status = false;
                ResponseParam responseParams = new ResponseParam();

                if(response.body()!=null)
                {
                    responseParams = response.body();
                    if(responseParams.isStatus()){
                        status = true;
                        // Unless isValidateBen is "N", success opens the receipt using rrn and
                        // date from the response map. It finishes this screen, so Back from the
                        // receipt cannot submit the transfer again.
                        if(!(FundTransferConfirmDetails.this.getResources().getString(R.string.isValidateBen)).equalsIgnoreCase("N")){
                            Object rrn = response.body().getHashMap().get("rrn");
                            Object date = response.body().getHashMap().get("date");
                            // Objects.toString maps a missing rrn or date to an empty string, so
                            // the receipt receives "" rather than null.
                            openReceipt(Objects.toString(rrn, ""), Objects.toString(date, ""), "SUCCESS", "SUCCESS");
                            finish();
                            return;
                        }
                        // Reached on success only when isValidateBen is "N"; the success message
                        // screen opens with the server's message and status true, set further
                        // down.
                        activitySuccessMsg = new Intent(FundTransferConfirmDetails.this, ActivitySuccessMsg.class);
                        activitySuccessMsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activitySuccessMsg.putExtra("strMsg", ""+response.body().getErrorMsg());
                        activitySuccessMsg.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                    }
                    else {
                        try {
                            MessageDialog dialog;
                            // The fundStatus entry in the response map decides whether the failure
                            // can be narrowed down; without it the plain failure screen is shown.
                            Object fundTxObj = response.body().getHashMap().get(RequestKeys.keyfundStatus);
                            if (fundTxObj != null) {
                                ObjectMapper mapper = new ObjectMapper();
                                // The untyped map value is written to JSON and read back as
                                // FundTxStatus; a value that cannot be mapped lands in the catch
                                // blocks below.
                                FundTxStatus fundTxStatus = mapper.readValue(mapper.writeValueAsString(fundTxObj), new TypeReference<FundTxStatus>() {
                                });

                                // An invalidOTPpopupmsg of "Y" in any case opens the OTP screen
                                // with the full transfer. The method returns without finishing, so
                                // this screen stays beneath it.
                                if(fundTxStatus.getInvalidOTPpopupmsg() != null && fundTxStatus.getInvalidOTPpopupmsg().equalsIgnoreCase("Y")) {
                                    /*Show OTP screen */
                                    Intent otpIntent = new Intent(FundTransferConfirmDetails.this, FundTransferGetOtp.class);
                                    otpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    otpIntent.putExtra("txType",txType);
                                    otpIntent.putExtra("tpin",tpin);
                                    otpIntent.putExtra("msg",""+responseParams.getErrorMsg());
                                    otpIntent.putExtra("strFormatedAcct",formattedAcct);
                                    otpIntent.putExtra("fromAcctNo",fromAcctNo);
                                    otpIntent.putExtra("fromBrCode",fromBranchCode);
                                    otpIntent.putExtra("fromMobile",fromMobile);
                                    otpIntent.putExtra("fromMmid",fromMmid);
                                    otpIntent.putExtra("toAcctNo", toAcctNo);
                                    otpIntent.putExtra("toIfsc", toIfsc);
                                    otpIntent.putExtra("toMobile", toMobile);
                                    otpIntent.putExtra("toMmid", toMmid);
                                    otpIntent.putExtra("txAmt", amount);
                                    otpIntent.putExtra("txNaration", narration);
                                    otpIntent.putExtra("BenDetails", benDetails);
                                    startActivity(otpIntent);
                                    return;
                                }
                                else if(response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Wrong TPIN")){
                                    // Show Error msg only
                                    dialog = new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg() );
                                    dialog.show();
                                    return;
                                }
                                else if(response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")){
                                    // On a locked message, the stored customer number and name are
                                    // blanked and isFirstKey is set to "T" before the dialog shows
                                    // with the registerAction code.
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                                    SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                                    // Show Error msg only
                                    dialog = new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), responseParams.getErrorMsg() );
                                    dialog.show();
                                    return;
                                }
                                else {
                                    // Any other failure that carries a fundStatus opens the
                                    // failure message screen with the server's text; the
                                    // startActivity below and the finish after the if/else handle
                                    // it.
                                    activitySuccessMsg = new Intent(FundTransferConfirmDetails.this, ActivitySuccessMsg.class);
                                    activitySuccessMsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activitySuccessMsg.putExtra("strMsg", "" + response.body().getErrorMsg());
                                    activitySuccessMsg.putExtra("strStatus", getResources().getString(R.string.strFail));
                                    activitySuccessMsg.putExtra("status", false);
                                }
                                startActivity(activitySuccessMsg);
                            } else {
                                // Without a fundStatus entry, the same failure message screen
                                // opens at once.
                                activitySuccessMsg = new Intent(FundTransferConfirmDetails.this, ActivitySuccessMsg.class);
                                activitySuccessMsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activitySuccessMsg.putExtra("strMsg", "" + response.body().getErrorMsg());
                                activitySuccessMsg.putExtra("strStatus", getResources().getString(R.string.strFail));
                                activitySuccessMsg.putExtra("status", false);
                                startActivity(activitySuccessMsg);
                            }
                            finish();
                            return;
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg()).show();
                            return;
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg()).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg()).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageDialog(FundTransferConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParams.getErrorMsg()).show();
                            return;
                        }
                    }
                }
                else
                {
                    // A null body opens the failure screen with the HTTP reason and code, for
                    // example the no-response text followed by " : Bad Gateway(502)"; status is
                    // still false here.
                    activitySuccessMsg = new Intent(FundTransferConfirmDetails.this, ActivitySuccessMsg.class);
                    activitySuccessMsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activitySuccessMsg.putExtra("strMsg", FundTransferConfirmDetails.this.getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    activitySuccessMsg.putExtra("strStatus", getResources().getString(R.string.strFail));
                }
                // Shared ending for the isValidateBen "N" success path and the null-body path;
                // both finish this screen after starting the message screen.
                activitySuccessMsg.putExtra("status", status);
                startActivity(activitySuccessMsg);
                finish();
            }
        }, new ProcessDialog(FundTransferConfirmDetails.this, "CD", getResources().getString(R.string.menuTransfer),getResources().getString(R.string.processFundTx)) );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundtx_confirm_details);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);

        txTypeText = (TextView)findViewById(R.id.txtTxType);
        benDetailsText = (TextView)findViewById(R.id.txtBenDetails);
        p2aLayout = (LinearLayout)findViewById(R.id.layp2a);
        p2pLayout = (LinearLayout)findViewById(R.id.layp2p);
        benBankLayout = (LinearLayout)findViewById(R.id.laybenbank);
        amountText = (TextView)findViewById(R.id.txtAmt);
        narrationText = (TextView)findViewById(R.id.txtNaration);
        mobileText = (TextView)findViewById(R.id.txtMob);
        mmidText = (TextView)findViewById(R.id.txtMmid);
        toAcctText = (TextView)findViewById(R.id.txtToAcct);
        ifscText = (TextView)findViewById(R.id.txtIfsc);
        fromAcctText = (TextView)findViewById(R.id.txtFromAcct);

        tpinInput = (EditText) findViewById(R.id.txtTpin);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        Intent intent = getIntent();
        try {

            txType = intent.getStringExtra("txType");
            formattedAcct = intent.getStringExtra("strFormatedAcct");
            fromAcctNo = intent.getStringExtra("fromAcctNo");
            fromBranchCode = intent.getStringExtra("fromBrCode");
            fromMobile = intent.getStringExtra("fromMobile");
            fromMmid = intent.getStringExtra("fromMmid");
            toAcctNo = intent.getStringExtra("toAcctNo");
            toIfsc = intent.getStringExtra("toIfsc");
            toMobile = intent.getStringExtra("toMobile");
            toMmid = intent.getStringExtra("toMmid");
            amount = intent.getStringExtra("txAmt");
            narration = intent.getStringExtra("txNaration");
            benDetails = intent.getStringExtra("BenDetails");

            // The beneficiary bank block is hidden when isValidateBen is "N" and shown otherwise.
            if((getResources().getString(R.string.isValidateBen)).equalsIgnoreCase("N")) {
                benBankLayout.setVisibility(View.GONE);
            }
            else{
                benBankLayout.setVisibility(View.VISIBLE);
            }

            // A non-blank benDetails extra shows the block even when isValidateBen is "N"; a blank
            // or null one leaves the choice above unchanged.
            if (!AppUtils.isBlankOrNull(benDetails)) {
                benBankLayout.setVisibility(View.VISIBLE);
                benDetailsText.setText(""+benDetails);
            }

            // Only the p2p request code shows the mobile and MMID block; any other txType shows
            // the account and IFSC block. txType must be present, because a missing extra throws
            // here and the catch below skips the rest of the screen setup.
            if(txType.equalsIgnoreCase(RequestKeys.reqCodep2pFundTransfer)){
                p2pLayout.setVisibility(View.VISIBLE);
                p2aLayout.setVisibility(View.GONE);
            }
            else{
                p2pLayout.setVisibility(View.GONE);
                p2aLayout.setVisibility(View.VISIBLE);
            }
            fromAcctText.setText(formattedAcct);
            mobileText.setText(toMobile);
            mmidText.setText(toMmid);
            toAcctText.setText(toAcctNo);
            ifscText.setText(toIfsc);
            amountText.setText(amount);

            // A null or empty narration is shown as "-", which validateInputs later reads back as
            // the remark.
            if(narration != null && !narration.equalsIgnoreCase("")){
                narrationText.setText(narration);
            }
            else {
                narrationText.setText("-");
            }
        }
        catch (Exception e){
            // The catch logs the exception and nothing more, so any views not yet filled keep
            // their layout defaults and the fields keep their last values.
            e.printStackTrace();
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the TPIN check passes; otherwise the error stays
                // on the TPIN field and nothing is sent.
                if(validateInputs()) {
                    submitTransfer();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
