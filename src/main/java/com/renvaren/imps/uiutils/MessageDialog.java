/*
 * Non-cancelable alert dialog that shows a title and description with an OK button, and uses the
 * result code it is given to decide where the app goes after the dialog closes. onCreate sets up
 * the window and content, then bindViews fills the views and setupButton installs the routing.
 * Depending on the code, OK may open a terms screen, a login screen with stored customer details,
 * or the main screen, and in most of these cases it also finishes the hosting activity.
 */
package com.renvaren.imps.uiutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaren.imps.LoginActivity;
import com.renvaren.imps.MainActivity;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.imps.utils.ValidationConstants;
import com.renvaren.nagebabaimps.R;

public class MessageDialog extends Dialog {

    TextView titleView, descriptionView;
    ImageView iconView;
    Button okButton;

    String title = "", description = "", resultCode = "";
    /**
     * Used both to start the next activity and, cast to Activity, to finish the host, so it has to
     * be an Activity context.
     */
    Context context;

    public MessageDialog(Context context, String code, String title, String description) {
        super(context);
        this.title = title;
        this.description = description;
        this.resultCode = code;
        this.context = context;
    }

    void bindViews() {

        okButton = (Button) findViewById(R.id.btn_ok);
        titleView = (TextView) findViewById(R.id.txtDialogTitle);
        descriptionView = (TextView) findViewById(R.id.txtDescription);
        iconView = (ImageView) findViewById(R.id.img);

        // Only the code "00" swaps in the success icon; any other code keeps the layout's default
        // image.
        if (resultCode.equalsIgnoreCase("00")) {
            iconView.setImageResource(R.drawable.success);
        }
        titleView.setText(title);
        descriptionView.setText(description);

        setupButton();
    }

    void setupButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The back action skips straight to finishing the host activity without starting
                // another one.
                if (!resultCode.equalsIgnoreCase(ValidationConstants.backAction)) {
                    Intent intent = null;
                    if (resultCode.equalsIgnoreCase(ValidationConstants.registerAction)) {
                        intent = new Intent(context, TermsAndCondition.class);
                    } else if (resultCode.equalsIgnoreCase(ValidationConstants.loginAction)) {
                        intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("reqType", RequestKeys.reqCodeLogin);
                        // Customer number and name are read from encrypted session preferences and
                        // handed to the login screen.
                        intent.putExtra("custNo", SessionPrefs.getEncryptedPref(context, SessionPrefs.custNoKey));
                        intent.putExtra("custName", SessionPrefs.getEncryptedPref(context, SessionPrefs.custNameKey));
                    } else {
                        // For any other code, navigation happens only when the description equals
                        // the language-change success text; any other message just closes the
                        // dialog and leaves the host activity open.
                        if (description.equalsIgnoreCase(context.getResources().getString(R.string.strChangeLangSucceeMsg))) {
                            intent = new Intent(context, MainActivity.class);
                        } else {
                            return;
                        }
                    }
                    // CLEAR_TOP brings an existing instance of the target forward and removes the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bindViews();

        // Back presses and outside taps cannot dismiss the dialog, so OK is the only way out.
        setCancelable(false);
    }
}
