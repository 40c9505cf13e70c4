package com.norratix.earbuds.hearclarity.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Small shared helpers.
 */
public class Utility {

    /**
     * The date of timestamp (milliseconds since the epoch) in the user's short date format.
     */
    public static String DateInString(Context context, long timestamp) {
        return DateFormat.getDateFormat(context).format(new Date(timestamp));
    }
}
