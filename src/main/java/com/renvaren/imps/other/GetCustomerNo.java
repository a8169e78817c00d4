/*
 * Collects a customer number and a registration route, asks the server to check it, and on success
 * hands the number to the screen for that route. onCreate hides the route radios that the
 * regThrough resource does not list. radioButtonClicked records the choice in regOption, which the
 * submit handler reads: MONO goes to requestNewCustomer, and every other value goes to
 * validateCustomer. Both calls fill the shared request field and send it through ApiClient with a
 * ProcessDialog. They store the reply body in the shared response field before branching on its
 * status, and any failed, empty or rejected reply clears the number field and shows a
 * MessageDialog.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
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

public class GetCustomerNo extends BaseActivity {

    Button submitButton;
    TextInputLayout customerNoLayout;
    EditText customerNoInput;

    RadioButton ecRadio, dcRadio, ibRadio, monoRadio;
    /**
     * Route code that is sent to the server and used to pick the next screen; it starts as EC and
     * changes only in radioButtonClicked.
     */
    String regOption = "EC";

    /**
     * Reused by both request methods; each call overwrites service, device id and params before
     * sending, so nothing from the other path carries over.
     */
    RequestParam request = new RequestParam();
    ResponseParam response = new ResponseParam();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getcustno);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        customerNoLayout = (TextInputLayout) findViewById(R.id.layCustNo);
        customerNoInput = (EditText) findViewById(R.id.txtCustNo);

        ecRadio = (RadioButton) findViewById(R.id.radioButton1);
        ibRadio = (RadioButton) findViewById(R.id.radioButton2);
        dcRadio = (RadioButton) findViewById(R.id.radioButton3);
        monoRadio = (RadioButton) findViewById(R.id.radioButton4);

        // Show only the registration options enabled for this build
        String regThrough = getResources().getString(R.string.regThrough);

        if(!regThrough.contains("E"))
            ecRadio.setVisibility(View.GONE);

        if(!regThrough.contains("I"))
            ibRadio.setVisibility(View.GONE);

        if(!regThrough.contains("D"))
            dcRadio.setVisibility(View.GONE);

        if(!regThrough.contains("M"))
            monoRadio.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input stops here with an error on the layout. MONO is the only route that
                // asks for a new customer instead of validating an existing one.
                if (validateInput()) {

                    if(regOption.equalsIgnoreCase("MONO")) {
                        requestNewCustomer();
                    }
                    else
                        validateCustomer();
                }
            }
        });
    }


    public void clearErrors()
    {
        customerNoLayout.setError(null);
        customerNoLayout.setErrorEnabled(false);
    }

    /**
     * Returns true for any non-empty text; the text is not trimmed here, so spaces alone pass.
     * Errors from a previous attempt are cleared first, so a corrected entry no longer shows the
     * old message.
     */
    public boolean validateInput()
    {
        boolean isValid= false;

        clearErrors();
        if(customerNoInput.getText().toString().equalsIgnoreCase("")) {
            isValid=false;
            customerNoLayout.setError(getResources().getString(R.string.txtValidCustNo));
        }else{
            isValid=true;
        }
        return  isValid;
    }


    /**
     * The up arrow closes this screen, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the customer number as typed, untrimmed, with regOption under the customer-validate
     * service; the later screens receive the trimmed number instead.
     */
    public void validateCustomer()
    {
        List<KeyValueModel> listRequst = new ArrayList<KeyValueModel>();

        KeyValueModel modelCustNo = new KeyValueModel(RequestKeys.keyCustomerNo, customerNoInput.getText().toString());
        listRequst.add(modelCustNo);

        KeyValueModel modelOpt = new KeyValueModel(RequestKeys.keyRegOption, regOption);
        listRequst.add(modelOpt);

        request.setService(RequestKeys.reqCodeCustomerValidate);
        request.setDeviceId("");
        request.setParams(listRequst);


        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> responseObject) {
                if (responseObject.body() != null) {
                    // Kept in the response field, which the MONO path also overwrites.
                    response = responseObject.body();

                    if (response.isStatus())
                    {
                        // Concatenating with "" turns a missing fcmtopic entry into the text null
                        // instead of a null reference. Values that isBlankOrNull rejects fall back
                        // to the fcm_topic resource, and the result is stored encrypted under
                        // fcmTopicKey.
                        String fcmTopic = "" + response.getHashMap().get("fcmtopic");

                        if(AppUtils.isBlankOrNull(fcmTopic))
                            fcmTopic = getResources().getString(R.string.fcm_topic);
                        SessionPrefs.putEncryptedPref(GetCustomerNo.this, SessionPrefs.fcmTopicKey, fcmTopic);


                        // Each route opens its own next screen with the trimmed number, and EC
                        // also passes reqCodeValidateMpin as reqType. This screen is not finished,
                        // so back returns here. MONO never reaches this branch because it is sent
                        // through requestNewCustomer.
                        if(regOption.equalsIgnoreCase("EC"))
                        {
                            Intent intent = new Intent(GetCustomerNo.this, LoginActivity.class);
                            intent.putExtra("custNo", customerNoInput.getText().toString().trim());
                            intent.putExtra("reqType", RequestKeys.reqCodeValidateMpin);
                            startActivity(intent);
                        }
                        else if(regOption.equalsIgnoreCase("IB"))
                        {
                            Intent intent = new Intent(GetCustomerNo.this, GetInternetBaningPass.class);
                            intent.putExtra("custNo", customerNoInput.getText().toString().trim());
                            startActivity(intent);
                        }
                        else if(regOption.equalsIgnoreCase("DC"))
                        {
                            Intent intent = new Intent(GetCustomerNo.this, RegThroughDebitCard.class);
                            intent.putExtra("custNo", customerNoInput.getText().toString().trim());
                            startActivity(intent);
                        }

                    } else {
                        // Clearing the field forces a fresh entry after a rejection, and the
                        // dialog shows the error text the server returned.
                        customerNoInput.setText("");
                        new MessageDialog(GetCustomerNo.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), response.getErrorMsg()).show();
                    }
                } else {
                    customerNoInput.setText("");
                    // A reply with no body reports the HTTP message and code after the no-response
                    // text, so a 404 reply ends in Not Found(404).
                    new MessageDialog(GetCustomerNo.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + responseObject.message() + "(" + responseObject.code() + ")").show();

                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                customerNoInput.setText("");
                new MessageDialog(GetCustomerNo.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.processValidateCust)));
    }



    /**
     * MONO route: it sends the same two parameters as validateCustomer but under the new-customer
     * service, and success leads to OTP entry instead of a route-specific screen.
     */
    public void requestNewCustomer()
    {
        List<KeyValueModel> listRequst = new ArrayList<KeyValueModel>();

        KeyValueModel modelCustNo = new KeyValueModel(RequestKeys.keyCustomerNo, customerNoInput.getText().toString());
        listRequst.add(modelCustNo);

        KeyValueModel modelOpt = new KeyValueModel(RequestKeys.keyRegOption, regOption);
        listRequst.add(modelOpt);

        request.setService(RequestKeys.reqCodeNewCust);
        request.setDeviceId("");
        request.setParams(listRequst);


        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> responseObject) {
                if (responseObject.body() != null) {
                    response = responseObject.body();

                    if (response.isStatus())
                    {
                        // The OTP screen receives the card-details request code as reqType, the
                        // trimmed number, and the mobile number from the reply; a missing mobile
                        // entry becomes the text null through the string concatenation.
                        Intent intent = new Intent(GetCustomerNo.this, ActivityGetOtp.class);
                        intent.putExtra("reqType", RequestKeys.reqCodeValidateCardDetails);
                        intent.putExtra("custNo", customerNoInput.getText().toString().trim());

                        String moNo = "" + response.getHashMap().get(RequestKeys.keyMOBILENO);
                        intent.putExtra("moNo", moNo);

                        startActivity(intent);
                    } else {
                        customerNoInput.setText("");
                        new MessageDialog(GetCustomerNo.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), response.getErrorMsg()).show();
                    }
                } else {
                    customerNoInput.setText("");
                    new MessageDialog(GetCustomerNo.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + responseObject.message() + "(" + responseObject.code() + ")").show();

                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                customerNoInput.setText("");
                new MessageDialog(GetCustomerNo.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.processValidateCust)));
    }



    /**
     * Maps the clicked radio's id to the route code that is read at submit time; any other view id
     * leaves regOption unchanged.
     */
    public void radioButtonClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.radioButton1: {
                regOption = "EC";
                break;
            }
            case R.id.radioButton2: {
                regOption = "IB";
                break;
            }
            case R.id.radioButton3: {
                regOption = "DC";
                break;
            }
            case R.id.radioButton4: {
                regOption = "MONO";
                break;
            }
        }
    }
}
