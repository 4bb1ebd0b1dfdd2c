package com.welnorex.cleanrobot.ui.home;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.views.RobotTextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Home screen of the robot app: binds the views, shows battery, cleaned area and time, the
 * cleaning preference, enables or disables the bottom buttons and polls map data on a timer.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();

    private int workStatus;
    private int mEcoMode;
    private int mRepeatClean;

    // top
    public RelativeLayout home_rl_img_menu;
    public ImageView home_iv_menu, home_iv_back;
    public TextView home_tv_clean_mode;

    public RelativeLayout home_rl_battery;
    public ImageView home_img_battery;
    public GifImageView home_gif_battery;

    public FrameLayout home_map;
    public RobotTextView home_tv_clean_area;
    public RobotTextView home_tv_clean_area_title;
    public RobotTextView home_tv_clean_time;
    public RobotTextView home_tv_clean_time_title;

    // bottom
    private ImageView home_iv_charge, home_iv_clean, home_iv_eco, home_iv_more;
    private TextView home_tv_charge, home_tv_clean, home_tv_eco, home_tv_more;
    private ImageView home_iv_new_version;
    // bottom mode
    private LinearLayout home_ll_mode;
    private ImageView home_button_mode_point, home_button_mode_area, home_iv_mode_area_choose;
    private TextView home_button_mode_point_tv, home_button_mode_area_tv, home_tv_mode_area_choose;
    private LinearLayout home_ll_plan, home_ll_vwall_plan;
    private ImageView home_iv_wall_save, home_iv_wall_add;
    private TextView home_tv_wall_save, home_tv_wall_add;
    // warn status
    public RelativeLayout home_rl_warn;
    public TextView home_tv_warn;
    public Button btn_connect_again;
    public ImageView home_img_warn;

    private ImageView home_map_location_image;

    private View mDisableView;

    private MyDialog myDialog;
    private Dialog showTipsNetDialog;
    private Dialog progressDialog;
    private Dialog promptDialog;

    String preGifName;
    //电量
    private GifDrawable gifFromAssets;

    public void init() {
        // top
        home_rl_img_menu = findViewById(R.id.home_rl_img_menu);
        home_iv_menu = findViewById(R.id.home_iv_menu);
        home_iv_back = findViewById(R.id.home_iv_back);
        home_tv_clean_mode = findViewById(R.id.home_tv_clean_mode);

        home_rl_battery = findViewById(R.id.home_rl_battery);
        home_gif_battery = findViewById(R.id.home_gif_battery);
        home_img_battery = findViewById(R.id.home_img_battery);

        home_map = findViewById(R.id.home_map);
        home_tv_clean_area = findViewById(R.id.home_tv_clean_area);
        home_tv_clean_area_title = findViewById(R.id.home_tv_clean_area_title);

        home_tv_clean_time_title = findViewById(R.id.home_tv_clean_time_title);
        home_tv_clean_time = findViewById(R.id.home_tv_clean_time);

        // bottom
        home_iv_charge = findViewById(R.id.home_iv_charge);
        home_tv_charge = findViewById(R.id.home_tv_charge);
        home_iv_clean = findViewById(R.id.home_iv_clean);
        home_tv_clean = findViewById(R.id.home_tv_clean);
        home_iv_eco = findViewById(R.id.home_iv_eco);
        home_tv_eco = findViewById(R.id.home_tv_eco);
        home_iv_more = findViewById(R.id.home_iv_more);
        home_tv_more = findViewById(R.id.home_tv_more);
        home_iv_new_version = findViewById(R.id.home_iv_new_version);
        // bottom mode
        home_ll_mode = findViewById(R.id.home_ll_mode);
        home_button_mode_point = findViewById(R.id.home_button_mode_point);
        home_button_mode_area = findViewById(R.id.home_button_mode_area);
        home_button_mode_area_tv = findViewById(R.id.home_button_mode_area_tv);
        home_iv_mode_area_choose = findViewById(R.id.home_iv_mode_area_choose);
        home_tv_mode_area_choose = findViewById(R.id.home_tv_mode_area_choose);
        home_button_mode_point_tv = findViewById(R.id.home_button_mode_point_tv);

        home_ll_plan = findViewById(R.id.home_ll_plan);
        home_ll_vwall_plan = findViewById(R.id.home_ll_vwall_plan);
        home_iv_wall_save = findViewById(R.id.home_iv_wall_save);
        home_iv_wall_add = findViewById(R.id.home_iv_wall_add);
        home_tv_wall_save = findViewById(R.id.home_tv_wall_save);
        home_tv_wall_add = findViewById(R.id.home_tv_wall_add);

        home_map_location_image = findViewById(R.id.home_map_location_image);
        mDisableView = findViewById(R.id.home_disable_view);

        // home_rl_warn is bound only here, and refreshActivity uses it, so init must run before
        // refreshActivity.
        warnInit();
    }

    public void refreshActivity() {
        // top
        home_tv_clean_mode.setText(R.string.clean_auto);

        // bottom
        home_tv_charge.setText(R.string.charge);
        home_tv_clean.setText(R.string.start);
        home_tv_eco.setText(R.string.normal);
        home_tv_more.setText(R.string.more);
        home_tv_clean_area_title.setText(R.string.cleaned_ara);
        home_tv_clean_time_title.setText(R.string.cleaned_time);

        home_tv_mode_area_choose.setText(R.string.area_clean);
        home_button_mode_point_tv.setText(R.string.clean_navigation);
        home_button_mode_area_tv.setText(R.string.wall);
        home_tv_wall_save.setText(R.string.save_);
        home_tv_wall_add.setText(R.string.add);

        home_rl_warn.setVisibility(View.GONE);

        // Overwrites any earlier status with -1.
        workStatus = -1;

        // Each open dialog is dismissed and its field set to null, so after this call all four
        // dialog fields are null.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }

        if (showTipsNetDialog != null) {
            showTipsNetDialog.dismiss();
            showTipsNetDialog = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    private void warnInit() {
        home_rl_warn = findViewById(R.id.home_rl_warn);
        home_tv_warn = findViewById(R.id.home_tv_warn);
        btn_connect_again = findViewById(R.id.btn_connect_again);
        home_img_warn = findViewById(R.id.home_img_warn);
    }

    private Timer mGetMapTimer;
    private TimerTask mTask;

    /**
     * A task is scheduled only when mTask is null at this point; if it is not, this call leaves
     * the running schedule, and the mapType it captured, in place.
     */
    public void getGlobalMapData(int mapType) {
        cancelGetMapTimer();

        if (mGetMapTimer == null) {
            mGetMapTimer = new Timer();
        }
        if (mTask == null) {
            // run() executes on the Timer's background thread, not the UI thread; the anonymous
            // class captures this call's mapType.
            mTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "getGlobalMapData -> mapType : " + mapType);
                    NativeCaller.PullCleanRealMapData(mapType);
                }
            };
            // map type 6 is pulled every 5 s, all others every 2 s
            if (mapType == 6) {
                // A delay of 0 makes the first pull happen at once, before the first period
                // elapses.
                mGetMapTimer.schedule(mTask, 0, 5000);
            } else {
                mGetMapTimer.schedule(mTask, 0, 2000);
            }
        }
    }

    //电量充电状态显示逻辑
    int code;
    private boolean isChargeFinished;

    /**
     * Safe to call from any thread: every view update is posted through runOnUiThread.
     */
    private void refreshStatus(final int minutes, final int battary, final double area, final int chargeStatus, int workMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // %02d pads to two digits, e.g. 5 minutes shows as "05".
                home_tv_clean_time.setText(String.format("%02d", (int) minutes));
                // code and isChargeFinished are fields read when the Runnable runs, not when
                // refreshStatus is called, so a later change before the post runs is what counts.
                if (workMode == 5 || workMode == 10 || (workMode == 11 && code == 2100) || workMode == 12) {
                    home_gif_battery.setVisibility(View.VISIBLE);
                    home_img_battery.setVisibility(View.GONE);
                    // Only levels 1 to 4 are handled; any other value leaves the previous battery
                    // icon or animation showing.
                    switch (battary) {
                        case 1:
                            startGifAnimation("filler_back_low.gif");
                            break;
                        case 2:
                            startGifAnimation("fill_back_mid.gif");
                            break;
                        case 3:
                        case 4:
                            startGifAnimation("fill_back_almost.gif");
                            break;
                    }
                } else {
                    if (chargeStatus == 0) {
                        home_gif_battery.setVisibility(View.GONE);
                        home_img_battery.setVisibility(View.VISIBLE);
                        switch (battary) {
                            case 1:
                                home_img_battery.setImageResource(R.drawable.power_low);
                                break;
                            case 2:
                                home_img_battery.setImageResource(R.drawable.power_mid);
                                break;
                            case 3:
                                home_img_battery.setImageResource(R.drawable.power_almost);
                                break;
                            case 4:
                                home_img_battery.setImageResource(R.drawable.power_full);
                                break;
                        }
                    } else {
                        home_gif_battery.setVisibility(View.VISIBLE);
                        home_img_battery.setVisibility(View.GONE);
                        switch (battary) {
                            case 1:
                                startGifAnimation("power_low.gif");
                                break;
                            case 2:
                                startGifAnimation("power_mid.gif");
                                break;
                            case 3:
                            case 4:
                                if (isChargeFinished) {
                                    home_gif_battery.setVisibility(View.GONE);
                                    home_img_battery.setVisibility(View.VISIBLE);
                                    home_img_battery.setImageResource(R.drawable.power_full);
                                } else {
                                    startGifAnimation("power_almost.gif");
                                }
                                break;
                        }
                    }
                }
                if (area >= 10000) {
                    home_tv_clean_area.setTextSize(66);
                    home_tv_clean_time.setTextSize(66);
                }
                home_tv_clean_area.setText("0.0");
                // area arrives in hundredths of the displayed unit, e.g. 1234 becomes 12.34 and
                // shows as "12.3".
                double dec = area * 0.01;
                // "#.0" prints no integer digit for values below 1, e.g. 30 gives 0.3 and formats
                // as ".3". The separator follows the default locale.
                String strAreaDec = new DecimalFormat("#.0").format(dec).toString();
                // Below 95 the result is under 1.0, so a "0" is prepended: ".3" shows as "0.3" and
                // 0 shows as "0.0". From 95 it rounds to "1.0" and needs no prefix.
                if (area < 95) {
                    home_tv_clean_area.setText("0" + strAreaDec);
                } else {
                    home_tv_clean_area.setText(strAreaDec);
                }
            }

        });
    }

    private int cleanPerference;

    /**
     * The field is stored at once on the calling thread; the label and icon change only later on
     * the UI thread.
     */
    private void updatCeleanPerference(final int perference) {
        cleanPerference = perference;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The displayed text is compared first so an unchanged preference does not reset
                // the icon. Here 1 is eco, 2 normal, 3 powerful; any other value changes nothing.
                if ((perference == 1) && !TextUtils.equals(home_tv_eco.getText().toString(), getString(R.string.eco))) {
                    home_tv_eco.setText(getString(R.string.eco));
                    home_iv_eco.setImageResource(R.mipmap.eco_enable);
                } else if ((perference == 2) && !TextUtils.equals(home_tv_eco.getText().toString(), getString(R.string.normal))) {
                    home_iv_eco.setImageResource(R.mipmap.normal_enable);
                    home_tv_eco.setText(R.string.normal);
                } else if ((perference == 3) && !TextUtils.equals(home_tv_eco.getText().toString(), getString(R.string.powerful))) {
                    home_iv_eco.setImageResource(R.mipmap.powerful);
                    home_tv_eco.setText(R.string.powerful);
                }

            }
        });
    }

    private void setButtonEnable() {
        // bottom
        home_iv_charge.setAlpha(1);
        home_iv_charge.setOnClickListener(this);
        home_tv_charge.setAlpha(1);
        home_iv_clean.setAlpha(1);
        home_iv_clean.setOnClickListener(this);
        home_tv_clean.setAlpha(1);
        home_iv_eco.setAlpha(1);
        home_iv_eco.setOnClickListener(this);
        home_tv_eco.setAlpha(1);
        home_iv_more.setAlpha(1);
        home_iv_more.setOnClickListener(this);
        home_tv_more.setAlpha(1);

        home_iv_mode_area_choose.setAlpha(1);
        home_tv_mode_area_choose.setAlpha(1);
        home_iv_mode_area_choose.setOnClickListener(this);

        // bottom mode
        home_button_mode_area.setAlpha(1);
        home_button_mode_area_tv.setAlpha(1);
        home_button_mode_area.setOnClickListener(this);

        home_button_mode_point.setAlpha(1);
        home_button_mode_point_tv.setAlpha(1);
        home_button_mode_point.setOnClickListener(this);
    }

    /**
     * A button is disabled by dimming it to 0.35 alpha and removing its listener; setButtonEnable
     * restores both, so the two must keep covering the same views.
     */
    private void setButtonDisable(boolean isClickChatge) {
        // bottom
        if (!isClickChatge) {//点击充电时充电图标不要刷新
            home_iv_charge.setAlpha(0.35f);
            home_iv_charge.setOnClickListener(null);
            home_tv_charge.setAlpha(0.35f);
        }

        home_iv_clean.setAlpha(0.35f);
        home_iv_clean.setOnClickListener(null);
        home_tv_clean.setAlpha(0.35f);
        home_iv_eco.setAlpha(0.35f);
        home_iv_eco.setOnClickListener(null);
        home_tv_eco.setAlpha(0.35f);
        home_iv_more.setAlpha(0.35f);
        home_iv_more.setOnClickListener(null);
        home_tv_more.setAlpha(0.35f);

        home_iv_mode_area_choose.setAlpha(0.35f);
        home_tv_mode_area_choose.setAlpha(0.35f);
        home_iv_mode_area_choose.setOnClickListener(null);

        // bottom mode
        home_button_mode_area.setAlpha(0.35f);
        home_button_mode_area_tv.setAlpha(0.35f);
        home_button_mode_area.setOnClickListener(null);

        home_button_mode_point.setAlpha(0.35f);
        home_button_mode_point_tv.setAlpha(0.35f);
        home_button_mode_point.setOnClickListener(null);
    }

    private void setCleanPreference(int type, int value) {
        Log.d(TAG, "invoke SetCleanPreference type = " + type + "  value= " + value + " mEcoMode = " + mEcoMode + " mRepeatClean = " + mRepeatClean + " did = " + AppCache.did);
        // Parameters go in order type, then value, both as decimal strings.
        ArrayList params = NativeCallerImpl.getInstance().getListParams();
        params.add(type + "");
        params.add(value + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3044, params);
    }

    private void setEcoModeUi(int ecoMode) {
        Log.d(TAG, "setEcoMode ecoMode = " + ecoMode);
        // This numbering differs from updatCeleanPerference: here 1 is normal, 0 powerful, and
        // every other value, including negatives, falls to eco.
        if (ecoMode == 1) {
            home_iv_eco.setImageResource(R.mipmap.normal_enable);
            home_tv_eco.setText(R.string.normal);
        } else if (ecoMode == 0) {
            home_iv_eco.setImageResource(R.mipmap.powerful);
            home_tv_eco.setText(R.string.powerful);
        } else {
            home_tv_eco.setText(R.string.eco);
            home_iv_eco.setImageResource(R.mipmap.eco_enable);
        }
    }

    /**
     * Touches views, so it must run on the UI thread; refreshStatus calls it from inside its
     * runOnUiThread block.
     */
    private void startGifAnimation(String gifName) {
        // The previous drawable is recycled before loading the next one to free its native frame
        // memory. A drawable that has been recycled cannot be drawn again, so the new one replaces
        // it on the view right after loading.
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }
        try {
            // Each call reloads from assets even when gifName equals preGifName, restarting the
            // animation.
            gifFromAssets = new GifDrawable(getAssets(), gifName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        preGifName = gifName;
        //设置imageview显示gif
        home_gif_battery.setImageDrawable(gifFromAssets);
        // The animation plays 10 loops and then stops on its last frame.
        gifFromAssets.setLoopCount(10);
        gifFromAssets.start();
    }

}
