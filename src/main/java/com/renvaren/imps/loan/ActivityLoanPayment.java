/*
 * Collects a source account, a loan account, an amount and a narration, then hands them to
 * ActivityLoanPaymentConfirm. It does not contact the server itself. The source picker lists
 * Constants.accountList and the loan picker lists this class's accountList, both through
 * SelectActivity. onActivityResult splits the returned key into a branch code and an account
 * number, plus the mmid and mobile for the source. Submit runs validateInputs and passes every
 * stored field as intent extras.
 */
package com.renvaren.imps.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.model.LoanAccount;
import com.renvaren.imps.model.SelectItem;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.imps.uiutils.SelectActivity;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class ActivityLoanPayment extends BaseActivity
{
	TextView fromAcctView, toAcctView;
	Button submitButton;
	EditText amountEdit, narrationEdit;
	TextInputLayout amountLayout;

	/**
	 * The source fields come from a four-part key, branch#account#mmid#mobile, and the loan fields
	 * from branch#account. An empty account number means that side is not chosen yet.
	 */
	String  fromAcctName = "", toAcctName = "",
		    strFromAcctNo = "", strFromBrCode = "",fromMmid = "",fromMobile="",
			strToAcctNo = "",  strToBrCode = "";

	/**
	 * Loan accounts for the loan picker. This class never assigns it, and a null or empty list
	 * gives an empty picker.
	 */
	public static ArrayList<LoanAccount> accountList;


	/**
	 * Clears any earlier amount error, then checks the source account, the loan account and the
	 * amount in that order, stopping at the first failure. Only an empty trimmed amount is
	 * rejected, and narration is not checked.
	 */
	public boolean validateInputs()
	{
		boolean inputsValid = true;
		amountLayout.setError(null);
		amountLayout.setErrorEnabled(false);

		MessageDialog dialog;
		if(strFromAcctNo.equalsIgnoreCase(""))
		{
			inputsValid = false;
			dialog = new MessageDialog(ActivityLoanPayment.this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage
					,getResources().getString(R.string.selFromAcct));
			dialog.show();
		}
		else if(strToAcctNo.equalsIgnoreCase(""))
		{
			inputsValid = false;
			dialog = new MessageDialog(ActivityLoanPayment.this, ValidationConstants.validationTag,ValidationConstants.validationFailMessage
					,getResources().getString(R.string.txtSelectLoanAcct));
			dialog.show();
		}
		else if(amountEdit.getText().toString().trim().equalsIgnoreCase(""))
		{
			inputsValid = false;
			amountLayout.setError(getResources().getString(R.string.txtEnterValidAmount));
		}
		return inputsValid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// SelectActivity reports which list was picked through the result code
		switch(resultCode)
		{
			// Result code 1 is the source account and 2 is the loan account. A cancelled pick
			// returns the same code with an empty key, which clears that choice.
			case 1:
			try
			{
				String code = data.getStringExtra("key");
				String name = data.getStringExtra("value");
				LogUtils.logDebug("DEVLOG", "Code: " + code + " Value : " + name);

				if(code == null  || code.equalsIgnoreCase(""))
				{
					strFromBrCode = code;
					strFromAcctNo = code;
					fromMmid = "";
					fromMobile = "";
					fromAcctName = "";
					fromAcctView.setText(getResources().getString(R.string.txtSelectAccounts));
				}
				else
				{
					// Splitting with limit -1 keeps trailing empty parts. A key like 001#1234##
					// still yields four entries, with an empty mmid and mobile instead of an index
					// failure.
					strFromBrCode = code.split("#", -1)[0];
					strFromAcctNo = code.split("#", -1)[1];
					fromMmid = code.split("#", -1)[2];
					fromMobile = code.split("#", -1)[3];
					fromAcctView.setText(getResources().getString(R.string.txtFrom) + " : " + name);
					fromAcctName = name;
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			break;

			case 2:
			try
			{
				String code = data.getStringExtra("key");
				String name = data.getStringExtra("value");
				LogUtils.logDebug("DEVLOG", "Code: " + code + " Value : " + name);

				if(code == null  || code.equalsIgnoreCase(""))
				{
					toAcctName = "";
					strToBrCode = code;
					strToAcctNo = code;
					toAcctView.setText(getResources().getString(R.string.txtSelectLoanAcct));
				}
				else
				{
					// The loan key has two parts, branch#account, matching the loan picker.
					strToBrCode = code.split("#")[0];
					strToAcctNo = code.split("#")[1];
					toAcctView.setText(getResources().getString(R.string.txtTo) + " : " + name);
					toAcctName = name;
				}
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
		setContentView(R.layout.activity_loanpayment);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

		amountEdit = (EditText) findViewById(R.id.txtAmt);
		narrationEdit = (EditText) findViewById(R.id.txtNaration);
		amountLayout = (TextInputLayout) findViewById(R.id.layAmt);
		fromAcctView = (TextView) findViewById(R.id.txtFromAcct);
		toAcctView = (TextView) findViewById(R.id.txtToAcct);
		submitButton = (Button) findViewById(R.id.btnSubmit);

		fromAcctView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<SelectItem> items = new ArrayList<>();
				// A null Constants.accountList gives an empty picker. The four-part key lets case
				// 1 recover the mmid and mobile along with the account.
				if(Constants.accountList != null)
				{
					for(int i = 0; i < Constants.accountList.size(); i++)
					{
						items.add(new SelectItem(Constants.accountList.get(i).getBrachCode() + "#" +
								Constants.accountList.get(i).getAccCode() + "#" +
								Constants.accountList.get(i).getMmid() + "#" +
								Constants.accountList.get(i).getMobNo(),
								Constants.accountList.get(i).getFormattedAccount()));
					}
				}

				SelectActivity.sharedItems = items;
				Intent intent = new Intent(ActivityLoanPayment.this, SelectActivity.class);
				intent.putExtra("key", 1);
				intent.putExtra("title", getResources().getString(R.string.txtFromAcct));
				startActivityForResult(intent, 1);
			}
		});

		toAcctView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ArrayList<SelectItem> items = new ArrayList<>();
				if(accountList != null && !accountList.isEmpty())
				{
					for(int i = 0; i < accountList.size(); i++)
					{
						items.add(new SelectItem(accountList.get(i).getBrCode() + "#" +
								accountList.get(i).getAccountNumber(), accountList.get(i).getFormattedAccount()));
					}
				}

				// SelectActivity takes its items from this static field, so it is replaced just
				// before each launch.
				SelectActivity.sharedItems = items;
				Intent intent = new Intent(ActivityLoanPayment.this, SelectActivity.class);
				intent.putExtra("key", 2);
				intent.putExtra("title", getResources().getString(R.string.txtSelectLoanAcct));
				startActivityForResult(intent, 2);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(validateInputs())
				{
					// The formatted names are only for display on the confirm screen. The raw
					// account, branch, mmid and mobile values travel separately.
					Intent intent = new Intent(ActivityLoanPayment.this, ActivityLoanPaymentConfirm.class);
					intent.putExtra("FromAcctNoFormatted", fromAcctName);
					intent.putExtra("toAcctNoFormatted", toAcctName);

					intent.putExtra("fromAcctNo", strFromAcctNo);
					intent.putExtra("strFromBrCode", strFromBrCode);
					intent.putExtra("fromMmid", fromMmid);
					intent.putExtra("fromMobile", fromMobile);
					intent.putExtra("toAcctNo", strToAcctNo);
					intent.putExtra("toBrCode", strToBrCode);
					// This screen always sends an empty IFSC for a loan payment.
					intent.putExtra("toIfsc", "");
					// The amount is sent as the trimmed text; validateInputs ensures only that it
					// is not empty.
					intent.putExtra("txAmt", amountEdit.getText().toString().trim());
					intent.putExtra("txNaration", narrationEdit.getText().toString());
					startActivity(intent);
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
