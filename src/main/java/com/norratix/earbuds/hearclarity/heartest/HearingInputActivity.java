package com.norratix.earbuds.hearclarity.heartest;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.databinding.ActivityHearingInputBinding;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * Takes an audiogram typed in by the user: the threshold of each ear at each of the seven
 * frequencies of HearingTestResult. Save checks all fields, shows what is wrong in the info
 * dialog, and otherwise saves the result and opens the chart (HearingTestResultActivity).
 */
public class HearingInputActivity extends BaseActivity {

    /** The accepted threshold range in dB HL. */
    private static final int MIN_THRESHOLD = -10;
    private static final int MAX_THRESHOLD = 120;

    private ActivityHearingInputBinding binding;
    /** The input fields in the order of HearingTestResult.FREQUENCIES. */
    private EditText[] leftInputs;
    private EditText[] rightInputs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityHearingInputBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        int appType = getIntent().getIntExtra("key_app_type", 0);
        getDevice(getIntent());
        setupEssentialComponents(appType);

        if (device != null) {
            binding.deviceName.setText(device.getDeviceName());
        }

        leftInputs = new EditText[]{binding.input125Left, binding.input250Left, binding.input500Left,
                binding.input1000Left, binding.input2000Left, binding.input4000Left, binding.input8000Left};
        rightInputs = new EditText[]{binding.input125Right, binding.input250Right, binding.input500Right,
                binding.input1000Right, binding.input2000Right, binding.input4000Right, binding.input8000Right};

        binding.infoDialog.setVisibility(View.GONE);
        binding.closeBtn.setOnClickListener(v -> binding.infoDialog.setVisibility(View.GONE));
        binding.saveButton.setOnClickListener(v -> saveAudiogram());
    }

    @Override
    public void onBackPressed() {
        // An open info dialog is closed first.
        if (binding.infoDialog.getVisibility() == View.VISIBLE) {
            binding.infoDialog.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private void saveAudiogram() {
        HearingTestResult result = new HearingTestResult();
        result.testType = HearingTestResult.TEST_TYPE_INPUT;

        for (int i = 0; i < HearingTestResult.FREQUENCIES.length; i++) {
            Integer left = readThreshold(leftInputs[i]);
            Integer right = readThreshold(rightInputs[i]);
            // The first wrong field gets the focus and the dialog says what is wrong.
            if (left == null || right == null) {
                EditText wrong = (left == null) ? leftInputs[i] : rightInputs[i];
                wrong.requestFocus();
                showInfo(wrong.getText().toString().trim().isEmpty()
                        ? getString(R.string.hearing_input_empty)
                        : getString(R.string.hearing_input_out_of_range, MIN_THRESHOLD, MAX_THRESHOLD));
                return;
            }
            result.setThreshold(true, i, left);
            result.setThreshold(false, i, right);
        }

        Toast.makeText(this, R.string.hearing_input_saved, Toast.LENGTH_SHORT).show();
        HearingTestResultActivity.saveAndShow(this, result);
    }

    /**
     * The field's whole number of dB HL, or null when it is empty, not a number or out of range.
     */
    private Integer readThreshold(EditText input) {
        try {
            int value = Integer.parseInt(input.getText().toString().trim());
            return (value >= MIN_THRESHOLD && value <= MAX_THRESHOLD) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void showInfo(String message) {
        binding.dialogTitleText.setText(R.string.hearing_input_check_title);
        binding.informationMessage.setText(message);
        binding.infoDialog.setVisibility(View.VISIBLE);
    }
}
