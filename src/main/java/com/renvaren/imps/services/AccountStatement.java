/*
 * Shows an account statement request screen: the user picks an account and a period, optionally
 * sets custom from and to dates, and submits the choice to the server. Choices come back through
 * onActivityResult from SelectActivity lists (result 1 for accounts, result 2 for periods), or
 * from date pickers set up in onCreate. They are stored in shared fields: accountNo, branchCode,
 * mmid, category, fromDate and toDate. Screens show dates as dd/MM/yyyy while fromDate and toDate
 * hold yyyyMMdd for the request. The submit button runs isFormValid and then
 * fetchAccountStatement, which reads those fields.
 */
package com.renvaren.imps.services;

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
import com.renvaren.imps.api.RequestParam;
import com.renvaren.imps.api.ResponseListener;
import com.renvaren.imps.api.ResponseParam;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.config.Constants;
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
import java.util.List;

import retrofit2.Response;

public class AccountStatement extends BaseActivity {

    TextView fromAccountView, fromDateView, toDateView, categoryView;
    LinearLayout fromDateLayout, toDateLayout, dateLayout;
    /**
     * fromDate and toDate are the yyyyMMdd strings sent to the server; they are kept separately
     * from the dd/MM/yyyy text shown in fromDateView and toDateView, and every code path that
     * changes one side must update the other.
     */
    String accountNo = "", fromDate = "", toDate = "", branchCode = "";
    String todayText = "", mmid = "";
    String category = "";
    DatePickerDialog datePickerDialog;
    Date fromDateValue = null, toDateValue = null;
    Button submitButton;
    /**
     * Set to true whenever the custom date layout is shown and false when a preset period is
     * picked.
     */
    boolean customDateSelected = false;//For displaying custom date


    /**
     * Parses both strings as dd/MM/yyyy and returns true only when the first is strictly later, so
     * 10/03 against 02/03 of the same year gives true. Equal dates give false. Any parse failure,
     * including null or empty text, also gives false, so unreadable input never triggers the
     * ordering error.
     */
    public static boolean isFirstDateAfter(String date1, String date2) {
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
            return myFormat.parse(date1).compareTo(myFormat.parse(date2)) > 0;
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    /**
     * Shows a validation dialog and returns false on the first failed rule; the checks run in
     * order: account, then category, then (for custom ranges only) the date order and the
     * equal-date rule.
     */
    public boolean isFormValid() {

        // accountNo is empty before any selection and again after every server reply, because
        // onResponseSuccess clears it.
        if (accountNo.equalsIgnoreCase("")) {
            new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.selFromAcct)).show();
            return false;
        } else if (!category.equalsIgnoreCase("")) {


            LogUtils.logDebug("APPLOG", "strCategory  : " + category);
            // Categories 1 to 4 already had their range computed in onActivityResult, so only the
            // custom category "5" needs date checks.
            if (!category.equalsIgnoreCase("5")) {

                return true;
            }

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                fromDateValue = sdf.parse(fromDateView.getText().toString());
                toDateValue = sdf.parse(toDateView.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Compares the dd/MM/yyyy text in the views, not the yyyyMMdd fields; both are written
            // together by the date pickers and setDefaultDates, so they describe the same dates.
            if (isFirstDateAfter(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim())) {

                new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, "To date Is less than from date").show();
                return false;

            } else if (fromDateView.getText().toString().equalsIgnoreCase(toDateView.getText().toString())) {
                new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, "From date and to date should not be same.").show();
                return false;
            } else {
                return true;
            }

        } else {
            new MessageDialog(this, ValidationConstants.validationTag, ValidationConstants.validationFailMessage, getResources().getString(R.string.selCategory)).show();
            return false;
        }

    }

    /**
     * Resets both views to todayText and both request fields to the same day in yyyyMMdd; for
     * example, day 07, month 04 of year Y becomes Y0407. todayText must already be set, since
     * parsing empty text throws, and then both fields become empty strings.
     */
    void setDefaultDates() {
        fromDateView.setText(todayText);
        toDateView.setText(todayText);
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMdd");

        String formattedDate = "";
        try {
            formattedDate = targetFormat.format(originalFormat.parse(todayText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        fromDate = formattedDate;
        toDate = formattedDate;
    }

    /**
     * Builds the key/value parameter list from session preferences and the selected account
     * fields, then sends it through ApiClient. A ProcessDialog is passed along with the request.
     * fromDate and toDate must already be in yyyyMMdd form.
     */
    public void fetchAccountStatement() {
        RequestParam reqParams = new RequestParam();
        List<KeyValueModel> list = new ArrayList<>();
        list.add(new KeyValueModel(RequestKeys.keyCustomerNo, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
        list.add(new KeyValueModel(RequestKeys.keyrDt, SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey) + ""));
        list.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
        list.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, accountNo));
        list.add(new KeyValueModel(RequestKeys.keyMMID, mmid));
        list.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
        list.add(new KeyValueModel(RequestKeys.keyFROMDATE, fromDate));
        list.add(new KeyValueModel(RequestKeys.keyTODATE, toDate));

        reqParams.setService(RequestKeys.reqCodecasaStatement);
        reqParams.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
        reqParams.setParams(list);

        ApiClient.getInstance().sendNetworkRequest(reqParams, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t) {
                new MessageDialog(AccountStatement.this,
                        ValidationConstants.callFailedCode,
                        getResources().getString(R.string.strFail),
                        getResources().getString(R.string.strNwCallFail)).show();
            }

            @Override
            public void onResponseSuccess(Response<ResponseParam> response) {
                // Any reply that reaches this callback clears the account text and category text
                // and empties accountNo and branchCode before the body is examined. A failed or
                // retried request therefore needs the account to be picked again. category and
                // mmid keep their values.
                fromAccountView.setText("");
                categoryView.setText("");
                accountNo = "";
                branchCode = "";

                if (response.body() != null) {
                    ResponseParam responseBody = response.body();
                    // On a true status, the server's message text is passed to the success screen
                    // and this activity finishes, so going back does not return here.
                    if (responseBody.isStatus()) {
                        Intent intent = new Intent(AccountStatement.this, ActivitySuccessMsg.class);
                        intent.putExtra("strMsg", "" + response.body().getErrorMsg());
                        intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
                        intent.putExtra("status", true);
                        startActivity(intent);
                        finish();
                    } else {
                        new MessageDialog(AccountStatement.this,
                                ValidationConstants.failStatus,
                                getResources().getString(R.string.strFail),
                                responseBody.getErrorMsg()).show();
                    }
                } else {
                    // A null body is reported with the HTTP status message and code appended, for
                    // example " : Not Found(404)".
                    new MessageDialog(AccountStatement.this,
                            ValidationConstants.noResponseCode,
                            getResources().getString(R.string.strFail),
                            getResources().getString(R.string.strNoNwResp) +
                                    " : " + response.message() + "(" + response.code() + ")"
                    ).show();
                }

            }
        }, new ProcessDialog(this, "CD", getResources().getString(R.string.menuAcctStmt), getResources().getString(R.string.processFetchAcctStmt)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so the picker's result code decides which field
        // is updated; 1 is the account list and 2 is the period list, matching the "key" extras
        // set in onCreate.
        switch (resultCode) {
            case (1):
                try {
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    LogUtils.logDebug("APPLOG", "Code: " + code + " Value : " + value);

                    // An empty key clears branchCode, accountNo and mmid together, so isFormValid
                    // then reports that no account is selected.
                    if (code.equalsIgnoreCase("")) {
                        fromAccountView.setText(getResources().getString(R.string.txtSelectAcct));
                        accountNo = branchCode = mmid = code;
                    } else {
                        fromAccountView.setText(getResources().getString(R.string.txtFrom) + " : " + value);
                        // The key has the form branch#account#mmid, as built in onCreate. The
                        // limit of -1 on the third split keeps a trailing empty mmid. For example,
                        // "001#12345#" gives the values "001", "12345" and "" instead of failing
                        // on index 2.
                        branchCode = code.split("#")[0];
                        accountNo = code.split("#")[1];
                        mmid = code.split("#", -1)[2];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case (2):
                try {
                    String code = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    if (code.equalsIgnoreCase("")) {
                        categoryView.setText(getResources().getString(R.string.selCategory));
                        category = "";
                        // Clearing the period also hides the custom date layout, and isFormValid
                        // then reports the missing category.
                        dateLayout.setVisibility(View.GONE);
                    } else {
                        LogUtils.logDebug("APPLOG", "Category: " + code + " Value : " + value);
                        categoryView.setText(getResources().getString(R.string.selCategory) + " : " + value);
                        category = code;


                        if (!category.equalsIgnoreCase("5")) {

                            customDateSelected = false;
                            dateLayout.setVisibility(View.GONE);
                            // Preset periods count back from today: 30, 90, 180 or 360 days for
                            // codes 1 to 4. Each sets toDate to today, so both fields are yyyyMMdd
                            // and no date checks are needed later.
                            SimpleDateFormat frmt = new SimpleDateFormat("yyyyMMdd");

                            if (category.equalsIgnoreCase("1")) {
                                try {
                                    fromDate = frmt.format(AppUtils.getDateDaysAgo(30));
                                    toDate = frmt.format(AppUtils.getDateDaysAgo(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (category.equalsIgnoreCase("2")) {
                                try {
                                    fromDate = frmt.format(AppUtils.getDateDaysAgo(90));
                                    toDate = frmt.format(AppUtils.getDateDaysAgo(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (category.equalsIgnoreCase("3")) {
                                try {
                                    fromDate = frmt.format(AppUtils.getDateDaysAgo(180));
                                    toDate = frmt.format(AppUtils.getDateDaysAgo(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (category.equalsIgnoreCase("4")) {
                                try {
                                    fromDate = frmt.format(AppUtils.getDateDaysAgo(360));
                                    toDate = frmt.format(AppUtils.getDateDaysAgo(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                customDateSelected = true;
                                dateLayout.setVisibility(View.VISIBLE);
                                setDefaultDates();
                            }
                        } else {
                            // Choosing the custom period always resets both dates to today,
                            // discarding dates picked earlier.
                            customDateSelected = true;
                            dateLayout.setVisibility(View.VISIBLE);
                            setDefaultDates();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acct_stmt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        fromAccountView = (TextView) findViewById(R.id.txtFromAcct);
        categoryView = (TextView) findViewById(R.id.txtCategory);
        fromDateView = (TextView) findViewById(R.id.txtFromDate);
        toDateView = (TextView) findViewById(R.id.txtToDate);
        fromDateLayout = (LinearLayout) findViewById(R.id.lay_fromDate);
        toDateLayout = (LinearLayout) findViewById(R.id.lay_toDate);
        dateLayout = (LinearLayout) findViewById(R.id.layDate);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        // todayText must be computed before setDefaultDates runs, because that method parses it.
        todayText = dateFormat.format(cal.getTime());

        setDefaultDates();
        // The date layout starts hidden and is shown only after a custom period is chosen.
        dateLayout.setVisibility(View.GONE);

        fromAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> list = new ArrayList<>();
                // Each account becomes a SelectItem whose key is branch code, account code and
                // MMID joined by "#". onActivityResult splits this key back apart, so the order of
                // the three parts must not change. With a null account list, the picker opens
                // empty.
                if (Constants.accountList != null) {
                    for (int i = 0; i < Constants.accountList.size(); i++) {
                        list.add(new SelectItem(Constants.accountList.get(i).getBrachCode() + "#" +
                                Constants.accountList.get(i).getAccCode() + "#" +
                                Constants.accountList.get(i).getMmid(), Constants.accountList.get(i).getFormattedAccount()));
                    }
                }
                // Items are handed to SelectActivity through its static sharedItems field rather
                // than the intent, so the list must be assigned before the activity is started.
                SelectActivity.sharedItems = list;
                Intent intent = new Intent(AccountStatement.this, SelectActivity.class);
                intent.putExtra("key", 1);
                intent.putExtra("title", getResources().getString(R.string.selFromAcct));
                startActivityForResult(intent, 1);
            }
        });

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SelectItem> list = new ArrayList<>();

                // These codes are the category values tested in onActivityResult and isFormValid;
                // code "5" is the only one that leads to user-picked dates.
                list.add(new SelectItem("1", getResources().getString(R.string.txtDurLastMonth)));
                list.add(new SelectItem("2", getResources().getString(R.string.txtDurLastQuarter)));
                list.add(new SelectItem("3", getResources().getString(R.string.txtDurLast6Months)));
                list.add(new SelectItem("4", getResources().getString(R.string.txtDurLastYear)));
                list.add(new SelectItem("5", getResources().getString(R.string.txtDurCustomDate)));

                SelectActivity.sharedItems = list;
                Intent intent = new Intent(AccountStatement.this, SelectActivity.class);
                intent.putExtra("key", 2);
                intent.putExtra("title", "Select Category");
                startActivityForResult(intent, 2);
            }
        });

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // The picker opens on today's date regardless of the date already chosen.
                datePickerDialog = new DatePickerDialog(AccountStatement.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Builds yyyyMMdd by left-padding with zeros. The month from the
                                // picker starts at zero, so 1 is added. For example, month index 2
                                // and day 5 give "0305" after the year. The view gets the same
                                // date as dd/MM/yyyy.
                                fromDate = String.format("%4s", "" + year).replace(' ', '0') +
                                        String.format("%2s", "" + (monthOfYear + 1)).replace(' ', '0') +
                                        String.format("%2s", "" + dayOfMonth).replace(' ', '0');
                                fromDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                // Future dates cannot be picked. The picker does not compare against the to date;
                // isFormValid checks the order at submit time.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(AccountStatement.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same yyyyMMdd construction as the from-date picker, writing
                                // toDate and toDateView instead.
                                toDate = String.format("%4s", "" + year).replace(' ', '0') +
                                        String.format("%2s", "" + (monthOfYear + 1)).replace(' ', '0') +
                                        String.format("%2s", "" + dayOfMonth).replace(' ', '0');
                                toDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent unless every validation rule passes; each failing rule
                // already shows its own dialog.
                if (isFormValid()) {
                    fetchAccountStatement();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up button just closes this screen; super is still called for every
            // item.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
