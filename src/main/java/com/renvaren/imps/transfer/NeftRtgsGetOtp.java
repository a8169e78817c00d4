/*
 * Collects a one-time code for an account-to-account transfer and submits the transfer to the
 * server. onCreate copies the transfer details from the launching intent into fields, shows the
 * passed message and sets the pin view's length. The submit button reads the pin, validateOtp
 * checks it, and sendTransferRequest packs the fields into one keyed request sent through
 * ApiClient. A true status passes the fields, plus the reference and date from the reply, to
 * openReceipt, which opens TransactionReceipts; a false status or an empty reply opens
 * ActivitySuccessMsg in a failure state, and then this screen closes. A network failure only shows
 * a dialog and leaves the screen open for another try.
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

public class NeftRtgsGetOtp extends BaseActivity {

    Pinview pinView;
    TextView messageView, resendView;
    Button submitButton;
    /**
     * Read once when the activity is built; the same value sets the pin view's length and the
     * minimum length validateOtp accepts.
     */
    int pinLength = Constants.otpLength;

    /**
     * Shown above the pin entry; it comes from the "msg" extra.
     */
    String message = "";

    //transaction data
    String tpin = "", otp = "", reqCode = "", fromAcctBrCode = "", payType = "", payOp = "";
    /**
     * onCreate overwrites the empty defaults, and getStringExtra returns null for any missing
     * extra, so these fields can be null by the time they are sent.
     */
    String fromMobile = "", fromMmid = "", fromAcctNo = "", toAcctNo = "",
            toIfsc = "", txAmt = "", txNaration = "";

    /**
     * strBenDtl only goes on to the receipt, while strBenName is sent in the request and also
     * shown on the receipt.
     */
    String strBenDtl = "", strBenName = "";

    String strAcctNoFormated = "", strOpt = "";

    /**
     * Builds the receipt intent from this screen's fields plus the values passed in from the
     * reply. toMobile and toMmid are sent empty because this flow carries an account and an IFSC
     * instead.
     */
    public void openReceipt(String strRrn, String strDateTime, String status, String msg){
        Intent nextscreen = new Intent(NeftRtgsGetOtp.this,TransactionReceipts.class);
        nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // pass the required data
        nextscreen.putExtra("txType",reqCode);
        nextscreen.putExtra("toAcctNo",toAcctNo);
        nextscreen.putExtra("toIfsc",toIfsc);
        nextscreen.putExtra("toMobile","");
        nextscreen.putExtra("toMmid","");
        nextscreen.putExtra("txAmt",txAmt);
        // The "" + prefix turns a null beneficiary detail into the text "null".
        nextscreen.putExtra("BenDetails","" + strBenDtl);
        nextscreen.putExtra("status",status);
        nextscreen.putExtra("rrn",strRrn);
        nextscreen.putExtra("dateTime",strDateTime);
        nextscreen.putExtra("msg",msg);
        nextscreen.putExtra("BenName",strBenName);
        startActivity(nextscreen);
    }

    /**
     * Only the length is checked, not the content. If pinLength were 6, a 5-character entry would
     * show the dialog and return false, and 6 or more characters would pass.
     */
    public boolean validateOtp(){

        if(otp == null || otp.equalsIgnoreCase("") || otp.length() < pinLength) {

            MessageDialog messageDialog = new MessageDialog(NeftRtgsGetOtp.this,
                    "CD",
                    getResources().getString(R.string.strFail),
                    getResources().getString(R.string.txtValidVerificationCode));
            messageDialog.show();
            return false;
        }

        return true;
    }

    /**
     * Every value is read from the fields when this runs, so otp must already be set; the submit
     * handler sets it just before calling. Each KeyValueModel is added to the list in the same
     * order as the lines below.
     */
    public void sendTransferRequest() {

        RequestParam requestParam = new RequestParam();

        List<KeyValueModel> list = new ArrayList<KeyValueModel>();

        //cust no
        list.add(new KeyValueModel(RequestKeys.keyCustomerNo,SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));

        //mac or device id
        // The "" + prefix sends "null" as text if no device id is stored; setDeviceId below
        // receives the raw value instead.
        list.add(new KeyValueModel(RequestKeys.keyrDt,"" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));

        //session id
        // Read when the request is built, so it carries whatever session id Constants holds at
        // that moment.
        list.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS,Constants.sessionId));

        //fromAccount Branch Code
        list.add(new KeyValueModel(RequestKeys.keyBRANCHCODE,fromAcctBrCode));

        //fromAccount
        list.add(new KeyValueModel(RequestKeys.keyACCOUNTNO,fromAcctNo));

        //FromMobile
        list.add(new KeyValueModel(RequestKeys.keyMOBILENO,fromMobile));

        //fromMmid
        list.add(new KeyValueModel(RequestKeys.keyMMID,fromMmid));

        //toMmid
        list.add(new KeyValueModel(RequestKeys.keyBENMMID,""));

        //toMobile
        list.add(new KeyValueModel(RequestKeys.keyBENMOBNO,""));

        //toAccount
        list.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER,toAcctNo));

        //toIfsc
        list.add(new KeyValueModel(RequestKeys.keyBENIFSC,toIfsc));

        //amount
        list.add(new KeyValueModel(RequestKeys.keyAMOUNT,txAmt));

        //payment type
        list.add(new KeyValueModel(RequestKeys.keyPType,payType));

        //payment option
        list.add(new KeyValueModel(RequestKeys.keyPOption,payOp));

        //otp
        list.add(new KeyValueModel(RequestKeys.keyOTP,otp));

        //remark
        list.add(new KeyValueModel(RequestKeys.keyREMARK,txNaration));

        //tpin
        list.add(new KeyValueModel(RequestKeys.keyTPIN,tpin));

        //ben name
        list.add(new KeyValueModel(RequestKeys.keyBENEFICIARYNAME,strBenName));


        // The service name is whatever reqCode the caller passed, so the caller decides which
        // transfer service this screen invokes.
        requestParam.setService(reqCode);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(list);

        // A ProcessDialog titled with the transfer menu text is passed to the API call together
        // with the listener.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable error) {

                // Unlike the reply branches, this one does not call finish(), so the entered code
                // and fields stay and the user can submit again.
                MessageDialog messageDialog = new MessageDialog(NeftRtgsGetOtp.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                Intent nextscreen;

                // A null body means no reply could be parsed. The else branch then shows the HTTP
                // reason and code, formatted as the no-response text, then " : ", the message and
                // the code in brackets, e.g. " : Internal Server Error(500)".
                if (response.body() != null) {

                    // A true status means the transfer went through. "rrn" and "date" from the
                    // response map become the receipt's reference and timestamp. Like the
                    // failure branches, this branch calls finish().
                    if(response.body().isStatus()) {

                        // on success open the receipt, otherwise show the error message screen
                        Object rrn = response.body().getHashMap().get("rrn");
                        // Objects.toString falls back to "" when a key is absent, so a missing
                        // reference or date shows blank instead of "null".
                        Object date = response.body().getHashMap().get("date");

                        openReceipt(Objects.toString(rrn, ""), Objects.toString(date, ""), "SUCCESS","SUCCESS");
                        finish();

                    } else {

                        // A false status shows the server's error text; the "" + prefix shows
                        // "null" if that text is missing.
                        nextscreen = new Intent(NeftRtgsGetOtp.this,ActivitySuccessMsg.class);
                        nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // pass the message and making status as false
                        nextscreen.putExtra("strMsg","" + response.body().getErrorMsg());
                        nextscreen.putExtra("strStatus",getResources().getString(R.string.strFail));
                        // The boolean false is passed under "status" and the fail string under
                        // "strStatus".
                        nextscreen.putExtra("status",false);
                        startActivity(nextscreen);
                        finish();
                    }

                } else {
                    nextscreen = new Intent(NeftRtgsGetOtp.this,ActivitySuccessMsg.class);
                    nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // pass the message and making status as false
                    nextscreen.putExtra("strMsg","" + getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    nextscreen.putExtra("strStatus",getResources().getString(R.string.strFail));
                    nextscreen.putExtra("status",false);
                    startActivity(nextscreen);
                    finish();
                }
            }
        }, new ProcessDialog(NeftRtgsGetOtp.this,
                "CD",
                getResources().getString(R.string.menuTransfer),
                getResources().getString(R.string.processFundTx)));
    }

    /**
     * Reads all transfer data from the launching intent before wiring the submit button, so the
     * fields are filled before any request can be built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        pinView = (Pinview) findViewById(R.id.pinview);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        messageView = (TextView) findViewById(R.id.txt);
        resendView = (TextView) findViewById(R.id.txtDidntget);

        Intent intent = getIntent();

        // getStringExtra returns null for a missing key rather than throwing, so an absent extra
        // leaves its field null and does not reach the catch.
        try {

            reqCode = intent.getStringExtra("reqCode");

            payType = intent.getStringExtra("payType");
            payOp = intent.getStringExtra("payOp");

            message = intent.getStringExtra("msg");

            tpin = intent.getStringExtra("tpin");

            strAcctNoFormated = intent.getStringExtra("strFormatedAcct");
            fromAcctNo = intent.getStringExtra("fromAcctNo");
            fromAcctBrCode = intent.getStringExtra("fromBrCode");

            fromMobile = intent.getStringExtra("fromMobile");
            fromMmid = intent.getStringExtra("fromMmid");

            toAcctNo = intent.getStringExtra("toAcctNo");
            toIfsc = intent.getStringExtra("toIfsc");

            txAmt = intent.getStringExtra("txAmt");
            txNaration = intent.getStringExtra("txNaration");

            strBenDtl = intent.getStringExtra("BenDetails");
            strBenName = intent.getStringExtra("txBenName");

        }catch (Exception ex){

            ex.printStackTrace();


        }


        messageView.setText(message);

        // Keeps the number of input boxes equal to the minimum length validateOtp requires.
        pinView.setPinLength(pinLength);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is read on each tap, so a corrected entry is used on the next try; if
                // validation fails, no request is sent.
                otp = pinView.getValue();

                if(validateOtp())
                    sendTransferRequest();
            }
        });

    }

    /**
     * The up arrow closes this screen and returns to the screen that launched it; the entered code
     * is discarded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                //if home button is pressed
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
