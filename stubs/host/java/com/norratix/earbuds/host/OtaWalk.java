package com.norratix.earbuds.host;

import static com.norratix.earbuds.host.EarbudsWalk.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager;
import com.norratix.earbuds.hearclarity.MyApplication;
import com.norratix.earbuds.hearclarity.OtaBleActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.activity.MainActivity;
import com.norratix.earbuds.hearclarity.activity.SettingActivity;
import com.norratix.earbuds.hearclarity.dialog.CommonDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the launcher stand-in: the firmware update (jobs 7 and 12) as a user does it, from Home
 * with the earbuds connected. Settings checks for an update, the newer version
 * is taken and downloaded, and the OTA screen opens; the earbuds' BLE OTA side ({@link OtaEarbuds},
 * a left/right pair) is found and the update is started. The update stops where the app sends
 * frames whose bytes it hides (OTA_CMD_SET_LOAD_INFO): the screen shows the error. Then, with the
 * earbuds off, a search finds nothing; a broken zip is picked; back in Settings the earbuds are
 * reconnected.
 */
public final class OtaWalk {

    private OtaWalk() {
    }

    public static void run(MainActivity main) throws Exception {
        // Frames only as the clock moves: the loading dialog's endless spin would keep the main
        // looper busy for good otherwise.
        ShadowChoreographer.setPaused(true);
        try {
            walk(main);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    private static void walk(MainActivity main) throws Exception {
        main.getHomeFragment().getBinding().goToTuning.performClick();
        SettingActivity setting = AppRun.follow(main, SettingActivity.class).get();
        save("settings", setting);
        setting.getBinding().tvOta.performClick();
        waitFor("the new version dialog", 10, () -> dialog() != null);
        save("settings-new-version", setting);
        dialog().getBinding().tvSure.performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("the images downloaded", 10, () -> (next[0] = nextForResult(setting, OtaBleActivity.class.getName())) != null);

        // Off the classic link, the earbuds show their BLE OTA side.
        String name = MyApplication.instance.getDeviceName();
        OtaEarbuds left = new OtaEarbuds(name, "00:11:22:AA:BB:01", OtaEarbuds.LEFT_PRIMARY, 1, 0, 0, 3);
        OtaEarbuds right = new OtaEarbuds(name, "00:11:22:AA:BB:02", OtaEarbuds.RIGHT_SECONDARY, 1, 0, 0, 3);
        ActivityController<OtaBleActivity> ota = Robolectric.buildActivity(OtaBleActivity.class, next[0].intent).setup();
        TextView info = ota.get().findViewById(R.id.textview_device_info);
        waitFor("both earbuds linked", 30, () -> info.getText().toString().contains("GRS Connected"));
        save("ota-pair-found", ota.get());

        ota.get().findViewById(R.id.button_update).performClick();
        waitFor("the update running", 10, () -> ota.get().findViewById(R.id.progressBar_h).isShown());
        save("ota-updating", ota.get());
        waitFor("the update's end", 90, () -> dialog() != null);
        save("ota-update-stopped", ota.get());
        System.out.println("the left earbud got " + left.received.size() + " frames, OTA mode " + left.otaMode
                + ", load region " + left.loadRegion.size() + " bytes");
        dialog().getBinding().tvSure.performClick();

        left.close();
        right.close();
        ota.get().findViewById(R.id.button_search).performClick();
        waitFor("the search's end", 30, () -> dialog() != null);
        save("ota-no-device-found", ota.get());
        dialog().getBinding().tvSure.performClick();

        pick(ota.get(), zip(ota.get(), "update.zip", 60, "HC-Pro_A1_left.img"));
        waitFor("the bad file's error", 5, () -> dialog() != null);
        save("ota-bad-file", ota.get());
        dialog().getBinding().tvSure.performClick();

        ota.get().findViewById(R.id.ivBack).performClick();
        ota.pause().stop().destroy();
        shadowOf(setting).receiveResult(next[0].intent, Activity.RESULT_CANCELED, null);
        waitFor("the earbuds reconnected", 10, () -> BluetoothDeviceManager.getInstance(setting, false).getConnectedDevice() != null);
        save("settings-reconnected", setting);
    }

    /** A zip of the served images, cut to length bytes when length > 0 (as an interrupted download leaves it). */
    public static File zip(Context context, String name, int length, String... images) throws IOException {
        File zip = new File(context.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String image : images) {
                out.putNextEntry(new ZipEntry(image));
                out.write(Files.readAllBytes(new File(ConfigServer.DEFAULT_ROOT, image).toPath()));
            }
        }
        if (length > 0) {
            Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), length));
        }
        return zip;
    }

    /** Picks the file in the OTA screen's "select file" choice, as the system's document picker returns it. */
    public static void pick(OtaBleActivity ota, File file) {
        ota.findViewById(R.id.radioButton_image_from_select_file).performClick();
        Intent picker = nextForResult(ota, Intent.ACTION_OPEN_DOCUMENT).intent;
        shadowOf(ota).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The next activity started for a result that is the named one (or for the named action), passing older ones. */
    public static ShadowActivity.IntentForResult nextForResult(Activity from, String name) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (name.equals(next.intent.getAction())
                    || next.intent.getComponent() != null && name.equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Saves the screen with the message dialog over it, once a few frames have drawn it. */
    private static void save(String name, Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.save(name, activity, dialog());
    }

    /** The message dialog showing now, or null. */
    public static CommonDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CommonDialog && dialog.isShowing() ? (CommonDialog) dialog : null;
    }
}
