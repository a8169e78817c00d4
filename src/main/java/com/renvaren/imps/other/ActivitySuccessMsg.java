/*
 * Shows the outcome of an earlier operation and returns the user to MainActivity. onCreate reads
 * the message, the status text and a success flag from the launching intent, then picks a green
 * success image or a red failure image. The home button, the hidden back button and the action bar
 * up item all lead to the same navigation back to MainActivity.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.nagebabaimps.R;

public class ActivitySuccessMsg extends BaseActivity {

    TextView statusText;
    TextView messageText;
    ImageView statusImage;
    Button homeButton;
    Button backButton;
    String statusValue = "";
    String messageValue = "";
    boolean isSuccess = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_successmsg);
        statusText = (TextView) findViewById(R.id.txtStatus);
        messageText = (TextView) findViewById(R.id.txtMsg);
        statusImage = (ImageView) findViewById(R.id.img);
        homeButton = (Button) findViewById(R.id.btnHome);
        backButton = (Button) findViewById(R.id.btnBack);

        // The back button is hidden, but it still gets a listener below that is identical to the
        // home button's.
        backButton.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        Intent intent = getIntent();
        try {
            messageValue = intent.getStringExtra("strMsg");
            statusValue = intent.getStringExtra("strStatus");
            // A missing status extra defaults to false, so the screen shows the failure image
            // unless the caller sets it to true.
            isSuccess = intent.getBooleanExtra("status", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isSuccess) {
            statusImage.setImageResource(R.drawable.success);
            statusImage.setColorFilter(ContextCompat.getColor(this, R.color.primary_dark_green));
        } else {
            statusImage.setImageResource(R.drawable.fail);
            statusImage.setColorFilter(ContextCompat.getColor(this, R.color.primary_dark_red));
        }

        messageText.setText(messageValue);
        statusText.setText(statusValue);


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySuccessMsg.this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity by removing the activities above
                // it, and finish() removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySuccessMsg.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(ActivitySuccessMsg.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // After finish(), control falls through to the default branch, so the superclass
                // handler also runs.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
