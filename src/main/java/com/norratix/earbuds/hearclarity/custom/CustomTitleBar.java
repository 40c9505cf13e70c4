/*
 * Shows a screen title and a back button that stays hidden until setBackButton is called. The
 * button is driven by a touch listener: a press turns it grey, and a release turns it blue and
 * calls the back listener only while the bar's own isEnabled flag is true. disableBackButton,
 * enableBackButton and hideBackButton keep that flag and the button's enabled state in step.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratix.earbuds.hearclarity.R;

public class CustomTitleBar extends LinearLayout {

    private TextView titleTextView;
    private TextView backButtonTextView;
    /**
     * Kept apart from the view's own enabled state; it gates the back callback on release.
     */
    private boolean isEnabled = true;

    public interface BackClickListener {
        void onBackClick();
    }

    private CustomBackButton backButton;

    private BackClickListener backClickListener;

    public CustomTitleBar(Context context) {
        super(context);
        prepareLayout(context);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareLayout(context);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setBackButton(String text) {
        backButton.setVisibility(VISIBLE);
        backButtonTextView.setText(text);
    }

    public void setColorToOrange() {
        backButton.setColorToOrange();
    }

    public void disableBackButton() {
        this.isEnabled = false;
        backButton.setEnabled(false);
        backButton.setBackButtonToGray();
    }

    public void enableBackButton() {
        this.isEnabled = true;
        backButton.setEnabled(true);
        backButton.setBackButtonToBlue();
    }

    /**
     * Leaves the colour as it is. enableBackButton re-enables the button but does not make it
     * visible again; only setBackButton does.
     */
    public void hideBackButton() {
        this.isEnabled = false;
        backButton.setEnabled(false);
        backButton.setVisibility(INVISIBLE);
    }

    public void setBackButtonClickListener(BackClickListener listener) {
        this.backClickListener = listener;
    }

    private void prepareLayout(Context context) {
        inflate(context, R.layout.custom_title_bar, this);
        titleTextView = findViewById(R.id.custom_title);
        backButton = findViewById(R.id.custom_back_button);
        backButton.setVisibility(INVISIBLE);
        backButtonTextView = findViewById(R.id.back_text);

        backButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // Returning true on press is needed to receive the later move, up and cancel
                    // events of the gesture.
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackButtonToGray();
                        return true;

                    // The callback fires on any release, even one outside the button's bounds,
                    // since no position is checked.
                    case MotionEvent.ACTION_UP:
                        backButton.setBackButtonToBlue();
                        if (backClickListener != null && isEnabled) {
                            backClickListener.onBackClick();
                        }
                        return true;

                    // Cancel restores the colour, and move does nothing; both return false.
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setBackButtonToBlue();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;
                }

                return false;
            }
        });

    }

}
