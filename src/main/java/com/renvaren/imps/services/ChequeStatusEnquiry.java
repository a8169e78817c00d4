/*
 * Runs a cheque status enquiry: the user picks an account through SelectActivity, types a cheque
 * number, and submit validates both before sending them through ApiClient. The picker returns each
 * account's MMID as its code and the formatted account as its value. onActivityResult keeps the
 * value in selectedAccount for validation and the MMID in mmid for the request. A successful reply
 * opens ActivitySuccessMsg with the cheque number and the server's status text. Failures show a
 * MessageDialog, and the form stays as entered.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ChequeStatusEnquiry extends BaseActivity {
    TextView fromAccountView;
    EditText chequeNoInput;
    TextInputLayout chequeNoLayout;
    Button submitButton;
    /**
     * selectedAccount holds the displayed account text and only decides whether an account was
     * chosen. mmid holds the picker code that is actually sent. Both become empty when the picker
     * returns an empty code.
     */
    String selectedAccount = "";
    String mmid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheque_stutus_enq);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        fromAccountView = (TextView) findViewById(R.id.txtFromAcct);
        chequeNoLayout = (TextInputLayout) findViewById(R.id.layChkBkNo);
        chequeNoInput = (EditText) findViewById(R.id.txtChkBkNo);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Each picker item uses the account's MMID as its code, and a null Constants.accountList
        // gives an empty list. The list goes through the static SelectActivity.sharedItems field
        // before the picker starts. Request code 1 pairs with case 1 in onActivityResult.
        fromAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> selectItemList = new ArrayList<SelectItem>();

                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        selectItemList.add(new SelectItem(Constants.accountList.get(i).getMmid(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }

                SelectActivity.sharedItems = selectItemList;
                Intent intent = new Intent(ChequeStatusEnquiry.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.txtSelectAccounts));
                startActivityForResult(intent, 1);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitRequest();
                }
            }
        });
    }

    /**
     * Clears the cheque number's inline error, since the account check reports through a dialog
     * instead.
     */
    public void clearErrors() {
        chequeNoLayout.setError(null);
        chequeNoLayout.setErrorEnabled(false);
    }


    /**
     * Checks the account first and then the cheque number, stopping at the first failure. The
     * cheque number only has to be non-empty after trimming; its format and length are not checked
     * here.
     */
    public boolean validateInput() {
        clearErrors();

        if (selectedAccount.equalsIgnoreCase("")) {
            MessageDialog messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.selFromAcct));
            messageDialog.show();
            return false;
        } else if (chequeNoInput.getText().toString().trim().equalsIgnoreCase("")) {
            chequeNoLayout.setError(getResources().getString(R.string.txtValidChqBkNo));
            return false;
        } else {
            return true;
        }

    }

    /**
     * Builds the enquiry from several sources: customer number and device id from SessionPrefs,
     * the session id from Constants, the trimmed cheque number and the stored mmid. It then sends
     * the enquiry with a ProcessDialog under the cheque status service code.
     */
    public void submitRequest() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueList = new ArrayList<KeyValueModel>();

        keyValueList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        keyValueList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueList.add(new KeyValueModel(RequestKeys.keyCHEQUENO, chequeNoInput.getText().toString().trim()));
        keyValueList.add(new KeyValueModel(RequestKeys.keyMMID, mmid));

        requestParam.setService(RequestKeys.reqCodechequeStatus);

        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueList);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(ChequeStatusEnquiry.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {

                        // The cheque number is read from the field again when the reply arrives,
                        // and the message joins it to the server's getErrorMsg text with a line
                        // break, for example "Cheque Number : 100234" then "Status : ...". This
                        // screen is not finished, so back returns to the filled-in form. Any
                        // exception while starting the result screen is shown as a long toast.
                        try {
                            Intent intent = new Intent(ChequeStatusEnquiry.this, ActivitySuccessMsg.class);
                            intent.putExtra("strMsg", "Cheque Number : " + chequeNoInput.getText().toString().trim() + "\n Status : " + response.body().getErrorMsg());
                            intent.putExtra("strStatus", "SUCCESS");
                            intent.putExtra("status", true);
                            startActivity(intent);
                        } catch (Exception je) {
                            je.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + je.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        MessageDialog messageDialog = new MessageDialog(ChequeStatusEnquiry.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(ChequeStatusEnquiry.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuChqStatusEnq), getResources().getString(R.string.processChqStatusEnq)));
    }

    /**
     * Only resultCode 1 is handled, so other codes such as a cancelled picker leave the selection
     * as it was. mmid takes the returned code in both branches, so an empty code clears it
     * together with selectedAccount. Null data or a missing extra throws inside the try and is
     * only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                try {
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");

                    LogUtils.logDebug("ORLEN", "Code: " + code + " Value : " + value);
                    if (!code.equalsIgnoreCase("")) {
                        fromAccountView.setText(getResources().getString(R.string.txtFrom) + " : " + value);
                        selectedAccount = value;
                    } else {
                        fromAccountView.setText(getResources().getString(R.string.txtSelectAcct));
                        selectedAccount = "";
                    }
                    mmid = code;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the screen and still passes the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
