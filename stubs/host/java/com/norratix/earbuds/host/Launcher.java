package com.norratix.earbuds.host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the phone's launcher icon: boots the app in Robolectric (the host) and walks it as a
 * user does (see {@link AppRun}), writing a PNG and the texts of each screen under target/run/.
 */
public class Launcher {

    public static void main(String[] args) {
        File[] old = Screens.OUT.listFiles();
        for (File file : old != null ? old : new File[0]) {
            file.delete();
        }
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("Screens written to " + Screens.OUT.getAbsolutePath());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
