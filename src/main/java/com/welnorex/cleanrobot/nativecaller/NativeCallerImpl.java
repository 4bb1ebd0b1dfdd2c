/*
 * Sends numbered requests to static NativeCaller methods and guards each one with a main-looper
 * timeout and, for most requests, a blocking loading dialog. invokeNative calls startTimer, which
 * queues a delayed CMD_TIMEOUT message carrying the request number and posts creation of the
 * dialog, then picks the native call by number. Sending CMD_NOT_TIMEOUT to the handler cancels
 * pending timeouts and closes the dialog. On timeout, request 3015 is resent up to a retry limit,
 * and any other request shows a network toast. isStarted, previousRsp, the retry counter and the
 * parameter list are shared by all requests through one lazily built instance.
 */
package com.welnorex.cleanrobot.nativecaller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;

import java.util.ArrayList;
import java.util.List;

public class NativeCallerImpl {
    private static final String TAG = NativeCallerImpl.class.getSimpleName();

    /**
     * Built on the first getInstance call with the application context; later calls return the
     * same object.
     */
    private static NativeCallerImpl impl;
    /**
     * One reusable buffer handed out by getListParams; each call clears it, so every caller fills
     * the same list.
     */
    private ArrayList<String> listParams = new ArrayList<String>();
    /**
     * Set by startTimer and cleared by either handler path; together with previousRsp it makes
     * invokeNative drop a repeat of the pending request.
     */
    private boolean isStarted = false;
    public final int CMD_TIMEOUT = 12;
    public final int CMD_NOT_TIMEOUT = 13;
    public final Handler handler;
    /**
     * Timeout in milliseconds before a request without a CMD_NOT_TIMEOUT is treated as failed.
     */
    final int delayMillis = 8000;
    final int delayMillis_searchIp = 55000;
    /**
     * Starts at a value no case in the switch uses, so the first request is never taken for a
     * repeat.
     */
    private int previousRsp = -9999;
    /**
     * Counts consecutive 3015 timeouts; reset only when the limit is reached.
     */
    private int currentCtrlDeviceTimes = 0;
    //设备控制 无响应 超时重试的最大次数
    private final int ctrlDeviceTimes = 5;
    private Context context=null;
    private Dialog progressDialog;

    private NativeCallerImpl(Context context) {

        // Bound to the main looper so toast and dialog work runs on the UI thread whatever thread
        // sends the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CMD_TIMEOUT) {
                    int mrsp = msg.arg1;
                    Log.d(TAG, "handleMessage mrsp = " + mrsp);
                    if (mrsp == 3015) {
                        // The counter is compared before it is incremented: timeouts one to five
                        // see 0 to 4, each resend 3015 and leave it at 5; the sixth sees 5, resets
                        // it to 0 and gives up silently with no toast.
                        if (currentCtrlDeviceTimes++ >= ctrlDeviceTimes) {
                            Log.d(TAG, "showWarn currentCtrlDeviceTimes = " + currentCtrlDeviceTimes);
                            currentCtrlDeviceTimes = 0;
                            isStarted = false;
                        } else {
                            Log.d(TAG, "devCtrlTimeoutHandle currentCtrlDeviceTimes = " + currentCtrlDeviceTimes);
                            devCtrlTimeoutHandle();
                        }
                    } else {
                        // Any request other than 3015 gets no retry, only the network toast.
                        timeoutHandle(mrsp);
                    }

                }
                if (msg.what == CMD_NOT_TIMEOUT) {
                    notTimeoutHandle();
                }
            }

        };
        // Kept for the toast text and for the 3015 resend; it is whatever getInstance passed, not
        // the caller's Activity.
        this.context=context;
    }

    public static NativeCallerImpl getInstance() {
        if (impl == null) {
            impl = new NativeCallerImpl(RobotApplication.getInstance().getContext());
        }
        return impl;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the same list object after emptying it, so a caller still holding a list from an
     * earlier call sees its contents vanish.
     */
    public synchronized ArrayList<String> getListParams() {
        listParams.clear();
        return listParams;
    }

    /**
     * SDK调用
     *
     * @param context
     * @param rsp
     * @param listParams
     */
    public void invokeNative(Context context, int rsp, List<String> listParams) {
        // Request 160 always passes. Others are dropped only while a request is pending and the
        // number equals the last one; a different number proceeds, and the earlier request's
        // timeout message stays queued alongside the new one.
        if (isStarted && rsp != 160) {
            if (this.previousRsp == rsp) {
                Log.e(TAG, "is started!!!!!!!还有请求正在等待回应 previousRsp = " + this.previousRsp);
                return;
            }
        }
        // The timer starts before the native call, so a parse error below still leaves isStarted
        // set and a timeout queued.
        startTimer(context, rsp);
        if (listParams != null) {
            Log.i(TAG, "rsp = " + rsp + " invokeNative ----params = " + listParams.toString());
        } else {
            Log.i(TAG, "rsp = " + rsp + " invokeNative ----params =  mMinuts = ");
        }
        // Recorded before dispatch, so even a number with no matching case becomes the one later
        // repeats are checked against.
        this.previousRsp = rsp;

        // Parameters are read by position as strings and parsed here; a null list reaches this
        // switch and throws for every case that reads it. Numbers with no case, such as 160, start
        // the timer but call nothing native.
        switch (rsp) {
            case 2023: //设备修改昵称
                NativeCaller.ModifyDeviceNickname(Integer.parseInt(listParams.get(0)), listParams.get(1));
                break;
            case 2024: //设置默认设备
                NativeCaller.UserSetDefaultOptdevice(Integer.parseInt(listParams.get(0)));
                break;
            case 3005: //获取设备 清扫信息
                NativeCaller.GetdeviceCleanRecords();
                break;
            case 3006:
                // The first element picks the mode: "TaskId" deletes by the id in element 1,
                // anything else passes elements 1 and 2 to the time-based delete.
                if (listParams.get(0).equals("TaskId")) {
                    NativeCaller.DeleteCleanRecordByTaskid(Integer.parseInt(listParams.get(1)));
                } else {
                    NativeCaller.DeleteCleanRecordByTime(Integer.parseInt(listParams.get(1)), Integer.parseInt(listParams.get(2)));
                }
                break;
            case 2014:
                NativeCaller.UserDeleteDevice(Integer.parseInt(listParams.get(0)));
                break;
            case 2012://查找设备
                NativeCaller.UserGetDeviceLists(Integer.parseInt(listParams.get(0)));
                break;
            case 3040://开始定位
                // Device-scoped commands take the id from AppCache.did rather than from the list.
                NativeCaller.DeviceSeekLocaltion(AppCache.did);
                break;
            case 3008: ///设备回充
                NativeCaller.DeviceBackCharge(AppCache.did, Boolean.parseBoolean(listParams.get(0)));
                break;

            case 3009:///区域清扫
                NativeCaller.DeviceAreaClean(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3011:///导航控制
                NativeCaller.DeviceNavigateMove(AppCache.did, 1, Integer.parseInt(listParams.get(0)), Float.parseFloat(listParams.get(1)), Float.parseFloat(listParams.get(2)), 0);
                break;
            case 3010:///一键清扫/// 快速清扫
                NativeCaller.DeviceAutoClean(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3013:///点清扫
                NativeCaller.DevicePointClean(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3041://沿边清扫
                NativeCaller.DeviceBorderClean(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3042://抹地水擦
                NativeCaller.DeviceMopFloorClean(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3043://获取清扫任务轨迹数据
                NativeCaller.DeviceScrewCleanInfo(AppCache.did, Integer.parseInt(listParams.get(0)));
                break;
            case 3044://设置全局清扫参数
                NativeCaller.DeviceSetCleanPerferenceInfo(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)));
                break;
            case 3022://获取全局清扫参数
                NativeCaller.GetdeviceGlobalInfo(Integer.parseInt(listParams.get(0)));
                break;
            case 3015://设备控制
                NativeCaller.SelectedDeviceId(Integer.parseInt(listParams.get(0)));
                break;
            case 3014://恢复出厂设置
                NativeCaller.DeviceResetDefaultSetting(1);
                break;
            case 3034://零点校准
                NativeCaller.DeviceZeroCalibration(1);
                break;
            case 3025://远程控制
                NativeCaller.DeviceParamsSetting(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)));
                break;
            case 3027:
                NativeCaller.DeviceParamsSetting(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)));
                break;
            case 3035://设置设备勿扰时段
                // Only the first element comes from the list; the other two arguments are fixed.
                NativeCaller.DeviceQuietHours(Integer.parseInt(listParams.get(0)), 1320, 420);
                break;
            case 3029://同步设备时间
                NativeCaller.UserSetDeviceTime(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)), Boolean.parseBoolean(listParams.get(2)));
                break;
            case 3504://删除设备作业地图
                NativeCaller.DeviceMapIDClearHisttoryMap();
                break;
            case 3018://设置预约记录
                NativeCaller.UserSetdeviceOrderRecord(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)), Boolean.parseBoolean(listParams.get(2)), Boolean.parseBoolean(listParams.get(3)), Integer.parseInt(listParams.get(4)), Integer.parseInt(listParams.get(5)));
                break;
            case 3020://预约记录信息删除
                NativeCaller.UserDeletedeviceOrderRecord(Integer.parseInt(listParams.get(0)), Integer.parseInt(listParams.get(1)));
                break;
            case 3023://开启自动升级
                NativeCaller.DeviceEnableUpGrade();
                break;
            case 2001://用户登录
                NativeCaller.UserLogin(listParams.get(0), listParams.get(1), Boolean.parseBoolean(listParams.get(2)), Integer.parseInt(listParams.get(3)));
                break;
            case 180://用户注册
                NativeCaller.UserNormalRegister(listParams.get(0), listParams.get(1), Integer.parseInt(listParams.get(2)), Integer.parseInt(listParams.get(3)), true);
                break;
            case 2011:////快速注册
                NativeCaller.UserRegister(listParams.get(0), listParams.get(1), listParams.get(2), Integer.parseInt(listParams.get(3)), Integer.parseInt(listParams.get(4)), true);
                break;
            case 2005:////修改密码
                NativeCaller.UserChangePassword(listParams.get(0), listParams.get(1));
                break;
            case 2006:////重置密码
                NativeCaller.UserResetPassword(listParams.get(0), listParams.get(1), listParams.get(2), Integer.parseInt(listParams.get(3)));
                break;
            // These three request numbers all lead to the same authcode call with the same four
            // parameters.
            case 2003:
            case 2007:
            case 2010://获取验证码
                NativeCaller.UserGetAuthcode(listParams.get(0), Integer.parseInt(listParams.get(1)), Integer.parseInt(listParams.get(2)), Integer.parseInt(listParams.get(3)));
                break;
            case 2004:
                NativeCaller.UserLogout();
                break;
            case 3510://设置自动安装参数
                NativeCaller.DeviceSetAutoInstallParams(Integer.parseInt(listParams.get(0)));
                break;
            case 3509://获取自动安装参数
                NativeCaller.DeviceGetAutoInstallParams();
                break;
        }
    }

    /**
     * Removes every queued timeout, not just the latest, then clears the pending flag and closes
     * the dialog.
     */
    public void notTimeoutHandle() {
        if (handler.hasMessages(CMD_TIMEOUT)) {
            Log.e(TAG, "NOT_TIMEOUT");
            handler.removeMessages(CMD_TIMEOUT);
        }
        isStarted = false;
        removeDialog();
    }

    /**
     * The rsp argument is not consulted; every non-3015 timeout gets the same message.
     */
    public void timeoutHandle(int rsp) {
        Log.d(TAG, "请检查网络连接----------------");
        RobotToast.getInsance().show(context.getString(R.string.please_check_net));
        isStarted = false;
        removeDialog();
    }

    /**
     * isStarted is cleared first because invokeNative would otherwise drop this resend as a repeat
     * of the pending 3015. The shared buffer is refilled with the current device id.
     */
    public void devCtrlTimeoutHandle() {
        Log.d(TAG, "devCtrlTimeoutHandle");
        isStarted = false;
        listParams = getListParams();
        listParams.add(AppCache.did + "");
        invokeNative(context, 3015, listParams);
    }

    /**
     * Only a showing dialog is dismissed and released; one that is not showing stays referenced
     * until processThread replaces it.
     */
    private void removeDialog(){
        try {
            if(progressDialog!=null && progressDialog.isShowing() && context!=null){
                progressDialog.dismiss();
                progressDialog=null;
            }
        }catch (Exception e){
            Log.e(TAG, "removeDialog: "+e.getMessage() );
        }

    }
    /**
     * Request 160 gets no timeout message yet still sets isStarted, which then stays true until
     * some other handling clears it. Request 3015 gets a timeout but no dialog.
     */
    private void startTimer(Context context, int rsp) {
        Log.d(TAG,"111 startTimer rsp = " + rsp);
        isStarted = true;
        Message msgMessage = Message.obtain();
        msgMessage.what = CMD_TIMEOUT;
        msgMessage.arg1 = rsp;
        if (rsp != 160) {
            Log.d(TAG,"222 startTimer rsp = " + rsp);
            handler.sendMessageDelayed(msgMessage, delayMillis);
        }
        // 设备查找请求不显示加载框
        if (rsp != 3015) {
            // Posted rather than run directly so the dialog is built on the main thread even when
            // invokeNative is called elsewhere.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processThread(context, rsp);
                }
            });
        }
    }

    /**
     * Any previous dialog is dismissed and dropped first, so at most one is held. A new one is
     * shown only for a non-null Activity that is not finishing; other contexts simply end with no
     * dialog.
     */
    private void processThread(final Context context, final int rsp) {
        Log.d(TAG,"processThread ---- 222");
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.e(TAG, "progressDialog dismiss Exception", e);
            }
            progressDialog = null;
        }
        if(context==null){
            Log.d(TAG,"context is null");
            return;
        }
        if(!(context instanceof Activity)){
            return;

        }
        if(((Activity) context).isFinishing())//是否正在销毁
        {

            return;
        }
        Log.d(TAG,"processThread ---- 111");
        // Not cancelable, so the user cannot close it; it goes away only through removeDialog or
        // the next processThread.
        progressDialog = new Dialog(context, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
        ImageView img = view.findViewById(R.id.img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        img.startAnimation(anim);
        progressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        progressDialog.setCancelable(false);
        // A failure to show is logged and not rethrown; progressDialog keeps the reference either
        // way, so a later removeDialog or processThread still handles it.
        try {
            progressDialog.show();
        } catch (Exception e) {
            LogUtils.e(TAG, "show Dialog Exception", e);
        }
    }
}
