package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Stand-in for the phone's launcher icon: boots the app in Robolectric (the host) as the phone
 * does, with the config server stand-in on 127.0.0.1 and the earbuds stand-in paired and in range,
 * and writes what the first screen shows (a PNG and its texts) under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        File[] old = Screens.OUT.listFiles();
        for (File file : old != null ? old : new File[0]) {
            file.delete();
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("First screen written to " + Screens.OUT.getAbsolutePath());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void boot() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Process start: the providers the manifest declares are created before any activity.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
        ConfigServer server = new ConfigServer(ConfigServer.DEFAULT_ROOT);
        app.setConfigDns(server.start());
        EarbudsLink earbuds = EarbudsLink.pair(new Earbuds("HC-Pro", "00:11:22:AA:BB:CC"));
        try {
            ActivityController<SplashActivity> splash = launch(app);
            Screens.save("first-screen", splash.get(), ShadowDialog.getLatestDialog());
        } finally {
            earbuds.close();
            server.stop();
        }
    }

    /** Starts SplashActivity from the launcher intent, as the phone's launcher does. */
    public static ActivityController<SplashActivity> launch(MyApplication app) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }
}
