package com.norratix.earbuds.hearclarity.heartest;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomSlider;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * The quick test: the left ear, then the right, one CustomSlider per frequency. Only the current
 * slider is enabled; moving it plays its frequency in that ear at the level it shows, and OK keeps
 * that level as the threshold and goes on to the next one. The finished result is saved and shown.
 */
public class QuickTestActivity extends BaseActivity implements CustomSlider.CustomSliderListener {

    /** Where each slider starts (its readout shows 50). */
    private static final float START_VALUE = 9;

    private final HearingTestResult result = new HearingTestResult();
    private final CustomSlider[] sliders = new CustomSlider[HearingTestResult.FREQUENCIES.length];
    private final TonePlayer tonePlayer = new TonePlayer();
    private TextView sideText;
    private boolean isLeft = true;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_test);

        int appType = getIntent().getIntExtra("key_app_type", 0);
        getDevice(getIntent());
        setupEssentialComponents(appType);

        sideText = findViewById(R.id.test_title_side);
        LinearLayout container = findViewById(R.id.slider_container);
        for (int i = 0; i < sliders.length; i++) {
            TextView label = new TextView(this);
            label.setText(getString(R.string.frequency_hz, HearingTestResult.FREQUENCIES[i]));
            container.addView(label);
            sliders[i] = new CustomSlider(this);
            sliders[i].setIndex(i);
            sliders[i].setListener(this);
            if (appType == 1) sliders[i].setColorToOrange();
            // Also greys out its OK button, which CustomSlider leaves enabled.
            sliders[i].disableSlider();
            container.addView(sliders[i]);
        }

        ((MyApplication) getApplication()).reduceVolumeToHalf();
        startSlider(0);
    }

    @Override
    protected void onDestroy() {
        tonePlayer.stop();
        super.onDestroy();
    }

    /** The slider's value as CustomSlider shows it: (value + 1) x 5 dB. */
    static int level(float value) {
        return (int) (value + 1) * 5;
    }

    @Override
    public void onValueChange(float value, int index) {
        if (index == current) {
            tonePlayer.play(HearingTestResult.FREQUENCIES[index], level(value), isLeft, 3);
        }
    }

    @Override
    public void onOkayClicked(int index, CustomSlider instance) {
        result.setThreshold(isLeft, index, level(instance.getSliderValue()));
        instance.disableSlider();
        if (index + 1 < sliders.length) {
            startSlider(index + 1);
        } else if (isLeft) {
            isLeft = false;
            sideText.setText(R.string.right_ear);
            for (CustomSlider slider : sliders) slider.setSliderValue(START_VALUE);
            startSlider(0);
        } else {
            tonePlayer.stop();
            result.testType = HearingTestResult.TEST_TYPE_QUICK;
            HearingTestResultActivity.saveAndShow(this, result);
        }
    }

    private void startSlider(int index) {
        current = index;
        sliders[index].enableSlider();
        onValueChange(sliders[index].getSliderValue(), index);
    }
}
