package com.welnorex.cleanrobot.ui.home;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;

/**
 * Mode changes here are driven by device work-mode callbacks. Each handler posts its view updates
 * to the NativeCallerImpl handler rather than touching views directly.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    /**
     * Static, so every instance shares one mode. The values used here are 1 (clean_auto), 3
     * (clean_navigation), 4 (wall_manager) and 5 (area_clean); 2 is only ever converted to 3 or 1.
     */
    public static int mCurrentModel = 1;
    public ImageView home_iv_back;
    private ImageView home_iv_charge;
    private ImageView home_iv_clean;
    public ImageView home_iv_menu;
    private ImageView home_iv_mode_area_choose;
    private LinearLayout home_ll_mode;
    private LinearLayout home_ll_plan;
    private LinearLayout home_ll_vwall_plan;
    private TextView home_tv_charge;
    private TextView home_tv_clean;
    public TextView home_tv_clean_mode;
    private TextView home_tv_mode_area_choose;
    private View mDisableView;
    /**
     * Reset to 0 on idle and set to 7 when navigation starts.
     */
    private int currentAutoCleanStatus = 0;
    private boolean mIsClickWall;
    private boolean mIsClickArea;
    private int areaCleanFlag;
    private GlobalView mGlobalView;
    /**
     * Only read here, by doIdle, to decide whether the charge button stays clickable.
     */
    int code;


    /**
     * Restores the start and charge buttons, then settles the mode. Mode 2 becomes 3 or 1, mode 5
     * stays 5, mode 3 is kept, and anything else falls back to 1.
     */
    private void doIdle() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                currentAutoCleanStatus = 0;
                home_tv_clean.setText(R.string.start);
                home_iv_clean.setImageResource(R.mipmap.start_enable);
                home_tv_charge.setText(R.string.charge);
                home_iv_charge.setImageResource(R.mipmap.charge_enable);
                mDisableView.setVisibility(View.GONE);
                setButtonEnable();
                // Charging stays disabled while the device reports one of these codes
                if (code == 2103
                        || code == 2105
                        || code == 2106
                        ) {
                    // A null listener plus 0.35 alpha makes the button inert. The else branch must
                    // re-register this activity, or charging stays dead after the code clears.
                    home_iv_charge.setAlpha(0.35f);
                    home_iv_charge.setOnClickListener(null);
                    home_tv_charge.setAlpha(0.35f);
                } else {
                    home_iv_charge.setAlpha(1.0f);
                    home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                    home_tv_charge.setAlpha(1.0f);
                }
                // In auto mode, area drawings are cleared only when at least one virtual wall is
                // set.
                if (mCurrentModel == 1 && mGlobalView != null) {
                    if (mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                }
                Log.d(TAG, "run: songa  mCurrentModel  " + mCurrentModel);
                if (mCurrentModel == 2) {
                    // Set before the flag check so the flag alone picks the result: areaCleanFlag
                    // 1 keeps 3, any other value overwrites it with 1 below.
                    mCurrentModel = 3;
                    if (areaCleanFlag == 1) {
                        // The timer is cancelled before the map is requested again, so only one
                        // fetch cycle runs.
                        cancelGetMapTimer();
                        getGlobalMapData(6);
                        Log.d(TAG, "run: wwww         songa  ------------++++++++++++ " + mCurrentModel);
                        home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                        home_iv_menu.setVisibility(View.GONE);
                        home_iv_back.setVisibility(View.VISIBLE);
                        home_ll_mode.setVisibility(View.GONE);
                    } else {
                        mCurrentModel = 1;
                        if (mGlobalView != null) {
                            mGlobalView.setCleanModel(mCurrentModel);
                        }
                        home_tv_clean_mode.setText(R.string.clean_auto);
                        home_ll_mode.setVisibility(View.VISIBLE);
                        home_iv_menu.setVisibility(View.VISIBLE);
                        home_iv_back.setVisibility(View.GONE);
                    }
                    // Reached with 3 only when areaCleanFlag was 1. The two-argument call comes
                    // before the one-argument call below.
                    if (mCurrentModel == 3 && mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }

                } else if (mCurrentModel == 5) {
                    if (mIsClickArea) {
                        clickAreaChangeToIdle();
                    }
                    // The branch is chosen by comparing the label's current text with the area_set
                    // string. Changing either string or who sets that label changes this path.
                    if (TextUtils.equals(home_tv_clean_mode.getText().toString(), getString(R.string.area_set))) {
                        home_ll_plan.setVisibility(View.GONE);
                        home_ll_vwall_plan.setVisibility(View.VISIBLE);
                        home_iv_mode_area_choose.setVisibility(View.GONE);
                        home_tv_mode_area_choose.setVisibility(View.GONE);
                        home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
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
                    }

                } else if (mCurrentModel != 3) {
                    mCurrentModel = 1;
                    home_tv_clean_mode.setText(getString(R.string.clean_auto));
                    home_iv_menu.setVisibility(View.VISIBLE);
                    home_iv_back.setVisibility(View.GONE);
                    home_ll_mode.setVisibility(View.VISIBLE);
                    home_tv_clean.setText(R.string.start);
                    home_iv_clean.setImageResource(R.mipmap.start_enable);
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                }
            }
        });
        // Posting only queues the block above, and these lines do not wait for it. They therefore
        // act on mCurrentModel as it was before the posted code rewrites it; for example, a 2 here
        // is passed on as 2, not 3.
        if (mCurrentModel == 3) {
            if (mGlobalView != null) {
                mGlobalView.setCleanModel(mCurrentModel, true);
            }
        }
        if (mGlobalView != null) {
            mGlobalView.setCleanModel(mCurrentModel);
        }
    }

    /**
     * Mode 4 stays in the wall-manager layout and requests virtual wall data. Every other mode is
     * shown as a running auto clean (pause button) and reset to 1.
     */
    private void doAuto() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                if (mCurrentModel == 4) {
                    Log.e(TAG, "doWallManager: ---qqqq----------------222 ");
                    home_tv_clean_mode.setText(getString(R.string.wall_manager));
                    home_ll_plan.setVisibility(View.GONE);
                    home_ll_vwall_plan.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_ll_mode.setVisibility(View.GONE);
                    mCurrentModel = 4;
                    NativeCaller.DeviceGetVirwallData();
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                } else {
                    Log.e(TAG, "doWallManager: ---qqqq----------------333 ");
                    home_tv_clean.setText(R.string.pause);
                    home_tv_clean_mode.setText(getString(R.string.clean_auto));
                    home_iv_clean.setImageResource(R.mipmap.pause);
                    home_tv_charge.setText(R.string.charge);
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_mode.setVisibility(View.VISIBLE);
                    home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setText(getString(R.string.area_clean));
                    // true here, while the idle area path passes false.
                    doAreaShowOnly(true);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    home_iv_menu.setVisibility(View.VISIBLE);
                    home_iv_back.setVisibility(View.GONE);
                    mCurrentModel = 1;
                }
            }
        });
    }

    /**
     * Same split as doAuto, but the non-wall branch shows the start button, since cleaning is
     * paused.
     */
    private void doAutoPause() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                // Runs before the mode check, so any mode doWallManager sets is what the check
                // below sees.
                if (mIsClickWall) {
                    doWallManager();
                }
                if (mCurrentModel == 4) {
                    Log.e(TAG, "doWallManager: ---qqqq---------------- 444 ");
                    Log.d(TAG, "DEVICE_WORKMODE_AUTO_PAUSE: 1111  mCurrentModel= " + mCurrentModel);
                    home_tv_clean_mode.setText(getString(R.string.wall_manager));
                    home_ll_plan.setVisibility(View.GONE);
                    home_ll_vwall_plan.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_ll_mode.setVisibility(View.GONE);
                    mCurrentModel = 4;
                    if (mGlobalView != null) {
                        // Paused wall management passes true, while doAuto passes false for the
                        // same mode.
                        mGlobalView.setCleanModel(4, true);
                    }
                } else {
                    Log.e(TAG, "doWallManager: ---qqqq----------------  555 ");
                    Log.d(TAG, "DEVICE_WORKMODE_AUTO_PAUSE: 22 mCurrentModel= " + mCurrentModel);
                    home_tv_clean_mode.setText(getString(R.string.clean_auto));
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    home_iv_menu.setVisibility(View.VISIBLE);
                    home_iv_back.setVisibility(View.GONE);
                    home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setText(getString(R.string.area_clean));
                    home_tv_clean.setText(R.string.start);
                    home_iv_clean.setImageResource(R.mipmap.start_enable);
                    if (mGlobalView != null) {
                        // The view gets the old mode before mCurrentModel is reset to 1. A paused
                        // 3, for example, is reported as 3, not 1.
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                    mCurrentModel = 1;
                }
            }
        });
    }

    /**
     * Area mode is entered only when areaCleanFlag is 1; otherwise the screen returns to auto mode
     * 1.
     */
    private void doArea() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                if (areaCleanFlag == 1) {
                    // The map fetch restarts only when switching into area mode, not on a repeat
                    // report while already in mode 5.
                    if (mCurrentModel != 5) {
                        cancelGetMapTimer();
                        getGlobalMapData(6);
                    }
                    home_tv_clean_mode.setText(R.string.area_clean);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_ll_mode.setVisibility(View.GONE);
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                    mCurrentModel = 5;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                } else {
                    mCurrentModel = 1;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                    home_tv_clean_mode.setText(R.string.clean_auto);
                    home_ll_mode.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.VISIBLE);
                    home_iv_back.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Unlike doArea, this sets mode 5 without checking areaCleanFlag and without restarting the
     * map fetch.
     */
    private void doAreaPause() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                home_tv_clean_mode.setText(R.string.area_clean);
                home_iv_back.setVisibility(View.VISIBLE);
                home_iv_menu.setVisibility(View.GONE);
                home_ll_mode.setVisibility(View.GONE);
                home_ll_plan.setVisibility(View.VISIBLE);
                home_ll_vwall_plan.setVisibility(View.GONE);
                home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                mCurrentModel = 5;
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                }

            }
        });
    }

    private void doNavigation() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                // The map fetch restarts only on entering navigation, not when already in mode 3.
                if (mCurrentModel != 3) {
                    cancelGetMapTimer();
                    getGlobalMapData(6);
                }
                home_iv_menu.setVisibility(View.GONE);
                home_iv_back.setVisibility(View.VISIBLE);
                home_ll_mode.setVisibility(View.GONE);
                home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                home_iv_clean.setImageResource(R.mipmap.pause);
                home_tv_clean.setText(R.string.pause);
                home_tv_charge.setText(R.string.charge);
                currentAutoCleanStatus = 7;
                mCurrentModel = 3;
                if (mCurrentModel == 3 && mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
            }
        });
    }

}
