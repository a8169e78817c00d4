/*
 * Displays one loan account's details, which ActivityListLoanAccts passes in as six string extras.
 * Each value is trimmed and placed in its own TextView; this screen makes no network call of its
 * own.
 */
package com.renvaren.imps.loan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.nagebabaimps.R;

public class ActivityLoanAccountDetails extends BaseActivity {

    /**
     * These start empty but are overwritten in onCreate. getStringExtra returns null for a key
     * that was not sent, so a field can end up null.
     */
    String accountNo = "";
    String custName = "";
    String sancAmt = "";
    String emi = "";
    String expDt = "";
    String outStBal = "";

    TextView accountNoView;
    TextView custNameView;
    TextView sancAmtView;
    TextView emiView;
    TextView expDtView;
    TextView outStandingBalView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loanacct_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuLoan));

        accountNoView = (TextView) findViewById(R.id.txtAcctNo);
        custNameView = (TextView) findViewById(R.id.txtCustName);
        sancAmtView = (TextView) findViewById(R.id.txtSancAmt);
        emiView = (TextView) findViewById(R.id.txtEmi);
        expDtView = (TextView) findViewById(R.id.txtExpDt);
        outStandingBalView = (TextView) findViewById(R.id.txtOutStandingBal);

        Intent intent = getIntent();
        try {
            accountNo = intent.getStringExtra("strAcctNo");
            custName = intent.getStringExtra("strCustName");
            sancAmt = intent.getStringExtra("strSancAmt");
            emi = intent.getStringExtra("strEmi");
            expDt = intent.getStringExtra("strExpDt");
            outStBal = intent.getStringExtra("strOutStBal");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Each value is trimmed before display, so a value such as " 5000 " shows as "5000".
        accountNoView.setText(""+accountNo.trim());
        custNameView.setText(""+custName.trim());
        emiView.setText(""+emi.trim());
        sancAmtView.setText(""+sancAmt.trim());
        expDtView.setText(""+expDt.trim());
        outStandingBalView.setText(""+outStBal.trim());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to the account list that started it.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
