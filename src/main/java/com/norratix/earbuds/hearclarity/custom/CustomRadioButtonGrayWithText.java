/*
 * Puts a single RadioButton inside a horizontal LinearLayout and lets the outer layout, not the
 * button, receive taps. prepareLayout, run by both constructors, builds the button with a gray
 * label and gray tint and installs the layout's click handler, which forwards to the
 * OnClickListener. setSelected and setNotSelected change the checked state and the label colour
 * together: dark when checked, gray otherwise.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.norratix.earbuds.hearclarity.R;

/**
 * A gray radio button with a label. A tap only reports to the listener; the owner decides the
 * state through setSelected / setNotSelected.
 */
public class CustomRadioButtonGrayWithText extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

    private RadioButton radioButton;
    /**
     * Null until setListener is called; taps before then do nothing.
     */
    private OnClickListener listener;

    public CustomRadioButtonGrayWithText(Context context) {
        super(context);
        prepareLayout(context);
    }

    public CustomRadioButtonGrayWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareLayout(context);
    }

    private void prepareLayout(Context context) {
        setOrientation(HORIZONTAL);
        radioButton = new RadioButton(context);
        // The button itself takes no touches, so its checked state changes only through this class.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        CompoundButtonCompat.setButtonTintList(radioButton,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray_mid)));
        addView(radioButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This is the layout's own View click listener; a later setOnClickListener call on this
        // view replaces it and cuts off the OnClickListener.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setButtonText(String text) {
        radioButton.setText(text);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes no argument, so it is an overload beside View.setSelected(boolean) and leaves the
     * view's selected state unchanged.
     */
    public void setSelected() {
        radioButton.setChecked(true);
        radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
    }

    public void setNotSelected() {
        radioButton.setChecked(false);
        radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
    }
}
