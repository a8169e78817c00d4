/*
 * Collects the details for one recharge or bill payment and hands them to
 * ActivityRechargeNBillPaymentConfirm. The source account and the operator are picked through
 * SelectActivity and come back in onActivityResult. The consumer number, amount, biller fields and
 * note are typed in, and the submit button checks them with validateInputs. Operators that take
 * part payment go straight to the confirm screen with the typed amount. Others go through
 * requestValidation, which sends a "validate" bill-pay request and forwards the amount the server
 * returns. The picker results set shared fields such as operatorCode, billerGroup, partialPay and
 * accountNo, which validation, the request and the intent extras all read.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Biller;
import com.renvaren.imps.model.KeyValueModel;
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

/**
 * Screen state lives in plain fields. The picker results write them and the submit path reads
 * them, so a value stays as last picked until a new pick or a cleared pick resets it.
 */
public class ActivityRechargeNBillPaymentGetDetails extends BaseActivity {

    String menuId = "";
    String consumerNo = "";
    String operatorName = "";
    String operatorCode = "";
    String billerGroup = "";
    String billerType = "";
    String catCode = "";
    /**
     * Starts as "Y", so the amount field is shown and required until an operator is chosen. A
     * cleared operator pick sets it back to "Y".
     */
    String partialPay = "Y";
    String accountNo = "";
    String branchCode = "";
    String mobileNo = "";
    String mmid = "";
    String formattedAccount = "";
    /**
     * Static list shared with whatever fills it before this screen opens. A picker key is a
     * position in this list, so the list must not change order between opening the picker and
     * reading the result. When it is null or empty, onCreate shows a failure dialog and the
     * operator picker never opens.
     */
    public static ArrayList<Biller> operatorList;
    EditText consumerNoInput;
    EditText amountInput;
    EditText billerGroupInput;
    EditText billUnitInput;
    EditText noteInput;
    TextInputLayout consumerNoLayout;
    TextInputLayout amountLayout;
    TextInputLayout billerGroupLayout;
    TextInputLayout billUnitLayout;
    TextInputLayout noteLayout;
    TextView operatorText, txTypeText;
    TextView fromAcctText;
    Button submitButton;
    ImageView operatorImage;

    /**
     * Clears errors on the amount, biller group, consumer number and note layouts only. The bill
     * unit layout's error is cleared in the submit handler instead.
     */
    public void clearErrors() {
        amountLayout.setError(null);
        amountLayout.setErrorEnabled(false);
        billerGroupLayout.setError(null);
        billerGroupLayout.setErrorEnabled(false);
        consumerNoLayout.setError(null);
        consumerNoLayout.setErrorEnabled(false);
        noteLayout.setError(null);
        noteLayout.setErrorEnabled(false);
    }

    /**
     * Returns true only when every check passes: an account is chosen, the consumer number passes
     * the rule for the current menu, an operator is chosen, an amount is typed if part payment is
     * allowed, and a biller group is typed if the operator needs one. Each failure shows a dialog
     * or a field error and returns false. The checks run in that order, so only the first failing
     * one is reported.
     */
    public boolean validateInputs() {
        // Set when the consumer number fails. That skips the operator and amount checks and falls
        // through to the final return false.
        boolean flag = false;
        clearErrors();

        // An empty account number means no source account has been picked yet through result code
        // 2.
        if (accountNo.equalsIgnoreCase("")) {
            MessageDialog messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.validationTag,
                    ValidationConstants.validationFailMessage, getResources().getString(R.string.selFromAcct)
            );
            messageDialog.show();
        } else {

            // menuId is a string, so each menu constant is turned into a string with "" + before
            // the case-insensitive compare.
            if (menuId.equalsIgnoreCase("" + Constants.menuDth)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
                    flag = true;
                }

            } else if (menuId.equalsIgnoreCase("" + Constants.menuPrepaid)) {
                // Prepaid and postpaid need at least 10 characters, and onCreate caps input at 10,
                // so only exactly 10 passes. For example, "98765" fails on length, and ten zeros
                // fail when AppUtils.isAllZeros holds for them.
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        consumerNoInput.getText().toString().trim().length() < 10 || AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtEnterValidMono));
                    flag = true;
                }

            } else if (menuId.equalsIgnoreCase("" + Constants.menuPostpaid)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        consumerNoInput.getText().toString().trim().length() < 10|| AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtEnterValidMono));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuGas)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("")||consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuLandline)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuBroadband)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("")||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuDatacard)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidDatacardNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuInsurance)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidInsuranceNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuElectricity)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
                    flag = true;
                }
            } else if (menuId.equalsIgnoreCase("" + Constants.menuWater)) {
                if (consumerNoInput.getText().toString().trim().equalsIgnoreCase("") ||
                        AppUtils.isAllZeros(consumerNoInput.getText().toString().trim())) {
                    consumerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
                    flag = true;
                }
            } else {
                // unknown menu: nothing to validate against
                return false;
            }

            // Reached only when the consumer number passed. Each branch below returns at once, so
            // only one error shows.
            if (!flag) {
                if (operatorCode.equalsIgnoreCase("")) {
                    MessageDialog messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.validationTag,
                            "ERROR", getResources().getString(R.string.txtSelectOperator)
                    );
                    messageDialog.show();
                    return false;
                } else {
                    // The amount is required only when partialPay is "y" in any case, and only its
                    // presence is checked, not its value. With "N" the amount comes from the
                    // server in requestValidation.
                    if (amountInput.getText().toString().trim().equalsIgnoreCase("") && partialPay.equalsIgnoreCase("y")) {
                        amountLayout.setError(getResources().getString(R.string.txtEnterValidAmount));
                        return false;
                    } else {
                        // A billerGroup flag of "Y" means the operator needs a biller group entry,
                        // which is then sent piped into consumerNo.
                        if (billerGroup.trim().equalsIgnoreCase("Y") && (billerGroupInput.getText().toString().trim().equalsIgnoreCase(""))) {
                            billerGroupLayout.setError(getResources().getString(R.string.txtValidBillerGrp));
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends a bill-pay request with operation "validate" and amount "0", and reads the payable
     * amount from "eamount" in the reply. Called only from the submit handler for operators whose
     * partialPay is "n". On success it opens the confirm screen; otherwise it shows a failure
     * dialog.
     */
    public void requestValidation() {
        // Builds the piped consumer number. With consumer "123", group "A" and unit "7", this
        // operator gives "123|A|7". A group-flagged operator gives "123|A|" with a trailing pipe,
        // and any other operator gives "123". For this one operator the consumer number is not
        // trimmed.
        if (operatorCode.equalsIgnoreCase("msedc_limited")) {
            consumerNo = "" + consumerNoInput.getText().toString() + "|" + billerGroupInput.getText().toString() + "|" + billUnitInput.getText().toString();
        } else {
            if (billerGroup.trim().equalsIgnoreCase("Y")) {
                consumerNo = "" + consumerNoInput.getText().toString().trim() + "|" + billerGroupInput.getText().toString() + "|";
            } else {
                consumerNo = "" + consumerNoInput.getText().toString().trim();
            }
        }
        RequestParam param = new RequestParam();
        List<KeyValueModel> listParams = new ArrayList<>();
        // The customer number and device id are read from encrypted session preferences. The
        // session id and bank code come from Constants.
        listParams.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        listParams.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        listParams.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        listParams.add(new KeyValueModel(RequestKeys.keyMOBILENO, mobileNo));
        listParams.add(new KeyValueModel(RequestKeys.keyMMID, mmid));
        listParams.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        listParams.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        listParams.add(new KeyValueModel(RequestKeys.keyOPERATOR, operatorCode));
        listParams.add(new KeyValueModel(RequestKeys.keyCONSUMERNO, consumerNo));
        listParams.add(new KeyValueModel(RequestKeys.keyBILLERTYPE, billerType));
        listParams.add(new KeyValueModel(RequestKeys.keyBANKCODE, Constants.bankCode));
        listParams.add(new KeyValueModel(RequestKeys.keyBILLERGROUP, billerGroup));
        listParams.add(new KeyValueModel(RequestKeys.keyPARTPAY, partialPay));
        listParams.add(new KeyValueModel(RequestKeys.keyOPERATION, "validate"));
        // The amount is sent as "0" because this call asks the server for the amount instead of
        // paying one.
        listParams.add(new KeyValueModel(RequestKeys.keyAMOUNT, "0"));
        listParams.add(new KeyValueModel(RequestKeys.keyREMARK, noteInput.getText().toString().trim()));
        // The TPIN is left empty at this validation step.
        listParams.add(new KeyValueModel(RequestKeys.keyTPIN, ""));
        listParams.add(new KeyValueModel(RequestKeys.keyCATCODE,  catCode));
        param.setService(RequestKeys.reqCodebillPay);
        param.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        param.setParams(listParams);
        // The ProcessDialog passed as the last argument is handed to ApiClient along with the
        // request and the listener.
        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog messageDialog;
                messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> rsp) {
                MessageDialog messageDialog;
                if (rsp.body() != null) {
                    ResponseParam resp = rsp.body();
                    // Goes on only when "eamount" is present, is not empty and is not the literal
                    // text "null". Otherwise the server's error message is shown.
                    if (resp.getHashMap().get("eamount") != null && !resp.getHashMap().get("eamount").equals("") && !resp.getHashMap().get("eamount").equals("null")) {

                        LogUtils.logDebug("APPLOG", "EAMT : " + resp.getHashMap().get("eamount"));
                        // Stays 0 if parsing fails. The toast then shows the exception and the amt
                        // < 1 branch stops the payment. For example, "abc" gives 0 and a failure
                        // dialog, while "250.50" gives 250.5 and opens the confirm screen.
                        float amt = 0;
                        try {
                            amt = Float.parseFloat(resp.getHashMap().get("eamount").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        if (amt < 1){
                            messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.backAction,
                                    getResources().getString(R.string.strFail),getResources().getString(R.string.txtAmtIsLessThan1)+"\n"+
                                            getResources().getString(R.string.strAmount)+" : "+amt);
                            messageDialog.show();
                        }else {

                            Intent in = new Intent(ActivityRechargeNBillPaymentGetDetails.this, ActivityRechargeNBillPaymentConfirm.class);
                            in.putExtra("menuId", "" + menuId);
                            in.putExtra("strFromMobile", "" +  mobileNo);
                            in.putExtra("strFromMmid", "" +  mmid);
                            in.putExtra("strFromAcctNo", "" +  accountNo);
                            in.putExtra("strFromBrcode", "" +  branchCode);
                            in.putExtra("strFormatedAcct", "" +  formattedAccount);
                            in.putExtra("selected_operator_code", "" + operatorCode);
                            in.putExtra("selected_operator_name", "" + operatorName);
                            in.putExtra("consumerNo", "" + consumerNo);
                            in.putExtra("billerType", "" + billerType);
                            in.putExtra("billergrp", "" + billerGroup);
                            in.putExtra("partialPay", "" + partialPay);
                            // Forwards the server's "eamount" text unchanged, not the parsed
                            // float, so "250.50" reaches the confirm screen as "250.50".
                            in.putExtra("txAmt", "" + resp.getHashMap().get("eamount"));
                            in.putExtra("note", "" + noteInput.getText().toString());
                            in.putExtra("catCode", "" +catCode);
                            startActivity(in);
                        }
                    }else{
                        messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.backAction,
                                getResources().getString(R.string.strFail),""+resp.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    // With no body, the dialog shows the HTTP message and code instead.
                    messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.backAction,
                            getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + rsp.message() + "(" + rsp.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuBillPayment), getResources().getString(R.string.processValidateBillPayment)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: operator picked, 2: source account picked
        switch (resultCode) {
            case 1:
                try {
                    String key = data.getStringExtra("key");
                    String val = data.getStringExtra("value");
                    LogUtils.logDebug("APPLOG", "Code: " + key + " Value : " + val);
                    // An empty key means the pick was cleared, which resets the operator fields in
                    // the else branch.
                    if (!key.equalsIgnoreCase("")) {
                        // The key is the list index that the operator click listener built with ""
                        // + i. For example, key "3" reads operatorList.get(3) for the image, code,
                        // group flag, name and part-pay flag.
                        String url = operatorList.get(Integer.parseInt(key)).getImagePath();
                        Picasso.with(ActivityRechargeNBillPaymentGetDetails.this).load(url).fit().centerInside().into(operatorImage);
                        operatorImage.setVisibility(View.VISIBLE);
                        operatorText.setText(val);
                        // operatorCode takes the biller's getOperatorName value. This is what is
                        // sent as the operator and compared against the special-cased code.
                        operatorCode = operatorList.get(Integer.parseInt(key)).getOperatorName();
                        billerGroup = operatorList.get(Integer.parseInt(key)).getBillergroup();
                        operatorName = operatorList.get(Integer.parseInt(key)).getFormattedName();
                        partialPay = operatorList.get(Integer.parseInt(key)).getPartialPay();

                        // The amount field shows only for operators that take part payment.
                        if (partialPay.equalsIgnoreCase("n")) {
                            amountLayout.setVisibility(View.GONE);
                        } else {
                            amountLayout.setVisibility(View.VISIBLE);
                        }
                        if (billerGroup.trim().equalsIgnoreCase("Y")) {
                            billerGroupLayout.setVisibility(View.VISIBLE);
                        } else {
                            billerGroupLayout.setVisibility(View.GONE);
                        }
                        // This operator shows both the group and unit fields whatever its
                        // billerGroup flag is, and relabels their hints. Every other operator gets
                        // the default hints back and has the unit field hidden.
                        if (operatorCode.equalsIgnoreCase("msedc_limited")) {
                            billerGroupLayout.setVisibility(View.VISIBLE);
                            billUnitLayout.setVisibility(View.VISIBLE);
                            billerGroupLayout.setHint(getApplicationContext().getString(R.string.txtBillerUnit));
                            billUnitLayout.setHint("Enter PC/Biller Cycle");
                        } else {
                            billerGroupLayout.setHint(getApplicationContext().getString(R.string.txtBillerGrp));
                            billUnitLayout.setHint(getApplicationContext().getString(R.string.txtBillerUnit));
                            billUnitLayout.setVisibility(View.GONE);
                        }



                    } else {
                        // A cleared pick empties the operator fields, so validateInputs then
                        // reports that no operator is selected.
                        operatorImage.setVisibility(View.GONE);
                        operatorText.setText(getResources().getString(R.string.txtOperator));
                        operatorCode = "";
                        billerGroup = "";
                        operatorName = "";
                        partialPay = "Y";
                        billerGroupLayout.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    String key = data.getStringExtra("key");
                    String val = data.getStringExtra("value");
                    LogUtils.logDebug("APPLOG", "Code: " + key + " Value : " + val);
                    if (!key.equalsIgnoreCase("")) {
                        fromAcctText.setText(getResources().getString(R.string.txtFrom) + " : " + val);
                        // The key was built by the account listener as branch#account#mmid#mobile.
                        // A limit of -1 keeps empty trailing parts, so "001#12345#77#" splits into
                        // four items with an empty mobile number, and index 3 still exists.
                        String[] keyval = key.split("#", -1);
                        branchCode = keyval[0];
                        accountNo = keyval[1];
                        mmid=keyval[2];
                        mobileNo = keyval[3];
                        // The display text of the picked account, forwarded as "strFormatedAcct".
                        formattedAccount = val;
                    } else {
                        fromAcctText.setText(getResources().getString(R.string.txtSelectAcct));
                        branchCode = "";
                        accountNo = "";
                        mmid="";
                        mobileNo="";
                        formattedAccount = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_billpayment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuBillPayment));

        consumerNoInput = (EditText) findViewById(R.id.txtConsumerNo);
        amountInput = (EditText) findViewById(R.id.txtAmt);
        billerGroupInput = (EditText) findViewById(R.id.txtBillerGrp);
        billUnitInput = (EditText) findViewById(R.id.txtBillUnit);
        noteInput = (EditText) findViewById(R.id.txtNote);
        operatorImage = (ImageView) findViewById(R.id.imgOperator);

        operatorText = (TextView) findViewById(R.id.txtOperator);

        txTypeText = (TextView) findViewById(R.id.txtTxType);
        fromAcctText = (TextView) findViewById(R.id.txtFromAcct);

        consumerNoLayout = (TextInputLayout) findViewById(R.id.layConsumerNo);
        amountLayout = (TextInputLayout) findViewById(R.id.layAmt);
        billerGroupLayout = (TextInputLayout) findViewById(R.id.layBillerGrp);
        billUnitLayout = (TextInputLayout) findViewById(R.id.layBillUnit);
        noteLayout = (TextInputLayout) findViewById(R.id.layNote);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        Intent intent = getIntent();
        try {
            menuId = intent.getStringExtra("menuId");
            billerType = intent.getStringExtra("billerType");
            catCode = intent.getStringExtra("catCode");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The dialog only reports the missing operators; the screen stays open and the rest of the
        // setup still runs.
        if (operatorList == null || operatorList.isEmpty()) {
            MessageDialog messageDialog = new MessageDialog(ActivityRechargeNBillPaymentGetDetails.this, ValidationConstants.failStatus,
                    getResources().getString(R.string.strFail), getResources().getString(R.string.txtOperatorNotFound));
            messageDialog.show();
        }

        // Each menu sets the transaction type label and the consumer number hint. An unknown menu
        // keeps the layout defaults, and validateInputs then always returns false.
        if (menuId.equalsIgnoreCase("" + Constants.menuDth)) {
            consumerNoLayout.setHint(getResources().getString(R.string.txtCustNo));
            txTypeText.setText(getResources().getString(R.string.menuRchrgDth));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuPrepaid)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgPrepaid));
            consumerNoLayout.setHint(getResources().getString(R.string.txtEnterMono));
            // The 10-character cap goes with the minimum of 10 in validateInputs, so mobile
            // numbers must be exactly 10 characters.
            consumerNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        } else if (menuId.equalsIgnoreCase("" + Constants.menuPostpaid)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgPostpaid));
            consumerNoLayout.setHint(getResources().getString(R.string.txtEnterMono));
            consumerNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (menuId.equalsIgnoreCase("" + Constants.menuGas)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgGas));
            consumerNoLayout.setHint(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuLandline)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgLandline));
            consumerNoLayout.setHint(getResources().getString(R.string.txtNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuBroadband)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgBroadBand));
            consumerNoLayout.setHint(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuDatacard)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgDataCard));
            consumerNoLayout.setHint(getResources().getString(R.string.txtDatacardNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuInsurance)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgInsurance));
            consumerNoLayout.setHint(getResources().getString(R.string.txtInsuranceNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuElectricity)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgElectricity));
            consumerNoLayout.setHint(getResources().getString(R.string.txtCustNo));
        } else if (menuId.equalsIgnoreCase("" + Constants.menuWater)) {
            txTypeText.setText(getResources().getString(R.string.menuRchrgWater));
            consumerNoLayout.setHint(getResources().getString(R.string.txtCustNo));
        }

        operatorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each item's key is its list index as a string, which onActivityResult turns back
                // into a position.
                ArrayList<SelectItem> operators = new ArrayList<>();
                if (operatorList != null && !operatorList.isEmpty()) {
                    for (int i = 0; i < operatorList.size(); i++) {
                        operators.add(new SelectItem("" + i, operatorList.get(i).getFormattedName()));
                    }
                }

                if (operators != null && !operators.isEmpty()) {
                    // The items are handed over through a static field on SelectActivity, not
                    // through the intent. The result arrives in onActivityResult with resultCode
                    // 1.
                    SelectActivity.sharedItems = operators;
                    Intent intent = new Intent(ActivityRechargeNBillPaymentGetDetails.this, SelectActivity.class);
                    intent.putExtra("key", 1);
                    intent.putExtra("title", getResources().getString(R.string.txtSelectOperator));
                    startActivityForResult(intent, 1);
                }
            }
        });
        fromAcctText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<SelectItem> accts = new ArrayList<>();
                // Each key joins the branch code, account code, mmid and mobile number with "#",
                // in the order that result code 2 splits them back out.
                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        accts.add(new SelectItem(Constants.accountList.get(i).getBrachCode()+"#"+Constants.accountList.get(i).getAccCode()+"#"+Constants.accountList.get(i).getMmid()+"#"+
                                Constants.accountList.get(i).getMobNo(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }
                // Unlike the operator picker, this one opens even when the list is empty.
                SelectActivity.sharedItems = accts;
                Intent intent = new Intent(ActivityRechargeNBillPaymentGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", getResources().getString(R.string.txtFromAcct));
                startActivityForResult(intent, 2);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This operator needs a group and a unit on top of the shared checks. The else-if
                // reports only the first one that is missing.
                if (validateInputs()) {
                    boolean flag = true;
                    if (operatorCode.equalsIgnoreCase("msedc_limited")) {
                        billerGroupLayout.setError(null);
                        billUnitLayout.setError(null);
                        if (billerGroupInput.getText().toString().equalsIgnoreCase("")) {
                            flag = false;
                            billerGroupLayout.setError("Please enter biller group");
                        } else if (billUnitInput.getText().toString().equalsIgnoreCase("")) {
                            flag = false;
                            billUnitLayout.setError("Please enter billing units");
                        }
                    }
                    if (flag) {
                        // An operator without part payment gets its amount from the server first.
                        // Any other operator goes straight to the confirm screen with the typed
                        // amount.
                        if (partialPay.equalsIgnoreCase("n")) {
                            requestValidation();
                        } else {
                            Intent in = new Intent(ActivityRechargeNBillPaymentGetDetails.this, ActivityRechargeNBillPaymentConfirm.class);
                            in.putExtra("menuId", "" + menuId);
                            in.putExtra("strFromMobile", "" +  mobileNo);
                            in.putExtra("strFromMmid", "" +  mmid);
                            in.putExtra("strFromAcctNo", "" +  accountNo);
                            in.putExtra("strFromBrcode", "" +  branchCode);
                            in.putExtra("strFormatedAcct", "" +  formattedAccount);
                            in.putExtra("selected_operator_code", "" + operatorCode);
                            in.putExtra("selected_operator_name", "" + operatorName);

                            // The piped formats are the same as in requestValidation; "billergrp"
                            // carries only the Y/N flag.
                            if (operatorCode.equalsIgnoreCase("msedc_limited")) {
                                consumerNo = "" + consumerNoInput.getText().toString() + "|" + billerGroupInput.getText().toString() + "|" + billUnitInput.getText().toString();
                            } else if (billerGroup.trim().equalsIgnoreCase("Y")) {
                                consumerNo = "" + consumerNoInput.getText().toString().trim() + "|" + billerGroupInput.getText().toString() + "|";
                            } else {
                                consumerNo = "" + consumerNoInput.getText().toString().trim();
                            }
                            in.putExtra("consumerNo", consumerNo);
                            in.putExtra("billerType", "" + billerType);
                            in.putExtra("billergrp", "" + billerGroup);
                            in.putExtra("partialPay", "" + partialPay);
                            // Sends the typed amount as text. validateInputs checked only that it
                            // is present, not its value.
                            in.putExtra("txAmt", "" + amountInput.getText().toString().trim());
                            in.putExtra("note", "" + noteInput.getText().toString());
                            in.putExtra("catCode", "" + catCode);
                            startActivity(in);
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button in the action bar closes this screen and returns to the previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
