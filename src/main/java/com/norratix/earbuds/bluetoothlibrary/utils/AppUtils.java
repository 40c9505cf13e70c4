package com.norratix.earbuds.bluetoothlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for the library. Only the application context is kept, so no
 * Activity leaks.
 */
public class AppUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
