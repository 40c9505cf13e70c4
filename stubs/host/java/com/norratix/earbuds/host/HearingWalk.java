package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomSlider;
import com.norratix.earbuds.hearclarity.heartest.HearTestDescriptionActivity;
import com.norratix.earbuds.hearclarity.heartest.HearingInputActivity;
import com.norratix.earbuds.hearclarity.heartest.HearingTestResultActivity;
import com.norratix.earbuds.hearclarity.heartest.NoiseDetectionActivity;
import com.norratix.earbuds.hearclarity.heartest.QuickTestActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Part of the launcher stand-in: the hearing-test screens walked as a user does. From a started
 * screen: the test description, noise detection (the microphone hears a quiet room), the quick test
 * answered slider by slider, its chart, then input audiogram with an out-of-range value, corrected,
 * and the chart of the typed-in audiogram.
 */
public final class HearingWalk {

    private HearingWalk() {
    }

    public static void run(Activity from) throws Exception {
        // The user allows the microphone; the room is quiet (about 30 dB).
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Random random = new Random(1);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) audioData[offset + i] = (short) (random.nextGaussian() * 30);
                return size;
            }
        });

        Activity description = Robolectric.buildActivity(HearTestDescriptionActivity.class, new Intent(from,
                HearTestDescriptionActivity.class).putExtras(from.getIntent()).putExtra("key_app_type", 1)).setup().get();
        AppRun.idle();
        Screens.save("hearing-description", description, null);

        description.findViewById(R.id.quick_test_button).performClick();
        Activity noise = AppRun.follow(description, NoiseDetectionActivity.class).get();
        View next = noise.findViewById(R.id.next_button);
        EarbudsWalk.waitFor("the room's noise level", next::isEnabled);
        Screens.save("hearing-noise-detection", noise, null);

        next.performClick();
        Activity quick = AppRun.follow(noise, QuickTestActivity.class).get();
        Screens.save("hearing-quick-test", quick, null);
        // A mild high-frequency loss: slider values 3 (20 dB) up to 9 (50 dB).
        float[] answers = {3, 3, 3, 4, 5, 7, 9};
        for (int ear = 0; ear < 2; ear++) {
            List<CustomSlider> sliders = new ArrayList<>();
            LinearLayout container = quick.findViewById(R.id.slider_container);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof CustomSlider) sliders.add((CustomSlider) container.getChildAt(i));
            }
            for (int i = 0; i < sliders.size(); i++) {
                sliders.get(i).setSliderValue(answers[i] + ear);
                if (i == 3) Screens.save(ear == 0 ? "hearing-quick-test-left" : "hearing-quick-test-right", quick, null);
                sliders.get(i).findViewById(R.id.okay_button).performClick();
                AppRun.idle();
            }
        }
        Screens.save("hearing-quick-test-chart", AppRun.follow(quick, HearingTestResultActivity.class).get(), null);

        description.findViewById(R.id.input_audiogram_btn).performClick();
        Activity input = AppRun.follow(description, HearingInputActivity.class).get();
        int[] ids = {R.id.input_125_left, R.id.input_125_right, R.id.input_250_left, R.id.input_250_right,
                R.id.input_500_left, R.id.input_500_right, R.id.input_1000_left, R.id.input_1000_right,
                R.id.input_2000_left, R.id.input_2000_right, R.id.input_4000_left, R.id.input_4000_right,
                R.id.input_8000_left, R.id.input_8000_right};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) input.findViewById(ids[i])).setText(String.valueOf(i == 11 ? 130 : 15 + i * 3));
        }
        input.findViewById(R.id.save_button).performClick();
        AppRun.idle();
        Screens.save("hearing-input-out-of-range", input, null);
        input.findViewById(R.id.close_btn).performClick();
        ((EditText) input.findViewById(ids[11])).setText("55");
        input.findViewById(R.id.save_button).performClick();
        Screens.save("hearing-input-chart", AppRun.follow(input, HearingTestResultActivity.class).get(), null);
    }
}
