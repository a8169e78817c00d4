/*
 * Shows the outcome of a transfer as a receipt and lets the user share it as an image. onCreate
 * reads the transfer values from the launching intent, formats the amount, and labels the
 * beneficiary rows as mobile/MMID or account/IFSC depending on the transaction type, hiding rows
 * that have no value. The share button draws the receipt layout into a bitmap with captureView,
 * stores it in the device image store with saveBitmap, and offers it through a share chooser. The
 * home button and the up arrow both return to MainActivity, clearing the screens above it.
 */
package com.renvaren.imps.transfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TransactionReceipts extends BaseActivity {

    Button homeButton, shareButton;
    LinearLayout receiptLayout, ifscLayout, beneficiaryNameLayout;
    TextView nameView, rrnView, dateTimeView, amountView,
            beneficiaryAccountView, ifscView, beneficiaryNameView, statusView,
            ifscLabel, accountLabel;

    /**
     * Filled from the intent in onCreate; a missing extra makes the field null, not empty.
     */
    String transactionType = "", toMobile = "", toMmid = "",
            toAccount = "", toIfsc = "", amount = "",
            beneficiaryDetails = "", status = "", rrn = "", dateTime = "", beneficiaryName = "";

    //Capture view as image
    public Bitmap captureView(View view) {

        // Uses the measured size, so the view must already be laid out. At 4 bytes per pixel under
        // ARGB_8888, a 1080×1920 receipt takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view and its children as they currently appear on screen into the bitmap.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Adds the bitmap to the device's MediaStore images with the title "Image". Every share adds
     * another entry. If insertImage returns null, Uri.parse throws and the share button's catch
     * logs it and tells the user.
     */
    public Uri saveBitmap(Context context, Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"Image", null);
        return Uri.parse(path);
    }

    //Share transaction receipt
    public void shareReceipt() {

        // Sends both the image stream and a text line; the app the user picks decides which of
        // them it uses.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri imageUri = saveBitmap(TransactionReceipts.this, captureView(receiptLayout));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Please check transaction receipt of fund transfer through " + getResources().getString(R.string.bankname) + " Imps App");

        try{
            // Only ActivityNotFoundException is caught here. Failures while capturing or saving
            // happen earlier, in saveBitmap and captureView, and reach the click handler's catch.
            startActivity(Intent.createChooser(shareIntent, "Share Transaction Receipt"));

        }catch (ActivityNotFoundException ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to share receipts", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_receipts);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuTransfer));

        statusView = (TextView) findViewById(R.id.txtStatus);
        nameView = (TextView) findViewById(R.id.txtName);
        rrnView = (TextView) findViewById(R.id.txtRrn);
        dateTimeView = (TextView) findViewById(R.id.txtDateTime);
        amountView = (TextView) findViewById(R.id.txtAmount);
        beneficiaryAccountView = (TextView) findViewById(R.id.txtBenAcct);
        ifscView = (TextView) findViewById(R.id.txtBenIfsc);
        beneficiaryNameView = (TextView) findViewById(R.id.txtBenName);
        ifscLabel = (TextView) findViewById(R.id.lblBenIfsc);
        accountLabel = (TextView) findViewById(R.id.lblBenAcct);

        homeButton = (Button) findViewById(R.id.btnHome);
        shareButton = (Button) findViewById(R.id.btnShare);

        receiptLayout = (LinearLayout) findViewById(R.id.lay);
        ifscLayout = (LinearLayout) findViewById(R.id.layIfsc);
        beneficiaryNameLayout = (LinearLayout) findViewById(R.id.layBenName);

        Intent intent = getIntent();
        // Stays empty if the amount cannot be parsed, because the catch below swallows the error.
        String strFormatedAmt = "";

        try {

            transactionType = intent.getStringExtra("txType");

            toAccount = intent.getStringExtra("toAcctNo");
            toIfsc = intent.getStringExtra("toIfsc");

            toMobile = intent.getStringExtra("toMobile");
            toMmid = intent.getStringExtra("toMmid");

            amount = intent.getStringExtra("txAmt");

            beneficiaryDetails = intent.getStringExtra("BenDetails");

            status = intent.getStringExtra("status");
            rrn = intent.getStringExtra("rrn");
            dateTime = intent.getStringExtra("dateTime");
            beneficiaryName = intent.getStringExtra("BenName");

            // Always shows two decimals: "1500" becomes "Rs.1500.00" and "12.5" becomes
            // "Rs.12.50". A null or non-numeric amount makes new BigDecimal throw, which leaves
            // the amount blank; values read above it keep what they were given.
            DecimalFormat df = new DecimalFormat("0.00");
            strFormatedAmt = "Rs." + df.format(new BigDecimal(amount));


        }catch (Exception ex) {

            ex.printStackTrace();
        }

        // For p2p transfers the account and IFSC rows are reused by changing their labels to
        // mobile number and MMID.
        if (transactionType.equalsIgnoreCase(RequestKeys.reqCodep2pFundTransfer)) { // p2p fund transfer

            String strMobNo = getResources().getString(R.string.txtMono);
            String strMmid = getResources().getString(R.string.txtMmid);

            accountLabel.setText(strMobNo);
            ifscLabel.setText(strMmid);

            beneficiaryAccountView.setText(toMobile);
            ifscView.setText(toMmid);

        } else {

            beneficiaryAccountView.setText(toAccount);
            ifscView.setText(toIfsc);

            // The IFSC row is hidden only in the account branch; in the p2p branch the MMID row
            // always stays visible.
            if(AppUtils.isBlankOrNull(toIfsc)) {
                ifscLayout.setVisibility(View.GONE);
            }
        }

        // The row is made visible explicitly when a name exists, so the row's state does not
        // depend on the layout's default.
        if(AppUtils.isBlankOrNull(beneficiaryName)) {
            beneficiaryNameLayout.setVisibility(View.GONE);
        }
        else {
            beneficiaryNameLayout.setVisibility(View.VISIBLE);
            beneficiaryNameView.setText(beneficiaryName);
        }

        amountView.setText(strFormatedAmt);
        dateTimeView.setText(dateTime);
        // The customer name comes from the stored session, not the intent; the "" + prefix shows
        // "null" if none is stored.
        nameView.setText("" + SessionPrefs.getEncryptedPref(getApplicationContext(), SessionPrefs.custNameKey));
        rrnView.setText(rrn);

        //Share button click
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any failure while capturing, saving or sharing is logged and shown in a toast,
                // and the receipt stays on screen.
                try {

                    shareReceipt();

                }catch (Exception ex) {

                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to share receipts", Toast.LENGTH_LONG).show();
                }

            }
        });

        //Home button click
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CLEAR_TOP returns to an existing MainActivity and closes the transfer screens
                // above it.
                Intent nextscreen = new Intent(TransactionReceipts.this,MainActivity.class);
                nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextscreen);
                finish();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            // The up arrow behaves like the home button and goes to MainActivity, not back to the
            // previous screen.
            case android.R.id.home:

                //if home button is pressed

                Intent nextscreen = new Intent(this,MainActivity.class);
                nextscreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextscreen);
                finish();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

}
