package com.welnorex.cleanrobot.utils;

import java.util.Vector;

/**
 * Session state shared by every screen: the logged-in user and the selected robot.
 */
public class AppCache {
    public static int uid;
    public static String sessionId = "";
    /** Selected robot id, -1 = none. */
    public static int did = -1;
    /** Saved and restored with the instance state; the same id as did. */
    public static int devId = -1;
    public static String alia = "";
    public static String devsn = "";
    /** Firmware version of the selected robot (may carry JSON quotes). */
    public static String version = "";
    public static String ctrlVersion = "";
    public static String appVersion = "";
    public static int deviceType;
    /** The robot's control lock is held (3015 ok); written by the native and UI threads. */
    public static volatile boolean isConnected;
    /** Failed Wi-Fi configuration attempts. */
    public static int times;
    public static Vector<Integer> wallId = new Vector<>();
    public static Vector<float[]> wallInfo = new Vector<>();

    /** Back to the state of a fresh start (account expired). */
    public static void init() {
        uid = 0;
        sessionId = "";
        did = devId = -1;
        alia = devsn = version = ctrlVersion = "";
        deviceType = 0;
        isConnected = false;
        times = 0;
        wallId.clear();
        wallInfo.clear();
    }
}
