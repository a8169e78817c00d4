/*
 * Lays out a horizontal row of single-character numeric EditText boxes for a code. setPinLength
 * rebuilds the boxes, and each box's watcher moves focus to the next box once it holds a
 * character. getValue joins the texts of the boxes, and clearValue empties them and focuses the
 * first. Both constructors leave the row empty, so setPinLength must be called before the other
 * two methods have anything to work on.
 */
package com.renvaren.imps.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of one-digit boxes for a verification code: typing a digit moves on to the next box.
 */
public class Pinview extends LinearLayout {
    /**
     * The boxes are kept in screen order, so a list index equals the box's child index in this
     * layout.
     */
    private final List<EditText> boxes = new ArrayList<>();

    public Pinview(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPinLength(int pinLength) {
        // Clearing both the views and the list keeps them in step when the length is set again.
        removeAllViews();
        boxes.clear();
        for (int i = 0; i < pinLength; i++) {
            final EditText box = new EditText(getContext());
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            // Each box captures the index of the next one: box 0 moves to box 1, and the last
            // box's index equals the size, so focus stays there.
            final int next = i + 1;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus only moves forward when a character is entered; deleting a character
                    // does not move it back.
                    if (s.length() == 1 && next < boxes.size()) {
                        boxes.get(next).requestFocus();
                    }
                }
            });
            boxes.add(box);
            // A width of 0 with weight 1 gives every box an equal share of the row.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Empty boxes add nothing, so the value can be shorter than the pin length: boxes "1", "" and
     * "3" give "13".
     */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) {
            value.append(box.getText().toString());
        }
        return value.toString();
    }

    public void clearValue() {
        for (EditText box : boxes) {
            box.setText("");
        }
        if (!boxes.isEmpty()) {
            boxes.get(0).requestFocus();
        }
    }
}
