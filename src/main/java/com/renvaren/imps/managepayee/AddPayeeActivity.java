/*
 * Collects a new payee's details, checks them locally, and hands them to ConfirmPayee with reqType
 * set to the add-payee request code. A payee is accepted through one of three routes: account
 * number with IFSC, mobile number with MMID, or Aadhaar number. The submit handler runs
 * validateForm. When the isValidateBen string resource is "Y", it first calls the server's
 * validateBen service and opens ConfirmPayee only on a successful status. Otherwise it opens
 * ConfirmPayee directly. Errors are shown on the matching TextInputLayout, and clearErrors resets
 * them all at the start of each validation.
 */
package com.renvaren.imps.managepayee;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AddPayeeActivity extends BaseActivity {
    TextInputLayout payeeNameLayout, nickNameLayout, acctNoLayout, ifscLayout,
            monoLayout, mmidLayout, aadharLayout;
    EditText payeeNameInput, nickNameInput, acctNoInput, ifscInput, monoInput,
            mmidInput, aadharInput;
    Button submitButton;
    LinearLayout p2pLayout, p2aLayout, aadharP2aLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payee);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuManagePayee));

        payeeNameLayout = (TextInputLayout) findViewById(R.id.layPayeeName);
        nickNameLayout = (TextInputLayout) findViewById(R.id.layPayeeNickName);
        acctNoLayout = (TextInputLayout) findViewById(R.id.layPayeeAcctNo);
        ifscLayout = (TextInputLayout) findViewById(R.id.layPayeeIfsc);
        monoLayout = (TextInputLayout) findViewById(R.id.layPayeeMono);
        mmidLayout = (TextInputLayout) findViewById(R.id.layPayeeMmid);
        aadharLayout = (TextInputLayout) findViewById(R.id.layPayeeAadhar);

        payeeNameInput = (EditText) findViewById(R.id.txtPayeeName);
        nickNameInput = (EditText) findViewById(R.id.txtPayeeNickName);
        acctNoInput = (EditText) findViewById(R.id.txtPayeeAcctNo);
        ifscInput = (EditText) findViewById(R.id.txtPayeeIfsc);
        monoInput = (EditText) findViewById(R.id.txtPayeeMono);
        mmidInput = (EditText) findViewById(R.id.txtPayeeMmid);
        aadharInput = (EditText) findViewById(R.id.txtPayeeAadhar);

        aadharP2aLayout = (LinearLayout) findViewById(R.id.laya2a);
        p2aLayout = (LinearLayout) findViewById(R.id.layp2a);
        p2pLayout = (LinearLayout) findViewById(R.id.layp2p);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        // The IFSC field is forced to upper case and capped at 11 characters; validateForm also
        // requires at least 11, so only exactly 11 passes.
        ifscInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm returns true only when its second block sets isValid; a failed
                // check leaves an error on a field or shows a dialog instead.
                if (validateForm()) {
                    // Compared ignoring case, so "y" also turns on the server round trip; any
                    // other value skips it.
                    if (getResources().getString(R.string.isValidateBen).equalsIgnoreCase("Y")) {
                        // Only the account, IFSC, mobile and MMID values are sent for validation;
                        // the names and Aadhaar number are not.
                        validateBeneficiary(acctNoInput.getText().toString().trim(), ifscInput.getText().toString().trim(), monoInput.getText().toString().trim(), mmidInput.getText().toString().trim());
                    } else {
                        // Without server validation the extras are built straight from the fields
                        // and BenDetails is empty, matching ActivityPayeeList.
                        Intent in = new Intent(AddPayeeActivity.this, ConfirmPayee.class);
                        in.putExtra("reqType", RequestKeys.reqCodeaddPayee);
                        in.putExtra("PayeeName", "" + payeeNameInput.getText().toString().trim());
                        in.putExtra("PayeeNickName", "" + nickNameInput.getText().toString().trim());
                        in.putExtra("PayeeAcctNo", "" + acctNoInput.getText().toString().trim());
                        in.putExtra("PayeeIfsc", "" + ifscInput.getText().toString().trim());
                        in.putExtra("PayeeMono", "" + monoInput.getText().toString().trim());
                        in.putExtra("PayeeMmid", "" + mmidInput.getText().toString().trim());
                        in.putExtra("PayeeAadhar", "" + aadharInput.getText().toString().trim());
                        in.putExtra("BenDetails", "");
                        startActivity(in);
                    }
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, but with a single case control just reaches the super call after
            // finish.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs two passes. The first chooses a route and sets exactly one of the three flags if that
     * route's fields pass. The second then requires the mobile number and MMID to be both empty or
     * both valid. Because else-if chains are used, at most one field error is shown per submit.
     * For example, name "A", nick "B", account "12345", IFSC "ABCD0123456" and empty mobile and
     * MMID set accountFlag and then isValid, so the method returns true.
     */
    public boolean validateForm() {
        boolean isValid = false;
        boolean accountFlag = false;

        boolean mobileFlag = false, aadharFlag = false;

        // Clearing first keeps an earlier failed submit from leaving a stale error on a field that
        // is now correct.
        clearErrors();
        if (payeeNameInput.getText().toString().trim().equalsIgnoreCase("")) {
            payeeNameLayout.setError(getResources().getString(R.string.txtValidPayeeName));
        } else if (nickNameInput.getText().toString().trim().equalsIgnoreCase("")) {
            nickNameLayout.setError(getResources().getString(R.string.txtValidPayeeNickName));
        } else if (acctNoInput.getText().toString().trim().equalsIgnoreCase("") && ifscInput.getText().toString().equalsIgnoreCase("")) {
            // The Aadhaar route is reached only when account, IFSC, mobile and MMID are all blank;
            // with nothing at all entered, a dialog asks for an account or mobile number.
            if (monoInput.getText().toString().trim().equalsIgnoreCase("") && mmidInput.getText().toString().equalsIgnoreCase("")) {
                if (!aadharInput.getText().toString().trim().equalsIgnoreCase("")) {
                    if (aadharInput.getText().toString().trim().equalsIgnoreCase("")) {
                        aadharLayout.setError(getResources().getString(R.string.txtValidPayeeAadhar));
                    } else if (aadharInput.getText().toString().trim().length() >= 12) {
                        if (!AppUtils.isAllZeros(aadharInput.getText().toString().trim()))
                            aadharFlag = true;
                        else
                            aadharLayout.setError(getResources().getString(R.string.txtValidPayeeAadhar));
                    } else {
                        aadharLayout.setError(getResources().getString(R.string.txtValidPayeeAadhar));
                    }
                } else {
                    new MessageDialog(this, ValidationConstants.validationTag, "ERROR", getResources().getString(R.string.txtAcctNoOrMono)).show();
                }
            } else {
                if (monoInput.getText().toString().trim().equalsIgnoreCase("")) {
                    monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
                } else if (monoInput.getText().toString().trim().length() >= 10 && AppUtils.isValidPhone(monoInput.getText().toString().trim()) &&
                        !AppUtils.isAllZeros(monoInput.getText().toString().trim())) {
                    if (mmidInput.getText().toString().trim().equalsIgnoreCase("")) {
                        mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                    } else if (mmidInput.getText().toString().trim().length() >= 7) {
                        if (!AppUtils.isAllZeros(mmidInput.getText().toString().trim()))
                            mobileFlag = true;
                        else
                            mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                    } else {
                        mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                    }
                } else {
                    monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
                }
            }
        } else {
            // The account number needs only one character, as long as it is not all zeros; "0" and
            // "000" are both rejected.
            if (!AppUtils.isAllZeros(acctNoInput.getText().toString().trim()) && acctNoInput.getText().toString().trim().length() >= 1) {
                if (!ifscInput.getText().toString().trim().equalsIgnoreCase("")) {
                    // The if/else pairs have no braces here, so each else goes with the nearest
                    // if: the inner one rejects an all-zero IFSC and the outer one rejects a short
                    // IFSC.
                    if (ifscInput.getText().toString().trim().length() >= 11)
                        if (!AppUtils.isAllZeros(ifscInput.getText().toString().trim()))
                            accountFlag = true;
                        else
                            ifscLayout.setError(getResources().getString(R.string.txtValidPayeeIfsc));
                    else {
                        ifscLayout.setError(getResources().getString(R.string.txtValidPayeeIfsc));
                    }
                } else {
                    ifscLayout.setError(getResources().getString(R.string.txtValidPayeeIfsc));
                }
            } else {
                acctNoLayout.setError(getResources().getString(R.string.txtValidPayeeAcctNo));
            }
        }

        // A mobile number or MMID, when entered, must be valid together
        if (accountFlag || mobileFlag || aadharFlag) {
            // Both empty is accepted for the account and Aadhaar routes. For the mobile route the
            // same checks as above run again and pass, setting isValid.
            if (monoInput.getText().toString().trim().equalsIgnoreCase("") && mmidInput.getText().toString().equalsIgnoreCase("")) {
                isValid = true;
            } else if (monoInput.getText().toString().trim().equalsIgnoreCase("")) {
                monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
            } else if (monoInput.getText().toString().trim().length() >= 10) {
                if (AppUtils.isValidPhone(monoInput.getText().toString().trim())) {
                    if (!AppUtils.isAllZeros(monoInput.getText().toString().trim())) {
                        if (mmidInput.getText().toString().trim().equalsIgnoreCase("")) {
                            mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                        } else if (mmidInput.getText().toString().trim().length() >= 7) {
                            if (!AppUtils.isAllZeros(mmidInput.getText().toString().trim()))
                                isValid = true;
                            else
                                mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                        } else {
                            mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                        }
                    } else {
                        monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
                    }
                } else {
                    monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
                }
            } else {
                monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
            }
        }

        // False whenever no route flag was set, even if a dialog rather than a field error
        // reported the problem.
        return isValid;
    }

    /**
     * Clears both the message and the enabled state of every layout, so the space the error took
     * up is released too.
     */
    public void clearErrors() {
        payeeNameLayout.setError(null);
        payeeNameLayout.setErrorEnabled(false);
        nickNameLayout.setError(null);
        nickNameLayout.setErrorEnabled(false);
        acctNoLayout.setError(null);
        acctNoLayout.setErrorEnabled(false);
        ifscLayout.setError(null);
        ifscLayout.setErrorEnabled(false);
        monoLayout.setError(null);
        monoLayout.setErrorEnabled(false);
        mmidLayout.setError(null);
        mmidLayout.setErrorEnabled(false);
        aadharLayout.setError(null);
        aadharLayout.setErrorEnabled(false);
    }

    /**
     * Sends the validateBen request with the entered bank details and, on success, opens
     * ConfirmPayee. A failed status shows a dialog, and a lock message also clears the stored
     * customer details.
     */
    public void validateBeneficiary(final String acctNo, final String ifsc,
                                    final String mono, final String mmid) {
        RequestParam param = new RequestParam();
        List<KeyValueModel> paramList = new ArrayList<>();
        paramList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        paramList.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        paramList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        paramList.add(new KeyValueModel(RequestKeys.keyBENMOBNO, mono));
        paramList.add(new KeyValueModel(RequestKeys.keyBENMMID, mmid));
        paramList.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, acctNo));
        paramList.add(new KeyValueModel(RequestKeys.keyBENIFSC, ifsc));

        // The service name is written inline here, unlike fetchPayeeList, which takes its code
        // from RequestKeys.
        param.setService("validateBen");
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(paramList);
        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                new MessageDialog(AddPayeeActivity.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam resp = new ResponseParam();
                if (response.body() != null) {
                    resp = response.body();
                    if (resp.isStatus()) {

                        // The extras are read from the fields again when the response arrives, not
                        // from the trimmed arguments sent in the request.
                        Intent in = new Intent(AddPayeeActivity.this, ConfirmPayee.class);
                        in.putExtra("reqType", RequestKeys.reqCodeaddPayee);
                        in.putExtra("PayeeName", "" + payeeNameInput.getText().toString().trim());
                        in.putExtra("PayeeNickName", "" + nickNameInput.getText().toString().trim());
                        in.putExtra("PayeeAcctNo", "" + acctNoInput.getText().toString().trim());
                        in.putExtra("PayeeIfsc", "" + ifscInput.getText().toString().trim());
                        in.putExtra("PayeeMono", "" + monoInput.getText().toString().trim());
                        in.putExtra("PayeeMmid", "" + mmidInput.getText().toString().trim());
                        in.putExtra("PayeeAadhar", "" + aadharInput.getText().toString().trim());
                        // On a successful status, the text in the response's error-message field
                        // is forwarded as BenDetails for ConfirmPayee to show.
                        in.putExtra("BenDetails", "" + resp.getErrorMsg());
                        startActivity(in);
                    } else {
                        MessageDialog dialog;
                        // Matched by substring, so only a failure message containing that phrase
                        // takes this branch; a null message falls through to the plain failure
                        // dialog.
                        if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                            // Blanks the stored customer number and name and sets the isFirst flag
                            // to "T"; the dialog is built with the registerAction code.
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                            dialog = new MessageDialog(AddPayeeActivity.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), resp.getErrorMsg());
                        } else {
                            dialog = new MessageDialog(AddPayeeActivity.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), resp.getErrorMsg());
                        }
                        dialog.show();
                    }
                } else {
                    // With no body, for example on a non-2xx reply, the dialog shows the HTTP
                    // reason and status code next to the no-response text.
                    new MessageDialog(AddPayeeActivity.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")").show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuManagePayee), getResources().getString(R.string.processManagePayee)));
    }
}
