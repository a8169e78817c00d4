/*
 * Lets a logged-in user change either their MPIN or their TPIN on one screen. The "reqType" intent
 * extra, read in onCreate, picks the mode, and any value other than reqCodechangeMpin means TPIN.
 * onCreate sets the labels and hints for that mode and wires the submit button so that
 * validateInputs must pass before submitChangeRequest builds the request and sends it through
 * ApiClient. The shared reqType field keeps the hints, error messages, request keys and service
 * code in the same mode. On success an MPIN change shows a dialog here, while a TPIN change opens
 * ActivitySuccessMsg and closes this screen.
 */
package com.renvaren.imps.other;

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
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ActivityChangePIN extends BaseActivity {

    /**
     * In both modes the "current" fields hold the existing PIN, the "new" fields the replacement
     * and the "confirm" fields its repeat; each layout shows the error for its input.
     */
    TextInputLayout currentPinLayout,confirmPinLayout,newPinLayout;
    EditText currentPinInput,confirmPinInput,newPinInput;
    Button submitButton;
    TextView txTypeView;
    /**
     * Assigned from the intent in onCreate before the button is wired, so every click already sees
     * the mode.
     */
    String reqType="";

    /**
     * validateInputs calls this first, so an error left by an earlier failed check never stays
     * beside a field that now passes.
     */
    public void clearErrors(){
        currentPinLayout.setError(null);currentPinLayout.setErrorEnabled(false);
        confirmPinLayout.setError(null);confirmPinLayout.setErrorEnabled(false);
        newPinLayout.setError(null);newPinLayout.setErrorEnabled(false);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one error shows at a
     * time. It returns true only when the current and new PINs are each at least 4 characters
     * after trimming, differ from each other, and the new PIN matches the confirmation. Example:
     * current "1234" and new "1234" fail the third check; new "5678" with confirm "5679" fails the
     * fourth.
     */
    public boolean validateInputs(){
        clearErrors();
        if(reqType.equalsIgnoreCase(RequestKeys.reqCodechangeMpin)){
            // The empty test uses the untrimmed text and the length test uses the trimmed text, so
            // "   1" is rejected by length because its trimmed length is 1.
            if(currentPinInput.getText().toString().equalsIgnoreCase("") || currentPinInput.getText().toString().trim().length()<4){
                currentPinLayout.setError(getResources().getString(R.string.txtValidMPIN));return false;
            }
            else if(newPinInput.getText().toString().equalsIgnoreCase("") || newPinInput.getText().toString().trim().length()<4){
                newPinLayout.setError(getResources().getString(R.string.txtValidNewMPIN));return false;
            }
            else if(newPinInput.getText().toString().trim().equalsIgnoreCase(currentPinInput.getText().toString().trim())){
                newPinLayout.setError(getResources().getString(R.string.txtMPINandNewPinSame));return false;
            }
            else if(!newPinInput.getText().toString().trim().equalsIgnoreCase(confirmPinInput.getText().toString().trim())){
                confirmPinLayout.setError(getResources().getString(R.string.txtNewMPINandConfirmSame));return false;
            }
            else{
                return true;
            }
        }
        else{
            // The TPIN branch applies the same four rules as the MPIN branch; only the message
            // strings differ.
            if(currentPinInput.getText().toString().equalsIgnoreCase("") || currentPinInput.getText().toString().trim().length()<4){
                currentPinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));return false;
            }
            else if(newPinInput.getText().toString().equalsIgnoreCase("") || newPinInput.getText().toString().trim().length()<4){
                newPinLayout.setError(getResources().getString(R.string.txtEnterValidNewTpin));return false;
            }
            else if(newPinInput.getText().toString().trim().equalsIgnoreCase(currentPinInput.getText().toString().trim())){
                newPinLayout.setError(getResources().getString(R.string.txtTPINandNewPinSame));return false;
            }
            else if(!newPinInput.getText().toString().trim().equalsIgnoreCase(confirmPinInput.getText().toString().trim())){
                confirmPinLayout.setError(getResources().getString(R.string.txtNewTPINandConfirmSame));return false;
            }
            else{
                return true;
            }
        }
    }

    /**
     * Sends the customer number and device id from encrypted session prefs, the session id from
     * Constants, and the current and new PIN under MPIN or TPIN keys. The service code follows
     * reqType. The confirmation value is only checked locally and is not sent.
     */
    public void submitChangeRequest(){
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo,SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt,""+SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS,Constants.sessionId));
        String reqCode="";
        if(reqType.equalsIgnoreCase(RequestKeys.reqCodechangeMpin)){
            params.add(new KeyValueModel(RequestKeys.keyMPIN,currentPinInput.getText().toString().trim()));
            params.add(new KeyValueModel(RequestKeys.keyNEWMPIN,newPinInput.getText().toString().trim()));
            reqCode = RequestKeys.reqCodechangeMpin;
        }
        else{
            params.add(new KeyValueModel(RequestKeys.keyTPIN,currentPinInput.getText().toString().trim()));
            params.add(new KeyValueModel(RequestKeys.keyNEWTPIN,newPinInput.getText().toString().trim()));
            reqCode = RequestKeys.reqCodechangeTpin;
        }
        requestParam.setService(reqCode);
        // The device id goes both into the params list and onto the request itself.
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        // The ProcessDialog is passed as the last argument. The listener handles three outcomes: a
        // reply with a body, a reply without a body, and a failed call.
        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();

                //Clear the entered PINs
                currentPinInput.setText("");newPinInput.setText("");confirmPinInput.setText("");
                // The three PIN fields have just been cleared whatever the outcome, so after any
                // server reply the user must type all three again.
                if(response.body()!=null){

                    responseParam = response.body();
                    // The server's text comes from getErrorMsg even when the status is true, and
                    // it is shown as the success message.
                    if(responseParam.isStatus()){
                        //if status is true
                        if(reqType.equalsIgnoreCase(RequestKeys.reqCodechangeMpin)){
                            // An MPIN success stays on this screen and shows a dialog that carries
                            // ValidationConstants.loginAction as its action code.
                            MessageDialog successDialog = new MessageDialog(ActivityChangePIN.this, ValidationConstants.loginAction,getResources().getString(R.string.strSuccess), responseParam.getErrorMsg());
                            successDialog.show();
                        }else {
                            // A TPIN success passes the server text and status through the strMsg,
                            // strStatus and status extras, then finishes, so Back does not return
                            // to the form.
                            Intent intent = new Intent(ActivityChangePIN.this, ActivitySuccessMsg.class);
                            intent.putExtra("strMsg", "" + response.body().getErrorMsg());
                            intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                            intent.putExtra("status", true);
                            startActivity(intent);
                            finish();
                        }

                    }else{
                        //if status is false
                        MessageDialog errorDialog = new MessageDialog(ActivityChangePIN.this, ValidationConstants.failStatus,getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        errorDialog.show();
                    }

                }
                else {
                    //If no response from server
                    MessageDialog errorDialog = new MessageDialog(ActivityChangePIN.this, ValidationConstants.noResponseCode,getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    // The message joins the HTTP reason and code, e.g. a 500 reply reads
                    // "<strNoNwResp> : Internal Server Error(500)".
                    errorDialog.show();
                }
            }

            @Override
            public void onResponseFailure(Throwable t){
                //If Network call fails. i.e Server is not reachable
                MessageDialog errorDialog = new MessageDialog(ActivityChangePIN.this, ValidationConstants.callFailedCode,getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                // Reached when no HTTP reply arrives at all; the PIN fields are not cleared in
                // this path.
                errorDialog.show();
            }


        },new ProcessDialog(ActivityChangePIN.this, "CD",getResources().getString(R.string.strChangePin), getResources().getString(R.string.processChangePIN)));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        // The Up arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuSettings));


        currentPinLayout = (TextInputLayout) findViewById(R.id.layMpin);
        confirmPinLayout = (TextInputLayout) findViewById(R.id.layConfMpin);
        newPinLayout = (TextInputLayout) findViewById(R.id.layNewMpin);
        currentPinInput = (EditText) findViewById(R.id.txtMpin);
        confirmPinInput = (EditText) findViewById(R.id.txtConfMpin);
        newPinInput = (EditText) findViewById(R.id.txtNewMpin);
        txTypeView = (TextView) findViewById(R.id.txtTxType);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // The hints below are the only visible sign of the mode before submitting.
        reqType = getIntent().getStringExtra("reqType");
        if(reqType.equalsIgnoreCase(RequestKeys.reqCodechangeMpin)){
            txTypeView.setText(getResources().getString(R.string.otherMenuChangeMPIN));
            currentPinLayout.setHint(getResources().getString(R.string.txtEnterMPin));
            newPinLayout.setHint(getResources().getString(R.string.txtNewMPIN));
            confirmPinLayout.setHint(getResources().getString(R.string.txtConfirmMPIN));
        }else{
            txTypeView.setText(getResources().getString(R.string.otherMenuChangeTPIN));
            currentPinLayout.setHint(getResources().getString(R.string.txtEnterTpin));
            newPinLayout.setHint(getResources().getString(R.string.txtNewTPIN));
            confirmPinLayout.setHint(getResources().getString(R.string.txtConfirmTPIN));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateInputs()){
                    submitChangeRequest();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
