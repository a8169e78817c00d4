/*
 * Collects the details for a new deposit under the scheme in the static schemeInfo field, checks
 * them and submits them through ApiClient. The debit account is picked in SelectActivity, which
 * gets its rows through the static sharedItems list. The picker's "branch#account" code is split
 * into strFromBrCode and strFromAcctNo. validateInputs also stores the parsed tenure in
 * tenureMonths and tenureDays, so openDeposit must only run after validateInputs has returned
 * true. On success the server message goes to ActivitySuccessMsg and this screen closes; failures
 * are shown in a MessageDialog.
 */
package com.renvaren.imps.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.Schemes;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Opens a deposit under the scheme chosen in SelectDepositSchemes: debit account, amount, tenure
 * and TPIN, checked against the scheme's limits, then sent in one request.
 */
public class ActivityOpenNewDepositGetDetails extends BaseActivity {

    /**
     * Must be assigned before this activity starts.
     */
    static Schemes schemeInfo;

    TextView schemeView, fromAcctView;
    EditText amountEdit, monthsEdit, daysEdit, tpinEdit;
    TextInputLayout amountLayout, monthsLayout, daysLayout, tpinLayout;
    Button submitButton;
    /**
     * Both are empty until an account is picked; validateInputs treats an empty account number as
     * no selection.
     */
    String strFromAcctNo = "", strFromBrCode = "";
    /**
     * Written by validateInputs and sent as they stand by openDeposit.
     */
    int tenureMonths = 0, tenureDays = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_new_deposit);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.strOpenDepositAcct));

        schemeView = (TextView) findViewById(R.id.txtScheme);
        fromAcctView = (TextView) findViewById(R.id.txtFromAcct);
        amountEdit = (EditText) findViewById(R.id.txtAmt);
        monthsEdit = (EditText) findViewById(R.id.txtTenureMonths);
        daysEdit = (EditText) findViewById(R.id.txtTenureDays);
        tpinEdit = (EditText) findViewById(R.id.txtTpin);
        amountLayout = (TextInputLayout) findViewById(R.id.layAmt);
        monthsLayout = (TextInputLayout) findViewById(R.id.layTenureMonths);
        daysLayout = (TextInputLayout) findViewById(R.id.layTenureDays);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Shows the scheme's limits up front; the same getters supply the bounds checked in
        // validateInputs.
        schemeView.setText(getResources().getString(R.string.accSchemeLimits, schemeInfo.getValue(),
                schemeInfo.getMinAmount(), schemeInfo.getMaxAmount(), schemeInfo.getMinTenure(), schemeInfo.getMinTenureType(),
                schemeInfo.getMaxTenure(), schemeInfo.getMaxTenureType()));

        fromAcctView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                // A null account list leads to an empty picker instead of an exception.
                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        // The code joins the branch code and the account code with '#', which
                        // onActivityResult splits apart again.
                        items.add(new SelectItem(Constants.accountList.get(i).getBrachCode() + "#" +
                                Constants.accountList.get(i).getAccCode(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(ActivityOpenNewDepositGetDetails.this, SelectActivity.class);
                // onActivityResult tests only that the result code is 1; it does not look at this
                // request code.
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.selFromAcct));
                startActivityForResult(intent, 1);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    openDeposit();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            String code = data.getStringExtra("key");
            // A missing or empty key resets the selection, so a later submit fails the account
            // check again.
            if (code == null || code.equalsIgnoreCase("")) {
                strFromBrCode = "";
                strFromAcctNo = "";
                fromAcctView.setText(getResources().getString(R.string.txtSelectAccounts));
            } else {
                // split with limit -1 keeps trailing empty parts: "0012#345" gives branch 0012 and
                // account 345, while "0012#" gives an empty account number.
                strFromBrCode = code.split("#", -1)[0];
                strFromAcctNo = code.split("#", -1)[1];
                fromAcctView.setText(getResources().getString(R.string.txtFrom) + " : " + data.getStringExtra("value"));
            }
        }
    }

    /**
     * A tenure in the scheme's unit ("M..." months, "Y..." years, otherwise days) as days, a month
     * counted as 30 days.
     */
    static int tenureInDays(int tenure, String type) {
        // Example: 2 with "Years" gives 730 and 6 with "Months" gives 180. A null type, or any
        // other type such as "Days", returns the number unchanged.
        if (type != null && type.toUpperCase().startsWith("M")) {
            return tenure * 30;
        } else if (type != null && type.toUpperCase().startsWith("Y")) {
            return tenure * 365;
        }
        return tenure;
    }

    /**
     * Only the first failure is reported.
     */
    public boolean validateInputs() {
        // Clears old errors so only the current failure shows. The days layout is never given an
        // error, because tenure problems are all reported on the months field.
        amountLayout.setError(null);
        monthsLayout.setError(null);
        tpinLayout.setError(null);

        // Each check returns as soon as it fails, so the order of the checks is the order in which
        // the user meets the errors.
        if (strFromAcctNo.equalsIgnoreCase("")) {
            new MessageDialog(ActivityOpenNewDepositGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,
                    getResources().getString(R.string.selFromAcct)).show();
            return false;
        }

        double amount;
        try {
            // An empty or non-numeric amount makes Double.parseDouble throw NumberFormatException,
            // which is reported as an invalid amount.
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            amountLayout.setError(getResources().getString(R.string.txtEnterValidAmount));
            return false;
        }
        // Both bounds are inclusive: with a minimum of 1000 and a maximum of 50000, both 1000 and
        // 50000 pass. The scheme's limit strings are parsed again on every call.
        if (amount < Double.parseDouble(schemeInfo.getMinAmount()) || amount > Double.parseDouble(schemeInfo.getMaxAmount())) {
            amountLayout.setError(getResources().getString(R.string.accAmountRange, schemeInfo.getMinAmount(), schemeInfo.getMaxAmount()));
            return false;
        }

        // An empty months or days field counts as 0.
        try {
            String strMonths = monthsEdit.getText().toString().trim();
            String strDays = daysEdit.getText().toString().trim();
            tenureMonths = strMonths.equalsIgnoreCase("") ? 0 : Integer.parseInt(strMonths);
            tenureDays = strDays.equalsIgnoreCase("") ? 0 : Integer.parseInt(strDays);
        } catch (NumberFormatException e) {
            monthsLayout.setError(getResources().getString(R.string.accValidTenure));
            return false;
        }
        // A month counts as 30 days here, as in tenureInDays: 3 months and 15 days give 105.
        int totalDays = tenureMonths * 30 + tenureDays;
        // With a scheme minimum of 6 Months (180 days), 5 months and 29 days (179) fail while 6
        // months pass. A total of zero fails even if the scheme's minimum is zero.
        if (totalDays <= 0
                || totalDays < tenureInDays(Integer.parseInt(schemeInfo.getMinTenure()), schemeInfo.getMinTenureType())
                || totalDays > tenureInDays(Integer.parseInt(schemeInfo.getMaxTenure()), schemeInfo.getMaxTenureType())) {
            monthsLayout.setError(getResources().getString(R.string.accTenureRange, schemeInfo.getMinTenure(), schemeInfo.getMinTenureType(),
                    schemeInfo.getMaxTenure(), schemeInfo.getMaxTenureType()));
            return false;
        }

        // Only the length is checked, with at least four characters; the PIN is sent trimmed.
        if (tpinEdit.getText().toString().trim().length() < 4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        }
        return true;
    }

    public void openDeposit() {
        // The device id is sent twice, as the keyrDt parameter and through setDeviceId.
        RequestParam request = new RequestParam();
        List<KeyValueModel> list_Key_Values = new ArrayList<KeyValueModel>();
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(this, SessionPrefs.custNoKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey)));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, strFromAcctNo));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, strFromBrCode));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyDEPOSITSCHEMECODE, schemeInfo.getCode()));
        // The amount is read again from the field rather than taken from the parsed double, so the
        // server receives the trimmed text the user typed.
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyAMOUNT, amountEdit.getText().toString().trim()));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyTENUREMONTHS, "" + tenureMonths));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyTENUREDAYS, "" + tenureDays));
        list_Key_Values.add(new KeyValueModel(RequestKeys.keyTPIN, tpinEdit.getText().toString().trim()));

        request.setService(RequestKeys.reqCodeopennewdeposit);
        request.setDeviceId(SessionPrefs.getEncryptedPref(this, SessionPrefs.deviceIdKey));
        request.setParams(list_Key_Values);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // On success the server text still comes from getErrorMsg; the + "" turns a
                    // null message into the text "null".
                    if (responseParam.isStatus()) {
                        Intent i = new Intent(ActivityOpenNewDepositGetDetails.this, ActivitySuccessMsg.class);
                        i.putExtra("strMsg", responseParam.getErrorMsg() + "");
                        i.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        i.putExtra("status", true);
                        startActivity(i);
                        // Finishing removes the form, so Back from the success screen does not
                        // come back to it.
                        finish();
                    } else {
                        MessageDialog dialog;
                        // A lock is recognised only by this phrase in the server text; any other
                        // failure gets the plain failure dialog.
                        if (responseParam.getErrorMsg() != null && responseParam.getErrorMsg().contains("Mobile banking has locked")) {
                            // Locked: clear the stored customer and force registration again
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                            dialog = new MessageDialog(ActivityOpenNewDepositGetDetails.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        } else {
                            dialog = new MessageDialog(ActivityOpenNewDepositGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        }
                        dialog.show();
                    }
                } else {
                    // Retrofit leaves body() null for a non-2xx reply, so the HTTP status text and
                    // code are shown instead, for example "Internal Server Error(500)".
                    new MessageDialog(ActivityOpenNewDepositGetDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                // Covers calls that produced no response at all; the throwable's details are not
                // shown to the user.
                new MessageDialog(ActivityOpenNewDepositGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail)).show();
            }
        }, new ProcessDialog(ActivityOpenNewDepositGetDetails.this, "CD", getResources().getString(R.string.strOpenDepositAcct), getResources().getString(R.string.accProcessOpenDeposit)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form without saving what was entered.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
