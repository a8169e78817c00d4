/*
 * Shows one payee's details, passed in as Intent extras, on a confirmation screen for an add,
 * modify or delete request, and sends that request to the server once the checks pass. onCreate
 * copies the extras into fields, fills the EditTexts, and hides or locks sections according to
 * reqType. The submit button runs validateInputs and calls submitPayee only when that returns
 * true. submitPayee reads the current EditText contents rather than the original extras, so
 * anything typed during a modify is what gets sent. A successful response opens ActivitySuccessMsg
 * and closes this screen; every other outcome shows a MessageDialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ConfirmPayee extends BaseActivity {

    /**
     * Values copied from the launching Intent's extras; reqType also selects the screen mode and
     * is sent as the service name. Only reqType has an initializer (the empty string); the others
     * stay null until onCreate assigns them, and getStringExtra returns null for an absent extra.
     */
    String payeeName, payeeNickName, payeeAcctNo, payeeIfsc, payeeMono, payeeMmid, payeeAadhar,reqType = "";
    /**
     * Optional beneficiary text for add mode; when blank or null, benDetailsView keeps its layout
     * text.
     */
    String benDetails ="";

    Button submitButton;
    /**
     * In add and delete mode, each section is hidden when its matching value is empty: p2aLayout
     * for the account number, p2pLayout for the mobile number and aadharP2aLayout for the Aadhar
     * value.
     */
    LinearLayout p2aLayout, p2pLayout, aadharP2aLayout, benBankLayout;

    /**
     * Field wrappers that display per-field messages through setError; clearErrors resets all
     * eight before each validation and each submission.
     */
    TextInputLayout nameLayout;
    TextInputLayout nickNameLayout;
    TextInputLayout acctNoLayout;
    TextInputLayout ifscLayout;
    TextInputLayout monoLayout;
    TextInputLayout mmidLayout;
    TextInputLayout aadharLayout;
    TextInputLayout tpinLayout;

    EditText nameEdit;
    EditText nickNameEdit;
    EditText acctNoEdit;
    EditText ifscEdit;
    EditText monoEdit;
    EditText mmidEdit;
    EditText aadharEdit;
    EditText tpinEdit;

    TextView txTypeView, benDetailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_add_payee);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuManagePayee));
        txTypeView = (TextView) findViewById(R.id.txtTxType);
        benDetailsView = (TextView) findViewById(R.id.txtBenDetails);
        benBankLayout = (LinearLayout) findViewById(R.id.laybenbank);

        nameLayout = (TextInputLayout) findViewById(R.id.layPayeeName);
        nickNameLayout = (TextInputLayout) findViewById(R.id.layPayeeNickName);
        acctNoLayout = (TextInputLayout) findViewById(R.id.layPayeeAcctNo);
        ifscLayout = (TextInputLayout) findViewById(R.id.layPayeeIfsc);
        monoLayout = (TextInputLayout) findViewById(R.id.layPayeeMono);
        mmidLayout = (TextInputLayout) findViewById(R.id.layPayeeMmid);
        aadharLayout = (TextInputLayout) findViewById(R.id.layPayeeAadhar);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);

        nameEdit = (EditText) findViewById(R.id.txtPayeeName);
        nickNameEdit = (EditText) findViewById(R.id.txtPayeeNickName);
        acctNoEdit = (EditText) findViewById(R.id.txtPayeeAcctNo);
        ifscEdit = (EditText) findViewById(R.id.txtPayeeIfsc);
        monoEdit = (EditText) findViewById(R.id.txtPayeeMono);
        mmidEdit = (EditText) findViewById(R.id.txtPayeeMmid);
        aadharEdit = (EditText) findViewById(R.id.txtPayeeAadhar);
        tpinEdit = (EditText) findViewById(R.id.txtTpin);
        aadharP2aLayout = (LinearLayout) findViewById(R.id.laya2a);
        p2aLayout = (LinearLayout) findViewById(R.id.layp2a);
        p2pLayout = (LinearLayout) findViewById(R.id.layp2p);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        // IFSC input is forced to upper case and capped at 11 characters, which is also the
        // minimum validateInputs requires in modify mode, so a valid IFSC is exactly 11 characters
        // long.
        ifscEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(11)});

        Intent intent = getIntent();

        // An exception while reading the extras is only printed; onCreate then carries on with
        // whatever the fields already hold.
        try{
            reqType = intent.getStringExtra("reqType");
            payeeName = intent.getStringExtra("PayeeName");
            payeeNickName = intent.getStringExtra("PayeeNickName");
            payeeAcctNo = intent.getStringExtra("PayeeAcctNo");
            payeeIfsc = intent.getStringExtra("PayeeIfsc");
            payeeMono = intent.getStringExtra("PayeeMono");
            payeeMmid = intent.getStringExtra("PayeeMmid");
            payeeAadhar = intent.getStringExtra("PayeeAadhar");
            benDetails = intent.getStringExtra("BenDetails");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first exception skips the rest of this block, including the mode setup, but the
        // submit listener below is still attached.
        try {
            nameEdit.setText(payeeName);
            nickNameEdit.setText(payeeNickName);
            acctNoEdit.setText(payeeAcctNo);
            ifscEdit.setText(payeeIfsc);
            monoEdit.setText(payeeMono);
            mmidEdit.setText(payeeMmid);
            aadharEdit.setText(payeeAadhar);

            // With no request type, a toast is shown, submit is disabled and every field keeps
            // the prefilled, layout-defined state.
            if(reqType!=null) {
                if (reqType.equalsIgnoreCase(RequestKeys.reqCodeaddPayee)) {

                    // The isValidateBen string resource sets the beneficiary section's default
                    // visibility: "N" (in either case) hides it, and any other value shows it.
                    if(getResources().getString(R.string.isValidateBen).equalsIgnoreCase("N"))
                    {
                        benBankLayout.setVisibility(View.GONE);

                    }
                    else
                    {
                        benBankLayout.setVisibility(View.VISIBLE);

                    }
                    // Non-blank details from the Intent override that default, so the section
                    // appears with the text even when isValidateBen is "N".
                    if (!AppUtils.isBlankOrNull(benDetails)) {
                        benBankLayout.setVisibility(View.VISIBLE);
                        benDetailsView.setText(benDetails + "");
                    }
                    txTypeView.setText(getResources().getString(R.string.menuAddPayee) + " - " + getResources().getString(R.string.confirmation));

                    // Each empty value hides its section. For example, a payee with only a mobile
                    // number and MMID keeps p2pLayout visible and hides p2aLayout and
                    // aadharP2aLayout.
                    if (payeeAcctNo.equalsIgnoreCase("")) {
                        p2aLayout.setVisibility(View.GONE);
                    }
                    if (payeeMono.equalsIgnoreCase("")) {
                        p2pLayout.setVisibility(View.GONE);
                    }
                    if (payeeAadhar.equalsIgnoreCase("")) {
                        aadharP2aLayout.setVisibility(View.GONE);
                    }
                } else if (reqType.equalsIgnoreCase(RequestKeys.reqCodemodifyPayee)) {
                    // Modify mode first enables every input, then locks the name, the nickname and
                    // each group that already has a value, so the user can only fill in groups
                    // that were empty. For example, a payee with an account number but no mobile
                    // number gets locked account and IFSC fields and editable mobile and MMID
                    // fields; no section is hidden in this mode.
                    enableInputs();
                    txTypeView.setText(getResources().getString(R.string.menuModifyPayee) + " - " + getResources().getString(R.string.confirmation));
                    nickNameEdit.setEnabled(false);
                    nameEdit.setEnabled(false);
                    if (!payeeAcctNo.equalsIgnoreCase("")) {
                        acctNoEdit.setEnabled(false);
                        ifscEdit.setEnabled(false);
                    }
                    if (!payeeMono.equalsIgnoreCase("")) {
                        monoEdit.setEnabled(false);
                        mmidEdit.setEnabled(false);
                    }
                    if (!payeeAadhar.equalsIgnoreCase("")) {
                        aadharEdit.setEnabled(false);
                    }
                } else if (reqType.equalsIgnoreCase(RequestKeys.reqCodedeletePayee)) {
                    // Delete mode locks the name and nickname and hides empty sections as add mode
                    // does, but it never touches the beneficiary section or the enabled state of
                    // the other inputs.
                    txTypeView.setText(getResources().getString(R.string.menuDeletePayee) + " - " + getResources().getString(R.string.confirmation));
                    nickNameEdit.setEnabled(false);
                    nameEdit.setEnabled(false);
                    if (payeeAcctNo.equalsIgnoreCase("")) {
                        p2aLayout.setVisibility(View.GONE);
                    }
                    if (payeeMono.equalsIgnoreCase("")) {
                        p2pLayout.setVisibility(View.GONE);
                    }
                    if (payeeAadhar.equalsIgnoreCase("")) {
                        aadharP2aLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Request Type is NULL", Toast.LENGTH_LONG).show();
                submitButton.setEnabled(false);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // A false result from validateInputs sends nothing and leaves its field error on screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(validateInputs()){
                    submitPayee();
                }
            }
        });
    }

    /**
     * Turns on all seven payee inputs but not the TPIN field; modify mode calls it before locking
     * fields selectively.
     */
    public void enableInputs(){
        nameEdit.setEnabled(true);
        nickNameEdit.setEnabled(true);
        acctNoEdit.setEnabled(true);
        ifscEdit.setEnabled(true);
        monoEdit.setEnabled(true);
        mmidEdit.setEnabled(true);
        aadharEdit.setEnabled(true);
    }

    /**
     * Removes the message and disables the error area on every wrapper, so errors from an earlier
     * attempt do not stay visible after the input is corrected.
     */
    public void clearErrors(){
        nameLayout.setError(null);
        nameLayout.setErrorEnabled(false);
        nickNameLayout.setError(null);
        nickNameLayout.setErrorEnabled(false);
        acctNoLayout.setError(null);
        acctNoLayout.setErrorEnabled(false);
        ifscLayout.setError(null);
        ifscLayout.setErrorEnabled(false);
        monoLayout.setError(null);
        monoLayout.setErrorEnabled(false);
        mmidLayout.setError(null);mmidLayout.setErrorEnabled(false);
        aadharLayout.setError(null);aadharLayout.setErrorEnabled(false);
        tpinLayout.setError(null);tpinLayout.setErrorEnabled(false);
    }

    /**
     * Checks the inputs for the current mode and marks at most one field with an error. Add and
     * delete only need a trimmed TPIN of at least 4 characters; for example, " 123 " trims to
     * "123" (length 3) and is rejected. Modify checks the account number, IFSC, mobile number,
     * MMID and then the TPIN, stopping at the first failure.
     */
    public boolean validateInputs(){
        clearErrors();

        if(reqType.equalsIgnoreCase(RequestKeys.reqCodeaddPayee)) {
            if (tpinEdit.getText().toString().trim().equalsIgnoreCase("") || tpinEdit.getText().toString().trim().length() < 4) {
                tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
                return false;
            }
            return true;
        } else if(reqType.equalsIgnoreCase(RequestKeys.reqCodedeletePayee)) {
            if (tpinEdit.getText().toString().trim().equalsIgnoreCase("") || tpinEdit.getText().toString().trim().length() < 4) {
                tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
                return false;
            }
            return true;
        } else if(reqType.equalsIgnoreCase(RequestKeys.reqCodemodifyPayee)) {
            // The account number passes when it is non-empty after trimming and
            // AppUtils.isAllZeros returns false for it.
            if(!AppUtils.isAllZeros(acctNoEdit.getText().toString().trim()) && acctNoEdit.getText().toString().trim().length() >= 1) {
                if (!ifscEdit.getText().toString().trim().equalsIgnoreCase("") && ifscEdit.getText().toString().trim().length() >= 11 && !AppUtils.isAllZeros(ifscEdit.getText().toString().trim())) {
                    // Mobile must have at least 10 characters and also pass
                    // AppUtils.isValidPhone.
                    if (!monoEdit.getText().toString().trim().equalsIgnoreCase("") && monoEdit.getText().toString().trim().length() >= 10 && AppUtils.isValidPhone(monoEdit.getText().toString().trim()) && !AppUtils.isAllZeros(monoEdit.getText().toString().trim())) {
                        // MMID needs at least 7 characters, and the TPIN is checked only after
                        // every payee field has passed.
                        if (!mmidEdit.getText().toString().trim().equalsIgnoreCase("") && mmidEdit.getText().toString().trim().length() >= 7 && !AppUtils.isAllZeros(mmidEdit.getText().toString().trim())) {
                            if (tpinEdit.getText().toString().trim().equalsIgnoreCase("") || tpinEdit.getText().toString().trim().length() < 4) {
                                tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
                                return false;
                            }
                            return true;
                        } else {
                            mmidLayout.setError(getResources().getString(R.string.txtValidPayeeMmid));
                        }
                    } else {
                        monoLayout.setError(getResources().getString(R.string.txtValidPayeeMono));
                    }
                } else {
                    ifscLayout.setError(getResources().getString(R.string.txtValidPayeeIfsc));
                }
            } else {
                acctNoLayout.setError(getResources().getString(R.string.txtValidPayeeAcctNo));
            }
        }

        // Reached after any field error in modify mode, and for a reqType that matches none of the
        // three codes.
        return false;
    }

    /**
     * Sends every field whatever the mode, so hidden or disabled fields still carry their
     * prefilled text. Values go out untrimmed, since trimming happens only inside validateInputs.
     * IFSC is upper-cased again here, in addition to the input filter.
     */
    public void submitPayee(){

        clearErrors();

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> listParams = new ArrayList<KeyValueModel>();
        // The customer number and device ID come from encrypted session preferences; the device ID
        // is sent both as the keyrDt parameter and through setDeviceId.
        listParams.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        listParams.add(new KeyValueModel(RequestKeys.keyrDt, "" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        listParams.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        listParams.add(new KeyValueModel(RequestKeys.keyBENMOBNO, monoEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyBENMMID, mmidEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyADHARNO, aadharEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyBENEFICIARYNAME, nameEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyNICKNAME, nickNameEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, acctNoEdit.getText().toString()));
        listParams.add(new KeyValueModel(RequestKeys.keyBENIFSC, ifscEdit.getText().toString().toUpperCase()));
        listParams.add(new KeyValueModel(RequestKeys.keyTPIN, tpinEdit.getText().toString()));

        // reqType doubles as the service name, so add, modify and delete share one request shape.
        requestParam.setService(reqType);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(listParams);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            // On a network failure the screen stays open and the submit button stays enabled, so
            // the user can submit again.
            @Override public void onResponseFailure(Throwable t) {
                (new MessageDialog(ConfirmPayee.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail))).show();
            }
            @Override public void onResponseSuccess(Response<ResponseParam> response) {
                // A null body, such as Retrofit returns for a non-2xx HTTP status, leads to a
                // noResponseCode dialog with the HTTP message and code appended.
                if (response.body() != null) {
                    ResponseParam resParams = response.body();
                    // On success the server's message, read through getErrorMsg, becomes the text
                    // on ActivitySuccessMsg; finish() removes this screen so Back does not return
                    // to a request that was already submitted.
                    if (resParams.isStatus()) {

                        Intent i = new Intent(ConfirmPayee.this, ActivitySuccessMsg.class);
                        i.putExtra("strMsg", response.body().getErrorMsg() + "");
                        i.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        i.putExtra("status", true);
                        startActivity(i);
                        finish();

                    } else {
                        MessageDialog dialog;

                          // Detection relies on the server message containing this exact phrase,
                          // matched case-sensitively; any other failure gets a plain failStatus
                          // dialog.
                          if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                                // Locked account: clear the stored customer and force registration again
                                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                                SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");
                                dialog = new MessageDialog(ConfirmPayee.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), resParams.getErrorMsg());

                            } else {
                                dialog = new MessageDialog(ConfirmPayee.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), resParams.getErrorMsg());
                            }

                        dialog.show();
                    }
                } else {
                (new MessageDialog(ConfirmPayee.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")")).show();
            }   }
        }, new ProcessDialog(ConfirmPayee.this, "CD", getResources().getString(R.string.menuManagePayee), getResources().getString(R.string.processManagePayee)));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; every item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
