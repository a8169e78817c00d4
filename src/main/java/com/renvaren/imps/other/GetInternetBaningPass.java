/*
 * Internet banking route: takes the customer number from the custNo extra, asks for a password,
 * and sends both to the IB-validate service. A successful reply opens ActivityGetOtp with the
 * mobile number from the reply and closes this screen. Any other outcome shows a MessageDialog and
 * stays here, so the user can retry.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class GetInternetBaningPass extends BaseActivity {

    Button submitButton;
    TextInputLayout passLayout;
    EditText passInput;
    /**
     * Set once in onCreate from the launching intent and reused by every submit.
     */
    String custNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getinternetbankingpass);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        passLayout = (TextInputLayout) findViewById(R.id.layPass);
        passInput = (EditText) findViewById(R.id.txtPass);

        Intent intent = getIntent();
        try
        {
            // getStringExtra returns null when the extra is absent, which leaves custNo null. The
            // request then sends null as the customer number, and custNo+"" passes the text null
            // to the OTP screen.
            custNo = intent.getStringExtra("custNo");
        } catch (Exception e){e.printStackTrace();}


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePass()) {
                    validateIbLogin();
                }
            }
        });
    }


    public void clearErrors()
    {
        passLayout.setError(null);
        passLayout.setErrorEnabled(false);
    }

    /**
     * Only emptiness is checked; the password is sent exactly as typed, without trimming.
     */
    public boolean validatePass()
    {
        boolean isValid = true;

        clearErrors();
        if(passInput.getText().toString().equalsIgnoreCase("")) {
            isValid=false;
            passLayout.setError(getResources().getString(R.string.txtEnterValidPass));
        }else{
            isValid=true;
        }
        return  isValid;
    }

    public void validateIbLogin()
    {
        // Built fresh on every submit, so nothing from an earlier attempt carries over.
        RequestParam request = new RequestParam();
        List<KeyValueModel> listRequst = new ArrayList<KeyValueModel>();

        KeyValueModel modelCustNo = new KeyValueModel(RequestKeys.keyCustomerNo, custNo);
        listRequst.add(modelCustNo);
        KeyValueModel modelPass = new KeyValueModel(RequestKeys.keyPassword, passInput.getText().toString());
        listRequst.add(modelPass);

        request.setService(RequestKeys.reqCodeIBValidate);
        request.setDeviceId("");
        request.setParams(listRequst);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> responseObject) {
                ResponseParam response = new ResponseParam();
                // The password is wiped on any reply that arrives, success or not, before the body
                // is inspected; the failure callback leaves it in place.
                passInput.setText("");
                if (responseObject.body() != null) {
                    response = responseObject.body();

                    if (response.isStatus()) {
                        // IB success, navigate to Get OTP.
                        Intent intent = new Intent(GetInternetBaningPass.this, ActivityGetOtp.class);
                        // reqType carries the IB-validate code itself, unlike the debit card
                        // route, which passes the card-details code.
                        intent.putExtra("reqType", RequestKeys.reqCodeIBValidate);
                        intent.putExtra("custNo", custNo+"");
                        String moNo = "" + response.getHashMap().get(RequestKeys.keyMOBILENO);
                        intent.putExtra("moNo", moNo+"");
                        startActivity(intent);
                        // Finishing means that back from the OTP screen skips this password form.
                        finish();
                    }
                    else
                    {
                        new MessageDialog(GetInternetBaningPass.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), response.getErrorMsg()).show();
                    }
                }
                else
                {
                    // No body: the HTTP message and status code are appended to the no-response
                    // text, as in Not Found(404).
                    new MessageDialog(GetInternetBaningPass.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + responseObject.message() + "(" + responseObject.code() + ")").show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                new MessageDialog(GetInternetBaningPass.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.txtDevRegProgress)));
    }



    /**
     * The up arrow closes this screen, and the item still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

}
