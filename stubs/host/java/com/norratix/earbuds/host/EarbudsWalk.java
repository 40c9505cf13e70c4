package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Devices;
import com.norratix.earbuds.hearclarity.DeviceSearchActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.activity.MainActivity;
import com.norratix.earbuds.hearclarity.databinding.FragmentHomeBinding;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Part of the launcher stand-in: jobs 5 and 6 as a user does them, from the guide's pairing button
 * on. The earbuds' stand-in is paired in the system's Bluetooth settings, the device search lists
 * it, a tap connects it, Home shows it and its controls are used; changes made on the earbuds show
 * on Home. The earbuds stay connected afterwards.
 */
public final class EarbudsWalk {

    private EarbudsWalk() {
    }

    public static ActivityController<MainActivity> run(Activity from, Intent deviceSearchIntent) throws Exception {
        // MainActivity is singleTask and the root of the task under the guide: the search screen's
        // intent comes back to this instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(from, MainActivity.class)).setup().pause().stop();
        // Frames come with the clock (16 ms a frame) instead of at once: the search screen's spinner
        // asks for frames without end, which would keep the main looper from ever idling.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        try {
            walk(main, deviceSearchIntent);
            return main;
        } finally {
            ShadowChoreographer.setPostFrameCallbackDelay(0);
        }
    }

    private static void walk(ActivityController<MainActivity> main, Intent deviceSearchIntent) throws Exception {
        ActivityController<DeviceSearchActivity> search =
                Robolectric.buildActivity(DeviceSearchActivity.class, deviceSearchIntent).setup();
        save("device-search", search.get(), null);

        // The guide opened the system's Bluetooth settings over the search: the earbuds (named as
        // the config lists them) are paired there, then the user comes back.
        search.pause();
        if (Devices.devicesList.isEmpty()) {
            Devices.devicesList.add("HC-Pro");
        }
        EarbudsLink link = EarbudsLink.pair(new Earbuds(Devices.devicesList.get(0), "00:11:22:AA:BB:CC"));
        search.resume();
        RecyclerView list = search.get().findViewById(R.id.device_found_recycler_view);
        waitFor("the earbuds in the list", () -> list.findViewHolderForAdapterPosition(0) != null);
        save("device-search-earbuds", search.get(), null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        waitFor("MainActivity with the device", () -> (next[0] = shadowOf(search.get()).getNextStartedActivity()) != null);
        search.pause();
        main.newIntent(next[0]).restart().resume();
        search.stop().destroy();
        save("home-device", main.get(), null);

        useHome(main.get(), link.earbuds);
    }

    /** The Home controls, each waited for until the earbuds hold what was set. */
    private static void useHome(MainActivity activity, Earbuds earbuds) throws Exception {
        FragmentHomeBinding home = activity.getHomeFragment().getBinding();
        home.haSwitch.performClick();
        waitFor("the HA switch on the earbuds", () -> earbuds.get(Earbuds.HA, 0x15)[0] == (home.haSwitch.isChecked() ? 1 : 0));
        save("home-ha-switch", activity, null);
        home.switchMixing.performClick();
        waitFor("the mixing switch on the earbuds", () -> earbuds.get(Earbuds.HA, 0x30)[0] == (home.switchMixing.isChecked() ? 1 : 0));
        save("home-mixing", activity, null);

        show(home.vBgVolume);
        pressVolume(home, home.ivLeftVolumeAdd, earbuds, 12);
        save("home-left-volume-at-count", activity, null);
        pressVolume(home, home.ivRightVolumeReduce, earbuds, 12);
        save("home-right-volume-at-1", activity, null);
        home.volumeOnOffSwitch.performClick();
        waitFor("the sync on the earbuds", () -> earbuds.get(Earbuds.HA, 0x04)[0] == 1);
        pressVolume(home, home.ivRightVolumeAdd, earbuds, 2);
        save("home-volume-synced", activity, null);

        RecyclerView modes = home.modeSelector;
        show(modes);
        modes.findViewHolderForAdapterPosition(modes.getAdapter().getItemCount() - 1).itemView.performClick();
        waitFor("the mode on the earbuds", () -> earbuds.get(Earbuds.HA, 0x05)[0] == modes.getAdapter().getItemCount() - 1);
        save("home-mode", activity, null);

        // Changed on the earbuds: battery, levels, volume, mode and HA switch.
        show(home.rlDevices);
        earbuds.changeBattery(55, 60);
        earbuds.changeLevels(3, 4);
        earbuds.changeVolume(6, 9);
        earbuds.changeMode(1);
        earbuds.changeHaSwitch(true);
        waitFor("the earbuds' changes on Home", () -> home.rightBatteryText.getText().toString().startsWith("60")
                && number(home.tvRightVolume) == 10 && home.haSwitch.isChecked());
        save("home-changed-on-earbuds", activity, null);
    }

    /** Saves the screen once its answers and animations have come (0.4 s). */
    static void save(String name, Activity activity, Dialog dialog) throws IOException {
        for (int i = 0; i < 25; i++) {
            idle();
        }
        Screens.save(name, activity, dialog);
    }

    /** Scrolls Home until the view is on screen, as a user does. */
    private static void show(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
    }

    /** Presses a volume button times times, each time waiting until the earbuds hold the volume shown. */
    public static void pressVolume(FragmentHomeBinding home, View button, Earbuds earbuds, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            button.performClick();
            waitFor("the volume on the earbuds", () -> {
                byte[] volume = earbuds.get(Earbuds.HA, 0x1D);
                return volume[0] + 1 == number(home.tvLeftVolume) && volume[1] + 1 == number(home.tvRightVolume);
            });
        }
    }

    public static int number(TextView view) {
        return Integer.parseInt(view.getText().toString());
    }

    /** Runs the main thread until done holds, at most 10 s; the earbuds answer on their own thread. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 10, done);
    }

    /** Runs the main thread until done holds, at most seconds s; the earbuds and the app work on other threads. */
    public static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Runs the main thread's due work and one frame's worth of the clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
