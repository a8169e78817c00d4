/*
 * Collects an account, a debit card, the card's expiry month and year, its CVV and a new PIN, then
 * sends a request that starts PIN generation and, if the server accepts it, opens the OTP screen
 * with those details. Account, month, year and card are picked through SelectActivity: each click
 * handler fills SelectActivity.sharedItems and starts it, and onActivityResult copies the returned
 * key and value into the matching fields. Picking an account clears any picked card and calls
 * fetchCards, which replaces cardList, the list the card picker reads. Submit runs validateForm
 * and only on success calls sendOtpRequest, whose failure paths call resetForm.
 */
package com.renvaren.imps.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.Card;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.SelectItem;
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

public class ActivityGenerateDebitCardPinGetDetails extends BaseActivity{


    TextInputLayout newPinLayout,confirmPinLayout,cvvLayout;
    EditText newPinInput,confirmPinInput,cvvInput;
    Button submitButton;

    TextView accountView,cardNoView,expMonthView,expYearView;
    String emptyText ="";
    /**
     * expMonth and expYear hold two-digit strings set in onActivityResult, and cardNo is the full
     * card number sent to the server while maskedCardNo is only passed on for display; an empty
     * string in any of them means nothing is picked, which validateForm checks.
     */
    String expMonth = "",expYear ="",cardNo ="",maskedCardNo="";
    /**
     * Filled together from the account picker's '#'-joined key and cleared together by resetForm
     * or an empty account result; branchCode and accountNo go into both server requests.
     */
    String accountNo = "", branchCode ="",mobileNo ="",mmid="",formattedAcctNo="",Gstr ="";

    /**
     * Starts empty, is set to null when a new account is picked, and is replaced by the parsed
     * list when fetchCards succeeds, so the card picker must check for both null and empty.
     */
    ArrayList<Card> cardList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate_debitcard_pin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuCardServices));

        submitButton = findViewById(R.id.btnSubmit);

        cvvLayout =findViewById(R.id.layCvv);
        newPinLayout =findViewById(R.id.layNewPin);
        confirmPinLayout =findViewById(R.id.layConfNewPin);

        cvvInput =findViewById(R.id.txtCvv);
        newPinInput =findViewById(R.id.txtNewPin);
        confirmPinInput =findViewById(R.id.txtConfNewPin);

        accountView =findViewById(R.id.txtAcct);
        cardNoView =findViewById(R.id.txtCardNo);
        expMonthView =findViewById(R.id.txtExpMonth);
        expYearView =findViewById(R.id.txtExpYear);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation shows its own error, so a failed check just leaves the form on screen
                // with no request sent.
                if(validateForm()){
                    sendOtpRequest();
                }
            }
        });

        expMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each month's key is its one-based position, so the third entry gets key "3";
                // onActivityResult later pads it to "03".
                ArrayList<SelectItem> items = new ArrayList<>();
                String[] months = getResources().getStringArray(R.array.lstMonths);
                for (int i= 0;i<months.length;i++){
                    items.add(new SelectItem(""+(i+1),months[i]));
                }

                // The item list reaches SelectActivity through a static field, so it must be set
                // before the activity is started.
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(ActivityGenerateDebitCardPinGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.txtSelectExpMonth));
                startActivityForResult(intent, 1);
            }
        });

        expYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                String[] years = getResources().getStringArray(R.array.lstYears);
                for (int i= 0;i<years.length;i++){
                    // The key drops the first two characters of the display text; for a four-digit
                    // entry such as 2031 the key is "31".
                    items.add(new SelectItem(years[i].substring(2),years[i]));
                }

                SelectActivity.sharedItems = items;
                Intent intent = new Intent(ActivityGenerateDebitCardPinGetDetails.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", getResources().getString(R.string.txtSelectExpYear));
                startActivityForResult(intent, 2);
            }
        });

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<SelectItem> items = new ArrayList<>();

                // item key is branchCode#accountNo#mmid#mobileNo
                if(Constants.accountList!=null){
                    for(int i=0;i<Constants.accountList.size();i++){
                        // The display text is the formatted account, which onActivityResult later
                        // stores as formattedAcctNo and shows on the account label.
                        items.add(new SelectItem(""+Constants.accountList.get(i).getBrachCode()+"#"+Constants.accountList.get(i).getAccCode()+"#"+Constants.accountList.get(i).getMmid()+"#"+Constants.accountList.get(i).getMobNo(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }

                // With no accounts loaded the list stays empty and the click does nothing, with no
                // message shown.
                if(items!=null && !items.isEmpty()) {
                    SelectActivity.sharedItems = items;
                    Intent intent = new Intent(ActivityGenerateDebitCardPinGetDetails.this, SelectActivity.class);
                    intent.putExtra("key", 3);
                    intent.putExtra("title", getResources().getString(R.string.strSelectAcctNo));
                    startActivityForResult(intent, 3);

                }



            }
        });

        cardNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A card can only be picked after an account, because the card list is fetched per
                // account.
                if(accountNo!=null && !accountNo.equalsIgnoreCase("")) {

                    ArrayList<SelectItem> items = new ArrayList<>();
                    // cardList is null or empty before fetchCards returns for the chosen account,
                    // or after that fetch failed, so the user sees the card-not-found message
                    // instead of an empty picker.
                    if (cardList != null && !cardList.isEmpty()) {
                        for (int i = 0; i < cardList.size(); i++) {
                            // The key is the full card number, which becomes cardNo; the masked
                            // number is only the label.
                            items.add(new SelectItem(cardList.get(i).getCardNo(), cardList.get(i).getMaskCardNo()));
                        }

                        SelectActivity.sharedItems = items;
                        Intent intent = new Intent(ActivityGenerateDebitCardPinGetDetails.this, SelectActivity.class);
                        intent.putExtra("key", 4);
                        intent.putExtra("title", getResources().getString(R.string.strSelectCardNO));
                        startActivityForResult(intent, 4);
                    }else{
                        new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage,getResources().getString(R.string.strCardNotFound)).show();

                    }
                }else{

                    new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this,ValidationConstants.validationTag,ValidationConstants.validationFailMessage,getResources().getString(R.string.strSelectAcctNo)).show();
                }

            }
        });

    }

    /**
     * Removes errors left by an earlier validateForm run from the three text input layouts, so
     * only the current failure is marked.
     */
    public void clearErrors(){
        confirmPinLayout.setError(null);
        confirmPinLayout.setErrorEnabled(false);
        newPinLayout.setError(null);
        newPinLayout.setErrorEnabled(false);
        cvvLayout.setError(null);
        cvvLayout.setErrorEnabled(false);

    }

    /**
     * Checks fields in a fixed order and stops at the first failure: account, card, month and year
     * are reported in a MessageDialog and fall through to the final return false, while CVV and
     * PIN problems are set as errors on their input layouts. Lengths are minimums only: at least
     * 11 characters for account and card numbers, 3 for the CVV and 4 for each PIN, with no upper
     * limit.
     */
    public boolean validateForm(){
        clearErrors();
        if(!accountNo.equalsIgnoreCase("") && accountNo.trim().length()>=11) {

            if (!cardNo.equalsIgnoreCase("") && cardNo.trim().length() >= 11) {

                if(!expMonth.equalsIgnoreCase("")) {
                    if(!expYear.equalsIgnoreCase("")) {


                        if (!cvvInput.getText().toString().equalsIgnoreCase("") && cvvInput.getText().toString().trim().length() >= 3) {
                            if (!newPinInput.getText().toString().equalsIgnoreCase("") && newPinInput.getText().toString().trim().length() >= 4) {
                                // Unlike the new PIN, the confirm PIN's length is checked without
                                // trimming.
                                if (!confirmPinInput.getText().toString().equalsIgnoreCase("") && confirmPinInput.getText().toString().length() >= 4) {


                                    // The untrimmed new PIN is compared with the trimmed confirm
                                    // PIN, so a trailing space typed in the new PIN makes them
                                    // differ and shows the mismatch error.
                                    if (newPinInput.getText().toString().equalsIgnoreCase(confirmPinInput.getText().toString().trim())) {

                                        return true;
                                    } else {
                                        confirmPinLayout.setError(getResources().getString(R.string.strEnterValidConfNewPin1));
                                        return false;

                                    }
                                } else {
                                    confirmPinLayout.setError(getResources().getString(R.string.strEnterValidConfNewPin));
                                    return false;
                                }
                            } else {
                                newPinLayout.setError(getResources().getString(R.string.strEnterValidNewPin));
                                return false;
                            }
                        } else {
                            cvvLayout.setError(getResources().getString(R.string.txtValidCvv));
                            return false;
                        }

                    }else{
                        new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectExpYear)).show();


                    }
                }else{
                    new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectExpMonth)).show();


                }

            } else {
                new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.strSelectCardNO)).show();

            }
        }else{
            new MessageDialog(this,ValidationConstants.validationTag,ValidationConstants.validationFailMessage,getResources().getString(R.string.strSelectAcctNo)).show();

        }

        // Reached only after one of the picker checks has shown its dialog.
        return false;
    }

    /**
     * Asks the server for the debit cards of the picked branch and account, sending the customer
     * number, the stored device id, the session id and both account fields. On success it reads
     * the debit card list entry from the response map and stores its card list in cardList; other
     * outcomes show a failure dialog and leave cardList as it was, which after an account change
     * is null.
     */
    public void fetchCards(){

        RequestParam data =new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));


        data.setService(RequestKeys.reqCodegetCardList);
        data.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        data.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(data, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if(response.body()!=null){
                    ResponseParam responseParam = response.body();
                    if(responseParam.isStatus()){
                        try {
                            Object obj=response.body().getHashMap().get(RequestKeys.keydebitCardList);
                            if(obj!=null) {

                                ObjectMapper jsonMapper = new ObjectMapper();
                                // Writing the generic map object back to JSON and reading it as
                                // Card turns the untyped response value into the model class.
                                Card cards = jsonMapper.readValue(jsonMapper.writeValueAsString(obj), new TypeReference<Card>() {});
                                cardList = cards.getCardlist();

                            }else{
                                new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strCardNotFound)).show();

                            }
                        }catch (Exception e){
                            // A parse failure is only printed, so the user sees no message and
                            // cardList keeps its previous value.
                            e.printStackTrace();
                        }
                    }else{
                        new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                    }
                }else{
                    new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this,ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")").show();
                }

            }
        },new ProcessDialog(this,"CD",getResources().getString(R.string.menuCardServices),getResources().getString(R.string.processFetchCards)));


    }

    /**
     * Sends every collected value to the PIN generation service; only after a successful reply
     * does the OTP screen open, and each failure path first calls resetForm so the user must pick
     * account, card and expiry again.
     */
    public void sendOtpRequest(){

        RequestParam data =new RequestParam();
        List<KeyValueModel> params = new ArrayList<>();
        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey)));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        params.add(new KeyValueModel(RequestKeys.keyCARDNO, cardNo));
        params.add(new KeyValueModel(RequestKeys.keyCVV, cvvInput.getText().toString().trim()));


        // Expiry is sent year first, then month, so year "31" and month "03" give "3103".
        params.add(new KeyValueModel(RequestKeys.keyEXPDATE,(expYear+expMonth)));
        // The confirm PIN is sent; validateForm has already required it to match the new PIN.
        params.add(new KeyValueModel(RequestKeys.keyCARDPIN, confirmPinInput.getText().toString().trim()));



        data.setService(RequestKeys.reqCodegenDebitCardPin);
        data.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        data.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(data, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                // Clears the selections before the dialog, so a retry after a network failure
                // starts from the pickers again.
                resetForm();
                new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {

                if(response.body()!=null){
                    ResponseParam responseParam = response.body();
                    if(responseParam.isStatus()){
                        // The OTP screen gets every value it needs again, including CVV and PIN,
                        // because this request only starts the flow; the server's message travels
                        // under "msg".
                        Intent intent =new Intent(ActivityGenerateDebitCardPinGetDetails.this, ActivityGetOtpGenDebitPin.class);
                        intent.putExtra("cardNo",cardNo);
                        intent.putExtra("MaskedCardNo",maskedCardNo);
                        intent.putExtra("FormattedAcctNo",formattedAcctNo);
                        intent.putExtra("AcctNo",accountNo);
                        intent.putExtra("BrCode",branchCode);
                        intent.putExtra("ExpMonth",expMonth);
                        intent.putExtra("ExpYear",expYear);
                        intent.putExtra("Pin",confirmPinInput.getText().toString().trim());
                        intent.putExtra("Cvv",cvvInput.getText().toString().trim());
                        // Concatenating with an empty string turns a null server message into the
                        // text "null" rather than a null extra.
                        intent.putExtra("msg",""+response.body().getErrorMsg());
                        startActivity(intent);
                    }else{
                        resetForm();
                        new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
                    }
                }else{
                    resetForm();

                    new MessageDialog(ActivityGenerateDebitCardPinGetDetails.this,ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)+" : "+response.message()+"("+response.code()+")").show();
                }

            }
        },new ProcessDialog(this,"CD",getResources().getString(R.string.menuCardServices),getResources().getString(R.string.processSendOtp)));


    }

    /**
     * Puts back the placeholder labels and empties the account, card and expiry fields, so
     * validateForm fails at the account check until they are picked again. The CVV and PIN inputs
     * and cardList are left as they are.
     */
    public void resetForm(){
        accountView.setText(getResources().getString(R.string.txtSelectAccounts));
        branchCode = "";
        accountNo = "";
        mmid = "";
        mobileNo = "";
        formattedAcctNo = "";

        cardNoView.setText(getResources().getString(R.string.strSelectCardNO));
        cardNo= "";
        maskedCardNo = "";

        expMonthView.setText(getResources().getString(R.string.txtExpMonth));
        expMonth = "";
        expYearView.setText(getResources().getString(R.string.txtExpYear));
        expYear = "";


    }


    /**
     * Branches on resultCode, with 1 for month, 2 for year, 3 for account and 4 for card, and each
     * branch returns once it has updated its fields. An empty key resets that field to its
     * placeholder label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception, for example from a missing extra or a non-numeric key, is only printed
        // and leaves the fields as they were.
        try {

            if (resultCode == 1) {

                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEVTAG","Code: "+code+" Value : "+value);



                    if(code.equalsIgnoreCase("")){
                        expMonthView.setText(getResources().getString(R.string.txtExpMonth));
                        expMonth ="";
                    }else{
                        expMonthView.setText(value);
                        // Pads the month position to two digits, so key "3" becomes "03" for the
                        // expiry string.
                        expMonth =String.format("%02d", Integer.parseInt(code));
                    }

                return;

            } else if (resultCode == 2) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEVTAG","Pay Opt: "+code+" Value : "+value);


                if(code.equalsIgnoreCase("")){

                    expYearView.setText(getResources().getString(R.string.txtExpYear));
                    expYear ="";
                }else{
                    expYearView.setText(value);
                    // Parsing and padding keeps two digits, so key "05" becomes 5 and then "05"
                    // again.
                    expYear =String.format("%02d", Integer.parseInt(code));
                }



                return;

            }

            else if (resultCode == 3) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEVTAG","Code: "+code+" Value : "+value);



                // Only this branch also treats a missing key as a cleared selection.
                if(code==null || code.equalsIgnoreCase("")){


                    branchCode = "";
                    accountNo = "";
                    mmid = "";
                    mobileNo = "";
                    formattedAcctNo = "";

                    accountView.setText(getResources().getString(R.string.txtSelectAccounts));

                }else{


                    // The -1 limit keeps trailing empty parts, so a key whose last part is empty
                    // still splits into four entries and mobileNo becomes "".
                    String[] parmas =code.split("#", -1);
                    branchCode = parmas[0];
                    accountNo = parmas[1];
                    mmid = parmas[2];
                    mobileNo = parmas[3];
                    formattedAcctNo = value;
                    accountView.setText(getResources().getString(R.string.txtAcctNo)+" : "+value);
                    // A card of the previous account no longer applies.
                    cardNo = "";
                    maskedCardNo = "";
                    // Setting the list to null makes the card picker show card-not-found until
                    // fetchCards for the new account succeeds.
                    cardList = null;
                    cardNoView.setText(getResources().getString(R.string.strSelectCardNO));


                    // Called after the card fields are cleared, so the list that arrives belongs
                    // to the newly picked account.
                    fetchCards();
                }


                return;

            }

            else if (resultCode == 4) {
                String code = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                LogUtils.logDebug("DEVTAG","Code: "+code+" Value : "+value);


                    if(code.equalsIgnoreCase("")){
                        cardNoView.setText(getResources().getString(R.string.strSelectCardNO));
                        // cardNo takes the key in both branches; an empty key clears it and sets
                        // the placeholder label.
                        cardNo =code;
                    }else{
                        cardNoView.setText(getResources().getString(R.string.strDebitCardNo)+" : "+value);
                        cardNo =code;
                    }
                    // The masked label is kept in both branches and passed to the OTP screen after
                    // a successful request.
                    maskedCardNo =value;


                return;

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The home button closes this screen; super is still called for every item and its result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityGenerateDebitCardPinGetDetails.this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
