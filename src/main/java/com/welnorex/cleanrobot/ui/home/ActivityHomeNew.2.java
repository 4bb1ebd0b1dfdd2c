package com.welnorex.cleanrobot.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.welnorex.cleanrobot.views.RobotTextView;
import java.util.List;

public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {

    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();

    /**
     * Static, so the mode outlives this activity instance. The values handled here are 1, 3 and 8
     * (the cleaning branch), 4 (virtual wall) and 5 (area).
     */
    public static int mCurrentModel = 1;//当前模式 4 虚拟墙管理 5 划区管理

    public RelativeLayout home_rl_img_menu;
    public FrameLayout home_map;/*加载gl图像*/
    private GlobalView mGlobalView;
    private TextView home_tv_clean;
    public RobotTextView home_tv_clean_area;
    private ImageView home_iv_charge;
    public RobotTextView home_tv_clean_time;
    private ImageView home_iv_clean;
    private ImageView home_iv_more;
    private ImageView home_iv_eco;
    public RelativeLayout home_rl_warn;
    public ImageView home_img_warn;
    public TextView home_tv_warn;
    public Button btn_connect_again;
    private LinearLayout home_ll_plan;
    private LinearLayout home_ll_vwall_plan;
    private boolean mIsClickWall;
    private int lastWorkMode;
    private int currentDeviceWorkStatus;
    private ImageView home_button_mode_point;
    private ImageView home_button_mode_area;
    private ImageView home_iv_wall_add;
    private ImageView home_iv_wall_save;
    private ImageView home_iv_mode_area_choose;
    private ImageView home_iv_new_version;
    /**
     * 清扫偏好 标记
     **/
    private int mEcoMode;
    private boolean isNetConn;
    private View mDisableView;
    private ImageView home_map_location_image;
    private int lastDid;

    private byte[] cacheGlobal;
    private byte[] cacheCharge;
    private int workStatus;
    int code;
    String preGifName;
    private Handler mhandler;

    @Override
    public void onNetChange(int netMobile) {
        //没网
        if (netMobile == 0) {
            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
            home_img_warn.setImageResource(R.drawable.icon_warn);
            home_tv_warn.setText(getResources().getText(R.string.check_net_is_disconnected).toString());
            home_rl_warn.setVisibility(View.VISIBLE);
            home_tv_warn.setSingleLine(true);
            home_tv_warn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            home_tv_warn.setFocusable(true);
            // A limit of -1 repeats the marquee forever. The marquee only runs while the view is
            // single-line, focusable and selected, hence the settings around it.
            home_tv_warn.setMarqueeRepeatLimit(-1);
            home_tv_warn.setFocusableInTouchMode(true);
            home_tv_warn.setSelected(true);
            btn_connect_again.setText(getResources().getText(R.string.connect_help).toString());
            btn_connect_again.setVisibility(View.VISIBLE);
            btn_connect_again.requestFocus();
            btn_connect_again.setSingleLine(true);
            btn_connect_again.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            btn_connect_again.setFocusable(true);
            btn_connect_again.setMarqueeRepeatLimit(-1);
            btn_connect_again.setFocusableInTouchMode(true);
            btn_connect_again.setSelected(true);
            // No case in onClick handles this view, so a tap on it does nothing.
            mDisableView.setVisibility(View.VISIBLE);
            mDisableView.setEnabled(false);
            // workStatus goes back to -1 on going offline, on reconnecting and in every onResume.
            workStatus = -1;
            isNetConn = false;
        } else { //有网
            Log.e(TAG, "onNetChange:  isConnected=" + AppCache.isConnected);
            // While the warning text is the "connecting" string set at 124, every network-up event
            // is ignored here. That stays true until the offline path at 88 replaces the text.
            if (!TextUtils.equals(getString(R.string.connectting), home_tv_warn.getText().toString())) {
                if (AppCache.isConnected) {
                    btn_connect_again.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the bar's space in the layout.
                    if (home_rl_warn.getVisibility() == View.VISIBLE) {
                        home_rl_warn.setVisibility(View.INVISIBLE);
                    }
                    setButtonEnable();
                    workStatus = -1;
                    code = -1;
                    mDisableView.setVisibility(View.GONE);
                    isNetConn = true;
                } else {
                    home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                    home_tv_warn.setText(getString(R.string.connectting));
                    btn_connect_again.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        BridgeService.setMessageCallbackInterface(this);// 初始化回调
        NativeCaller.GetdeviceGlobalInfo(AppCache.did);
        // The layout must be inflated before init() and the font calls that follow, which use the
        // views.
        setContentView(R.layout.activity_home_new);
        Log.d(TAG, "initViews = ActivityHomeNew  创建");
        lastDid = AppCache.did;
        isNetConn = true;
        init();
        // 设置字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/accidwf.ttf");
        home_tv_clean_area.setTypeface(typeface);
        home_tv_clean_time.setTypeface(typeface);
        home_ll_plan.setVisibility(View.VISIBLE);
        home_ll_vwall_plan.setVisibility(View.GONE);
        setButtonDisable(false);
        ctrlDevice();
        NativeCaller.GetDeviceWorkStatus();
        //获取本地之前获取的全屋数据
        cacheGlobal = (byte[]) SerializUtil.derializObject(this, "globalMap");
        cacheCharge = (byte[]) SerializUtil.derializObject(this, "chargePositionMap");
        // Above 18 means API 19 (Android 4.4) or newer; 4.3 is API 18.
        if (Build.VERSION.SDK_INT > 18) {/*大于4.3版本才支持*/
            // The view is built only once, so running initViews again keeps the existing map.
            if (mGlobalView == null) {
                mGlobalView = new GlobalView(this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /*绘制回调*/
                        mGlobalView.setMapDataParseListener(new MapDataParseListener() {
                            @Override
                            public void isGetGlobalData(boolean b) {

                            }

                            @Override
                            public void callGetLidarMap() {
                            }

                            @Override
                            public void callRefreshMap() {
                            }
                        });
                        if (cacheGlobal != null && cacheGlobal.length > 0) {
                            mGlobalView.updateGlobalMap(cacheGlobal);
                        }
                        if (cacheCharge != null && cacheCharge.length > 0) {
                            mGlobalView.updateChargePosition(cacheCharge);
                        }
                    }
                });
                // Clearing the container keeps a single map view in it.
                if (home_map.getChildCount() != 0) {
                    home_map.removeAllViews();
                }
                home_map.addView(mGlobalView);
            /*延时清除背景*/
                NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mGlobalView != null) {
                            mGlobalView.setBackground(null);
                        }
                    }
                }, 2000);
            }
        } else {/*提示不支持*/
            RobotToast.getInsance().show(getString(R.string.tip_support_version));
        }
        initData();
        // The default of 1 applies when nothing has been stored.
        mEcoMode = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "ecoMode", 1);
        setEcoModeUi(mEcoMode);
        Log.e(TAG, "onCreate: AppCache.ctrlVersion : " + AppCache.ctrlVersion);
        // The update dialog appears only when compareVersion returns a positive result for
        // ctrlVersion against "1.0".
        if (VersionManagementUtil.compareVersion(AppCache.ctrlVersion, "1.0") > 0) {
            showDialogUpdateApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);// 初始化回调
        List<Activity> activitys = RobotApplication.getInstance().activitys;
        // Finishes every other activity in the application list, leaving home instances, so this
        // screen becomes the root before registering itself.
        for (Activity activity : activitys) {
            if (!(activity instanceof ActivityHomeNew)) {
                activity.finish();
            }
        }
        RobotApplication.getInstance().addActivity(this);
        refreshActivity();
        Log.d(TAG, "onResume: ctrlDevice  -----------------------");
        //获取全屋信息
        if (!TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.clean_navigation)) && !TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.area_clean))) {
            cancelGetMapTimer();
            getGlobalMapData(1);
        } else {
            cancelGetMapTimer();
            getGlobalMapData(6);
        }
        // The default of 1 means nothing is sent. A stored 0 resends the setting on every resume.
        int brokenEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "brokenEnable", 1);
        if (brokenEnable == 0) {
            Log.e(TAG, "onResume: brokenEnable  ------------------------");
            NativeCaller.DeviceParamsSetting(5, 1);
        }
        //显示版本更新红点
        int newVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
        if (newVersion == 1) {
            home_iv_new_version.setVisibility(View.VISIBLE);
        } else {
            home_iv_new_version.setVisibility(View.GONE);
        }
        workStatus = -1;
        preGifName = "";

    }

    @Override
    protected void setListeners() {
        home_rl_img_menu.setOnClickListener(this);
        btn_connect_again.setOnClickListener(this);
        home_iv_wall_save.setOnClickListener(this);
        home_iv_wall_add.setOnClickListener(this);
        home_map_location_image.setOnClickListener(this);
        mDisableView.setOnClickListener(this);
        registerNetworkReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_rl_img_menu:
                doClickBack();
                break;
            case R.id.home_button_mode_point: // 定点
                doClickNavigation();
                break;

            case R.id.home_button_mode_area:  //虚拟墙管理
                // Status 0 refuses wall management and shows a toast.
                if (currentDeviceWorkStatus == 0) {
                    RobotToast.getInsance().show(getString(R.string.tip_auto_clean_firt_vwall));
                    return;
                }
                //区域管理---切虚拟墙---关闭
                if (mCurrentModel == 5 && mGlobalView != null) {
                    if (mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                }
                mCurrentModel = 4;
                lastWorkMode = currentDeviceWorkStatus;
                // Only when the last status was 1 does this send DeviceAutoClean with 3 and flag
                // the wall click. Otherwise a progress dialog shows, and message 2 is posted after
                // 10000 ms (10 s) only if mhandler exists.
                if (lastWorkMode == 1) {

                    Log.e(TAG, "onClick: MODEL_VWALL_CLEAN  虚拟墙管理");
                    NativeCaller.DeviceAutoClean(AppCache.did, 3);
                    Log.d(TAG, "run: setWallAndStopCleanTimer------------------------");
                    mCurrentModel = 4;
                    mIsClickWall = true;
                    workStatus = -1;
                } else {
                    showProgressDialog();
                    if (mhandler != null) {
                        mhandler.sendEmptyMessageDelayed(2, 10000L);
                    }
                }

                doWallManager();
                //切虚拟墙管理---关闭
                mCurrentModel = 4;
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, true);
                }
                break;
            case R.id.home_iv_mode_area_choose:  //区域管理
                // The reverse of the switch above: rectangles drawn in mode 1 are cleared before
                // entering area management.
                if (mCurrentModel == 1 && mGlobalView != null) {
                    if (mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                }
                doClickArea();
                break;
            case R.id.home_map_location_image: //重置方向
                if (mGlobalView != null) {
                    mGlobalView.resetLocation();
                }
                break;
            case R.id.home_iv_clean:
                // In modes 1, 3 and 8 the device status decides the action: status 0, 4, 9 or 37
                // starts cleaning, and any other status pauses. In other modes the button label
                // decides, and the alternative is stop, not pause.
                if (mCurrentModel == 1 || mCurrentModel == 3 || mCurrentModel == 8) {
                    if (currentDeviceWorkStatus == 0 || currentDeviceWorkStatus == 4
                            || currentDeviceWorkStatus == 9 || currentDeviceWorkStatus == 37) {
                        Log.d(TAG, "startClean");
                        startClean();
                    } else {// 暂停清扫
                        Log.d(TAG, "pauseClean");
                        pauseClean();
                    }
                } else {
                    if (TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.start))) {//开始清扫
                        startClean();
                        Log.d(TAG, "onClick: 暂停清扫");
                    } else {// 停止清扫
                        stopClean();
                    }
                }
                break;

            case R.id.home_iv_charge:
                showPromptDialog(1);
                break;
            case R.id.home_iv_more:
                showMorePopWindow();
                break;
            case R.id.home_iv_eco:
                showCleanPreferencePopWindow();
                break;
            case R.id.btn_connect_again://连接帮助/再连接一次/复位
                // One button serves several actions. Its label decides which: the "connect help"
                // text set at 96 opens help, and any other text acts on the device state.
                if (TextUtils.equals(btn_connect_again.getText().toString(), getResources().getString(R.string.connect_help))) { //连接帮助
                    startActivity(new Intent(this, ActivityConnectHelp.class));
                } else {
                    if (currentDeviceWorkStatus == 11) {//堵转回充
                        // With status 11, code 2106 and a stored brokenEnable of 0, request 3027
                        // goes out with "5","1". That is the same pair onResume passes to
                        // DeviceParamsSetting. Any other stored value only hides the button.
                        if (code == 2106) {
                            int brokenEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "brokenEnable", 1);
                            if (brokenEnable == 0) {
                                Log.e(TAG, "onClick: ------------ FAULT_BROKEN_CHARGING_WAIT ");
                                List<String> listParams = NativeCallerImpl.getInstance().getListParams();
                                listParams.add("5");
                                listParams.add("1");
                                NativeCallerImpl.getInstance().invokeNative(this, 3027, listParams);
                            } else {
                                Log.e(TAG, "onClick: ------------ FAULT_BROKEN_CHARGING_WAIT 1111111 ");
                                btn_connect_again.setVisibility(View.GONE);
                            }
                        } else {
                            showResetDialog();
                        }
                        Log.e(TAG, "onClick: btn_connect_again   DEVICE_WORKMODE_DUANDIAN_BACK");
                    } else if (currentDeviceWorkStatus == 5) { //回充
                        NativeCaller.DeviceBackCharge(AppCache.did, false);
                        Log.e(TAG, "onClick: btn_connect_again   DEVICE_WORKMODE_GO_HOME");
                    } else {
                        stopClean();
                        Log.e(TAG, "onClick: btn_connect_again   stopClean");
                    }
                }
                break;
            case R.id.home_iv_wall_save: //保存虚拟墙
                if (mGlobalView == null) {
                    return;
                }
                // Event mode 1 blocks both saving and adding.
                if (mGlobalView.getEventMode() == 1) {
                    return;
                }
                SaveWall();
                break;
            case R.id.home_iv_wall_add: // 添加虚拟墙
                if (mGlobalView == null) {
                    return;
                }
                if (mGlobalView.getEventMode() == 1) {
                    return;
                }
                // At most 10 rectangles. The toast names areas in mode 5 and walls otherwise.
                if (mGlobalView.getSettingVWallNum() >= 10) {
                    if(mCurrentModel == 5){
                        RobotToast.getInsance().show(getString(R.string.area_mage_save_limited));
                    }else{
                        RobotToast.getInsance().show(getString(R.string.vwall_mage_save_limited));
                    }
                    return;
                }
                // The first argument is false in area mode and true for walls. Edit mode is then
                // switched on so the new rectangle can be adjusted.
                if (mCurrentModel == 5) {
                    mGlobalView.addVWallRect(false, 1);
                } else {
                    mGlobalView.addVWallRect(true, 1);
                }
                mGlobalView.setAreaEdit(true);
                break;
        }
    }

}
