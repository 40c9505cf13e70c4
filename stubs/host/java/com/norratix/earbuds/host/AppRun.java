package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.activity.AboutActivity;
import com.norratix.earbuds.hearclarity.activity.DeviceListActivity;
import com.norratix.earbuds.hearclarity.activity.GuideActivity;
import com.norratix.earbuds.hearclarity.activity.MainActivity;
import com.norratix.earbuds.hearclarity.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Part of the launcher stand-in: what a user does after tapping the launcher icon, run in
 * Robolectric with the config server stand-in on loopback. The application starts, then
 * SplashActivity as the launcher intent starts it; on a first run the privacy dialog shows and
 * "agree" is tapped; MainActivity follows (Home filled from the remote config) and each tab is
 * shown; a second start goes straight to MainActivity; adding a device goes through the brand/model
 * lists, the permission dialog and the pairing guide; the Mine tab opens About; the hearing tests
 * run ({@link HearingWalk}); the device search connects the earbuds stand-in and Home's controls
 * are used ({@link EarbudsWalk}); Settings, tuning and the HA screens ({@link SettingsWalk}); the
 * firmware update ({@link OtaWalk}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Process start: the providers the manifest declares are created before any activity.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
        ConfigServer server = new ConfigServer(ConfigServer.DEFAULT_ROOT);
        app.setConfigDns(server.start());
        try {
            ActivityController<MainActivity> main = startApp(app);
            Intent search = addDevice(main.get());
            mine(main.get());
            HearingWalk.run(main.get());
            // The pairing guide's device search connects the earbuds; MainActivity (singleTask) is
            // then the task's root again, with the device.
            main.pause().stop().destroy();
            MainActivity home = EarbudsWalk.run(main.get(), search).get();
            SettingsWalk.run(home);
            OtaWalk.run(home);
        } finally {
            server.stop();
        }
    }

    private static ActivityController<MainActivity> startApp(MyApplication app) throws Exception {
        ActivityController<SplashActivity> splash = launch(app);
        Dialog privacy = ShadowDialog.getLatestDialog();
        Screens.save("privacy-dialog", splash.get(), privacy);
        privacy.findViewById(R.id.tv_sure).performClick();
        idle();

        ActivityController<MainActivity> main = follow(splash.get(), MainActivity.class);
        EarbudsWalk.waitFor("the remote config", () -> !app.getBrandList().isEmpty());
        SystemClock.sleep(300);
        idle();
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        String[] names = {"main-home", "main-audiometry", "main-mine"};
        for (int i = names.length - 1; i >= 0; i--) {
            tabs.selectTab(tabs.getTabAt(i));
            idle();
            Screens.save(names[i], main.get(), null);
        }

        // The second start: consent is kept, so the splash goes straight on to MainActivity.
        ActivityController<SplashActivity> again = launch(app);
        System.out.println("second start opens " + shadowOf(again.get()).getNextStartedActivity().getComponent()
                .getShortClassName() + " without the privacy dialog");
        return main;
    }

    /** Home's add button, a model and a device of the lists, the permission dialog, the guide. */
    private static Intent addDevice(MainActivity main) throws Exception {
        main.findViewById(R.id.tvAddDevice).performClick();
        ActivityController<DeviceListActivity> list = follow(main, DeviceListActivity.class);
        RecyclerView models = list.get().findViewById(R.id.rvModels);
        RecyclerView devices = list.get().findViewById(R.id.rvDevices);
        waitForImages();
        Screens.save("device-list", list.get(), null);
        models.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForImages();
        Screens.save("device-list-second-model", list.get(), null);
        models.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Screens.save("permission-dialog", list.get(), ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Thread.sleep(700); // a second tap on the same row counts only after the app's click delay
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        ActivityController<GuideActivity> guide = follow(list.get(), GuideActivity.class);
        waitForImages();
        Screens.save("pairing-guide", guide.get(), null);
        guide.get().findViewById(R.id.tvBluetoothPairing).performClick();
        idle();
        Intent settings = shadowOf(guide.get()).getNextStartedActivity(); // the latest first
        Intent search = shadowOf(guide.get()).getNextStartedActivity();
        System.out.println("pairing opens " + search.getComponent().getShortClassName() + " and " + settings.getAction());
        return search;
    }

    /** The Mine tab: About, then the privacy and user agreement links. */
    private static void mine(MainActivity main) throws Exception {
        main.findViewById(R.id.vAbout).performClick();
        ActivityController<AboutActivity> about = follow(main, AboutActivity.class);
        Screens.save("about", about.get(), null);
        main.findViewById(R.id.vPrivacy).performClick();
        main.findViewById(R.id.vUserAgreement).performClick();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("Mine opens " + (next.getComponent() != null ? next.getComponent().getShortClassName()
                    : next.getAction() + " " + next.getData()));
        }
    }

    public static ActivityController<SplashActivity> launch(MyApplication app) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle();
        return splash;
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the image loader time to fetch and show images: real time, and frames drawn. */
    private static void waitForImages() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }
}
