package com.welnorex.cleanrobot.ui.home;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import java.util.Arrays;
import java.util.Vector;

public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    /**
     * Static, so the mode outlives any one activity instance. 1 is the idle value set on reset; 4
     * goes with the wall strings and 5 with the area strings.
     */
    public static int mCurrentModel = 1;
    private int workStatus;
    public TextView home_tv_clean_mode;
    private TextView home_tv_mode_area_choose, home_tv_clean, home_button_mode_point_tv, home_button_mode_area_tv;
    public ImageView home_iv_menu, home_iv_back;
    private ImageView home_iv_mode_area_choose, home_iv_clean, home_iv_wall_add, home_button_mode_point, home_button_mode_area;
    private LinearLayout home_ll_mode, home_ll_plan, home_ll_vwall_plan;
    private GlobalView mGlobalView;
    private MyDialog myDialog;
    private Dialog progressDialog, userKickoutDialog;
    private static float[] RECT_CLEAR = {0, 0, 0, 0, 0, 0, 0, 0};
    private boolean mIsClickWall, mIsSaveArea;
    private int lastWorkMode;
    private boolean isDeleteRect, saveFlag;
    private Handler mhandler;

    private void showIsSaveWallDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(ActivityHomeNew.this);
        }
        if (mCurrentModel == 4) {
            myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.wall_change_is_save), true);
        } else {
            myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.area_change_is_save), true);
        }
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.discard), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (mCurrentModel == 4) {
                    // Leaving wall edit with discard restarts auto clean only if that was the work
                    // mode before editing.
                    if (lastWorkMode == 1) {
                        NativeCaller.DeviceAutoClean(AppCache.did, 1);
                    }
                    NativeCaller.DeviceGetVirwallData();
                    // Runs on the native caller's handler with no delay, so the UI reset comes
                    // after the refetch request has been issued.
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mCurrentModel = 1;
                            if (mGlobalView != null) {
                                mGlobalView.restoreWall();
                                mGlobalView.setCleanModel(mCurrentModel, false);
                            }
                            home_tv_clean_mode.setText(R.string.clean_auto);
                            home_ll_mode.setVisibility(View.VISIBLE);
                            home_iv_menu.setVisibility(View.VISIBLE);
                            home_iv_back.setVisibility(View.GONE);
                            home_ll_plan.setVisibility(View.VISIBLE);
                            home_ll_vwall_plan.setVisibility(View.GONE);
                        }
                    }, 0);

                } else {
                    NativeCaller.DeviceGetAreaCleanInfo();
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Discarding outside wall mode returns to area mode 5 with the
                            // area-edit label, not to the idle auto-clean view.
                            mCurrentModel = 5;
                            if (mGlobalView != null) {
                                mGlobalView.restoreWall();
                                mGlobalView.setCleanModel(mCurrentModel, false);
                            }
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
                    }, 0);
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.save_), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                SaveWall();

            }
        });
        myDialog.show();
    }

    private void showProgressDialog() {
        // Any earlier progress dialog is dismissed first, so at most one is referenced at a time.
        // It cannot be cancelled by the user; only dismissProgressDialog or the SaveWall timeout
        // closes it.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "processThread ---- 222");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Log.d(TAG, "processThread ---- 111");
                progressDialog = new Dialog(ActivityHomeNew.this, R.style.CustomProgressDialog);
                View view = LayoutInflater.from(ActivityHomeNew.this).inflate(R.layout.loading, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                Animation anim = AnimationUtils.loadAnimation(ActivityHomeNew.this, R.anim.loading_anim);
                img.startAnimation(anim);
                progressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    private void dismissProgressDialog() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Cancelling message 2 here keeps the ten-second watchdog from acting on a dialog
                // that is already gone.
                if (mhandler != null) {
                    mhandler.removeMessages(2);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    private void SaveWall() {
        if (mGlobalView == null) {
            return;
        }
        // each entry: id, type, point count, then the x/y pairs of its points
        Vector<float[]> vwallVector = mGlobalView.getSettingVWallData();
        if (null == vwallVector) {
            return;
        }
        isDeleteRect = false;
        saveFlag = false;
        if (vwallVector.size() > 0) {
            showProgressDialog();
            if (mhandler != null) {
                // Message 2 acts as a ten-second watchdog for the progress dialog;
                // dismissProgressDialog removes it, so it only fires if no dismissal arrives
                // first.
                mhandler.sendEmptyMessageDelayed(2, 10000);
            }
            // The three per-entry arrays share one index, so entry i's id, type and point count
            // always sit at position i in each array.
            int[] newAreaIdArray = new int[vwallVector.size()];
            int[] newAreaTypeArray = new int[vwallVector.size()];
            int[] newAreaNumberArray = new int[vwallVector.size()];
            // First pass sums the point counts so the flat coordinate array can be sized exactly.
            // For entries with 2 and 4 points the total is 6, giving an array of 12 floats.
            int pointCount = 0;
            for (int i = 0; i < vwallVector.size(); i++) {
                pointCount += (int) vwallVector.get(i)[2];
                Log.e(TAG, "startClean: Area  pointCount  =" + ((int) vwallVector.get(i)[2]));
            }
            float[] newAreaPointArray = new float[pointCount * 2];
            Log.e(TAG, "startClean: Area  pointCount  =" + pointCount);
            int pos = 0;
            for (int i = 0; i < vwallVector.size(); i++) {
                newAreaIdArray[i] = (int) vwallVector.get(i)[0];
                newAreaTypeArray[i] = (int) vwallVector.get(i)[1];
                newAreaNumberArray[i] = (int) vwallVector.get(i)[2];
                Log.e(TAG, "startClean: Area  MODEL_VWALL_CLEAN  id =" + ((int) newAreaIdArray[i]) + " ,----type= " + newAreaTypeArray[i] + " ,----number= " + newAreaNumberArray[i] + " ,---- size = " + vwallVector.size());
                Log.d(TAG, "SaveWall: " + Arrays.toString(vwallVector.get(i)));
                // Each point is an x/y pair, so an entry copies count * 2 floats starting after
                // its three header slots. With counts 2 and 4, the first entry fills pos 0 to 3
                // from its indices 3 to 6, and the second fills pos 4 to 11 from its indices 3 to
                // 10.
                for (int j = 0; j < newAreaNumberArray[i] * 2; j++) {
                    newAreaPointArray[pos] = vwallVector.get(i)[j + 3];
                    pos++;
                }
            }

            Log.e(TAG, "SaveWall: startClean UserGetSettingVWallData ---  " + Arrays.toString(newAreaPointArray));
            // Only wall mode 4 sends the type array; area mode 5 drops it. In any other mode
            // nothing is sent, yet the progress dialog and both timeouts still run.
            if (mCurrentModel == 4) {
                NativeCaller.DeviceSetVirwallDataExt(newAreaIdArray, newAreaTypeArray, newAreaNumberArray, newAreaPointArray, vwallVector.size());
            } else if (mCurrentModel == 5) {
                NativeCaller.DeviceSetAreaCleanInfo(newAreaIdArray,
                        newAreaNumberArray, newAreaPointArray, vwallVector.size());

            }
            // The flag is set before the five-second check is posted; if the dialog is still up
            // and the flag still set when it runs, the save is treated as unanswered and a network
            // toast is shown. The flag is cleared either way.
            mIsSaveArea = true;
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: songa   ****************************** ");
                    if (progressDialog != null && progressDialog.isShowing() && mIsSaveArea) {
                        RobotToast.getInsance().show(getString(R.string.please_check_net));
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    mIsSaveArea = false;
                }
            }, 5000);
        } else {
            // An empty vector sends nothing and only warns that at least one wall or area is
            // required.
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentModel == 4) {
                        RobotToast.getInsance().show(getString(R.string.wall_at_least));
                    } else if (mCurrentModel == 5) {
                        RobotToast.getInsance().show(getString(R.string.area_at_least));
                    }
                }
            });
        }
    }

    /**
     * Sends the drawn areas as area-clean info whatever the current mode, with no progress dialog
     * or timeout. Returns the entry count, which is 0 when there is no view, no vector or an empty
     * vector.
     */
    private int SaveWallStsrt() {
        if (mGlobalView == null) {
            return 0;
        }
        Vector<float[]> vwallVector = mGlobalView.getSettingVWallData();
        if (null == vwallVector) {
            return 0;
        }
        int size = vwallVector.size();
        if (vwallVector.size() > 0) {

            int[] newAreaIdArray = new int[vwallVector.size()];
            int[] newAreaTypeArray = new int[vwallVector.size()];
            int[] newAreaNumberArray = new int[vwallVector.size()];
            int pointCount = 0;
            for (int i = 0; i < vwallVector.size(); i++) {
                pointCount += (int) vwallVector.get(i)[2];
                Log.e(TAG, "startClean: Area  pointCount  =" + ((int) vwallVector.get(i)[2]));
            }
            float[] newAreaPointArray = new float[pointCount * 2];
            Log.e(TAG, "startClean: Area  pointCount  =" + pointCount);
            int pos = 0;
            for (int i = 0; i < vwallVector.size(); i++) {
                newAreaIdArray[i] = (int) vwallVector.get(i)[0];
                newAreaTypeArray[i] = (int) vwallVector.get(i)[1];
                newAreaNumberArray[i] = (int) vwallVector.get(i)[2];

                // Same flattening as SaveWall: count * 2 floats per entry, read from index 3 on.
                for (int j = 0; j < newAreaNumberArray[i] * 2; j++) {
                    newAreaPointArray[pos] = vwallVector.get(i)[j + 3];
                    pos++;
                }
            }
            NativeCaller.DeviceSetAreaCleanInfo(newAreaIdArray,
                    newAreaNumberArray, newAreaPointArray, vwallVector.size());
        }
        return size;
    }

    private void showUserKickoutDialog(final int type) {
        // The dialog and its message are built only when none exists. Clicking OK nulls it, so the
        // next call rebuilds it with the new type; a type other than 4 or 5 keeps the layout's own
        // text.
        if (userKickoutDialog == null) {
            userKickoutDialog = new Dialog(ActivityHomeNew.this);
            userKickoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            userKickoutDialog.setContentView(R.layout.dialog_user_kickoutl);
            userKickoutDialog.setCancelable(false);
            TextView msgTv = (TextView) userKickoutDialog.findViewById(R.id.dialog_kickout_tv_msg);
            if (type == 4) {
                msgTv.setText(getString(R.string.wall_not_other_mode));
            } else if (type == 5) {
                msgTv.setText(getString(R.string.area_set_not_other_mode));
            }
            Button okBtn = (Button) userKickoutDialog.findViewById(R.id.dialog_cp_btn_kik);
            okBtn.setText(R.string.ensure);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userKickoutDialog != null) {
                        userKickoutDialog.dismiss();
                        userKickoutDialog = null;
                    }
                    // Confirming always falls back to mode 1 and the idle view, and sets
                    // workStatus to -1.
                    mCurrentModel = 1;
                    setGeneralCleanIdleView();
                    workStatus = -1;
                }
            });
        }
        userKickoutDialog.show();
    }

    private void setGeneralCleanIdleView() {
        // mCurrentModel is set before setCleanModel so the view receives mode 1.
        mCurrentModel = 1;
        if (mGlobalView != null) {
            mGlobalView.setCleanModel(mCurrentModel, false);
            mGlobalView.clearAllAreaMap();
            mGlobalView.clearNavigationPose();
        }
        showCleanModeLayout();
        home_tv_clean_mode.setText(R.string.clean_auto);
        home_iv_clean.setImageResource(R.mipmap.start_enable);
        home_tv_clean.setText(R.string.start);
        home_iv_menu.setVisibility(View.VISIBLE);
        home_iv_back.setVisibility(View.GONE);
        home_ll_plan.setVisibility(View.VISIBLE);
        home_ll_vwall_plan.setVisibility(View.GONE);
    }

    private void showCleanModeLayout() {
        home_ll_mode.setVisibility(View.VISIBLE);
        home_button_mode_point.setVisibility(View.VISIBLE);
        home_button_mode_point_tv.setVisibility(View.VISIBLE);
        home_button_mode_area.setVisibility(View.VISIBLE);
        home_button_mode_area_tv.setVisibility(View.VISIBLE);
        home_iv_mode_area_choose.setVisibility(View.VISIBLE);
        home_tv_mode_area_choose.setVisibility(View.VISIBLE);
        // Resets the label that the discard path may have changed to the area-edit text.
        home_tv_mode_area_choose.setText(getString(R.string.area_clean));
    }

    private void versionAndFuction(View view, String cND) {
        // The view is shown when the cached device version is equal to or newer than cND, and
        // hidden otherwise.
        if (VersionManagementUtil.compareVersion(AppCache.version, cND) >= 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    private void doWallManager() {

        // Walls are fetched from the device before the editing layout is shown.
        NativeCaller.DeviceGetVirwallData();
        Log.e(TAG, "doWallManager: ---qqqq----------------111 ");
        home_ll_plan.setVisibility(View.GONE);
        home_ll_vwall_plan.setVisibility(View.VISIBLE);
        home_iv_wall_add.setImageResource(R.mipmap.img_wall);
        home_tv_clean_mode.setText(R.string.wall_manager);
        home_iv_back.setVisibility(View.VISIBLE);
        home_iv_menu.setVisibility(View.GONE);
        home_ll_mode.setVisibility(View.GONE);

        mGlobalView.setDeleteVWallRectListener(new GlobalView.DeleteVWallRectListener() {
            @Override
            public void deleteVWallRect(int id) {
                Log.e(TAG, "deleteVWallRect: " + id);
                // Deleting a wall uses the same progress dialog and ten-second watchdog as
                // SaveWall, then sends the wall id with the fixed values 1, 0 and the eight zeros
                // of RECT_CLEAR.
                showProgressDialog();
                if (mhandler != null) {
                    mhandler.sendEmptyMessageDelayed(2, 10000);
                }
                NativeCaller.DeviceSetVirwallData(id, 1, 0, RECT_CLEAR);
            }

        });

        mGlobalView.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
               RobotToast.getInsance().show(getString(R.string.wall_cover_point));
            }
        } );

        mIsClickWall = false;
    }

    private void doAreaManager() {

        mGlobalView.setCleanModel(5, false);
        home_ll_plan.setVisibility(View.GONE);
        home_ll_vwall_plan.setVisibility(View.VISIBLE);
        home_tv_clean_mode.setText(R.string.area_set);
        home_iv_back.setVisibility(View.VISIBLE);
        home_iv_menu.setVisibility(View.GONE);
        home_ll_mode.setVisibility(View.GONE);
        // Installs an empty listener in place of the wall-cover toast set by doWallManager, so
        // area mode reacts to nothing here.
        mGlobalView.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
            }
        } );
    }

    private void setWallOtherCleanMode(final int workMode) {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // In wall mode 4 the listed work modes end wall editing with the kickout dialog
                // and mark the wall result as failed. Other work modes are ignored.
                if (mCurrentModel == 4) {
                    if (workMode == 0 ||
                            workMode == 1 ||
                            workMode == 2 ||
                            workMode == 5 ||
                            workMode == 6 ||
                            workMode == 7 ||
                            workMode == 9) {

                        Log.e(TAG, "run: setWallOtherCleanMode  workMode =  " + workMode);

                        showUserKickoutDialog(4);
                        if (mGlobalView != null) {
                            mGlobalView.setVWallResult(false);
                        }
                    }
                } else if (mCurrentModel == 5 || mCurrentModel == 3) {
                    if (
                        workMode == 1 ||
                    workMode == 5 ||
                    workMode == 6) {
                        setGeneralCleanIdleView();
                    }
                }
            }
        });
    }
}
