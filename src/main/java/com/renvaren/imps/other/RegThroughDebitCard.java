/*
 * Debit card route: collects card number, CVV and expiry for the customer number passed in, and
 * sends them to the card-details service. Expiry month and year are chosen in SelectActivity,
 * which gets its list through the static sharedItems field and is started for a result.
 * onActivityResult writes the chosen key into expMonth or expYear and the label into the matching
 * TextView. validateInput must pass before validateDebitCard runs, and a successful reply opens
 * ActivityGetOtp and closes this screen.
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
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RegThroughDebitCard extends BaseActivity {

    Button submitButton;
    TextInputLayout cardNoLayout, cvvLayout;
    EditText cardNoInput, cvvInput;
    TextView expMonthView, expYearView;

    /**
     * Hold picker keys, not display text; each stays empty until a selection arrives, and
     * validateInput treats empty as not chosen.
     */
    String expMonth= "", expYear="";
    String custNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regthrough_debitcard);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        submitButton = (Button) findViewById(R.id.btnSubmit);
        cardNoLayout = (TextInputLayout) findViewById(R.id.layCardNo);
        cardNoInput = (EditText) findViewById(R.id.txtCardNo);
        cvvLayout = (TextInputLayout) findViewById(R.id.layCvv);
        cvvInput = (EditText) findViewById(R.id.txtCvv);
        expMonthView = (TextView) findViewById(R.id.txtExpMonth);
        expYearView = (TextView) findViewById(R.id.txtExpYear);

        Intent intent = getIntent();
        // A missing extra leaves custNo null, which is then sent as the customer number.
        custNo = intent.getStringExtra("custNo");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    validateDebitCard();
                }
            }
        });


        expMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<SelectItem> selectItemList = new ArrayList<SelectItem>();
                String[] monthList = getResources().getStringArray(R.array.lstMonths);

                // Month key is its two-digit number
                for(int i=0; i<monthList.length; i++)
                {
                    // i starts at 0, so the first entry gets key 01 and the tenth gets key 10.
                    String key = "" +String.format("%02d", (i+1));
                    String value = monthList[i];

                    SelectItem item = new SelectItem(key, value);
                    selectItemList.add(item);
                }

                // The list travels through a static field instead of the intent; key 1 and request
                // code 1 mark the month picker.
                SelectActivity.sharedItems = selectItemList;
                Intent intent = new Intent(RegThroughDebitCard.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.txtSelectExpMonth));
                startActivityForResult(intent, 1);
            }
        });


        expYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<SelectItem> selectItemList = new ArrayList<SelectItem>();
                String[] yearList = getResources().getStringArray(R.array.lstYears);

                // Year key is the year without its first two digits
                for(int i=0; i<yearList.length; i++)
                {
                    // An entry of four digits keeps only its last two, so 2031 becomes key 31
                    // while 2031 stays as the label shown.
                    String key = "" + yearList[i].substring(2);
                    String value = yearList[i];
                    SelectItem item = new SelectItem(key, value);
                    selectItemList.add(item);
                }

                SelectActivity.sharedItems = selectItemList;
                Intent intent = new Intent(RegThroughDebitCard.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", getResources().getString(R.string.txtSelectExpYear));
                startActivityForResult(intent, 2);
            }
        });

    }


    public void clearErrors()
    {
        cardNoLayout.setError(null);
        cardNoLayout.setErrorEnabled(false);
        cvvLayout.setError(null);
        cvvLayout.setErrorEnabled(false);
    }

    /**
     * Checks run in order and stop at the first problem, so only one error shows at a time: card
     * number, then CVV, then month, then year. Month and year are reported in a dialog because
     * those views have no error layout.
     */
    public boolean validateInput()
    {
        boolean isValid= false;

        clearErrors();
        // The card number must be non-empty, at least 11 characters after trimming, and must not
        // start with six zeros; a 10-digit number fails here, and the CVV is not checked until the
        // number is fixed.
        if(cardNoInput.getText().toString().equalsIgnoreCase("") || (cardNoInput.getText().toString().trim().length()<11) || cardNoInput.getText().toString().startsWith("000000")) {
            isValid=false;
            cardNoLayout.setError(getResources().getString(R.string.txtValidDebitCardNo));
        }else if(cvvInput.getText().toString().equalsIgnoreCase("") || (cvvInput.getText().toString().trim().length()<3)) {
            isValid=false;
            cvvLayout.setError(getResources().getString(R.string.txtValidCvv));
        }
        else
        {
            // Reached only after card number and CVV pass; the month is checked before the year.
            if(expMonth.equalsIgnoreCase("")) {
                isValid = false;
                new MessageDialog(RegThroughDebitCard.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectExpMonth)).show();
            }
            else if(expYear.equalsIgnoreCase("")) {
                isValid = false;
                new MessageDialog(RegThroughDebitCard.this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.txtSelectExpYear)).show();
            }
            else
                isValid=true;
        }
        return  isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    public void validateDebitCard()
    {
        // Built fresh on each submit; the card number and CVV are trimmed before sending.
        RequestParam request = new RequestParam();
        List<KeyValueModel> listRequst = new ArrayList<KeyValueModel>();

        KeyValueModel modelCustNo = new KeyValueModel(RequestKeys.keyCustomerNo, custNo);
        listRequst.add(modelCustNo);

        KeyValueModel modelCardNo = new KeyValueModel(RequestKeys.keyCARDNO, cardNoInput.getText().toString().trim());
        listRequst.add(modelCardNo);

        KeyValueModel modelCvv = new KeyValueModel(RequestKeys.keyCVV, cvvInput.getText().toString().trim());
        listRequst.add(modelCvv);

        // Expiry is sent as the year key followed by the month key, so year key 31 with month key
        // 03 gives 3103.
        KeyValueModel modelExpDate = new KeyValueModel(RequestKeys.keyEXPDATE, (expYear+expMonth));
        listRequst.add(modelExpDate);

        request.setService(RequestKeys.reqCodeValidateCardDetails);
        request.setDeviceId("");
        request.setParams(listRequst);

        ApiClient.getInstance().sendNetworkRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ResponseParam> responseObject) {
                ResponseParam response = new ResponseParam();
                // Card number and CVV are cleared on any reply that arrives, before the body is
                // checked; a failed call leaves them filled.
                cardNoInput.setText("");
                cvvInput.setText("");
                if (responseObject.body() != null) {
                    response = responseObject.body();

                    if (response.isStatus()) {
                        // DC success, navigate to Get OTP.
                        Intent intent = new Intent(RegThroughDebitCard.this, ActivityGetOtp.class);
                        // reqType carries the card-details code, the same one that GetCustomerNo's
                        // MONO path sends.
                        intent.putExtra("reqType", RequestKeys.reqCodeValidateCardDetails);
                        intent.putExtra("custNo", custNo);
                        String moNo = "" + response.getHashMap().get(RequestKeys.keyMOBILENO);
                        intent.putExtra("moNo", moNo);
                        startActivity(intent);
                        // Finishing means that back from the OTP screen skips the card form.
                        finish();
                    }
                    else
                    {
                        new MessageDialog(RegThroughDebitCard.this, ValidationConstants.failStatus,getResources().getString(R.string.strFail), response.getErrorMsg()).show();
                    }
                }
                else
                {
                    new MessageDialog(RegThroughDebitCard.this, ValidationConstants.noResponseCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp) + " : " + responseObject.message() + "(" + responseObject.code() + ")").show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable) {
                new MessageDialog(RegThroughDebitCard.this, ValidationConstants.callFailedCode, getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.txtDeviceReg), getResources().getString(R.string.processValidateDebitCard)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode rather than requestCode: 1 is handled as the month and 2 as the
        // year, matching the key extras the pickers were started with. Null data or a missing
        // value throws inside the try, is printed, and leaves the earlier choice in place.
        if (resultCode == 1) {
            try {
                String code = data.getStringExtra("key");
                String name = data.getStringExtra("value");
                LogUtils.logDebug("DEVLOG" , "Code: " + code + " Value : " + name);
                // An empty label is ignored, so an empty result does not clear an earlier pick.
                if(!name.equalsIgnoreCase(""))
                {
                    expMonthView.setText(name);
                    expMonth= code;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (resultCode == 2) {
            try {
                String code = data.getStringExtra("key");
                String name = data.getStringExtra("value");
                LogUtils.logDebug("DEVLOG", "Pay Opt: " + code + " Value : " + name);

                    if(!name.equalsIgnoreCase("")) {
                        expYearView.setText(name);
                        // Stores the picker key, which is the shortened year, not the label shown.
                        expYear = code;
                    }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
