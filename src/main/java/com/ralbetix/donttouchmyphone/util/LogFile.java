/*
 * Sends debug lines to logcat under one fixed tag, which the tests read back by that tag.
 */
package com.ralbetix.donttouchmyphone.util;

import android.util.Log;

public class LogFile {

    public static final String TAG = "DontTouchMyPhone";

    public static void write(String line) {
        Log.d(TAG, line);
    }
}
