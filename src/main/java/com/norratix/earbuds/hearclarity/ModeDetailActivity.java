package com.norratix.earbuds.hearclarity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent;
import com.norratix.earbuds.hearclarity.custom.CustomSwitch;
import com.norratix.earbuds.hearclarity.presenter.ModeDetailPresenter;
import com.google.android.material.slider.Slider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows and edits the spec mode table of the scene mode passed as "key_ha_scene_mode": MFA and
 * low cut per ear, noise reduction with its level, and beamforming. The table is requested when
 * the screen opens; until it arrives, changes are sent on top of an all-zero table.
 */
public class ModeDetailActivity extends BaseActivity {

    private static final String TAG = "ModeDetailActivity";

    private ModeDetailPresenter presenter;

    private CustomSwitch mfaLeftSwitch;
    private CustomSwitch mfaRightSwitch;
    private CustomSwitch lowcutLeftSwitch;
    private CustomSwitch lowcutRightSwitch;
    private CustomSwitch noiseReductionSwitch;
    private CustomSwitch beamformingSwitch;
    private Slider noiseLevelSlider;

    /**
     * True while device values are applied to the controls; CustomSwitch tells its listener about
     * programmatic changes too, and those must not be sent back.
     */
    private boolean isApplyingValues = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_detail);

        getDevice(getIntent());
        setupEssentialComponents(1);
        setActionBarColorToLightGray();

        int modeIndex = getIntent().getIntExtra("key_ha_scene_mode", 0);
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(modeName(modeIndex));

        presenter = new ModeDetailPresenter(getApplicationContext());

        mfaLeftSwitch = findViewById(R.id.mfa_left_switch);
        mfaRightSwitch = findViewById(R.id.mfa_right_switch);
        lowcutLeftSwitch = findViewById(R.id.lowcut_left_switch);
        lowcutRightSwitch = findViewById(R.id.lowcut_right_switch);
        noiseReductionSwitch = findViewById(R.id.noise_reduction_switch);
        beamformingSwitch = findViewById(R.id.beamforming_switch);
        noiseLevelSlider = findViewById(R.id.noise_level_slider);

        for (CustomSwitch customSwitch : new CustomSwitch[]{mfaLeftSwitch, mfaRightSwitch, lowcutLeftSwitch,
                lowcutRightSwitch, noiseReductionSwitch, beamformingSwitch}) {
            customSwitch.setSwitchToOrange();
        }

        mfaLeftSwitch.setSwitchClickListener(isOn -> {
            if (canSend()) presenter.updateLeftMfa(device, isOn);
        });
        mfaRightSwitch.setSwitchClickListener(isOn -> {
            if (canSend()) presenter.updateRightMfa(device, isOn);
        });
        lowcutLeftSwitch.setSwitchClickListener(isOn -> {
            if (canSend()) presenter.updateLowcutLeft(device, isOn);
        });
        lowcutRightSwitch.setSwitchClickListener(isOn -> {
            if (canSend()) presenter.updateLowcutRight(device, isOn);
        });
        beamformingSwitch.setSwitchClickListener(isOn -> {
            if (canSend()) presenter.updateBeamforming(device, isOn);
        });
        noiseReductionSwitch.setSwitchClickListener(isOn -> {
            noiseLevelSlider.setEnabled(isOn);
            if (canSend()) {
                presenter.updateNoiseReductionOnOff(device, isOn);
                presenter.updateNoiseSliderSwitch(isOn);
            }
        });

        // The level is sent when the thumb is released, not on every change.
        noiseLevelSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                if (canSend()) presenter.updateNoiseReductionValue(device, (int) slider.getValue());
            }
        });

        EventBus.getDefault().register(this);

        if (device != null) {
            // Also remembers modeIndex for updateNoiseSliderSwitch.
            boolean isNoiseReductionOn = presenter.getSpecModeTable(device, modeIndex);
            isApplyingValues = true;
            noiseReductionSwitch.setChecked(isNoiseReductionOn);
            isApplyingValues = false;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean canSend() {
        return !isApplyingValues && device != null;
    }

    private String modeName(int index) {
        // Mode index: 0 indoor, 1 outdoor, 2 transportation, 3 social.
        switch (index) {
            case 0:
                return getString(R.string.mode_indoor);
            case 1:
                return getString(R.string.mode_outdoor);
            case 2:
                return getString(R.string.mode_transportation);
            case 3:
                return getString(R.string.mode_social);
            default:
                return "Mode " + (index + 1);
        }
    }

    /**
     * The reply to the GET_SPEC_MODE_TABLE sent for this mode in onCreate, posted as
     * GeneralNotifyEvent: [0x42, 0x31, len, status, table byte 0, table byte 1].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(GeneralNotifyEvent event) {
        try {
            byte[] data = event.getNodifyData();
            if ((data[0] & 0x0F) != Constants.TYPE_HA || data[1] != Constants.HA_SPEC_MODE_TABLE) return;
            if (data.length < 6 || data[3] != Constants.STATUS_OK) return;
            applySpecModeTable(data[4] & 0xFF, data[5] & 0xFF);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Byte 0 bits: 0 left MFA, 1 right MFA, 2 and 3 low cut left and right, 4 noise reduction on,
     * 5-7 noise level. Byte 1 bit 0: beamforming.
     */
    private void applySpecModeTable(int tableByte0, int tableByte1) {
        presenter.setSpecModeTableResult(new int[]{tableByte0, tableByte1});
        isApplyingValues = true;
        mfaLeftSwitch.setChecked((tableByte0 & 0x01) != 0);
        mfaRightSwitch.setChecked((tableByte0 & 0x02) != 0);
        lowcutLeftSwitch.setChecked((tableByte0 & 0x04) != 0);
        lowcutRightSwitch.setChecked((tableByte0 & 0x08) != 0);
        noiseLevelSlider.setValue((tableByte0 >> 5) & 0x07);
        beamformingSwitch.setChecked((tableByte1 & 0x01) != 0);
        isApplyingValues = false;
    }
}
