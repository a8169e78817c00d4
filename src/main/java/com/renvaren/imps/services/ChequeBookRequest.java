/*
 * Lets the user request cheque books by choosing an account and a delivery address type through
 * SelectActivity, typing a count, and picking a delivery day with radio buttons. onActivityResult
 * stores the picks in the accountNo, branchCode and addressType fields. Picking an address type
 * also calls loadDeliveryAddress to fetch and show that address. The submit button runs
 * validateInput and calls submitRequest only when it passes, and submitRequest sends every field
 * through ApiClient. A successful request opens ActivitySuccessMsg and closes this screen, while
 * other outcomes show a MessageDialog.
 */
package com.renvaren.imps.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class ChequeBookRequest extends BaseActivity {
    TextView fromAccountView, deliveryAddressView, addressView;
    EditText noOfChequesInput;
    TextInputLayout noOfChequesLayout;
    Button submitButton;
    /**
     * Delivery day code sent with both requests. It starts at "6", the same value radioButton1
     * sets, and radioButtonClicked switches it between "6" and "1".
     */
    String deliveryDay = "6";
    /**
     * onActivityResult fills these three fields, and an empty string means nothing is chosen.
     * validateInput tests accountNo and addressType for that empty value. All three go back to
     * empty whenever submitRequest gets a reply in onResponseSuccess.
     */
    String accountNo = "";
    String addressType = "";
    String branchCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheque_book_req);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));
        fromAccountView = (TextView) findViewById(R.id.txtFromAcct);
        deliveryAddressView = (TextView) findViewById(R.id.txtDelAddr);
        addressView = (TextView) findViewById(R.id.txtAddress);
        noOfChequesLayout = (TextInputLayout) findViewById(R.id.layNoOfChq);
        noOfChequesInput = (EditText) findViewById(R.id.txtNoOfChq);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Builds the picker list from the shared Constants.accountList, and a null list opens the
        // picker with no items. Each item's code joins the branch code and account code with '#',
        // which onActivityResult splits apart again.
        fromAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> selectItemList = new ArrayList<SelectItem>();

                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        selectItemList.add(new SelectItem(Constants.accountList.get(i).getBrachCode() + "#" + Constants.accountList.get(i).getAccCode(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }

                // The list travels through the static SelectActivity.sharedItems field rather than
                // the intent, so it must be set before the activity starts. Request code 1 and key
                // 1 pair with case 1 in onActivityResult.
                SelectActivity.sharedItems = selectItemList;
                Intent intent = new Intent(ChequeBookRequest.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.selFromAcct));
                startActivityForResult(intent, 1);
            }
        });


        deliveryAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> selectItemArrayList = new ArrayList<SelectItem>();
                // Item codes are 1-based positions in the lstAddress array, so the first entry
                // gets "1" and the second "2". That code becomes addressType and is sent as the
                // address type parameter. Request code 2 pairs with case 2 in onActivityResult.
                String addressTypes[] = getResources().getStringArray(R.array.lstAddress);

                for (int i = 0; i < addressTypes.length; i++) {
                    selectItemArrayList.add(new SelectItem((i + 1) + "", addressTypes[i]));
                }

                SelectActivity.sharedItems = selectItemArrayList;
                Intent intent = new Intent(ChequeBookRequest.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", getResources().getString(R.string.selAddress));
                startActivityForResult(intent, 2);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitRequest runs only after every check passes, so the request never goes out
                // with an empty account, an empty address type or a count below 1.
                if (validateInput()) {
                    submitRequest();
                }

            }
        });
    }

    /**
     * Only the cheque-count field shows an inline error, because the account and address checks
     * use dialogs. Disabling the error also removes the space the layout kept for the message.
     */
    public void clearErrors() {
        noOfChequesLayout.setError(null);
        noOfChequesLayout.setErrorEnabled(false);
    }


    /**
     * Checks run in order (account, address, cheque count) and stop at the first failure, so only
     * one message shows at a time. The count must be a number of at least 1 after trimming.
     */
    public boolean validateInput() {
        clearErrors();
        int noOfCheques = 0;
        try {
            // Example: " 3 " trims to "3" and parses to 3, which passes, while "0" parses to 0 and
            // is refused below.
            noOfCheques = Integer.parseInt(noOfChequesInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // an empty count, or one too long for an int, stays 0 and is refused below
        }

        if (accountNo.equalsIgnoreCase("")) {
            MessageDialog messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectFromAcct));
            messageDialog.show();
            return false;
        } else if (addressType.equalsIgnoreCase("")) {
            MessageDialog messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.plzselAddress));
            messageDialog.show();
            return false;
        } else if (noOfChequesInput.getText().toString().trim().equalsIgnoreCase("") || noOfCheques<1) {
            noOfChequesLayout.setError(getResources().getString(R.string.txtValidNoOfChqBooks));
            return false;
        } else {
            return true;
        }
    }


    /**
     * Sends the cheque-book request with these inputs: customer number and device id from
     * SessionPrefs, the session id from Constants, and the current selections. The count is sent
     * as trimmed text rather than the parsed int, so " 3 " goes out as "3". The ProcessDialog is
     * handed to ApiClient together with the listener.
     */
    public void submitRequest() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueList = new ArrayList<KeyValueModel>();

        keyValueList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // The keyrDt parameter carries the stored device id. Appending "" turns a null preference
        // into the text "null" instead of a null value.
        keyValueList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        keyValueList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueList.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        keyValueList.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        keyValueList.add(new KeyValueModel(RequestKeys.keyADDTYPE, addressType));
        keyValueList.add(new KeyValueModel(RequestKeys.keyNOOFCHEQBOOK, noOfChequesInput.getText().toString().trim()));
        keyValueList.add(new KeyValueModel(RequestKeys.keyDELIVERYDAY, deliveryDay));

        requestParam.setService(RequestKeys.reqCodechequeBookRequest);

        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueList);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(ChequeBookRequest.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // The form and the stored selections are cleared before the body is read. So a
                // failure status or an empty body also makes the user pick the account and address
                // again.
                fromAccountView.setText("");
                deliveryAddressView.setText("");
                noOfChequesInput.setText("");
                addressView.setText("");
                accountNo = "";
                addressType = "";
                branchCode = "";
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    // On success the server's text still arrives in getErrorMsg and is shown as
                    // the success message. finish() removes this screen so that back navigation
                    // skips it.
                    if (responseParam.isStatus()) {
                        Intent intent = new Intent(ChequeBookRequest.this, ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", response.body().getErrorMsg() + "");
                        intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        intent.putExtra("status", true);
                        startActivity(intent);
                        finish();
                    } else {
                        MessageDialog messageDialog = new MessageDialog(ChequeBookRequest.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    // A null body is reported with the HTTP message and code, for example "... :
                    // Not Found(404)".
                    MessageDialog messageDialog = new MessageDialog(ChequeBookRequest.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuServices), getResources().getString(R.string.processChqBkReq)));
    }


    /**
     * Asks the server for the address of the chosen type. It sends the same parameter set as
     * submitRequest but under the reqCodechequeAddrRequest service code. It is called right after
     * onActivityResult sets addressType, so the type sent is the one just picked. accountNo and
     * the count may still be empty if the user has not filled them in yet.
     */
    public void loadDeliveryAddress() {
        RequestParam requestParam = new RequestParam();
        List<KeyValueModel> keyValueList = new ArrayList<KeyValueModel>();

        keyValueList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        keyValueList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueList.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        keyValueList.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        keyValueList.add(new KeyValueModel(RequestKeys.keyADDTYPE, addressType));
        keyValueList.add(new KeyValueModel(RequestKeys.keyNOOFCHEQBOOK, noOfChequesInput.getText().toString().trim()));
        keyValueList.add(new KeyValueModel(RequestKeys.keyDELIVERYDAY, deliveryDay));

        requestParam.setService(RequestKeys.reqCodechequeAddrRequest);

        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        requestParam.setParams(keyValueList);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(ChequeBookRequest.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {
                        // A successful lookup takes the address text from getErrorMsg and shows it
                        // under the address label. This reply leaves the stored selections
                        // untouched.
                        String address = response.body().getErrorMsg() + "";
                        addressView.setText(getResources().getString(R.string.txtAddress) + " : \n" + address);
                    } else {
                        // A false status shows a fixed not-found line in place of the address,
                        // with no dialog.
                        addressView.setText("Account address not found.");
                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(ChequeBookRequest.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuServices), getResources().getString(R.string.processChqBkAddrReq)));

    }


    /**
     * Branches on resultCode, not requestCode: case 1 carries the account pick and case 2 the
     * address type pick. Any other code, such as a cancelled picker, changes nothing. Null data or
     * a missing extra throws inside the try and is only printed, leaving the earlier selection in
     * place.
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
                        // code is "branchCode#accountNo"
                        accountNo = code.split("#")[1];
                        branchCode = code.split("#")[0];
                    } else {
                        // An empty code resets the label and sets both fields to "", so
                        // validateInput refuses to continue until a new account is chosen.
                        fromAccountView.setText(getResources().getString(R.string.txtSelectAcct));
                        accountNo = code;
                        branchCode = code;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                try {
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");

                    LogUtils.logDebug("ORLEN", "Pay Opt: " + code + " Value : " + value);
                    if (!code.equalsIgnoreCase("")) {
                        deliveryAddressView.setText(getResources().getString(R.string.txtAddress) + " : " + value);
                        addressType = code;
                        // Each non-empty address type pick starts a fresh lookup, so the shown
                        // address follows the latest choice.
                        loadDeliveryAddress();
                    } else {
                        deliveryAddressView.setText(getResources().getString(R.string.txtSelectDeliveryAddr));
                        addressType = code;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the screen, and the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Maps the clicked radio button to a delivery day code: radioButton1 gives "6" and
     * radioButton2 gives "1". Any other view returns early and leaves deliveryDay unchanged.
     */
    public void radioButtonClicked(View view) {
        ((RadioButton) view).isChecked();
        String selectedDay;
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioButton1:
                selectedDay = "6";
                break;
            case R.id.radioButton2:
                selectedDay = "1";
                break;
            default:
                return;
        }

        deliveryDay = selectedDay;
    }
}
