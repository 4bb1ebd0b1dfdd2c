/*
 * Collects app-wide values in static fields: server hosts and ports, product details, and a long
 * run of string constants whose text mostly equals their field name. A few of them differ from
 * their field name, so the string value, not the field name, is what matches anything stored or
 * looked up under it. Five of the fields are mutable statics shared across the whole process with
 * no synchronization, so whichever code assigns one last sets its value for everyone.
 */
package com.welnorex.cleanrobot.utils;

public class UrlInfo {
    /**
     * 是否是中文版本
     */
    public static boolean isChineseVersion = true;

    /**
     * 网络地址相关信息
     */
    public static final String CMD_HOST = "cmd.robot.example";
    /**
     * The command host has a plain port and a separate TLS port, PORT_SSL; the map data has its
     * own TLS port below.
     */
    public static final int CMD_PORT = 4020;
    public static final int PORT_SSL = 5020;

    public static final int PORT_SSL_MAP = 5030;

    public static final String HOST_LOCAL = "172.18.39.238";
    public static final int LOCAL_PORT = 8111;

    /**
     * MAP_HOST holds the same host text as HOST_LOCAL but is paired with a different port.
     */
    public static final String MAP_HOST = "172.18.39.238";
    public static final int MAP_PORT = 4030;


    /**
     * 商品相关信息
     */

    public static int deviceType;//商品类型

    public static final String DEVICE_WHITE = "SCLDS2";

    /**
     * 设备热点名称前缀
     */
    public static String wifi_ssid_prefix = "CleanBot-";

    /**
     * 是否同意隐私协议
     */
    public static final String agreePrivate = "agreePrivate";

    /**
     * 地图相关数据
     */
    public static final String historyMap = "historyMap";
    /**
     * Each map entry has its own distinct key text, so history maps and the charging position are
     * stored apart.
     */
    public static final String chargePositionMap = "chargePositionMap";


    /**
     * 更新相关
     */
    public static final String newVersion = "newVersion";


    /**
     * 本地IP
     */
    public static final String mLocalIp = "mLocalIp";
    /**
     * The two local-IP entries use different key strings, so they never overwrite each other.
     */
    public static final String sLocalIp = "sLocalIp";

    /**
     * 设备、用户本身的数据
     */

    public static final String systemVersion = "systemVersion";
    public static final String user = "user";
    public static final String uid = "uid";
    /**
     * Unlike the neighbouring constants, this field is mutable, starts empty, and holds the
     * account itself rather than a key name.
     */
    public static String user_account = "";//用户的账号
    public static final String sessionid = "sessionid";
    public static final String ssid = "ssid";
    public static final String password = "password";
    public static final String dftDev = "dftDev";//默认设备
    public static final String volume = "volume";
    public static final String voiceMode = "voiceMode";
    public static final String repeatClean = "repeatClean";//设备参数的配置重复清扫
    public static final String ecoMode = "ecoMode";//设备参数的配置省电模式
    public static final String firstPlan = "firstPlan";//是否是第一次添加计划
    public static final String deviceList = "deviceList";
    public static final String weeks = "weeks";
    /**
     * The value is kept as text, not as an int, so comparisons must use string equality.
     */
    public static String factoryID = "1005";

    public static final String twiceEnable = "twiceEnable";
    public static final String wuraoEnable = "wuraoEnable";
    public static final String historyMapEnable = "historyMapEnable";
    public static final String brokenEnable = "brokenEnable";
    public static final String carpetTurboEnable = "carpetTurboEnable";
    public static final String forceUpgrade = "forceUpgrade";
    public static final String autoInstall = "autoInstall";
    public static final String packageSize = "packageSize";
    public static final String otaPackageVersion = "otaPackageVersion";

    public static final String QR_code = "QR_code";
    public static final String versionCode = "versionCode";
    public static final String isFirstDevice = "isFirstDevice";//判断是否是首次添加设备
    /**
     * The stored text starts with a lowercase c, unlike the field name.
     */
    public static final String CacheDevId = "cacheDevId";
    public static final String nickname = "nickname";
    /**
     * The link ends with an empty query parameter, so a package name has to be appended before it
     * is used.
     */
    public static final String mAppDownUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=";
    public static final String isFirstClean = "isFirstClean";


    public static final String mobile = "mobile";
    public static final String email = "email";
    public static final String remoteUrl = "remoteUrl";//远程地址
    /***
     * 保存和地图相关参数
     */
    public static final String globalMap = "globalMap";//全局地图
    public static final String planTimeFile = "planTimeFile";//计划时间文件

    /**
     * CONFIG配置，需要一次性加载到内存中的参数
     */
    public static final String appConfigue = "appConfigue";
    public static final String cleanRobot = "cleanRobot";
    public static final String serverUrl = "serverUrl";
    /**
     * The stored texts here are language and is_force, without the app_ prefix that the field
     * names carry.
     */
    public static final String app_language = "language";
    public static final String app_is_force = "is_force";
    public static final String user_info = "user_info";
    public static final String protocol = "protocol";
}
