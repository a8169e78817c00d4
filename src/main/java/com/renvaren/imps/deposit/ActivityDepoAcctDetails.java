/*
 * Shows one deposit account's details on a read-only screen. onCreate binds nine text views, reads
 * matching string extras from the launching intent and copies each into its view. The action-bar
 * up button closes the screen. Nothing is fetched here, so the caller must put every value into
 * the intent under the exact keys read below.
 */
package com.renvaren.imps.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.nagebabaimps.R;

public class ActivityDepoAcctDetails extends BaseActivity {

    /**
     * Each value starts as an empty string, but the getStringExtra calls in onCreate replace it,
     * with null when the caller left that key out.
     */
    String acctNo = "";
    TextView acctNoText;
    String receiptNo = "";
    TextView receiptNoText;
    String receiptDate = "";
    TextView receiptDateText;
    String balance = "";
    TextView balanceText;
    String interestRate = "";
    TextView interestRateText;
    String maturityAmt = "";
    TextView maturityAmtText;
    String maturityDate = "";
    TextView maturityDateText;
    String lienAmt = "";
    TextView lienAmtText;
    String asOfDate = "";
    TextView asOfDateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_details);

        receiptNoText = (TextView) findViewById(R.id.txtReceiptNo);
        receiptDateText = (TextView) findViewById(R.id.txtReceiptDate);
        balanceText = (TextView) findViewById(R.id.txtBalance);
        interestRateText = (TextView) findViewById(R.id.txtIntRates);
        maturityAmtText = (TextView) findViewById(R.id.txtMaturityAmt);
        maturityDateText = (TextView) findViewById(R.id.txtMaturityDt);
        lienAmtText = (TextView) findViewById(R.id.txtLienAmt);
        asOfDateText = (TextView) findViewById(R.id.txtAsOfDt);
        acctNoText = (TextView) findViewById(R.id.txtAcctNo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));


        // Keys are case-sensitive and must match what the launching screen put in. The catch only
        // logs, so values read before a failure are kept and later ones stay empty.
        Intent intent = getIntent();
        try {
            acctNo = intent.getStringExtra("formattedAcctNo");
            receiptNo = intent.getStringExtra("ReceiptNo");
            receiptDate = intent.getStringExtra("ReceiptDt");
            balance = intent.getStringExtra("Balance");
            interestRate = intent.getStringExtra("InterestRate");
            maturityAmt = intent.getStringExtra("MaturityAmt");
            maturityDate = intent.getStringExtra("MaturityDt");
            lienAmt = intent.getStringExtra("LienAmt");
            asOfDate = intent.getStringExtra("AsOfDt");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The account view keeps its label text from the layout and gets " : " plus the account
        // number appended; a missing account extra is appended as the text null.
        acctNoText.setText(acctNoText.getText().toString() + " : " + acctNo);
        receiptNoText.setText(receiptNo);
        receiptDateText.setText(receiptDate);
        balanceText.setText(balance);
        interestRateText.setText(interestRate);
        maturityAmtText.setText(maturityAmt);
        maturityDateText.setText(maturityDate);
        lienAmtText.setText(lienAmt);
        asOfDateText.setText(asOfDate);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow finishes this screen, and the event still reaches the base class
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
