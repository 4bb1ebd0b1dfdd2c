/*
 * Collects the phone's current Wi-Fi SSID and a typed password, then hands them to
 * ActivityConfigingAP3 together with the phone's IP for robot network setup. At start it asks for
 * location permission. Once that is granted it asks for GPS to be on. Each request uses a
 * non-cancelable dialog whose Cancel closes the screen, and returning from either settings screen
 * comes back through onActivityResult, which repeats the check. While the screen is resumed, a
 * connectivity receiver feeds onNetChange: it jumps to ActivityNoWifiNetSetting when Wi-Fi is lost
 * and re-reads the SSID when Wi-Fi returns. The last SSID and password are stored in the
 * "appConfigue" preferences and refilled when the same SSID is seen again.
 */
package com.welnorex.cleanrobot.ui.config;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.PermissionsChecker;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActifityConfigWifi extends BaseActivity implements NetChangeBroadcast.NetEvent{

    private final static String TAG = "Robot/" + ActifityConfigWifi.class.getSimpleName();

    private ImageView net_wifi_setting_pre;
    private TextView wifi_device_et_ssid;
    private EditText wifi_device_et_psw;
    private Button net_setting_btn;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private String ssid, password;
    private LinearLayout ll_back;
    /**
     * Raw IP from WifiInfo, stored low byte first; sLocalIp is its dotted form from intToIp, and
     * both are passed to ActivityConfigingAP3 as extras.
     */
    private int mLocalIp;
    private String sLocalIp;

    private ConnectivityManager connManager = null;
    private NetworkInfo networkInfo = null;
    /**
     * The last saved SSID and password, read back by updateWifiInfo; the password is restored only
     * when the saved SSID equals the current one.
     */
    private String cache_ssid, cache_psw;
    /**
     * Set once the no-Wi-Fi screen has been started, so repeated non-Wi-Fi broadcasts do not start
     * it again. The next Wi-Fi status clears it.
     */
    private boolean noWifiScreenStarted = false;
    /**
     * One Dialog field shared by the GPS prompt and the permission prompt. Each builder shows a
     * non-null instance unchanged, so whichever prompt was built first keeps being shown until one
     * of its buttons dismisses it and sets the field back to null.
     */
    private Dialog myDialog;
    private NetChangeBroadcast mNetChangeBroadcast;

    /**
     * Android6.0之后需要动态申请权限
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final int REQUEST_CODE = 0; // 系统权限管理页面的参数
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int GPS_REQUEST_CODE = 2;  //开启GPS
    /**
     * Both permissions are requested together, but requestLocationPermission tests only the first
     * entry, and onRequestPermissionsResult reacts only to a denial of that entry.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,  //获取WIFI权限
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_net_wifi_setting);
        Log.d(TAG, "initViews: WIFI设置界面");
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        RobotApplication.getInstance().addActivity(this);

        wifi_device_et_ssid = findViewById(R.id.wifi_device_et_ssid);
        wifi_device_et_psw = findViewById(R.id.wifi_device_et_psw);
        net_setting_btn = findViewById(R.id.net_setting_btn);
        ll_back = findViewById(R.id.ll_back);
        net_wifi_setting_pre = findViewById(R.id.net_wifi_setting_pre);

        // The permission and GPS checks run each time this screen is created, not on each resume.
        requestLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads Wi-Fi directly on each resume, which picks up a network chosen in system settings
        // while this screen was paused.
        updateWifiInfo();
        // Registered on each resume and unregistered in onPause.
        registerNetworkReceiver();
    }

    @Override
    public void onNetChange(int connectStatus) {
        // Only NETWORK_TYPE_WIFI counts as Wi-Fi connected. noWifiScreenStarted limits the jump to
        // once per loss of that status.
        if (connectStatus != NetworkUtil.NETWORK_TYPE_WIFI && !noWifiScreenStarted) {
            noWifiScreenStarted = true;
            //不是WIFI连接时，跳转到无WIFI界面
            Intent mIntent = new Intent(ActifityConfigWifi.this, ActivityNoWifiNetSetting.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an ActivityNoWifiNetSetting already in the task is
            // brought forward and the activities above it are closed, rather than a second copy
            // being stacked.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        } else if (connectStatus == NetworkUtil.NETWORK_TYPE_WIFI) {
            //重新读取网络状态
            noWifiScreenStarted = false;
            updateWifiInfo();
        }
    }

    @Override
    protected void setListeners() {
        net_setting_btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        net_wifi_setting_pre.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.net_setting_btn:
                //需要电源输入正确密码
                password = wifi_device_et_psw.getText().toString().trim();
                // ssid is filled only by updateWifiInfo, so the button does nothing until a
                // connected Wi-Fi network has been read.
                if (TextUtils.isEmpty(ssid)) return;


                // The pair is saved before the retry check and the Chinese-character check, so it
                // is cached even when configuration does not start.
                SharedPreferenceUtil.saveToCache(ActifityConfigWifi.this, "appConfigue", "ssid", ssid);
                SharedPreferenceUtil.saveToCache(ActifityConfigWifi.this, "appConfigue", "password", password);

                Log.i(TAG, "config_;;;  times = " + AppCache.times);

                // Once three or more attempts are counted, the counter returns to 0 and the user
                // is sent to the device list to scan again instead of configuring. For example,
                // times 3 gives the toast and opens ActivityDeviceList, while times 2 continues
                // below.
                if (AppCache.times >= 3) {
                    Intent intent = new Intent(ActifityConfigWifi.this, ActivityDeviceList.class);
                    AppCache.times = 0;
                    Log.i(TAG, "config_;;;  times = " + AppCache.times + "  网络配置失败，请重新配置网络");
                    RobotToast.getInsance().show(getString(R.string.pl_scan_again));
                    startActivity(intent);
                } else {
                    // Configuration is refused when either the SSID or the trimmed password
                    // contains a character in the range isContainChina checks, for example an SSID
                    // of Home家.
                    if (isContainChina(ssid) || isContainChina(wifi_device_et_psw.getText().toString().trim())) {
                        RobotToast.getInsance().show(getString(R.string.chiese_wifi_name));
                        return;
                    }
                    Intent intent = new Intent(ActifityConfigWifi.this, ActivityConfigingAP3.class);
                    intent.putExtra("ssid", ssid);
                    // The password sent is the trimmed field text, so spaces typed at either end
                    // are not passed on.
                    intent.putExtra("password", password);
                    intent.putExtra("mLocalIp", mLocalIp);
                    intent.putExtra("sLocalIp", sLocalIp);
                    startActivity(intent);
                }
                break;
            case R.id.net_wifi_setting_pre:
                // Opens system Wi-Fi settings; onResume reads the chosen network on return.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;

        }
    }

    /**
     * 开启gps
     */
    private void openGPSSettings() {
        //判断gps是否打开，没有打开则弹出对话框
        if (!checkGPSIsOpen()) {
            showDialogOpenGPS();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings, GPS is checked again, so the prompt reappears until GPS is
        // on or the user cancels.
        if (requestCode == GPS_REQUEST_CODE) {
            openGPSSettings();
        }
        // Back from the app details page, the permission is checked again, and if it is now
        // granted the GPS check follows.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            requestLocationPermission();
        }
    }

    /**
     * Android6.0之后需要动态申请权限
     * 检查位置权限
     */
    private void requestLocationPermission() {
        // 缺少权限时, 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the fine-location permission is tested; when it is already granted, the GPS
            // check runs directly. Below API 23, neither the request nor the GPS check happens.
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                openGPSSettings();
            }
        }
    }

    /**
     * 检查GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is tested; network-based location being on still counts as closed
        // here.
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * 提示
     */
    private void showDialogOpenGPS() {
        // A non-null myDialog is shown unchanged, so a permission prompt still held in the field
        // would be shown instead of this text.
        if (myDialog == null) {
            myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.dialog_my);
            // Not cancelable, so Back or an outside tap cannot dismiss it and the user must pick
            // one of the two buttons.
            myDialog.setCancelable(false);
            Button myDialogBtnCancel = myDialog.findViewById(R.id.my_dialog_btn_cancel);
            Button myDialogBtnOk = myDialog.findViewById(R.id.my_dialog_btn_ok);
            TextView title = myDialog.findViewById(R.id.my_dialog_title);
            TextView tvMsg = myDialog.findViewById(R.id.my_dialog_tv_msg);
            tvMsg.setText(R.string.open_gps);
            title.setText(R.string.notice);
            myDialogBtnOk.setText(R.string.go_to_set);
            myDialogBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result arrives in onActivityResult with GPS_REQUEST_CODE, which runs the
                    // GPS check again.
                    startActivityForResult(intent, GPS_REQUEST_CODE);

                    if (myDialog != null) {
                        myDialog.dismiss();
                        // Clearing the field lets the next call build a fresh dialog.
                        myDialog = null;
                    }
                }
            });
            myDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                    // Declining to open GPS closes this screen.
                    finish();

                }
            });

        }
        myDialog.show();
    }

    /**
     * 关闭系统自带的弹窗,监听返回
     *
     * @param requestCode 请求码
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //第一次拒绝之后再次点击进入权限时，系统不再提示，requestCode仍为1 permissions为空
        //其他情况grantResults不为空
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The length checks guard the empty arrays. Only a denial of the first permission
            // opens the dialog. Any other result re-reads Wi-Fi, since the SSID may not have been
            // readable before the grant, and a grant then checks GPS as requestLocationPermission
            // does.
            if (permissions.length > 0 && grantResults.length > 0
                    && TextUtils.equals(permissions[0], PERMISSIONS[0]) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //点击禁止时关闭系统权限弹框，点完应用也不退出，只有重启应用
                showPermissionDialog();
            } else {
                //Android6.0的状态可能有问题,手动刷新wifi名称
                updateWifiInfo();
                if (grantResults.length > 0) {
                    openGPSSettings();
                }
            }
        }
    }

    /**
     * 全部权限是否授权
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResult) {
        for (int grant : grantResult) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示
     */
    private void showPermissionDialog() {
        if (myDialog == null) {
            myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.dialog_my);
            myDialog.setCancelable(false);
            Button myDialogBtnCancel = myDialog.findViewById(R.id.my_dialog_btn_cancel);
            Button myDialogBtnOk = myDialog.findViewById(R.id.my_dialog_btn_ok);
            TextView title = myDialog.findViewById(R.id.my_dialog_title);
            TextView tvMsg = myDialog.findViewById(R.id.my_dialog_tv_msg);
            tvMsg.setText(R.string.device_location_permission);
            title.setText(R.string.notice);
            myDialogBtnOk.setText(R.string.go_to_set);
            myDialogBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this app's details page; on return, onActivityResult re-runs
                    // requestLocationPermission through PERMISSION_REQUEST_CODE.
                    startPermissionsActivity();
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                }
            });
            myDialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                    // Declining to grant the permission closes this screen.
                    finish();

                }
            });

        }
        myDialog.show();
    }

    /**
     * 启动应用的设置
     */
    private void startPermissionsActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI naming this app, so the details page opens for this app.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            // A failure to open the page is only logged, and the caller still dismisses the dialog
            // afterwards.
            LogUtils.e(TAG, "startPermissionsActivity Exception : " + e);
        }
    }

    private void updateWifiInfo() {
        try {
            connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Wi-Fi network type is checked, so a mobile data connection does not count.
            // Any exception in this method, including one caused by a null result here, is caught
            // below and leaves the fields and the SSID view as they were.
            networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Log.d(TAG, "config_;;;  connected: " + networkInfo.isConnected());

            // When Wi-Fi is not connected, ssid and the IP fields keep any earlier values.
            if (!networkInfo.isConnected()) {// 为设备连接网络
                Log.d(TAG, "config_;;;   为设备连接网络");
                return;
            }

            mWifiInfo = mWifiManager.getConnectionInfo();//可能获取不到
            if (mWifiInfo == null) return;
            mLocalIp = mWifiInfo.getIpAddress();
            sLocalIp = intToIp(mLocalIp);
            Log.d(TAG, "config_;;; sLocalIp = " + sLocalIp);
            ssid = mWifiInfo.getSSID();// 获得ssid
            // The platform reports a readable SSID wrapped in double quotes, so a reported value
            // of Home in quotes becomes Home; any quote characters inside the name are removed
            // too.
            ssid = ssid.replace("\"", "");// 去掉双引号
            Log.i(TAG, "config_;;; last ssid = " + ssid + " mWifiInfo = " + mWifiInfo.toString() + " getActiveNetworkInfo = " + connManager.getActiveNetworkInfo().toString());

            Log.d(TAG, "config_;;; ssid: " + ssid);
            wifi_device_et_ssid.setText(ssid);

            cache_ssid = SharedPreferenceUtil.getFromCache(ActifityConfigWifi.this, "appConfigue", "ssid");
            cache_psw = SharedPreferenceUtil.getFromCache(ActifityConfigWifi.this, "appConfigue", "password");
            // The saved password is restored only for the same SSID; otherwise the field is
            // cleared so that a password for another network is not offered. setSelection places
            // the cursor after the restored text.
            if (cache_ssid != null && cache_ssid.equals(ssid)) {
                wifi_device_et_psw.setText(cache_psw);
                wifi_device_et_psw.setSelection(cache_psw.length());
            } else {
                wifi_device_et_psw.setText("");
            }

        } catch (Exception e) {

        }
    }

    private String intToIp(int ipInt) {
        // Reads the int low byte first: 0x0101A8C0 gives C0 = 192, A8 = 168, then 1 and 1, so the
        // result is 192.168.1.1. Masking each shifted value with 0xFF also drops the sign bits
        // that >> copies in for the top byte.
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "."
                + ((ipInt >> 16) & 0xFF) + "." + (ipInt >> 24 & 0xFF);
    }

    /**
     * 判断字符中是否含有中文
     *
     * @param name 要判断的内容
     * @return true表示有
     */
    public static boolean isContainChina(String name) {
        // An empty string returns false without running the pattern; a null argument throws
        // NullPointerException.
        if (name.isEmpty()) return false;

        // The range covers the common CJK unified ideographs, and find() is true if any one
        // appears anywhere in the text, for example true for Home家 and false for Home.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+"); // 汉字
        Matcher m = p.matcher(name);
        return m.find();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so this screen gets no network events while it
        // is paused.
        unregisterNetworkReceiver();
    }

    private void registerNetworkReceiver(){
        if(mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        // The receiver object is created once and reused; the listener is set again each time
        // because unregisterNetworkReceiver clears it.
        mNetChangeBroadcast.setNetEventListener(this);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            mNetChangeBroadcast.setNetEventListener(null);
            // The IllegalArgumentException raised for a receiver that is not registered is logged,
            // not rethrown.
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "config_;;; onDestroy");

        // Closes any prompt still open so the dialog does not outlive the activity window.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        networkInfo = null;
        connManager = null;
        mWifiInfo = null;
        mWifiManager = null;
    }
}
