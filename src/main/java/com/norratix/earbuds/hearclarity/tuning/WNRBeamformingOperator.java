/*
 * Mirrors the device's WNR switch and two beamforming bits as three checkboxes. open() calls
 * init_option, which reads both settings and checks the boxes while _is_showing_option is true, so
 * onCheckedChanged ignores those programmatic changes instead of sending them back. A user toggle
 * sends either the WNR switch or a rebuilt beamforming settings byte. Beamforming notifications
 * refresh the byte and the boxes under the same guard. EventBus registration in the constructor
 * lasts until destroy().
 */
package com.norratix.earbuds.hearclarity.tuning;

import android.app.Activity;
import android.util.Log;
import android.widget.CompoundButton;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB;
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent;
import com.norratix.earbuds.hearclarity.databinding.ViewWnrBeamformingBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WNRBeamformingOperator implements IOperatorOpenClose, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = WNRBeamformingOperator.class.getSimpleName();
    Activity _act;
    ViewWnrBeamformingBinding _binding;
    DevObjHB _dev;

    /**
     * Raw beamforming settings byte: bit 0 is the switch and bit 1 is the mode; the other bits are
     * kept from the last read or notification and are sent back unchanged.
     */
    byte _BEAMFORMING_SETTINGS_B1;

    boolean _is_WNR_switch_on;
    boolean _is_beamforming_switch_on;
    boolean _is_beamforming_mode_on;

    /**
     * Set while the code itself changes checkboxes, so that onCheckedChanged skips those changes.
     */
    boolean _is_showing_option = false;

    public WNRBeamformingOperator(Activity act, ViewWnrBeamformingBinding binding)
    {
        _act = act;
        _binding = binding;
        _dev = DevObjHB.getDevObjHB(act);

        EventBus.getDefault().register(this);

        init_ui();
    }

    void init_ui()
    {
        _binding.checkBoxWnrSwitch.setOnCheckedChangeListener(this);
        _binding.checkBoxWnrBeamformingSwitch.setOnCheckedChangeListener(this);
        _binding.checkBoxWnrBeamformingModeControlSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void close()
    {

    }

    /**
     * Exceptions reach open(), and finally always clears the guard, even when a read fails.
     */
    void init_option() throws Exception
    {
        _is_showing_option = true;

        try
        {
            byte[] resp = _dev.send_HA_HA_command("GET_HA_WNR_SWITCH", false, (byte)25);

            // Bytes are signed, so only values 1 to 127 count as on.
            _is_WNR_switch_on = (resp[4]>0);

            resp = _dev.send_HA_HA_command("GET_BEAMFORMING_SETTINGS", false, (byte)28);
            _BEAMFORMING_SETTINGS_B1 = resp[4];
            _is_beamforming_switch_on = ((_BEAMFORMING_SETTINGS_B1&0x01)>0);
            _is_beamforming_mode_on = ((_BEAMFORMING_SETTINGS_B1&0x02)>0);

            Log.d(TAG, "_is_WNR_switch_on="+_is_WNR_switch_on);
            Log.d(TAG, "_is_beamforming_switch_on="+_is_beamforming_switch_on);
            Log.d(TAG, "_is_beamforming_mode_on="+_is_beamforming_mode_on);

            _binding.checkBoxWnrSwitch.setChecked(_is_WNR_switch_on);
            _binding.checkBoxWnrBeamformingSwitch.setChecked(_is_beamforming_switch_on);
            _binding.checkBoxWnrBeamformingModeControlSwitch.setChecked(_is_beamforming_mode_on);
        }
        finally
        {
            _is_showing_option = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        byte[] params;
        Log.i(TAG, "onCheckedChanged...");
        if(_is_showing_option)
            return;

        if(_act==null)
            return;

        try
        {
            if(buttonView.getId() == _binding.checkBoxWnrSwitch.getId())
            {
                _is_WNR_switch_on = _binding.checkBoxWnrSwitch.isChecked();

                params = new byte[1];
                // Sends one byte, 1 or 0; 0x19 is the same code as the 25 used by the GET.
                params[0] = (byte)((_is_WNR_switch_on)? 1 : 0);
                _dev.send_HA_HA_command("SET_HA_WNR_SWITCH", true, (byte)0x19, params);
            }
            else if(buttonView.getId() == _binding.checkBoxWnrBeamformingSwitch.getId() || buttonView.getId() == _binding.checkBoxWnrBeamformingModeControlSwitch.getId())
            {
                // Either beamforming box rebuilds the byte from both boxes, so one toggle never
                // drops the other bit.
                _is_beamforming_switch_on = _binding.checkBoxWnrBeamformingSwitch.isChecked();
                _is_beamforming_mode_on = _binding.checkBoxWnrBeamformingModeControlSwitch.isChecked();

                // Clears the two low bits and then sets them again; for example, 0x05 with the
                // switch off and the mode on becomes 0x04 | 0x02 = 0x06.
                _BEAMFORMING_SETTINGS_B1 &= 0xFC;
                _BEAMFORMING_SETTINGS_B1 |= (byte)(_is_beamforming_switch_on ? 0x01 : 0x00);
                _BEAMFORMING_SETTINGS_B1 |= (byte)(_is_beamforming_mode_on ? 0x02 : 0x00);

                _dev.send_HA_HA_command("SET_BEAMFORMING_SETTINGS", true, (byte)0x1C, _BEAMFORMING_SETTINGS_B1);
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void open()
    {
        try
        {
            this.init_option();
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }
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
            // Four bytes are enough because only ndt[3] is read.
            if(ndt==null || ndt.length<4)
                return;

            if((byte)(ndt[0]&0x0F) != Constants.TYPE_HA)
                return;

            // 0x1C equals the 28 used to read the settings.
            if(ndt[1]==(byte)0x1C)
            {
                _BEAMFORMING_SETTINGS_B1 = ndt[3];
                _is_beamforming_switch_on = ((_BEAMFORMING_SETTINGS_B1&0x01)>0);
                _is_beamforming_mode_on = ((_BEAMFORMING_SETTINGS_B1&0x02)>0);

                Log.d(TAG, "_BEAMFORMING_SETTINGS_B1="+_BEAMFORMING_SETTINGS_B1);
                Log.d(TAG, "_is_beamforming_switch_on="+_is_beamforming_switch_on);
                Log.d(TAG, "_is_beamforming_mode_on="+_is_beamforming_mode_on);

                _act.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The guard stops these setChecked calls from sending the notified
                            // state back to the device.
                            _is_showing_option = true;
                            _binding.checkBoxWnrBeamformingSwitch.setChecked(_is_beamforming_switch_on);
                            _binding.checkBoxWnrBeamformingModeControlSwitch.setChecked(_is_beamforming_mode_on);
                        }
                        catch(Exception e)
                        {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        finally
                        {
                            _is_showing_option = false;
                        }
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
