package com.welnorex.cleanrobot.ui.home;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.views.MorePopupWindow;

/**
 * Home screen activity. It reacts to device replies through NetMessage and keeps the mode label,
 * the buttons and the map view in line with the robot's reported work mode.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener , NetChangeBroadcast.NetEvent{
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    /**
     * This field is static and public, so every instance and any other class reading it share one
     * value. The values used below are 2, 5, 6, 7, 8 and 9.
     */
    public static int mCurrentModel = 1; //模式, 1为自动,2为导航清扫
    /**
     * 最近一次连接的设备ID
     */
    private int lastDid;

    /**
     * This is -1 after a successful connect, so the next status notification always runs the view
     * switch.
     */
    private int workStatus;//机器工作模式
    /**
     * Read when area clean (30) starts: area map data is fetched only while this is false.
     */
    private boolean mIsMapInit; //是否已经绘图了
    /**
     * The value stays set until the matching reply arrives. The 3044 and 3025/3027 handlers use it
     * to tell which setting the reply belongs to.
     */
    private int paramsSettingFlag = 0; //用户点击了设置参数按钮发的指令 1：ECO模式  2：声音打开或者关闭  4：重复清扫
    /**
     * Set inside the posted runnables to the workMode that produced them, such as 5, 10 or 30.
     */
    private int currentAutoCleanStatus = 0;//机器当前的工作类型：  自动清扫  导航清扫 等等

    public RelativeLayout home_rl_warn;
    public TextView home_tv_clean_mode;
    public ImageView home_iv_back;
    public ImageView home_iv_menu;

    private LinearLayout home_ll_plan;
    private LinearLayout home_ll_mode;
    private TextView home_tv_clean;
    private ImageView home_iv_clean;
    private TextView home_tv_charge;
    private ImageView home_iv_charge;
    private TextView home_tv_eco;
    private ImageView home_iv_eco;
    private ImageView home_iv_mode_area_choose;
    private TextView home_tv_mode_area_choose;
    private LinearLayout home_ll_vwall_plan;
    /**
     * Read by the 3032 reply and cleared there after every reply.
     */
    private boolean isDeleteRect; //是否为删除区域代码
    private GlobalView mGlobalView; //绘图画布控件

    /**
     * Saved under "ecoMode" only once the device confirms the change.
     */
    private int mEcoMode;

    /**
     * 0 is eco, 1 is normal and 2 is powerful, applied when a 3044 reply succeeds.
     */
    private int mCleanPerferencePosition;
    /**
     * Last areaCleanFlag from a status notification. Mode 30 fetches the area map only when it is
     * 1.
     */
    private int areaCleanFlag;

    //repeatClean属性来判断是否双次清扫
    private int repeatClean = 0, cleanPerference;
    /**
     * Each flag is 0 or 1 and is inverted on a success reply rather than read back from the
     * device. voiceMode and wuraoEnable are saved to the cache; twiceEnable is not saved here.
     */
    private int twiceEnable = 0, wuraoEnable = 0, voiceMode = 0;
    /**
     * Counts failed connect replies to cap the re-select retries at 500.
     */
    private int count = 0;
    private MorePopupWindow moreWindow;
    /**
     * Last fault code from a 3004 reply, or -1 when the reply failed or a connect succeeded.
     */
    int code;

    /**
     * Last workMode forwarded to NativeCaller.SetDeviceWorkStatus, used so that only changes are
     * sent.
     */
    private int currentDeviceWorkStatus;

    private Handler mhandler;


    @Override
    public void NetMessage(int id, int result, String msg, byte[] bytes, int p1) {
        super.NetMessage(id, result, msg, bytes, p1);
        // rsp is an inherited field, checked only after super.NetMessage has run, so the base
        // handler sees every message even when this method returns early.
        if (rsp == null) {
            return;
        }
        if ((result == 0) && (rsp == null)) {
            return;
        }
        switch (id) {
            case 3011:

                if (rsp != null) {
                    result = rsp.getResult();
                }
                break;

            case 3022:

                if (rsp.getResult() == 0) {
                    for (Device dev : BridgeService.devices) {
                        // Only the first device whose id equals AppCache.did is checked, because
                        // the loop breaks there. If none matches, no default is set.
                        if (AppCache.did == dev.getDevid()) {
                            //设置用户最后一次操作的默认设备
                            if (dev.getDefaultID() == 0) {
                                NativeCaller.UserSetDefaultOptdevice(AppCache.did);
                            }
                            break;
                        }
                    }

                    int newVer = SharedPreferenceUtil.getFromCache(this,
                            "cleanRobot", "newVersion", 0);
                    // A cached newVersion of 1 sends message 3 to mhandler and clears the
                    // first-run flag. Any other value, including the default 0, does neither.
                    if (newVer == 1) {

                        mhandler.sendEmptyMessage(3);
                        RobotApplication.isFristRun = false;
                    }
                    return;
                }
                break;

            case 3004:
                if (rsp.getResult() == 0) {
                    int type = rsp.getInfo().get("type").getAsInt();
                    int faultCode = rsp.getInfo().get("faultCode").getAsInt();
                    Log.d(TAG, "type = " + type + " faultCode = " + faultCode + " , code = " + " , currentDeviceWorkStatus " + currentDeviceWorkStatus);
                    // code keeps the last reported fault and is set to -1 when the reply fails or
                    // a connect succeeds.
                    code = faultCode;
                    handleWarn(type, faultCode);
                } else {
                    code = -1;
                }
                break;

            case 3002: // 设备状态通知

                if (rsp.getResult() == 0) {
                    // This is stored in a field rather than a local so that the posted runnable
                    // for mode 30 can read it later.
                    areaCleanFlag = rsp.getInfo().get("areaCleanFlag").getAsInt();
                    int cleanTime = rsp.getInfo().get("cleanTime").getAsInt();
                    int battary = rsp.getInfo().get("battary").getAsInt();
                    int cleanSize = rsp.getInfo().get("cleanSize").getAsInt();
                    Log.d(TAG, "cover cleanSize   = " + cleanSize);
                    int chargeStatus = rsp.getInfo().get("chargeStatus").getAsInt();
                    int workMode = rsp.getInfo().get("workMode").getAsInt();

                    // repeatClean and cleanPerference may be absent and are null-checked. The
                    // other keys are read without a check, so every successful status reply has to
                    // carry them.
                    JsonElement repeat = rsp.getInfo().get("repeatClean");
                    if (repeat != null) {
                        repeatClean = repeat.getAsInt();
                    }
                    JsonElement eco = rsp.getInfo().get("cleanPerference");
                    if (eco != null) {
                        updatCeleanPerference(eco.getAsInt());
                    }
                    refreshStatus(cleanTime, battary, cleanSize, chargeStatus, workMode);
                    // The native side is told only when the mode changes. The comparison must come
                    // before currentDeviceWorkStatus is overwritten below, or no change would ever
                    // be seen.
                    if (workMode != currentDeviceWorkStatus) {
                        NativeCaller.SetDeviceWorkStatus(workMode);
                    }
                    currentDeviceWorkStatus = workMode;
                    Log.i(TAG, "currentCleanStatus : " + currentDeviceWorkStatus + ", workMode : " + workMode + ", workStatus : " + workStatus + ", mCurrentModel : " + mCurrentModel);

                    // The view switch below runs only when the reported workMode differs from the
                    // last one handled, so repeated status notifications with the same mode leave
                    // the screen as it is. Setting workStatus to -1 forces the next notification
                    // through, since no case uses -1.
                    if (workStatus != workMode) {
                        workStatus = workMode;
                        // workMode maps to mCurrentModel as follows: 2 gives 9, 6 gives 2, 20 and
                        // 21 give 7, 25 and 26 give 6, 30 to 34 give 5, and 36 to 39 give 8. Cases
                        // 5 and 10 to 13 keep the current model, disable the buttons and turn the
                        // charge button into cancel. Modes 0, 1, 3, 4, 7, 8 and 9 go to helper
                        // methods.
                        switch (workStatus) {
                            case 0://待机
                                doIdle();
                                break;
                            case 1://自动清扫
                                doAuto();
                                break;
                            case 2:
                                // Unlike the other cases, this one sets the shared static model
                                // directly on the calling thread, with no post and no view change.
                                mCurrentModel = 9;
                                break;
                            case 3://区域
                                doArea();
                                break;
                            case 4:
                                doAutoPause();
                                break;
                            case 5:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        // Mode 5 passes false to the two-argument call when the
                                        // model is 3, while modes 10 to 12 pass true and mode 13
                                        // skips that call.
                                        if (mCurrentModel == 3 && mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel, false);
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        currentAutoCleanStatus = 5;
                                    }
                                });
                                break;
                            case 6: //导航清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                                        home_tv_clean.setText(R.string.pause);
                                        home_tv_charge.setText(R.string.charge);
                                        home_iv_clean.setImageResource(R.mipmap.pause);

                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_ll_plan.setVisibility(View.VISIBLE);
                                        home_ll_vwall_plan.setVisibility(View.GONE);

                                        mCurrentModel = 2;
                                    }
                                });

                                break;
                            case 7:  //导航清扫
                                doNavigation();
                                break;
                            case 8:
                                doAreaPause();
                                break;
                            case 9:
                                doNavigationPause();
                                break;
                            case 10:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);

                                        if (mCurrentModel == 3 && mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel, true);
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        currentAutoCleanStatus = 10;
                                    }
                                });
                                break;
                            case 11:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mCurrentModel == 3 && mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel, true);
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        currentAutoCleanStatus = 11;
                                    }
                                });

                                break;
                            case 12:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mCurrentModel == 3 && mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel, true);
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        currentAutoCleanStatus = 12;
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                    }
                                });
                                break;
                            case 13:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        currentAutoCleanStatus = 13;
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                    }
                                });

                                break;
                            case 20:  //点对点清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 20;
                                        mCurrentModel = 7;
                                        home_tv_clean_mode.setText(R.string.puntual);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        home_tv_clean.setText(R.string.pause);
                                        home_iv_clean.setImageResource(R.mipmap.pause);
                                        home_tv_charge.setText(R.string.charge);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 21:   //点对点清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 21;
                                        mCurrentModel = 7;
                                        home_tv_clean_mode.setText(R.string.puntual);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 25:   //沿边
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 25;
                                        mCurrentModel = 6;
                                        home_tv_clean_mode.setText(R.string.corners);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        home_tv_clean.setText(R.string.pause);
                                        home_iv_clean.setImageResource(R.mipmap.pause);
                                        home_tv_charge.setText(R.string.charge);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 26:   //沿边清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 26;
                                        mCurrentModel = 6;
                                        home_tv_clean_mode.setText(R.string.corners);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 30:  //区域清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 30;
                                        mCurrentModel = 5;

                                        // areaCleanFlag holds the value stored from this same
                                        // notification. Map data and area info are fetched only
                                        // when the flag is 1 and nothing has been drawn yet, and
                                        // the map timer is cancelled before that fetch.
                                        if (areaCleanFlag == 1 && !mIsMapInit) {
                                            cancelGetMapTimer();
                                            getGlobalMapData(6);
                                            NativeCaller.DeviceGetAreaCleanInfo();
                                        }
                                        Log.d(TAG, "run: sssssssssssssssssssssssssssssss");

                                        home_tv_clean_mode.setText(R.string.area_clean);
                                        home_tv_clean.setText(R.string.pause);
                                        home_iv_clean.setImageResource(R.mipmap.pause);
                                        home_tv_charge.setText(R.string.charge);
                                        home_ll_mode.setVisibility(View.VISIBLE);
                                        doAreaShowOnly(false);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 31: //区域设置
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 31;
                                        // The outcome depends on the model already set. If area
                                        // clean (5) is current, the screen enters the area setting
                                        // layout with the virtual wall panel. Otherwise it shows
                                        // area clean ready to start and switches the model to 5.
                                        if (mCurrentModel == 5) {
                                            home_tv_clean_mode.setText(R.string.area_set);
                                            home_ll_mode.setVisibility(View.GONE);
                                            home_ll_plan.setVisibility(View.GONE);
                                            home_ll_vwall_plan.setVisibility(View.VISIBLE);
                                            home_iv_menu.setVisibility(View.GONE);
                                            home_iv_back.setVisibility(View.VISIBLE);
                                            home_iv_mode_area_choose.setVisibility(View.GONE);
                                            home_tv_mode_area_choose.setVisibility(View.GONE);
                                            home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                        } else {
                                            home_tv_clean_mode.setText(R.string.area_clean);
                                            home_tv_clean.setText(R.string.start);
                                            home_iv_clean.setImageResource(R.mipmap.start_enable);
                                            home_tv_charge.setText(R.string.charge);
                                            home_ll_mode.setVisibility(View.VISIBLE);
                                            doAreaShowOnly(false);
                                            home_iv_menu.setVisibility(View.GONE);
                                            home_iv_back.setVisibility(View.VISIBLE);
                                            home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                                            home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                                            home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                            mCurrentModel = 5;
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 32:  //区域清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 32;
                                        home_tv_clean_mode.setText(R.string.area_clean);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_ll_mode.setVisibility(View.VISIBLE);
                                        home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                        doAreaShowOnly(false);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        mCurrentModel = 5;
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 34:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 34;
                                        home_tv_clean_mode.setText(R.string.area_clean);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                                        home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        mCurrentModel = 5;
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 36: //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 36;

                                        mCurrentModel = 8;
                                        home_tv_clean_mode.setText(R.string.mopping);
                                        home_tv_clean.setText(R.string.pause);
                                        home_iv_clean.setImageResource(R.mipmap.pause);
                                        home_tv_charge.setText(R.string.charge);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 37: //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 37;

                                        mCurrentModel = 8;
                                        home_tv_clean_mode.setText(R.string.mopping);
                                        home_tv_clean.setText(R.string.start);
                                        home_iv_clean.setImageResource(R.mipmap.start_enable);
                                        home_tv_charge.setText(R.string.charge);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 38:  //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 38;
                                        mCurrentModel = 8;

                                        home_tv_clean_mode.setText(R.string.mopping);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case 39:  //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 39;
                                        mCurrentModel = 8;

                                        home_tv_clean_mode.setText(R.string.mopping);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);
                                        home_ll_mode.setVisibility(View.GONE);
                                        home_iv_menu.setVisibility(View.GONE);
                                        home_iv_back.setVisibility(View.VISIBLE);
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                        }
                        // This runs on the calling thread straight after the switch. Most cases
                        // above only queue their view changes with post, so this call takes effect
                        // before those runnables run.
                        setWallOtherCleanMode(workMode);
                    }


                }
                break;


            case 3013:
                result = rsp.getResult();
                break;

            case 3044:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // Flag 4 marks a repeat clean toggle. The reply carries no new value,
                            // so success inverts twiceEnable and its icon, which keeps them right
                            // only while each reply matches one tap.
                            if (paramsSettingFlag == 4) {
                                Log.d(TAG, "run: DEVICE_SET_CLEANPERFERENCE  " +
                                        " paramsSettingFlag =  " + paramsSettingFlag + "  ,repeatClean  " + twiceEnable);
                                if (twiceEnable == 0) {
                                    moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice_enable);
                                    twiceEnable = 1;
                                } else {
                                    moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice);
                                    twiceEnable = 0;
                                }
                            } else {
                                Log.e(TAG, "run: ------------------  cleanPerference = " + cleanPerference);
                                // Positions 0, 1 and 2 show eco, normal and powerful. Any other
                                // position leaves the label and icon unchanged.
                                if (mCleanPerferencePosition == 0) {
                                    home_tv_eco.setText(R.string.eco);
                                    home_iv_eco.setImageResource(R.mipmap.eco_enable);
                                } else if (mCleanPerferencePosition == 1) {
                                    home_tv_eco.setText(R.string.normal);
                                    home_iv_eco.setImageResource(R.mipmap.normal_enable);
                                } else if (mCleanPerferencePosition == 2) {
                                    home_tv_eco.setText(R.string.powerful);
                                    home_iv_eco.setImageResource(R.mipmap.powerful);
                                }

                            }
                            // The flag is cleared on both success and failure, so a later 3044
                            // reply is not taken as another pending change.
                            paramsSettingFlag = 0;
                        } else {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                            paramsSettingFlag = 0;
                        }
                    }
                });
                break;

            case 3040:
                if (rsp != null) {
                    result = rsp.getResult();
                }
                break;

            case 3031:
                // The map timer is cancelled before the area info is parsed.
                cancelGetMapTimer();
                doParseAreaInfo();
                break;


            case 3009:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() != 0) {
                            RobotToast.getInsance().show(ActivityHomeNew.this.getString(R.string.set_failed));
                        }
                    }
                });
                break;
            case 3010:

                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // This reply only changes the screen when area clean (5) is already
                            // the model. In any other model it is ignored.
                            if (mCurrentModel == 5) {
                                home_tv_clean_mode.setText(R.string.area_set);
                                home_iv_back.setVisibility(View.VISIBLE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_ll_mode.setVisibility(View.GONE);
                                home_ll_plan.setVisibility(View.GONE);
                                home_ll_vwall_plan.setVisibility(View.VISIBLE);
                                home_iv_mode_area_choose.setVisibility(View.GONE);
                                home_tv_mode_area_choose.setVisibility(View.GONE);
                                home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                mCurrentModel = 5;
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel);
                                }
                                // The one-argument call comes first, then the two-argument call
                                // with false, matching the order used for the 3032 reply.
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel, false);
                                }
                            }
                        }
                    });


                }
                break;

            case 3042:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // On success the mopping layout is kept if mopping (8) is current.
                            // Otherwise the screen returns to the auto layout, and this handler
                            // alone also calls doAreaShowOnly(true).
                            if (mCurrentModel == 8) {
                                home_tv_clean_mode.setText(R.string.mopping);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = 8;
                            } else {
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel);
                                }
                                home_tv_clean_mode.setText(R.string.clean_auto);
                                home_ll_mode.setVisibility(View.VISIBLE);
                                doAreaShowOnly(true);
                                home_iv_menu.setVisibility(View.VISIBLE);
                                home_iv_back.setVisibility(View.GONE);
                            }

                        } else {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    }
                });
                break;

            case 3043:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // Same pattern as the mopping reply, for point to point (7). No
                            // doAreaShowOnly call is made here.
                            if (mCurrentModel == 7) {
                                home_tv_clean_mode.setText(R.string.puntual);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = 7;
                            } else {
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel);
                                }
                                home_tv_clean_mode.setText(R.string.clean_auto);
                                home_ll_mode.setVisibility(View.VISIBLE);
                                home_iv_menu.setVisibility(View.VISIBLE);
                                home_iv_back.setVisibility(View.GONE);
                            }

                        } else {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    }
                });
                break;
            case 3041:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // Same pattern for corners (6). No doAreaShowOnly call is made here.
                            if (mCurrentModel == 6) {
                                home_tv_clean_mode.setText(R.string.corners);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = 6;
                            } else {
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel);
                                }
                                home_tv_clean_mode.setText(R.string.clean_auto);
                                home_ll_mode.setVisibility(View.VISIBLE);
                                home_iv_menu.setVisibility(View.VISIBLE);
                                home_iv_back.setVisibility(View.GONE);
                            }

                        } else {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    }
                });
                break;

            case 3008:

                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: DEVICE_CHARGEv-------  0  ---------  " + rsp.getResult());
                        if (rsp.getResult() == 0) {
                            if (home_tv_charge.getText().toString().equals(getString(R.string.charge))) {
                                home_iv_charge.setImageResource(R.mipmap.charge_enable);
                            } else {
                                home_iv_charge.setImageResource(R.mipmap.charge_enable);
                            }
                        } else {
                            RobotToast.getInsance().show(getString(R.string.send_cmd_failed));
                        }
                    }
                });

                break;

            case 3016:
                // The device id is saved before the connection flag is cleared, so the last
                // connected device stays known after disconnecting.
                lastDid = AppCache.did;
                Log.d(TAG, "DEVICE_CONTROL_UNLOCK");
                AppCache.isConnected = false;
                break;

            case 3015:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A successful connect resets code and workStatus to -1. Because
                        // workStatus is -1, the next 3002 notification redraws the screen whatever
                        // mode it reports.
                        if (rsp != null && rsp.getResult() == 0) {
                            AppCache.isConnected = true;
                            code = -1;
                            workStatus = -1;
                            AppCache.isConnected = true;
                            if (home_rl_warn.getVisibility() == View.VISIBLE) {
                                home_rl_warn.setVisibility(View.INVISIBLE);

                            }
                            setButtonEnable();

                        } else {
                            // On failure the device is selected again only while count is below
                            // 500. count rises on every failed reply, so once 500 failures are
                            // reached, later ones are only counted.
                            if (count < 500) {
                                NativeCaller.SelectedDeviceId(AppCache.did);
                            }
                            count++;
                        }
                    }
                });
                break;


            case 3025:
            case 3027:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // Flag 1 applies and stores the eco mode, and flag 2 toggles voice. On
                            // success any other flag value does nothing and is left set. On
                            // failure the flag is always cleared.
                            if (paramsSettingFlag == 1) {
                                setEcoModeUi(mEcoMode);
                                paramsSettingFlag = 0;
                                SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(),
                                        "cleanRobot", "ecoMode", mEcoMode);
                            } else if (paramsSettingFlag == 2) {
                                // The reply carries no new value. voiceMode is inverted locally
                                // and saved under "voiceMode", so a second success reply for the
                                // same tap would flip it back.
                                if (voiceMode == 1) {
                                    moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_disable);
                                    voiceMode = 0;
                                } else {
                                    moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_enable);
                                    voiceMode = 1;
                                }
                                paramsSettingFlag = 0;
                                SharedPreferenceUtil.saveToCache(
                                        ActivityHomeNew.this, "cleanRobot", "voiceMode", voiceMode);
                            }
                        } else {
                            paramsSettingFlag = 0;
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    }
                });
                break;

            case 3035:
                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // As with voice, wuraoEnable is inverted on a success reply and saved
                            // under "wuraoEnable". The view is not changed on failure.
                            if (wuraoEnable == 1) {
                                moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_disable);
                                wuraoEnable = 0;
                            } else {
                                moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_enable);
                                wuraoEnable = 1;
                            }
                            SharedPreferenceUtil.saveToCache(
                                    ActivityHomeNew.this, "cleanRobot", "wuraoEnable", wuraoEnable);
                        }
                    });
                } else {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;
            case 3032:
                // The progress dialog is dismissed on the calling thread before the result is
                // looked at, so it closes on both success and failure.
                dismissProgressDialog();
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (rsp != null && rsp.getResult() == 0) {
                            // isDeleteRect decides whether a success reply updates the map after a
                            // deletion or switches the screen into area clean with a fresh area
                            // info request. It is cleared in every outcome, so it applies to one
                            // reply only.
                            if (isDeleteRect) {
                                mGlobalView.setDeleteAreaMap();
                            } else {

                                home_tv_clean_mode.setText(R.string.area_clean);
                                home_iv_back.setVisibility(View.VISIBLE);
                                home_iv_menu.setVisibility(View.GONE);

                                home_ll_mode.setVisibility(View.VISIBLE);
                                doAreaShowOnly(false);

                                home_ll_plan.setVisibility(View.VISIBLE);
                                home_ll_vwall_plan.setVisibility(View.GONE);
                                home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                                home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                                home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                mCurrentModel = 5;
                                if (mGlobalView != null) {
                                    mGlobalView.setAreaEdit(false);
                                    mGlobalView.setCleanModel(mCurrentModel, false);
                                }

                                NativeCaller.DeviceGetAreaCleanInfo();
                            }

                        } else {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                        isDeleteRect = false;
                    }
                });

                break;
            case 3038:
                // The progress dialog is closed before the wall data is parsed.
                dismissProgressDialog();
                doParseWallData();
                break;

            case 3039:
                doSaveWallData();
                break;

        }
    }
}
