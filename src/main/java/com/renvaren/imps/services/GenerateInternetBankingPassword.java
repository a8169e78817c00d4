/*
 * Collects a new password, its confirmation and a TPIN and checks them when submit is tapped;
 * input that passes only shows a toast, and no request is sent.
 */
package com.renvaren.imps.services;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.utils.AppUtils;
import com.renvaren.nagebabaimps.R;

public class GenerateInternetBankingPassword extends BaseActivity {
    TextInputLayout confirmPassLayout, passLayout, tpinLayout;
    EditText confirmPassInput, passInput, tpinInput;
    Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_internet_bankingpass);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.menuServices));

        confirmPassLayout = (TextInputLayout) findViewById(R.id.layConfirmPass);
        passLayout = (TextInputLayout) findViewById(R.id.layPass);
        tpinLayout = (TextInputLayout) findViewById(R.id.layTpin);

        confirmPassInput = (EditText) findViewById(R.id.txtConfirmPass);
        passInput = (EditText) findViewById(R.id.txtPass);
        tpinInput = (EditText) findViewById(R.id.txtTpin);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    Toast.makeText(getApplicationContext(), "UNDER DEVELOPMENT", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Resets all three inline errors so that a message from an earlier attempt does not stay
     * beside a field that now passes.
     */
    public void clearErrors() {
        confirmPassLayout.setError(null);
        confirmPassLayout.setErrorEnabled(false);

        passLayout.setError(null);
        passLayout.setErrorEnabled(false);

        tpinLayout.setError(null);
        tpinLayout.setErrorEnabled(false);
    }


    /**
     * The checks stop at the first failure, in this order: password, confirmation present, match,
     * TPIN. The strength test receives the untrimmed password, while the match compares trimmed
     * text case-sensitively, so "Abc@1234 " and "Abc@1234" count as equal there. The TPIN must
     * have at least 4 characters after trimming: "123" fails and "1234" passes. No upper limit or
     * digit check applies.
     */
    public boolean validateInput() {
        clearErrors();
        if (passInput.getText().toString().trim().equalsIgnoreCase("") || !AppUtils.isStrongPassword(passInput.getText().toString())) {
            passLayout.setError(getResources().getString(R.string.txtEnterValidPass));
            return false;
        } else if (confirmPassInput.getText().toString().trim().equalsIgnoreCase("")) {
            confirmPassLayout.setError(getResources().getString(R.string.txtValidConfirmPass));
            return false;
        } else if (!confirmPassInput.getText().toString().trim().equals(passInput.getText().toString().trim())) {
            confirmPassLayout.setError(getResources().getString(R.string.txtPassNConfirmPassSame));
            return false;
        } else if (tpinInput.getText().toString().trim().equalsIgnoreCase("") || tpinInput.getText().toString().trim().length() < 4) {
            tpinLayout.setError(getResources().getString(R.string.txtEnterValidTpin));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes the screen, and the item is still handed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
