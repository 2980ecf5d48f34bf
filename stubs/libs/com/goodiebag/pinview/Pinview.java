// Stand-in for com.goodiebag:pinview's Pinview (not served by the registries used here): a row of four
// one-digit EditTexts. Typing a digit moves to the next box; every change is reported to the listener.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {
    /**
     * This stub always has four boxes and ignores the XML attributes. The library's Pinview sizes
     * the row from its pinLength attribute.
     */
    private final EditText[] boxes = new EditText[4];
    private PinViewEventListener listener;
    private boolean fromUser = true;

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < boxes.length; i++) {
            final int next = i + 1;
            EditText box = new EditText(context);
            box.setEms(1);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && next < boxes.length && fromUser) {
                        boxes[next].requestFocus();
                    }
                    if (listener != null) {
                        listener.onDataEntered(Pinview.this, fromUser);
                    }
                }
            });
            boxes[i] = box;
            addView(box);
        }
    }

    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : boxes) {
            value.append(box.getText());
        }
        return value.toString();
    }

    public void setValue(String value) {
        fromUser = false;
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < value.length() ? value.substring(i, i + 1) : "");
        }
        fromUser = true;
    }

    /** The number of digits entered so far. */
    public int getPinLength() {
        // This counts the digits typed so far. The library's getPinLength gives the configured
        // number of boxes instead.
        return getValue().length();
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }
}
