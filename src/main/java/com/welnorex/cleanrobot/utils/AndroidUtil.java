package com.welnorex.cleanrobot.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

/**
 * Screen size, the app's language and restart.
 */
public class AndroidUtil {

    public static int getWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The language picked in ActivityLanguage ("zh" or "en"); when none is saved, "zh" for a Chinese
     * system locale and "en" otherwise. Never null.
     */
    public static String getAppLanguage(Context context) {
        String lan = SharedPreferenceUtil.getFromCache(context, "appConfigue", "language");
        if (lan == null || lan.isEmpty()) {
            lan = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
        }
        return lan;
    }

    /** Starts launchActivity in a new task, closing the old one. */
    public static void restartApp(Context context, Class<?> launchActivity) {
        Intent intent = new Intent(context, launchActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
