/*
 * Lets the user block or unblock one debit card linked to one of their accounts. Picking an
 * account in SelectActivity comes back through onActivityResult, which stores branchCode and
 * accountNo and calls fetchCards to refill cardList. Picking a card stores cardNo, and the radio
 * buttons set blockAction, which starts as "BLOCK". The submit button runs validateInputs and,
 * only when it passes, submitBlockUnblock, which sends those same fields plus the TPIN. Any
 * response with a body ends the screen by opening ActivitySuccessMsg and finishing.
 */
package com.renvaren.imps.cardservices;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
import com.renvaren.imps.model.Card;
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

public class ActivityBlockUnblockCard extends BaseActivity {


    Button submitButton;
    TextInputLayout tpinLayout;
    TextView cardNoText,accountText;
    EditText tpinInput;
    /**
     * Selection state shared by the pickers, validation and both requests, where an empty string
     * means nothing is chosen yet. accountName and cardMask hold display labels, while cardNo,
     * accountNo and branchCode are the values the requests send.
     */
    String  blockAction = "BLOCK",cardNo ="",cardMask="",accountNo="",branchCode="",accountName="";
    /**
     * Cards of the selected account. An account pick sets it to null, only a successful fetchCards
     * refills it, and the card picker treats null and empty alike.
     */
    ArrayList<Card> cardList = new ArrayList<>();

    /**
     * Runs at the start of each validation, so an error from an earlier attempt does not stay
     * visible once the TPIN is corrected.
     */
    public void clearTpinError() {
        tpinLayout.setError(null);//Clear Error if any
        tpinLayout.setErrorEnabled(false);
    }


    /**
     * Checks run in the order account, card, action, TPIN and stop at the first failure, so only
     * one message shows at a time. The first three failures show a dialog, while a TPIN failure
     * instead marks the input layout.
     */
    public boolean validateInputs() {
        clearTpinError();
        MessageDialog messageDialog;

        // Account and card numbers must each be at least 11 characters after trimming. An 11-digit
        // value such as "10100000001" passes, and a 10-digit one fails.
        if(accountNo.equalsIgnoreCase("") ||  accountNo.trim().length()<11 ){
            messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,getResources().getString(R.string.strSelectAcctNo));
            messageDialog.show();
            return false;
        }else if (cardNo.equalsIgnoreCase("") ||  cardNo.trim().length()<11) {
            messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,getResources().getString(R.string.strSelectCardNO));
            messageDialog.show();
            return false;
        }else if (blockAction.equalsIgnoreCase("")) {
            messageDialog = new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage,getResources().getString(R.string.strSelectBlkUnblkAction));
            messageDialog.show();
            return false;
        }else if (tpinInput.getText().toString().equalsIgnoreCase("") || tpinInput.getText().toString().length() < 4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));//Text Layout with TPIN will show error
            return false;
        }

        return true;
    }

    /**
     * Asks the server for the cards of the selected account and replaces cardList with the result.
     * It runs after each account pick, so the card picker lists only cards of the current account.
     */
    public void fetchCards(){

        RequestParam param = new RequestParam();
        List<KeyValueModel> keyValueModelList = new ArrayList<>();
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        // The device id from session preferences goes under keyrDt and is also set as the
        // request's own device id below.
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));

        param.setService(RequestKeys.reqCodegetCardList);
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(keyValueModelList);

        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                if (response.body() != null) {
                    ResponseParam responseParam = response.body();
                    if (responseParam.isStatus()) {
                        Card card;
                        try {
                            //JSON MAP OBJECT TO CARD LIST
                            Object responsePayload = response.body().getHashMap().get(RequestKeys.keydebitCardList);
                            if (responsePayload != null) {
                                ObjectMapper mapper = new ObjectMapper();
                                card = mapper.readValue(mapper.writeValueAsString(responsePayload), new TypeReference<Card>() {
                                });
                                cardList = card.getCardlist();
                            } else {
                                MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), getResources().getString(R.string.strCardNotFound));
                                messageDialog.show();
                            }

                        } catch (Exception e) {
                            // A mapping failure leaves cardList as it was and only shows the
                            // exception message in a toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A body with a false status shows the server's error message and leaves
                        // cardList untouched.
                        MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.failStatus, getResources().getString(R.string.strFail), responseParam.getErrorMsg());
                        messageDialog.show();
                    }
                } else {
                    MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }

            }
        }, new ProcessDialog(ActivityBlockUnblockCard.this, "CD", getResources().getString(R.string.menuCardServices), getResources().getString(R.string.processFetchCards)));

    }
    /**
     * Sends the chosen card, account, branch, action and trimmed TPIN as one request. The submit
     * handler calls it only after validateInputs returns true.
     */
    public void submitBlockUnblock(){

        RequestParam param = new RequestParam();
        List<KeyValueModel> keyValueModelList = new ArrayList<>();
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyCARDNO, cardNo ));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyTPIN, tpinInput.getText().toString().trim() ));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        keyValueModelList.add(new KeyValueModel(RequestKeys.keyBLOCKUNBLOCK, blockAction));

        param.setService(RequestKeys.reqCodeblockUnblock);
        param.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        param.setParams(keyValueModelList);

        ApiClient.getInstance().sendNetworkRequest(param, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable) {
                MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail));
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // Any body, whether success or failure, clears the account and TPIN fields and
                // leads to the status screen. Only a missing body keeps the user here with a
                // dialog.
                if (response.body() != null) {
                    //RESET Fields
                    branchCode = "";
                    accountNo = "";
                    accountName="";
                    accountText.setText(getResources().getString(R.string.txtSelectAccounts));
                    tpinInput.setText("");
                    cardNoText.setText("");

                    //Show Status Screen
                    Intent intent;
                    boolean statusFlag;
                    if(response.body().isStatus()){
                        intent = new Intent(ActivityBlockUnblockCard.this,ActivitySuccessMsg.class);
                        // The server's errorMsg is the message for both outcomes, and the ""
                        // prefix turns a null message into the text "null" rather than passing
                        // null.
                        intent.putExtra("strMsg", ""+ response.body().getErrorMsg());
                        intent.putExtra("strStatus",getResources().getString(R.string.strSuccess));
                        statusFlag = true;
                    }else{
                        intent = new Intent(ActivityBlockUnblockCard.this,ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", ""+ response.body().getErrorMsg());
                        intent.putExtra("strStatus",getResources().getString(R.string.strFail));
                        statusFlag = false;
                    }
                    // The status screen gets this boolean alongside the localized status label,
                    // and this activity then finishes.
                    intent.putExtra("status",statusFlag);
                    startActivity(intent);
                    finish();
                } else {
                    MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + response.message() + "(" + response.code() + ")");
                    messageDialog.show();
                }

            }
        }, new ProcessDialog(ActivityBlockUnblockCard.this, "CD", getResources().getString(R.string.menuCardServices), getResources().getString(R.string.processBlkUnBlkCard)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case  1:
                //Select ACCOUNT
                try {
                    // A null data intent throws here and is caught below, which leaves the
                    // selection unchanged.
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    LogUtils.logDebug("JORDAN", "Code: " + code + " Value : " + value);
                    if (code != null && !code.equalsIgnoreCase("")) {
                        // The key was built in onCreate as branch#account#mmid#mobile, so
                        // "101#10100000001#M1#X" gives branchCode "101" and accountNo
                        // "10100000001". A key without '#' makes acctDetail[1] throw, and the
                        // catch only prints it.
                        String[] acctDetail = code.split("#");

                        branchCode =acctDetail[0] ;
                        accountNo =acctDetail[1] ;
                        accountName=value;
                        accountText.setText(getResources().getString(R.string.txtAcctNo)+" : " + value);
                        // A card of the previous account no longer applies.
                        cardNo = "";
                        cardMask = "";
                        cardList = null;
                        cardNoText.setText(getResources().getString(R.string.strDebitCardNo));
                        // Loads the new account's cards right away, after the old card choice has
                        // been cleared above.
                        fetchCards();
                    }else{
                        // A blank or null key clears the account fields but leaves cardNo and
                        // cardList as they were.
                        accountText.setText(getResources().getString(R.string.txtSelectAccounts));
                        branchCode = "";
                        accountNo = "";
                        accountName="";
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            case 2:
                //Select CARD
                try {
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    LogUtils.logDebug("JORDAN", "Value : " + value);
                    // An empty key clears the card choice, while a null key throws and is caught
                    // below.
                    if (code.equalsIgnoreCase("")) {
                        cardNoText.setText(getResources().getString(R.string.strDebitCardNo));
                        cardNo ="";
                        cardMask="";
                    } else {
                        cardNoText.setText(getResources().getString(R.string.strDebitCardNo)+" : " + value);
                        // The key is the full card number sent to the server, and the value is the
                        // masked form used only for display.
                        cardNo =code ;
                        cardMask = value;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_unblock);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.menuCardServices));

        submitButton =(Button)findViewById(R.id.btnSubmit);
        tpinLayout =(TextInputLayout)findViewById(R.id.layTpin);
        accountText=(TextView)findViewById(R.id.txtAcct);
        cardNoText=(TextView)findViewById(R.id.txtCardNo);
        tpinInput =(EditText) findViewById(R.id.txtTpin);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every submit goes through validateInputs, so submitBlockUnblock does not run
                // with a missing account or card or a TPIN shorter than 4.
                if(validateInputs()){
                    submitBlockUnblock();
                }
            }
        });

        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set Array List
                ArrayList<SelectItem> list = new ArrayList<>();
                if(Constants.accountList !=null){
                    for (int i=0;i<Constants.accountList.size();i++){
                        // Each item's key joins branch code, account code, MMID and mobile number
                        // with '#', and onActivityResult splits it and keeps the first two. The
                        // label is the formatted account.
                        list.add(new SelectItem(Constants.accountList.get(i).getBrachCode()+"#"+Constants.accountList.get(i).getAccCode()+"#"+Constants.accountList.get(i).getMmid()+"#"+Constants.accountList.get(i).getMobNo(),Constants.accountList.get(i).getFormattedAccount()));
                    }
                }
                // The picker opens only when there are accounts to choose from.
                if (list != null && !list.isEmpty()) {
                    //Transfer Data After Shared
                    SelectActivity.sharedItems = list;
                    // The items reach SelectActivity through its static sharedItems field set just
                    // above, not through the intent. The "key" extra 1 matches the request code.
                    Intent i = new Intent(ActivityBlockUnblockCard.this, SelectActivity.class);
                    i.putExtra("key",1);
                    i.putExtra("title",getResources().getString(R.string.strSelectAcctNo));
                    startActivityForResult(i, 1);//Forward for Result 1
                }
            }
        });

        cardNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A card can only be picked after an account, because cardList belongs to the
                // selected account.
                if (accountNo==null || accountNo.equalsIgnoreCase("") ) {
                    MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.strSelectAcctNo));
                    messageDialog.show();
                    return;
                }

                //Set Array List
                ArrayList<SelectItem> list = new ArrayList<>();
                // With no cards a dialog is shown instead of the picker.
                if(cardList==null || cardList.isEmpty()){
                    MessageDialog messageDialog = new MessageDialog(ActivityBlockUnblockCard.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.strCardNotFound));
                    messageDialog.show();
                    return;
                }else{
                    for (int i=0;i<cardList.size();i++){
                        list.add(new SelectItem(cardList.get(i).getCardNo(), cardList.get(i).getMaskCardNo()));
                    }
                }

                //Transfer Data After Shared
                SelectActivity.sharedItems = list;
                // As with accounts, the card items travel through SelectActivity.sharedItems, with
                // the card number as each key and the masked number as each label.
                Intent i = new Intent(ActivityBlockUnblockCard.this, SelectActivity.class);
                i.putExtra("key",2);
                i.putExtra("title",getResources().getString(R.string.strSelectCardNO));
                startActivityForResult(i, 2);//Forward for Result 2
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen, and the item is still passed to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets blockAction from the clicked radio button. The first button gives "BLOCK" only when it
     * is checked, the second gives "UNBLOCK" whatever its checked state, and any other view leaves
     * blockAction unchanged.
     */
    public void radioButtonClicked(View view){
        String selectedAction;
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioButton1:

                if (checked) {
                    selectedAction ="BLOCK";
                    break;
                }else{
                    return;
                }
            case R.id.radioButton2:{
                selectedAction ="UNBLOCK";
                    break;
            }
            default:
                return;
        }
        // Reached only through a break, so an unchecked first button or an unknown view never
        // overwrites the current action.
        blockAction = selectedAction;
    }



}
