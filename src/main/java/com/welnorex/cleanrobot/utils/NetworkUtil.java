/*
 * Wraps the platform connectivity and Wi-Fi services to report the current network kind, read the
 * connected Wi-Fi name and address, scan for access points, and build and join Wi-Fi
 * configurations. The constructor fetches both system services once, and every later call goes
 * through them. getSSID refreshes the cached connection info that getIPAddress reads, so the
 * address stays 0 until getSSID has run. getNetworkType can call getSSID itself when the active
 * network is a VPN. startScan fills the list that getWifiList returns, and createWifiInfo builds
 * the configuration that addNetwork registers and enables.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivevo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * getDeviceNetType maps the platform's many network types onto these three values.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;

    private ConnectivityManager mConnectivityManager;
    /**
     * startScan replaces this list object rather than filling it, so a reference taken earlier
     * keeps pointing at the old results.
     */
    public List<ScanResult> mWifiList = new ArrayList<>();
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private List<WifiConfiguration> mWifiConfiguration;

    public NetworkUtil(Context context) {
        //获取系统服务
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both casts assume the context supplies these service types; the results are stored
        // without null checks, and each method below uses them directly.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * wifi是否开启
     *
     * @return
     */
    public boolean isEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 获取SSID
     *
     * @return
     */
    public String getSSID() {
        // Each call overwrites the shared mWifiInfo, which is what getIPAddress later reads.
        mWifiInfo = mWifiManager.getConnectionInfo();

        // Any Wi-Fi state other than enabled skips the name lookup, and the method returns the
        // empty string.
        boolean mIsWifi = mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

        String mConnectSSID = "";

        if (mIsWifi) {
            // A null connection info gives the text NULL, which passes both checks below and is
            // returned as is.
            String mWifiInfoSsid = mWifiInfo == null ? "NULL" : mWifiInfo.getSSID();
            if (mWifiInfoSsid.contains("\"")) {
                // If a double quote appears anywhere in the name, the first and last characters
                // are dropped and the rest is trimmed; for example, a quoted Home becomes Home.
                mWifiInfoSsid = mWifiInfoSsid.substring(1, mWifiInfoSsid.length() - 1).trim();
            }
            // The platform reports this placeholder when the name is unavailable; it is turned
            // into the empty string.
            if (!TextUtils.equals(mWifiInfoSsid, "<unknown ssid>")) {
                mConnectSSID = mWifiInfoSsid;
            }
        }
        return mConnectSSID;
    }

    /**
     * 获取IP
     *
     * @return
     */
    public int getIPAddress() {
        // Returns the address from the connection info cached by the last getSSID call, or 0 if
        // getSSID has never run.
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    /**
     * 从int转成String
     *
     * @return
     */
    public static String intToIp(int i) {
        // The lowest byte becomes the first octet; for example, 0x0100A8C0 gives 192.168.0.1.
        // Shift binds tighter than the mask, so the last term means (i >> 24) & 0xFF, and the
        // masks keep negative inputs valid.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取网络信息的type
     *
     * @return
     */
    public int getNetworkType() {
        NetworkInfo mNetworkInfo = null;
        int type = NETWORK_TYPE_NONE;

        // From API 23 the active network is looked up first and then its info; older versions ask
        // for the active network info directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = mConnectivityManager.getActiveNetwork();
            if (network != null) {
                LogUtils.i(TAG, "network : " + network.toString());
                mNetworkInfo = mConnectivityManager.getNetworkInfo(network);
            } else {
                LogUtils.i(TAG, "network is null !");
            }

        } else {
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        }

        // The result stays NETWORK_TYPE_NONE both when no info is available and when the network
        // exists but is not connected.
        if (mNetworkInfo == null) {
            LogUtils.i(TAG, "networkInfo is null !");
        } else {
            LogUtils.i(TAG, "networkInfo : " + mNetworkInfo.toString());
            NetworkInfo.State state = mNetworkInfo.getState();
            if (!mNetworkInfo.isConnected()) {
                LogUtils.i(TAG, "Network state = " + state);
            } else {
                LogUtils.i(TAG, "networkInfo.getType() : " + mNetworkInfo.getType());
                type = getDeviceNetType(mNetworkInfo.getType());
            }
        }
        return type;
    }

    private int getDeviceNetType(int type) {
        switch (type) {
            // -1 is the only input that maps to none here.
            case -1:
                return NETWORK_TYPE_NONE;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_TYPE_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_TYPE_WIFI;
            // For a VPN the kind is inferred from Wi-Fi: an empty name from getSSID means mobile,
            // anything else means Wi-Fi; as a side effect, this call refreshes mWifiInfo.
            case ConnectivityManager.TYPE_VPN:
                if (TextUtils.isEmpty(getSSID())) {
                    // 未连接上wifi
                    return NETWORK_TYPE_MOBILE;
                }
                return NETWORK_TYPE_WIFI;
            // Any other type, such as Ethernet or Bluetooth, is reported as mobile.
            default:
                return NETWORK_TYPE_MOBILE;
        }
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        Log.e(TAG, "startScan: -------------------------------------------" + mWifiManager.isWifiEnabled());
        // The scan request runs asynchronously, so the results read on the next line are the
        // latest ones available and can come from an earlier scan.
        mWifiManager.startScan();

        mWifiList = mWifiManager.getScanResults();

        Log.e(TAG, "startScan: " + mWifiManager.toString());

        Log.e(TAG, "startScan: mWifiList  " + mWifiList.toString());

        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    /**
     * 所有WIFI的信息
     *
     * @return
     */
    public List<ScanResult> getWifiList() {
        // Before the first startScan this is the empty list created with the field; afterwards it
        // is whatever list the Wi-Fi manager returned.
        return mWifiList;
    }

    /**
     * 添加并打开网络
     *
     * @return
     */
    public boolean addNetwork(WifiConfiguration mWifiConfiguration) {
        // The platform returns -1 when the configuration cannot be added; enabling that id then
        // fails, and the method returns false.
        int mWifiId = mWifiManager.addNetwork(mWifiConfiguration);

        // Passing true asks the platform to disable the other networks, so that this one is the
        // one it tries to join.
        boolean status = mWifiManager.enableNetwork(mWifiId, true);

        // Writes the configured networks to storage so that the new entry survives a restart.
        mWifiManager.saveConfiguration();

        return status;
    }

    /**
     * 获得WIFI配置
     *
     * @param SSID
     * @param pw
     * @param type
     * @return
     */
    public WifiConfiguration createWifiInfo(String SSID, String pw, int type) {

        // This local variable shadows the field of the same name, so building a configuration
        // leaves the list cached by startScan untouched.
        WifiConfiguration mWifiConfiguration = new WifiConfiguration();
        mWifiConfiguration.allowedAuthAlgorithms.clear();
        mWifiConfiguration.allowedGroupCiphers.clear();
        mWifiConfiguration.allowedKeyManagement.clear();
        mWifiConfiguration.allowedPairwiseCiphers.clear();
        mWifiConfiguration.allowedProtocols.clear();
        // 指定对应的SSID
        mWifiConfiguration.SSID = "\"" + SSID + "\"";
        /**
         * 加密类型：
         * 1:WEP  2:WEP(共享密钥)  3:WPA_PSK  其他:无密码
         */
        if (type == 1) // WEP
        {
            // A password wrapped in double quotes is treated as text, not hex; the key goes in
            // slot 0, and the transmit index points at that slot.
            mWifiConfiguration.wepKeys[0] = "\"" + pw + "\"";
            mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mWifiConfiguration.wepTxKeyIndex = 0;

        } else if (type == 2) // WEP(共享密钥)
        {
            // Type 2 marks the network as hidden and uses shared-key authentication, allowing all
            // four group ciphers.
            mWifiConfiguration.hiddenSSID = true;
            mWifiConfiguration.wepKeys[0] = "\"" + pw + "\"";
            mWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mWifiConfiguration.wepTxKeyIndex = 0;
        } else if (type == 3) // WPA_PSK
        {
            // For example, createWifiInfo("Lab", "pw123", 3) yields a quoted SSID and a quoted
            // passphrase, with TKIP and CCMP allowed as both pairwise and group ciphers.
            mWifiConfiguration.preSharedKey = "\"" + pw + "\"";
            mWifiConfiguration.hiddenSSID = true;
            mWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            mWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            mWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        // For any type other than 1, 2 or 3, the configuration comes back with all five bit sets
        // cleared and no key set.
        return mWifiConfiguration;
    }

}
