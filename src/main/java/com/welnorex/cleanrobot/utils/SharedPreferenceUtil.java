package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's private SharedPreferences files (file and key names are the callers').
 */
public class SharedPreferenceUtil {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Stores a String, an int or a boolean under its own type. */
    public static void saveToCache(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** The stored String, or "" when absent. */
    public static String getFromCache(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static int getFromCache(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static boolean getFromCache(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    /** Removes one key; def only marks it as an int key. */
    public static void clearCache(Context context, String file, String key, int def) {
        prefs(context, file).edit().remove(key).apply();
    }

    /** Empties the whole file. */
    public static void clearShareCache(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
