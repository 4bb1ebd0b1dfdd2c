/*
 * Shows the user's robot device list and keeps it in step with the native network layer. initViews
 * registers this activity as the bridge callback, pushes network status and login details to
 * NativeCaller if it reports them missing, then asks for the device list (command 2012) and the
 * newest app version. Replies come back through NetMessage: the device list is parsed with Gson,
 * and runnables posted to the NativeCallerImpl handler replace the shared BridgeService.devices,
 * refresh DeviceListView and save a copy to storage. A version reply that is newer than the
 * installed one goes through mHandler to show an optional or forced update dialog.
 */
package com.welnorex.cleanrobot.ui.device_list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

/**
 * 项目名称:CleanRobot-android<br>
 * 类描述:设备列表界面<br>
 */
public class ActivityDeviceList extends BaseActivity {
    /**
     * Created in initViews if missing, recreated inside the posted runnables if still null, and
     * destroyed and set to null in onDestroy.
     */
    private DeviceListView deviceListView;
    /**
     * Reused for the optional update prompt and for any other dialog built from this activity.
     */
    private MyDialog myDialog;
    private static final String TAG = "Robot/" + ActivityDeviceList.class.getSimpleName();
    private boolean mIsGetList = false;
    /**
     * Built lazily on the first forced-update prompt and kept, so showing it again only calls
     * show().
     */
    private Dialog dialogUpdateAppForce;

    /**
     * Set from the 2027 reply and read later by mHandler; the value 1 selects the forced dialog,
     * any other value the optional one.
     */
    private int is_force;
    private String app_version;
    private NetworkUtil mNetworkUtil;
    /**
     * Only message 1 is handled, and it is queued by the 2027 branch of NetMessage when the server
     * version is newer, so the dialog is shown from this handler's message loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (is_force == 1) {
                    showDialogUpdateAppForce();
                } else {
                    showDialogUpdateApp();
                }
            }
        }
    };

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initViews() {
        // Makes this activity the receiver of NetMessage callbacks; onResume registers it again so
        // that coming back to this screen restores delivery.
        BridgeService.setMessageCallbackInterface(this);
        setContentView(R.layout.activity_device_list);
        // Adds this activity to the application's list, which onResume walks to finish every other
        // activity.
        RobotApplication.getInstance().addActivity(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        // Null guards keep the existing view and dialog if initViews runs on an instance that
        // already has them.
        if (deviceListView == null) {
            deviceListView = new DeviceListView(this, null);
        }

        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        mNetworkUtil = new NetworkUtil(this);

        // Loads the starting device state before any network request is sent.
        deviceListView.initDevices();
        // 网络连接异常 重连
        if (!(NativeCaller.NetConnctStatus())) {
            Log.e(TAG, "initViews: 网络连接失败  重连  ");

            // Sends the current network type, SSID and IP to the native layer, then sleeps one
            // second so the status logged next can reflect the reconnect.
            NetworkUtil wifiUtils = new NetworkUtil(this);
            NativeCaller.SetNetStatus(mNetworkUtil.getNetworkType(), wifiUtils.getSSID(), wifiUtils.intToIp(wifiUtils.getIPAddress()));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "initViews: 网络已经连接好  USER_GET_DEVICE_LIST   NetConnctStatus：" + NativeCaller.NetConnctStatus());

        // If the native layer is not online, the cached uid and sessionId are sent as user info,
        // again followed by a one-second pause.
        if (!NativeCaller.NetOnlinetStatus()) {
            Log.d(TAG, "initViews:   SetUserInfo  " + AppCache.sessionId + "   ,     " + AppCache.uid);
            NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, "initViews: 是否上线" + NativeCaller.NetOnlinetStatus());

        // The extra defaults to false, so the list is requested unless the caller sets isGetList
        // to true.
        boolean isGetList = getIntent().getBooleanExtra("isGetList", false);
        Log.e(TAG, "initViews: -----    isGetList " + isGetList);
        if (!isGetList) {

            // The parameter list comes from the shared NativeCallerImpl, and the device type is
            // appended to it as a string.
            ArrayList listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add(UrlInfo.deviceType + "");
            // 2012: USER_GET_DEVICE_LIST
            NativeCallerImpl.getInstance().invokeNative(this, 2012, listParams);


        }
        // Integer.parseInt throws NumberFormatException if UrlInfo.factoryID is not a decimal
        // number.
        NativeCaller.QueryAppNewestVersion(Integer.parseInt(UrlInfo.factoryID), AppCache.appVersion);


    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
        Log.d(TAG, "_device_list;;;    ;; onResume: --------------------------------");

        // Every activity in the application's list other than instances of this class is finished,
        // so this screen becomes the only one left.
        for (Activity activity : RobotApplication.getInstance().activitys) {
            if (!(activity instanceof ActivityDeviceList)) {
                activity.finish();
                Log.e(TAG, "onResume: 清除掉 " + activity.getClass().getSimpleName());
            }
        }
        Log.i(TAG, "onResume: ");

        // Clears the shared connection flag each time the list comes back into view.
        AppCache.isConnected = false;

    }

    @Override
    public void NetMessage(int rs_cmd, int ms, String errstr, byte[] body, int body_len) {
        // The inherited rsp is checked only after the super call; a null rsp or a non-zero ms
        // drops the message with no further handling.
        super.NetMessage(rs_cmd, ms, errstr, body, body_len);

        if (null == rsp)
            return;
        if (ms != 0) { // session or network error
            return;
        }

        Log.e(TAG, "_device_list;;;   NetMessage result = " + rsp.getResult() + " rsp.getErrstr = " + rsp.getErrstr() + " rs_cmd = " + rs_cmd);
        // Result 13002 ends handling for every command, and result 10014 empties the shared device
        // list before the command switch runs.
        if (rsp.getResult() == 13002) {

            return;
        }
        if (rsp.getResult() == 10013) {
            Log.i(TAG, "_device_list;;;    ----------------");
        }
        if (rsp.getResult() == 10014) {
            BridgeService.devices.clear();
        }

        switch (rs_cmd) {
            case 2012: // USER_GET_DEVICE_LIST

                if (rsp.getResult() == 13002) {
                    return;
                }
                if (rsp.getResult() == 0) {
                    Log.i(TAG, "_device_list;;;    ;;USER_GET_DEVICE_LIST 111");
                    // If info or its devlist member is missing, the Gson lookup yields null and
                    // the loop throws NullPointerException, which sends control to the no-device
                    // branch below.
                    final ArrayList<Device> list = new ArrayList<Device>();
                    try {
                        JsonArray jsonarr = rsp.getInfo().getAsJsonArray(
                                "devlist");
                        for (JsonElement s : jsonarr) {
                            JsonObject jobj = s.getAsJsonObject();
                            Device device = new Gson().fromJson(jobj,
                                    Device.class);
                            list.add(device);

                        }
                        // The parsed list is final and local, and the shared list is only cleared
                        // and refilled inside this posted runnable.
                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BridgeService.devices.clear();

                                BridgeService.devices.addAll(list);
                                Log.i(TAG, "_device_list;;;    ;;开启注册旅程333 list = " + BridgeService.devices.size());
                                if (deviceListView == null) {
                                    deviceListView = new DeviceListView(ActivityDeviceList.this, null);
                                }
                                deviceListView.hasDevice();


                                // Any exception from refreshing the adapter is caught and ignored,
                                // so a failed refresh does not stop the runnable.
                                try {
                                    if (deviceListView.adapter != null) {
                                        deviceListView.adapter.notifyDataSetChanged();
                                    }


                                } catch (Exception e) {

                                }

                            }
                        });

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // On a parse failure the shared list is emptied and the view switches to
                        // its no-device state.
                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BridgeService.devices.clear();
                                if (deviceListView == null) {
                                    deviceListView = new DeviceListView(ActivityDeviceList.this, null);
                                }

                                deviceListView.noDevice();

                                if (deviceListView != null) {

                                    if (deviceListView.adapter != null) {

                                        deviceListView.adapter.notifyDataSetChanged();
                                    }
                                }
                                Log.i(TAG, "_device_list;;;    ;; Exception noDevice");
                            }
                        });
                    } finally {
                        // Posted last, after the success or failure runnable on the same handler,
                        // so it runs once either of them has updated BridgeService.devices.
                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                Log.i(TAG, "_device_list;;;    ;; Exception finally 线程：" + Thread.currentThread().getName());
                                // With at least one device, the connection hint is hidden and the
                                // enter-or-help button is enabled.
                                if (!BridgeService.devices.isEmpty()) {

                                    deviceListView.title_tv_know_connect.setVisibility(View.INVISIBLE);
                                    deviceListView.devicelist_btn_in_or_howto_connect.setEnabled(true);

                                }
                                // Entries are cloned before their status is changed so the live
                                // list keeps its online state; for example, statuses [1, 0] are
                                // saved as [0, 0].
                                if (!BridgeService.devices.isEmpty()) {
                                    // save a copy with online devices stored as offline
                                    final ArrayList<Device> list = new ArrayList<>();
                                    for (Device de : BridgeService.devices
                                            ) {
                                        list.add(de.clone());
                                    }
                                    for (Device de : list
                                            ) {
                                        if (de.getStatus() == 1) {
                                            de.setStatus(0);
                                        }
                                    }
                                    SerializUtil.serializ(list, ActivityDeviceList.this, "deviceList");
                                } else {

                                    // An empty list is also written under the same key, replacing
                                    // any list saved earlier.
                                    SerializUtil.serializ(BridgeService.devices, ActivityDeviceList.this, "deviceList");
                                }
                                if (!BridgeService.devices.isEmpty()) {
                                    Log.i(TAG, "_device_list;;;    ;;adapter.notifyDataSetChanged");

                                    try {
                                        // The pager is rebuilt and the current page kept when it
                                        // is still in range; with page 3 and two devices, 3 < 2
                                        // fails and the view resets to page 0.
                                        deviceListView.initViewPager();
                                        if (deviceListView.getCurrentPage() < BridgeService.devices.size()) {
                                            deviceListView.pagerListener.onPageSelected(deviceListView.getCurrentPage());
                                        } else {
                                            deviceListView.setCurrentPage(0);
                                            deviceListView.pagerListener.onPageSelected(0);
                                        }

                                        if (deviceListView.adapter != null) {

                                            deviceListView.adapter.notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    }

                } else {
                    // request the device list again
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NativeCaller.UserGetDeviceLists(UrlInfo.deviceType);
                        }
                    }, 0);
                    return;
                }

                break;


            case 2014: // USER_DEL_DEVICE
                // Only a successful delete reply updates the view, and this also runs through the
                // shared handler.
                if (rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "_device_list;;;    ;;USER_DEL_DEVICE deleteDevice");
                            if (deviceListView != null) {
                                deviceListView.deleteDevice();
                            }
                        }
                    });

                }

                break;

            case 2027: // QUERY_APP_NEWEST_VERSION
                if (rsp.getResult() == 0) {

                    // Both fields are read directly from info; an empty version string is replaced
                    // with "0" before it is compared.
                    app_version = rsp.getInfo().get("app_version").getAsString();
                    is_force = rsp.getInfo().get("is_force").getAsInt();

                    if (app_version.isEmpty()) {
                        app_version = "0";
                    }

                    String currentVersion = VersionManagementUtil.getVersion(this);
                    Log.e(TAG, "_device_list;;;   NetMessage: currentVersion" + currentVersion + "   app_version;  " + app_version);
                    if (app_version != null) {

                        Log.e(TAG, "_device_list;;;   NetMessage: " + VersionManagementUtil.compareVersion(app_version, currentVersion));
                        // A positive compareVersion result means the server version is newer: the
                        // dialog message is queued and is_force is cached; otherwise the cached
                        // is_force entry is cleared.
                        if (VersionManagementUtil.compareVersion(app_version, currentVersion) > 0) {
                            mHandler.sendEmptyMessage(1);
                            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "is_force", is_force);
                        } else {
                            SharedPreferenceUtil.clearCache(this, "cleanRobot", "is_force", 1);
                        }
                    }

                }

                break;
        }
    }


    /**
     * Cancel only dismisses the dialog, while OK dismisses it and opens a VIEW intent to the store
     * page built from this app's package name.
     */
    private void showDialogUpdateApp() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice),
                getResources().getString(R.string.has_new_version), true);
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();

            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        myDialog.show();
    }

    /**
     * Not cancelable, and its button opens the store page without dismissing the dialog, so it
     * stays up when the user returns to the app.
     */
    private void showDialogUpdateAppForce() {
        if (dialogUpdateAppForce == null) {
            dialogUpdateAppForce = new Dialog(this);
            dialogUpdateAppForce.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUpdateAppForce.setContentView(R.layout.dialog_user_kickoutl);
            dialogUpdateAppForce.setCancelable(false);


            Button dialog_kickout_btn_ok = dialogUpdateAppForce.findViewById(R.id.dialog_cp_btn_kik);
            TextView dialog_kickout_txt = dialogUpdateAppForce.findViewById(R.id.dialog_kickout_tv_msg);
            dialog_kickout_btn_ok.setText(R.string.ensure);
            dialog_kickout_txt.setText(R.string.has_new_version);
            dialog_kickout_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });

        }
        dialogUpdateAppForce.show();

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * On models not in the exception list, Back opens the home screen and returns true, so this
     * activity is not finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !notSupportKeyCodeBack()) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back keeps its default behaviour only when Build.MODEL matches one of these three model
     * strings.
     */
    private boolean notSupportKeyCodeBack() {
        return "3GW100".equals(android.os.Build.MODEL) || "3GW101".equals(android.os.Build.MODEL) || "3GC101".equals(android.os.Build.MODEL);
    }

    /**
     * Selects the last device page; with an empty device list the index passed is -1.
     */
    public void setCurrentPage() {

        deviceListView.pagerListener.onPageSelected(BridgeService.devices.size() - 1);


    }

    /**
     * Dialogs are dismissed and the view destroyed, and the fields are set to null so this
     * activity keeps no references to them.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "_device_list;;;    ;; onDestroy");
        super.onDestroy();

        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }

        if (dialogUpdateAppForce != null) {
            dialogUpdateAppForce.dismiss();
            dialogUpdateAppForce = null;
        }

        if (deviceListView != null) {
            deviceListView.destroy();
            deviceListView = null;
        }

        System.gc();
    }


}
