/*
 * Runs the robot cleaner's home screen: a live map, battery and status banner, and the buttons
 * that turn taps into native commands for the selected device. Device replies reach NetJsonMessage
 * as JSON keyed by command number, and NetBinaryMessage as map payloads passed to DrawMapApi.
 * Status reports come from reply 3500 or from DrawMapApi's status listener, and both paths end in
 * refreshStatus and handleWarn. mCurrentWorkStatus mirrors the work mode last reported.
 * mCurrentMode is the mode the screen acts in; refreshWorkMode rewrites it on each reported
 * change, and start, pause and stop pick their command from it. Map data is polled on a timer
 * until a 4015 payload stops it, and the global map is cached in onStop and replayed on the next
 * start for the same device.
 */
package com.welnorex.cleanrobot.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.drawmap.bean.StatusInfo;
import com.quadanex.drawmap.common.DrawMapApi;
import com.quadanex.drawmap.view.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.ModeAdapter;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.bean.ModeInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManage;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManualControl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements NetEvent for connectivity changes, and StatusListener and MapListener so DrawMapApi
 * can push parsed robot status and ask for map refreshes. The instance is handed to BridgeService
 * as its message callback in onCreate and onResume, and the NetJsonMessage and NetBinaryMessage
 * overrides below handle the replies that arrive there.
 */
public class ActivityHomeNew2 extends BaseActivity implements NetChangeBroadcast.NetEvent, DrawMapApi.StatusListener, DrawMapApi.MapListener {
    private static final String TAG = ActivityHomeNew2.class.getSimpleName();

    /**
     * Positions in the setting grid of the more dialog. clickSettingMode compares the tapped
     * position with SETTING_RESET_MAP, and initSettingMode builds a single entry at that position.
     */
    private static final int SETTING_SCHEDULE = 0;
    private static final int SETTING_RECORDS = 1;
    private static final int SETTING_RESET_MAP = 0;

    /**
     * Clean-mode ids. Values 0 to 7 are also positions in the more-dialog grid, because
     * initDeviceType maps each to the same index and initCleanMode builds its eight entries in
     * this order. Values 8 to 12 are screen modes with no grid entry, so setCleanModeFlag with one
     * of them only clears the exclusive flags.
     */
    private static final int CLEAN_MODE_MANUAL = 0;
    private static final int CLEAN_MODE_SCRUBBING = 1;
    private static final int CLEAN_MODE_EDGE = 2;
    private static final int CLEAN_MODE_SPIRAL = 3;
    private static final int CLEAN_MODE_QUIET = 4;
    private static final int CLEAN_MODE_TWICE = 5;
    private static final int CLEAN_MODE_LOCATION = 6;
    private static final int CLEAN_MODE_UPDATE = 7;
    private static final int CLEAN_MODE_AUTO = 8;
    private static final int CLEAN_MODE_AREA = 9;
    private static final int CLEAN_MODE_WALL = 10;
    private static final int CLEAN_MODE_SPOT = 11;
    private static final int CLEAN_MODE_POINT = 12;

    /**
     * First parameter of command 3044. setCleanPreference sends CLEAN_PREFERENCE_POWER and then
     * the power level. setTwiceEnable sends the literal "2" and then 1 or 0, so the device can
     * tell the two settings apart by this value.
     */
    private static final int CLEAN_PREFERENCE_POWER = 1;
    private static final int CLEAN_PREFERENCE_TWICE = 2;

    /**
     * Indexes into mPowerModeList. The device reports power as these values plus one, which
     * refreshPowerMode subtracts again before indexing.
     */
    private static final int POWER_MODE_ECO = 0;
    private static final int POWER_MODE_NORMAL = 1;
    private static final int POWER_MODE_TURBO = 2;

    /**
     * Work modes as reported in the workMode field of reply 3500 or by StatusInfo.getWorkingMode.
     * WORK_MODE_DEFAULT is a local marker stored in mCurrentWorkStatus: with -1 stored, the next
     * report always differs, so refreshStatus repaints the whole work-mode UI.
     */
    private final int WORK_MODE_DEFAULT = -1;
    private final int WORK_MODE_IDLE = 0;
    private final int WORK_MODE_AUTO = 1;
    private final int WORK_MODE_MANUAL = 2;
    private final int WORK_MODE_AUTO_PAUSE = 4;
    private final int WORK_MODE_GO_HOME = 5;
    private final int WORK_MODE_FIX_POINT = 6;

    private final int WORK_MODE_NAVIGATION = 7;
    private final int WORK_MODE_NAVIGATION_PAUSE = 9;
    private final int WORK_MODE_GLOBAL_GO_HOME = 10;
    private final int WORK_MODE_GLOBAL_BROKEN = 11;
    private final int WORK_MODE_NAVIGATION_GO_HOME = 12;
    private final int WORK_MODE_FIX_POINT_GO_HOME = 13;
    private final int WORK_MODE_NAVIGATION_IDLE = 14;

    private final int WORK_MODE_SCREW_CLEAN = 20;
    private final int WORK_MODE_SCREW_GO_HOME = 21;

    private final int WORK_MODE_CORNERS_CLEAN = 25;
    private final int WORK_MODE_CORNERS_GO_HOME = 26;
    private final int WORK_MODE_CORNERS_PAUSE = 27;

    private final int WORK_MODE_AREA_CLEAN = 30;
    private final int WORK_MODE_AREA_PAUSE = 31;
    private final int WORK_MODE_AREA_GO_HOME = 32;
    private final int WORK_MODE_AREA_BROKEN = 33;
    private final int WORK_MODE_AREA_IDLE = 35;

    private final int WORK_MODE_MOPPING_CLEAN = 36;
    private final int WORK_MODE_MOPPING_PAUSE = 37;
    private final int WORK_MODE_MOPPING_GO_HOME = 38;
    private final int WORK_MODE_MOPPING_BROKEN = 39;

    /**
     * Arguments for setStatusView. STATUS_CHARGING and STATUS_CHARGED grey out the charge button,
     * and every other value enables it.
     */
    private final int STATUS_CONNECT = 0;
    private final int STATUS_ONLINE = 1;
    private final int STATUS_WORKING = 2;
    private final int STATUS_CHARGING = 3;
    private final int STATUS_CHARGED = 4;
    private final int STATUS_RECHARGE = 5;

    /**
     * Label states of the main clean button, remembered in mPlayTextStatus. STOP and PAUSE share
     * the pause icon and differ only in their text, and clickCleanButton falls back to this value
     * when the work status alone does not decide.
     */
    private final int PLAY_STATUS_START = 0;
    private final int PLAY_STATUS_STOP = 1;
    private final int PLAY_STATUS_PAUSE = 2;

    private final static int MODE_CLEAN_STOP = 0;
    private final static int MODE_CLEAN_START = 1;
    private final static int MODE_CLEAN_PAUSE = 2;
    private final static int MODE_CLEAN_FAKE_PAUSE = 3;

    /**
     * GET_MAP_TIME_OUT is how long getMapDelay waits before posting MSG_GET_MAP. TIME_OUT is how
     * long a loading dialog may stay up before MSG_TIME_OUT dismisses it. Both are in
     * milliseconds, 15 s and 10 s; the MSG_ constants are message ids for mHandler.
     */
    private final static int GET_MAP_TIME_OUT = 15 * 1000;
    private final static int MSG_GET_MAP = 1;
    private final static int TIME_OUT = 10 * 1000;
    private final static int MSG_TIME_OUT = 0;
    private final static int MSG_DEVICE_UPGRADE = 2;

    private ImageView mMenuImage;
    private ImageView mBackImage;

    private TextView mStatusText;
    private ImageView mBatteryImage;
    private GifImageView mBatteryGif;
    private ImageView mMapLocationImage;
    private FrameLayout mHomeMapLayout;
    private TextView mCleanTimeText;
    private TextView mCleanAreaText;

    private LinearLayout mHomePowerMode;
    private LinearLayout mRechargeLayout;
    private LinearLayout mCleanLayout;
    private LinearLayout mPowerModeLayout;
    private LinearLayout mMoreLayout;
    private ImageView mRechargeImage;
    private ImageView mCleanImage;
    private ImageView mPowerModeImage;
    private ImageView mMoreImage;

    private ImageView mVoiceImage;
    private TextView mVoiceText;
    private TextView mRechargeText;
    private TextView mCleanText;
    private TextView mPowerModeText;
    private TextView mMoreText;
    private TextView mAreaText;
    private TextView mSpotText;
    private TextView mWallText;
    private TextView mEditText;
    private TextView mSaveText;
    private TextView mAddText;
    private TextView mCleanedAreaText;
    private TextView mCleanedTimeText;

    private RelativeLayout mHomeWarnLayout;
    private ImageView mHomeWarnImage;
    private TextView mHomeWarnText;
    private Button mHomeWarnButton;

    private RelativeLayout mRightControlLayout;

    private RelativeLayout mAreaLayout;
    private RelativeLayout mSpotLayout;
    private RelativeLayout mWallLayout;

    private LinearLayout mControlLayout;
    private LinearLayout mEditLayout;

    private RelativeLayout mAreaEditLayout;
    private ImageView mAreaImage;
    private ImageView mSpotImage;
    private ImageView mWallImage;
    private ImageView mAreaEditImage;
    private LinearLayout mSaveLayout;
    private LinearLayout mAddLayout;
    private ImageView mSaveImage;
    private ImageView mAddImage;

    private Dialog mPowerModeDialog;
    private Dialog mCleanModeDialog;
    private Dialog mLoadingDialog;
    /**
     * Grid data for the more dialog, the setting grid and the power dialog. Each list is built
     * once in an init method and its adapter is given the same list, so flags changed on a
     * ModeInfo show up after notifyDataSetChanged.
     */
    private List<ModeInfo> mCleanModeList;
    private ModeAdapter mCleanModeAdapter;
    private List<ModeInfo> mSettingModeList;
    private ModeAdapter mSettingModeAdapter;
    private List<ModeInfo> mPowerModeList;
    private ModeAdapter mPowerModeAdapter;
    /**
     * Clean-mode constant to grid position, filled in initDeviceType. Only modes 0 to 7 are keys,
     * so a get for CLEAN_MODE_AUTO and the other screen-only modes returns null.
     */
    private Map<Integer, Integer> mModeIndexMap;

    /**
     * Created in initMap. It owns the map view inside mHomeMapLayout, parses map payloads and
     * holds the edited areas and walls. Nearly every handler calls it, so initMap must have run
     * before any click, status or reply arrives.
     */
    private DrawMapApi mDrawMapApi;
    /**
     * Shared by all confirmation dialogs. Each one reuses the instance if it exists and nulls it
     * when a button closes it, so a second dialog built while one is open writes into the same
     * object.
     */
    private MyDialog myDialog;
    /**
     * Repeating stop job created by stopCleanTimer. It is dropped by cancelStopCleanTimer, which a
     * successful 3010, 3011, 3013 or 3041 reply calls.
     */
    private TimerTask mStopCleanTask;
    private Timer mStopCleanTimer;
    /**
     * Map polling timer and its task. cancelGetMapTimer drops both together, so getGlobalMapData
     * can always build fresh ones.
     */
    private Timer mGetMapTimer;
    private TimerTask mTask;
    private NetChangeBroadcast mNetChangeBroadcast;

    /**
     * Set by status tips 2110 and 2108. While either is true setWallVisibility hides the wall
     * button, and the next code other than those two clears it and repaints the stored work mode.
     */
    private boolean mSelfCheckMode;
    private boolean mReLocalitionMode;
    /**
     * Set by status tip 2109 and cleared by any code other than 2108 and 2110. clickTwiceButton
     * uses it to ask for confirmation before turning twice cleaning off during such a run.
     */
    private boolean mTwiceCleanMode;
    /**
     * True when the robot was fake-paused to open an editor. setAreaInfoResult, onBackPressedWall
     * and the area branch of onBackPressed call startClean when it is set, so the job resumes
     * after editing.
     */
    private boolean mIsAutoStart;
    /**
     * Set by status 2105 and cleared by 2103. While charging at level 4 it decides between the
     * static full icon and the almost-full animation.
     */
    private boolean mIsChargeFinished;
    /**
     * Set by clickAreaCleanButton. The next WORK_MODE_AREA_PAUSE or WORK_MODE_AREA_IDLE in
     * refreshWorkMode consumes it and opens the area editor instead of the normal area widgets.
     */
    private boolean mAreaEditMode;
    private int mPreviousType;
    /**
     * Last work mode applied by refreshStatus. onResume, onNetChange, reply 3015, the area and
     * spot buttons and onDestroy reset it to WORK_MODE_DEFAULT so the next report repaints.
     */
    private int mCurrentWorkStatus = WORK_MODE_DEFAULT;
    /**
     * Charge state from the last status report. A value of 1 means charging for updateBatteryView,
     * clickWallCleanButton and setWallVisibility; -1 means no report yet.
     */
    private int mChargeStatus = -1;
    /**
     * Voice setting, 1 on and 0 off. It is loaded from the voiceMode preference in initData and
     * flipped by setVoiceResponse after a successful 3027 reply.
     */
    private int mVoiceEnabled;
    /**
     * mCurrentMode is the mode the screen acts in and picks the command in startClean, pauseClean,
     * pauseFakeClean and stopClean. mPreviousMode keeps the mode active before the wall editor, so
     * onBackPressedWall and setAreaInfoResult can return to it.
     */
    private int mCurrentMode = CLEAN_MODE_AUTO;
    private int mPreviousMode = CLEAN_MODE_AUTO;
    /**
     * Copied from areaCleanFlag in reply 3500 or from getHasHistoryMap. The area and spot buttons
     * require it to be 1, and -1 means no report yet.
     */
    private int mAreaCleanFlag = -1;
    /**
     * Last code accepted by handleWarn. Code 502 blocks the area and spot buttons, and the
     * charging and docking codes make showBackChargeDialog return without opening. It is reset to
     * -1 on resume, stop, destroy, network return and reply 3015.
     */
    private int mPreFaultCode = -1;
    private int mTimeCount = 0;
    private int mCleanPreference;
    /**
     * Index of the selected power mode. It starts at POWER_MODE_NORMAL, which matches the entry
     * initPowerMode enables, so a first report of level 2 changes nothing.
     */
    private int mPowerPreference = POWER_MODE_NORMAL;
    /**
     * Device the screen was built for. onResume compares it with AppCache.did to detect that
     * another device was chosen meanwhile.
     */
    private int mDeviceDid = -1;
    private int mPlayTextStatus = PLAY_STATUS_START;

    /**
     * Uses the looper of the thread that creates the activity. Pending messages are removed in
     * dismissLoadingDialog (MSG_TIME_OUT), in NetBinaryMessage (MSG_GET_MAP) and all at once in
     * onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_MAP:
                    // MSG_GET_MAP restarts polling with map type 0xff, the same type reply 3015
                    // uses outside area and spot modes.
                    getGlobalMapData(0xff);
                    break;
                case MSG_TIME_OUT:
                    LogUtils.i(TAG, "handleMessage : MSG_TIME_OUT");
                    // The loading dialog has waited TIME_OUT without a reply, so it is closed. The
                    // request itself is neither repeated nor cancelled here.
                    dismissLoadingDialog();
                    break;

                case MSG_DEVICE_UPGRADE:
                    showDeviceUpgradeDialog();
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: AppCache.ctrlVersion : " + AppCache.ctrlVersion);
        // Finishes every activity in RobotApplication's list that is not an instance of this
        // class, so of the tracked screens only home screens stay open.
        Iterator<Activity> iterator = RobotApplication.getInstance().activitys.iterator();
        while (iterator.hasNext()) {
            Activity next = iterator.next();
            if (!(next instanceof ActivityHomeNew2)) {
                next.finish();
            }
        }
        // When compareVersion returns a positive value for AppCache.ctrlVersion against "2.0", a
        // dialog without a cancel button offers the app store page.
        if (VersionManagementUtil.compareVersion(AppCache.ctrlVersion, "2.0") > 0) {
            showDialogUpdateApp();
        }

        // The order matters. The three list builders and initDeviceType must run before initData,
        // which indexes mCleanModeList through mModeIndexMap. initPowerMode writes to
        // mPowerModeImage and mPowerModeText, so the view fields must already be assigned.
        initCleanMode();

        initSettingMode();

        initPowerMode();

        initDeviceType();

        initData();

        // initMap creates mDrawMapApi, which setButtonDisable does not use but onResume and every
        // handler do.
        initMap();

        // Controls stay off until the device answers. onNetChange, or setButtonStatus(false)
        // during the first work-mode repaint, enables them again.
        setButtonDisable();

        // show the "connecting" tip until the device answers
        handleWarn(9, 1);
        LogUtils.i(TAG, "SelectedDeviceId AppCache.did : " + AppCache.did);
        // Remembered so onResume can tell whether another device was selected while this screen
        // was in the background.
        mDeviceDid = AppCache.did;
        BridgeService.setMessageCallbackInterface(this);
        // Reply 3015 in NetJsonMessage follows this selection. On failure it selects again, and on
        // success it asks for global info, work status and the map.
        NativeCaller.SelectedDeviceId(AppCache.did);

        registerNetworkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs again so labels and the quiet flag are read from preferences on each
        // return to the screen.
        initData();
        BridgeService.setMessageCallbackInterface(this);
        // Resetting to WORK_MODE_DEFAULT makes the next status report differ from the stored
        // value, so refreshStatus repaints the whole work-mode UI. Clearing mPreFaultCode likewise
        // unblocks the area and spot buttons until a new fault arrives.
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        mPreFaultCode = -1;
        mDrawMapApi.onResume();
        // If another device was picked elsewhere, the old map is wiped, the mode flags fall back
        // to auto and the new device is selected. Otherwise only its work status is requested.
        if (mDeviceDid != AppCache.did) {
            mDeviceDid = AppCache.did;
            LogUtils.i(TAG, "reselected DeviceId : " + mDeviceDid);
            mDrawMapApi.resetMap();
            setCleanModeFlag(CLEAN_MODE_AUTO);
            NativeCaller.SelectedDeviceId(AppCache.did);
        } else {
            NativeCaller.GetDeviceWorkStatus();
        }

        // Click on the connection help, return to recheck the network
        if (TextUtils.equals(mHomeWarnButton.getText().toString(), getString(R.string.how_to_connect))) {
            NetworkUtil networkUtil = new NetworkUtil(this);
            onNetChange(networkUtil.getNetworkType());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view pauses with the activity and resumes in onResume.
        mDrawMapApi.onPause();

    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home_new2);

        // Each view id must exist in activity_home_new2, since the fields are used without null
        // checks.
        mMenuImage = findViewById(R.id.title_menu);
        mBackImage = findViewById(R.id.title_back);
        mStatusText = findViewById(R.id.home_status_text);

        mBatteryImage = findViewById(R.id.home_img_battery);
        mBatteryGif = findViewById(R.id.home_gif_battery);
        mMapLocationImage = findViewById(R.id.home_map_location_image);

        mHomeMapLayout = findViewById(R.id.home_map);
        mCleanTimeText = findViewById(R.id.home_tv_time);
        mCleanAreaText = findViewById(R.id.home_area_num_text);

        mHomePowerMode = findViewById(R.id.home_power_mode);
        mRechargeLayout = findViewById(R.id.home_charge_layout);
        mCleanLayout = findViewById(R.id.home_clean_layout);
        mPowerModeLayout = findViewById(R.id.home_power_mode_layout);
        mMoreLayout = findViewById(R.id.home_more_layout);

        mRechargeImage = findViewById(R.id.home_charge_image);
        mCleanImage = findViewById(R.id.home_clean_image);
        mPowerModeImage = findViewById(R.id.home_power_mode_image);
        mMoreImage = findViewById(R.id.home_more_image);

        mRechargeText = findViewById(R.id.home_charge_text);
        mCleanText = findViewById(R.id.home_clean_text);
        mPowerModeText = findViewById(R.id.home_power_mode_text);
        mMoreText = findViewById(R.id.home_more_text);

        mAreaText = findViewById(R.id.home_area_text);
        mSpotText = findViewById(R.id.home_spot_text);
        mWallText = findViewById(R.id.home_wall_text);
        mEditText = findViewById(R.id.home_area_edit_text);
        mSaveText = findViewById(R.id.home_save_text);
        mAddText = findViewById(R.id.home_add_text);

        mCleanedAreaText = findViewById(R.id.home_cleaned_area_text);
        mCleanedTimeText = findViewById(R.id.home_cleaned_time_text);

        mHomeWarnLayout = findViewById(R.id.home_rl_warn);
        mHomeWarnImage = findViewById(R.id.home_img_warn);
        mHomeWarnText = findViewById(R.id.home_tv_warn_tip);
        mHomeWarnButton = findViewById(R.id.home_warn_button);

        mRightControlLayout = findViewById(R.id.home_right_control_layout);

        mAreaLayout = findViewById(R.id.home_area_layout);
        mSpotLayout = findViewById(R.id.home_spot_layout);
        mWallLayout = findViewById(R.id.home_wall_layout);

        mAreaLayout = findViewById(R.id.home_area_layout);
        mAreaEditLayout = findViewById(R.id.home_area_edit_layout);
        mAreaImage = findViewById(R.id.home_area_image);
        mSpotImage = findViewById(R.id.home_spot_image);
        mWallImage = findViewById(R.id.home_wall_image);
        mAreaEditImage = findViewById(R.id.home_area_edit_image);

        mControlLayout = findViewById(R.id.home_control_layout);
        mEditLayout = findViewById(R.id.home_edit_layout);
        mSaveLayout = findViewById(R.id.home_save_layout);
        mAddLayout = findViewById(R.id.home_add_layout);
        mAddImage = findViewById(R.id.home_add_image);
        mSaveImage = findViewById(R.id.home_save_image);

        // Time and area digits use the accidwf font from assets. createFromAsset throws if the
        // file is missing, so the asset must ship with the app.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/accidwf.ttf");
        mCleanTimeText.setTypeface(typeface);
        mCleanAreaText.setTypeface(typeface);

        // Both the banner text and its button can hold long translated strings, so they scroll as
        // marquees instead of wrapping.
        setScrollText(mHomeWarnText);
        setScrollText(mHomeWarnButton);
    }

    @Override
    public void onNetChange(int netStatus) {
        LogUtils.i(TAG, "onNetChange netType : " + netStatus);
        if (netStatus != 0) {
            //The network is normal and the warning is canceled
            if (mHomeWarnLayout.getVisibility() == View.VISIBLE &&
                    TextUtils.equals(getString(R.string.check_net_is_disconnected), mHomeWarnText.getText().toString())) {
                mHomeWarnLayout.setVisibility(View.GONE);
                mHomeWarnButton.setVisibility(View.GONE);
            }

            //Not waiting for a connection: reselect the device
            if (!TextUtils.equals(getString(R.string.connectting), mHomeWarnText.getText().toString())) {
                mCurrentWorkStatus = WORK_MODE_DEFAULT;
                mPreFaultCode = -1;
                setButtonEnable();
                NativeCaller.SelectedDeviceId(AppCache.did);
            } else {
                setButtonDisable();
            }
        } else {
            // With no network the banner shows the disconnected text and a how_to_connect button.
            // clickWarnButton and onResume both recognise that state by the button text, so it
            // must not be changed elsewhere.
            mHomeWarnLayout.setVisibility(View.VISIBLE);
            mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
            mHomeWarnImage.setImageResource(R.drawable.icon_warn);
            mHomeWarnImage.setVisibility(View.VISIBLE);
            mHomeWarnText.setText(getString(R.string.check_net_is_disconnected));
            mHomeWarnButton.setVisibility(View.VISIBLE);
            mHomeWarnButton.setText(getString(R.string.how_to_connect));
            mHomeWarnButton.requestFocus();
            setButtonDisable();
        }
    }

    @Override
    public void onStatusListener(StatusInfo statusInfo) {
        // getHasHistoryMap feeds mAreaCleanFlag, which must be 1 for the area and spot buttons to
        // work.
        mAreaCleanFlag = statusInfo.getHasHistoryMap();
        int cleanTime = statusInfo.getCleanTime();
        int battery = statusInfo.getBatteryPercent();
        int cleanSize = statusInfo.getCleanSize();
        int chargeStatus = statusInfo.getChargeState();
        int robotStatus = statusInfo.getWorkingMode();
        int cleanPerference = statusInfo.getCleanPreference();
        int repeatClean = statusInfo.getRepeatClean();

        handleWarn(statusInfo.getFaultType(), statusInfo.getFaultCode());
        refreshStatus(cleanTime, battery, cleanSize, chargeStatus, robotStatus, cleanPerference, repeatClean);
    }

    @Override
    public void onMapListener(int mapType) {
        getGlobalMapData(mapType);
    }

    /**
     * A marquee only runs while the view is single-line, focusable and selected. A repeat limit of
     * -1 makes it scroll without end.
     */
    private void setScrollText(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusable(true);
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusableInTouchMode(true);
        textView.setSelected(true);
    }

    @Override
    protected void setListeners() {
        mMenuImage.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mMapLocationImage.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mPowerModeLayout.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);

        mSaveLayout.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);

        mAreaImage.setOnClickListener(this);
        mSpotImage.setOnClickListener(this);
        mWallImage.setOnClickListener(this);
        mAreaEditImage.setOnClickListener(this);

        mHomeWarnButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_menu:
                startActivity(new Intent(this, ActivityHomeNewMenu.class));
                break;
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.home_map_location_image:
                mDrawMapApi.resetLocation();
                break;
            case R.id.home_charge_layout:
                showBackChargeDialog();
                break;
            case R.id.home_clean_layout:
                clickCleanButton();
                break;
            case R.id.home_power_mode_layout:
                 showPowerModeDialog();
                break;

            case R.id.home_more_layout:
                showCleanModeDialog();
                break;

            case R.id.home_voice_switch_layout:
                setVoiceStatus();
                break;

            case R.id.home_area_image:
            case R.id.home_area_edit_image:
                // Fault code 502 blocks the area editor and the spot button. mPreFaultCode holds
                // the last code handleWarn accepted, so the block lifts once any other code
                // arrives.
                if (mPreFaultCode != 502) {
                    clickAreaCleanButton();
                }
                break;
            case R.id.home_spot_image:
                if (mPreFaultCode != 502) {
                    clickSpotCleanButton();
                }
                break;
            case R.id.home_wall_image:
                // Wall editing has no fault check here; clickWallCleanButton does its own charge
                // and map checks.
                clickWallCleanButton();
                break;
            case R.id.home_add_layout:
                Log.e(TAG, "onClick: 添加");
                clickAddAreaButton();
                break;
            case R.id.home_save_layout:
                Log.e(TAG, "onClick: 保存");
                saveAreaMap();
                break;
            case R.id.home_warn_button:
                clickWarnButton();
                break;
        }
    }

    private void initData() {
        // Resets the fixed labels and reads the quiet and voice settings from the cleanRobot
        // preferences. Defaults of 1 mean both count as on when nothing is stored.
        mMoreText.setText(getString(R.string.more));

        mAreaText.setText(getString(R.string.area_clean));
        mSpotText.setText(getString(R.string.clean_navigation));
        mWallText.setText(getString(R.string.wall));
        mEditText.setText(getString(R.string.area_clean_edit));
        mSaveText.setText(getString(R.string.save));
        mAddText.setText(getString(R.string.plan_add));

        mCleanedAreaText.setText(getString(R.string.cleaned_ara));
        mCleanedTimeText.setText(getString(R.string.cleaned_time));

        int enableQuite = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
        int voiceEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "voiceMode", 1);
        SharedPreferenceUtil.getFromCache(this, "cleanRobot", "ecoMode", 2);

        // The quiet entry follows the cached wuraoEnable flag, which reply 3035 keeps up to date.
        mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET)).setEnable(enableQuite == 1);
        mVoiceEnabled = voiceEnabled;

        // Looks for the selected device in BridgeService.devices and makes it the default when its
        // default id is 0. The loop ends at the first match, and nothing is sent when no device
        // matches.
        for (Device device : BridgeService.devices) {
            if (AppCache.did == device.getDevid()) {
                //设置 默认设备
                if (device.getDefaultID() == 0)
                    NativeCaller.UserSetDefaultOptdevice(AppCache.did);
                return;
            }
        }
    }

    private void initMap() {
        // Builds the map inside mHomeMapLayout and registers this activity as status and map
        // listener. callGetLidarMap is one of the signals that stop map polling, next to the 4015
        // payload in NetBinaryMessage.
        mDrawMapApi = new DrawMapApi();
        mDrawMapApi.initMapView(this, mHomeMapLayout);
        mDrawMapApi.setStatusListener(this);
        mDrawMapApi.setMapListener(this);
        mDrawMapApi.setMapDataParseListener(new MapDataParseListener() {
            @Override
            public void callGetLidarMap() {
                cancelGetMapTimer();
            }

            @Override
            public void callRefreshMap() {
            }

            @Override
            public void isGetGlobalData(boolean StatusLayout) {
            }
        });

        // On an io thread the cached map is replayed for the same device, or the caches are wiped
        // for a new one. After a 2 s sleep the main thread clears the map background. The emitted
        // empty string only triggers the consumer and is not read.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                updateCacheMapView();
                sleepCurrentThread(2000);
                e.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mDrawMapApi.setBackground(null);
                    }
                });

    }

    /**
     * Builds the eight grid entries in the order MANUAL to UPDATE, matching the indexes in
     * initDeviceType. The three arrays are walked by one index, so they must keep the same length
     * and order. Each entry starts off; setCleanModeFlag, the repeatClean field and the quiet
     * preference set them later.
     */
    private void initCleanMode() {
        mCleanModeList = new ArrayList<>();
        int[] disableImageRes = new int[]{R.drawable.icon_more_manual, R.drawable.icon_more_puntual,
                R.drawable.icon_more_corners, R.drawable.icon_more_spot, R.drawable.quiet_disable,
                R.drawable.icon_more_twice,
                R.drawable.device_loc, R.drawable.device_update};

        int[] enableImageRes = new int[]{R.drawable.icon_more_manual, R.drawable.icon_more_puntual,
                R.drawable.icon_more_corners, R.drawable.icon_more_spot,
                R.drawable.quiet_enable, R.drawable.icon_more_twice_enable,
                R.drawable.device_loc, R.drawable.device_update};

        // The text order follows the mode constants: index 1 (SCRUBBING) uses the mopping label
        // and index 3 (SPIRAL) the puntual label, the same pairing setTitleModeText uses.
        int[] textRes = new int[]{R.string.manual, R.string.mopping, R.string.corners, R.string.puntual, R.string.device_wurao,
                R.string.twice_clean, R.string.device_loc, R.string.device_update};

        for (int i = 0; i < disableImageRes.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableImageRes[i]);
            modeInfo.setEnableImageResId(enableImageRes[i]);
            modeInfo.setTextResId(textRes[i]);
            modeInfo.setEnable(false);
            mCleanModeList.add(modeInfo);
        }
        mCleanModeAdapter = new ModeAdapter(this, mCleanModeList);
    }

    /**
     * Builds one entry, the reset-map item at position SETTING_RESET_MAP, which is the only
     * position clickSettingMode acts on.
     */
    private void initSettingMode() {
        mSettingModeList = new ArrayList<>();
        int[] disableImageRes = new int[]{R.drawable.home_reset_map};
        int[] enableImageRes = new int[]{R.drawable.home_reset_map};
        int[] textRes = new int[]{R.string.home_mode_map};

        for (int i = 0; i < disableImageRes.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableImageRes[i]);
            modeInfo.setEnableImageResId(enableImageRes[i]);
            modeInfo.setTextResId(textRes[i]);
            modeInfo.setEnable(false);
            mSettingModeList.add(modeInfo);
        }
        mSettingModeAdapter = new ModeAdapter(this, mSettingModeList);
    }

    /**
     * Builds three entries indexed by POWER_MODE_ECO to POWER_MODE_TURBO, with identical enabled
     * and disabled images. NORMAL is preselected to match the initial mPowerPreference, and the
     * bottom bar shows its icon and label before any report arrives.
     */
    private void initPowerMode() {
        mPowerModeList = new ArrayList<>();
        int[] disableImageRes = new int[]{R.mipmap.eco_enable, R.mipmap.normal_enable, R.mipmap.powerful};
        int[] enableImageRes = new int[]{R.mipmap.eco_enable, R.mipmap.normal_enable, R.mipmap.powerful};
        int[] textRes = new int[]{R.string.eco, R.string.normal, R.string.powerful};

        for (int i = 0; i < disableImageRes.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableImageRes[i]);
            modeInfo.setEnableImageResId(enableImageRes[i]);
            modeInfo.setTextResId(textRes[i]);
            modeInfo.setEnable(false);
            mPowerModeList.add(modeInfo);
        }
        ModeInfo modeInfo = mPowerModeList.get(POWER_MODE_NORMAL);
        modeInfo.setEnable(true);
        mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
        mPowerModeText.setText(modeInfo.getTextResId());
        mPowerModeAdapter = new ModeAdapter(this, mPowerModeList);
    }

    /**
     * Maps each grid-backed clean mode to its position in mCleanModeList. Keys equal values, so
     * clickCleanMode's reverse lookup turns position 4 back into CLEAN_MODE_QUIET (4). Modes
     * absent here make get return null; setCleanModeFlag checks for that, while direct get(...)
     * callers only pass mapped modes.
     */
    private void initDeviceType() {
        mModeIndexMap = new HashMap<>();
        mModeIndexMap.put(CLEAN_MODE_MANUAL, 0);
        mModeIndexMap.put(CLEAN_MODE_SCRUBBING, 1);
        mModeIndexMap.put(CLEAN_MODE_EDGE, 2);
        mModeIndexMap.put(CLEAN_MODE_SPIRAL, 3);
        mModeIndexMap.put(CLEAN_MODE_QUIET, 4);
        mModeIndexMap.put(CLEAN_MODE_TWICE, 5);
        mModeIndexMap.put(CLEAN_MODE_LOCATION, 6);
        mModeIndexMap.put(CLEAN_MODE_UPDATE, 7);
    }

    @Override
    public void NetJsonMessage(int cmd, String msg) {
        super.NetJsonMessage(cmd, msg);
        // Every branch below, and the helpers it calls, reads rsp, so a null one ends handling.
        if (rsp == null) {
            return;
        }
        switch (cmd) {
            case 3002:
            case 3004:
            case 3008:
                break;
            case 3009:
                // 3009 is also the command startClean, pauseClean and stopClean send in area mode;
                // its reply only closes a loading dialog.
                dismissLoadingDialog();
                break;
            case 3010:
                // A successful reply to a clean command (3010 here, 3011, 3013 and 3041 below)
                // cancels the repeating stop job from stopCleanTimer.
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                }
                break;
            case 3011:
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                }
                break;
            case 3013:
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                }
                break;

            case 3041:
                // A successful 3041 also resets the stored work status so the next report
                // repaints. A failure only shows set_failed.
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                    mCurrentWorkStatus = WORK_MODE_DEFAULT;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;

            case 3500: // device status
                // 3500 carries the full device status; syncDeviceStatus parses it and updates the
                // screen.
                syncDeviceStatus();
                break;

            case 3501:
                // 3501 and 3502 answer saveAreaMap. The loading dialog closes, setAreaInfoResult
                // restores the screen, and the returned list is parsed, 3501 as walls and 3502 as
                // areas. Parse errors are logged and the rest of the reply is skipped.
                dismissLoadingDialog();
                setAreaInfoResult();
                try {
                    doParseAreaInfo(true);
                } catch (Exception e) {
                    LogUtils.e(TAG, "doParseWallData", e);
                }
                break;

            case 3502:
                dismissLoadingDialog();
                setAreaInfoResult();
                try {
                    doParseAreaInfo(false);
                } catch (Exception e) {
                    LogUtils.e(TAG, "doParseAreaInfo", e);
                }
                break;

            case 3504: // reset map result
                // 3504 answers the reset-map request sent from showClearHistoryMap; only a toast
                // follows.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            RobotToast.getInsance().show(getString(R.string.reset_map_ok));
                        } else {
                            RobotToast.getInsance().show(getString(R.string.reset_map_failed));
                        }
                    }
                });
                break;

            case 3016:
                LogUtils.i(TAG, "DEVICE_CONTROL_UNLOCK");
                // 3016 marks AppCache as no longer connected; nothing on screen changes here.
                AppCache.isConnected = false;
                break;

            case 3015:
                // 3015 answers the device selection made in onCreate, onResume and onNetChange.
                if (rsp.getResult() == 0) {
                    NativeCaller.GetdeviceGlobalInfo(AppCache.did);
                    NativeCaller.GetDeviceWorkStatus();
                    // The map type follows the screen mode: 0x1FF in area mode, 0x2FF in spot mode
                    // and 0xFF otherwise. These are the same values clickAreaCleanButton and
                    // clickSpotCleanButton poll with.
                    if (mCurrentMode == CLEAN_MODE_AREA) {
                        getGlobalMapData(0x1FF);
                    } else if (mCurrentMode == CLEAN_MODE_SPOT) {
                        getGlobalMapData(0x2FF);
                    } else {
                        getGlobalMapData(0xFF);
                    }
                    // Resetting status and fault makes the next report repaint the screen from
                    // scratch.
                    mCurrentWorkStatus = WORK_MODE_DEFAULT;
                    mPreFaultCode = -1;
                } else {
                    LogUtils.i(TAG, "SelectedDeviceId AppCache.did : " + AppCache.did);
                    // A failed selection is sent again at once, so each failed 3015 reply leads to
                    // another request.
                    NativeCaller.SelectedDeviceId(AppCache.did);
                }

                break;

            case 3035: // quiet mode result
                // 3035 answers setQuietEnable. The local flag is flipped rather than read from the
                // reply, so it stays right only if it matched the device before the request. The
                // new value is cached as wuraoEnable for initData and showCleanModeDialog.
                if (rsp.getResult() == 0) {
                    ModeInfo modeInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET));
                    boolean enable = !modeInfo.isEnable();
                    modeInfo.setEnable(enable);
                    SharedPreferenceUtil.saveToCache(this, "cleanRobot", "wuraoEnable", enable ? 1 : 0);
                }
                break;

            case 3044:
                rsp.getResult();
                break;

            case 3027: // voice switch result
                // 3027 answers setVoiceStatus.
                setVoiceResponse();
                break;

            case 3022:
                // After 3022 the upgrade prompt is posted when the cached newVersion flag is 1 and
                // isFristRun is still set. isFristRun is then cleared, so later 3022 replies in
                // the same process skip the prompt, and initData refreshes the settings either
                // way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SharedPreferenceUtil.getFromCache(ActivityHomeNew2.this, "cleanRobot",
                                "newVersion", 0) == 1 && RobotApplication.isFristRun) {
                            mHandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
                            RobotApplication.isFristRun = false;
                        }
                        initData();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int cmd, byte[] data, int msglen) {
        super.NetBinaryMessage(cmd, data, msglen);
        LogUtils.w(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + msglen);
        mDrawMapApi.parseMapData(cmd, data);
        if (cmd == 4015) {
            cancelGetMapTimer();
            dismissLoadingDialog();
            mHandler.removeMessages(MSG_GET_MAP);
        }
    }

    /**
     * Runs on an io thread from initMap. A device id different from cacheDevId (default -1) wipes
     * the cleanRobot preferences and the four cache files, then records the new id. The same id
     * replays the globalMap bytes saved in onStop through parseMapData as command 4015; a missing
     * or empty cache is skipped.
     */
    private void updateCacheMapView() {
        int cacheDid = SharedPreferenceUtil.getFromCache(this, "appConfigue", "cacheDevId", -1);
        LogUtils.i(TAG, "AppCache.did : " + AppCache.did + ", cacheDid : " + cacheDid);
        if (AppCache.did != cacheDid) {
            SharedPreferenceUtil.clearShareCache(this, "cleanRobot");
            SerializUtil.deleteCacheFile(this, "planTimeFile");
            SerializUtil.deleteCacheFile(this, "historyMap");
            SerializUtil.deleteCacheFile(this, "globalMap");
            SerializUtil.deleteCacheFile(this, "chargePositionMap");
            SharedPreferenceUtil.saveToCache(this, "appConfigue", "cacheDevId", AppCache.did);
        } else // update global map
        {
            byte[] cacheGlobal = (byte[]) SerializUtil.derializObject(this, "globalMap");
            if (cacheGlobal != null) {
                if (cacheGlobal.length > 0) {

                    LogUtils.i(TAG, "updateGlobalMap cacheGlobal : " + cacheGlobal.length);
                    mDrawMapApi.parseMapData(4015, cacheGlobal);
                }

            }
        }
    }

    /**
     * As with reply 3035, the flag flips locally on success instead of being read from the reply,
     * and is cached as voiceMode. The switch image update uses mVoiceImage, which is assigned only
     * when the more dialog is first built.
     */
    private void setVoiceResponse() {
        if (rsp.getResult() == 0) {
            if (mVoiceEnabled == 1) {
                mVoiceEnabled = 0;
            } else {
                mVoiceEnabled = 1;
            }
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "voiceMode", mVoiceEnabled);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVoiceEnabled == 1) {
                        mVoiceImage.setImageResource(R.drawable.icon_switch_enable);
                    } else {
                        mVoiceImage.setImageResource(R.drawable.icon_switch_disable);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            });
        }
    }

    /**
     * Each field is read with get(...).getAsInt(). A missing key throws, the catch logs it, and
     * that reply updates nothing. map_head_id is read only for that check, and the battery key is
     * spelled battary.
     */
    private void syncDeviceStatus() {
        if (rsp.getResult() != 0) return;
        try {
            mAreaCleanFlag = rsp.getInfo().get("areaCleanFlag").getAsInt();
            int cleanTime = rsp.getInfo().get("cleanTime").getAsInt();
            int battery = rsp.getInfo().get("battary").getAsInt();
            int cleanSize = rsp.getInfo().get("cleanSize").getAsInt();
            int chargeStatus = rsp.getInfo().get("chargeStatus").getAsInt();
            int robotStatus = rsp.getInfo().get("workMode").getAsInt();
            int cleanPerference = rsp.getInfo().get("cleanPerference").getAsInt();
            int repeatClean = rsp.getInfo().get("repeatClean").getAsInt();
            rsp.getInfo().get("map_head_id").getAsInt();
            int type = rsp.getInfo().get("type").getAsInt();
            int faultCode = rsp.getInfo().get("faultCode").getAsInt();
            // refreshStatus is posted before handleWarn, so on the UI thread the work mode is
            // applied before the banner.
            refreshStatus(cleanTime, battery, cleanSize, chargeStatus, robotStatus, cleanPerference, repeatClean);
            handleWarn(type, faultCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "syncDeviceStatus", e);
        }
    }

    /**
     * Updates the work mode, battery, power mode, clean time and cleaned area on the UI thread.
     */
    private void refreshStatus(final int cleanTime, final int battery, final double cleanSize, int chargeStatus,
                               final int workMode, int cleanPreference, int repeatClean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before the repaint because setWallVisibility, called from the widget
                // methods, reads mChargeStatus.
                mChargeStatus = chargeStatus;
                LogUtils.i(TAG, "refreshStatus -> mCurrentWorkStatus : " + mCurrentWorkStatus +
                        ", workMode : " + workMode + ", mCurrentMode : " + mCurrentMode);
                // The full work-mode repaint runs only when the reported mode changes, while
                // battery, power, twice flag and counters refresh on every report.
                // setButtonStatus(false) first enables all controls, and refreshWorkMode may
                // disable them again for return-home modes.
                if (mCurrentWorkStatus != workMode) {
                    mCurrentWorkStatus = workMode;
                    setButtonStatus(false);
                    refreshWorkMode(workMode);
                }

                updateBatteryView(chargeStatus, battery, workMode);
                refreshPowerMode(cleanPreference);

                // The twice entry follows repeatClean: any value above 0 turns it on.
                ModeInfo modeInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE));
                modeInfo.setEnable(repeatClean > 0);

                // Clean time is padded to two digits, so 7 shows as 07; larger values print in
                // full.
                mCleanTimeText.setText(String.format("%02d", cleanTime));
                // Area arrives in hundredths: 1234 becomes 12.34 and prints 12.3. The #.0 pattern
                // prints no integer digit for results under 1, so 50 gives .5 and 0 gives .0, and
                // the cleanSize < 95 test adds the leading 0 to show 0.5 and 0.0.
                DecimalFormat df = new DecimalFormat("#.0");
                String areaSize = df.format(cleanSize * 0.01);
                if (cleanSize < 95) {
                    mCleanAreaText.setText("0" + areaSize);
                } else {
                    mCleanAreaText.setText(areaSize);
                }
            }
        });
    }

    /**
     * Turns battery into a level from 1 to 4 and picks the icon. Charging (chargeStatus 1) shows a
     * charging animation, the return-home and broken modes a returning animation, and anything
     * else a static icon.
     */
    private void updateBatteryView(int chargeStatus, int battery, int workMode) {
        // values of 100 and above carry a percentage, mapped to levels 1..4
        if (battery >= 100) {
            // d is the level as a fraction: 100 gives 0.0 (level 1), 130 gives 0.3 (level 2), 160
            // gives 0.6 (level 3) and 185 gives 0.85 (level 4). Values below 100 are used as
            // levels unchanged.
            double d = (battery - 100) / 100f;
            if (d < 0.15) {
                battery = 1;
            } else if (d < 0.4) {
                battery = 2;
            } else if (d < 0.7) {
                battery = 3;
            } else {
                battery = 4;
            }
        }

        Log.e(TAG, "updateBatteryView: battery : " + battery);
        if (chargeStatus == 1)  // charging
        {
            mBatteryImage.setVisibility(View.GONE);
            mBatteryGif.setVisibility(View.VISIBLE);
            switch (battery) {
                case 1:
                    startGifAnimation("power_low.gif");
                    break;
                case 2:
                    startGifAnimation("power_mid.gif");
                    break;
                case 3:
                    startGifAnimation("power_almost.gif");
                    break;
                case 4:
                    // At level 4 the static full icon appears only after status 2105 set
                    // mIsChargeFinished; until then the almost-full animation keeps playing.
                    if (mIsChargeFinished) {
                        mBatteryGif.setVisibility(View.GONE);
                        mBatteryImage.setVisibility(View.VISIBLE);
                        mBatteryImage.setImageResource(R.drawable.power_full);
                    } else {
                        startGifAnimation("power_almost.gif");
                    }
                    break;
                // While charging, any level outside 1 to 4 falls back to the static filling icon.
                default:
                    mBatteryGif.setVisibility(View.GONE);
                    mBatteryImage.setVisibility(View.VISIBLE);
                    mBatteryImage.setImageResource(R.drawable.icon_home_title_back_filling);
                    break;
            }
        } else {
            // These ten modes count as heading to the dock. The list matches the return-home set
            // in showBackChargeDialog except for WORK_MODE_AREA_BROKEN, which appears only here.
            if (workMode == WORK_MODE_GLOBAL_GO_HOME || workMode == WORK_MODE_GLOBAL_BROKEN ||
                    workMode == WORK_MODE_NAVIGATION_GO_HOME || workMode == WORK_MODE_FIX_POINT_GO_HOME ||
                    workMode == WORK_MODE_GO_HOME || workMode == WORK_MODE_SCREW_GO_HOME ||
                    workMode == WORK_MODE_CORNERS_GO_HOME
                    || workMode == WORK_MODE_MOPPING_GO_HOME || workMode == WORK_MODE_AREA_GO_HOME || workMode == WORK_MODE_AREA_BROKEN) {
                mBatteryGif.setVisibility(View.VISIBLE);
                mBatteryImage.setVisibility(View.GONE);
                // Levels 3 and 4 share one animation. Other values leave the previous drawable in
                // the visible gif view.
                switch (battery) {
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
                mBatteryGif.setVisibility(View.GONE);
                mBatteryImage.setVisibility(View.VISIBLE);
                // Levels outside 1 to 4 leave the previous static image in place.
                switch (battery) {
                    case 1:
                        mBatteryImage.setImageResource(R.drawable.power_low);
                        break;
                    case 2:
                        mBatteryImage.setImageResource(R.drawable.power_mid);
                        break;
                    case 3:
                        mBatteryImage.setImageResource(R.drawable.power_almost);
                        break;
                    case 4:
                        mBatteryImage.setImageResource(R.drawable.power_full);
                        break;
                }
            }
        }
    }

    /**
     * Current battery animation. startGifAnimation recycles it before loading the next, so only
     * one decoded GIF is held at a time.
     */
    private GifDrawable gifFromAssets = null;

    String preGifName = "";

    /**
     * Recycles the previous drawable before decoding the named asset. If the asset cannot be
     * opened, the error is printed and the view gets a null drawable, so nothing plays. Each call
     * builds a new drawable that plays up to 10 loops, so a repeated report of the same level
     * starts the animation over.
     */
    private void startGifAnimation(String gifName) {
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }
        try {
            gifFromAssets = new GifDrawable(getAssets(), gifName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        preGifName = gifName;
        mBatteryGif.setImageDrawable(gifFromAssets);
        if (gifFromAssets != null) {
            gifFromAssets.setLoopCount(10);
            gifFromAssets.start();
        }
    }

    /**
     * Posts one MSG_GET_MAP after GET_MAP_TIME_OUT (15 s) unless the robot is idle, manual or in
     * one of the four paused modes. The message then restarts polling with map type 0xff.
     */
    private void getMapDelay(int workMode) {
        // 刷新地图
        if (workMode != WORK_MODE_IDLE && workMode != WORK_MODE_MANUAL
                && workMode != WORK_MODE_AUTO_PAUSE && workMode != WORK_MODE_NAVIGATION_PAUSE
                && workMode != WORK_MODE_AREA_PAUSE && workMode != WORK_MODE_MOPPING_PAUSE) {

            mHandler.sendEmptyMessageDelayed(MSG_GET_MAP, GET_MAP_TIME_OUT);
        }
    }

    /**
     * @param powerPreference power level reported by the device, 1..3 maps to eco, normal, powerful
     */
    private void refreshPowerMode(int powerPreference) {
        // The device counts power from 1 and the list from 0, so a report of 3 becomes index 2
        // (powerful). The UI changes only when the index changes, and an index outside 0 to 2 is
        // stored without touching the selection.
        int pref = powerPreference - 1;
        if (mPowerPreference != pref) {
            mPowerPreference = pref;
            if (mPowerPreference >= 0 && mPowerPreference <= 2) {
                //set current power mode select as false
                for (ModeInfo modeInfo : mPowerModeList) {
                    modeInfo.setEnable(false);
                }

                ModeInfo modeInfo = mPowerModeList.get(mPowerPreference);
                modeInfo.setEnable(true);
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());
            }
        }
    }

    /**
     * Maps a device work mode onto mCurrentMode, the title, the clean-button label, the charge
     * button and the visible widget group. In the pause cases an open wall editor (mCurrentMode
     * CLEAN_MODE_WALL) stays on screen, because clickWallCleanButton fake-pauses the robot before
     * editing. Unlisted values change nothing.
     */
    private void refreshWorkMode(int workMode) // workStatus
    {
        switch (workMode) {
            // Idle goes back to auto with the start label, shows all widgets and clears drawn
            // areas.
            case WORK_MODE_IDLE: //0
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(CLEAN_MODE_AUTO);
                setPlayButton(PLAY_STATUS_START);
                setCleanModeFlag(CLEAN_MODE_AUTO);
                showAllWidget();
                mDrawMapApi.clearAreaMap();
                break;

            case WORK_MODE_AUTO: //1
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(CLEAN_MODE_AUTO);
                setStatusText(getString(R.string.clean_auto));
                setStatusView(STATUS_WORKING);
                setPlayButton(PLAY_STATUS_PAUSE);
                setCleanModeFlag(CLEAN_MODE_AUTO);
                showAllWidget();
                break;

            // Manual driving resets the mode to auto and clears areas but leaves the widget group
            // as it was.
            case WORK_MODE_MANUAL: //2
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(CLEAN_MODE_AUTO);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                setCleanModeFlag(CLEAN_MODE_AUTO);
                mDrawMapApi.clearAreaMap();
                break;

            // With the wall editor open (set by clickWallCleanButton), the flag stays on wall and
            // the editor remains. Otherwise the screen returns to auto with every widget.
            case WORK_MODE_AUTO_PAUSE: //4
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    setBackImage(true);
                } else {
                    setBackImage(false);
                }
                setTitleModeText(CLEAN_MODE_AUTO);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                setStatusText(getString(R.string.clean_auto));

                if (mCurrentMode == CLEAN_MODE_WALL) {
                    setCleanModeFlag(CLEAN_MODE_WALL);
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_AUTO;
                    setCleanModeFlag(CLEAN_MODE_AUTO);
                    showAllWidget();
                }
                break;

            // Return home: setButtonStatus(true) disables everything except the charge button,
            // which now reads cancel.
            case WORK_MODE_GO_HOME://5
                mCurrentMode = CLEAN_MODE_AUTO;
                setBackImage(false);
                setButtonStatus(true);
                setTitleModeText(CLEAN_MODE_AUTO);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;

            // Fix-point cleaning offers only the stop label and hides the side widgets.
            case WORK_MODE_FIX_POINT://6
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_POINT;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.clean_point));
                showNoneWidget();
                break;

            // Navigation runs with the spot widgets and the map in spot mode with editing off.
            case WORK_MODE_NAVIGATION://7
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPOT;
                setTitleModeText(CLEAN_MODE_SPOT);
                setCleanModeFlag(CLEAN_MODE_SPOT);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.clean_navigation));
                showSpotWidget();
                mDrawMapApi.setCurrentCleanMode(CLEAN_MODE_SPOT, false);
                break;

            // Navigation pause arms the spot listener again and turns map editing on so the target
            // can be moved, unless the wall editor is open.
            case WORK_MODE_NAVIGATION_PAUSE://9
                setBackImage(true);

                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    setSpotDetectListener();
                    mCurrentMode = CLEAN_MODE_SPOT;
                    setTitleModeText(CLEAN_MODE_SPOT);
                    setCleanModeFlag(CLEAN_MODE_SPOT);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_ONLINE);
                    showSpotWidget();
                    mDrawMapApi.setCurrentCleanMode(CLEAN_MODE_SPOT, true);
                }
                break;

            // Area cleaning shows the area-edit entry and puts the map in area mode with editing
            // off.
            case WORK_MODE_AREA_CLEAN:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setTitleModeText(CLEAN_MODE_AREA);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                showAreaWidget();
                mDrawMapApi.setCurrentCleanMode(CLEAN_MODE_AREA, false);
                break;

            // Area pause: with mAreaEditMode set by clickAreaCleanButton, the flag is consumed and
            // the area editor opens. Otherwise the area widgets show with the start label.
            case WORK_MODE_AREA_PAUSE:
                setBackImage(true);

                LogUtils.i(TAG, "mAreaEditMode : " + mAreaEditMode);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    if (mAreaEditMode) {

                        mAreaEditMode = false;
                        mCurrentMode = CLEAN_MODE_AREA;
                        showEditLayout();
                        setPlayButton(PLAY_STATUS_START);
                        setStatusView(STATUS_ONLINE);
                    } else {
                        mCurrentMode = CLEAN_MODE_AREA;
                        setCleanModeFlag(mCurrentMode);
                        setPlayButton(PLAY_STATUS_START);
                        setStatusView(STATUS_ONLINE);
                        setStatusText(getString(R.string.area_clean));
                        showAreaWidget();
                    }
                }
                break;

            // Area return home keeps area mode with only the charge button active and no side
            // widgets.
            case WORK_MODE_AREA_GO_HOME:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setButtonStatus(true);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.area_clean));
                showNoneWidget();
                break;

            // Area broken keeps the area widgets and offers the stop label.
            case WORK_MODE_AREA_BROKEN:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.area_clean));
                showAreaWidget();
                break;

            // Edge cleaning shows the wall-only side group with a pause label.
            case WORK_MODE_CORNERS_CLEAN:  //25
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_EDGE;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.corners));
                showWallWidget();
                break;

            // Edge pause keeps the wall editor if it is open, otherwise shows edge widgets with a
            // start label.
            case WORK_MODE_CORNERS_PAUSE:  //27
                setBackImage(true);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_EDGE;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_WORKING);
                    setStatusText(getString(R.string.corners));
                    showWallWidget();
                }
                break;

            // Area idle opens the editor when mAreaEditMode is set, like area pause, but does not
            // change the clean button or charge state.
            case WORK_MODE_AREA_IDLE:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setTitleModeText(mCurrentMode);

                Log.e(TAG, "refreshWorkMode: *****************************  mAreaEditMode ="+ mAreaEditMode);
                if (mAreaEditMode) {
                    mAreaEditMode = false;
                    showEditLayout();
                } else {
                    showAreaWidget();
                }
                break;

            // Edge return home disables all but the charge button and hides the side widgets.
            case WORK_MODE_CORNERS_GO_HOME:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_EDGE;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.corners));
                showNoneWidget();
                break;

            // Mopping runs with the wall-only side group and a pause label.
            case WORK_MODE_MOPPING_CLEAN:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.mopping));
                showWallWidget();
                break;

            // Mopping pause keeps the wall editor if it is open, otherwise shows mopping widgets
            // with a start label.
            case WORK_MODE_MOPPING_PAUSE:
                setBackImage(true);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_SCRUBBING;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_ONLINE);
                    setStatusText(getString(R.string.mopping));
                    showWallWidget();
                }
                break;

            // Mopping return home keeps the wall-only group visible while the other buttons are
            // disabled.
            case WORK_MODE_MOPPING_GO_HOME:
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.mopping));
                showWallWidget();
                break;

            // Spiral cleaning offers only the stop label and hides the side widgets.
            case WORK_MODE_SCREW_CLEAN: //20
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.puntual));
                showNoneWidget();
                break;

            // Spiral return home keeps spiral mode with only the charge button active.
            case WORK_MODE_SCREW_GO_HOME: //21
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.puntual));
                showNoneWidget();
                break;

            // Global return and broken leave mCurrentMode unchanged and only switch the buttons to
            // the returning state.
            case WORK_MODE_GLOBAL_GO_HOME: //10
            case WORK_MODE_GLOBAL_BROKEN: //11
                setBackImage(false);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;

            // Navigation return keeps the back arrow and switches the buttons to the returning
            // state.
            case WORK_MODE_NAVIGATION_GO_HOME: //12
                setBackImage(true);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;

            // Navigation idle mirrors navigation pause without the wall-editor check.
            case WORK_MODE_NAVIGATION_IDLE: //14
                setBackImage(true);
                setSpotDetectListener();
                mCurrentMode = CLEAN_MODE_SPOT;
                setTitleModeText(CLEAN_MODE_SPOT);
                setCleanModeFlag(CLEAN_MODE_SPOT);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                showSpotWidget();
                mDrawMapApi.setCurrentCleanMode(CLEAN_MODE_SPOT, true);
                break;

        }
    }


    /**
     * @param type 0 error, 1 exception, 2 warning, 3 status, 9 app tip
     * @param code fault or tip code
     */
    private void handleWarn(final int type, final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "handleWarn -> type : " + type + ", faultCode : " + code +
                        ", mPreviousType : " + mPreviousType + ", mCurrentMode : " + mCurrentMode);
                // While the area or wall editor is open only app tips (type 9) get through, so
                // device faults cannot replace the editing hint.
                if (mEditLayout.getVisibility() == View.VISIBLE) {
                    if (type != 9) {
                        return;
                    }
                }

                // Every code that gets this far becomes mPreFaultCode, app tips included. Codes 1,
                // 2101, 2103, 2105 and 2106 grey out the charge button; 1 is also the connecting
                // tip, so the button is off while connecting.
                mPreFaultCode = code;
                setChargeButton(mPreFaultCode == 1 || mPreFaultCode == 2103
                        || mPreFaultCode == 2105 || mPreFaultCode == 2101 || mPreFaultCode == 2106);

                // Type 9 with code 0 comes from the widget methods. It clears the banner only when
                // it shows one of the two edit hints, leaving fault text alone.
                if (type == 9 && code == 0)
                {
                    if (TextUtils.equals(mHomeWarnText.getText(), getString(R.string.home_area_edit_tip))
                            || TextUtils.equals(mHomeWarnText.getText(), getString(R.string.home_wall_edit_tip))) {
                        mHomeWarnText.setText("");
                        mHomeWarnLayout.setVisibility(View.GONE);
                    }
                    return;
                }

                // relocalization (2108) and self-check (2110) keep their state
                if (code != 2108 && code != 2110) {
                    // Any other code ends twice cleaning. Leaving self-check or relocalization
                    // repaints the stored work mode so setWallVisibility can show the wall button
                    // again.
                    mTwiceCleanMode = false;

                    if (mSelfCheckMode) {
                        mSelfCheckMode = false;
                        refreshWorkMode(mCurrentWorkStatus);
                    }

                    if (mReLocalitionMode) {
                        mReLocalitionMode = false;
                        refreshWorkMode(mCurrentWorkStatus);
                    }

                    // Code 0 hides the banner and stops here, for every type.
                    if (code == 0) {
                        mHomeWarnText.setText("");
                        mHomeWarnLayout.setVisibility(View.GONE);
                        return;
                    }
                }

                // From here the banner shows with its icon. The button is hidden, and on this path
                // only status 2101 shows it again.
                mHomeWarnLayout.setVisibility(View.VISIBLE);
                mHomeWarnImage.setVisibility(View.VISIBLE);
                mHomeWarnButton.setVisibility(View.GONE);
                switch (type) {
                    case 0:
                        showErrorTip(code);
                        break;

                    case 1:
                        showExceptionTip(code);
                        break;

                    case 2:
                        showWarningTip(code);
                        break;

                    case 3:
                        showStatusTip(code);
                        break;

                    case 9:
                        showExtraTip(code);
                        break;
                }
            }
        });
    }

    /**
     * Only codes 100 to 200 set text; any other error code leaves the previous banner text under
     * the warning colour.
     */
    private void showErrorTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        if (code >= 100 && code <= 200) {
            mHomeWarnText.setText(getString(R.string.fault_give_back));
        }
    }

    /**
     * Type-1 codes map one to one to fault strings, with 513 and 514 sharing the escape-failed
     * text and 2003 also handled here. Unknown codes keep the previous text.
     */
    private void showExceptionTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        switch (code) {
            case 500:
                mHomeWarnText.setText(getString(R.string.fault_lidar_time_out));
                break;
            case 501:
                mHomeWarnText.setText(getString(R.string.fault_wheel_up));
                break;
            case 502:
                mHomeWarnText.setText(getString(R.string.fault_low_start_battery));
                break;
            case 503:
                mHomeWarnText.setText(getString(R.string.fault_dustbox_not_exist));
                break;
            case 504:
                mHomeWarnText.setText(getString(R.string.fault_geomagetism_struct));
                break;
            case 505:
                mHomeWarnText.setText(getString(R.string.fault_start_dock_failed));
                break;
            case 506:
                mHomeWarnText.setText(getString(R.string.fault_followe_ir_exception));
                break;
            case 507:
                mHomeWarnText.setText(getString(R.string.fault_relocalization_failed));
                break;
            case 508:
                mHomeWarnText.setText(getString(R.string.fault_slope_start_failed));
                break;
            case 509:
                mHomeWarnText.setText(getString(R.string.fault_cliff_ir_struct));
                break;
            case 510:
                mHomeWarnText.setText(getString(R.string.fault_bumper_struct));
                break;

            case 511:
                mHomeWarnText.setText(getString(R.string.fault_go_dock_failed));
                break;
            case 512:
                mHomeWarnText.setText(getString(R.string.fault_put_machine_dock));
                break;
            case 513:
                mHomeWarnText.setText(getString(R.string.fault_escape_failed));
                break;
            case 514:
                mHomeWarnText.setText(getString(R.string.fault_escape_failed));
                break;
            case 515:
                mHomeWarnText.setText(getString(R.string.fault_dock_clip_exception));
                break;
            case 516:
                mHomeWarnText.setText(getString(R.string.fault_battery_tempature));
                break;
            case 517:
                mHomeWarnText.setText(getString(R.string.fault_system_upgrade));
                break;
            case 518:
                mHomeWarnText.setText(getString(R.string.fault_wait_charge_finish));
                break;

            case 519:
                mHomeWarnText.setText(getString(R.string.fault_roll_brush_stall));
                break;

            case 520:
                mHomeWarnText.setText(getString(R.string.fault_side_brush_stall));
                break;

            case 521:
                mHomeWarnText.setText(getString(R.string.fault_water_box_not_exist));
                break;

            case 522:
                mHomeWarnText.setText(getString(R.string.fault_mopping_not_exist));
                break;

            case 523:
                mHomeWarnText.setText(getString(R.string.fault_handppen_dust_box_full));
                break;

            case 2003:
                mHomeWarnText.setText(getString(R.string.fault_low_power_plan_dis));
                break;
        }
    }

    /**
     * Type 2 handles codes 2000 and 2003; other codes keep the previous text.
     */
    private void showWarningTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);

        switch (code) {
            case 2000:
                mHomeWarnText.setText(getString(R.string.fault_handppen_dust_box_full));
                break;
            case 2003:
                mHomeWarnText.setText(getString(R.string.fault_low_power_plan_dis));
                break;
        }
    }

    /**
     * Status codes use the tip colour and check icon. 2108 and 2110 enter relocalization or
     * self-check and repaint the work mode so the wall button hides, 2109 marks twice cleaning,
     * and 2103 and 2105 turn the full-charge flag off and on.
     */
    private void showStatusTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_tip));
        mHomeWarnImage.setImageResource(R.drawable.icon_gou1);

        switch (code) {
            case 2104:
                mHomeWarnText.setText(getString(R.string.user_go_home));
                break;

            case 2102:
                mHomeWarnText.setText(getString(R.string.cleanok_go_home));
                break;

            case 2100:
                mHomeWarnText.setText(getString(R.string.fault_broken_go_home));
                break;

            case 2101:
                mHomeWarnText.setText(getString(R.string.duandian_back));
                // 2101 is the only status that shows the action button; clickWarnButton decides
                // what it does from the current work mode.
                mHomeWarnButton.setVisibility(View.VISIBLE);
                mHomeWarnButton.setText(getString(R.string.cancel_task));
                mHomeWarnButton.requestFocus();
                break;

            case 2107:
                mHomeWarnText.setText(getString(R.string.fault_global_appoint_clean));
                break;

            case 2108:
                mReLocalitionMode = true;
                refreshWorkMode(mCurrentWorkStatus);
                mHomeWarnText.setText(getString(R.string.fault_robot_relocalition_ing));
                break;
            case 2110:
                mSelfCheckMode = true;
                refreshWorkMode(mCurrentWorkStatus);
                mHomeWarnText.setText(getString(R.string.fault_robot_self_checking));
                break;

            case 2109:
                mTwiceCleanMode = true;
                mHomeWarnText.setText(getString(R.string.fault_robot_repeat_clean_ing));
                break;

            case 2106:
                mHomeWarnText.setText(getString(R.string.fault_broken_charging_wait));
                break;

            case 2103:
                mHomeWarnText.setText(getResources().getString(R.string.fault_robot_chaging));
                mIsChargeFinished = false;
                break;

            case 2105:
                mHomeWarnText.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                mIsChargeFinished = true;
                break;
        }
    }

    /**
     * App tips: 1 connecting, 2 area-edit hint, 3 wall-edit hint. onNetChange compares against the
     * connecting text, and handleWarn's clear step against the two hints.
     */
    private void showExtraTip(int code) {

        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_tip));
        mHomeWarnImage.setVisibility(View.GONE);

        switch (code) {
            case 1:
                mHomeWarnText.setText(getString(R.string.connectting));
                break;

            case 2:
                mHomeWarnText.setText(getString(R.string.home_area_edit_tip));
                break;

            case 3:
                mHomeWarnText.setText(getString(R.string.home_wall_edit_tip));
                break;
        }
    }


    /**
     * 请求当前地图
     */
    public void getGlobalMapData(final int mapType) {
        // Cancelling first keeps a single poll running: the old timer and task are dropped, so a
        // new Timer and TimerTask are always built below. The task asks for the map at once and
        // then every 5 s until cancelGetMapTimer runs (4015 payload, callGetLidarMap, onStop,
        // onDestroy or the next call here).
        cancelGetMapTimer();
        if (mGetMapTimer == null) {
            mGetMapTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "getGlobalMapData -> mapType : " + mapType);
                    NativeCaller.DeviceMapIDGetGlobalMapData(mapType);
                }
            };
            // A cancelled java.util.Timer cannot be scheduled again, which is why
            // cancelGetMapTimer nulls it and this method creates a new one.
            mGetMapTimer.schedule(mTask, 0, 5000);
        }
    }

    /**
     * Timer.cancel lets a request already running finish but stops later runs. mTimeCount is reset
     * together with the timer.
     */
    public void cancelGetMapTimer() {
        if (mGetMapTimer != null) {
            mGetMapTimer.cancel();
            mGetMapTimer = null;
            mTimeCount = 0;
        }

        if (mTask != null) {
            mTask = null;
        }
    }

    /**
     * While the robot is in one of these seven running or paused modes, stopClean is sent every
     * second until a successful 3010, 3011, 3013 or 3041 reply calls cancelStopCleanTimer. In any
     * other mode pending repeats are cancelled. The task is created once, so repeated calls do not
     * stack timers.
     */
    private void stopCleanTimer() {
        if (mCurrentWorkStatus == WORK_MODE_AUTO  || mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_FIX_POINT || mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_AREA_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION || mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE) {
            if (mStopCleanTimer == null) {
                mStopCleanTimer = new Timer();
            }

            if (mStopCleanTask == null) {
                mStopCleanTask = new TimerTask() {
                    @Override
                    public void run() {
                        stopClean(ActivityHomeNew2.this);
                    }
                };
                mStopCleanTimer.schedule(mStopCleanTask, 0, 1000);
            }
        } else {
            cancelStopCleanTimer();
        }
    }

    private void cancelStopCleanTimer() {
        if (mStopCleanTimer != null) {
            mStopCleanTimer.cancel();
            mStopCleanTimer = null;
        }

        if (mStopCleanTask != null) {
            mStopCleanTask = null;
        }
    }

    /**
     * Makes every bottom and side control clickable at full alpha and shows the right panel. The
     * power button shows whichever entry is enabled in mPowerModeList.
     */
    private void setButtonEnable() {
        mRechargeLayout.setClickable(true);
        mCleanLayout.setClickable(true);
        mPowerModeLayout.setClickable(true);
        mMoreLayout.setClickable(true);
        mAddLayout.setClickable(true);
        mSaveLayout.setClickable(true);

        mAreaImage.setClickable(true);
        mSpotImage.setClickable(true);
        mWallImage.setClickable(true);
        mAreaEditImage.setClickable(true);

        mRightControlLayout.setVisibility(View.VISIBLE);

        for (ModeInfo modeInfo : mPowerModeList) {
            if (modeInfo.isEnable()) {
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());
                break;
            }
        }

        mRechargeText.setAlpha(1f);
        mCleanText.setAlpha(1f);
        mPowerModeText.setAlpha(1f);
        mMoreText.setAlpha(1f);

        mAddText.setAlpha(1f);
        mSaveText.setAlpha(1f);

        mRechargeImage.setAlpha(1f);
        mCleanImage.setAlpha(1f);
        mPowerModeImage.setAlpha(1f);
        mMoreImage.setAlpha(1f);
        mAddImage.setAlpha(1f);
        mSaveImage.setAlpha(1f);
    }

    /**
     * Half alpha marks disabled controls. setChargeButton reads that alpha back as its state, so
     * the 0.5 and 1 values here and there must stay the same.
     */
    private void setButtonDisable() {
        mRechargeLayout.setClickable(false);
        mCleanLayout.setClickable(false);
        mPowerModeLayout.setClickable(false);
        mMoreLayout.setClickable(false);
        mAddLayout.setClickable(false);
        mSaveLayout.setClickable(false);

        mAreaImage.setClickable(false);
        mSpotImage.setClickable(false);
        mWallImage.setClickable(false);
        mAreaEditImage.setClickable(false);
        mRightControlLayout.setVisibility(View.GONE);

        for (ModeInfo modeInfo : mPowerModeList) {
            if (modeInfo.isEnable()) {
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());
                break;
            }
        }
        mRechargeText.setAlpha(0.5f);
        mCleanText.setAlpha(0.5f);
        mPowerModeText.setAlpha(0.5f);
        mMoreText.setAlpha(0.5f);

        mAddText.setAlpha(0.5f);
        mSaveText.setAlpha(0.5f);

        mRechargeImage.setAlpha(0.5f);
        mCleanImage.setAlpha(0.5f);
        mPowerModeImage.setAlpha(0.5f);
        mMoreImage.setAlpha(0.5f);
        mAddImage.setAlpha(0.5f);
        mSaveImage.setAlpha(0.5f);
    }

    private void setPlayButton(int playStatus) {
        // Stored so clickCleanButton can act on the label when the work status alone does not
        // decide.
        mPlayTextStatus = playStatus;
        switch (playStatus) {
            case PLAY_STATUS_START:
                mCleanImage.setImageResource(R.mipmap.start_enable);
                mCleanText.setText(getString(R.string.start));
                break;

            case PLAY_STATUS_STOP:
                mCleanImage.setImageResource(R.mipmap.pause);
                mCleanText.setText(getString(R.string.stop));
                break;

            case PLAY_STATUS_PAUSE:
                mCleanImage.setImageResource(R.mipmap.pause);
                mCleanText.setText(getString(R.string.pause));
                break;
        }
    }

    /**
     * set charge button status
     *
     * @param isEnable if true the button is greyed out and not clickable, if false it is clickable.
     */
    private void setChargeButton(boolean isEnable) {
        // The image alpha doubles as state: each branch runs only when the alpha differs, so
        // clickability always changes together with alpha.
        if (isEnable) {
            if (mRechargeImage.getAlpha() != 0.5f) {
                mRechargeLayout.setClickable(false);
                mRechargeImage.setAlpha(0.5f);
                mRechargeText.setAlpha(0.5f);
            }
        } else {
            if (mRechargeImage.getAlpha() != 1f) {
                mRechargeLayout.setClickable(true);
                mRechargeImage.setAlpha(1f);
                mRechargeText.setAlpha(1f);
            }
        }
    }

    /**
     * Only charging and charged grey out the charge button; online, working, connecting and
     * recharging enable it.
     */
    private void setStatusView(int status) {
        switch (status) {
            case STATUS_ONLINE:
            case STATUS_WORKING:
            case STATUS_CONNECT:
                setChargeButton(false);
                break;

            case STATUS_CHARGING:
            case STATUS_CHARGED:
                setChargeButton(true);
                break;

            case STATUS_RECHARGE:
                setChargeButton(false);
                break;
        }
    }

    /**
     * @param isReCharging isReCharging: true ,charging button showed"cancel"
     *                     else showed "recharge"
     */
    private void setButtonStatus(boolean isReCharging) {
        // The charge label text is also state: showBackChargeDialog compares it with
        // pl_charge_cancel to choose between charge and cancel.
        LogUtils.i(TAG, "setButtonStatus -> isReCharging : " + isReCharging);
        if (isReCharging) {
            // Disable first, then enable only the charge button, so a returning robot can still be
            // called off.
            setButtonDisable();
            setChargeButton(false);
            mRechargeText.setText(getString(R.string.pl_charge_cancel));
        } else {
            setButtonEnable();
            setChargeButton(false);
            mRechargeText.setText(getString(R.string.charge));
        }
    }

    /**
     * Sends command 3044 with CLEAN_PREFERENCE_POWER and then the level from the power dialog,
     * position + 1, so the first entry (eco) sends "1","1". The dialog selection updates only when
     * a later status report passes through refreshPowerMode.
     */
    private void setCleanPreference(int type) {
        LogUtils.i(TAG, "setCleanPreference -> type : " + type);
        // 设置功率
        mCleanPreference = CLEAN_PREFERENCE_POWER;
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("" + mCleanPreference);
        list.add("" + type);
        NativeCallerImpl.getInstance().invokeNative(this, 3044, list);
    }

    /**
     * Command 3040 with the device id as its only parameter.
     */
    private void seekLocation() {
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("" + AppCache.did);
        NativeCallerImpl.getInstance().invokeNative(this, 3040, list);
    }

    /**
     * Off leads to a confirmation dialog before enabling; on is disabled at once without asking.
     */
    private void setQuietHours() {
        ModeInfo modeInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET));
        if (!modeInfo.isEnable()) {
            showSetQuietDialog();
        } else {
            setQuietEnable(false);
        }
    }

    /**
     * Command 3035 with flag 1 or 0 followed by the fixed values 1320 and 420. Reply 3035 then
     * flips the local flag.
     */
    private void setQuietEnable(boolean isAdd) {
        List<String> list = NativeCallerImpl.getInstance().getListParams();
        if (isAdd) {
            list.add("1");
        } else {
            list.add("0");
        }
        list.add("1320");
        list.add("420");
        NativeCallerImpl.getInstance().invokeNative(this, 3035, list);
    }

    private void showSetQuietDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();
                setQuietEnable(true);
            }
        });
        myDialog.show();
    }

    /**
     * Asks for the opposite of mVoiceEnabled through setting 3; the flag itself changes only in
     * setVoiceResponse.
     */
    private void setVoiceStatus() {
        if (mVoiceEnabled == 1) {
            NativeCaller.DeviceParamsSetting(3, 0);
        } else {
            NativeCaller.DeviceParamsSetting(3, 1);
        }
    }

    /**
     * newVersion 1 posts MSG_DEVICE_UPGRADE. Otherwise a cached systemVersion is shown as already
     * latest, and nothing appears when none is cached.
     */
    private void update() {
        int isNewSystem = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
        if (isNewSystem == 1) {
            mHandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
        } else {
            String systemVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "systemVersion");
            if (!TextUtils.isEmpty(systemVersion)) {
                RobotToast.getInsance().show(getString(R.string.setting_firmware_is_latest_version, systemVersion));
            }
        }
    }

    private void showDeviceUpgradeDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        // forceUpgrade 1 removes the cancel button, and the value is passed on to
        // ActivityDeviceManage with update set to true.
        final int forceUpgrade = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "forceUpgrade", 0);
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.has_new_dev_version), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });

        if (forceUpgrade == 1) {
            myDialog.setCancleGone();
        }

        myDialog.setDialogCancle();
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();
                Intent intent = new Intent(ActivityHomeNew2.this, ActivityDeviceManage.class);
                intent.putExtra("update", true);
                intent.putExtra("forceUpgrade", forceUpgrade);
                startActivity(intent);
            }
        });
        myDialog.show();
    }

    /**
     * Shown from onCreate with no cancel button. Ensure opens this package's store page through
     * ACTION_VIEW.
     */
    private void showDialogUpdateApp() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.has_new_version), false);
        myDialog.setCancleGone();
        myDialog.setDialogCancle();
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName()));
                startActivity(intent);
            }
        });
        myDialog.show();
    }

    /**
     * Sizes the dialog window to the full display and anchors it to the bottom, so the content
     * layout decides where the visible panel sits.
     */
    private void setMatchParent(Dialog dialog) {
        final Display display = getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getHeight();
        window.setAttributes(layoutParams);
    }

    /**
     * Built once and reused. A touch that reaches the dialog itself dismisses it, besides cancel
     * on outside touch. notifyDataSetChanged before show picks up selection changes made by
     * refreshPowerMode.
     */
    private void showPowerModeDialog() {
        if (mPowerModeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_power_mode, null);
            GridView powerModeGridView = view.findViewById(R.id.dialog_power_mode_grid_view);
            powerModeGridView.setAdapter(mPowerModeAdapter);
            powerModeGridView.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            powerModeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (mPowerModeDialog != null && !isFinishing()) {
                        mPowerModeDialog.dismiss();
                    }
                    // Grid positions are zero-based and device levels one-based, hence the + 1.
                    setCleanPreference(position + 1);
                }
            });

            mPowerModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    this.dismiss();
                    return false;
                }
            };
            mPowerModeDialog.setContentView(view);
            mPowerModeDialog.setCanceledOnTouchOutside(true);
            mPowerModeDialog.setCancelable(true);
            setMatchParent(mPowerModeDialog);

        }
        mPowerModeAdapter.notifyDataSetChanged();
        mPowerModeDialog.show();
    }

    protected void hideCleanModeDialog() {
        if (mCleanModeDialog != null && !isFinishing()) {
            mCleanModeDialog.dismiss();
        }
    }

    /**
     * The view and its voice widgets are created on the first call only, so mVoiceImage and
     * mVoiceText are null until then. Each call rereads the quiet flag from preferences and
     * refreshes the grid before showing.
     */
    private void showCleanModeDialog() {
        if (mCleanModeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_more, null);

            mVoiceImage = view.findViewById(R.id.home_voice_switch_layout);
            mVoiceText = view.findViewById(R.id.home_dialog_more_voice_text);
            mVoiceImage.setOnClickListener(this);
            if (mVoiceEnabled == 1) {
                mVoiceImage.setImageResource(R.drawable.icon_switch_enable);
            } else {
                mVoiceImage.setImageResource(R.drawable.icon_switch_disable);
            }

            GridView cleanModeGridView = view.findViewById(R.id.dialog_clean_mode_grid_view);
            cleanModeGridView.setAdapter(mCleanModeAdapter);
            cleanModeGridView.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            cleanModeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    clickCleanMode(position);
                }
            });

            GridView settingGridView = view.findViewById(R.id.dialog_setting_grid_view);
            settingGridView.setAdapter(mSettingModeAdapter);
            settingGridView.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            settingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    clickSettingMode(position);
                }
            });
            // Same touch-to-dismiss dialog as the power dialog.
            mCleanModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    this.dismiss();
                    return false;
                }
            };
            mCleanModeDialog.setContentView(view);
            mCleanModeDialog.setCanceledOnTouchOutside(true);
            mCleanModeDialog.setCancelable(true);
            setMatchParent(mCleanModeDialog);
        }


        mVoiceText.setText(getString(R.string.ui_voice));

        int enableQuite = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
        mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET)).setEnable(enableQuite == 1);
        mCleanModeAdapter.notifyDataSetChanged();
        mCleanModeDialog.show();
    }

    /**
     * Clears the exclusive mode entries. Twice and quiet are independent toggles and keep their
     * state.
     */
    private void clearCleanModeFlag() {
        for (int i = 0; i < mCleanModeList.size(); i++) {
            if (i != mModeIndexMap.get(CLEAN_MODE_TWICE) &&
                    i != mModeIndexMap.get(CLEAN_MODE_QUIET)) {
                mCleanModeList.get(i).setEnable(false);
            }
        }
    }

    /**
     * Lights the grid entry for a mode constant. Modes without a grid entry, such as
     * CLEAN_MODE_AUTO, give a null index, so the call only clears the exclusive entries.
     */
    private void setCleanModeFlag(int position) {
        clearCleanModeFlag();
        Integer index = mModeIndexMap.get(position);
        if (index != null && index < mCleanModeList.size()) {
            mCleanModeList.get(index).setEnable(true);
        }
    }

    /**
     * Works only while NativeCaller reports a connection. The position is turned back into a mode
     * constant through mModeIndexMap; since keys equal values the number stays the same. Location
     * returns early and leaves the dialog open, and every other case closes it.
     */
    private void clickCleanMode(int position) {
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.check_net_is_disconnected));
            return;
        }

        for (int mode : mModeIndexMap.keySet()) {
            if (mModeIndexMap.get(mode) == position) {
                position = mode;
                break;
            }
        }

        switch (position) {
            case CLEAN_MODE_MANUAL:
                // Stops the current job, drops the flags to auto and opens the manual control
                // screen.
                stopClean(this);
                setCleanModeFlag(CLEAN_MODE_AUTO);
                startActivity(new Intent(ActivityHomeNew2.this,ActivityDeviceManualControl.class));
                break;
            case CLEAN_MODE_SCRUBBING:
                // Scrubbing, edge and spiral set mCurrentMode before startClean, which reads it to
                // choose the command.
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                startClean(this);
                break;
            case CLEAN_MODE_EDGE:
                mCurrentMode = CLEAN_MODE_EDGE;
                startClean(this);
                break;
            case CLEAN_MODE_SPIRAL:
                mCurrentMode = CLEAN_MODE_SPIRAL;
                startClean(this);
                break;

            case CLEAN_MODE_QUIET:
                setQuietHours();
                break;

            case CLEAN_MODE_TWICE:
                clickTwiceButton();
                break;

            case CLEAN_MODE_LOCATION:
                seekLocation();
                return;
            case CLEAN_MODE_UPDATE:
                update();
                break;
        }
        hideCleanModeDialog();
    }

    /**
     * Closes the more dialog first. Only SETTING_RESET_MAP has an action, a confirmation before
     * the map reset.
     */
    private void clickSettingMode(int position) {
        hideCleanModeDialog();
        if (position == SETTING_RESET_MAP) {
            showClearHistoryMap();
        }
    }

    private void setStatusText(String statusText) {
        mStatusText.setText(statusText);
    }

    /**
     * Modes without a case, such as CLEAN_MODE_POINT, leave the status text as it is.
     */
    private void setTitleModeText(int clearMode) {
        switch (clearMode) {
            // Auto clean
            case CLEAN_MODE_AUTO:
                mStatusText.setText(getString(R.string.clean_auto));
                break;

            //Mopping
            case CLEAN_MODE_SCRUBBING:
                mStatusText.setText(getString(R.string.mopping));
                break;

            case CLEAN_MODE_WALL:
                mStatusText.setText(getString(R.string.wall));
                break;

            case CLEAN_MODE_SPIRAL:
                mStatusText.setText(getString(R.string.puntual));
                break;

            case CLEAN_MODE_EDGE:
                mStatusText.setText(getString(R.string.corners));
                break;

            case CLEAN_MODE_AREA:
                mStatusText.setText(getString(R.string.area_clean));
                break;

            case CLEAN_MODE_SPOT:
                mStatusText.setText(getString(R.string.clean_navigation));
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing while the last code is a charging or docking status (2101, 2103, 2105, 2106).
     * Returning-home modes, or a charge button that reads cancel, offer cancel with enCharge
     * false; otherwise it offers to go charge with enCharge true.
     */
    private void showBackChargeDialog() {
        if (mPreFaultCode == 2103 || mPreFaultCode == 2105
                || mPreFaultCode == 2101 || mPreFaultCode == 2106) {
            return;
        }
        String disChargeTip;
        boolean enCharge = false;
        if (mCurrentWorkStatus == WORK_MODE_GO_HOME || mCurrentWorkStatus == WORK_MODE_GLOBAL_GO_HOME
                || mCurrentWorkStatus == WORK_MODE_GLOBAL_BROKEN || mCurrentWorkStatus == WORK_MODE_NAVIGATION_GO_HOME
                || mCurrentWorkStatus == WORK_MODE_FIX_POINT_GO_HOME || mCurrentWorkStatus == WORK_MODE_SCREW_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_CORNERS_GO_HOME
                || mCurrentWorkStatus == WORK_MODE_MOPPING_GO_HOME || mCurrentWorkStatus == WORK_MODE_AREA_GO_HOME) {

            disChargeTip = getString(R.string.dialog_charge_canlce);
        } else {

            if (TextUtils.equals(mRechargeText.getText().toString(), getString(R.string.pl_charge_cancel))) {
                disChargeTip = getString(R.string.dialog_charge_canlce);
            } else {
                disChargeTip = getString(R.string.dialog_charge);
                enCharge = true;
            }

        }

        if (myDialog == null) {
            myDialog = new MyDialog(ActivityHomeNew2.this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), disChargeTip, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });

        final boolean enCharge1 = enCharge;
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                clickBackCharge(enCharge1);
            }
        });
        myDialog.show();
    }

    /**
     * Command 3008 with the flag as the text "true" or "false".
     */
    private void clickBackCharge(boolean enable) {
        List<String> list = NativeCallerImpl.getInstance().getListParams();
        list.add("" + enable);
        NativeCallerImpl.getInstance().invokeNative(this, 3008, list);
    }

    /**
     * If twice is on and a twice run is in progress (status 2109 seen), it asks and then turns it
     * off and stops. If on without such a run, it turns off at once. If off, it asks before
     * turning it on.
     */
    private void clickTwiceButton() {

        ModeInfo modeInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE));
        if (modeInfo.isEnable()) {
            if (mTwiceCleanMode) {
                showTwiceTipDialog(false);
            } else {
                setTwiceEnable(false);
            }
        } else {
            showTwiceTipDialog(true);
        }
    }

    /**
     * Command 3044 with "2" and then 1 or 0. The grid entry changes only through repeatClean in a
     * later status report.
     */
    private void setTwiceEnable(boolean isAdd) {
        mCleanPreference = CLEAN_PREFERENCE_TWICE;
        List<String> list = NativeCallerImpl.getInstance().getListParams();
        list.add("2");
        if (isAdd) {
            list.add("1");
        } else {
            list.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3044, list);
    }

    private void showTwiceTipDialog(final boolean enable) {
        String disChargeTip;
        if (enable) {
            disChargeTip = getString(R.string.dialog_clean_twice);
        } else {
            disChargeTip = getString(R.string.dialog_disable_clean_twice);
        }

        if (myDialog == null) {
            myDialog = new MyDialog(ActivityHomeNew2.this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), disChargeTip, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });


        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();

                if (enable) {
                    setTwiceEnable(true);
                } else {
                    setTwiceEnable(false);
                    stopClean(ActivityHomeNew2.this);
                }
            }
        });
        myDialog.show();
    }

    /**
     * Decides start, pause or stop from mCurrentMode and mCurrentWorkStatus. In the map-based
     * modes, idle or paused statuses start, fix point stops and running statuses pause: auto mode
     * with status 1 pauses and with status 4 starts. Other statuses, and spiral or point mode,
     * fall back to mPlayTextStatus.
     */
    private void clickCleanButton() {

        Log.i(TAG, "clickCleanButton: mCurrentMode=" + mCurrentMode +
                " ,mCurrentWorkStatus=" + mCurrentWorkStatus + ",mPlayTextStatus=" + mPlayTextStatus);
        if (mCurrentMode == CLEAN_MODE_AUTO || mCurrentMode == CLEAN_MODE_WALL
                || mCurrentMode == CLEAN_MODE_SPOT || mCurrentMode == CLEAN_MODE_SCRUBBING ||
                mCurrentMode == CLEAN_MODE_EDGE || mCurrentMode == CLEAN_MODE_AREA) {
            if (mCurrentWorkStatus == WORK_MODE_IDLE || mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE ||
                    mCurrentWorkStatus == WORK_MODE_AREA_IDLE || mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE || mCurrentWorkStatus == WORK_MODE_AREA_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE) {
                startClean(this);
            } else if (mCurrentWorkStatus == WORK_MODE_FIX_POINT) {
                stopClean(this);
            } else if (mCurrentWorkStatus == WORK_MODE_AUTO || mCurrentWorkStatus == WORK_MODE_NAVIGATION
                    || mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN || mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                    mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN) {
                pauseClean(this);
            } else {
                if (mPlayTextStatus == PLAY_STATUS_START) {
                    startClean(this);
                } else if (mPlayTextStatus == PLAY_STATUS_PAUSE) {
                    pauseClean(this);
                } else {
                    stopClean(this);
                }
            }
        } else {
            if (mPlayTextStatus == PLAY_STATUS_START) {
                startClean(this);
            } else {
                stopClean(this);
            }
        }
    }

    /**
     * Needs the history-map preference on and mAreaCleanFlag equal to 1; otherwise only a toast
     * shows. A running area job is fake-paused and remembered in mIsAutoStart so saving resumes
     * it. A paused or idle area job opens the editor at once.
     */
    private void clickAreaCleanButton() {
        LogUtils.i(TAG, "clickAreaCleanButton");
        int memoryEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "historyMapEnable", 1);
        if (memoryEnabled != 1) {
            RobotToast.getInsance().show(getString(R.string.home_enable_memory_map_tip));
            return;
        }

        if (mAreaCleanFlag != 1) {
            RobotToast.getInsance().show(getString(R.string.clean_complete_area));
            return;
        }

        mAreaEditMode = true;
        mCurrentMode = CLEAN_MODE_AREA;
        if (mCurrentWorkStatus == WORK_MODE_AREA_CLEAN) {
            mIsAutoStart = true;
            pauseFakeClean(this);
        } else if (mCurrentWorkStatus == WORK_MODE_AREA_PAUSE || mCurrentWorkStatus == WORK_MODE_AREA_IDLE) {
            showEditLayout();
            mIsAutoStart = false;
            return;

        } else {
            mIsAutoStart = false;
        }

        // Any other state sets area mode and polls map type 0x1FF under a loading dialog. The next
        // report then reaches refreshWorkMode, where mAreaEditMode opens the editor.
        setCleanModeFlag(CLEAN_MODE_AREA);
        mDrawMapApi.setCurrentCleanMode(CLEAN_MODE_AREA, false);
        // The reset forces that next report to count as a change in refreshStatus.
        mCurrentWorkStatus = WORK_MODE_DEFAULT;

        showLoadingDialog();
        // The loading dialog closes on the 4015 payload or after TIME_OUT, whichever comes first.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        getGlobalMapData(0x1FF);
    }

    /**
     * Blocked while charging or before a map exists. From idle it only explains that a clean must
     * run first. A running job is fake-paused and the screen switches to wall mode to wait for the
     * pause report, while a paused job opens the editor straight away. Other statuses only show a
     * toast.
     */
    private void clickWallCleanButton() {
        LogUtils.i(TAG, "clickWallCleanButton -> mCurrentMode : " + mCurrentMode +
                ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        if (mChargeStatus == 1) {
            RobotToast.getInsance().show(getString(R.string.wall_not_other_mode));
            return;
        }

        if (!mDrawMapApi.isMapInitialized()) {
            RobotToast.getInsance().show(getString(R.string.home_no_map));
            return;
        }

        if (mCurrentWorkStatus == WORK_MODE_IDLE) {
            RobotToast.getInsance().show(getString(R.string.tip_auto_clean_firt_vwall));
        } else if (mCurrentWorkStatus == WORK_MODE_AUTO || mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN || mCurrentWorkStatus == WORK_MODE_AREA_CLEAN || mCurrentWorkStatus == WORK_MODE_NAVIGATION) {
            mIsAutoStart = true;
            pauseFakeClean(this);
            // mPreviousMode is where onBackPressedWall and setAreaInfoResult return once wall
            // editing ends.
            mPreviousMode = mCurrentMode;
            mCurrentMode = CLEAN_MODE_WALL;
            mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
            setRobotPoseDetectListener();
            setSpotDetectListener();
        } else if (mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE || mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_MOPPING_PAUSE || mCurrentWorkStatus == WORK_MODE_AREA_PAUSE || mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE) {
            mIsAutoStart = false;
            mPreviousMode = mCurrentMode;
            mCurrentMode = CLEAN_MODE_WALL;
            setCleanModeFlag(mCurrentMode);
            showEditLayout();
            setRobotPoseDetectListener();
            setSpotDetectListener();
        } else {
            RobotToast.getInsance().show(getString(R.string.wall_not_other_mode));
        }
    }

    /**
     * Shows a toast when the map reports that a wall being drawn covers the robot's position.
     */
    private void setRobotPoseDetectListener() {
        mDrawMapApi.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.wall_cover_point));
                    }
                });
            }
        });
    }

    /**
     * Shows a toast when the map reports that an edit covers the spot target.
     */
    private void setSpotDetectListener() {
        mDrawMapApi.setSpotDetectListener(new GlobalView.SpotDetectListener() {
            @Override
            public void spotDetect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.wall_cover_spot));
                    }
                });
            }
        });
    }

    /**
     * Same history-map checks as area cleaning. Any job that is not idle is stopped, then the
     * screen switches to spot mode and polls map type 0x2FF under a loading dialog.
     */
    private void clickSpotCleanButton() {
        LogUtils.i(TAG, "clickSpotCleanButton");
        int enableMemory = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "historyMapEnable", 1);
        if (enableMemory != 1) {
            RobotToast.getInsance().show(getString(R.string.home_enable_memory_map_tip));
            return;
        }

        if (mAreaCleanFlag != 1) {
            RobotToast.getInsance().show(getString(R.string.clean_complete));
            return;
        }

        if (mCurrentWorkStatus != WORK_MODE_IDLE) {
            stopClean(this);
        }

        mCurrentMode = CLEAN_MODE_SPOT;
        mCurrentWorkStatus = WORK_MODE_DEFAULT;

        showLoadingDialog();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        getGlobalMapData(0x2FF);
        setSpotDetectListener();
    }


    /**
     * Ignored while the map's event mode is 1. In area mode it adds a clean area, otherwise a
     * virtual wall; a returned count of 10 or more shows the limit toast.
     */
    private void clickAddAreaButton() {
        LogUtils.i(TAG, "clickAddAreaButton mCurrentMode : " + mCurrentMode);
        if (mDrawMapApi.getEventMode() == 1) {
            return;
        }

        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        boolean isOverLimit;
        if (mCurrentMode == CLEAN_MODE_AREA) {
            isOverLimit = mDrawMapApi.addCleanArea(false) >= 10;
        } else {
            isOverLimit = mDrawMapApi.addWallArea(true, 1) >= 10;
        }

        if (isOverLimit) {
            if (mCurrentMode == CLEAN_MODE_AREA) {
                RobotToast.getInsance().show(getString(R.string.area_mage_save_limited));
            } else {
                RobotToast.getInsance().show(getString(R.string.vwall_mage_save_limited));
            }
        }
    }

    /**
     * Swaps the bottom controls for the edit bar and turns map editing on. The hint is shown
     * through handleWarn(9, 2 or 3), and while this layout stays visible handleWarn accepts only
     * type 9.
     */
    private void showEditLayout() {
        mControlLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mRightControlLayout.setVisibility(View.GONE);

        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        setBackImage(true);
        if (mCurrentMode == CLEAN_MODE_AREA) {
            mAddImage.setImageResource(R.mipmap.img_area);
            mStatusText.setText(getString(R.string.area_set));
            handleWarn(9, 2);
        } else if (mCurrentMode == CLEAN_MODE_WALL) {
            mAddImage.setImageResource(R.mipmap.img_wall);
            mStatusText.setText(getString(R.string.wall_set));
            handleWarn(9, 3);
        }
    }

    /**
     * Shows the control bar with only the wall button, subject to setWallVisibility, then clears
     * an edit hint through handleWarn(9, 0).
     */
    private void showWallWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);

        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.GONE);

        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Like showWallWidget but with map editing on, so the spot target can be moved, and the spot
     * listener armed again.
     */
    private void showSpotWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);

        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);

        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
        setSpotDetectListener();
    }

    /**
     * Shows area, spot and wall entries with editing off; used for auto mode.
     */
    private void showAllWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);

        mAreaLayout.setVisibility(View.VISIBLE);
        mSpotLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * The title shows the menu icon or the back arrow, one of the two.
     */
    private void setBackImage(boolean isShow) {
        LogUtils.i(TAG, "setBackImage : " + isShow);
        if (isShow) {
            mMenuImage.setVisibility(View.GONE);
            mBackImage.setVisibility(View.VISIBLE);
        } else {
            mMenuImage.setVisibility(View.VISIBLE);
            mBackImage.setVisibility(View.GONE);
        }
    }

    /**
     * The wall button starts hidden and shows only when the robot is not charging, not in an idle
     * status and not self-checking or relocalizing.
     */
    private void setWallVisibility() {
        mWallLayout.setVisibility(View.GONE);

        Log.e(TAG, "setWallVisibility: ++++++  mCurrentWorkStatus : " + mCurrentWorkStatus +
                "mSelfCheckMode: " + mSelfCheckMode + " , mReLocalitionMode : " + mReLocalitionMode);

        // onCharging not show wall .
        if (mChargeStatus == 1) {
            return;
        }

        //onCharging done and not clean,not show wall.
        if (mCurrentWorkStatus == WORK_MODE_IDLE || mCurrentWorkStatus == WORK_MODE_AREA_IDLE
                || mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE) {
            return;
        }

        // self checking or relocation all mode not show wall
        if (mSelfCheckMode || mReLocalitionMode) {
            return;
        }

        mWallLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends parameter 1 with the command for mCurrentMode. Area mode needs at least one drawn
     * area. Spot mode sends a navigate-move instead, and modes without a case, such as
     * CLEAN_MODE_POINT, send nothing.
     */
    private void startClean(Context context) {
        LogUtils.i(TAG, "startClean -> mCurrentMode = " + mCurrentMode + ", mCurrentWorkStatus = " + mCurrentWorkStatus);
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("1"); // set work mode

        switch (mCurrentMode) {
            case CLEAN_MODE_AUTO:
            case CLEAN_MODE_WALL:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;

            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, list);
                break;

            case CLEAN_MODE_AREA:
                int areaNumber = mDrawMapApi.getAreaNumber(false);
                if (areaNumber == 0) {
                    RobotToast.getInsance().show(getString(R.string.area_at_least));
                    return;
                }

                NativeCallerImpl.getInstance().invokeNative(context, 3009, list);
                break;

            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, list);
                break;

            case CLEAN_MODE_SPIRAL:
                NativeCallerImpl.getInstance().invokeNative(context, 3043, list);
                break;

            case CLEAN_MODE_SPOT:
                float[] setNavigationPose = mDrawMapApi.userGetSettingNavigationPose();
                // No pose, or the pair 1100,1100 that stopClean sends for spot mode, counts as no
                // target chosen, so nothing is sent.
                if (setNavigationPose == null || (setNavigationPose[0] == 1100
                        && setNavigationPose[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                int mapHeadId = mDrawMapApi.getMapHeadId();
                NativeCaller.DeviceMapIDNavigateMove(mapHeadId, 1, setNavigationPose[0], setNavigationPose[1], 0.0f);
                break;
        }
    }

    /**
     * Same routing as pauseClean but with parameter 3. It is used before opening an editor, and
     * mIsAutoStart later resumes the job through startClean.
     */
    private void pauseFakeClean(Context context) {
        LogUtils.i(TAG, "pauseFakeClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("3");

        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, list);
                break;

            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, list);
                break;

            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;

            case CLEAN_MODE_SPOT:
                float[] setNavigationPose = mDrawMapApi.userGetSettingNavigationPose();
                if (setNavigationPose == null || (setNavigationPose[0] == 1100
                        && setNavigationPose[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                int mapHeadId = mDrawMapApi.getMapHeadId();
                NativeCaller.DeviceMapIDNavigateMove(mapHeadId, 2, setNavigationPose[0], setNavigationPose[1], 0.0f);
                break;

            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, list);
                break;

            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;
        }
    }

    /**
     * Parameter 2 with the command for mCurrentMode. Spot mode sends navigate-move action 2
     * instead, and unlisted modes fall back to 3010.
     */
    private void pauseClean(Context context) {
        LogUtils.i(TAG, "pauseClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("2");

        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, list);
                break;

            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, list);
                break;

            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;

            case CLEAN_MODE_SPOT:
                float[] setNavigationPose = mDrawMapApi.userGetSettingNavigationPose();
                if (setNavigationPose == null || (setNavigationPose[0] == 1100
                        && setNavigationPose[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                int mapHeadId = mDrawMapApi.getMapHeadId();
                NativeCaller.DeviceMapIDNavigateMove(mapHeadId, 2, setNavigationPose[0], setNavigationPose[1], 0.0f);
                break;

            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, list);
                break;

            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;
        }
    }

    /**
     * Blocks the calling thread; in this class it runs only on the io thread in initMap. An
     * interrupt is printed and the wait ends early.
     */
    private void sleepCurrentThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parameter 0 with the command for mCurrentMode. Point mode uses 3013, and spot mode sends
     * 3011 with 1100,1100 as the target. Unlisted modes fall back to 3010.
     */
    public void stopClean(Context context) {
        LogUtils.i(TAG, "stopClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        ArrayList list = NativeCallerImpl.getInstance().getListParams();
        list.add("0");

        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, list);
                break;

            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, list);
                break;

            case CLEAN_MODE_POINT:
                NativeCallerImpl.getInstance().invokeNative(context, 3013, list);
                break;

            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;

            case CLEAN_MODE_SPIRAL:
                NativeCallerImpl.getInstance().invokeNative(context, 3043, list);
                break;

            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, list);
                break;

            case CLEAN_MODE_SPOT:
                list.add("1100");
                list.add("1100");

                NativeCallerImpl.getInstance().invokeNative(context, 3011, list);
                break;

            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, list);
                break;
        }
    }

    /**
     * The button text decides first: how_to_connect opens the connection help. Otherwise return
     * home is cancelled, broken states ask before stopping, and anything else stops at once.
     */
    private void clickWarnButton() {
        LogUtils.i(TAG, "clickWarnButton -> mCurrentWorkStatus : " + mCurrentWorkStatus);
        if (TextUtils.equals(mHomeWarnButton.getText().toString(), getString(R.string.how_to_connect))) {
            startActivity(new Intent(this, ActivityConnectHelp.class));
        } else if (mCurrentWorkStatus == WORK_MODE_GO_HOME) {
            NativeCaller.DeviceBackCharge(AppCache.did, false);
        } else if (mCurrentWorkStatus == WORK_MODE_GLOBAL_BROKEN || mCurrentWorkStatus == WORK_MODE_AREA_BROKEN) {
            showResetDialog();
        } else {
            stopClean(this);
        }
    }

    /**
     * Confirmation before stopping a broken task; ensure calls stopClean with the current mode.
     */
    private void showResetDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(ActivityHomeNew2.this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.sure_stop_task), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                stopClean(ActivityHomeNew2.this);
            }
        });
        myDialog.show();
    }

    /**
     * Ensure sends 3504 with no parameters, and the reply shows reset_map_ok or reset_map_failed.
     */
    private void showClearHistoryMap() {

        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.home_reset_map), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew2.this, 3504, null);
            }
        });
        myDialog.show();
    }

    /**
     * Parses the area list returned by the device and hands it to the map.
     */
    private void doParseAreaInfo(boolean isWall) {
        // Parses only in area mode and only for a successful reply. Both ids are read only to
        // check they exist. Missing keys throw, and NetJsonMessage catches and logs that.
        LogUtils.i(TAG, "doParseAreaInfo -> mCurrentMode : " + mCurrentMode);
        if (mCurrentMode != CLEAN_MODE_AREA) {
            return;
        }

        if (rsp.getResult() != 0) {
            return;
        }

        rsp.getInfo().get("map_head_id").getAsInt();
        rsp.getInfo().get("clean_plan_id").getAsInt();
        int areaCount = rsp.getInfo().get("areacount").getAsInt();
        // A count of 0, or an empty list, clears the map's areas by passing nulls.
        if (areaCount == 0) {
            mDrawMapApi.updateAreaData(isWall, areaCount, null, null, null);
            return;
        }

        JsonArray jsonArray = rsp.getInfo().get("AreaList").getAsJsonArray();
        if (jsonArray.size() == 0) {
            mDrawMapApi.updateAreaData(isWall, areaCount, null, null, null);
            return;
        }

        Vector<Integer> idV = new Vector<>();
        Vector<Integer> typeV = new Vector<>();
        Vector<float[]> pointV = new Vector<>();

        for (JsonElement jsonElement : jsonArray) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            int id = jsonObject.get("ID").getAsInt();
            int type = jsonObject.get("Type").getAsInt();
            int pointCount = jsonObject.get("Count").getAsInt();

            // Entries with no points are skipped, while areaCount is still passed unchanged.
            if (pointCount == 0) {
                continue;
            }

            JsonArray pointArray = jsonObject.get("PointList").getAsJsonArray();
            int index = 0;
            // Points are flattened to x,y pairs: Count 3 gives an array of 6. The array size comes
            // from Count, so a PointList longer than Count throws.
            float[] poi = new float[pointCount * 2];
            for (JsonElement element : pointArray) {
                JsonObject obj = element.getAsJsonObject();
                poi[index++] = obj.get("PointX").getAsFloat();
                poi[index++] = obj.get("PointY").getAsFloat();
            }

            idV.add(id);
            typeV.add(type);
            pointV.add(poi);
        }

        mDrawMapApi.updateAreaData(isWall, areaCount, idV, typeV, pointV);
    }

    /**
     * Sends the edited clean areas or virtual walls to the device.
     */
    private void saveAreaMap() {
        // Nothing is sent without a map view, while the map's event mode is 1, or in area mode
        // with no areas drawn.
        if (mDrawMapApi.getGlobalView() == null) {
			return;
		}

        if (mDrawMapApi.getEventMode() == 1) {
            return;
        }

        if (mCurrentMode == CLEAN_MODE_AREA) {
            int areaNum = mDrawMapApi.getAreaNumber(false);
            if (areaNum == 0) {
                RobotToast.getInsance().show(getString(R.string.area_at_least));
                return;
            }
        }

        // Each element is a float[] laid out as id, type, point count, then x,y pairs.
        Vector wallArray = mDrawMapApi.getAreaData();
        if (wallArray == null) {
            return;
        }

        LogUtils.w(TAG, "wallArray.size() : " + wallArray.size());
        if (wallArray.size() > 0) {
            // The first pass sums the point counts to size ptData. With counts 2 and 4 the total
            // is 6 and ptData holds 12 floats; the second pass fills 0 to 3 from the first element
            // and 4 to 11 from the second, reading from index 3 on.
            int pointsNum = 0;
            int[] id = new int[wallArray.size()];
            int[] type = new int[wallArray.size()];
            int[] numOfPt = new int[wallArray.size()];
            for (int l = 0; l < wallArray.size(); ++l) {
                pointsNum += (int) (((float[]) wallArray.get(l))[2]);
            }
            float[] ptData = new float[pointsNum * 2];
            pointsNum = 0;
            for (int l = 0; l < wallArray.size(); ++l) {
                id[l] = (int) (((float[]) wallArray.get(l))[0]);
                type[l] = (int) (((float[]) wallArray.get(l))[1]);
                numOfPt[l] = (int) (((float[]) wallArray.get(l))[2]);
                for (int j = 0; j < numOfPt[l] * 2; ++j, ++pointsNum) {
                    ptData[pointsNum] = ((float[]) wallArray.get(l))[j + 3];
                }
            }

            LogUtils.i(TAG, "saveAreaMap -> Area type  =" + Arrays.toString(type));
            LogUtils.i(TAG, "saveAreaMap -> Area data  =" + Arrays.toString(ptData));

            // The reply arrives as 3501 or 3502, which closes this dialog and calls
            // setAreaInfoResult.
            showLoadingDialog();
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            if (mCurrentMode == CLEAN_MODE_AREA) {
                // Areas go with flag 1 and walls with flag 0. Both calls take the same parallel
                // arrays and the element count.
                NativeCaller.DeviceSetMapIDAreaCleanInfo(mDrawMapApi.getMapHeadId(), 1, type, id, numOfPt, ptData, wallArray.size());
            } else {
                NativeCaller.DeviceSetMapIDVirwallListInfo(mDrawMapApi.getMapHeadId(), 0, type, id, numOfPt, ptData, wallArray.size());
            }
        } else {
            if (mCurrentMode == CLEAN_MODE_AREA) {
                RobotToast.getInsance().show(getString(R.string.area_at_least));
            } else {
                RobotToast.getInsance().show(getString(R.string.wall_at_least));
            }
        }
    }

    /**
     * On success editing ends and mCurrentMode is rebuilt from the stored work status: edge,
     * navigation, area and mopping statuses get their widgets, and anything else returns to auto.
     * When a fake pause preceded the edit, mIsAutoStart resumes the job. Failure only shows
     * set_failed.
     */
    private void setAreaInfoResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rsp.getResult() == 0) {
                    LogUtils.e(TAG, "setAreaInfoResult -> mCurrentMode : " + mCurrentMode + "  , mCurrentWorkStatus = " + mCurrentWorkStatus);
                    mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
                    if (mCurrentMode != CLEAN_MODE_AREA) {
                        mCurrentMode = mPreviousMode;
                    }

                    if (mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN || mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE) {
                        mCurrentMode = CLEAN_MODE_EDGE;
                        showWallWidget();
                        setStatusText(getString(R.string.corners));
                    } else if (mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE || mCurrentWorkStatus == WORK_MODE_NAVIGATION ||
                            mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE) {
                        mCurrentMode = CLEAN_MODE_SPOT;
                        showWallWidget();
                        setStatusText(getString(R.string.clean_navigation));
                    } else if (mCurrentWorkStatus == WORK_MODE_AREA_IDLE || mCurrentWorkStatus == WORK_MODE_AREA_CLEAN
                            || mCurrentWorkStatus == WORK_MODE_AREA_PAUSE) {
                        mCurrentMode = CLEAN_MODE_AREA;
                        mAreaEditMode = false;
                        showAreaWidget();
                        setStatusText(getString(R.string.area_clean));
                    } else if (mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN || mCurrentWorkStatus == WORK_MODE_MOPPING_PAUSE) {
                        mCurrentMode = CLEAN_MODE_SCRUBBING;
                        showWallWidget();
                        setStatusText(getString(R.string.mopping));
                    } else {
                        mCurrentMode = CLEAN_MODE_AUTO;
                        showAllWidget();
                        mStatusText.setText(getString(R.string.clean_auto));
                    }

                    mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);

                    if (mIsAutoStart) {
                        startClean(ActivityHomeNew2.this);
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            }
        });
    }

    /**
     * Asks whether to keep the edits. Cancel restores the walls as they were before editing, polls
     * the map again and leaves the editor; in wall mode it also goes back to the previous mode and
     * then auto. Ensure saves.
     */
    private void showSaveTipDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        String msg;
        if (mCurrentMode == CLEAN_MODE_AREA) {
            msg = getString(R.string.area_change_is_save);
        } else {
            msg = getString(R.string.wall_change_is_save);
        }

        myDialog.createDialog(getResources().getString(R.string.notice), msg, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }

                mDrawMapApi.restoreWall();
                if (mCurrentMode == CLEAN_MODE_AREA) {
                    getGlobalMapData(0x1FF);
                    showAreaWidget();
                } else {
                    getGlobalMapData(0xFF);
                    onBackPressedWall();
                    setBackImage(false);
                    mCurrentMode = CLEAN_MODE_AUTO;
                }
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                saveAreaMap();
            }
        });
        myDialog.show();
    }

    /**
     * Only edge, area, scrubbing, spiral and spot have an exit message; any other mode returns
     * without a dialog.
     */
    private void showExitModeTipDialog() {

        String msg;
        switch (mCurrentMode) {
            case CLEAN_MODE_EDGE:
                msg = getString(R.string.dialog_exit_mode_corners);
                break;

            case CLEAN_MODE_AREA:
                msg = getString(R.string.dialog_exit_mode_area);
                break;

            case CLEAN_MODE_SCRUBBING:
                msg = getString(R.string.dialog_exit_mode_mopping);
                break;

            case CLEAN_MODE_SPIRAL:
                msg = getString(R.string.dialog_exit_mode_puntual);
                break;

            case CLEAN_MODE_SPOT:
                msg = getString(R.string.dialog_exit_mode_nav);
                break;

            default:
                return;
        }

        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), msg, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                // Spiral switches to auto before stopping, so stopClean sends 3010 instead of
                // 3043.
                if (mCurrentMode == CLEAN_MODE_SPIRAL) {
                    mCurrentMode = CLEAN_MODE_AUTO;
                }

                stopClean(ActivityHomeNew2.this);
            }
        });
        myDialog.show();
    }

    /**
     * Appends the target x and y to list. Without a map view it appends "0","0". With a view but
     * no pose it shows a toast and returns false, leaving list unchanged.
     */
    private boolean addNavigationPose(List<String> list) {
        if (list == null) {
            return false;
        }

        if (mDrawMapApi.getGlobalView() == null) {
			list.add("0");
			list.add("0");
		} else {
            float[] setNavigationPose = mDrawMapApi.userGetSettingNavigationPose();
            if (setNavigationPose == null) {
                RobotToast.getInsance().show(getString(R.string.toast_set_point));
                return false;
            }
            LogUtils.i(TAG, "addNavigationPose -> x : " + setNavigationPose[0] + ", y : " + setNavigationPose[1]);
            list.add("" + setNavigationPose[0]); // X
            list.add("" + setNavigationPose[1]); // Y
        }

        return true;
    }

    /**
     * Shows only the area-edit entry and the wall button, with editing off; handleWarn(9, 0) then
     * clears an edit hint.
     */
    private void showAreaWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);

        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.VISIBLE);

        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Hides every side group and the right panel. It is used for modes with no map actions, such
     * as spiral and fix point.
     */
    private void showNoneWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);

        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.GONE);

        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Any open loading dialog is replaced by a new, non-cancellable one. Nothing is shown while
     * the activity finishes. Callers post MSG_TIME_OUT so the dialog cannot stay forever.
     */
    private void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }

                mLoadingDialog = new Dialog(ActivityHomeNew2.this, R.style.CustomProgressDialog);
                View view = LayoutInflater.from(ActivityHomeNew2.this).inflate(R.layout.loading, null);
                ImageView loadingImage = view.findViewById(R.id.img);
                Animation loadingAnim = AnimationUtils.loadAnimation(ActivityHomeNew2.this, R.anim.loading_anim);
                loadingImage.startAnimation(loadingAnim);
                mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        });
    }

    /**
     * The pending timeout is removed at once. The dismissal itself is posted to the UI thread, and
     * a dialog that is not showing is left alone.
     */
    private void dismissLoadingDialog() {
        LogUtils.i(TAG, "dismissLoadingDialog");
        mHandler.removeMessages(MSG_TIME_OUT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Polling stops and the last fault is forgotten. The cached global map is then written to
        // globalMap on an io thread, for updateCacheMapView to replay on the next start.
        super.onStop();
        mPreFaultCode = -1;
        cancelGetMapTimer();
        Observable.create(new ObservableOnSubscribe<ArrayList>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
                byte[] cacheGlobal = mDrawMapApi.getCacheGlobal();
                if (cacheGlobal != null) {
                    if (cacheGlobal.length > 0) {
                        SerializUtil.serializ(cacheGlobal, ActivityHomeNew2.this, "globalMap");
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * Back depends on the mode. Auto opens the launcher without finishing this activity. Wall and
     * area ask to save when edits exist, and modes with a running task ask before exiting. Other
     * modes fall back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        LogUtils.i(TAG, "onBackPressed -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
            case CLEAN_MODE_SPIRAL:
            case CLEAN_MODE_EDGE:
                showExitModeTipDialog();
                break;

            case CLEAN_MODE_AUTO:
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                break;

            case CLEAN_MODE_SPOT:
                showExitModeTipDialog();
                break;

            case CLEAN_MODE_WALL:
                if (mDrawMapApi.isChangeArea()) {
                    showSaveTipDialog();
                } else {
                    onBackPressedWall();
                }
                break;

            case CLEAN_MODE_AREA:
                // In area idle or pause, edits trigger the save prompt. With the area widgets
                // showing, exit is confirmed. Otherwise, in the editor, back returns to the area
                // widgets and resumes a fake-paused job.
                if (mCurrentWorkStatus == WORK_MODE_AREA_IDLE || mCurrentWorkStatus == WORK_MODE_AREA_PAUSE) {
                    if (mDrawMapApi.isChangeArea()) {
                        showSaveTipDialog();
                    } else if (mRightControlLayout.getVisibility() == View.VISIBLE && mAreaEditLayout.getVisibility() == View.VISIBLE) {
                        showExitModeTipDialog();
                    } else {
                        showAreaWidget();
                        if (mIsAutoStart) {
                            startClean(ActivityHomeNew2.this);
                        }
                    }
                } else {
                    showExitModeTipDialog();
                }
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Restores mPreviousMode and its widget group. Spot mode gets editable spot widgets only when
     * navigation is paused or idle. Auto and the other modes get every widget with the menu icon,
     * while edge and scrubbing get the wall-only group. A fake-paused job resumes.
     */
    private void onBackPressedWall() {
        mCurrentMode = mPreviousMode;
        setTitleModeText(mCurrentMode);
        if (mCurrentMode == CLEAN_MODE_AREA) {
            showAreaWidget();
        } else if (mCurrentMode == CLEAN_MODE_SPOT) {
            if (mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE) {
                showSpotWidget();
            } else {
                showWallWidget();
            }
        } else if (mCurrentMode != CLEAN_MODE_EDGE && mCurrentMode != CLEAN_MODE_SCRUBBING) {
            showAllWidget();
            setBackImage(false);
        } else {
            showWallWidget();
        }

        if (mIsAutoStart) {
            startClean(ActivityHomeNew2.this);
        }
    }

    /**
     * Registers for connectivity broadcasts and routes them to onNetChange. The receiver is
     * created once and reused.
     */
    private void registerNetworkReceiver() {
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }

        mNetChangeBroadcast.setNetEventListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    /**
     * Detaches the listener before unregistering. An IllegalArgumentException, thrown when the
     * receiver is not registered, is logged and ignored.
     */
    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The order matters: the receiver, map timer, loading dialog and pending messages stop
        // first, so nothing calls into the map after it is destroyed. The listeners are cleared
        // before DrawMapApi.onDestroy.
        unregisterNetworkReceiver();

        cancelGetMapTimer();

        dismissLoadingDialog();

        mHandler.removeCallbacksAndMessages(null);

        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        mPreFaultCode = -1;

        mHomeMapLayout.removeAllViews();
        mDrawMapApi.setStatusListener(null);
        mDrawMapApi.setMapListener(null);
        mDrawMapApi.onDestroy();

        super.onDestroy();
    }
}
