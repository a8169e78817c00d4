/*
 * Collects a one-time verification code through a Pinview and validates it with the server, using
 * the customer number passed in by the previous screen. onCreate reads custNo, moNo and reqType,
 * shows the masked mobile number, and wires submit so that isOtpValid runs before verifyOtp. Only
 * three reqType values lead to verifyOtp; any other value shows a toast naming the reqType. On
 * acceptance the user moves to ActivityRegSetPins with the same customer number and reqType.
 * wrongOtpCount lives for this screen instance, and after three rejections whose message contains
 * "Wrong OTP" the user is sent back to GetCustomerNo.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.Pinview;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityGetOtp extends BaseActivity {

    Pinview pinView;
    Button submitButton;
    TextView messageView,resendView;
    /**
     * Used both to size the Pinview in onCreate and as the minimum length checked in isOtpValid.
     */
    int pinLength = Constants.otpLength;
    String mobileNo = "",enteredOtp="",customerNo="",reqType="";
    /**
     * Counts only rejections whose message contains "Wrong OTP"; other failures leave it
     * unchanged, and nothing in this class resets it.
     */
    int wrongOtpCount=0;

    /**
     * Checks that the entered OTP has the required length
     * @return true if valid
     */
    public boolean isOtpValid(){
        // A null or empty code, or one shorter than pinLength, shows a failure dialog and returns
        // false; only the length is checked, not the content.
        if(enteredOtp==null || enteredOtp.equalsIgnoreCase("") || enteredOtp.length()<pinLength){
            new MessageDialog(ActivityGetOtp.this,
                    "CD",
                    getResources().getString(R.string.strFail),
                    getResources().getString(R.string.txtValidVerificationCode)).show();
            return false;
        }

        return true;
    }

    /***
     * Method used for verifying the otp
     */

    public void verifyOtp(){
        // The request carries only the customer number and the entered code, and the device id is
        // set to an empty string.
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo,customerNo));
        params.add(new KeyValueModel(RequestKeys.keyOTP,enteredOtp));

        requestParam.setService(RequestKeys.reqCodeValidateOtp);
        requestParam.setDeviceId("");
        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();

                // The Pinview is cleared on every server reply, so the code must be typed again
                // after any rejection.
                pinView.clearValue();
                if(response.body()!=null){
                    responseParam = response.body();
                    if(responseParam.isStatus()){
                        Intent intent = new Intent(ActivityGetOtp.this, ActivityRegSetPins.class);
                        intent.putExtra("custNo",customerNo);
                        intent.putExtra("reqType",reqType);
                        // With CLEAR_TOP, if ActivityRegSetPins is already in the task, the
                        // activities above it are removed; finish also drops this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }else{

                        //increasing the counter to check the number of wrong attempts before explicitly forcing to enter customer no again
                        if(("" + response.body().getErrorMsg()).contains("Wrong OTP")){
                            wrongOtpCount++;
                        }


                        // Example: the first and second counted rejections each show the error
                        // dialog, and the third opens GetCustomerNo and closes this screen without
                        // a dialog.
                        if(wrongOtpCount>=3){
                            Intent intent = new Intent(ActivityGetOtp.this, GetCustomerNo.class);
                            startActivity(intent);
                            finish();
                        }else {
                            //if status is false
                            MessageDialog errorDialog = new MessageDialog(ActivityGetOtp.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                            errorDialog.show();
                        }
                    }

                }
                else {
                    //If no response from server
                    MessageDialog errorDialog = new MessageDialog(ActivityGetOtp.this, ValidationConstants.noResponseCode,getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    errorDialog.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable t){
                //If Network call fails. i.e Server is not reachable
                MessageDialog errorDialog = new MessageDialog(ActivityGetOtp.this, ValidationConstants.callFailedCode,getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                errorDialog.show();
            }


        },new ProcessDialog(ActivityGetOtp.this, "CD",getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.processValidateOtp)));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_otp);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        pinView = (Pinview) findViewById(R.id.pinview);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        messageView = (TextView) findViewById(R.id.txt);
        resendView = (TextView) findViewById(R.id.txtDidntget);

        //--Get the previous intent extras
        Intent intent = getIntent();
        try{
            // The extras are read and the number masked inside one try; an exception is only
            // logged, so the fields keep whatever they held when it was thrown.
            customerNo = intent.getStringExtra("custNo");
            mobileNo = intent.getStringExtra("moNo");
            reqType = intent.getStringExtra("reqType");
            mobileNo= AppUtils.maskNumber(mobileNo);
        }catch (Exception e){
            e.printStackTrace();
        }

        messageView.setText(getResources().getString(R.string.txtVerificationCodeSentTo)+mobileNo);
        pinView.setPinLength(pinLength);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is read at click time, so validation and the request use exactly what
                // the Pinview holds now.
                enteredOtp=pinView.getValue();
                if(isOtpValid()){
                    // The reqType comparisons ignore case; a valid code with any other reqType is
                    // not sent to the server.
                    if(reqType.equalsIgnoreCase(RequestKeys.reqCodeValidateMpin) || reqType.equalsIgnoreCase(RequestKeys.reqCodeIBValidate) || reqType.equalsIgnoreCase(RequestKeys.reqCodeValidateCardDetails) ){
                        verifyOtp();
                    }
                    else
                        Toast.makeText(getApplicationContext(),"Req Type : "+reqType,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen, and the selection still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
