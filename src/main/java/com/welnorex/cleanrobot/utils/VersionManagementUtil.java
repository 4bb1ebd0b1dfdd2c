package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's own version and comparisons of dotted firmware versions.
 * Firmware rule: from 2.0.0 on a robot keeps a memory map and opens ActivityHomeNew2, older firmware
 * opens ActivityHomeNew; auto-install of upgrades comes with 2.1.0.
 */
public class VersionManagementUtil {
    private static final String MEMORY_MAP_VERSION = "2.0.0";
    private static final String AUTO_UPGRADE_VERSION = "2.1.0";

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion(Context context) {
        PackageInfo pi = info(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo pi = info(context);
        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * Compares dotted numbers part by part (missing parts count as 0): >0 when a is newer, 0 when equal,
     * <0 when older. Quotes and other non-digits are dropped; null or "" is the lowest version.
     */
    public static int compareVersion(String a, String b) {
        String[] x = parts(a), y = parts(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(x, i), num(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String[] parts(String v) {
        return v == null ? new String[0] : v.replaceAll("[^0-9.]", "").split("\\.");
    }

    private static long num(String[] p, int i) {
        return i < p.length && !p[i].isEmpty() ? Long.parseLong(p[i]) : 0;
    }

    public static boolean isMemoryMapVersion(String deviceVersion) {
        return compareVersion(deviceVersion, MEMORY_MAP_VERSION) >= 0;
    }

    public static boolean isAutoUpgradeVersion(String deviceVersion) {
        return compareVersion(deviceVersion, AUTO_UPGRADE_VERSION) >= 0;
    }
}
