// Stand-in for AutoLayout (com.zhy.autolayout), which no registry here serves: only what the app calls.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Holds the design size (manifest meta-data design_width/design_height, else 1080x1920) and the
 * screen size that layouts are scaled between.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg sInstance = new AutoLayoutConifg();
    private boolean useDeviceSize;
    private int mDesignWidth, mDesignHeight, mScreenWidth, mScreenHeight;

    public static AutoLayoutConifg getInstance() {
        return sInstance;
    }

    /** Measure the whole display (status and navigation bars included), not only the app's area. */
    public AutoLayoutConifg useDeviceSize() {
        useDeviceSize = true;
        return this;
    }

    public void init(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mDesignWidth = meta == null ? 1080 : meta.getInt("design_width", 1080);
        mDesignHeight = meta == null ? 1920 : meta.getInt("design_height", 1920);
        DisplayMetrics dm = new DisplayMetrics();
        if (useDeviceSize) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }
}
