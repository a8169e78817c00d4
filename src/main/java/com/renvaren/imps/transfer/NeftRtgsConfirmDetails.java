/*
 * Shows a confirmation screen for a transfer whose details arrive as intent extras, asks for a
 * TPIN, and sends the transfer request to the server. onCreate copies the extras into string
 * fields and read-only labels. The submit button runs validateTpin, which reads the TPIN and
 * copies the shown details back into the same fields; submitTransfer then builds the request from
 * those fields. The server reply decides the next screen. On success, or when the reply asks for
 * the OTP popup, the same set of extras goes to NeftRtgsGetOtp; other failures show a dialog or
 * open ActivitySuccessMsg with a failure status.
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
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Transfer details live in plain string fields shared by onCreate, validateTpin and
 * submitTransfer. The fields start as empty strings, but onCreate overwrites them with
 * getStringExtra results, which are null for any extra the caller did not supply.
 */
public class NeftRtgsConfirmDetails extends BaseActivity {
    TextInputLayout tpinLayout;
    TextView txTypeLabel,benDetailsLabel,amountLabel,narrationLabel,toAccountLabel,ifscLabel,fromAccountLabel,payTypeLabel,benNameLabel;
    LinearLayout p2aLayout,benBankLayout;
    EditText tpinInput;
    Button submitButton;
    /**
     * The extra keys read in onCreate, such as "txAmt" and "txNaration", are written again under
     * the same spellings when forwarding to the OTP screen, so a renamed key must be changed at
     * both ends.
     */
    String requestCode="",payType="",payOption="",fromBranchCode="",fromMobile="",fromMmid="",fromAcctNo="",toAcctNo="",toIfsc="",txAmount="",txNarration="",tpinValue="",formattedAcct="",benDetailsData="",beneficiaryName="";
    /**
     * Removes both the message and the reserved error space from the TPIN field, so each
     * validation starts without a stale error.
     */
    public void clearTpinError(){
        tpinLayout.setError(null);
        tpinLayout.setErrorEnabled(false);
    }
    /**
     * Returns true only when the trimmed TPIN has at least four characters; for example "12 "
     * trims to "12", fails, and sets the error text. The four reads before the check refresh the
     * destination account, IFSC, amount and narration from their labels, so submitTransfer sends
     * what the screen shows. They run even when validation fails.
     */
    public boolean validateTpin(){
        clearTpinError();
        tpinValue=tpinInput.getText().toString().trim();
        toAcctNo=toAccountLabel.getText().toString().trim();
        toIfsc=ifscLabel.getText().toString().trim();
        txAmount=amountLabel.getText().toString().trim();
        txNarration=narrationLabel.getText().toString().trim();
        // Any length of four or more passes; no upper bound or digit check is applied here.
        if(tpinValue.equalsIgnoreCase("") || tpinValue.length()<4){
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        }
        return true;
    }
    /**
     * Builds a keyed parameter list from session prefs and the fields, then sends it under the
     * service named by requestCode. ApiClient receives the ProcessDialog created below together
     * with the listener, and the reply is handled in that listener.
     */
    public void submitTransfer(){
        RequestParam requestParam=new RequestParam();
        List<KeyValueModel> requestList=new ArrayList<>();

        // Customer number and device id come from encrypted session prefs, not from the intent.
        // The "" + prefix on the device id turns a null result into the text "null".
        requestList.add(new KeyValueModel(RequestKeys.keyCustomerNo,SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        requestList.add(new KeyValueModel(RequestKeys.keyrDt,""+SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey )));

        requestList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        requestList.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, fromBranchCode));
        requestList.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
        requestList.add(new KeyValueModel(RequestKeys.keyMOBILENO, fromMobile));
        requestList.add(new KeyValueModel(RequestKeys.keyMMID, fromMmid));
        // Beneficiary MMID and mobile are sent as empty strings; the beneficiary is given in this
        // request only by account number and IFSC.
        requestList.add(new KeyValueModel(RequestKeys.keyBENMMID, ""));
        requestList.add(new KeyValueModel(RequestKeys.keyBENMOBNO, ""));
        requestList.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, toAcctNo));
        requestList.add(new KeyValueModel(RequestKeys.keyBENIFSC, toIfsc));
        requestList.add(new KeyValueModel(RequestKeys.keyAMOUNT, txAmount));
        requestList.add(new KeyValueModel(RequestKeys.keyPType, payType));
        requestList.add(new KeyValueModel(RequestKeys.keyPOption, payOption));
        requestList.add(new KeyValueModel(RequestKeys.keyOTP, "strOTP"));
        requestList.add(new KeyValueModel(RequestKeys.keyREMARK, txNarration));
        // The TPIN is read from the input again instead of from tpinValue; both hold the same
        // trimmed text because validateTpin runs just before this method.
        requestList.add(new KeyValueModel(RequestKeys.keyTPIN, tpinInput.getText().toString().trim()));
        requestList.add(new KeyValueModel(RequestKeys.keyBENEFICIARYNAME, beneficiaryName));
        // requestCode came from the "reqCode" extra and is forwarded again under that key on the
        // paths that open the OTP screen.
        requestParam.setService(requestCode);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(requestList);
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable error) {
                // A transport failure only shows a dialog. The activity stays open, so pressing
                // submit again repeats the whole request.
                MessageDialog msg=new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus,getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                msg.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();
                // A null body falls to the final else, which reports the HTTP message and code
                // instead of a server message.
                if (response.body() != null) {
                    responseParam = response.body();
                    // On status true, every detail plus the server message and the TPIN go to
                    // NeftRtgsGetOtp. Unlike the failure screens, this path does not finish the
                    // confirmation activity.
                    if (responseParam.isStatus()) {
                        //proceed to the OTP screen
                        Intent intent = new Intent(NeftRtgsConfirmDetails.this, NeftRtgsGetOtp.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
                        // task, the activities above it are cleared and that instance receives
                        // this intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("reqCode", requestCode);
                        intent.putExtra("payType", payType);
                        intent.putExtra("payOp", payOption);
                        intent.putExtra("tpin", tpinValue);
                        intent.putExtra("msg", "" + responseParam.getErrorMsg());
                        intent.putExtra("strFormatedAcct", formattedAcct);
                        intent.putExtra("fromAcctNo", fromAcctNo);
                        intent.putExtra("fromBrCode", fromBranchCode);
                        intent.putExtra("fromMobile", fromMobile);
                        intent.putExtra("fromMmid", fromMmid);
                        intent.putExtra("toAcctNo", toAcctNo);
                        intent.putExtra("toIfsc", toIfsc);
                        intent.putExtra("txAmt", txAmount);
                        intent.putExtra("txNaration", txNarration);
                        intent.putExtra("BenDetails", benDetailsData);
                        intent.putExtra("txBenName", beneficiaryName);
                        startActivity(intent);
                    } else {
                        //display error msg

                        try {
                            // The fund status is stored in the reply's hash map as an untyped
                            // object. Writing it to JSON and reading it back with a TypeReference
                            // converts it into a FundTxStatus.
                            ObjectMapper jsonMapper=new ObjectMapper();
                            Object obj=response.body().getHashMap().get(RequestKeys.keyfundStatus);
                            // When the reply has no fund status entry, the generic failure screen
                            // in the else branch is shown.
                            if(obj!=null) {
                                FundTxStatus fundTxStatus=jsonMapper.readValue(jsonMapper.writeValueAsString(obj),new TypeReference<FundTxStatus>(){});
                                //invalid OTP popup requested: go to the OTP screen again
                                if(fundTxStatus.getInvalidOTPpopupmsg()!=null && fundTxStatus.getInvalidOTPpopupmsg().equalsIgnoreCase("Y")) {
                                    Intent neftrtgsGetOTPIntent = new Intent(NeftRtgsConfirmDetails.this, NeftRtgsGetOtp.class);
                                    neftrtgsGetOTPIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    neftrtgsGetOTPIntent.putExtra("reqCode", requestCode);
                                    neftrtgsGetOTPIntent.putExtra("payType", payType);
                                    neftrtgsGetOTPIntent.putExtra("payOp", payOption);
                                    neftrtgsGetOTPIntent.putExtra("tpin", tpinValue);
                                    neftrtgsGetOTPIntent.putExtra("msg", "" + responseParam.getErrorMsg());
                                    neftrtgsGetOTPIntent.putExtra("strFormatedAcct", formattedAcct);
                                    neftrtgsGetOTPIntent.putExtra("fromAcctNo", fromAcctNo);
                                    neftrtgsGetOTPIntent.putExtra("fromBrCode", fromBranchCode);
                                    neftrtgsGetOTPIntent.putExtra("fromMobile", fromMobile);
                                    neftrtgsGetOTPIntent.putExtra("fromMmid", fromMmid);
                                    neftrtgsGetOTPIntent.putExtra("toAcctNo", toAcctNo);
                                    neftrtgsGetOTPIntent.putExtra("toIfsc", toIfsc);
                                    neftrtgsGetOTPIntent.putExtra("txAmt", txAmount);
                                    neftrtgsGetOTPIntent.putExtra("txNaration", txNarration);
                                    neftrtgsGetOTPIntent.putExtra("BenDetails", benDetailsData);
                                    neftrtgsGetOTPIntent.putExtra("txBenName", beneficiaryName);

                                    startActivity(neftrtgsGetOTPIntent);
                                    return;
                                }
                                else{
                                    // Failure messages are matched by substring, so the server
                                    // text must contain "Wrong TPIN" exactly. This case only shows
                                    // a dialog and keeps the screen open for another TPIN attempt.
                                    if(response.body()!=null && response.body().getErrorMsg()!=null && response.body().getErrorMsg().contains("Wrong TPIN") ){
                                        MessageDialog msg=new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus,getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                                        msg.show();
                                        return;
                                    }
                                    else if(response.body()!=null && response.body().getErrorMsg()!=null && response.body().getErrorMsg().contains("Mobile banking has locked") ){
                                        // A "Mobile banking has locked" reply clears the stored
                                        // customer number and name and sets the first-run flag to
                                        // "T". The dialog then uses the registerAction status
                                        // instead of failStatus.
                                        SessionPrefs.putEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey,"");
                                        SessionPrefs.putEncryptedPref(getApplicationContext(),SessionPrefs.custNameKey,"");
                                        SessionPrefs.putEncryptedPref(getApplicationContext(),SessionPrefs.isFirstKey,"T");
                                        MessageDialog msg=new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.registerAction,getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                                        msg.show();
                                        return;
                                    }
                                    // Any other failure replaces this screen with
                                    // ActivitySuccessMsg, carrying status false and the server
                                    // message. finish() removes the confirmation screen from the
                                    // back stack.
                                    Intent intent = new Intent(NeftRtgsConfirmDetails.this, ActivitySuccessMsg.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("strMsg", "" + response.body().getErrorMsg());
                                    intent.putExtra("strStatus", getResources().getString(R.string.strFail));
                                    intent.putExtra("status", false);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                            else{

                                // The same failure screen is shown when the reply carries no fund
                                // status entry.
                                Intent intent = new Intent(NeftRtgsConfirmDetails.this, ActivitySuccessMsg.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("strMsg", "" + response.body().getErrorMsg());
                                intent.putExtra("strStatus", getResources().getString(R.string.strFail));
                                intent.putExtra("status", false);
                                startActivity(intent);
                                finish();


                            }
                        }catch(JsonParseException jpe){
                            jpe.printStackTrace();
                            new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                        }catch(JsonMappingException jme){
                            jme.printStackTrace();
                            new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                        }catch(IOException ioException){
                            ioException.printStackTrace();
                            new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                            new MessageDialog(NeftRtgsConfirmDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                        }

                    }

                }
                //not a valid response
                else {
                    // The message joins strNoNwResp with the HTTP message and code. For example, a
                    // 404 reply with message "Not Found" appends " : Not Found(404)".
                    Intent intent = new Intent(NeftRtgsConfirmDetails.this, ActivitySuccessMsg.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("strMsg", ""+getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+ response.code()+")");
                    intent.putExtra("strStatus", getResources().getString(R.string.strFail));
                    intent.putExtra("status", false);
                    startActivity(intent);
                    finish();

                }
            }


        }, new ProcessDialog(NeftRtgsConfirmDetails.this,"CD",getResources().getString(R.string.menuTransfer),getResources().getString(R.string.processFundTx))
        );


    }

    /**
     * Binds the views, copies the intent extras into the fields and labels, and wires the submit
     * button. The listener is set after the try block, so it is attached even if reading the
     * extras throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftrtgs_confirm);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        txTypeLabel=(TextView) findViewById(R.id.txtTxType);
        benDetailsLabel=(TextView) findViewById(R.id.txtBenDetails);
        p2aLayout=(LinearLayout)findViewById(R.id.layp2a);
        benBankLayout=(LinearLayout)findViewById(R.id.laybenbank);
        amountLabel=(TextView) findViewById(R.id.txtAmt);
        narrationLabel=(TextView) findViewById(R.id.txtNaration);
        toAccountLabel=(TextView) findViewById(R.id.txtToAcct);
        ifscLabel=(TextView) findViewById(R.id.txtIfsc);
        fromAccountLabel=(TextView) findViewById(R.id.txtFromAcct);
        tpinInput=(EditText) findViewById(R.id.txtTpin);
        payTypeLabel=(TextView) findViewById(R.id.txtPayType);
        benNameLabel=(TextView) findViewById(R.id.txtBenName);
        submitButton=(Button) findViewById(R.id.btnSubmit);
        Intent intent=getIntent();
        try {
            // A missing extra leaves its field null rather than the empty default, and
            // setText(null) then shows an empty label. validateTpin later restores strings for the
            // four fields it reads from labels; the sender-side fields stay null.
            requestCode=intent.getStringExtra("reqCode");
            payType=intent.getStringExtra("payType");
            payOption=intent.getStringExtra("payOp");
            formattedAcct=intent.getStringExtra("strFormatedAcct");
            fromAcctNo=intent.getStringExtra("fromAcctNo");
            fromBranchCode=intent.getStringExtra("fromBrCode");
            fromMobile=intent.getStringExtra("fromMobile");
            fromMmid=intent.getStringExtra("fromMmid");
            toAcctNo = intent.getStringExtra("toAcctNo");
            toIfsc = intent.getStringExtra("toIfsc");
            txAmount = intent.getStringExtra("txAmt");
            txNarration = intent.getStringExtra("txNaration");
            benDetailsData=intent.getStringExtra("BenDetails");
            beneficiaryName=intent.getStringExtra("txBenName");

            // The string resource isValidateBen sets the default visibility of the beneficiary
            // bank block: "N", in either case, hides it, and any other value shows it.
            if (getResources().getString(R.string.isValidateBen).equalsIgnoreCase("N")) {
                benBankLayout.setVisibility(View.GONE);
            } else {
                benBankLayout.setVisibility(View.VISIBLE);
            }

            //display beneficiary details only if not null
            if(!AppUtils.isBlankOrNull(benDetailsData)){
                benBankLayout.setVisibility(View.VISIBLE);
                benDetailsLabel.setText(""+benDetailsData);
            }

            payTypeLabel.setText(payType);
            fromAccountLabel.setText(formattedAcct);
            toAccountLabel.setText(toAcctNo);
            ifscLabel.setText(toIfsc);
            amountLabel.setText(txAmount);
            narrationLabel.setText(txNarration);
            benNameLabel.setText(beneficiaryName);

        }catch(Exception ex){
            ex.printStackTrace();
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateTpin()) {
                    submitTransfer();
                }
            }
        });



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, yet the item is still passed to the superclass, and
        // its result is the one returned.
        if (item.getItemId()==android.R.id.home) {
            //go back
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
