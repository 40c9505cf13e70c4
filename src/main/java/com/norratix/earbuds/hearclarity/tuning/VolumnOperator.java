/*
 * Keeps a left and a right volume slider in step with the hearing device's volume indices. open()
 * first asks the device for the number of steps, the current per-side indices and the sync switch
 * through send_HA_HA_command, then show_option applies them to the sliders, labels and checkbox.
 * The plus and minus buttons and slider releases all go through send_command_volume_index, which
 * copies the touched side to the other when sync is on and then sends both indices. Device
 * notifications carrying the volume index code update the same fields and views. The constructor
 * registers with EventBus, and only destroy() unregisters it.
 */
package com.norratix.earbuds.hearclarity.tuning;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB;
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent;
import com.norratix.earbuds.hearclarity.databinding.ViewVolumeBinding;
import com.jalbetix.ota.util.Utils;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VolumnOperator implements IOperatorOpenClose, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RangeSlider.OnSliderTouchListener
{
    private static final String TAG = VolumnOperator.class.getSimpleName();
    Activity _act;
    ViewVolumeBinding _binding;
    DevObjHB _dev;
    /**
     * Number of volume steps; the sliders span 0 to _volume_count-1, and 15 stays in use when the
     * device reply is too short to carry a count.
     */
    int _volume_count = 15;
    /**
     * Both indices are zero-based; every label shows index+1.
     */
    int _volume_index_l = 0;
    int _volume_index_r = 0;
    boolean _is_volume_sync_switch = false;
    /**
     * Shows slider value+1 so step 0 reads as 1; Math.round turns a float such as 13.0 into the
     * whole number 14.
     */
    LabelFormatter _LabelFormatter = value -> String.valueOf(Math.round(value+1));


    public VolumnOperator(Activity act, ViewVolumeBinding binding)
    {
        _act = act;
        _binding = binding;
        _dev = DevObjHB.getDevObjHB(act);

        EventBus.getDefault().register(this);

        // Only listeners and formatting are set here; the values are loaded later by open().
        init_ui();
    }

    void init_ui()
    {
        // A step of 1 keeps slider values whole, so the (int) casts in send_command_volume_index
        // lose no fraction.
        _binding.RangeSliderVolumeIndexL.setStepSize(1.0f);
        _binding.RangeSliderVolumeIndexR.setStepSize(1.0f);

        _binding.buttonVolumeIndexLMinus.setOnClickListener(this);
        _binding.buttonVolumeIndexLPlus.setOnClickListener(this);
        _binding.buttonVolumeIndexRMinus.setOnClickListener(this);
        _binding.buttonVolumeIndexRPlus.setOnClickListener(this);

        // Both sliders share one touch listener; onStopTrackingTouch tells them apart by each
        // slider's view tag.
        _binding.RangeSliderVolumeIndexR.addOnSliderTouchListener(this);
        _binding.RangeSliderVolumeIndexL.addOnSliderTouchListener(this);

        _binding.RangeSliderVolumeIndexL.setLabelFormatter(_LabelFormatter);
        _binding.RangeSliderVolumeIndexR.setLabelFormatter(_LabelFormatter);

        _binding.checkBoxVolumeSyncSwitch.setOnCheckedChangeListener(this);
    }

    void init_option()
    {
        if(_act==null)
            return;

        try
        {
            byte[] resp = _dev.send_HA_HA_command("GET_HA_LEVEL_MODE_MAXCOUNT", false, Constants.HA_LEVEL_MODE_MAXCOUNT);
            Log.i(TAG, "Get_Level_Mode_Count=" + Utils.toHexString(resp, -1) );
            // The step count sits at byte 6 of the reply; a shorter reply leaves the previous
            // count in place.
            if(resp.length>=7)
                _volume_count = resp[6];

            // Indices are read only on phase-3 devices, so other devices keep the previous values
            // (0 at first).
            if(_dev.IS_PHASE3)
            {
                resp = _dev.send_HA_HA_command("GET_HA_VOLUME_INDEX", false, Constants.HA_VOLUME_INDEX);
                _volume_index_l = resp[4];
                _volume_index_r = resp[5];
            }

            // The sync switch is read only on phase-3 devices when neither tuning mode nor the
            // left MP test mode is on; otherwise the last known state is kept.
            if(_dev.IS_PHASE3 && (!_dev.IS_HA_HEARINGTUNINGMODE_L_ON) && (!_dev.IS_HA_HEARINGTUNINGMODE_R_ON) && (!_dev.IS_HA_MPTESTMODE_L_ON))
            {
                resp = _dev.send_HA_HA_command("GET_HA_VOLUME_SYNC_SWITCH", false, (byte)0x20);
                _is_volume_sync_switch = (resp[4]==1);
            }

            Log.i(TAG, "_volume_count="+_volume_count);
            Log.i(TAG, "_volume_index_l="+_volume_index_l);
            Log.i(TAG, "_volume_index_r="+_volume_index_r);
            Log.i(TAG, "_is_volume_sync_switch="+_is_volume_sync_switch);
        }
        catch(Exception ex)
        {
            // On failure, whatever fields were set before the exception keep their new values and
            // the rest keep their old ones.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    void show_option()
    {
        try
        {
            if(_act==null)
                return;

            // The range is set before the values so that an index up to count-1 is accepted; for
            // example, a count of 15 gives 0..14.
            _binding.RangeSliderVolumeIndexL.setValueTo(_volume_count - 1f);
            _binding.RangeSliderVolumeIndexR.setValueTo(_volume_count - 1f);

            _binding.textViewVolumeIndexLVal.setText(String.valueOf(_volume_index_l + 1));
            _binding.textViewVolumeIndexRVal.setText(String.valueOf(_volume_index_r + 1));

            // Out-of-range indices are skipped, so a slider can keep its old position while its
            // label already shows the new index.
            setRangeSliderValue(_binding.RangeSliderVolumeIndexL, _volume_index_l);
            setRangeSliderValue(_binding.RangeSliderVolumeIndexR, _volume_index_r);

            // setChecked calls onCheckedChanged when the state differs, and that sends
            // SET_HA_VOLUME_SYNC_SWITCH back to the device.
            _binding.checkBoxVolumeSyncSwitch.setChecked(_is_volume_sync_switch);

            //phase3
            if(_dev.IS_PHASE3)
                _binding.clVolume.setVisibility(View.VISIBLE);
            else
                _binding.clVolume.setVisibility(View.GONE);
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Applies val only if it lies between valueFrom and valueTo; for example, with valueTo 14, a
     * val of 15 is dropped.
     */
    void setRangeSliderValue(RangeSlider rs, float val)
    {
        if(val < rs.getValueFrom() || val > rs.getValueTo())
            return;

        rs.setValues(val);
    }

    @Override
    public void close()
    {

    }

    @Override
    public void onStopTrackingTouch(RangeSlider slider)
    {
        Log.d(TAG, "onStopTrackingTouch");
        // The tag is passed on as the side; only "left" picks the left slider in sync mode, and
        // any other tag is treated as right.
        String side = (String)slider.getTag();
        send_command_volume_index(side);
    }

    @Override
    public void onStartTrackingTouch(RangeSlider slider)
    {

    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // Each button moves its slider by one step and sends the indices only if the new value
            // stays within the range; for example, L at 14 with valueTo 14 gives idx 15, so
            // nothing is sent.
            if(v.getId()==_binding.buttonVolumeIndexLPlus.getId())
            {
                Log.d(TAG, "buttonVolumeIndexLPlus");
                float idx = _binding.RangeSliderVolumeIndexL.getValues().get(0);
                idx += 1.0f;
                if(idx <= _binding.RangeSliderVolumeIndexL.getValueTo())
                {
                    _binding.RangeSliderVolumeIndexL.setValues(idx);
                    send_command_volume_index("left");
                }
            }
            else if(v.getId()==_binding.buttonVolumeIndexLMinus.getId())
            {
                Log.d(TAG, "buttonVolumeIndexLMinus");
                float idx = _binding.RangeSliderVolumeIndexL.getValues().get(0);
                idx -= 1.0f;
                if(idx >= _binding.RangeSliderVolumeIndexL.getValueFrom())
                {
                    _binding.RangeSliderVolumeIndexL.setValues(idx);
                    send_command_volume_index("left");
                }
            }
            else if(v.getId()==_binding.buttonVolumeIndexRPlus.getId())
            {
                Log.d(TAG, "buttonVolumeIndexRPlus");
                float idx = _binding.RangeSliderVolumeIndexR.getValues().get(0);
                idx += 1.0f;
                if(idx <= _binding.RangeSliderVolumeIndexR.getValueTo())
                {
                    _binding.RangeSliderVolumeIndexR.setValues(idx);
                    send_command_volume_index("right");
                }
            }
            else if(v.getId()==_binding.buttonVolumeIndexRMinus.getId())
            {
                Log.d(TAG, "buttonVolumeIndexRMinus");
                float idx = _binding.RangeSliderVolumeIndexR.getValues().get(0);
                idx -= 1.0f;
                if(idx >= _binding.RangeSliderVolumeIndexR.getValueFrom())
                {
                    _binding.RangeSliderVolumeIndexR.setValues(idx);
                    send_command_volume_index("right");
                }
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        try
        {
            Log.i(TAG, "onCheckedChanged....");
            if(buttonView.getId()==_binding.checkBoxVolumeSyncSwitch.getId())
            {
                // The device is told first; if sending throws, the field keeps its old value while
                // the checkbox shows the new one.
                _dev.send_HA_HA_command("SET_HA_VOLUME_SYNC_SWITCH", true, (byte)0x20, (byte)((isChecked) ? 1 : 0) );
                _is_volume_sync_switch = isChecked;
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    void send_command_volume_index(String side)
    {
        try
        {
            Log.d(TAG, "send_command_volume_index");
            // With sync on, the touched side wins; for example, left 7 and right 3, moving left,
            // give both indices 7, the right slider moves to 7, and 7,7 is sent.
            if(_is_volume_sync_switch)
            {
                if(side.equals("left"))
                {
                    _volume_index_l = (int)(float)_binding.RangeSliderVolumeIndexL.getValues().get(0);
                    _volume_index_r = (int)(float)_binding.RangeSliderVolumeIndexL.getValues().get(0);
                    _binding.RangeSliderVolumeIndexR.setValues(_binding.RangeSliderVolumeIndexL.getValues().get(0));
                }
                else
                {
                    _volume_index_l = (int)(float)_binding.RangeSliderVolumeIndexR.getValues().get(0);
                    _volume_index_r = (int)(float)_binding.RangeSliderVolumeIndexR.getValues().get(0);
                    _binding.RangeSliderVolumeIndexL.setValues(_binding.RangeSliderVolumeIndexR.getValues().get(0));
                }
            }
            else
            {
                _volume_index_l = (int)(float)_binding.RangeSliderVolumeIndexL.getValues().get(0);
                _volume_index_r = (int)(float)_binding.RangeSliderVolumeIndexR.getValues().get(0);
            }

            _binding.textViewVolumeIndexLVal.setText(String.valueOf(_volume_index_l + 1));
            _binding.textViewVolumeIndexRVal.setText(String.valueOf(_volume_index_r + 1));

            Log.d(TAG, "_volume_index_l="+_volume_index_l);
            Log.d(TAG, "_volume_index_r="+_volume_index_r);
            // Both indices always go together, each cast to a byte.
            _dev.send_HA_HA_command("SET_HA_VOLUME_INDEX", true, Constants.HA_VOLUME_INDEX, (byte)_volume_index_l, (byte)_volume_index_r );
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void open()
    {
        // Reading must come before showing, because show_option only applies the fields that
        // init_option filled.
        this.init_option();
        this.show_option();
    }

    @Override
    public void destroy()
    {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(GeneralNotifyEvent dataEvent)
    {
        try
        {
            if(_act==null)
                return;

            byte[] ndt = dataEvent.getNodifyData();
            // Five bytes are required because indices 3 and 4 are read; the GET reply carries them
            // at 4 and 5 instead.
            if(ndt==null || ndt.length<5)
                return;

            // Only the low nibble of the first byte selects the message type.
            if((byte)(ndt[0]&0x0F) != Constants.TYPE_HA)
                return;

            if(ndt[1]==Constants.HA_VOLUME_INDEX)
            {
                _volume_index_l = ndt[3];
                _volume_index_r = ndt[4];

                Log.i(TAG, "onNotify_volume_index_l="+_volume_index_l);
                Log.i(TAG, "onNotify_volume_index_r="+_volume_index_r);

                // The subscriber already runs on the main thread, where runOnUiThread runs the
                // block at once.
                _act.runOnUiThread(() -> {
                    try
                    {
                        _binding.textViewVolumeIndexLVal.setText(String.valueOf(_volume_index_l+1));
                        _binding.textViewVolumeIndexRVal.setText(String.valueOf(_volume_index_r+1));

                        setRangeSliderValue(_binding.RangeSliderVolumeIndexL, _volume_index_l);
                        setRangeSliderValue(_binding.RangeSliderVolumeIndexR, _volume_index_r);
                    }
                    catch(Exception ex)
                    {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                });
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

}
