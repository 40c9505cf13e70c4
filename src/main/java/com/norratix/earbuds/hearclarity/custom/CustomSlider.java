/*
 * Wraps two Material sliders, a default one and an orange one, that share a change listener and a
 * thumb label formatter, with an okay button beside them. isOrangeStyle picks which slider the
 * getter, setter and enable methods act on; setColorToOrange sets it, and nothing here clears it.
 * Both sliders start at 9 and disabled, and the okay button's state follows enableSlider and
 * disableSlider. Value changes and okay clicks go to the listener together with the index set by
 * the caller.
 */
package com.norratix.earbuds.hearclarity.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norratix.earbuds.hearclarity.R;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

public class CustomSlider extends ConstraintLayout {

    private Context context;
    private int index;
    private CustomSliderListener listener;
    private TextView numberText;
    private Slider slider;
    private Slider sliderOrange;
    private RelativeLayout okayButton;
    boolean isOrangeStyle = false;

    public CustomSlider(Context context) {
        super(context);
        prepareLayout(context);
    }

    public CustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareLayout(context);
    }

    public void setListener(CustomSliderListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getSliderValue() {
        if (isOrangeStyle) return sliderOrange.getValue();
        else return slider.getValue();
    }

    /**
     * Values outside 0 to valueTo are dropped without effect; for example, -1 leaves the slider
     * where it was.
     */
    public void setSliderValue(float value) {
        if (isOrangeStyle) {
            if (value <= sliderOrange.getValueTo() && value >= 0f) sliderOrange.setValue(value);
        } else {
            if (value <= slider.getValueTo() && value >= 0f) slider.setValue(value);
        }
    }

    /**
     * The okay button picks orange or blue from the current style, so setColorToOrange must run
     * first to get an orange button.
     */
    public void enableSlider() {
        if (isOrangeStyle) sliderOrange.setEnabled(true);
        else slider.setEnabled(true);
        enableOkayButton();
    }

    public void disableSlider() {
        if (isOrangeStyle) sliderOrange.setEnabled(false);
        else slider.setEnabled(false);
        disableOkayButton();
    }

    /**
     * Only swaps visibility. The orange slider keeps its own value and enabled state, which are
     * not copied from the default slider.
     */
    public void setColorToOrange() {
        isOrangeStyle = true;
        slider.setVisibility(GONE);
        sliderOrange.setVisibility(VISIBLE);
    }

    public interface CustomSliderListener {
        void onOkayClicked(int index, CustomSlider instance);
        void onValueChange(float value, int index);
    }

    private void prepareLayout(Context context) {
        inflate(context, R.layout.custom_slider, this);
        this.context = context;

        slider = findViewById(R.id.ht_slider);
        sliderOrange = findViewById(R.id.ht_slider_orange);
        okayButton = findViewById(R.id.okay_button);
        numberText = findViewById(R.id.textView_slider_no);

        // Slider change listener
        Slider.OnChangeListener changeListener = (slider, value, fromUser) -> {
            // The cast binds to value + 1 before the multiply, so value 9 gives 10 * 5 = 50. A
            // fractional value is truncated here, while the formatter below rounds.
            final int no = (int) (value + 1) * 5;
            numberText.setText(String.valueOf(no));
            numberText.invalidate();
            if (listener != null)
                listener.onValueChange(value, index);
        };

        // Thumb label formatter
        LabelFormatter formatter = value -> {
            int no = ( Math.round(value + 1) ) * 5;
            return String.valueOf(no);
        };

        // Slider 1
        slider.setValue(9);
        numberText.setText("50");
        slider.addOnChangeListener(changeListener);
        slider.setLabelFormatter(formatter);
        slider.setEnabled(false);

        // Slider 2
        sliderOrange.setValue(9);
        sliderOrange.addOnChangeListener(changeListener);
        sliderOrange.setLabelFormatter(formatter);
        sliderOrange.setEnabled(false);
        sliderOrange.setVisibility(GONE);

        okayButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onOkayClicked(index, this);
        });

    }


    private void enableOkayButton() {
        if (isOrangeStyle) okayButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_circle_orange));
        else okayButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_circle_blue));
        okayButton.setEnabled(true);
        okayButton.setAlpha(1f);
    }

    private void disableOkayButton() {
        okayButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_circle_gray));
        okayButton.setEnabled(false);
        okayButton.setAlpha(0.5f);
    }
}
