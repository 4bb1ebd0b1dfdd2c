package com.welnorex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.views.RobotTextView;
import java.util.List;

/**
 * 首页
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    private ImageView home_iv_mode_area_choose;
    private TextView home_tv_mode_area_choose;
    private int currentAutoCleanStatus = 0;
    private LinearLayout home_ll_mode;
    private LinearLayout home_ll_plan;
    private LinearLayout home_ll_vwall_plan;
    private ImageView home_iv_wall_add;
    private int workStatus;
    private int areaCleanFlag;
    public ImageView home_iv_back;
    public ImageView home_iv_menu;
    public TextView home_tv_clean_mode;
    private boolean isClickStart;

    private boolean isDeleteRect;
    private int currentDeviceWorkStatus;
    private Dialog showTipsNetDialog;
    private TextView dialog_cp_tv_msg;
    private Button dialog_cp_btn_sure;
    private Button dialog_cp_btn_cancel;
    public boolean NoWifiFlag;
    private boolean mIsClickArea;
    /**
     * This is static, so the selected mode is shared by every instance of this activity. It also
     * outlives a recreated activity within the same process.
     */
    public static int mCurrentModel = 1;
    private GlobalView mGlobalView;
    private Handler mhandler;
    private int lastWorkMode;

    /**
     * The first parameter is the action: "1" starts, "2" pauses (pauseClean) and "0" stops
     * (stopClean). Each mode keeps the same command code across all three: 1→3010, 5→3009, 7→3043,
     * 8→3042, 6→3041, 3→3011, 2→3013. Any other mode sends nothing.
     */
    private void startClean() {
        Log.d(TAG, "startClean  MODEL_AUTO_CLEAN =" + mCurrentModel + " , currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == 1) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        } else if (mCurrentModel == 5) {
            // A zero return aborts the start with a toast, before the delay and before any command
            // is sent.
            if (SaveWallStsrt() == 0) {
                RobotToast.getInsance().show(getString(R.string.area_at_least));
                return;
            }
            try {
                // This blocks the calling thread for 500 ms between saving and the start command.
                // If interrupted, the stack trace is printed and the start is still sent.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == 7) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3043, listParams);
        } else if (mCurrentModel == 8) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == 6) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3041, listParams);
        } else if (mCurrentModel == 3) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            // With no map view, mode 3 sends the point (0, 0) instead of asking the user to set
            // one.
            if (mGlobalView == null) {
                listParams.add("1");
                listParams.add("0");
                listParams.add("0");
            } else {
                float[] f = mGlobalView.getSettingNavigationPose();
                // A pose of (1100, 1100) is treated the same as no pose. The user gets a toast and
                // no command is sent.
                if (f == null || (f[0] == 1100 && f[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                Log.e(TAG, "startClean: MODEL_NAVIGATION_CLEAN    f[0]= " + f[0] + " ,f[1]" + f[1]);
                listParams.add("1");
                listParams.add(""+f[0]);
                listParams.add(""+f[1]);
            }
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3011, listParams);

            // Only navigation mode asks for real-time map data after starting.
            NativeCaller.PullCleanRealMapData(4);
        } else if (mCurrentModel == 2) {
            Log.d(TAG, "startClean  DEVICE_POINT_CLEAN ------------------");
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3013, listParams);
        }
    }

    /**
     * Modes 7, 6 and 2 have no pause branch, so pausing them sends nothing. In mode 3 a missing
     * point blocks the pause as it blocks the start.
     */
    private void pauseClean() {
        Log.d(TAG, "全屋清扫  currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == 3) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            if (mGlobalView == null) {
                listParams.add("2");
                listParams.add("0");
                listParams.add("0");
            } else {
                float[] f = mGlobalView.getSettingNavigationPose();
                if (f == null || (f[0] == 1100 && f[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                Log.e(TAG, "暂停清扫: MODEL_NAVIGATION_CLEAN    f[0]= " + " ,f[1]");
                listParams.add("2");
                listParams.add("" + f[0]);
                listParams.add("" + f[1]);
            }
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3011, listParams);
        } else if (mCurrentModel == 5) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == 8) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == 1) {
            // Mode 1 is the only mode whose pause clears isClickStart.
            isClickStart = false;
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        }
    }

    public void stopClean() {
        // This is cleared for every mode, even one that matches no branch below.
        isClickStart = false;
        Log.d(TAG, "全屋清扫  stopClean ------------------" + "mCurrentModel =" + mCurrentModel + " , currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == 1) {
            // The status is reset only for mode 1.
            currentAutoCleanStatus = 0;
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        } else if (mCurrentModel == 3) {
            Log.d(TAG, "指哪扫哪  stopClean ------------------ currentCleanModel = " + currentAutoCleanStatus);
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            // The stop always sends (0, 0) as the point, with no check for a set point.
            listParams.add("0");
            listParams.add("0");
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3011, listParams);
        } else if (mCurrentModel == 5) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == 7) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3043, listParams);
        } else if (mCurrentModel == 8) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == 6) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3041, listParams);
        } else if (mCurrentModel == 2) {
            Log.d(TAG, "定点清扫  stopClean ------------------");
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3013, listParams);
        }
    }

    /**
     * 点击自动清扫顶部导航栏指哪扫哪逻辑
     */
    private void doClickNavigation() {
        // Everything requires areaCleanFlag == 1. Otherwise only a toast is shown and the mode is
        // left unchanged.
        if (areaCleanFlag == 1) {
            // With a delay of 0 this still runs after doClickNavigation returns. By then the stop
            // command and the map request below have already been issued, and mCurrentModel is
            // already 3.
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    home_tv_clean_mode.setText(R.string.clean_navigation);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_ll_mode.setVisibility(View.GONE);
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    mCurrentModel = 3;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, true);
                    }
                }
            }, 0);
            // This set of running states differs from the one in doClickArea: it includes 10 and
            // 11, and doClickArea uses 30 and 31 instead.
            if (currentDeviceWorkStatus == 1
                    || currentDeviceWorkStatus == 4
                    || currentDeviceWorkStatus == 7
                    || currentDeviceWorkStatus == 9
                    || currentDeviceWorkStatus == 10
                    || currentDeviceWorkStatus == 11) {
                stopClean();
            }
            // This must stay after the stopClean() call above. That call still sees the previous
            // mode, so the stop command goes to the mode being left. Only after that is the mode
            // switched to 3.
            mCurrentModel = 3;
            cancelGetMapTimer();
            getGlobalMapData(6);
            Log.e(TAG, "onClick: 指哪扫哪  load 全图");
            if (mhandler != null) {
                mhandler.sendEmptyMessageDelayed(2, 6 * 1000);
            }
            showProgressDialog();
        } else {
            RobotToast.getInsance().show(getString(R.string.clean_complete));
            return;
        }
    }

    /**
     * 点击自动清扫顶部导航栏区域清扫逻辑
     */
    private void doClickArea() {
        if (areaCleanFlag == 1) {
            // Unlike doClickNavigation, the mode is set to 5 before stopClean(). A running job is
            // therefore stopped with the mode-5 command (3009), whatever mode was active before.
            mCurrentModel = 5;
            if (currentDeviceWorkStatus == 1
                    || currentDeviceWorkStatus == 4
                    || currentDeviceWorkStatus == 7
                    || currentDeviceWorkStatus == 9
                    || currentDeviceWorkStatus == 30
                    || currentDeviceWorkStatus == 31) {
                stopClean();
            }
            // This flag is cleared again in clickAreaChangeToIdle().
            mIsClickArea = true;
            workStatus = -1;
            cancelGetMapTimer();
            getGlobalMapData(6);
            showProgressDialog();
            home_iv_wall_add.setImageResource(R.mipmap.img_area);
        } else{
            RobotToast.getInsance().show(getString(R.string.clean_complete_area));
            return;
        }
    }

    /**
     * 切换到区域设定界面
     */
    private void clickAreaChangeToIdle() {
        // The UI changes are posted to the UI thread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                home_iv_mode_area_choose.setVisibility(View.GONE);
                home_tv_mode_area_choose.setVisibility(View.GONE);
                // The text is set while the view is hidden, so it is already correct when
                // doClickBack shows it again.
                home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                home_tv_clean_mode.setText(R.string.area_set);
                home_iv_back.setVisibility(View.VISIBLE);
                home_iv_menu.setVisibility(View.GONE);
                home_ll_mode.setVisibility(View.GONE);
                home_ll_plan.setVisibility(View.GONE);
                home_ll_vwall_plan.setVisibility(View.VISIBLE);
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, true);
                    mGlobalView.setDeleteVWallRectListener(new GlobalView.DeleteVWallRectListener() {
                        @Override
                        public void deleteVWallRect(int id) {
                            Log.e(TAG, "deleteVWallRect: " + id);
                            showProgressDialog();
                            if (mhandler != null) {
                                mhandler.sendEmptyMessageDelayed(2, 10 * 1000);
                            }
                            // A deletion sends one id with a zero id value, a zero coordinate and
                            // a trailing 0.
                            int[] ids = {id};
                            int[] iddata = {0};
                            float[] xdata = {0};
                            NativeCaller.DeviceSetAreaCleanInfo(ids, iddata, xdata, 0);
                            // The flag is set only after the delete request has been issued.
                            isDeleteRect = true;
                        }
                    });
                }
                Log.e(TAG, "doClickArea : load 全图");
                if (mhandler != null) {
                    mhandler.sendEmptyMessageDelayed(2, 10 * 1000);
                }
                // This closes the progress dialog opened by doClickArea().
                dismissProgressDialog();
                mIsClickArea = false;
            }
        });
    }

    /**
     * 点击自动清扫的头部返回按钮
     */
    private void doClickBack() {
        if (mCurrentModel == 1) {
            startActivity(new Intent(ActivityHomeNew.this,
                    ActivityHomeNewMenu.class));
        } else if (mCurrentModel == 2) {
            showPromptDialog(5);
        } else if (mCurrentModel == 4) {
            // If the walls were changed while the event mode is 1, the back press is ignored. If
            // they were changed otherwise, the user is asked whether to save. Only unchanged walls
            // return straight to mode 1.
            if (mGlobalView != null && mGlobalView.isChangeWall()) {
                if (mGlobalView.getEventMode() == 1) {
                    return;
                }
                showIsSaveWallDialog();
            } else {
                // Auto cleaning resumes on back only when the last work mode was 1.
                if (lastWorkMode == 1) {
                    NativeCaller.DeviceAutoClean(AppCache.did, 1);
                }
                mCurrentModel = 1;
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                }
                home_tv_clean_mode.setText(R.string.clean_auto);
                home_ll_mode.setVisibility(View.VISIBLE);
                home_iv_menu.setVisibility(View.VISIBLE);
                home_iv_back.setVisibility(View.GONE);
                home_ll_plan.setVisibility(View.VISIBLE);
                home_ll_vwall_plan.setVisibility(View.GONE);
            }
        } else if (mCurrentModel == 5) {
            // When the wall editor is visible, back leaves the editor and stays in mode 5.
            // Otherwise it asks via prompt 6.
            if (home_ll_vwall_plan.getVisibility() == View.VISIBLE) {
                if (mGlobalView.isChangeWall()) {
                    if (mGlobalView.getEventMode() == 1) {
                        return;
                    }
                    showIsSaveWallDialog();
                }else {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                    home_tv_clean_mode.setText(R.string.area_clean);
                    home_ll_mode.setVisibility(View.VISIBLE);
                    doAreaShowOnly(false);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                }
            } else {
                showPromptDialog(6);
            }
        } else if (mCurrentModel == 8) {
            showPromptDialog(2);
        } else if (mCurrentModel == 6) {
            showPromptDialog(3);
        } else if (mCurrentModel == 7) {
            showPromptDialog(4);
        } else {
            showPromptDialog(5);
        }
    }

    /*
     * 显示刷新地图提示框
     */
    private void showTipsNet(int type) {

        // The dialog is built once and reused. Its message and button handlers are fixed when it
        // is first created.
        if (showTipsNetDialog == null) {
            showTipsNetDialog = new Dialog(this);
            showTipsNetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
            showTipsNetDialog.setContentView(R.layout.dialog_warn_device_ctrl);// 设置主界面视图
            showTipsNetDialog.setCanceledOnTouchOutside(false);// 点击对话框以外空白区域，对话框不消失
            ((RobotTextView) showTipsNetDialog.findViewById(R.id.dialog_cp_tv_msg))
                    .setText(getResources().getString(R.string.sure_refresh_map));
            ((Button) showTipsNetDialog.findViewById(R.id.dialog_cp_btn_sure)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipsNetDialog.dismiss();
                    // Only confirming requests the map again and clears NoWifiFlag. Cancelling
                    // just closes the dialog.
                    NativeCaller.PullCleanRealMapData(1);
                    NoWifiFlag = false;
                }
            });
            ((Button) showTipsNetDialog.findViewById(R.id.dialog_cp_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipsNetDialog.dismiss();
                }
            });
        }
        showTipsNetDialog.show();
    }
}
