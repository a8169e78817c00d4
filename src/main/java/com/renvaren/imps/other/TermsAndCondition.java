/*
 * A gate screen that shows the terms with the action bar hidden and moves on to GetCustomerNo only
 * once the agreement box is ticked. It finishes itself on the way, so back does not return to it.
 */
package com.renvaren.imps.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.renvaren.imps.BaseActivity;
import com.renvaren.imps.uiutils.MessageDialog;
import com.renvaren.nagebabaimps.R;

public class TermsAndCondition extends BaseActivity {

    Button submitButton;
    CheckBox agreeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_cond);

        submitButton = (Button) findViewById(R.id.btnSubmit);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);

        getSupportActionBar().hide();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAgreed())
                {
                    Intent intent= new Intent(TermsAndCondition.this, GetCustomerNo.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * An unticked box shows a dialog and returns false, which keeps the user on this screen; a
     * ticked box returns true with no message.
     */
    public boolean isAgreed()
    {
        boolean isAgreed = true;
        if (!agreeCheckBox.isChecked())
        {
            new MessageDialog(TermsAndCondition.this, "CD", getResources().getString(R.string.strFail), getResources().getString(R.string.txtPleaseAgree)).show();
            isAgreed = false;
        }
        else
            isAgreed = true;

        return isAgreed;
    }
}
