/*
 * Collects an account, a period and optionally a custom date range, then asks the server to
 * produce a deposit statement. The account list comes from the static accountList, and both
 * choices go through SelectActivity. onActivityResult turns the picker results into branchCode,
 * fromAcctNo, categoryCode and the yyyyMMdd date parameters. Preset periods fill those parameters
 * from day offsets, while the custom period shows date pickers that write both the display text
 * and the parameter. Submit runs validateInputs and then sendStatementRequest, whose success opens
 * the success screen and closes this one.
 */
package com.renvaren.imps.deposit;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.api.ApiClient;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.DepositAccount;
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.other.ActivitySuccessMsg;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.ProcessDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

public class ActivityDepositAccountStmt extends BaseActivity {

    /**
     * Must be filled by the caller before this screen opens; when it is null the account picker
     * simply shows an empty list.
     */
    public static ArrayList<DepositAccount> accountList;

    /**
     * Each picker pairs a label with the value actually sent. fromAcctNo and branchCode come from
     * the account key and categoryCode from the period choice. The date params hold yyyyMMdd while
     * the date views show dd/MM/yyyy.
     */
    TextView fromAcctText;String fromAcctNo = "";
    TextView categoryText;String categoryCode = "";
    String branchCode = "";
    TextView fromDateText;String fromDateParam = "";
    TextView toDateText;String toDateParam = "";
    /**
     * Today as dd/MM/yyyy, computed once in onCreate and reused by setDefaultDates.
     */
    String todayText = "";

    Button submitButton;

    LinearLayout toDateLayout;
    LinearLayout fromDateLayout;

    DatePickerDialog datePicker;

    LinearLayout dateLayout;

    Date fromDate = null,toDate = null;

    /**
     * True only while the custom period is chosen; it makes validateInputs check the two dates.
     */
    boolean customDateEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acct_stmt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));


        fromAcctText = (TextView)findViewById(R.id.txtFromAcct);
        categoryText = (TextView)findViewById(R.id.txtCategory);
        fromDateText = (TextView)findViewById(R.id.txtFromDate);
        toDateText = (TextView)findViewById(R.id.txtToDate);
        fromDateLayout = (LinearLayout)findViewById(R.id.lay_fromDate);
        toDateLayout = (LinearLayout)findViewById(R.id.lay_toDate);
        dateLayout = (LinearLayout)findViewById(R.id.layDate);

        submitButton = (Button)findViewById(R.id.btnSubmit);

        // todayText must be set before setDefaultDates runs, because that method parses it; with
        // an empty string the parse fails and both date params end up empty.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        todayText = sdf.format(c.getTime());
        setDefaultDates();

        // The date row starts hidden because no period is chosen yet; onActivityResult shows it
        // only for the custom case.
        dateLayout.setVisibility(View.GONE);

        fromAcctText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> items = new ArrayList<>();
                if (accountList!=null){
                    for (int i=0;i<accountList.size();i++){
                        // The item key packs branch code and account number as branch#account,
                        // which onActivityResult splits apart again on the '#'.
                        items.add(new SelectItem(accountList.get(i).getBrCode() + "#" +  accountList.get(i).getAccountNumber(),accountList.get(i).getFormattedAccount()));
                    }
                }

                // The list is handed over through a static field rather than the intent, so it
                // must be assigned before the activity starts.
                SelectActivity.sharedItems = items;
                Intent intent = new Intent(ActivityDepositAccountStmt.this,SelectActivity.class);
                intent.putExtra("key",1);
                intent.putExtra("title",getResources().getString(R.string.selFromAcct));
                startActivityForResult(intent,1);

            }
        });

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<SelectItem> items = new ArrayList<>();
                // Codes 1 to 4 are preset periods and 5 is the custom range; onActivityResult maps
                // them to 30, 90, 180 or 360 days back, or to the date pickers.
                items.add(new SelectItem("1",getResources().getString(R.string.txtDurLastMonth)));
                items.add(new SelectItem("2",getResources().getString(R.string.txtDurLastQuarter)));
                items.add(new SelectItem("3",getResources().getString(R.string.txtDurLast6Months)));
                items.add(new SelectItem("4",getResources().getString(R.string.txtDurLastYear)));
                items.add(new SelectItem("5",getResources().getString(R.string.txtDurCustomDate)));

                SelectActivity.sharedItems = items;
                Intent intent = new Intent(ActivityDepositAccountStmt.this,SelectActivity.class);
                intent.putExtra("key",2);
                intent.putExtra("title","Select Category");
                startActivityForResult(intent,2);

            }
        });

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on a previously chosen date.
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);


                datePicker = new DatePickerDialog(ActivityDepositAccountStmt.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker month is zero-based, so one is added. Each part is
                        // left-padded with zeros, e.g. month 0 and day 7 give "01" and "07". The
                        // result is a yyyyMMdd parameter while the view shows dd/MM/yyyy.
                        fromDateParam = String.format("%4s", (year + "")).replace(' ', '0') +
                                String.format("%2s",(month+1 + "")).replace(' ', '0') +
                                String.format("%2s",dayOfMonth+"").replace(' ', '0');
                        fromDateText.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (month + 1)) + "/" + year);
                    }
                }, year, month, day);


                // Capping at the current time keeps future dates out of the range.
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);


                datePicker = new DatePickerDialog(ActivityDepositAccountStmt.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same formatting as the from-date picker, writing toDateParam and the
                        // to-date view.
                        toDateParam = String.format("%4s", (year + "")).replace(' ', '0') +
                                String.format("%2s",(month+1 + "")).replace(' ', '0') +
                                String.format("%2s",dayOfMonth+"").replace(' ', '0');
                        toDateText.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (month + 1)) + "/" + year);
                    }
                }, year, month, day);


                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent unless validation passes; validateInputs shows its own
                // message dialog on failure.
                if (validateInputs()){
                    sendStatementRequest();
                }
            }
        });

    }


    /**
     * Parses both strings as dd/MM/yyyy and returns true only when the first is strictly later,
     * e.g. day 5 against day 1 of the same month. Equal dates and any unparsable input, such as an
     * empty string, return false.
     */
    public static boolean isFirstDateAfter(String dt1 , String dt2){
        try {
            SimpleDateFormat mSdf = new SimpleDateFormat("dd/MM/yyyy");
            Date fromDate = mSdf.parse(dt1);
            Date toDate = mSdf.parse(dt2);

            if (fromDate.compareTo(toDate)>0){
                return true;
            }else{
                return false;
            }
        }catch (Exception ex){

        }
        return false;
    }

    /**
     * Checks in order that an account is chosen, that a period is chosen, and, for the custom
     * period, that the from date is not after the to date and differs from it. The first failure
     * shows a dialog and returns false; preset periods pass once account and category are set.
     */
    public boolean validateInputs(){
        if (fromAcctNo.equalsIgnoreCase("")){
            new MessageDialog(this, ValidationConstants.validationTag
                    , ValidationConstants.validationFailMessage,getResources().getString(R.string.selFromAcct)).show();
            return false;
        }else if (categoryCode.equalsIgnoreCase("")){
            new MessageDialog(this, ValidationConstants.validationTag
                    , ValidationConstants.validationFailMessage,getResources().getString(R.string.plzselCategory)).show();
            return false;
        }else if (customDateEnabled){

            try {
                SimpleDateFormat mSdf = new SimpleDateFormat("MM/dd/yyyy");
                fromDate = mSdf.parse(fromDateText.getText().toString());
                toDate = mSdf.parse(toDateText.getText().toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // The comparison works on the displayed dd/MM/yyyy text, which both pickers and
            // setDefaultDates write in that form.
            if (isFirstDateAfter(fromDateText.getText().toString().trim(),toDateText.getText().toString().trim())){
                new MessageDialog(this, ValidationConstants.validationTag
                        , ValidationConstants.validationFailMessage,"From Date should be less than To Date").show();
                return false;
            }else if (fromDateText.getText().toString().equalsIgnoreCase(toDateText.getText().toString())){
                new MessageDialog(this, ValidationConstants.validationTag
                        , ValidationConstants.validationFailMessage,"From date and to date should not be same.").show();
                return false;
            }

            return true;
        }else {
            return true;
        }

    }

    /**
     * Puts today into both date views. It also reformats today from dd/MM/yyyy to yyyyMMdd for
     * both date params; a parse failure leaves both params empty.
     */
    void setDefaultDates(){
        fromDateText.setText(todayText);
        toDateText.setText(todayText);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String todayParam = "";
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = sdf.parse(todayText);
            todayParam = sdf2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        fromDateParam = todayParam;
        toDateParam = todayParam;
    }

    /**
     * Builds the statement request from session values (customer number and device id from
     * SessionPrefs, session id from Constants). It adds the chosen account, branch and yyyyMMdd
     * dates, then sends it through ApiClient with a progress dialog.
     */
    public void sendStatementRequest(){

        RequestParam requestParam = new RequestParam();

        ArrayList<KeyValueModel> params = new ArrayList<>();

        params.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.custNoKey)));
        params.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey) + ""));
        params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));

        params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
        params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        params.add(new KeyValueModel(RequestKeys.keyFROMDATE, fromDateParam));
        params.add(new KeyValueModel(RequestKeys.keyTODATE, toDateParam));

        // The service code selects the deposit statement operation, and the device id is also set
        // on the request itself.
        requestParam.setService(RequestKeys.reqCodedepositStatement);
        requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(),SessionPrefs.deviceIdKey));
        requestParam.setParams(params);

        ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                // A transport failure only shows a dialog; the entered selections stay as they
                // were.
                new MessageDialog(ActivityDepositAccountStmt.this, ValidationConstants.callFailedCode
                        , getResources().getString(R.string.strFail), getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // Any HTTP response clears the account selection and category text before the body
                // is checked, so even a server-side failure means picking the account again.
                // categoryCode and the date params are kept.
                fromAcctText.setText("");
                categoryText.setText("");
                fromAcctNo = "";branchCode = "";

                if (response.body()!=null){
                    ResponseParam param = response.body();
                    // On success the server's message text, carried in the error message field, is
                    // shown on the success screen and this screen closes.
                    if (param.isStatus()){
                        Intent intent = new Intent(ActivityDepositAccountStmt.this,ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", response.body().getErrorMsg() + "");
                        intent.putExtra("strStatus",getResources().getString(R.string.strSuccess));
                        intent.putExtra("status",true);
                        startActivity(intent);
                        finish();
                    }else{
                        new MessageDialog(ActivityDepositAccountStmt.this, ValidationConstants.failStatus
                                , getResources().getString(R.string.strFail), param.getErrorMsg()).show();
                    }
                }else {
                    // A missing body shows the HTTP status message and code, e.g. ending in "Not
                    // Found(404)".
                    new MessageDialog(ActivityDepositAccountStmt.this, ValidationConstants.noResponseCode
                            , getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)
                            + " : " + response.message() + "(" + response.code() + ")").show();
                }
            }
        },new ProcessDialog(ActivityDepositAccountStmt.this,
                "CD",getResources().getString(R.string.menuDeposit),getResources().getString(R.string.processDepositStmt)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: result 1 is treated as the account choice and 2
        // as the period choice. Any other result, including a cancel, changes nothing.
        switch (resultCode) {
            case 1:
                try {
                    // A null data intent or key throws here and is only logged, leaving the
                    // previous selection in place.
                    String key = data.getStringExtra("key");
                    String val = data.getStringExtra("value");
                    LogUtils.logDebug("DEVTAG", "Code: " + key + " Value : " + val);
                    // An empty key resets the label to the placeholder and clears both branch and
                    // account, so validation will ask for an account again.
                    if (key.equalsIgnoreCase("")){
                        fromAcctText.setText(getResources().getString(R.string.txtSelectAccounts));

                        branchCode = key;
                        fromAcctNo = key;
                    }else {
                        fromAcctText.setText(getResources().getString(R.string.txtFrom) + " : " + val);

                        // Splits the branch#account key. A key with no '#' makes the second index
                        // throw after branchCode is already set, and the catch only logs it.
                        branchCode = key.split("#")[0];
                        fromAcctNo = key.split("#")[1];
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    String key = data.getStringExtra("key");
                    String val = data.getStringExtra("value");
                    LogUtils.logDebug("DEVTAG", "Category: " + key + " Value : " + val);
                    categoryText.setText(getResources().getString(R.string.selCategory) + " : " + val);
                    categoryCode = key;

                    // Category 5 shows the date row, and the fall-through below to setDefaultDates
                    // then resets both dates to today.
                    if (categoryCode.equalsIgnoreCase("5")){
                        customDateEnabled = true;
                        dateLayout.setVisibility(View.VISIBLE);
                    }else {
                        customDateEnabled = false;
                        dateLayout.setVisibility(View.GONE);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");


                        // Presets set the range from N days back to today, e.g. category 2 gives
                        // 90 days back. Each branch returns early so setDefaultDates never
                        // overwrites these params.
                        if (categoryCode.equalsIgnoreCase("1")){
                            try {
                                fromDateParam = sdf.format(AppUtils.getDateDaysAgo(30));
                                toDateParam = sdf.format(AppUtils.getDateDaysAgo(0));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            return;
                        }else if (categoryCode.equalsIgnoreCase("2")){
                            try {
                                fromDateParam = sdf.format(AppUtils.getDateDaysAgo(90));
                                toDateParam = sdf.format(AppUtils.getDateDaysAgo(0));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            return;
                        }else  if (categoryCode.equalsIgnoreCase("3")){
                            try {
                                fromDateParam = sdf.format(AppUtils.getDateDaysAgo(180));
                                toDateParam = sdf.format(AppUtils.getDateDaysAgo(0));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            return;
                        }else  if (categoryCode.equalsIgnoreCase("4")){
                            try {
                                fromDateParam = sdf.format(AppUtils.getDateDaysAgo(360));
                                toDateParam = sdf.format(AppUtils.getDateDaysAgo(0));
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            return;
                        }

                        // any other category falls back to a custom date range
                        customDateEnabled = true;
                        dateLayout.setVisibility(View.VISIBLE);
                    }
                    // Reached only for the custom or unrecognised categories, since the presets
                    // return above.
                    setDefaultDates();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow finishes the screen, then the event still goes to the base class.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
