/*
 * Shown when Wi-Fi is not connected, and keeps the configure button enabled only while Wi-Fi is
 * usable. onResume first sets the button from the Wi-Fi radio state, and then onNetChange resets
 * it on each connectivity broadcast. The receiver is registered in onResume and unregistered in
 * onStop. The button restarts setup at ActivityConfigGifGuide and closes this screen, while the
 * text link opens system Wi-Fi settings.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.NetworkUtil;

public class ActivityNoWifiNetSetting extends BaseActivity implements NetChangeBroadcast.NetEvent{

    private LinearLayout ll_back;
    private Button net_setting_btn;
    private NetChangeBroadcast mNetChangeBroadcast;
    private TextView text_not_connect_des_shadow_go;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_net_setting_no_wifi);
        RobotApplication.getInstance().addActivity(this);
        ll_back = findViewById(R.id.ll_back);
        net_setting_btn = findViewById(R.id.net_setting_btn);
        text_not_connect_des_shadow_go = findViewById(R.id.text_not_connect_des_shadow_go);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //WIFI关闭时配置按钮不可点
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Only WIFI_STATE_DISABLED turns the button off; the enabling, disabling and unknown
            // states leave it on until a broadcast says otherwise.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED){
                net_setting_btn.setEnabled(false);
            }else{
                net_setting_btn.setEnabled(true);
            }
        }

        // Registered on every resume but unregistered only in onStop, so events keep arriving
        // while the screen is paused but still visible.
        registerNetworkReceiver();
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        net_setting_btn.setOnClickListener(this);
        text_not_connect_des_shadow_go.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.net_setting_btn:
                Intent intent = new Intent(ActivityNoWifiNetSetting.this, ActivityConfigGifGuide.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so Back from the guide
                // does not return to it.
                finish();
                break;
            case R.id.text_not_connect_des_shadow_go:
                //直接跳转Wifi设置界面
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    public void onNetChange(int connectStatus) {
        // Only NETWORK_TYPE_WIFI counts as Wi-Fi connected, the same as in ActifityConfigWifi. Any
        // other status disables the button.
        if (connectStatus != NetworkUtil.NETWORK_TYPE_WIFI) {
            net_setting_btn.setEnabled(false);
        }else {
            net_setting_btn.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void registerNetworkReceiver(){
        if(mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            // The listener is cleared before unregistering, and registerNetworkReceiver sets it
            // again. An IllegalArgumentException for a receiver that is not registered is ignored.
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
