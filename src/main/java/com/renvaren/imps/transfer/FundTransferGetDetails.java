/*
 * Collects the details of one fund transfer, either P2P to a mobile number and MMID or P2A to an
 * account number and IFSC, and hands them to FundTransferConfirmDetails. Source account, payee
 * option and payee are chosen in SelectActivity, which is fed through the static
 * SelectActivity.sharedItems list just before each launch. Each choice comes back to
 * onActivityResult as a "#"-joined key that is split into fields. A registered-payee choice starts
 * the asynchronous fetchPayeeList, whose callback fills payeeList and sets payeeLoaded. Submit
 * runs validateInputs, then opens the confirm screen either directly or after the
 * validateBeneficiary network call succeeds, depending on the isValidateBen string resource.
 */
package com.renvaren.imps.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.ManagePayee;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FundTransferGetDetails extends BaseActivity {

    /**
     * Replaced in onCreate by the "txType" Intent extra and compared with Constants.p2pMode and
     * Constants.p2aMode to choose which destination layout is shown and which destination fields
     * validateInputs checks.
     */
    String txType           =   Constants.p2aMode;
    /**
     * Follows txType and is sent to the confirm screen under the extra name "txType". The payee
     * picker also uses it to decide which payees qualify.
     */
    String reqCode          =   RequestKeys.reqCodep2aFundTransfer;
    /**
     * Replaced as a whole by the parsed response in fetchPayeeList. onCreate sets it to an empty
     * list, so the payee picker shows the not-found toast until a fetch succeeds.
     */
    List<ManagePayee> payeeList;
    /**
     * Set to true by both status branches of the fetchPayeeList response and set back to false
     * when the non-registered option is chosen. While it is true, an empty destination field makes
     * validateInputs show the "select registered payee" dialog instead of a field error.
     */
    boolean payeeLoaded=false;

    TextInputLayout amountLayout, mobileLayout, mmidLayout, toAcctLayout, ifscLayout;

    TextView    fromAcctView, payOptView, payeeView, txTypeView;
    LinearLayout p2pLayout, p2aLayout;

    EditText amountInput,narationInput,mobileInput,mmidInput,toAcctInput,ifscInput;
    Button submitButton;

    /**
     * The from* values change only through the account picker. The to* values are overwritten in
     * validateInputs from the text boxes, so anything typed after picking a payee is what gets
     * submitted.
     */
    String toMobile="", toMmid="", fromAcctNo="",fromBrCode="",fromMobile="",fromMmid="",toAcctNo="",toIfsc="",txAmount="";
    /**
     * payOption holds either "SELECTED" or an empty string, and only its emptiness is checked in
     * validateInputs.
     */
    String txNaration="", formattedAcct="",payOption="";

    /**
     * Branches on resultCode, not requestCode, and each branch reads the "key" and "value" extras.
     * Everything sits inside one try block, so a null data Intent or a missing "key" extra throws
     * a NullPointerException that is caught, and the method then changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            String key = "";
            String value = "";

            // Result 1 is the source account. Its key has the form branch#account#mmid#mobile,
            // built by the fromAcctView listener in onCreate.
            if (resultCode == 1) {
                key = data.getStringExtra("key");
                value = data.getStringExtra("value");
                LogUtils.logDebug("JORDAN", "Code: " + key + " Value : " + value);
                if (!key.equalsIgnoreCase("")) {
                    fromAcctView.setText(getResources().getString(R.string.txtFrom)+" : "+value);
                    // The limit of -1 keeps trailing empty strings. For example "101#123##" splits
                    // into four elements ("101", "123", "", "") rather than two, so indexes 2 and
                    // 3 still exist when MMID and mobile are blank.
                    String[] acctInfo=key.split("#", -1);
                    fromBrCode=acctInfo[0];
                    fromAcctNo=acctInfo[1];
                    fromMmid=acctInfo[2];
                    fromMobile=acctInfo[3];
                    formattedAcct=value;
                } else {
                    fromAcctView.setText(getResources().getString(R.string.txtSelectAcct));
                    fromBrCode="";
                    fromAcctNo="";
                    fromMmid="";
                    fromMobile="";
                    formattedAcct="";
                }
            } else if (resultCode == 2) {
                key = data.getStringExtra("key");
                value = data.getStringExtra("value");
                LogUtils.logDebug("JORDAN", "Pay Opt: " + key + " Value : " + value);
                if (!key.equalsIgnoreCase("")) {
                    // Set before the branch so that validation passes the option check even while
                    // the payee list is still loading.
                    payOption="SELECTED";
                    if(key.equalsIgnoreCase("1")){
                        // The fetch is asynchronous. The payee picker and the manual layouts
                        // change only in its callback, so until then the layouts stay as they
                        // were.
                        fetchPayeeList();
                    }else {
                        // For a non-registered payee the picker is hidden and payeeLoaded is
                        // cleared, so the typed details are checked field by field. Only the
                        // layout for the current mode is shown.
                        payeeView.setVisibility(View.GONE);
                        payeeLoaded=false;

                        if(txType.equalsIgnoreCase(Constants.p2pMode)){
                            p2pLayout.setVisibility(View.VISIBLE);
                            p2aLayout.setVisibility(View.GONE);
                        }else{
                            p2aLayout.setVisibility(View.VISIBLE);
                            p2pLayout.setVisibility(View.GONE);
                        }
                    }
                    payOptView.setText(value);
                } else {
                    // Clearing the option hides both entry layouts and makes validateInputs stop
                    // at the option check.
                    payOption="";
                    payOptView.setText(getResources().getString(R.string.selPayeeOption));
                    p2pLayout.setVisibility(View.GONE);
                    p2aLayout.setVisibility(View.GONE);
                }
            }else if(resultCode==3){
                key = data.getStringExtra("key");
                value = data.getStringExtra("value");
                LogUtils.logDebug("JORDAN", "Payee : " + key + " Value : " + value);
                if (!key.equalsIgnoreCase("")) {
                    payeeView.setText(value);
                    // If the key has fewer than four parts, the index exception is caught here.
                    // The fields assigned before the failure keep their new values, the rest keep
                    // their old ones, and the text boxes are still filled below.
                    try {//benmobno#benmmid#accno#ifsc
                        String[] payeeDetails = key.split("#", -1);
                        toMobile=payeeDetails[0].trim();
                        toMmid=payeeDetails[1].trim();
                        toAcctNo=payeeDetails[2].trim();
                        toIfsc=payeeDetails[3].trim();
                    }catch (Exception e){e.printStackTrace();}
                    // Copying into the text boxes matters because validateInputs reads the
                    // destination only from these boxes, even while the manual layouts are hidden.
                    mobileInput.setText(""+toMobile.trim());
                    mmidInput.setText(""+toMmid.trim());
                    toAcctInput.setText(""+toAcctNo.trim());
                    ifscInput.setText(""+toIfsc.trim());
                } else {
                    payeeView.setText(getResources().getString(R.string.selPayee));
                    toMobile="";
                    toMmid="";
                    toAcctNo="";
                    toIfsc="";
                    mobileInput.setText("");
                    mmidInput.setText("");
                    toAcctInput.setText("");
                    ifscInput.setText("");
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundtx_getdetails);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(""+getResources().getString(R.string.menuTransfer));

        amountLayout	    =   (TextInputLayout)findViewById(R.id.layAmt);
        mobileLayout	    =   (TextInputLayout)findViewById(R.id.layMob);
        mmidLayout	        =   (TextInputLayout)findViewById(R.id.layMmid);
        toAcctLayout	    =   (TextInputLayout)findViewById(R.id.layToAcct);
        ifscLayout	        =   (TextInputLayout)findViewById(R.id.layIfsc);

        fromAcctView        =   (TextView)findViewById(R.id.txtFromAcct);
        payOptView          =   (TextView)findViewById(R.id.txtPayOpt);
        payeeView           =   (TextView)findViewById(R.id.txtPayee);
        txTypeView          =   (TextView)findViewById(R.id.txtTxType);

        p2aLayout           =   (LinearLayout)findViewById(R.id.layp2a);
        p2pLayout           =   (LinearLayout)findViewById(R.id.layp2p);

        amountInput         =   (EditText)findViewById(R.id.txtAmt);
        narationInput       =   (EditText)findViewById(R.id.txtNaration);
        mobileInput         =   (EditText)findViewById(R.id.txtMob);
        mmidInput           =   (EditText)findViewById(R.id.txtMmid);
        toAcctInput         =   (EditText)findViewById(R.id.txtToAcct);
        ifscInput           =   (EditText)findViewById(R.id.txtIfsc);

        submitButton        =   (Button)findViewById(R.id.btnSubmit);

        // Forces IFSC input to capitals and caps it at 11 characters. Since validation needs at
        // least 11, a valid IFSC is exactly 11 characters.
        ifscInput.setFilters(new InputFilter[] {  new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)  });
        payeeList           =   new ArrayList<ManagePayee>();
        // Precondition: the launching Intent must carry the "txType" extra. The next line calls
        // equalsIgnoreCase on the value, which fails on null.
        txType=getIntent().getStringExtra("txType");

        // Any value other than p2pMode is treated as P2A for the label and for reqCode.
        if(txType.equalsIgnoreCase(Constants.p2pMode)){
            txTypeView.setText(""+getResources().getString(R.string.menuP2PTx));
            reqCode = RequestKeys.reqCodep2pFundTransfer;
        }else{
            txTypeView.setText(""+getResources().getString(R.string.menuP2ATx));
            reqCode = RequestKeys.reqCodep2aFundTransfer;
        }

        // Builds one picker item per entry in Constants.accountList. The key joins branch,
        // account, MMID and mobile with "#" in the order that result branch 1 splits them. A null
        // list opens the picker with no items.
        fromAcctView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<SelectItem>();
                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        items.add(new SelectItem(Constants.accountList.get(i).getBrachCode()+"#"+Constants.accountList.get(i).getAccCode()+"#"+Constants.accountList.get(i).getMmid()+"#"+Constants.accountList.get(i).getMobNo(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }
                // The items travel through a static field rather than the Intent, so they must be
                // assigned before startActivityForResult. Request code 1 matches the "key" extra.
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(FundTransferGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", ""+getResources().getString(R.string.txtFromAcct));
                startActivityForResult(intent, 1);
            }
        });

        // Clears the four destination text boxes before the option is chosen. The to* fields are
        // left alone here, but validateInputs re-reads them from these boxes anyway.
        payOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileInput.setText("");
                mmidInput.setText("");
                toAcctInput.setText("");
                ifscInput.setText("");

                ArrayList<SelectItem> items = new ArrayList<SelectItem>();
                items.add(new SelectItem("1", ""+getResources().getString(R.string.txtRegisteredPayee)));
                items.add(new SelectItem("2", ""+getResources().getString(R.string.txtNonRegisteredPayee)));

                SelectActivity.sharedItems = items;
                Intent intent = new Intent(FundTransferGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", ""+getResources().getString(R.string.selPayeeOption));
                startActivityForResult(intent, 2);
            }
        });

        // Filters payeeList by reqCode: P2P keeps payees whose mobile number is not blank, and P2A
        // keeps payees whose account number is not blank. Both build the same four-part key with
        // the nickname as the label.
        payeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<SelectItem> items = new ArrayList<SelectItem>();

                if (payeeList!=null && !payeeList.isEmpty()) {
                    for (int i = 0; i < payeeList.size(); i++) {
                        if(reqCode.equalsIgnoreCase(RequestKeys.reqCodep2pFundTransfer)){
                            if(!AppUtils.isBlankOrNull(payeeList.get(i).getBenmobno())){
                                items.add(new SelectItem(payeeList.get(i).getBenmobno()+"#"+payeeList.get(i).getBenmmid()+"#"+payeeList.get(i).getAccno()+"#"+payeeList.get(i).getBenIFSC(), payeeList.get(i).getNickName()));
                            }
                        }else if(reqCode.equalsIgnoreCase(RequestKeys.reqCodep2aFundTransfer)){
                            if(!AppUtils.isBlankOrNull(payeeList.get(i).getAccno())){
                                items.add(new SelectItem(payeeList.get(i).getBenmobno()+"#"+payeeList.get(i).getBenmmid()+"#"+payeeList.get(i).getAccno()+"#"+payeeList.get(i).getBenIFSC(), payeeList.get(i).getNickName()));
                            }
                        }
                    }
                    // A list that becomes empty after filtering gets the same toast as an empty
                    // payee list.
                    if(!items.isEmpty()){
                        SelectActivity.sharedItems = items;
                        Intent intent = new Intent(FundTransferGetDetails.this, SelectActivity.class);
                        intent.putExtra("key", 3);
                        intent.putExtra("title", ""+getResources().getString(R.string.selPayee));
                        startActivityForResult(intent, 3);
                    }else{
                        Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.strPayeeNotFound), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.strPayeeNotFound), Toast.LENGTH_LONG).show();
                }
            }
        });


        // Validation runs first because it also refreshes the to*, amount and narration fields
        // that are sent onward. A case-insensitive "Y" in the isValidateBen resource routes
        // through the server beneficiary check.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateInputs()){
                    if( getResources().getString(R.string.isValidateBen).equalsIgnoreCase("Y")) {
                        validateBeneficiary(toAcctNo, toIfsc, toMobile, toMmid);
                    }else {
                        // Carries the same extras as the success path of validateBeneficiary,
                        // except BenDetails.
                        Intent intent=new Intent(FundTransferGetDetails.this,FundTransferConfirmDetails.class);
                        intent.putExtra("txType",reqCode);

                        intent.putExtra("strFormatedAcct",formattedAcct);

                        intent.putExtra("fromAcctNo",fromAcctNo);
                        intent.putExtra("fromBrCode",fromBrCode);
                        intent.putExtra("fromMobile",fromMobile);
                        intent.putExtra("fromMmid",fromMmid);

                        intent.putExtra("toAcctNo",toAcctNo);
                        intent.putExtra("toIfsc",toIfsc);
                        intent.putExtra("toMobile",toMobile);
                        intent.putExtra("toMmid",toMmid);

                        intent.putExtra("txAmt",txAmount);
                        intent.putExtra("txNaration",txNaration);

                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Requests the customer's payees with the customer number, device id and session id. On a
     * status-true response with a payee list, it switches the screen to payee-picker mode.
     */
    public void fetchPayeeList(){
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueModels = new ArrayList<>();

        keyValueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // The device id is sent both here under keyrDt and as the request's deviceId. The ""
        // prefix turns a null preference into the text "null".
        keyValueModels.add(new KeyValueModel(RequestKeys.keyrDt,  ""+SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        requestParam.setService(RequestKeys.reqCodegetPayeeList);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueModels);

        // The progress dialog is handed to ApiClient together with the listener, not shown here.
        final ProcessDialog processDialog = new ProcessDialog(this, "CD", getResources().getString(R.string.menuTransfer), getResources().getString(R.string.processFetchPayee));

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam;

                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {
                        try {
                            // The list arrives as an untyped object in the response map. Writing
                            // it back to JSON and reading it with a Jackson TypeReference produces
                            // a typed ArrayList<ManagePayee>.
                            Object payeeListObj = response.body().getHashMap().get(RequestKeys.keypayeeList);

                            if (payeeListObj != null) {
                                ObjectMapper jsonMapper = new ObjectMapper();

                                payeeList = jsonMapper.readValue(jsonMapper.writeValueAsString(payeeListObj),
                                        new TypeReference<ArrayList<ManagePayee>>() {
                                        });

                                // Both manual layouts are hidden, so destination values come only
                                // from the payee picker, which still fills the hidden text boxes.
                                payeeView.setVisibility(View.VISIBLE);
                                p2aLayout.setVisibility(View.GONE);
                                p2pLayout.setVisibility(View.GONE);
                                payeeLoaded=true;
                            } else {
                                MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strPayeeNotFound));
                                messageDialog.show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                        // On a failed status the destination is cleared and payeeLoaded is set. A
                        // submit without picking a payee then stops at the "select registered
                        // payee" dialog.
                        toMobile="";
                        toMmid="";
                        toAcctNo="";
                        toIfsc="";
                        mobileInput.setText("");
                        mmidInput.setText("");
                        toAcctInput.setText("");
                        ifscInput.setText("");
                        payeeLoaded=true;
                    }
                } else {
                    // A null body shows the HTTP message and status code, for example "…: Not
                    // Found(404)".
                    MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable error) {
                MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }
        }, processDialog);
    }


    /**
     * Checks run in order: source account, then payee option, then the mode's destination fields,
     * then the amount. A source or option failure skips the destination checks. The amount is
     * checked only if everything before it passed. Failures appear as a dialog or as a
     * TextInputLayout error.
     */
    public boolean validateInputs(){
        boolean status=true;
        clearErrors();

        // Re-reading the text boxes here overwrites values set by the payee picker, so manual
        // edits take effect.
        toMobile=mobileInput.getText().toString().trim();
        toMmid=mmidInput.getText().toString().trim();
        toAcctNo=toAcctInput.getText().toString().trim();
        toIfsc=ifscInput.getText().toString().trim();
        txAmount=amountInput.getText().toString().trim();
        txNaration=narationInput.getText().toString().trim();

        if(fromAcctNo.equalsIgnoreCase("")){
            status=false;
            MessageDialog dialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, ""+getResources().getString(R.string.txtSelectFromAcct));
            dialog.show();
        }else if(payOption.equalsIgnoreCase("")){
            status=false;
            MessageDialog dialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, ""+getResources().getString(R.string.selPayeeOption));
            dialog.show();
        }else{
            //p2a - accno, ifsc
            //p2p - phone, mmid
            if(txType.equalsIgnoreCase(Constants.p2aMode)){
                // With payees loaded, a missing account or IFSC is reported as "select a
                // registered payee" rather than as a field error.
                if(payeeLoaded && (toAcctNo.equalsIgnoreCase("") || toIfsc.equalsIgnoreCase(""))){
                    status=false;
                    MessageDialog dialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, ""+getResources().getString(R.string.txtSelectRegisterdPayee));
                    dialog.show();
                }else{
                    // The account must be non-empty and not flagged by AppUtils.isAllZeros before
                    // the IFSC is checked at all. An invalid account marks only the account field.
                    if(!toAcctNo.equalsIgnoreCase("") && toAcctNo.length()>=1 && !AppUtils.isAllZeros(toAcctNo)) {
                        // An IFSC shorter than 11 characters fails. For example, a 10-character
                        // entry sets the IFSC error while the account passes.
                        if(toIfsc.equalsIgnoreCase("") || toIfsc.length()<11 || AppUtils.isAllZeros(toIfsc)){
                            status = false;
                            ifscLayout.setError("" + getResources().getString(R.string.txtEnterValidIfsc));
                        }
                    }else{
                        status=false;
                        toAcctLayout.setError(""+getResources().getString(R.string.txtEnterValidAcctNo));
                    }
                }
            }else if(txType.equalsIgnoreCase(Constants.p2pMode)){
                // This is the P2P version of the registered-payee check, on mobile number and
                // MMID.
                if(payeeLoaded && (toMobile.equalsIgnoreCase("") || toMmid.equalsIgnoreCase(""))){
                    status=false;
                    MessageDialog dialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, ""+getResources().getString(R.string.txtSelectRegisterdPayee));
                    dialog.show();
                }else {
                    // The mobile number needs at least 10 characters and the MMID at least 7. For
                    // example, a 9-digit mobile sets only the mobile error and the MMID is not
                    // examined.
                    if (!toMobile.equalsIgnoreCase("") && toMobile.length() >= 10 && !AppUtils.isAllZeros(toMobile)) {
                        if (toMmid.equalsIgnoreCase("") || toMmid.length() < 7 || AppUtils.isAllZeros(toMmid)) {
                            status = false;
                            mmidLayout.setError("" + getResources().getString(R.string.txtEnterValidMmid));
                        }
                    } else {
                        status = false;
                        mobileLayout.setError("" + getResources().getString(R.string.txtEnterValidMono));
                    }
                }
            }
        }

        // "" and "." are rejected before parsing because Double.parseDouble throws on both. For
        // example, "0.5" parses to 0.5, which is below 1 and rejected, while "1" is accepted.
        if(status){
            if(txAmount.equalsIgnoreCase("") || txAmount.equalsIgnoreCase(".") || Double.parseDouble(txAmount)<1){
                status=false;
                amountLayout.setError(""+getResources().getString(R.string.txtEnterValidAmount));
            }
        }

        return status;
    }


    /**
     * Called at the start of every validation so that errors from an earlier submit don't stay on
     * fields that now pass. Disabling errors after nulling the text also removes the space
     * reserved for the message.
     */
    public void clearErrors(){
        toAcctLayout.setError(null);
        toAcctLayout.setErrorEnabled(false);

        ifscLayout.setError(null);
        ifscLayout.setErrorEnabled(false);

        mobileLayout.setError(null);
        mobileLayout.setErrorEnabled(false);

        mmidLayout.setError(null);
        mmidLayout.setErrorEnabled(false);

        amountLayout.setError(null);
        amountLayout.setErrorEnabled(false);
    }


    /**
     * Sends the session values plus the four beneficiary fields under service "validateBen". On
     * success it opens the confirm screen. A failure message containing "Mobile banking has
     * locked" (a case-sensitive substring match) clears the stored customer number and name, sets
     * isFirstKey to "T" and builds the dialog with registerAction instead of failStatus.
     */
    public void validateBeneficiary(String accountNo, String ifscCode, String mobileNo, String mmId) {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueModels = new ArrayList<>();

        keyValueModels.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyrDt,  ""+SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModels.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        keyValueModels.add(new KeyValueModel(RequestKeys.keyBENMOBNO, mobileNo));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyBENMMID, mmId));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, accountNo));
        keyValueModels.add(new KeyValueModel(RequestKeys.keyBENIFSC, ifscCode));


        requestParam.setService("validateBen");
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueModels);

        // Uses the manage-payee title and message strings for the progress dialog.
        final ProcessDialog processDialog = new ProcessDialog(this, "CD", getResources().getString(R.string.menuManagePayee), getResources().getString(R.string.processManagePayee));

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();

                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {
                        Intent intent=new Intent(FundTransferGetDetails.this,FundTransferConfirmDetails.class);
                        intent.putExtra("txType",reqCode);
                        intent.putExtra("strFormatedAcct",formattedAcct);

                        intent.putExtra("fromAcctNo",fromAcctNo);
                        intent.putExtra("fromBrCode",fromBrCode);
                        intent.putExtra("fromMobile",fromMobile);
                        intent.putExtra("fromMmid",fromMmid);

                        intent.putExtra("toAcctNo",toAcctNo);
                        intent.putExtra("toIfsc",toIfsc);
                        intent.putExtra("toMobile",toMobile);
                        intent.putExtra("toMmid",toMmid);

                        intent.putExtra("txAmt",txAmount);
                        intent.putExtra("txNaration",txNaration);
                        // On success the response's error-message field carries the beneficiary
                        // details text. The "" prefix sends "null" if it is absent.
                        intent.putExtra("BenDetails",""+responseParam.getErrorMsg());

                        startActivity(intent);

                    } else {
                        MessageDialog messageDialog;
                        // The null check comes before contains, so a failure without a message
                        // falls through to the plain failure dialog.
                        if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");

                            messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        } else {
                            messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        }
                        messageDialog.show();
                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable error) {
                // A transport failure shows only the generic network-failure text, not the
                // Throwable's details.
                MessageDialog messageDialog = new MessageDialog(FundTransferGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }
        }, processDialog);
    }


    /**
     * The home arrow closes the activity, and the item is still passed to the superclass, whose
     * result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
