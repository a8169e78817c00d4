package com.renvaren.imps.services;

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

/**
 * Screen for stopping the payment of one cheque. Like the cheque status enquiry, the account is
 * identified by its MMID and selectedAccount is used only for validation.
 */
public class StopChequePayment extends BaseActivity {
    TextView fromAccountView;
    EditText chequeNoInput;
    TextInputLayout chequeNoLayout;
    Button submitButton;
    String selectedAccount = "";
    String mmid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_cheque);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        fromAccountView = (TextView) findViewById(R.id.txtFromAcct);
        chequeNoLayout = (TextInputLayout) findViewById(R.id.layChkBkNo);
        chequeNoInput = (EditText) findViewById(R.id.txtChkBkNo);

        submitButton = (Button) findViewById(R.id.btnSubmit);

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
                Intent intent = new Intent(StopChequePayment.this, SelectActivity.class);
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

    public void clearErrors() {
        chequeNoLayout.setError(null);
        chequeNoLayout.setErrorEnabled(false);
    }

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

    public void submitRequest() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueList = new ArrayList<KeyValueModel>();

        keyValueList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        keyValueList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueList.add(new KeyValueModel(RequestKeys.keyCHEQUENO, chequeNoInput.getText().toString().trim()));
        keyValueList.add(new KeyValueModel(RequestKeys.keyMMID, mmid));

        requestParam.setService(RequestKeys.reqCodestopCheque);

        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueList);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.nw91CodeB, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {
                        Intent intent = new Intent(StopChequePayment.this, ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", responseParam.getErrorMsg());
                        intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        intent.putExtra("status", true);
                        startActivity(intent);
                        finish();
                    } else {
                        MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.nw91CodeA, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuStopChq), getResources().getString(R.string.processStopChq)));
    }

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
                        selectedAccount = value;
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
