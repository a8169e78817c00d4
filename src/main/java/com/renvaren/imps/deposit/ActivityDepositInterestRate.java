/*
 * Lists deposit interest rates. onCreate titles the screen with the deposit type from the intent
 * and binds the static interestRates list to a ListView through InterestRateAdapter. The up button
 * closes the screen.
 */
package com.renvaren.imps.deposit;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.adapters.InterestRateAdapter;
import com.renvaren.imps.model.InterestRate;
import com.renvaren.nagebabaimps.R;

import java.util.ArrayList;

public class ActivityDepositInterestRate extends BaseActivity {

    /**
     * Must be set by the caller before launch; the adapter receives this list directly.
     */
    public static ArrayList<InterestRate> interestRates;

    private InterestRateAdapter rateAdapter;
    ListView rateList;
    TextView titleText;
    String depositType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_interest_rate);

        rateList = (ListView)findViewById(R.id.lst);
        titleText = (TextView)findViewById(R.id.txt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuDeposit));

        // This placeholder title is replaced right after by the rate title plus the depoType
        // extra.
        titleText.setText(getResources().getString(R.string.txtSelectAccounts));

        depositType = getIntent().getStringExtra("depoType");
        titleText.setText(getResources().getString(R.string.strDepositInterestRate) + " : " + depositType);

        rateAdapter = new InterestRateAdapter(interestRates, ActivityDepositInterestRate.this);
        rateList.setAdapter(rateAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow finishes the screen, and the event then also reaches the base class.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
