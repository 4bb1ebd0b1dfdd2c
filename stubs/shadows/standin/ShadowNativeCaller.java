/*
 * Routes each shadowed native of NativeCaller into the simulated cloud in place of the native
 * library: account, session and device-list calls go to the matching Cloud method, and each
 * per-device command goes to Cloud.toRobot under its native's name, with its arguments boxed in
 * the same order. RobotSettings.handle reads those boxed arguments by position through i(), which
 * turns booleans into 1 or 0. The connection and online checks return Cloud's own flags.
 * Cloud.reset runs after each test through both the @Resetter and the registered Provider, so no
 * cloud state carries from one test to the next.
 */
package standin;

import android.content.Context;

import com.welnorex.cleanrobot.nativecaller.NativeCaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the native network module libNetworkJni: every native of NativeCaller that the app calls.
 * Account and device-list calls go to Cloud, per-device commands to the selected Robot; answers come later on
 * the stand-in thread (Cloud.deliverNext). Parameter names are what the app passes (NativeCallerImpl.invokeNative).
 */
@Implements(NativeCaller.class)
public class ShadowNativeCaller {

    /** Skips System.loadLibrary("NetworkJni"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static void reset() {
        Cloud.reset();
    }

    /**
     * Has Robolectric call reset() after each test: it runs the resetters of ShadowProviders only, found through
     * META-INF/services/org.robolectric.internal.ShadowProvider (one line: standin.ShadowNativeCaller$Provider).
     */
    public static class Provider implements ShadowProvider {
        @Override
        public void reset(ClassTracker classTracker) {
            ShadowNativeCaller.reset();
        }

        @Override
        public String[] getProvidedPackageNames() {
            return new String[0];
        }

        @Override
        public Collection<Map.Entry<String, String>> getShadows() {
            return Collections.emptyList();
        }
    }

    // ---- session and network (no answer) ----

    @Implementation
    protected static void SetCallbackContext(Context context) {
    }

    @Implementation
    protected static void NetworkInit(String host, int port, String host2, int port2, boolean backstage,
                                      String cert, String key, String ca) {
        Cloud.inited = true;
    }

    @Implementation
    protected static void SetNetStatus(int type, String ssid, String ip) {
        Cloud.netType = type;
    }

    @Implementation
    protected static boolean NetConnctStatus() {
        return Cloud.connected();
    }

    @Implementation
    protected static boolean NetOnlinetStatus() {
        return Cloud.online();
    }

    @Implementation
    protected static void SetClientInfo(int clientType, String appVersion) {
        // 2027 answers with the version the cloud has published, not with the app's own
    }

    @Implementation
    protected static void SetUserInfo(int uid, String sessionId) {
        Cloud.setUser(uid, sessionId);
    }

    @Implementation
    protected static void SetDeviceWorkStatus(int workMode) {
    }

    // ---- accounts ----

    @Implementation
    protected static void UserGetAuthcode(String account, int validMethod, int clientType, int lang) {
        Cloud.authCode(account, validMethod);
    }

    @Implementation
    protected static void UserRegister(String account, String password, String code, int clientType, int lang,
                                       boolean agree) {
        Cloud.register(account, password, code);
    }

    @Implementation
    protected static void UserLogin(String account, String passwordOrCode, boolean byPassword, int clientType) {
        Cloud.login(account, passwordOrCode, byPassword);
    }

    @Implementation
    protected static void UserResetPassword(String account, String password, String code, int clientType) {
        Cloud.resetPassword(account, password, code);
    }

    @Implementation
    protected static void UserChangePassword(String password, String newPassword) {
        Cloud.changePassword(password, newPassword);
    }

    @Implementation
    protected static void UserBindEmail(String email, String code) {
        Cloud.bindEmail(email, code);
    }

    @Implementation
    protected static void UserUnBindEmail() {
        Cloud.unbindEmail();
    }

    @Implementation
    protected static void UserGetPropertyInfo() {
        Cloud.propertyInfo();
    }

    @Implementation
    protected static void UserLogout() {
        Cloud.logout();
    }

    // ---- device list, selection, app version, adding a robot ----

    @Implementation
    protected static void UserGetDeviceLists(int type) {
        Cloud.deviceList(type);
    }

    @Implementation
    protected static void UserDeleteDevice(int deviceId) {
        Cloud.deleteDevice(deviceId);
    }

    @Implementation
    protected static void ModifyDeviceNickname(int deviceId, String newName) {
        Cloud.rename(deviceId, newName);
    }

    @Implementation
    protected static void UserSetDefaultOptdevice(int deviceId) {
        Cloud.setDefault(deviceId);
    }

    @Implementation
    protected static void SelectedDeviceId(int deviceId) {
        Cloud.select(deviceId);
    }

    @Implementation
    protected static void QueryAppNewestVersion(int type, String version) {
        Cloud.appVersion();
    }

    @Implementation
    protected static void ApModeConnect(String host, String ssid, int secureType, String password) {
        Cloud.apConnect(host, ssid, secureType, password);
    }

    @Implementation
    protected static void ApModeExit() {
        Cloud.apExit();
    }

    // ---- per-device commands: handed to the selected robot (Robot.command) ----

    @Implementation
    protected static void GetDeviceWorkStatus() {
        Cloud.toRobot("GetDeviceWorkStatus");
    }

    @Implementation
    protected static void GetdeviceGlobalInfo(int deviceId) {
        Cloud.toRobot("GetdeviceGlobalInfo", deviceId);
    }

    @Implementation
    protected static void DeviceParamsSetting(int property, int value) {
        Cloud.toRobot("DeviceParamsSetting", property, value);
    }

    @Implementation
    protected static void DeviceQuietHours(int enable, int startTime, int endTime) {
        Cloud.toRobot("DeviceQuietHours", enable, startTime, endTime);
    }

    @Implementation
    protected static void DeviceSetCleanPerferenceInfo(int kind, int value) {
        Cloud.toRobot("DeviceSetCleanPerferenceInfo", kind, value);
    }

    @Implementation
    protected static void DeviceSeekLocaltion(int deviceId) {
        Cloud.toRobot("DeviceSeekLocaltion", deviceId);
    }

    @Implementation
    protected static void UserGetDeviceTime() {
        Cloud.toRobot("UserGetDeviceTime");
    }

    @Implementation
    protected static void UserSetDeviceTime(int epochSec, int tzOffsetSec, boolean repeat) {
        Cloud.toRobot("UserSetDeviceTime", epochSec, tzOffsetSec, repeat);
    }

    @Implementation
    protected static void DeviceResetDefaultSetting(int deviceId) {
        Cloud.toRobot("DeviceResetDefaultSetting", deviceId);
    }

    @Implementation
    protected static void DeviceZeroCalibration(int deviceId) {
        Cloud.toRobot("DeviceZeroCalibration", deviceId);
    }

    @Implementation
    protected static void DeviceGetAutoInstallParams() {
        Cloud.toRobot("DeviceGetAutoInstallParams");
    }

    @Implementation
    protected static void DeviceSetAutoInstallParams(int x) {
        Cloud.toRobot("DeviceSetAutoInstallParams", x);
    }

    @Implementation
    protected static void DeviceEnableUpGrade() {
        Cloud.toRobot("DeviceEnableUpGrade");
    }

    @Implementation
    protected static void DeviceCtrlVersion(int deviceId) {
        Cloud.toRobot("DeviceCtrlVersion", deviceId);
    }

    @Implementation
    protected static void DeviceAutoClean(int deviceId, int action) {
        Cloud.toRobot("DeviceAutoClean", deviceId, action);
    }

    @Implementation
    protected static void DeviceBorderClean(int deviceId, int action) {
        Cloud.toRobot("DeviceBorderClean", deviceId, action);
    }

    @Implementation
    protected static void DeviceMopFloorClean(int deviceId, int action) {
        Cloud.toRobot("DeviceMopFloorClean", deviceId, action);
    }

    @Implementation
    protected static void DeviceScrewCleanInfo(int deviceId, int action) {
        Cloud.toRobot("DeviceScrewCleanInfo", deviceId, action);
    }

    @Implementation
    protected static void DeviceAreaClean(int deviceId, int action) {
        Cloud.toRobot("DeviceAreaClean", deviceId, action);
    }

    @Implementation
    protected static void DevicePointClean(int deviceId, int action) {
        Cloud.toRobot("DevicePointClean", deviceId, action);
    }

    @Implementation
    protected static void DeviceNavigateMove(int deviceId, int mapId, int action, float x, float y, float angle) {
        Cloud.toRobot("DeviceNavigateMove", deviceId, mapId, action, x, y, angle);
    }

    @Implementation
    protected static void DeviceMapIDNavigateMove(int mapId, int type, float x, float y, float angle) {
        Cloud.toRobot("DeviceMapIDNavigateMove", mapId, type, x, y, angle);
    }

    @Implementation
    protected static void DeviceBackCharge(int deviceId, boolean start) {
        Cloud.toRobot("DeviceBackCharge", deviceId, start);
    }

    @Implementation
    protected static void DeviceManualCtrl(int deviceId, int command) {
        Cloud.toRobot("DeviceManualCtrl", deviceId, command);
    }

    @Implementation
    protected static void DeviceMapIDGetGlobalMapData(int mask) {
        Cloud.toRobot("DeviceMapIDGetGlobalMapData", mask);
    }

    @Implementation
    protected static void DeviceSetMapIDAreaCleanInfo(int mapId, int flag, int[] type, int[] id, int[] count,
                                                      float[] points, int n) {
        Cloud.toRobot("DeviceSetMapIDAreaCleanInfo", mapId, flag, type, id, count, points, n);
    }

    @Implementation
    protected static void DeviceSetMapIDVirwallListInfo(int mapId, int flag, int[] type, int[] id, int[] count,
                                                        float[] points, int n) {
        Cloud.toRobot("DeviceSetMapIDVirwallListInfo", mapId, flag, type, id, count, points, n);
    }

    @Implementation
    protected static void DeviceMapIDClearHisttoryMap() {
        Cloud.toRobot("DeviceMapIDClearHisttoryMap");
    }

    @Implementation
    protected static void PullCleanRealMapData(int mapType) {
        Cloud.toRobot("PullCleanRealMapData", mapType);
    }

    @Implementation
    protected static void DeviceGetAreaCleanInfo() {
        Cloud.toRobot("DeviceGetAreaCleanInfo");
    }

    @Implementation
    protected static void DeviceSetAreaCleanInfo(int[] ids, int[] counts, float[] points, int n) {
        Cloud.toRobot("DeviceSetAreaCleanInfo", ids, counts, points, n);
    }

    @Implementation
    protected static void DeviceGetVirwallData() {
        Cloud.toRobot("DeviceGetVirwallData");
    }

    @Implementation
    protected static void DeviceSetVirwallData(int id, int a, int b, float[] points) {
        Cloud.toRobot("DeviceSetVirwallData", id, a, b, points);
    }

    @Implementation
    protected static void DeviceSetVirwallDataExt(int[] ids, int[] types, int[] counts, float[] points, int n) {
        Cloud.toRobot("DeviceSetVirwallDataExt", ids, types, counts, points, n);
    }

    @Implementation
    protected static void GetdeviceCleanRecords() {
        Cloud.toRobot("GetdeviceCleanRecords");
    }

    @Implementation
    protected static void DeleteCleanRecordByTime(int startTime, int endTime) {
        Cloud.toRobot("DeleteCleanRecordByTime", startTime, endTime);
    }

    @Implementation
    protected static void DeleteCleanRecordByTaskid(int taskId) {
        Cloud.toRobot("DeleteCleanRecordByTaskid", taskId);
    }

    @Implementation
    protected static void UserSetdeviceOrderRecord(int deviceId, int orderid, boolean enable, boolean repeat,
                                                   int dayTime, int weekday) {
        Cloud.toRobot("UserSetdeviceOrderRecord", deviceId, orderid, enable, repeat, dayTime, weekday);
    }

    @Implementation
    protected static void UserDeletedeviceOrderRecord(int deviceId, int orderid) {
        Cloud.toRobot("UserDeletedeviceOrderRecord", deviceId, orderid);
    }
}
