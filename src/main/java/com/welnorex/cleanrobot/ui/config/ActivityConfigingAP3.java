package com.welnorex.cleanrobot.ui.config;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.UrlInfo;

/**
 * Step 3 of adding a robot (extras "ssid"/"password" = the home Wi-Fi): once the phone is on the
 * robot's hotspot (CleanBot-...), sends the home Wi-Fi to the robot in AP mode and shows the
 * progress. Success opens the device list, which fetches the list again; failure counts
 * AppCache.times and goes back.
 */
public class ActivityConfigingAP3 extends BaseActivity implements BridgeService.ApConfigCallback {
    private TextView ap3_tv_tip, ap3_tv_progress;
    private ProgressBar ap3_pb;
    private View ap3_btn_wifi;
    private String ssid, password;
    private boolean started;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_configing_ap3);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.add_device);
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        ap3_tv_tip = findViewById(R.id.ap3_tv_tip);
        ap3_tv_progress = findViewById(R.id.ap3_tv_progress);
        ap3_pb = findViewById(R.id.ap3_pb);
        ap3_btn_wifi = findViewById(R.id.ap3_btn_wifi);
        BridgeService.setApConfigCallbackInterface(this);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        ap3_btn_wifi.setOnClickListener(this);
    }

    /**
     * Starts once the phone is on the robot's hotspot; until then the screen asks the user to join
     * it in the Wi-Fi settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (started || !new NetworkUtil(this).getSSID().startsWith(UrlInfo.wifi_ssid_prefix)) return;
        started = true;
        ap3_btn_wifi.setVisibility(View.GONE);
        ap3_tv_tip.setText(R.string.ap3_sending);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The robot is the hotspot's gateway; secureType 0 = open home network, 1 = with password.
        NativeCaller.ApModeConnect(NetworkUtil.intToIp(wifi.getDhcpInfo().gateway), ssid,
                TextUtils.isEmpty(password) ? 0 : 1, password);
    }

    /**
     * msgType 1 = progress (strMsg the percent), 2 = the robot joined the account (strMsg its
     * devsn), 3 = failed (strMsg the reason).
     */
    @Override
    public void ApConfigMessage(int msgType, String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgType == 1) {
                    ap3_pb.setProgress(Integer.parseInt(strMsg));
                    ap3_tv_progress.setText(strMsg + "%");
                } else if (msgType == 2) {
                    AppCache.times = 0;
                    exitApMode();
                    RobotToast.getInsance().show(getString(R.string.ap3_success));
                    // Without "isGetList" the device list asks for the list (2012) again.
                    startActivity(new Intent(ActivityConfigingAP3.this, ActivityDeviceList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else if (msgType == 3) {
                    // ActifityConfigWifi sends the user back to the device list after 3 failures.
                    AppCache.times++;
                    exitApMode();
                    RobotToast.getInsance().show(getString(R.string.ap3_failed, strMsg));
                    finish();
                }
            }
        });
    }

    private void exitApMode() {
        if (started) {
            started = false;
            NativeCaller.ApModeExit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ap3_btn_wifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitApMode();
        BridgeService.setApConfigCallbackInterface(null);
    }
}
