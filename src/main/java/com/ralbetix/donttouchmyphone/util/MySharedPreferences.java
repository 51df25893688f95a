/*
 * Static helpers that open the same private preferences file on each call and read or write one
 * typed value. Writes use apply, so they update the in-memory copy at once and reach disk later.
 */
package com.ralbetix.donttouchmyphone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, so that what a screen saves the service reads.
 */
public class MySharedPreferences {

    private static SharedPreferences getPreferences(Context context) {
        // The file name is fixed, so any Context opens the same file. MODE_PRIVATE keeps it to
        // this app.
        return context.getSharedPreferences("donttouchmyphone_preferences", Context.MODE_PRIVATE);
    }

    public static boolean readBooleanFromPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanToPreference(Context context, String key, boolean value) {
        // apply returns before the disk write, but a read right after already sees the new value,
        // which the tests rely on.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int readIntFromPreference(Context context, String key, int defaultValue) {
        // Reading a key that was saved with another type throws ClassCastException rather than
        // returning the default.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveIntToPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static float readFloatFromPreference(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static void saveFloatToPreference(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static String readFromPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }
}
