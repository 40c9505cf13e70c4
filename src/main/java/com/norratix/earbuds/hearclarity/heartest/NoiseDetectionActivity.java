package com.norratix.earbuds.hearclarity.heartest;

import android.Manifest;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;
import com.tbruyelle.rxpermissions3.RxPermissions;

/**
 * The step before a hearing test: shows the device and the test chosen under
 * "key_selected_hearing_test_type" (HearingTestResult.TEST_TYPE_QUICK or TEST_TYPE_IN_DEPTH),
 * measures the room's noise through the microphone and, when it is quiet enough, goes on to that
 * test (the in-depth test through its description).
 */
public class NoiseDetectionActivity extends BaseActivity {

    /** The loudest noise the test accepts, in dB (20 log10 of the RMS of 16-bit samples). */
    static final int NOISE_LIMIT_DB = 40;
    private static final int SAMPLE_RATE = 8000;

    private int testType = HearingTestResult.TEST_TYPE_QUICK;
    private TextView levelText;
    private TextView statusText;
    private TextView nextButtonText;
    private View nextButton;
    private boolean isQuiet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noise_detection);

        int appType = getIntent().getIntExtra("key_app_type", 0);
        testType = getIntent().getIntExtra("key_selected_hearing_test_type", HearingTestResult.TEST_TYPE_QUICK);
        getDevice(getIntent());
        setupEssentialComponents(appType);

        TextView deviceName = findViewById(R.id.device_name);
        if (device != null) {
            deviceName.setText(device.getDeviceName());
        }

        TextView testTypeText = findViewById(R.id.test_type_text);
        testTypeText.setText(testType == HearingTestResult.TEST_TYPE_IN_DEPTH ? R.string.in_depth_test : R.string.quick_test);

        levelText = findViewById(R.id.noise_level);
        statusText = findViewById(R.id.noise_status);
        nextButton = findViewById(R.id.next_button);
        nextButtonText = findViewById(R.id.next_button_text);
        nextButton.setOnClickListener(v -> {
            if (isQuiet) startTest();
            else measureNoise();
        });
        measureNoise();
    }

    /** Asks for the microphone, then measures on a worker thread; the button waits meanwhile. */
    private void measureNoise() {
        nextButton.setEnabled(false);
        statusText.setText(R.string.noise_measuring);
        new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            if (granted) new Thread(this::measure).start();
            else showLevel(-1);
        });
    }

    /** Records one second and shows its level; -1 when the microphone gives nothing. */
    private void measure() {
        int db = -1;
        AudioRecord record = null;
        try {
            short[] buffer = new short[SAMPLE_RATE / 10];
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), buffer.length * 2);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            double sum = 0;
            int count = 0;
            while (count < SAMPLE_RATE) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) break;
                for (int i = 0; i < read; i++) sum += (double) buffer[i] * buffer[i];
                count += read;
            }
            if (count > 0) {
                // Silence (RMS under 1) counts as 0 dB.
                db = (int) Math.round(20 * Math.log10(Math.max(1, Math.sqrt(sum / count))));
            }
        } catch (RuntimeException e) {
            // Not initialised (no microphone or no permission): no level.
        } finally {
            if (record != null) record.release();
        }
        int level = db;
        runOnUiThread(() -> showLevel(level));
    }

    private void showLevel(int db) {
        isQuiet = db >= 0 && db <= NOISE_LIMIT_DB;
        levelText.setText(db < 0 ? "--" : getString(R.string.db_value, db));
        statusText.setText(isQuiet ? R.string.noise_quiet : db < 0 ? R.string.noise_no_microphone : R.string.noise_too_loud);
        nextButtonText.setText(isQuiet ? R.string.start : R.string.measure_again);
        nextButton.setEnabled(true);
    }

    private void startTest() {
        Intent intent = new Intent(this, testType == HearingTestResult.TEST_TYPE_IN_DEPTH
                ? InDepthDescriptionActivity.class : QuickTestActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
