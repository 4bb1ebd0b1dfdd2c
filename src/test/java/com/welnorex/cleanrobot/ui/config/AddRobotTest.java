/*
 * Walks a logged-in user through adding robots over Wi-Fi, with Robolectric shadows standing in
 * for the phone's Wi-Fi, DHCP and connectivity state. joinWifi rewrites that state and broadcasts
 * CONNECTIVITY_ACTION; joinInSettings wraps it in the pause-to-resume cycle of a trip to the
 * system settings. toWifiScreen and sendWifi chain the screens in order: guide, home Wi-Fi form,
 * hotspot step, and back to the home network. The tests cover two successful adds, a wrong
 * password counted up to the app's limit, and the GPS prompt after location is granted.
 */
package com.welnorex.cleanrobot.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a robot over Wi-Fi: guide, home Wi-Fi, the robot's hotspot in AP mode, then the robot in the list. */
@RunWith(RobolectricTestRunner.class)
public class AddRobotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private Launch phone;

    /** The phone joins this Wi-Fi network (its gateway 192.168.x.1), or is on mobile data with Wi-Fi off (null). */
    private void joinWifi(String ssid, int x) {
        // Wi-Fi is turned off when ssid is null, so the app sees mobile data as the active
        // network.
        wifi.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Written in the little-endian layout DhcpInfo uses: for x = 4 this gives 0x0104A8C0, that
        // is 192.168.4.1.
        dhcp.gateway = 0x0100A8C0 | x << 16;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo.DetailedState s = ssid == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED;
        // The network counts as connected only when an SSID is given; the same NetworkInfo also
        // becomes the active network.
        NetworkInfo net = ShadowNetworkInfo.newInstance(s, ConnectivityManager.TYPE_WIFI, 0, true, s == NetworkInfo.DetailedState.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(ssid != null ? net : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // Without this broadcast, screens that are already open would not see the change until
        // they check again on their own.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The user leaves the app for the phone's Wi-Fi settings, joins this network there and comes back. */
    private void joinInSettings(String ssid) throws Exception {
        // The activity goes through pause, stop, restart, start and resume around the network
        // change, so code that checks Wi-Fi on resume sees the new network.
        Activity a = phone.current();
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        joinWifi(ssid, 4);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        phone.idle(100);
    }

    /** From the device list's add button to the home Wi-Fi screen, after the guide's countdown. */
    private void toWifiScreen(int addButton) throws Exception {
        phone.click(addButton, 300);
        // The guide's button stays disabled until its countdown ends; 4 s of phone time lets it
        // finish.
        phone.idle(4000);
        assertTrue(phone.current().findViewById(R.id.guide_rl_guide).isEnabled());
        phone.click(R.id.guide_rl_guide, 300);
        phone.click(R.id.guide_btn_next, 300);
        assertTrue(phone.current() instanceof ActifityConfigWifi);
    }

    /** Types the home Wi-Fi password, goes on, and joins the robot's hotspot as the screen asks. */
    private void sendWifi(String password, String hotspot) throws Exception {
        // The form is pre-filled with the SSID of the network the phone is on, which must already
        // be HomeNet.
        assertEquals("HomeNet", phone.text(R.id.wifi_device_et_ssid));
        ((EditText) phone.current().findViewById(R.id.wifi_device_et_psw)).setText(password);
        phone.click(R.id.net_setting_btn, 300);
        assertTrue(phone.current() instanceof ActivityConfigingAP3);
        phone.click(R.id.ap3_btn_wifi, 300);
        joinInSettings(hotspot);
        // Time for the robot to be sent the home Wi-Fi details while the phone is on its hotspot.
        phone.idle(5000);
        joinWifi("HomeNet", 1); // the phone goes back to the home network
        phone.idle(500);
    }

    @Test
    public void addTwoRobots() throws Exception {
        // The user starts on mobile data with Wi-Fi off, so the network setting button starts
        // disabled.
        joinWifi(null, 1);
        phone = Users.loggedIn("13800000001", "secret1");
        phone.click(R.id.device_list_ll_no_device, 300);
        assertTrue(phone.current() instanceof ActivityNoWifiNetSetting);
        assertFalse(phone.current().findViewById(R.id.net_setting_btn).isEnabled());
        joinWifi("HomeNet", 1);
        phone.idle(100);
        assertTrue(phone.current().findViewById(R.id.net_setting_btn).isEnabled());
        toWifiScreen(R.id.net_setting_btn);
        sendWifi("home2024", "CleanBot-16A2");
        assertTrue(phone.current() instanceof ActivityDeviceList);
        // The robot joined on hotspot CleanBot-16A2 is listed under this title.
        assertEquals("CB16A2000001", phone.text(R.id.devicelist_tv_title));
        // The second add starts from the list's add button, because the list is no longer empty.
        toWifiScreen(R.id.devicelist_rl_add);
        sendWifi("home2024", "CleanBot-23C7");
        ViewPager pager = phone.current().findViewById(R.id.devicelist_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordRefusedAndCounted() throws Exception {
        joinWifi("HomeNet", 1);
        phone = Users.loggedIn("13800000001", "secret1");
        toWifiScreen(R.id.device_list_ll_no_device);
        // AppCache.times is static and is read before the attempt, so the check uses a difference
        // rather than a fixed value.
        int before = AppCache.times;
        // home2025 is not the home password home2024, so the robot refuses and the phone stays on
        // the Wi-Fi form.
        sendWifi("home2025", "CleanBot-16A2");
        assertTrue(phone.current() instanceof ActifityConfigWifi);
        assertEquals(before + 1, AppCache.times);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong password"));
        // Repeats the wrong password until the failure count reaches 3; the next press then gives
        // up and goes back to the device list.
        while (AppCache.times < 3) {
            sendWifi("home2025", "CleanBot-16A2");
        }
        phone.click(R.id.net_setting_btn, 300);
        assertTrue(phone.current() instanceof ActivityDeviceList);
        assertEquals(phone.current().getString(R.string.pl_scan_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedLocationWithGpsOffAsksToOpenIt() throws Exception {
        joinWifi("HomeNet", 1);
        phone = Users.loggedIn("13800000001", "secret1");
        // Location is denied, and GPS off, before the Wi-Fi screen opens, so that screen asks for
        // the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        toWifiScreen(R.id.device_list_ll_no_device);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the user allows it
        int granted = PackageManager.PERMISSION_GRANTED;
        // Request code 1 with both results granted, as the system would answer after the user
        // allows it.
        phone.current().onRequestPermissionsResult(1, ActifityConfigWifi.PERMISSIONS, new int[]{granted, granted});
        // With the permission granted but GPS off, the screen shows the prompt to open GPS.
        assertTrue(phone.texts().contains(phone.current().getString(R.string.open_gps)));
    }
}
