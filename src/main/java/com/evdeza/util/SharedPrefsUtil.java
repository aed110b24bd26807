/*
 * Static helpers that read and write single string, int or boolean entries in a named private
 * SharedPreferences file, fetching the file by name on every call.
 */
package com.evdeza.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String file, String key, String value) {
        // apply() writes to disk in the background, yet a getValue made right after already sees
        // the new value.
        sp(context, file).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String file, String key, int value) {
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String file, String key, boolean value) {
        sp(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getValue(Context context, String file, String key, String defValue) {
        return sp(context, file).getString(key, defValue);
    }

    public static int getValue(Context context, String file, String key, int defValue) {
        // If the key holds a value of another type, getInt throws ClassCastException instead of
        // returning defValue.
        return sp(context, file).getInt(key, defValue);
    }

    public static boolean getValue(Context context, String file, String key, boolean defValue) {
        return sp(context, file).getBoolean(key, defValue);
    }
}
