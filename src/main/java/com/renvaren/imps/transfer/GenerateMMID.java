/*
 * Lets the user request an MMID for an account number confirmed with a TPIN. On success it fetches
 * the account list again and stores it in Constants.accountList before opening the success screen.
 * The flow runs submit, validateInputs, requestMmidGeneration, then loadAccountList with the MMID
 * reply's text carried along. Network failures, false statuses and empty bodies show dialogs and
 * leave this screen open. A reply reporting a locked mobile-banking service clears the stored
 * customer number and name and sets isFirstKey to "T".
 */
package com.renvaren.imps.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Account;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class GenerateMMID extends BaseActivity {

    TextInputLayout acctNoLayout;
    TextInputLayout tpinLayout;

    EditText acctNoInput;
    EditText tpinInput;

    Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_mmid);

        acctNoLayout = (TextInputLayout) findViewById(R.id.layAcctNo);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);
        acctNoInput = (EditText) findViewById(R.id.txtAcctNo);
        tpinInput = (EditText) findViewById(R.id.txtTpin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateInputs()) {
                    requestMmidGeneration();
                }
            }
        });

    }

    /**
     * Checks fields in order and reports only the first failure. The account number must have at
     * least 12 characters, so an 11-character entry fails. The TPIN must be non-blank after
     * trimming and have at least 4 characters; "   " fails the blank test.
     */
    public boolean validateInputs() {

        if(acctNoInput.getText().toString().equalsIgnoreCase("") || acctNoInput.getText().toString().length() < 12) {
            acctNoLayout.setError(getResources().getString(R.string.txtEnterValidAcctNo));
            return false;
        }

        if(tpinInput.getText().toString().trim().equalsIgnoreCase("") || tpinInput.getText().toString().length() < 4) {
            // Clears any account error left from an earlier attempt, since the account field
            // passed this time.
            acctNoLayout.setError(null);
            acctNoLayout.setErrorEnabled(false);
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        }

        // When both pass, both errors are cleared and their error areas disabled, so no stale
        // message remains.
        acctNoLayout.setError(null);
        acctNoLayout.setErrorEnabled(false);
        tpinLayout.setError(null);
        tpinLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Sends the same customer, device and session triple used elsewhere, plus the account number
     * and TPIN, under service reqCodegenMMID.
     */
    public void requestMmidGeneration() {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));

        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)+ ""));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        // The account number is trimmed before sending; the TPIN is sent exactly as typed.
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, acctNoInput.getText().toString().trim()));
        params.add(new KeyValueModel(RequestKeys.keyTPIN, tpinInput.getText().toString()));

        requestParam.setService(RequestKeys.reqCodegenMMID);
        requestParam.setDeviceId(SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));

        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {

                MessageDialog msg = new MessageDialog(GenerateMMID.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail));
                msg.show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if (response.body() != null) {
                    ResponseParam responseParam = response.body();

                    if(responseParam.isStatus()) {

                        // The success text of the MMID reply is held and shown after the account
                        // list reload (in a dialog if its reply cannot be read).
                        loadAccountList(response.body().getErrorMsg());

                    }
                    // account locked: clear the stored customer data
                    else if(response.body().getErrorMsg()!= null && response.body().getErrorMsg().contains("Mobile banking has locked")) {

                        // Clears the customer number and name and sets isFirstKey to "T"; the
                        // dialog then uses the registerAction code rather than closeDialogCode.
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey, "");
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey, "");
                        SessionPrefs.putEncryptedPref(getApplicationContext(), SessionPrefs.isFirstKey, "T");

                        MessageDialog msg = new MessageDialog(GenerateMMID.this,
                                ValidationConstants.registerAction,
                                getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                    else {
                        // Any other failure shows the server's error text in a dialog with
                        // closeDialogCode, and this screen stays open.
                        MessageDialog msg = new MessageDialog(GenerateMMID.this,
                                ValidationConstants.closeDialogCode,
                                getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                }
                else {

                    // With no body the text joins strNoNwResp with the HTTP message and code, for
                    // example "... : Not Found(404)".
                    MessageDialog msg = new MessageDialog(GenerateMMID.this,
                            ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");
                    msg.show();
                }

            }
        }, new ProcessDialog(GenerateMMID.this, "CD",
                getResources().getString(R.string.menuGenerateMMID),
                getResources().getString(R.string.processGenerateMMID)));

    }


    /**
     * Sends only the customer, device and session triple under reqCodefetchAccounts. The success
     * argument is the MMID reply's text and is used only for the success screen or dialog.
     */
    public void loadAccountList(String success) {

        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> params = new ArrayList<KeyValueModel>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));

        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)+ ""));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        requestParam.setService(RequestKeys.reqCodefetchAccounts);

        requestParam.setDeviceId(SessionPrefs.
                getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));

        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {

                MessageDialog msg = new MessageDialog(GenerateMMID.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail));
                msg.show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if (response.body() != null) {
                    ResponseParam responseParam = response.body();

                    if(responseParam.isStatus()) {

                        try {

                            // The reply map holds the list as a generic object, so below it is
                            // written back to JSON and read again with a TypeReference to get a
                            // List of Account.
                            Object acctsObj = response.body().getHashMap().get("accountList");

                            if(acctsObj != null) {
                                LogUtils.logDebug("ACCTLOG","accts : "+acctsObj.toString());
                                ObjectMapper mapper = new ObjectMapper();
                                // Constants.accountList is replaced here, before the log line and
                                // before any screen change.
                                Constants.accountList = mapper.readValue(mapper.writeValueAsString(acctsObj), new TypeReference<List<Account>>() {});
                                // An empty list makes get(0) throw IndexOutOfBoundsException,
                                // which the last catch handles. The list is already replaced by
                                // then, and the success dialog shows instead of the success
                                // screen.
                                LogUtils.logDebug("ACCTLOG","Acct : "+Constants.accountList.get(0).getAccCode());

                                // Unlike the transfer screens, this intent sets no CLEAR_TOP flag.
                                Intent intent = new Intent(GenerateMMID.this, ActivitySuccessMsg.class);
                                intent.putExtra("strMsg", "" + success);
                                intent.putExtra("strStatus",getResources().getString(R.string.strSuccess));
                                intent.putExtra("status", true);

                                startActivity(intent);
                                // Finishing here means Back from the success screen does not
                                // return to this form.
                                finish();
                            }

                        } catch (JsonParseException e) {
                            // Each catch shows a dialog titled with strSuccess and the MMID
                            // reply's text, and this screen stays open. Parse, mapping and other
                            // IO errors are caught first, and anything else falls to the final
                            // Exception catch.
                            e.printStackTrace();
                            new MessageDialog(GenerateMMID.this, ValidationConstants.closeDialogCode, getResources().getString(R.string.strSuccess), "" + success).show();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            new MessageDialog(GenerateMMID.this, ValidationConstants.closeDialogCode, getResources().getString(R.string.strSuccess), "" + success).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            new MessageDialog(GenerateMMID.this, ValidationConstants.closeDialogCode, getResources().getString(R.string.strSuccess), "" + success).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageDialog(GenerateMMID.this, ValidationConstants.closeDialogCode, getResources().getString(R.string.strSuccess), "" + success).show();
                        }



                    }
                    else {
                        // A false status from the account fetch shows the fetch's own error text,
                        // not the MMID reply's text.
                        MessageDialog msg = new MessageDialog(GenerateMMID.this,
                                ValidationConstants.closeDialogCode,
                                getResources().getString(R.string.strFail),
                                responseParam.getErrorMsg());
                        msg.show();
                    }
                }
                else {

                    MessageDialog msg = new MessageDialog(GenerateMMID.this,
                            ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")");

                    msg.show();
                }

            }
        }, new ProcessDialog(GenerateMMID.this, "CD",
                getResources().getString(R.string.menuGenerateMMID),
                getResources().getString(R.string.processGenerateMMID)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up finishes the screen; any request already sent still runs its callback.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
