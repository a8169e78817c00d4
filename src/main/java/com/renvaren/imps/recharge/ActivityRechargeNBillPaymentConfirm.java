/*
 * Confirmation screen for a recharge or bill payment: it reads the payer account, operator and
 * bill details from the launching Intent, shows them read-only, and asks for a TPIN. Pressing
 * submit sets the operation to "payment", checks the TPIN length, then sends one bill-pay request
 * through ApiClient with every detail as a key-value parameter. The response handler branches on
 * status and operation: a successful payment opens ActivitySuccessMsg and closes this screen,
 * while the "validate" branches only show a dialog. The fields operation and processMessage are
 * shared between the click handler and the request builder, so the click handler must set them
 * before calling submitBillPayment.
 */
package com.renvaren.imps.recharge;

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
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityRechargeNBillPaymentConfirm extends BaseActivity {

    Button submitButton;

    /**
     * These empty defaults are replaced in onCreate by Intent extras, and getStringExtra returns
     * null for any extra the caller did not put.
     */
    String consumerNo = "";
    String amount = "";
    String note = "";
    String menuId = "";

    String operatorName = "";
    String operatorCode = "";
    String billerGroup = "";
    String billerType = "";
    String catCode = "";
    /**
     * Sent as the part-pay flag; the "Y" default holds only until onCreate copies the "partialPay"
     * extra over it.
     */
    String partialPay = "Y";
    String fromAcctNo = "";
    String fromBranchCode = "";
    String fromMobile = "";
    String fromMmid = "";
    String formattedAcct = "";
    /**
     * Starts as "validate", but the submit click handler sets it to "payment" before each request
     * it sends.
     */
    String operation = "validate";
    String processMessage = "";
    /**
     * Set to true only by the branch that handles a successful "validate" response.
     */
    boolean validated = false;

    EditText tpinField;
    TextView amountText;
    TextView noteText;
    TextView consumerNoText;
    TextView fromAcctText;
    TextView txTypeText;
    TextView operatorText;
    TextView billerGroupText;
    TextView custNoLabel;

    TextInputLayout tpinLayout;
    LinearLayout consumerNoLayout;
    LinearLayout amountLayout;
    LinearLayout billerGroupLayout;
    LinearLayout noteLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_billpayment_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuBillPayment));

        consumerNoText = (TextView) findViewById(R.id.txtConsumerNo);
        custNoLabel = (TextView) findViewById(R.id.lblCustNo);
        amountText = (TextView) findViewById(R.id.txtAmt);
        billerGroupText = (TextView) findViewById(R.id.txtBillerGrp);
        noteText = (TextView) findViewById(R.id.txtNote);
        tpinField = (EditText) findViewById(R.id.txtTpin);
        operatorText = (TextView) findViewById(R.id.txtOperator);
        txTypeText = (TextView) findViewById(R.id.txtTxType);
        fromAcctText = (TextView) findViewById(R.id.txtFromAcct);

        consumerNoLayout = (LinearLayout) findViewById(R.id.layConsumerNo);
        amountLayout = (LinearLayout) findViewById(R.id.layAmt);
        billerGroupLayout = (LinearLayout) findViewById(R.id.layBillerGrp);
        noteLayout = (LinearLayout) findViewById(R.id.layNote);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // The TPIN input is forced visible because submitting needs a TPIN of at least 4
        // characters.
        tpinLayout.setVisibility(View.VISIBLE);
        submitButton.setText(getResources().getString(R.string.btnSubmit));

        Intent intentGet = getIntent();
        try {
            // If billerGroup arrives null, equalsIgnoreCase below throws, and the catch skips the
            // remaining setText calls and lockFields.
            menuId = intentGet.getStringExtra("menuId");
            billerType = intentGet.getStringExtra("billerType");
            catCode = intentGet.getStringExtra("catCode");

            fromMobile = intentGet.getStringExtra("strFromMobile");
            fromMmid = intentGet.getStringExtra("strFromMmid");
            fromAcctNo = intentGet.getStringExtra("strFromAcctNo");
            fromBranchCode = intentGet.getStringExtra("strFromBrcode");
            formattedAcct = intentGet.getStringExtra("strFormatedAcct");

            operatorCode = intentGet.getStringExtra("selected_operator_code");
            operatorName = intentGet.getStringExtra("selected_operator_name");
            consumerNo = intentGet.getStringExtra("consumerNo");
            billerGroup = intentGet.getStringExtra("billergrp");
            partialPay = intentGet.getStringExtra("partialPay");
            amount = intentGet.getStringExtra("txAmt");
            note = intentGet.getStringExtra("note");

            // The biller-group row is shown only when the value is "y" in any case, and its text
            // view then shows that same value.
            if (billerGroup.equalsIgnoreCase("y"))
                billerGroupLayout.setVisibility(View.VISIBLE);
            noteText.setText(note);
            consumerNoText.setText(consumerNo);
            billerGroupText.setText(billerGroup);
            amountText.setText(amount);
            fromAcctText.setText(formattedAcct);

            operatorText.setText(operatorName);
            txTypeText.setText(getResources().getString(R.string.confirmPage));
            // Runs after the texts are filled, so the displayed values cannot be edited before
            // they are sent.
            lockFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // label of the consumer number depends on the selected bill payment menu
        if (menuId.equalsIgnoreCase(Constants.menuDth + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase(Constants.menuPrepaid + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtEnterMono));
            // Prepaid and postpaid take a mobile number, so the field gets a 10-character length
            // filter.
            consumerNoText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (menuId.equalsIgnoreCase(Constants.menuPostpaid + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtEnterMono));
            consumerNoText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (menuId.equalsIgnoreCase(Constants.menuGas + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase(Constants.menuLandline + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtNo));
        } else if (menuId.equalsIgnoreCase(Constants.menuBroadband + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase(Constants.menuDatacard + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtDatacardNo));
        } else if (menuId.equalsIgnoreCase(Constants.menuInsurance + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtInsuranceNo));

        } else if (menuId.equalsIgnoreCase(Constants.menuElectricity + "") || menuId.equalsIgnoreCase(Constants.menuWater + "")) {
            custNoLabel.setText(getResources().getString(R.string.txtCustNo));

        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be set before submitBillPayment runs: the request carries the
                // operation, and the ProcessDialog is built from processMessage at call time.
                operation = "payment";
                processMessage = getResources().getString(R.string.processBillPayment);
                // On a short or empty TPIN, validateTpin shows the error on the layout and no
                // request is sent.
                if (validateTpin())
                    submitBillPayment(operation);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen, returning to whatever activity launched it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one request from the session values and the Intent-derived fields, then sends it
     * through ApiClient with a listener and a ProcessDialog. The listener reads the operation
     * parameter captured here, not the field, to choose how to handle the response.
     */
    public void submitBillPayment(final String operation) {
        RequestParam paramObj = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();
        // The customer number and device id come from encrypted session preferences, not from the
        // Intent.
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        String imei = SessionPrefs.getEncryptedPref(ActivityRechargeNBillPaymentConfirm.this, SessionPrefs.deviceIdKey);
        // String concatenation turns a null device id into the text "null" instead of passing
        // null.
        params.add(new KeyValueModel(RequestKeys.keyrDt, "" + imei));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyMOBILENO, fromMobile));
        params.add(new KeyValueModel(RequestKeys.keyMMID, fromMmid));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, fromBranchCode));
        params.add(new KeyValueModel(RequestKeys.keyOPERATOR, operatorCode));
        params.add(new KeyValueModel(RequestKeys.keyCONSUMERNO, consumerNo));
        params.add(new KeyValueModel(RequestKeys.keyBILLERTYPE, billerType));
        params.add(new KeyValueModel(RequestKeys.keyBANKCODE, Constants.bankCode));
        params.add(new KeyValueModel(RequestKeys.keyBILLERGROUP, billerGroup));
        params.add(new KeyValueModel(RequestKeys.keyPARTPAY, partialPay));
        params.add(new KeyValueModel(RequestKeys.keyOPERATION, operation));
        params.add(new KeyValueModel(RequestKeys.keyAMOUNT, amount));
        params.add(new KeyValueModel(RequestKeys.keyREMARK, note));
        // The TPIN is trimmed the same way validateTpin trimmed it, so the value sent is the one
        // that passed the length check.
        params.add(new KeyValueModel(RequestKeys.keyTPIN, tpinField.getText().toString().trim()));
        params.add(new KeyValueModel(RequestKeys.keyCATCODE, catCode));
        paramObj.setService(RequestKeys.reqCodebillPay);
        // The device id is sent twice, once as the keyrDt parameter and once on the request
        // envelope.
        paramObj.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        paramObj.setParams(params);
        ApiClient.getInstance().sendNetworkRequest(paramObj, new ResponseListener() {

            @Override
            public void onResponseFailure(Throwable t) {
                // A network failure only shows a dialog, so the screen stays open and the user can
                // submit again.
                new MessageDialog(ActivityRechargeNBillPaymentConfirm.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // Retrofit leaves body() null for non-2xx replies, which fall through to the HTTP
                // message and code dialog at the end.
                if (response.body() != null) {
                    ResponseParam responseObj = response.body();
                    if (responseObj.isStatus()) {
                        // A positive status with "validate" shows the server message in a dialog,
                        // while a positive payment opens the result screen with status true.
                        if (operation.equalsIgnoreCase("validate")) {
                            LogUtils.logDebug("DEVTAG", "EAMT : " + responseObj.getHashMap().get("eamount"));
                            new MessageDialog(ActivityRechargeNBillPaymentConfirm.this, ValidationConstants.failStatus, getResources().getString(R.string.strSuccess), responseObj.getErrorMsg()).show();
                            validated = true;
                            submitButton.setText(getResources().getString(R.string.btnSubmit));
                        } else {
                            Intent intentSuccess = new Intent(ActivityRechargeNBillPaymentConfirm.this, ActivitySuccessMsg.class);
                            // The server text travels in getErrorMsg even on success, and
                            // concatenating "" turns a null message into "null".
                            intentSuccess.putExtra("strMsg", response.body().getErrorMsg() + "");
                            intentSuccess.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                            intentSuccess.putExtra("status", true);
                            startActivity(intentSuccess);
                            // Finishing means Back from the result screen does not return to this
                            // confirmation.
                            finish();
                        }

                    } else if (operation.equalsIgnoreCase("validate")) {
                        LogUtils.logDebug("DEVTAG", "EAMT : " + responseObj.getHashMap().get("eamount"));
                        MessageDialog failure = new MessageDialog(ActivityRechargeNBillPaymentConfirm.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseObj.getErrorMsg());
                        failure.show();
                    } else if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                        // locked account: clear the stored registration
                        SessionPrefs.putEncryptedPref(ActivityRechargeNBillPaymentConfirm.this.getApplicationContext(), SessionPrefs.custNoKey, "");
                        SessionPrefs.putEncryptedPref(ActivityRechargeNBillPaymentConfirm.this.getApplicationContext(), SessionPrefs.custNameKey, "");
                        // Blanking the customer number and name and setting isFirstKey to "T"
                        // resets the stored registration; the registerAction dialog code goes with
                        // it.
                        SessionPrefs.putEncryptedPref(ActivityRechargeNBillPaymentConfirm.this.getApplicationContext(), SessionPrefs.isFirstKey, "T");
                        MessageDialog failure = new MessageDialog(ActivityRechargeNBillPaymentConfirm.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), responseObj.getErrorMsg());
                        failure.show();
                    } else {
                        // Any other failed payment opens the same result screen as a success, but
                        // with the fail title and status false.
                        Intent intentSuccess = new Intent(ActivityRechargeNBillPaymentConfirm.this, ActivitySuccessMsg.class);
                        intentSuccess.putExtra("strMsg", response.body().getErrorMsg() + "");
                        intentSuccess.putExtra("strStatus", getResources().getString(R.string.strFail));
                        intentSuccess.putExtra("status", false);
                        startActivity(intentSuccess);
                        finish();
                    }
                } else {
                    // The dialog text joins the no-response message, the HTTP reason and the code,
                    // for example ": Not Found(404)" after the message.
                    new MessageDialog(ActivityRechargeNBillPaymentConfirm.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuBillPayment), processMessage));
    }

    /**
     * Disables and removes focus from the amount, biller group, consumer number and note views.
     * The account and operator texts are not changed here.
     */
    public void lockFields() {
        amountText.setEnabled(false);
        amountText.setFocusable(false);
        billerGroupText.setEnabled(false);
        billerGroupText.setFocusable(false);
        consumerNoText.setEnabled(false);
        consumerNoText.setFocusable(false);
        noteText.setEnabled(false);
        noteText.setFocusable(false);

    }

    public boolean validateTpin() {
        // Accepts a trimmed TPIN of at least 4 characters; the length test alone already rejects
        // empty input. For example, " 12 " trims to "12", length 2, so the error is set and false
        // is returned.
        if (!(tpinField.getText().toString().trim().equalsIgnoreCase("")) && (tpinField.getText().toString().trim().length() >= 4)) {
            return true;
        } else {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        }
    }
}
