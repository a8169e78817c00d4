/*
 * Shows one account's number, holder name, actual balance and clear balance, all taken from the
 * extras of the intent that started it, and links onward from there. Tapping the mini statement
 * link sends the raw account number, branch code and formatted number to ActivityMiniStatement.
 * The P2P and P2A links both open FundTransferGetDetails with a transfer-mode extra. Menu flags
 * from the encrypted session preferences decide whether the two transfer links appear at all.
 */
package com.renvaren.imps.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.transfer.FundTransferGetDetails;
import com.renvaren.imps.utils.Bitmask128;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

public class ActivityDisplayBalance extends BaseActivity {


    TextView acctNoView, nameView, actualBalanceView, clearBalanceView, miniStatementView,p2pView,p2aView;
    String acctNo = "",  accountName = "", clearBalance = "", actualBalance = "",formattedAcctNo="",branchCode="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_bal);
        acctNoView = (TextView) findViewById(R.id.txtAcctNo);
        nameView = (TextView) findViewById(R.id.txtName);
        actualBalanceView = (TextView) findViewById(R.id.txtActualBal);
        clearBalanceView = (TextView) findViewById(R.id.txtClearBal);
        miniStatementView = (TextView) findViewById(R.id.txtMiniStmt);
        p2pView = (TextView) findViewById(R.id.txtp2p);
        p2aView = (TextView) findViewById(R.id.txtp2a);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.menuAccount));

        // The menu mask is read once per creation, so a change to the stored flags shows only when
        // this screen is created again.
        Bitmask128 appMenu = new Bitmask128(SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.appMenuHexKey));

        // bit 1 enables P2P, bit 2 enables P2A transfers
        if(!appMenu.isBitSet(1)){
            // GONE rather than INVISIBLE, so the hidden link takes no space in the layout.
            p2pView.setVisibility(View.GONE);

        }
        if(!appMenu.isBitSet(2)){
            p2aView.setVisibility(View.GONE);

        }

        // These extra keys must match the ones ActivitySelectAccounts puts. getStringExtra returns
        // null for a missing key, and that null replaces the empty-string default.
        try {

            Intent in = getIntent();
            acctNo = in.getStringExtra("strAcctNo");
            formattedAcctNo=in.getStringExtra("strFormattedAcctNo");

            accountName = in.getStringExtra("strName");
            clearBalance = in.getStringExtra("strClrBal");
            actualBalance = in.getStringExtra("strActualBal");
            branchCode = in.getStringExtra("strBrcode");



        } catch (Exception e) {
            e.printStackTrace();
        }


        // Only the formatted number is displayed; the raw acctNo is kept solely for the mini
        // statement request.
        acctNoView.setText(formattedAcctNo);
        nameView.setText(accountName);
        actualBalanceView.setText(actualBalance);
        clearBalanceView.setText(clearBalance);
        miniStatementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent miniStmtIntent=new Intent(ActivityDisplayBalance.this, ActivityMiniStatement.class);
                miniStmtIntent.putExtra("strAcctNo",""+acctNo);
                miniStmtIntent.putExtra("strBrcode",branchCode);
                miniStmtIntent.putExtra("strFormattedAcctNo",formattedAcctNo);
                startActivity(miniStmtIntent);
            }
        });


        p2aView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent p2aIntent=new Intent(ActivityDisplayBalance.this, FundTransferGetDetails.class);
                // Both transfer links start the same screen, and only the txType extra tells it
                // which mode to run.
                p2aIntent.putExtra("txType", Constants.p2aMode);
                startActivity(p2aIntent);
            }
        });

        p2pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent p2pIntent=new Intent(ActivityDisplayBalance.this, FundTransferGetDetails.class);
                p2pIntent.putExtra("txType", Constants.p2pMode);
                startActivity(p2pIntent);
            }
        });


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The Up arrow closes this screen so the one that started it comes back. super still runs,
        // and its result is returned.
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
