/*
 * Shows and edits a hearing-aid earbud's settings: mode, per-ear amplification level with
 * left/right sync, the hearing-aid on/off switch, per-ear volume with its own sync switch, and
 * battery levels. onCreate wires the widgets and reads the level and mode counts. initSettings
 * then reads the current values from the device through command calls that return the reply bytes,
 * and init_option reads the volume data. init_ui and show_option copy the stored fields into the
 * widgets. Later changes arrive as EventBus events on the main thread and overwrite the same
 * fields and widgets. isInitialValueLoaded and the two skip flags stop programmatic widget updates
 * from being sent back to the device.
 */
package com.norratix.earbuds.hearclarity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager;
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB;
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetHaMaxLevel;
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetModeIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.OutsideSoundLevelIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelSyncEvent;
import com.norratix.earbuds.hearclarity.custom.CustomModeSelection;
import com.norratix.earbuds.hearclarity.custom.CustomSwitch;
import com.norratix.earbuds.hearclarity.database.HearingTestResultOperator;
import com.norratix.earbuds.hearclarity.databinding.ActivityHaDeviceSettingsBinding;
import com.norratix.earbuds.hearclarity.events.OnTestResultFoundEvent;
import com.norratix.earbuds.hearclarity.heartest.HearTestDescriptionActivity;
import com.norratix.earbuds.hearclarity.heartest.HearingTestResultActivity;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;
import com.norratix.earbuds.hearclarity.helper.Utility;
import com.norratix.earbuds.hearclarity.presenter.DeviceSettingsHaPresenter;
import com.norratix.earbuds.hearclarity.tuning.TuningActivity;
import com.norratix.network.events.GetProductModeEvent;
import com.norratix.network.retrofit.model.MixModelInfo;
import com.jalbetix.ota.util.Utils;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingsHaActivity extends BaseActivity {

    private static final String TAG = "DeviceSettingsHaActivity";

    private Slider leftSlider;
    private Slider rightSlider;
    private CustomModeSelection modeSelector;
    private LinearLayout loadingSettingsLayout;

    private TextView leftSliderTextView;
    private TextView rightSliderTextView;

    private CustomSwitch levelSyncSwitch;
    private CustomSwitch haSwitch;
    private TextView lastAudiogramDate;

    /**
     * Modes shown in the selector. init_ui, onGetProductModeEvent and onGetHaMaxLevel replace it,
     * and onGetModeIndexEvent and onNotify look up entries in it by mode index.
     */
    private List<MixModelInfo> modeList;
    private DeviceSettingsHaPresenter presenter;

    /**
     * Counts come from bytes 4 and 5 of the GET_HA_LEVEL_MODE_MAXCOUNT reply. While both stay 0,
     * init_ui builds no modes and leaves the level sliders' range unchanged.
     */
    int _level_count=0;
    int _mode_count=0;
    /**
     * Device indexes are 0-based. Every text view and label shows them plus one, so index 0
     * appears as 1.
     */
    int _mode_index = 0;
    int _level_index_left =0;
    int _level_index_right = 0;
    boolean _is_level_sync_switch = false;
    boolean _is_ha_switch_on;
    /**
     * Shows the slider's 0-based value as 1-based: a value of 4.0 becomes 5.0, which rounds to 5
     * and shows as "5".
     */
    LabelFormatter labelFormatter = value -> String.valueOf(Math.round(value + 1));


    /**
     * Assigned in initSettings before init_option runs. The volume listeners and the volume sync
     * switch send through it, so they depend on initSettings having run first.
     */
    DevObjHB devObjHB;

    private CustomSwitch volumeSwitchView;
    private TextView volumeLeftTextView;
    private TextView volumeRightTextView;
    private Slider volumeLeftSlider;
    private Slider volumeRightSlider;

    /**
     * This default is replaced by byte 6 of the max-count reply when that reply has at least 7
     * bytes.
     */
    int _volume_count=15;
    int _volume_index_l = 0;
    int _volume_index_r = 0;
    boolean _is_volume_sync_switch = false;
    private boolean isFromOtherActivity=false;
    /**
     * Gates the HA switch, the level sync switch and level-slider mirroring. While it is false,
     * those handlers neither send anything nor copy values between ears. Each programmatic load
     * clears it and sets it again afterwards.
     */
    private boolean isInitialValueLoaded=false;
    /**
     * Both start true, so the first change event on each volume slider only clears its flag and
     * sends nothing.
     */
    private boolean skipRightVolumeChange=true;
    private boolean skipLeftVolumeChange=true;

    /**
     * Order matters here. The device is taken from the intent before any widget reads it.
     * Listeners are attached before the first init_ui, so its programmatic values reach them while
     * isInitialValueLoaded is still false. initSettings runs last because it fills the volume
     * views found just before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "----------------------------------DeviceSettingsHaActivity.onCreate----------------------------------");
        ActivityHaDeviceSettingsBinding binding = ActivityHaDeviceSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getDevice(getIntent());

        setupEssentialComponents(1);
        setActionBarColorToLightGray();

        customTitleBar.setBackButtonClickListener(this::handleBackClicked);
        // Unregistered in onDestroy. Every @Subscribe handler below runs on the main thread.
        EventBus.getDefault().register(this);

        modeList = new ArrayList<>();
        presenter = new DeviceSettingsHaPresenter(this);

        // When no user is logged in, going back also disconnects the device. handleBackClicked
        // applies the same rule to the system back key.
        if(!presenter.isLoggedIn()) {
            customTitleBar.setBackButtonClickListener(() -> {
                presenter.disconnect(device);
                finish();
            });
        }

        lastAudiogramDate = findViewById(R.id.audiograme_date);
        loadingSettingsLayout = findViewById(R.id.loading_device_settings);
        loadingSettingsLayout.setVisibility(View.GONE);

        LinearLayout moreLayout = findViewById(R.id.btn_more);
        moreLayout.setVisibility(View.GONE);

        modeSelector = findViewById(R.id.mode_selector);

        modeSelector.setListener(new CustomModeSelection.OnModeSelected() {

            @Override
            public void onModeSelected(MixModelInfo info, int position) {
                // The list position is sent as the mode index. This matches init_ui, where each
                // mode's id equals its position in the list.
                presenter.setModeIndex(device,position);
            }

            @Override
            public void onDetailButtonClicked(MixModelInfo info, int position) {
                Intent intent = new Intent(DeviceSettingsHaActivity.this, ModeDetailActivity.class);
                intent.putExtra("key_ha_scene_mode", position);
                intent.putExtra("key_device_info", device);
                startActivity(intent);
            }

        });


        levelSyncSwitch = findViewById(R.id.level_on_off_switch);

        levelSyncSwitch.setSwitchToOrange();

        // The change reaches the presenter only once isInitialValueLoaded is true.
        levelSyncSwitch.setSwitchClickListener(isChecked -> setHASoundSync(isChecked));

        haSwitch  = findViewById(R.id.ha_switch);

        haSwitch.setSwitchToOrange();

        haSwitch.setSwitchClickListener(isChecked -> {
            try {
                // Skipped during a load, so a programmatic switch change is not sent back to the
                // device.
                if(isInitialValueLoaded) {
                    BluetoothDeviceManager hb = BluetoothDeviceManager.getInstance(this, false);
                    // Reads the switch's current state rather than the callback argument. The
                    // command byte is 1 for on and 0 for off.
                    boolean isOn = haSwitch.isSwitchOn();
                    byte on = (byte) (isOn ? 1 : 0);
                    hb.sendCommand("SET_HA_SWITCH", true, Constants.TYPE_HA, (byte) 0x15, on); // Set HA Switch
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        });

        leftSlider = findViewById(R.id.left_slider);
        leftSliderTextView = findViewById(R.id.left_slider_text_view);

        rightSlider = findViewById(R.id.right_slider);
        rightSliderTextView = findViewById(R.id.right_slider_text_view);

        // Runs on both user and programmatic changes and sends nothing. With sync on and loading
        // finished, it sets the right slider to the same value. That fires the right listener,
        // whose setValue on this slider uses an equal value and so fires nothing, which ends the
        // chain.
        Slider.OnChangeListener leftLevelChangeListener = (slider, value, fromUser) -> {
            if(isInitialValueLoaded) {
                if(levelSyncSwitch.isSwitchOn()) {
                    rightSlider.setValue(slider.getValue());
                    rightSliderTextView.setText(String.valueOf(((int) slider.getValue()+1)));
                }
            }

            leftSliderTextView.setText(String.valueOf(((int) slider.getValue()+1)));

        };

        Slider.OnChangeListener rightLevelChangeListener = (slider, value, fromUser) -> {
            if(isInitialValueLoaded) {
                if(levelSyncSwitch.isSwitchOn()) {
                    leftSlider.setValue(slider.getValue());
                    leftSliderTextView.setText(String.valueOf(((int) slider.getValue()+1)));
                }
            }

            rightSliderTextView.setText(String.valueOf(((int) slider.getValue())+1));
        };

        leftSlider.addOnChangeListener(leftLevelChangeListener);
        rightSlider.addOnChangeListener(rightLevelChangeListener);

        // Releasing either level slider sends both ears' values through the presenter. A drag
        // therefore sends one command, and programmatic changes send none.
        leftSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                setHASoundLevel();
            }

        });

        rightSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {

            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                setHASoundLevel();
            }

        });

        leftSlider.setLabelFormatter(labelFormatter);
        rightSlider.setLabelFormatter(labelFormatter);

        // ---------- battery levels ----------//
        TextView deviceNameText = findViewById(R.id.device_name);
        TextView leftBatteryText = findViewById(R.id.left_battery_text);
        TextView rightBatteryText = findViewById(R.id.right_battery_text);
        TextView caseBatteryText = findViewById(R.id.case_battery_text);

        // These first values come from the device object passed in. initSettings later replaces
        // left and right with values read from the earbuds, while the case value stays as passed.
        leftBatteryText.setText(getString(R.string.battery_value, device.getBatteryLeft()));
        rightBatteryText.setText(getString(R.string.battery_value, device.getBatteryRight()));
        caseBatteryText.setText(getString(R.string.battery_value, device.getBatteryCase()));

        deviceNameText.setText(device.getDeviceName());
        // -----------------------------------//

        LinearLayout goToAudiograme = findViewById(R.id.go_to_audiograme);
        LinearLayout goToTuning = findViewById(R.id.go_to_tuning);
        RelativeLayout goToHearingTest = findViewById(R.id.go_to_hearing_test);

        goToHearingTest.setOnClickListener(v -> {
            launchHearingTestDescription();
        });

        goToAudiograme.setOnClickListener(v -> launchAudiogram());
        goToTuning.setOnClickListener(v -> launchTuningActivity());

        goToHearingTest.setVisibility(View.GONE);

        // onTestResultFound fills in the audiogram date when an OnTestResultFoundEvent arrives.
        new HearingTestResultOperator().queryTestResult();

        try
        {
            BluetoothDeviceManager hb = BluetoothDeviceManager.getInstance(this, false);

            hb.startScanning(false);

            // HA replies carry their values from byte 4 onward, so here byte 4 is the level count
            // and byte 5 the mode count. A short reply throws; the exception is caught and both
            // counts stay 0.
            byte[] response = hb.sendCommand("GET_HA_LEVEL_MODE_MAXCOUNT", false, Constants.TYPE_HA, Constants.HA_LEVEL_MODE_MAXCOUNT);

            _level_count = response[4];
            _mode_count = response[5];

            Log.i(TAG, "_level_count=" + _level_count);
            Log.i(TAG, "_mode_count=" + _mode_count);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }finally{
            // Runs even after a failure, with whatever counts were read. The indexes are still 0
            // at this point, so initSettings calls init_ui again once it has read them.
            init_ui();
            isInitialValueLoaded=true;
        }


        volumeSwitchView = findViewById(R.id.volume_on_off_switch);
        volumeLeftTextView=findViewById(R.id.volume_left_slider_text_view);
        volumeRightTextView=findViewById(R.id.volume_right_slider_text_view) ;
        volumeLeftSlider=findViewById(R.id.volume_left_slider);
        volumeRightSlider=findViewById(R.id.volume_right_slider);
        // The first change event from this slider is swallowed and only clears
        // skipLeftVolumeChange, so the setValue in show_option does not echo the device's
        // own value back as SET_HA_VOLUME_INDEX. Every later change, including programmatic ones,
        // sends immediately; the level sliders instead send only on touch release.
        Slider.OnChangeListener lOnSliderEvent = (slider, value, fromUser) ->{
            if(skipLeftVolumeChange==false)
            {
            if(volumeSwitchView.isSwitchOn())
            {
                volumeRightSlider.setValue(slider.getValue());
                volumeRightTextView.setText(String.valueOf((int)slider.getValue()+1));
            }
            volumeLeftTextView.setText(String.valueOf((int)slider.getValue()+1));
            // Both ears are sent together, read back from the text views. Left text "4" and right
            // text "6" give bytes 3 and 5. With sync on, the right text was updated just above, so
            // both bytes match.
            byte[] volumeIndexes = new byte[2];
            volumeIndexes[0] = (byte)(Integer.parseInt(volumeLeftTextView.getText().toString())-1);
            volumeIndexes[1] = (byte)(Integer.parseInt(volumeRightTextView.getText().toString())-1);
            try
            {
                devObjHB.send_HA_HA_command("SET_HA_VOLUME_INDEX", true, Constants.HA_VOLUME_INDEX, volumeIndexes);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            }else
            {
                skipLeftVolumeChange=false;
            }

        };

        // Same rule as the left listener: the first change event is consumed by
        // skipRightVolumeChange, and later events send both ears' indexes.
        Slider.OnChangeListener rOnSliderEvent = (slider, value, fromUser) ->{
            if(skipRightVolumeChange==false) {
            if(volumeSwitchView.isSwitchOn())
            {
                volumeLeftSlider.setValue(slider.getValue());
                volumeLeftTextView.setText(String.valueOf((int)slider.getValue()+1));
            }
            volumeRightTextView.setText(String.valueOf((int)slider.getValue()+1));
            byte[] volumeIndexes = new byte[2];
            // The text views hold index plus one, so subtracting 1 gives back the 0-based index
            // the device expects.
            volumeIndexes[0] = (byte)(Integer.parseInt(volumeLeftTextView.getText().toString())-1);
            volumeIndexes[1] = (byte)(Integer.parseInt(volumeRightTextView.getText().toString())-1);
            try
            {
                devObjHB.send_HA_HA_command("SET_HA_VOLUME_INDEX", true, Constants.HA_VOLUME_INDEX, volumeIndexes);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            }else
            {
               skipRightVolumeChange=false;
            }
        };

        volumeLeftSlider.addOnChangeListener(lOnSliderEvent);
        volumeRightSlider.addOnChangeListener(rOnSliderEvent);

        volumeSwitchView.setSwitchClickListener(new CustomSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(boolean isChecked) {
                try {
                    byte isSync = 0;

                    if(isChecked)
                        isSync = 1;

                    // Sends 1 for on and 0 for off. Unlike the HA switch, this send is not gated
                    // by isInitialValueLoaded.
                    devObjHB.send_HA_HA_command("SET_HA_VOLUME_SYNC_SWITCH", true, (byte)0x20, isSync);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Must come after every findViewById above, because it fills the volume widgets through
        // init_option and show_option.
        initSettings();

    }

    /**
     * Copies the stored fields into the widgets. onCreate calls it when only the counts are known,
     * and initSettings calls it again with the current indexes. In both cases isInitialValueLoaded
     * is false, so the setValue calls here neither mirror nor send. Any exception is logged and
     * leaves the remaining widgets as they were.
     */
    void init_ui()
    {
        try {

            modeList = new ArrayList<>();

            int i=0;
            // Adds one entry per mode, with id equal to its position and a 1-based name. A count
            // of 3 gives Mode 1 to Mode 3; a count of 0 leaves the list empty.
            for(i=0;i<_mode_count;i++)
            {
                MixModelInfo info = new MixModelInfo();
                info.id = i;
                info.name = "Mode " + (i+1);
                modeList.add(info);
            }

            modeSelector.setupModeList(modeList);

            // The selection is made with a new MixModelInfo that carries only the id, not with one
            // of the list entries.
            MixModelInfo md=new MixModelInfo();
            md.id=_mode_index;
            modeSelector.setSelectMode(md);

            // The range is widened only when the top index exceeds valueFrom. A level count of 10
            // sets valueTo to 9; a count of 0 or 1 gives a top at or below valueFrom and is
            // skipped.
            if((_level_count-1)>leftSlider.getValueFrom()) {
                leftSlider.setValueTo(_level_count-1);
            }

            if((_level_count-1)>rightSlider.getValueFrom()) {
                rightSlider.setValueTo(_level_count-1);
            }

            // An index outside the slider's range leaves both the slider and its text as they
            // were.
            if (_level_index_left >= leftSlider.getValueFrom() && _level_index_left <= leftSlider.getValueTo()) {
                leftSlider.setValue(_level_index_left);
                leftSliderTextView.setText(String.valueOf(_level_index_left+1));
            }

            if (_level_index_right >= rightSlider.getValueFrom() && _level_index_right <= rightSlider.getValueTo()) {
                rightSlider.setValue(_level_index_right);
                rightSliderTextView.setText(String.valueOf(_level_index_right+1));
            }

            if (_is_level_sync_switch) {
                levelSyncSwitch.setSwitchToOn();
            } else {
                levelSyncSwitch.setSwitchToOff();
            }

            if (_is_ha_switch_on) {
                haSwitch.setSwitchToOn();
            } else {
                haSwitch.setSwitchToOff();
            }

        }catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "----------------------------------DeviceSettingsHaActivity.onResume----------------------------------");
    }



    /**
     * Reads the current device state in separate try blocks, so one failed read does not stop the
     * later ones, and a failure keeps the earlier field values. The first block uses
     * BluetoothDeviceManager and the rest use DevObjHB. The end of the method decides whether the
     * mode may be changed, then reads the volume settings.
     */
    private void initSettings() {
        Log.d(TAG, "----------------------------------Device initSettings----------------------------------");

        try {

            // Cleared so that init_ui's programmatic updates are not handled as user edits.
            isInitialValueLoaded = false;

            BluetoothDeviceManager hb = BluetoothDeviceManager.getInstance(this, false);
            byte[] response = hb.sendCommand("GET_HA_MODE_INDEX", false, Constants.TYPE_HA, Constants.HA_MODE_INDEX);

            _mode_index =  response[4];

            response = hb.sendCommand("GET_HA_LEVEL_INDEX", false, Constants.TYPE_HA, Constants.HA_LEVEL_INDEX);

            _level_index_left = response[4];
            _level_index_right = response[5];

            response = hb.sendCommand("GET_HA_LEVEL_SYNC_SWITCH", false, Constants.TYPE_HA, Constants.HA_LEVEL_SYNC_SWITCH);

            _is_level_sync_switch = response[4]>0;

            response = hb.sendCommand("GET_HA_SWITCH", false, Constants.TYPE_HA, (byte) 0x15);

            // A reply shorter than 5 bytes leaves _is_ha_switch_on unchanged.
            if(response.length>=5)
                _is_ha_switch_on = response[4]>0;

            Log.i(TAG, "_mode_index=" + _mode_index);
            Log.i(TAG, "_level_index_left=" + _level_index_left);
            Log.i(TAG, "_level_index_right=" + _level_index_right);
            Log.i(TAG, "_is_level_sync_switch=" + _is_level_sync_switch);
            Log.i(TAG, "_is_ha_switch_on=" + _is_ha_switch_on);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        finally
        {
            init_ui();
            isInitialValueLoaded=true;
        }

        try
        {
            DevObjHB hb = DevObjHB.getDevObjHB(this);
            byte[] response = hb.send_HA_HA_command("GET_HA_SWITCH", false, (byte) 0x15);
            Log.i(TAG,"Get_HA_SWITCH="+Utils.toHexString(response));

            if(response.length>=5)
            {
                boolean isOn = response[4] > 0;
                _is_ha_switch_on=isOn;
                // The flag is dropped around setChecked, so if the switch listener runs it does
                // not send SET_HA_SWITCH with the value just read.
                isInitialValueLoaded=false;
                haSwitch.setChecked(isOn);
                isInitialValueLoaded=true;
            }

            response = hb.send_HA_Device_command("GET_DEVICE_BATTERY_LEVEL", Constants.DEVICE_BATTERY_LEVEL);

            // Device-type replies carry the left and right battery at bytes 3 and 4, one byte
            // earlier than the HA replies.
            byte leftBattery = response[3];
            byte rightBattery = response[4];

            TextView leftBatteryText = findViewById(R.id.left_battery_text);
            TextView rightBatteryText = findViewById(R.id.right_battery_text);

            leftBatteryText.setText(getString(R.string.battery_value,leftBattery));
            rightBatteryText.setText(getString(R.string.battery_value,rightBattery));

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        try
        {
            DevObjHB hb = DevObjHB.getDevObjHB(this);
            byte[] response = hb.send_HA_HA_command("GET_HA_HEARINGTUNINGMODE_SWITCH", false, (byte) 0x11);

            Log.i(TAG,"Get_HA_HEARINGTUNINGMODE_SWITCH="+ Utils.toHexString(response, -1));

            // Bit 0 is the left ear and bit 1 the right: 0x02 sets only the right flag, 0x03 sets
            // both. Both flags are reset first, so a cleared bit turns its flag off.
            byte data = response[4];
            hb.IS_HA_HEARINGTUNINGMODE_L_ON=false;
            hb.IS_HA_HEARINGTUNINGMODE_R_ON=false;
            if((data&0x01)>0)
                hb.IS_HA_HEARINGTUNINGMODE_L_ON=true;
            if((data&0x02)>0)
                hb.IS_HA_HEARINGTUNINGMODE_R_ON=true;

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        try
        {
            DevObjHB hb = DevObjHB.getDevObjHB(this);
            byte[] response = hb.send_HA_HA_command("GET_HA_MPTESTMODE_SWITCH", false, (byte) 0x12);

            Log.i(TAG,"Get_HA_MPTESTMODE_SWITCH="+ Utils.toHexString(response, -1));

            byte data = response[4];

            hb.IS_HA_MPTESTMODE_L_ON=false;


            // Only an exact 0x03 counts as on. Any other value, including 0x01, leaves the flag
            // false.
            if(data==0x03)
                hb.IS_HA_MPTESTMODE_L_ON=true;


        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }


        try
        {
            DevObjHB hb = DevObjHB.getDevObjHB(this);
            byte[] response = hb.send_HA_HA_command("GET_AEA_CONFIGURATION", false, (byte) 0x1a);

            byte data = response[4];

            hb.IS_HA_AEA_ON=false;


            // Only bit 0 of the configuration byte is used; the other bits have no effect on the
            // flag.
            if((data&0x01)>0)
                hb.IS_HA_AEA_ON=true;



        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }


        DevObjHB hb = DevObjHB.getDevObjHB(this);
        // Mode selection is disabled while any tuning-mode, MP-test-mode or AEA flag is set. If
        // one of the reads above failed, its flag keeps whatever value it had before.
        boolean isEnabled=true;
        if(hb.IS_HA_HEARINGTUNINGMODE_L_ON)
            isEnabled=false;
        if(hb.IS_HA_HEARINGTUNINGMODE_R_ON)
            isEnabled=false;
        if(hb.IS_HA_MPTESTMODE_L_ON)
            isEnabled=false;
        if(hb.IS_HA_AEA_ON)
            isEnabled=false;
        modeSelector.setEnabled(isEnabled);

        devObjHB = DevObjHB.getDevObjHB(this);

        try
        {
            devObjHB.init_command();//Init Command
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        init_option();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------------------------------DeviceSettingsHaActivity.onDestroy----------------------------------");

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        handleBackClicked();
    }

    /**
     * Starts BeginHaActivity as the root of a new task, clearing the existing task, then finishes
     * this activity.
     */
    private void goToMyDeviceActivity() {
        Intent intent = new Intent(DeviceSettingsHaActivity.this, BeginHaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void launchHearingTestDescription() {
        Intent intent = new Intent(DeviceSettingsHaActivity.this, HearTestDescriptionActivity.class);
        intent.putExtra("key_device_info", device);
        intent.putExtra("key_app_type", 1);
        startActivity(intent);
    }


    private void launchAudiogram() {
        Intent intent = new Intent(DeviceSettingsHaActivity.this, HearingTestResultActivity.class);
        intent.putExtra("key_device_info", device);
        intent.putExtra("key_audiogram_type", 1);
        intent.putExtra("key_app_type", 1);

        startActivity(intent);
    }

    private void launchTuningActivity()
    {
        Intent intent = new Intent(DeviceSettingsHaActivity.this, TuningActivity.class);
        intent.putExtra("key_device_info", device);
        intent.putExtra("key_app_type", 1);

        startActivity(intent);
    }

    private void setHASoundLevel() {
        // Sends both sliders' float values, so releasing one slider also resends the other ear's
        // current level.
        presenter.setSoundLevel(device, leftSlider.getValue(), rightSlider.getValue());
    }

    private void setHASoundSync(boolean isChecked) {
        if(isInitialValueLoaded)
            presenter.setSoundLevelSync(device, isChecked);
    }


    private void handleBackClicked()
    {
        if(!presenter.isLoggedIn())
            presenter.disconnect(device);

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestResultFound(OnTestResultFoundEvent event) {
        HearingTestResult lastResult = event.hearingTestResult;

        // A null result leaves the date text unchanged.
        if (lastResult != null) {
            long timestamp = lastResult.timestamp;

            lastAudiogramDate.setText(Utility.DateInString(getApplicationContext(), timestamp));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundLevelSyncEvent(SoundLevelSyncEvent event) {
        long isSync = event.getIsLeftRightSynced();

        // Any nonzero value turns the sync switch on.
        if (isSync == 0) {
            levelSyncSwitch.setSwitchToOff();
        } else {
            levelSyncSwitch.setSwitchToOn();
        }
    }

    /**
     * Sets both sliders directly and marks loading as finished, so later user edits are mirrored
     * and sent. If sync is on, the left value is first mirrored to the right, but the right slider
     * then ends on rightIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoundLevelIndexEvent(SoundLevelIndexEvent event) {
        int leftIndex = event.getLeftIndex();
        int rightIndex = event.getRightIndex();

        leftSlider.setValue(leftIndex);
        leftSliderTextView.setText(String.valueOf(leftIndex+1));

        rightSlider.setValue(rightIndex);
        rightSliderTextView.setText(String.valueOf(rightIndex+1));

        isInitialValueLoaded = true;
        Log.d(TAG, "onSoundLevelIndexEvent==================isInitialValueLoaded=" + isInitialValueLoaded);

    }

    /**
     * Outside-sound levels drive the volume sliders. The text views are set before the sliders
     * because the volume listeners build their command from the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOutsideSoundLevelIndexEvent(OutsideSoundLevelIndexEvent event) {
        int leftIndex = event.getLeftIndex();
        int rightIndex = event.getRightIndex();

        volumeLeftTextView.setText(String.valueOf(leftIndex+1));
        volumeRightTextView.setText(String.valueOf(rightIndex+1));

        volumeLeftSlider.setValue(leftIndex);
        volumeRightSlider.setValue(rightIndex);

        Log.d(TAG, "onOutsideSoundLevelIndexEvent==================");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetModeIndexEvent(GetModeIndexEvent event) {
        int modeIndex = event.getModeIndex();

        // An index past the end of the list is ignored. The selection uses the list entry itself.
        if (modeList.size() > 0 && modeIndex < modeList.size()) {
            MixModelInfo modeInfo = modeList.get(modeIndex);
            modeSelector.setSelectMode(modeInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProductModeEvent(GetProductModeEvent event) {
        // Replaces the local mode list with the received one, then asks the presenter for the
        // current settings.
        modeList = event.getModeList();
        modeSelector.setupModeList(modeList);

        presenter.getSettings(device);
    }


    /**
     * Sets each slider's top to maxLevel-1, so a maximum of 12 gives 11. It rebuilds the modes the
     * same way init_ui does: ids 0 to maxMode-1, named from Mode 1 upward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetHaMaxLevel(GetHaMaxLevel event) {

        int maxLevel = event.getMaxLevelCount();

        leftSlider.setValueTo(maxLevel-1);
        rightSlider.setValueTo(maxLevel-1);

        int maxMode = event.getMaxModeCount();
        modeList = new ArrayList<>();

        for (int i = 0; i < maxMode; i++) {
            MixModelInfo info = new MixModelInfo();
            info.id = i;
            info.name = "Mode " + (i+1);
            modeList.add(info);
        }
        modeSelector.setupModeList(modeList);

    }

    /**
     * The low nibble of byte 0 gives the notification type, so a first byte of 0x32 has type 0x02;
     * byte 1 names the item. A device notification with item 4 triggers a fresh battery read. For
     * HA notifications, items 5, 6 and 7 carry a mode index in byte 3, and items 2 and 3 carry the
     * left and right levels in bytes 3 and 4. Any exception, such as a too-short array, is logged
     * and the notification is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(GeneralNotifyEvent event) {
        try {

            byte[] nodifyData = event.getNodifyData();
            byte type =(byte)(nodifyData[0]& 0x0F);

            if(type==Constants.TYPE_DEVICE)// show battery level
            {
                if (nodifyData[1] == 4) {
                    DevObjHB hb = DevObjHB.getDevObjHB(this);
                    byte[] response = hb.send_HA_Device_command("GET_DEVICE_BATTERY_LEVEL", Constants.DEVICE_BATTERY_LEVEL);

                    byte leftBattery = response[3];
                    byte rightBattery = response[4];

                    TextView leftBatteryText = findViewById(R.id.left_battery_text);
                    TextView rightBatteryText = findViewById(R.id.right_battery_text);

                    leftBatteryText.setText(getString(R.string.battery_value,leftBattery));
                    rightBatteryText.setText(getString(R.string.battery_value,rightBattery));

                }


            }else
            if(type==Constants.TYPE_HA){

                if (nodifyData[1] == 0x05 || nodifyData[1] == 0x06 || nodifyData[1] == 0x07) {


                    // Stored before the range check, so only the selector update is skipped when
                    // the index is past the list.
                    _mode_index = nodifyData[3];

                    if (modeList.size() > 0 && _mode_index < modeList.size()) {
                        MixModelInfo modeInfo = modeList.get(_mode_index);
                        modeSelector.setSelectMode(modeInfo);
                    }
                }else if (nodifyData[1] == 0x02 || nodifyData[1] == 0x03) {


                    _level_index_left = nodifyData[3];
                    _level_index_right = nodifyData[4];

                    // Uses the same range and bounds handling as init_ui, including leaving
                    // out-of-range indexes unapplied.
                    if((_level_count-1)>leftSlider.getValueFrom()) {
                        leftSlider.setValueTo(_level_count-1);
                    }

                    if((_level_count-1)>rightSlider.getValueFrom()) {
                        rightSlider.setValueTo(_level_count-1);
                    }

                    if (_level_index_left >= leftSlider.getValueFrom() && _level_index_left <= leftSlider.getValueTo()) {
                        leftSlider.setValue(_level_index_left);
                        leftSliderTextView.setText(String.valueOf(_level_index_left+1));
                    }

                    if (_level_index_right >= rightSlider.getValueFrom() && _level_index_right <= rightSlider.getValueTo()) {
                        rightSlider.setValue(_level_index_right);
                        rightSliderTextView.setText(String.valueOf(_level_index_right+1));
                    }


                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

    }


    /**
     * Reads the volume data through devObjHB, then always calls show_option, even after a failed
     * read. The volume widgets therefore show either fresh values or the previously stored ones.
     */
    private void init_option()
    {
        try
        {
            byte response[];

            response = devObjHB.send_HA_HA_command("GET_HA_LEVEL_MODE_MAXCOUNT", false, Constants.HA_LEVEL_MODE_MAXCOUNT);
            Log.i(TAG,"Get_Level_Mode_Count="+Utils.toHexString(response, -1));
            if(response.length>=7)
            {
                // Byte 6 is only present in longer replies; a shorter reply keeps the previous
                // count.
                _volume_count=response[6];
            }

            // Volume indexes are read only on devices flagged IS_PHASE3; otherwise they keep their
            // earlier values, which are 0 on the first load.
            if(devObjHB.IS_PHASE3)
            {
                response = devObjHB.send_HA_HA_command("GET_HA_VOLUME_INDEX", false, Constants.HA_VOLUME_INDEX);
                _volume_index_l = response[4];
                _volume_index_r = response[5];
            }

            // The sync switch is read only on phase-3 devices with neither hearing tuning mode nor
            // MP test mode on. Only a value of exactly 1 counts as synced.
            if(devObjHB.IS_PHASE3)
            if(devObjHB.IS_HA_HEARINGTUNINGMODE_L_ON==false)
            if(devObjHB.IS_HA_HEARINGTUNINGMODE_R_ON==false)
            if(devObjHB.IS_HA_MPTESTMODE_L_ON==false)
            {
                response = devObjHB.send_HA_HA_command("GET_HA_VOLUME_SYNC_SWITCH", false, (byte) 0x20);
                int volumeSync = response[4];
                _is_volume_sync_switch = volumeSync==1;



            }

            Log.i(TAG,"_volume_count="+_volume_count);
            Log.i(TAG,"_volume_index_l="+_volume_index_l);
            Log.i(TAG,"_volume_index_r="+_volume_index_r);
            Log.i(TAG,"_is_volume_sync_switch="+_is_volume_sync_switch);

        }catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }

        show_option();
    }

    /**
     * Writes the volume fields into the widgets. The text views are set before the sliders because
     * the volume listeners build their command from both text views, so the texts must already
     * match the sliders.
     */
    private void show_option()
    {
        try
        {
            volumeLeftTextView.setText(String.valueOf(_volume_index_l+1));
            volumeRightTextView.setText(String.valueOf(_volume_index_r+1));


            volumeLeftSlider.setValue(_volume_index_l);
            volumeRightSlider.setValue((_volume_index_r));
            // A value equal to the slider's own fires no event: the next change is the user's.
            skipRightVolumeChange = skipLeftVolumeChange = false;

            // The sync switch is set after the sliders, so its state plays no part in the
            // swallowed first slider events.
            if(_is_volume_sync_switch)
                volumeSwitchView.setSwitchToOn();

            else
                volumeSwitchView.setSwitchToOff();

            if(!devObjHB.IS_PHASE3)
            {
            }

        }catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

}
