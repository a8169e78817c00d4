/*
 * Custom PIN pad that inflates its own layout, sends every digit, clear and backspace key to one
 * click handler, and mirrors a hidden text field as a row of asterisks. Input reaches the field
 * either through key presses in onClick or through setInputText, and both paths end in showMask,
 * so the visible mask follows the field's trimmed length. getInputText reads the raw field back
 * for callers.
 */
package com.renvaren.imps.uiutils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvaren.imps.utils.LogUtils;
import com.renvaren.nagebabaimps.R;

public class KeyboardView extends FrameLayout implements View.OnClickListener {

    /**
     * Holds the actual digits, while pinText only shows asterisks derived from this field's
     * length.
     */
    private EditText passwordField;
    TextView pinText;
    Context context;

    public KeyboardView(final Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public KeyboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public KeyboardView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView();
    }

    /**
     * All three constructors end here, so the keys are bound however the view is created.
     */
    private void initView() {
        // Attaches the layout with this FrameLayout as root, which must happen before bindViews
        // can find any child view.
        inflate(this.getContext(), R.layout.layout_keyboard, this);
        this.bindViews();
    }

    private void bindViews() {
        this.passwordField = (EditText)this.findView(R.id.password_field);

        pinText= (TextView) findView(R.id.txtpin);

        this.findView(R.id.t9_key_0).setOnClickListener(this);
        this.findView(R.id.t9_key_1).setOnClickListener(this);
        this.findView(R.id.t9_key_2).setOnClickListener(this);
        this.findView(R.id.t9_key_3).setOnClickListener(this);
        this.findView(R.id.t9_key_4).setOnClickListener(this);
        this.findView(R.id.t9_key_5).setOnClickListener(this);
        this.findView(R.id.t9_key_6).setOnClickListener(this);
        this.findView(R.id.t9_key_7).setOnClickListener(this);
        this.findView(R.id.t9_key_8).setOnClickListener(this);
        this.findView(R.id.t9_key_9).setOnClickListener(this);
        this.findView(R.id.t9_key_clear).setOnClickListener(this);
        this.findView(R.id.t9_key_backspace).setOnClickListener(this);
    }

    /**
     * Replaces the field's contents and refreshes the mask; the returned value is always an empty
     * string.
     */
    public String setInputText(String data) {

        this.passwordField.setText(data);

        showMask(passwordField.getText().toString().trim().length());

        return "";
    }

   /**
    * Builds count asterisks, e.g. a count of 4 gives "****", and a count of 0 leaves pinText
    * empty.
    */
   public  void showMask(int count) {
        LogUtils.logDebug("LL>>", ""+count);

        StringBuilder buf = new StringBuilder();

        for(int i = 0; i < count; i++) {
            buf.append('*');
        }

        pinText.setText(buf.toString());
    }

    protected <T extends View> T findView(int id) {
        return super.findViewById(id);
    }

    public String getInputText() {
        return this.passwordField.getText().toString();
    }

    @Override public void onClick(View view) {
        // Digit keys are recognised by their tag rather than their id, so any view tagged
        // "number_button" appends its own label text.
        if (view.getTag() != null) {
            if ("number_button".equals(view.getTag())) {
                // Number button clicked, append its text
                this.passwordField.append(((TextView) view).getText());
                // For example, field "12" plus key "3" becomes "123" and the mask becomes "***".
                showMask(passwordField.getText().toString().trim().length());
                return;
            }
        }

        switch (view.getId()) {
            case R.id.t9_key_clear: {
                this.passwordField.setText("");
                break;
            }
            case R.id.t9_key_backspace: {
                final Editable editable = this.passwordField.getText();
                final int charCount = editable.length();
                if (charCount > 0) {
                    // Removes only the last character; on an empty field nothing is deleted.
                    editable.delete(charCount - 1, charCount);
                }
                break;
            }
            default: {
                // Views this handler does not know return here, so the mask is not recomputed for
                // them.
                return;
            }
        }
        showMask(passwordField.getText().toString().trim().length());
    }
}
