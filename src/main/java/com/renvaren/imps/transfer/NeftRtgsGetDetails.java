/*
 * Collects the details of an NEFT or RTGS fund transfer: source account, transaction type,
 * beneficiary account and IFSC, amount and narration. It then hands them to NeftRtgsConfirmDetails
 * as intent extras. On creation it requests the customer's registered payee list; when a list
 * arrives, manual account and IFSC entry is hidden and the beneficiary is picked from that list.
 * Source account, transaction type and payee are each chosen through SelectActivity, and each
 * choice comes back in onActivityResult, which writes it into the activity's string fields. On
 * submit, validateInputs re-reads the text fields into that same state, and then either
 * validateBeneficiary asks the server to check the beneficiary or the confirmation screen opens
 * directly, depending on the isValidateBen string resource.
 */
package com.renvaren.imps.transfer;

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

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.ManagePayee;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Selection lists reach SelectActivity through its static sharedItems field, so each click handler
 * assigns it right before starting that activity. Each item's code packs several values joined by
 * '#', and onActivityResult splits them back apart.
 */
public class NeftRtgsGetDetails extends BaseActivity {
    Button submitButton;
    TextView fromAccountView, payOptionView, payeeView, txTypeView;
    LinearLayout payeeLayout;
    /**
     * Source account parts, filled from the '#'-separated code chosen in the from-account list and
     * cleared together when an empty code comes back. An empty fromAccountNo makes validateInputs
     * fail.
     */
    String fromAccountNo = "", fromBranchCode = "", fromMobile = "", fromMmid = "";
    /**
     * Beneficiary account and IFSC. Payee selection sets them, and every validateInputs call
     * overwrites them from the text fields.
     */
    String toAccountNo = "", toIfsc = "";
    String txAmount = "", txNarration = "";
    /**
     * payType starts as the NEFT mode and is replaced by the transaction-type picker. payOption is
     * never reassigned here, so it is always sent as "NOW".
     */
    String payType = Constants.neftMode + "", payOption = "NOW";
    String reqCode = RequestKeys.reqCodeFundTransferNeftRtgs;
    EditText accountField, ifscField, amountField, narrationField;
    TextInputLayout accountLayout, ifscLayout, amountLayout;
    /**
     * Set when the payee list loads or when the server reports no registered payee, and cleared
     * when a non-registered payee option is chosen. While it is true, validation asks for a
     * registered payee instead of showing per-field errors.
     */
    boolean payeeListLoaded = false;
    List<ManagePayee> payeeList;
    String formattedFromAccount = "";
    String txBeneficiaryName = "";
    String payOptionSelected = "";

    /**
     * Asks the validateBen service to check the beneficiary account and IFSC, sending the customer
     * number, device id and session id, with empty mobile and MMID values. On success it opens
     * NeftRtgsConfirmDetails with the same extras as the direct path in the submit handler, plus
     * the response message as BenDetails. Every outcome that is not a success is reported through
     * a MessageDialog. The ProcessDialog passed last is handed to ApiClient along with the
     * request.
     */
    public void validateBeneficiary(String benAcctNo, String benIfsc) {
        final RequestParam param = new RequestParam();
        List<KeyValueModel> lst = new ArrayList<>();
        lst.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // keyrDt carries the device id read from preferences. The + "" turns a null preference
        // into the text "null" rather than a null value.
        lst.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));

        lst.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        lst.add(new KeyValueModel(RequestKeys.keyBENMOBNO, ""));
        lst.add(new KeyValueModel(RequestKeys.keyBENMMID, ""));
        lst.add(new KeyValueModel(RequestKeys.keyBENACCNUMBER, benAcctNo));
        lst.add(new KeyValueModel(RequestKeys.keyBENIFSC, benIfsc));

        param.setService("validateBen");
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(lst);

        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                dialog.show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();

                if (response.body() != null) {
                    responseParam = response.body();
                    // A true status means the beneficiary passed. The response's errorMsg text is
                    // then forwarded as BenDetails, with + "" turning a null message into "null".
                    if (responseParam.isStatus()) {

                        Intent intent = new Intent(NeftRtgsGetDetails.this, NeftRtgsConfirmDetails.class);
                        intent.putExtra("reqCode", reqCode);
                        intent.putExtra("payType", payType);
                        intent.putExtra("payOp", payOption);
                        intent.putExtra("strFormatedAcct", formattedFromAccount);


                        intent.putExtra("fromAcctNo", fromAccountNo);
                        intent.putExtra("fromBrCode", fromBranchCode);
                        intent.putExtra("fromMobile", fromMobile);
                        intent.putExtra("fromMmid", fromMmid);

                        intent.putExtra("toAcctNo", toAccountNo);
                        intent.putExtra("toIfsc", toIfsc);

                        intent.putExtra("txAmt", txAmount);
                        intent.putExtra("txNaration", txNarration);
                        intent.putExtra("BenDetails", responseParam.getErrorMsg() + "");
                        intent.putExtra("txBenName", txBeneficiaryName);

                        startActivity(intent);


                    } else {
                        MessageDialog dialog = null;

                        // The null check keeps contains from running on a missing message. A
                        // message containing "Mobile banking has locked" clears the stored
                        // customer number and name, sets isFirstKey to "T", and builds the dialog
                        // with registerAction. Any other failure gets a failStatus dialog.
                        if (response.body().getErrorMsg() != null && response.body().getErrorMsg().contains("Mobile banking has locked")) {
                            SessionPrefs.putEncryptedPref(NeftRtgsGetDetails.this.getApplicationContext(), SessionPrefs.custNoKey, "");
                            SessionPrefs.putEncryptedPref(NeftRtgsGetDetails.this.getApplicationContext(), SessionPrefs.custNameKey, "");
                            SessionPrefs.putEncryptedPref(NeftRtgsGetDetails.this.getApplicationContext(), SessionPrefs.isFirstKey, "T");

                            dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.registerAction, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        } else {
                            dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        }
                        dialog.show();
                    }

                } else {
                    // A response with no body shows the HTTP message and code, for example "...:
                    // Not Found(404)".
                    MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    dialog.show();

                }
            }
        }, new ProcessDialog(NeftRtgsGetDetails.this, "CD", getResources().getString(R.string.menuManagePayee), getResources().getString(R.string.processManagePayee)));
    }

    /**
     * Removes and disables the error state on the three TextInputLayouts so messages from an
     * earlier submit do not linger. The narration field has no layout error to clear.
     */
    public void clearErrors() {
        accountLayout.setError(null);
        accountLayout.setErrorEnabled(false);

        ifscLayout.setError(null);
        ifscLayout.setErrorEnabled(false);

        amountLayout.setError(null);
        amountLayout.setErrorEnabled(false);

    }

    /**
     * Copies trimmed text from the four fields into toAccountNo, toIfsc, txAmount and txNarration.
     * It then checks, in order, that a transaction type is present, a source account is chosen, a
     * beneficiary is present, and the amount is valid, stopping at the first failure. Missing
     * selections are reported by dialog, and bad field values by setError. It returns true only
     * when every check passes.
     */
    public boolean validateInputs() {
        boolean result = true;
        clearErrors();
        toAccountNo = accountField.getText().toString().trim();
        toIfsc = ifscField.getText().toString().trim();
        txAmount = amountField.getText().toString().trim();
        txNarration = narrationField.getText().toString().trim();

        if (payType.equalsIgnoreCase("")) {
            MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.plzSelTxType));
            dialog.show();
            result = false;
        } else if (fromAccountNo.equalsIgnoreCase("")) {
            MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectFromAcct));
            dialog.show();
            result = false;
        } else if (payType.equalsIgnoreCase(Constants.neftMode) || payType.equalsIgnoreCase(Constants.rtgsMode)) {
            // With a payee list loaded, the payee picker fills the account and IFSC fields, so an
            // empty one means no payee was chosen. A single dialog then asks for a registered
            // payee.
            if (payeeListLoaded && (toAccountNo.equalsIgnoreCase("") || toIfsc.equalsIgnoreCase(""))) {
                MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectRegisterdPayee));
                dialog.show();
                result = false;
            } else {
                if (toAccountNo.equalsIgnoreCase("") || toAccountNo.length() < 1 || AppUtils.isAllZeros(toAccountNo)) {
                    accountLayout.setError(getResources().getString(R.string.txtEnterValidAcctNo));
                    result = false;
                } else if (toIfsc.equalsIgnoreCase("") || toIfsc.length() < 11 || AppUtils.isAllZeros(toIfsc)) {
                    ifscLayout.setError(getResources().getString(R.string.txtEnterValidIfsc));
                    result = false;
                }
            }
        }
        // The amount is checked only when the earlier checks passed. "" and "." are rejected
        // before parsing because Double.parseDouble throws on both. Anything below 1 is refused:
        // "0.50" parses to 0.5 and fails, while "1" passes.
        if (result) {
            if (txAmount.equalsIgnoreCase("") || txAmount.equalsIgnoreCase(".") || Double.parseDouble(txAmount) < 1) {
                amountLayout.setError(getResources().getString(R.string.txtEnterValidAmount));
                result = false;
            }
        }

        return result;
    }

    /**
     * Requests the NEFT payee list with the customer number, device id and session id. If a list
     * comes back, it is stored, the payee picker is shown, manual entry is hidden and
     * payeeListLoaded becomes true. A success without the list key shows a not-found dialog and
     * changes no state. A false status shows a backAction dialog, empties the beneficiary fields
     * and also sets payeeListLoaded.
     */
    public void fetchPayeeList() {
        final RequestParam param = new RequestParam();
        List<KeyValueModel> lst = new ArrayList<>();
        lst.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        lst.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));

        lst.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        param.setService(RequestKeys.reqCodegetNeftPayeeList);
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(lst);

        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                dialog.show();

            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                ResponseParam responseParam = new ResponseParam();

                if (response.body() != null) {
                    responseParam = response.body();
                    if (responseParam.isStatus()) {
                        try {
                            // The map value comes back as a plain Object. Writing it to JSON and
                            // reading it back with a TypeReference turns it into a typed
                            // ManagePayee list, which replaces the empty list created in onCreate.
                            Object obj = responseParam.getHashMap().get(RequestKeys.keypayeeList);
                            if (obj != null) {
                                ObjectMapper jsonMapper = new ObjectMapper();
                                payeeList = jsonMapper.readValue(jsonMapper.writeValueAsString(obj), new TypeReference<ArrayList<ManagePayee>>() {
                                });

                                payeeView.setVisibility(View.VISIBLE);
                                payeeLayout.setVisibility(View.GONE);
                                payeeListLoaded = true;
                            } else {
                                MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strPayeeNotFound));
                                dialog.show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        // With the fields emptied and payeeListLoaded set, any later submit is
                        // stopped by the select-registered-payee dialog in validateInputs.
                        MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.backAction, getResources().getString(R.string.strFail), "Payee not registered, kindly register payee and try again.");
                        dialog.show();
                        toAccountNo = "";
                        toIfsc = "";
                        accountField.setText("");
                        ifscField.setText("");
                        payeeListLoaded = true;
                    }

                } else {
                    MessageDialog dialog = new MessageDialog(NeftRtgsGetDetails.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    dialog.show();

                }
            }
        }, new ProcessDialog(NeftRtgsGetDetails.this, "CD", getResources().getString(R.string.menuTransfer), getResources().getString(R.string.processFetchPayee)));
    }

    /**
     * Dispatches on resultCode, not requestCode: 1 is the from account, 2 the payee option, 3 the
     * payee and 4 the transaction type, matching the "key" extras the click handlers give
     * SelectActivity. Each branch reads "key" as the code and "value" as the display text, and an
     * empty code resets that selection. Any exception is caught and printed, such as a null intent
     * for codes 1 to 4 or a code with too few '#' parts, and assignments made before it stay in
     * place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == 1) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEV_LOG", "Code: " + code + " Value : " + value);
                if (!code.equalsIgnoreCase("")) {

                    fromAccountView.setText(getResources().getString(R.string.txtFrom) + " : " + value);
                    // key format: branch#account#mmid#mobile
                    String values[] = code.split("#", -1);
                    fromBranchCode = values[0];
                    fromAccountNo = values[1];
                    fromMmid = values[2];
                    fromMobile = values[3];
                    formattedFromAccount = value;
                } else {
                    fromAccountView.setText(getResources().getString(R.string.txtSelectAcct));
                    fromBranchCode = "";
                    fromAccountNo = "";
                    fromMmid = "";
                    fromMobile = "";
                    formattedFromAccount = "";
                }
            } else if (resultCode == 2) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEV_LOG", "Pay Opt: " + code + " Value : " + value);
                if (!code.equalsIgnoreCase("")) {
                    // Code "1" is the registered-payee choice and fetches the list again. Any
                    // other code hides the payee picker, shows manual entry and clears
                    // payeeListLoaded, so the account and IFSC fields are then validated one by
                    // one.
                    payOptionSelected = "SELECTED";
                    if (code.equalsIgnoreCase("1")) {
                        fetchPayeeList();
                    } else {
                        payeeView.setVisibility(View.GONE);
                        payeeListLoaded = false;
                        payeeLayout.setVisibility(View.VISIBLE);
                    }

                    payOptionView.setText(value);
                } else {
                    payeeLayout.setVisibility(View.GONE);
                    payOptionSelected = "";
                    payOptionView.setText(getResources().getString(R.string.selPayeeOption));
                }
            } else if (resultCode == 3) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEV_LOG", "Payee : " + code + " Value : " + value);
                if (!code.equalsIgnoreCase("")) {
                    payeeView.setText(value);
                    try {
                        // key format: mobile#mmid#account#ifsc#name
                        String[] splitKey = code.split("#", -1);
                        toAccountNo = splitKey[2].trim();
                        toIfsc = splitKey[3].trim();
                        txBeneficiaryName = splitKey[4];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    accountField.setText("" + toAccountNo.trim());
                    ifscField.setText("" + toIfsc.trim());
                } else {
                    payeeView.setText(getResources().getString(R.string.selPayee));
                    toAccountNo = "";
                    toIfsc = "";
                    txBeneficiaryName = "";
                    accountField.setText("");
                    ifscField.setText("");
                }

            } else if (resultCode == 4) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEV_LOG", "Pay Opt: " + code + " Value : " + value);
                // payType takes the code as it comes. An empty code leaves payType as "", which
                // validateInputs rejects with the select-transaction-type dialog. The value is
                // shown bare when empty and prefixed with the TxType label otherwise.
                payType = code;
                txTypeView.setText(value);
                if (!value.equalsIgnoreCase("")) {
                    txTypeView.setText(getResources().getString(R.string.TxType) + ":" + value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, limits IFSC input to 11 uppercase characters, hides the payee-option
     * picker, starts the payee list fetch at once and wires the click handlers. With payOptionView
     * hidden, the result of fetchPayeeList decides whether the payee picker or manual entry is
     * shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neftrtgs_getdetsils);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));


        amountLayout = (TextInputLayout) findViewById(R.id.layAmt);
        accountLayout = (TextInputLayout) findViewById(R.id.layToAcct);
        ifscLayout = (TextInputLayout) findViewById(R.id.layIfsc);

        fromAccountView = (TextView) findViewById(R.id.txtFromAcct);
        payOptionView = (TextView) findViewById(R.id.txtPayOpt);
        payeeView = (TextView) findViewById(R.id.txtPayee);
        txTypeView = (TextView) findViewById(R.id.txtTxType);

        payeeLayout = (LinearLayout) findViewById(R.id.layp2a);

        amountField = (EditText) findViewById(R.id.txtAmt);
        narrationField = (EditText) findViewById(R.id.txtNaration);
        accountField = (EditText) findViewById(R.id.txtToAcct);
        ifscField = (EditText) findViewById(R.id.txtIfsc);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        ifscField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
        payeeList = new ArrayList<>();

        payOptionView.setVisibility(View.GONE);
        fetchPayeeList();
        // Offers NEFT and RTGS, each with a code equal to its label. Key 4 steers the result to
        // the transaction-type branch, which reads only resultCode, even though the request code
        // here is 2.
        txTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                items.add(new SelectItem(Constants.neftMode, Constants.neftMode));
                items.add(new SelectItem(Constants.rtgsMode, Constants.rtgsMode));
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(NeftRtgsGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 4);
                intent.putExtra("title", getResources().getString(R.string.selTxType));
                startActivityForResult(intent, 2);
            }
        });

        fromAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                // When Constants.accountList is null, the picker opens with an empty list. Each
                // code is built as branch#account#mmid#mobile, the order that onActivityResult
                // splits.
                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        items.add(new SelectItem(Constants.accountList.get(i).getBrachCode() + "#" + Constants.accountList.get(i).getAccCode() + "#" + Constants.accountList.get(i).getMmid() + "#" + Constants.accountList.get(i).getMobNo(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }

                SelectActivity.sharedItems = items;
                Intent intent = new Intent(NeftRtgsGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.txtFromAcct));
                startActivityForResult(intent, 1);

            }
        });


        payOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a payee option first empties the account and IFSC fields, so values
                // from the earlier mode are not carried over.
                accountField.setText("");
                ifscField.setText("");
                ArrayList<SelectItem> items = new ArrayList<>();
                items.add(new SelectItem("1", getResources().getString(R.string.txtRegisteredPayee)));
                items.add(new SelectItem("2", getResources().getString(R.string.txtNonRegisteredPayee)));
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(NeftRtgsGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", getResources().getString(R.string.selPayeeOption));
                startActivityForResult(intent, 2);

            }
        });

        payeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                // Only payees with a non-blank account number are listed, each coded as
                // mobile#mmid#account#ifsc#name and labelled by nickname. If none remain, a toast
                // appears instead of the picker.
                if (payeeList != null && !payeeList.isEmpty()) {
                    for (int i = 0; i < payeeList.size(); i++) {
                        if (!AppUtils.isBlankOrNull(payeeList.get(i).getAccno())) {
                            items.add(new SelectItem(payeeList.get(i).getBenmobno() + "#" + payeeList.get(i).getBenmmid() + "#" + payeeList.get(i).getAccno() + "#" + payeeList.get(i).getBenIFSC() + "#" + payeeList.get(i).getBenName(), payeeList.get(i).getNickName()));
                        }
                    }
                    if (items.size() > 0) {
                        SelectActivity.sharedItems = items;
                        Intent intent = new Intent(NeftRtgsGetDetails.this, SelectActivity.class);
                        intent.putExtra("key", 3);
                        intent.putExtra("title", getResources().getString(R.string.selPayee));
                        startActivityForResult(intent, 3);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.strPayeeNotFound), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.strPayeeNotFound), Toast.LENGTH_LONG).show();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An isValidateBen resource of "Y", in any case, sends the beneficiary through the
                // server check. Otherwise the confirmation screen opens at once with an empty
                // BenDetails.
                if (validateInputs()) {
                    if (NeftRtgsGetDetails.this.getResources().getString(R.string.isValidateBen).equalsIgnoreCase("Y")) {
                        validateBeneficiary(toAccountNo, toIfsc);
                    } else {
                        Intent intent = new Intent(NeftRtgsGetDetails.this, NeftRtgsConfirmDetails.class);
                        intent.putExtra("reqCode", reqCode);
                        intent.putExtra("payType", payType);
                        intent.putExtra("payOp", payOption);
                        intent.putExtra("strFormatedAcct", formattedFromAccount);


                        intent.putExtra("fromAcctNo", fromAccountNo);
                        intent.putExtra("fromBrCode", fromBranchCode);
                        intent.putExtra("fromMobile", fromMobile);
                        intent.putExtra("fromMmid", fromMmid);

                        intent.putExtra("toAcctNo", toAccountNo);
                        intent.putExtra("toIfsc", toIfsc);

                        intent.putExtra("txAmt", txAmount);
                        intent.putExtra("txNaration", txNarration);
                        intent.putExtra("txBenName", txBeneficiaryName);
                        intent.putExtra("BenDetails", "");
                        startActivity(intent);
                    }

                }

            }
        });


    }

    /**
     * The home (up) button finishes the activity, and the call still falls through to the
     * superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
