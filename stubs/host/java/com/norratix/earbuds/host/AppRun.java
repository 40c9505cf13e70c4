package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.R;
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

import java.net.ServerSocket;

/**
 * Part of the launcher stand-in: what a user does after tapping the launcher icon, run in
 * Robolectric. The application starts, then SplashActivity as the launcher intent starts it; on a
 * first run the privacy dialog shows and "agree" is tapped; MainActivity follows and each of its
 * tabs is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setConfigDns(configServer());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        Screens.save("privacy-dialog", splash.get(), privacy);
        privacy.findViewById(R.id.tv_sure).performClick();
        idle();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        String[] names = {"main-home", "main-audiometry", "main-mine"};
        for (int i = 0; i < names.length; i++) {
            tabs.selectTab(tabs.getTabAt(i));
            idle();
            Screens.save(names[i], main.get(), null);
        }
        main.pause().stop().destroy();
    }

    /** The config server's address: nothing listens there until a config stand-in is started. */
    private static String configServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return "http://127.0.0.1:" + free.getLocalPort() + "/";
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
