/*
 * Reuses ChequeStatusEnquiry's screen and form, replacing only the heading and the request that is
 * sent. onCreate runs the parent's setup first, then relabels txtHeading. The overridden
 * submitRequest builds a key-value list from the encrypted session preferences, the shared
 * Constants.sessionId, the trimmed cheque number field and the inherited mmid. It sends that list
 * through ApiClient under the stop-cheque service code. The listener turns a network failure, a
 * false status or an empty body into a MessageDialog, and a true status into ActivitySuccessMsg.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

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
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Screen for stopping the payment of one cheque: the cheque status enquiry's form (account picked
 * by its MMID, cheque number), sending the stop request instead.
 */
public class StopChequePayment extends ChequeStatusEnquiry {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate sets the content view, so txtHeading can only be found after this
        // call.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtHeading)).setText(R.string.menuStopChq);
    }

    @Override
    public void submitRequest() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueList = new ArrayList<KeyValueModel>();

        // The customer number and device id come from encrypted preferences; the device id is sent
        // twice, once under keyrDt and once through setDeviceId further down.
        keyValueList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        keyValueList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        // Trimming keeps spaces typed around the cheque number out of the request. mmid is the
        // field inherited from ChequeStatusEnquiry.
        keyValueList.add(new KeyValueModel(RequestKeys.keyCHEQUENO, chequeNoInput.getText().toString().trim()));
        keyValueList.add(new KeyValueModel(RequestKeys.keyMMID, mmid));

        // This service code is what makes the server treat the request as a stop-cheque request.
        requestParam.setService(RequestKeys.reqCodestopCheque);

        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueList);

        // The ProcessDialog given as the third argument carries the stop-cheque title and its
        // processing message.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                // This path runs when no response arrived at all; it uses callFailedCode and a
                // fixed network-failure text.
                MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // On success, the server's message is read from the errorMsg field and passed
                    // as strMsg. finish() removes this form, so going back from the success screen
                    // does not return to it.
                    if (responseParam.isStatus()) {
                        Intent intent = new Intent(StopChequePayment.this, ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", responseParam.getErrorMsg());
                        intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        intent.putExtra("status", true);
                        startActivity(intent);
                        finish();
                    } else {
                        // A false status shows the server's own message under failStatus, and the
                        // form stays open so it can be submitted again.
                        MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    // An empty body shows the HTTP status text and code, for example "… : Not
                    // Found(404)".
                    MessageDialog messageDialog = new MessageDialog(StopChequePayment.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuStopChq), getResources().getString(R.string.processStopChq)));
    }
}
