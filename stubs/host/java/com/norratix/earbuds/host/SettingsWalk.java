package com.norratix.earbuds.host;

import static com.norratix.earbuds.host.EarbudsWalk.save;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norratix.earbuds.hearclarity.DeviceSettingsHaActivity;
import com.norratix.earbuds.hearclarity.ModeDetailActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.activity.SettingActivity;
import com.norratix.earbuds.hearclarity.tuning.TuningActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Part of the launcher stand-in: jobs 7 (but the update), 11 and the custom controls as a user
 * does them, from Home with the earbuds connected ({@link EarbudsWalk}): Settings, tuning, the
 * model key and version, the HA settings screen and a mode's detail. Nothing is restored or
 * unbound, so the earbuds stay connected.
 */
public final class SettingsWalk {

    private SettingsWalk() {
    }

    public static void run(Activity mainWithDevice) throws Exception {
        // Frames come with the clock, as in EarbudsWalk: the loading dialog spins without end.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        try {
            walk(mainWithDevice);
        } finally {
            ShadowChoreographer.setPostFrameCallbackDelay(0);
        }
    }

    private static void walk(Activity mainWithDevice) throws Exception {
        mainWithDevice.findViewById(R.id.goToTuning).performClick();
        Intent intent = shadowOf(mainWithDevice).getNextStartedActivity();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        save("settings", setting.get(), null);

        setting.get().findViewById(R.id.goToTuning).performClick();
        ActivityController<TuningActivity> tuning = Robolectric.buildActivity(TuningActivity.class,
                shadowOf(setting.get()).getNextStartedActivity()).setup();
        save("tuning", tuning.get(), null);
        tuning.get().findViewById(R.id.button_volume_index_l_plus).performClick();
        tuning.get().findViewById(R.id.check_box_wnr_beamforming_mode_control_switch).performClick();
        save("tuning-changed", tuning.get(), null);
        tuning.pause().stop().destroy();

        setting.get().findViewById(R.id.tvOta).performLongClick();
        EarbudsWalk.waitFor("the model key", () -> OtaWalk.dialog() != null);
        save("settings-model-key", setting.get(), OtaWalk.dialog());
        OtaWalk.dialog().dismiss();

        ActivityController<DeviceSettingsHaActivity> ha = Robolectric.buildActivity(DeviceSettingsHaActivity.class,
                new Intent(intent).setClass(mainWithDevice, DeviceSettingsHaActivity.class)).setup();
        save("ha-settings", ha.get(), null);
        View tiles = ha.get().findViewById(R.id.mode_selector);
        tiles.findViewById(R.id.scene_detail_btn).performClick();
        ActivityController<ModeDetailActivity> detail = Robolectric.buildActivity(ModeDetailActivity.class,
                shadowOf(ha.get()).getNextStartedActivity()).setup();
        detail.get().findViewById(R.id.mfa_left_switch).findViewById(R.id.switch_container).performClick();
        save("mode-detail", detail.get(), null);
        detail.pause().stop().destroy();
        // Leaving the HA screen by its back button would disconnect the earbuds: it is only closed.
        ha.pause().stop().destroy();
        setting.pause().stop().destroy();
    }
}
