/*
 * Collects a loan account and a statement period, sends a loan statement request, and opens a
 * success screen when the server accepts it. Picking the account or the period launches
 * SelectActivity with a shared item list. onActivityResult tells the two lists apart by result
 * code and stores the branch code, account number and period code in fields. A preset period
 * writes fromDateStr and toDateStr in yyyyMMdd form directly. The custom period shows the date
 * row, resets both dates to today, and lets the two date pickers overwrite them. The submit button
 * runs validateInputs before submitStatement, which reads those fields into the request.
 */
package com.renvaren.imps.loan;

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
import com.renvaren.imps.model.KeyValueModel;
import com.renvaren.imps.model.LoanAccount;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class ActivityLoanAccountStmt extends BaseActivity
{
	TextView fromAcctView,
			categoryView,
			fromDateView,
			toDateView;
	LinearLayout toDateLayout;
	LinearLayout fromDateLayout;
	LinearLayout dateLayout;
	Button submitButton;

	/**
	 * The account number and branchCode come from the chosen item's key, split on '#'. An empty
	 * account number means no account is chosen, and validateInputs rejects that.
	 */
	String fromAcctNo = "";
	/**
	 * Period code from the category list, "1" to "5"; "5" is the custom range.
	 */
	String category = "";

	String branchCode = "";
	/**
	 * The dates sent to the server are always in yyyyMMdd form. The date views and todayStr use
	 * dd/MM/yyyy.
	 */
	String fromDateStr = "";
	String toDateStr = "";
	String todayStr = "";

	/**
	 * Loan accounts offered in the account picker. This class never assigns it, and a null or
	 * empty list gives an empty picker.
	 */
	public static ArrayList<LoanAccount> accountList;
	/**
	 * True only while the custom period is chosen; validateInputs checks date order only then.
	 */
	boolean customDate = false;

	DatePickerDialog datePickerDialog;
	Date fromDate,toDate;

	/**
	 * Parses both strings as dd/MM/yyyy and returns true only when the start is strictly later
	 * than the end. For example, a start on the 5th against an end on the 4th of the same month
	 * gives true, and equal dates give false. Any parse failure, including an empty string,
	 * returns false, so unreadable input never counts as out of order.
	 */
	public static boolean isDateAfter(String startDate,String endDate) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			Date startingDate = df.parse(startDate);
			Date endingDate = df.parse(endDate);

			if (startingDate.compareTo(endingDate) > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception pe) {
			return false;
		}
	}


	/**
	 * Checks the account, then the period, then the two date texts, and stops at the first
	 * failure. It reports the failure as a dialog or as a field error. The date-order check runs
	 * only for the custom period.
	 */
	public boolean validateInputs()
	{
		boolean inputsValid = true;
		MessageDialog dialog;
		if(fromAcctNo.equalsIgnoreCase(""))
		{
			inputsValid = false;
			dialog = new MessageDialog(ActivityLoanAccountStmt.this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage
					,getResources().getString(R.string.selFromAcct));
			dialog.show();
		}
		else if(category.equalsIgnoreCase(""))
		{
			inputsValid = false;
			dialog = new MessageDialog(ActivityLoanAccountStmt.this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage
					,getResources().getString(R.string.selCategory));
			dialog.show();
		}
		else
		{
			// Parse failures here are only printed and do not affect the result.
			try {
				SimpleDateFormat sdf= new SimpleDateFormat("MM/dd/yyyy");
				fromDate = sdf.parse(fromDateView.getText().toString());
				toDate = sdf.parse(toDateView.getText().toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			if(fromDateView.getText().toString().equalsIgnoreCase(""))
			{
				inputsValid = false;
				fromDateView.setError("Select From Date");
			}
			else if(toDateView.getText().toString().equalsIgnoreCase(""))
			{
				inputsValid = false;
				toDateView.setError("Select To Date");
			}else{
				inputsValid=true;
				LogUtils.logDebug("date1",fromDateStr);
				LogUtils.logDebug("date2",toDateStr);
				// Passes when no custom range is in use, or when the from date is not later than
				// the to date. Both strings are the trimmed dd/MM/yyyy texts from the views.
				if (!customDate || !isDateAfter(fromDateView.getText().toString().trim(),toDateView.getText().toString().trim())) {
					inputsValid=true;
				}else {
					inputsValid=false;
					dialog = new MessageDialog(this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage
							,getResources().getString(R.string.fromgreaterthantodt));
					dialog.show();

				}
			}

		}

		return inputsValid;
	}

	/**
	 * Shows today in both date views and sets both API dates to today, converted from dd/MM/yyyy
	 * to yyyyMMdd. A custom range therefore starts as a single day until a picker changes it.
	 * todayStr must already be set; if it cannot be parsed, both API dates become empty.
	 */
	void setDefaultDates()
	{
		fromDateView.setText(todayStr);
		toDateView.setText(todayStr);

		DateFormat reportFormat = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat apiFormat = new SimpleDateFormat("yyyyMMdd");

		String apiDate = "";
		try
		{
			apiDate = apiFormat.format(reportFormat.parse(todayStr));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		fromDateStr = apiDate;
		toDateStr = apiDate;
	}

	/**
	 * Builds the loan statement request from the customer number and device id in session prefs,
	 * the session id, and the chosen account, branch and API dates. It then sends the request with
	 * a progress dialog. In this class it is called only after validateInputs passes.
	 */
	public void submitStatement()
	{
		RequestParam requestParam = new RequestParam();
		List params = new ArrayList<>();

		params.add(new KeyValueModel(RequestKeys.keyCustomerNo,
				SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNoKey)));
		params.add(new KeyValueModel(RequestKeys.keyrDt,
				"" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey)));
		params.add(new KeyValueModel(RequestKeys.keySESSIONFROMWS, Constants.sessionId));
		params.add(new KeyValueModel(RequestKeys.keyACCOUNTNO, fromAcctNo));
		params.add(new KeyValueModel(RequestKeys.keyBRANCHCODE, branchCode));
		params.add(new KeyValueModel(RequestKeys.keyFROMDATE, fromDateStr));
		params.add(new KeyValueModel(RequestKeys.keyTODATE, toDateStr));

		requestParam.setService(RequestKeys.reqCodeloanStatement);
		requestParam.setDeviceId(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.deviceIdKey));
		requestParam.setParams(params);

		ApiClient.getInstance().sendNetworkRequest(requestParam, new ResponseListener()
		{
			@Override
			public void onResponseFailure(Throwable th)
			{
				new MessageDialog(ActivityLoanAccountStmt.this, ValidationConstants.callFailedCode,
						getResources().getString(R.string.strFail),
						getResources().getString(R.string.strNwCallFail)).show();
			}

			@Override
			public void onResponseSuccess(Response<ResponseParam> response)
			{
				// The account choice is cleared on any response, success or failure, so a retry
				// needs a new account pick. The period code and dates stay set even though the
				// period label is blanked.
				fromAcctView.setText("");
				categoryView.setText("");
				fromAcctNo = "";
				branchCode="";

				if(response.body() != null)
				{
					ResponseParam responseParam = response.body();
					// On success, the server's message (read through getErrorMsg) is passed to
					// ActivitySuccessMsg and this screen finishes.
					if(responseParam.isStatus())
					{
						Intent intent = new Intent(ActivityLoanAccountStmt.this, ActivitySuccessMsg.class);
						intent.putExtra("strMsg", "" + response.body().getErrorMsg());
						intent.putExtra("strStatus", getResources().getString(R.string.strSuccess));
						intent.putExtra("status", true);
						startActivity(intent);
						ActivityLoanAccountStmt.this.finish();
					}
					else
					{
						new MessageDialog(ActivityLoanAccountStmt.this, ValidationConstants.failStatus,
								getResources().getString(R.string.strFail), responseParam.getErrorMsg()).show();
					}
				}
				else
				{
					// With no body, the HTTP status message and code are appended to the failure
					// text.
					new MessageDialog(ActivityLoanAccountStmt.this, ValidationConstants.noResponseCode,
							getResources().getString(R.string.strFail), getResources().getString(R.string.strNoNwResp)
							+ " : " + response.message() + "(" + response.code() + ")").show();
				}
			}
		}, new ProcessDialog(ActivityLoanAccountStmt.this, "CD", getResources().getString(R.string.strDetailedLoanStmt)
				, getResources().getString(R.string.processLoanStmt)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// SelectActivity reports which list was picked through the result code
		switch(resultCode)
		{
			// Result code 1 is the account list. A cancelled pick returns the same code with an
			// empty key, which clears the chosen account.
			case 1:
			try
			{
				String code = data.getStringExtra("key");
				String name = data.getStringExtra("value");
				LogUtils.logDebug("DEVLOG", "Code: " + code + " Value : " + name);

				if(code == null  || code.equalsIgnoreCase(""))
				{
					branchCode = code;
					fromAcctNo = code;
					fromAcctView.setText(getResources().getString(R.string.txtSelectAccounts));
				}
				else
				{
					// The key is branch#account, as built in the account picker. For example, a
					// key made from branch 001 and account 1234 gives branchCode 001 and
					// fromAcctNo 1234.
					branchCode = code.split("#")[0];
					fromAcctNo = code.split("#")[1];
					fromAcctView.setText(getResources().getString(R.string.txtFrom) + " : " + name);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			break;

			// Result code 2 is the period list; the key is the period code.
			case 2:
			try
			{
				String code = data.getStringExtra("key");
				String name = data.getStringExtra("value");
				LogUtils.logDebug("DEVLOG", "Category: " + code + " Value : " + name);
				categoryView.setText(getResources().getString(R.string.selCategory) + " : " + name);

				category = code;

				// Codes "1" to "4" set a range that ends at AppUtils.getDateDaysAgo(0) and starts
				// at getDateDaysAgo with 30, 90, 180 or 365. Each then returns before
				// setDefaultDates can overwrite it. An unrecognised code resets the label and also
				// returns.
				if(!category.equalsIgnoreCase("5"))
				{
					customDate = false;
					dateLayout.setVisibility(View.GONE);

					// preset ranges keep their own dates instead of the defaults
					DateFormat apiFormat = new SimpleDateFormat("yyyyMMdd");
					if(category.equalsIgnoreCase("1"))
					{
						try
						{
							fromDateStr = apiFormat.format(AppUtils.getDateDaysAgo(30));
							toDateStr = apiFormat.format(AppUtils.getDateDaysAgo(0));
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						return;
					}
					else if(category.equalsIgnoreCase("2"))
					{
						try
						{
							fromDateStr = apiFormat.format(AppUtils.getDateDaysAgo(90));
							toDateStr = apiFormat.format(AppUtils.getDateDaysAgo(0));
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						return;
					}
					else if(category.equalsIgnoreCase("3"))
					{
						try
						{
							fromDateStr = apiFormat.format(AppUtils.getDateDaysAgo(180));
							toDateStr = apiFormat.format(AppUtils.getDateDaysAgo(0));
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						return;
					}
					else if(category.equalsIgnoreCase("4"))
					{
						try
						{
							fromDateStr = apiFormat.format(AppUtils.getDateDaysAgo(365));
							toDateStr = apiFormat.format(AppUtils.getDateDaysAgo(0));
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						return;
					}
					else if(category.equalsIgnoreCase("5"))
					{
						customDate = true;
						dateLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						customDate = false;
						categoryView.setText(getResources().getString(R.string.selCategory));
						return;
					}
				}
				else
				{
					// The custom period shows the date row and continues to setDefaultDates, which
					// resets both dates to today.
					customDate = true;
					dateLayout.setVisibility(View.VISIBLE);
				}

				setDefaultDates();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acct_stmt);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

		fromAcctView = (TextView) findViewById(R.id.txtFromAcct);
		categoryView = (TextView) findViewById(R.id.txtCategory);
		fromDateView = (TextView) findViewById(R.id.txtFromDate);
		toDateView = (TextView) findViewById(R.id.txtToDate);
		fromDateLayout = (LinearLayout) findViewById(R.id.lay_fromDate);
		toDateLayout = (LinearLayout) findViewById(R.id.lay_toDate);
		dateLayout = (LinearLayout) findViewById(R.id.layDate);
		submitButton = (Button) findViewById(R.id.btnSubmit);

		// todayStr must be set before setDefaultDates, which parses it.
		todayStr = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
		setDefaultDates();
		dateLayout.setVisibility(View.GONE);

		fromAcctView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<SelectItem> items = new ArrayList<>();
				// Each key is branch#account so that onActivityResult can split it back into
				// branchCode and fromAcctNo.
				if(accountList != null && !accountList.isEmpty())
				{
					for(int i = 0; i < accountList.size(); i++)
					{
						items.add(new SelectItem(accountList.get(i).getBrCode() + "#" +
								accountList.get(i).getAccountNumber(), accountList.get(i).getFormattedAccount()));
					}
				}

				// SelectActivity takes its items from this static field rather than from the
				// intent, so the list is set just before launch.
				SelectActivity.sharedItems = items;
				Intent intent = new Intent(ActivityLoanAccountStmt.this, SelectActivity.class);
				intent.putExtra("key", 1);
				intent.putExtra("title", getResources().getString(R.string.selFromAcct));
				startActivityForResult(intent, 1);
			}
		});

		categoryView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<SelectItem> items = new ArrayList<>();
				// These codes are the ones onActivityResult maps to date ranges.
				items.add(new SelectItem("1", getResources().getString(R.string.txtDurLastMonth)));
				items.add(new SelectItem("2", getResources().getString(R.string.txtDurLastQuarter)));
				items.add(new SelectItem("3", getResources().getString(R.string.txtDurLast6Months)));
				items.add(new SelectItem("4", getResources().getString(R.string.txtDurLastYear)));
				items.add(new SelectItem("5", getResources().getString(R.string.txtDurCustomDate)));

				SelectActivity.sharedItems = items;
				Intent intent = new Intent(ActivityLoanAccountStmt.this, SelectActivity.class);
				intent.putExtra("key", 2);
				intent.putExtra("title", getResources().getString(R.string.selCategory));
				startActivityForResult(intent, 2);
			}
		});

		fromDateLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// calender class's instance and get current date , month and year from calender
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); // current year
				int mMonth = c.get(Calendar.MONTH); // current month
				int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
				// date picker dialog
				datePickerDialog = new DatePickerDialog(ActivityLoanAccountStmt.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// set day of month , month and year value in the text view
								String mon = String.format("%02d", monthOfYear + 1);
								String day = String.format("%02d", dayOfMonth);
								// Builds yyyyMMdd by left-padding each part with spaces and
								// replacing them with zeros; monthOfYear is zero-based, hence the
								// +1. For example, month index 2 and day 5 become "03" and "05"
								// after the four-digit year.
								fromDateStr = String.format("%4s", year+"").replace(' ','0') + String.format("%2s",monthOfYear + 1+"").replace(' ','0') + String.format("%2s",dayOfMonth+"").replace(' ','0');
								fromDateView.setText(day + "/" + mon + "/" + year);
							}
						}, mYear, mMonth, mDay);
				// Future dates cannot be picked, and the picker always opens on today whatever the
				// view currently shows.
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.show();
			}
		});

		toDateLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// calender class's instance and get current date , month and year from calender
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); // current year
				int mMonth = c.get(Calendar.MONTH); // current month
				int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
				// date picker dialog
				datePickerDialog = new DatePickerDialog(ActivityLoanAccountStmt.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// set day of month , month and year value in the text view
								String mon = String.format("%02d", monthOfYear + 1);
								String day = String.format("%02d", dayOfMonth);
								// Same yyyyMMdd build as the from date, written to toDateStr.
								toDateStr = String.format("%4s", year+"").replace(' ','0') + String.format("%2s",monthOfYear + 1+"").replace(' ','0') + String.format("%2s",dayOfMonth+"").replace(' ','0');
								toDateView.setText(day + "/" + mon + "/" + year);
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				datePickerDialog.show();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Nothing is sent when validation fails; the dialog or field error from
				// validateInputs shows why.
				if(validateInputs())
				{
					submitStatement();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Up navigation finishes this screen; the item is still passed to the superclass.
		if(id == android.R.id.home)
		{
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
