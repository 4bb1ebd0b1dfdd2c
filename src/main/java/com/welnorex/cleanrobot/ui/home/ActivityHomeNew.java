package com.welnorex.cleanrobot.ui.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManage;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManualControl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.welnorex.cleanrobot.views.CleanPreferencePopupWindow;
import com.welnorex.cleanrobot.views.MorePopupWindow;
import com.welnorex.cleanrobot.views.RobotTextView;
import com.welnorex.cleanrobot.views.SlideMenu;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Home screen activity. It reacts to device replies through NetMessage and keeps the mode label,
 * the buttons and the map view in line with the robot's reported work mode.
 *
 * Home screen of the robot app: binds the views, shows battery, cleaned area and time, the
 * cleaning preference, enables or disables the bottom buttons and polls map data on a timer.
 *
 * Home screen that shows robot faults and status in a warning bar. It is also the click listener
 * for the charge control and receives network change events.
 *
 * 首页
 *
 * Mode changes here are driven by device work-mode callbacks. Each handler posts its view updates
 * to the NativeCallerImpl handler rather than touching views directly.
 *
 * Home screen of the robot app. The static mCurrentModel decides what the buttons and the back key
 * do. Timer, dialogs, receiver and map executor are released in onStop/onDestroy.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    //页面标示
    public static final int TYPE_NONE_MAP = 0;
    /**
     * Map types handed to NativeCaller.PullCleanRealMapData. getGlobalMapData polls type 6 every 5
     * s and any other type every 2 s; startClean pulls type 4 once after a navigation start,
     * showTipsNet and the mode-exit prompts pull type 1 once, and onDestroy sends type 0.
     */
    public static final int TYPE_GLOBAL_MAP = 1;
    private static final int TYPE_PATH_MAP = 2;
    private static final int TYPE_NAVIGATE_MAP = 3;
    private static final int TYPE_ROBOT_POSITION_INFO = 4;
    private static final int TYPE_NAVIGATION_LOAD_MAP = 6;

    //清扫模式
    public static final int MODEL_AUTO_CLEAN = 1;//自动清扫
    /**
     * Screen-side modes kept in mCurrentModel. startClean and stopClean choose the device command
     * from them: 1 uses 3010, 2 uses 3013, 3 uses 3011, 5 uses 3009, 6 uses 3041, 7 uses 3043 and
     * 8 uses 3042, while 4 and 9 send nothing. pauseClean only covers 1, 3, 5 and 8.
     */
    private static final int MODEL_POINT_CLEAN = 2;//定点清扫
    private static final int MODEL_NAVIGATION_CLEAN = 3;//导航清扫
    private static final int MODEL_VWALL_CLEAN = 4;//虚拟墙
    private static final int MODEL_AREA_CLEAN = 5;//区域清扫
    private static final int MODEL_BRODER_CLEAN = 6;//沿边清扫
    private static final int MODEL_SCREW_CLEAN = 7;//螺旋清扫
    private static final int MODEL_MOPPING_CLEAN = 8;//拖地清扫
    private static final int MODEL_MANUAL = 9;//手动控制
    /**
     * A separate set from the MODEL_ values even where the numbers match; it belongs to
     * currentAutoCleanStatus, and MODEL_AUTO_CLEAN_STOP is the one used here, as that field's
     * start value.
     */
    private static final int MODEL_AUTO_CLEAN_START = 1;//自动清扫开始
    private static final int MODEL_AUTO_CLEAN_STOP = 0;//自动清扫结束
    private static final int MODEL_AUTO_CLEAN_PAUSE = 2;//自动清扫暂停
    private static final int MODEL_WALL_CLEAN_PAUSE = 3;//虚拟墙清扫暂停
    private static final int MODEL_NAVIGATION_CLEAN_PAUSE = 9;//导航清扫暂停

    /**
     * Eight floats read as four x/y pairs; doWallManager's delete listener sends them together
     * with the id of the wall being removed.
     */
    private static float[] RECT_CLEAR = {0f,0f,0f,0f,0f,0f,0f,0f};
    //定义了当前的模式

    /**
     * Static, so the mode outlives this activity instance. The values handled here are 1, 3 and 8
     * (the cleaning branch), 4 (virtual wall) and 5 (area).
     *
     * This field is static and public, so every instance and any other class reading it share one
     * value. The values used below are 2, 5, 6, 7, 8 and 9.
     *
     * Public and static, so it is shared by every instance. handleWarn reads it for code 2101.
     *
     * This is static, so the selected mode is shared by every instance of this activity. It also
     * outlives a recreated activity within the same process.
     *
	 * Static, so all instances share it. Every mode exit resets it to 1, the model shown as
	 * clean_auto.
	 *
     * Static, so the mode outlives any one activity instance. 1 is the idle value set on reset; 4
     * goes with the wall strings and 5 with the area strings.
     *
     * Static, so every instance shares one mode. The values used here are 1 (clean_auto), 3
     * (clean_navigation), 4 (wall_manager) and 5 (area_clean); 2 is only ever converted to 3 or 1.
     *
     * Static, so it outlives this instance. onDestroy puts it back to 1. Values used here: 1 goes
     * with the auto-clean label, 3 with the navigation label, 5 with the area-clean label; 2, 4,
     * 6, 7 and 8 change only what back does.
     */
    public static int mCurrentModel = MODEL_AUTO_CLEAN;
    public static boolean CURRENT_TYPE_HOME_OR_MAP = false;//false为home  true为map
    /**
     * Delay before MESSAGE_TYPE_TIME_OUT closes a spinner that got no reply: 10 × 1000 = 10 000
     * ms. doClickNavigation uses its own 6 s delay instead.
     */
    private static final int TIME_OUT = 1000 * 10;  //Command NO_REPLY timeout
    //Message
    private static final int MESSAGE_TYPE_TIME_OUT = 2;
    /**
     * Values of Message.what handled by mhandler: 1 opens the map refresh prompt, 2 closes a
     * timed-out spinner, 3 opens the device upgrade dialog.
     */
    public static final int MESSAGE_TYPE_NOTICE = 1;
    private static final int MSG_DEVICE_UPGRADE = 3;
    /**
     * Periodic pull task; getGlobalMapData creates it together with mGetMapTimer, and
     * cancelGetMapTimer drops both.
     */
    private TimerTask mTask;
    /*********************/
    private SlideMenu slideMenu;
    /**
     * Rebuilt on every showMorePopWindow call. The reply handlers for 3044, 3025/3027 and 3035
     * change its icons, so those replies expect the window to have been built at least once.
     */
    private MorePopupWindow moreWindow;
	/**
	 * 清扫模式
	 */
    public TextView home_tv_clean_mode;//清扫模式
    public RobotTextView home_tv_clean_area, home_tv_clean_time;//清扫面积、时间
    public RobotTextView home_tv_clean_area_title, home_tv_clean_time_title;//清扫面积title、时间title
    // bottom
    private ImageView home_iv_clean, home_iv_charge, home_iv_eco, home_iv_more;//button:清扫、充电、节能、更多
	/**
	 * 指引充电/撤销
	 */
    private TextView home_tv_clean, home_tv_charge, home_tv_eco, home_tv_more;//button:清扫、充电、节能、更多
    private ImageView home_iv_wall_add, home_iv_wall_save;//虚拟墙 添加、保存
    private TextView home_tv_wall_add, home_tv_wall_save;//虚拟墙 添加、保存
    private ImageView home_button_mode_point;
    private ImageView home_map_location_image;
    private TextView home_button_mode_point_tv;
    private ImageView home_button_mode_area;
    private ImageView home_iv_mode_area_choose;
    private ImageView home_iv_new_version;
    private TextView home_button_mode_area_tv;
    private TextView home_tv_mode_area_choose;
    // bottom mode
    private LinearLayout home_ll_plan, home_ll_vwall_plan, home_ll_mode;
    // warn status
    public RelativeLayout home_rl_warn, home_rl_battery;
    public TextView home_tv_warn;
    public ImageView home_iv_back, home_img_warn;
    public ImageView home_img_battery;
    public GifImageView home_gif_battery;
    /**
     * Container for the GlobalView; initViews empties it before adding the view, and onDestroy
     * empties it again.
     */
    public FrameLayout home_map;
    // top
    public RelativeLayout home_rl_img_menu;
    public ImageView home_iv_menu;
    /**
     * A new window is built on each showCleanPreferencePopWindow call; its rows are handled by
     * itemsOnClick.
     */
    private CleanPreferencePopupWindow cleanPreferencePopupWindow;//清扫偏好设置弹窗
    private Button dialog_cp_btn_cancel;
    private Button dialog_cp_btn_sure;
    private TextView dialog_cp_tv_msg;
    private Dialog isSaveWallDialog;
    /**
     * Created once and registered in setListeners; onDestroy detaches its listener and unregisters
     * it.
     */
    private NetChangeBroadcast mNetChangeBroadcast;
    /**
     * Set inside the posted runnables to the workMode that produced them, such as 5, 10 or 30.
     *
     * Reset to 0 by codes 502 and 518.
     *
     * Reset to 0 on idle and set to 7 when navigation starts.
     */
    private int currentAutoCleanStatus = MODEL_AUTO_CLEAN_STOP;//当前清洁机的状态，是否在正在扫房或暂停扫房
    //遥控指令
    private final int DEVICE_WORKMODE_IDLE = 0;//无模式
    /**
     * Work-mode numbers reported in the workMode field of reply 3002. The switch in NetMessage
     * maps each to a layout; 0 is idle and runs doIdle.
     */
    private final int DEVICE_WORKMODE_AUTO = 1;//清扫整个地图
    private final int DEVICE_WORKMODE_MANUAL = 2;//摇控模式
    private final int DEVICE_WORKMODE_AREA = 3;//区域清扫(mapid)
    private final int DEVICE_WORKMODE_AUTO_PAUSE = 4;//自动清扫暂停
    private final int DEVICE_WORKMODE_GO_HOME = 5;//回去充电
    private final int DEVICE_WORKMODE_FIX_POINT = 6;//缺省定点
    private final int DEVICE_WORKMODE_NAVIGATION = 7;//缺省导航
    private final int DEVICE_WORKMODE_AREA_PAUSE = 8;//缺省区域暂停
    private final int DEVICE_WORKMODE_NAVIGATION_PAUSE = 9;//缺省导航暂停

    /**
     * Values 10 to 13 are return states. In showPromptDialog's charge action, 12 and 13 are
     * answered with DeviceBackCharge, 10 with stopClean, and 11 falls through to command 3008; the
     * connect-again button in onClick also treats 11 on its own.
     */
    private final int DEVICE_WORKMODE_GLOBAL_GO_HOME = 10;

    private final int DEVICE_WORKMODE_DUANDIAN_BACK = 11;

    private final int DEVICE_WORKMODE_NAVIGATION_GO_HOME = 12;

    private final int DEVICE_WORKMODE_FIX_POINT_GO_HOME = 13;

    /**
     * Values 20 to 39 come in groups of run, pause, go-home and power-cut states for spiral, edge,
     * area and mopping work. Each of their NetMessage cases leaves mCurrentModel on the matching
     * screen mode: 7, 6, 5 or 8.
     */
    private final int WORKMODE_SCREW_CLEAN = 20;//螺旋
    private final int WORKMODE_SCREW_CLEAN_GO_HOME = 21;//螺旋回充

    private final int WORKMODE_CORNERS_CLEAN = 25;//沿边
    private final int WORKMODE_CORNERS_CLEAN_GO_HOME = 26;//沿边回充

    private final int WORKMODE_AREA_CLEAN = 30;//2D区域
    private final int WORKMODE_AREA_CLEAN_PAUSE = 31;//2D区域暂停
    private final int WORKMODE_AREA_CLEAN_GO_HOME = 32;//2D区域回充
    private final int WORKMODE_AREA_CLEAN_BROKEN = 34;//2D区域断电

    private final int WORKMODE_MOPPING_CLEAN = 36;//拖地
    private final int WORKMODE_MOPPING_PAUSE = 37;//拖地暂停
    private final int WORKMODE_MOPPING_GO_HOME = 38;//拖地回充
    private final int WORKMODE_MOPPING_BROKEN = 39;//拖地断电



    /*************************************/
    private int currentDeviceWorkStatus = DEVICE_WORKMODE_IDLE;//命令表示当前的，是0就是空闲，1是自动
    /**
     * -1 means no value has been set yet. Valid values start at 0.
     *
     * This is -1 after a successful connect, so the next status notification always runs the view
     * switch.
     *
     * Set to -1 by code 2101 when mCurrentModel is 6.
     */
    private int workStatus = -1;
    /**
     * From the areaCleanFlag field of reply 3002, -1 until the first one arrives. Navigation
     * (doClickNavigation) and area editing (doClickArea) only open while it is 1; otherwise a
     * toast is shown and nothing changes.
     */
    private int areaCleanFlag = -1;
    /**
     * Set by status code 2105 and cleared by 2103. While true, refreshStatus shows the static full
     * icon for a charging battery at level 3 or 4 instead of the charging GIF.
     */
    private boolean isChargeFinished = false;
    /**
     * The default of 1 matches the "normal" preference below.
     *
     * 清扫偏好 标记
     *
     * Saved under "ecoMode" only once the device confirms the change.
     */
    private int mEcoMode = 1;
    /**
     * Local copies of the quiet-hours, voice and double-mopping switches, 1 on and 0 off.
     * showMorePopWindow reloads them from preferences, and a successful reply to 3035, 3025/3027
     * or 3044 flips the matching copy instead of reading the new value from the device.
     */
    private int wuraoEnable = 0;
    private int voiceMode = 1;
    private int twiceEnable = 0;
    /**
     * Tells the shared reply handlers which setting the pending reply belongs to: 1 clean
     * preference, 2 voice, 4 double mopping, 0 none. The 3044 handler always sets it back to 0;
     * the 3025/3027 handler does so after handling flag 1 or 2, and on failure.
     */
    private int paramsSettingFlag = 0;
    private int mRepeatClean = 0;
    private boolean isFirstTimeEnd = true;
    private ConnectivityManager manager = null;
    /**
     * -1 means no device id has been seen yet.
     *
     * 最近一次连接的设备ID
     */
    private int lastDid = -1;
    /**
     * arg1 of the last MESSAGE_TYPE_NOTICE; a nonzero value opens the map refresh prompt.
     */
    private int no_map;
    /**
     * Device work mode captured when wall editing starts. If it was 1 (auto clean), leaving wall
     * editing by back, by discarding changes or by a successful save sends DeviceAutoClean with 1.
     */
    private int lastWorkMode;
    /**
     * Label position read by the 3044 reply: 0 eco, 1 normal, 2 powerful, set by the preference
     * rows in itemsOnClick.
     */
    private int mCleanPerferencePosition;//当前清扫偏好设置
	/**
	 * 对话框
	 */
    private MyDialog myDialog;
    public Button btn_connect_again;//无数据重新连接按钮
    private String alias = "";
    private String  firstPlan = "" ;
    private boolean isClickStart = false;
    /**
     * Holds at most one spinner: showProgressDialog dismisses any old one before building a new
     * one, and dismissProgressDialog, the SaveWall watchdog and doSaveWallData close it and set it
     * to null.
     */
    private Dialog progressDialog;
    /**
     * Number of failed 3015 replies so far; SelectedDeviceId retries stop once it reaches 500, and
     * nothing in this class resets it.
     */
    private int count = 0;
    private int compareVersionFlag = 0;
    private boolean isNetConn = true;

    /**
     * Created only on API level 19 and above (see initViews), so it can stay null, and most uses
     * check it first.
     */
    private GlobalView mGlobalView = null;
    //全局地图缓存
    private byte[] cacheGlobal = null;
    /**
     * Payloads of the last full map (command 4001) and charger position (4012). initViews loads
     * both from disk so the view can draw before fresh data arrives, and onStop writes them back
     * on an io thread.
     */
    private byte[] cacheCharge = null;
    // volatile: the map poller loop reads it and msg_map (set by the callback thread) afresh on each turn
    private volatile boolean mRefreshMapFlag = true;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity.
     */
    private Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MESSAGE_TYPE_NOTICE:
                    // A nonzero arg1 opens the refresh prompt; 0, or an activity that is already
                    // finishing, shows nothing.
                    no_map = msg.arg1;
                    Log.e(TAG, "handleMessage: "+no_map );
                    if(no_map!=0&&!isFinishing()){
                        showTipsNet(no_map);
                    }
                    break;
                // Sent with a delay whenever a spinner is shown. dismissProgressDialog removes
                // pending messages of this type, so an answered command cancels the timeout and
                // only an unanswered one reaches this case.
                case MESSAGE_TYPE_TIME_OUT:
                    //进度条弹窗关闭
                    dismissProgressDialog();
                    break;
                case MSG_DEVICE_UPGRADE:
                    //版本检测结果弹窗
                    showDialogUpdateDevice();
                    break;
                default:
                    break;
            }
        }
    };

    private Dialog showTipsNetDialog;
    /**
     * Last fault code from a 3004 reply, or -1 when the reply failed or a connect succeeded.
     *
	 * Compared with 2100 to pick the parameter for command 3008.
	 *
     * Only read here, by doIdle, to decide whether the charge button stays clickable.
     */
    int code = -1;

    /**
     * 设置清扫偏好弹窗，按钮消失效果
     */
    private View mDisableView;
    /**
     * Single-thread executor; onDestroy shuts it down and clears the field.
     */
    private ExecutorService HandleMapThread = Executors.newSingleThreadExecutor();
    /**
     * Name of the last GIF given to startGifAnimation; onResume and onDestroy clear it.
     */
    String preGifName = "";
    /**
     * Timer for periodic map pulls; at most one exists, since getGlobalMapData always cancels the
     * old one first.
     */
    private Timer mGetMapTimer;
    //电量
    private GifDrawable gifFromAssets = null;
    public boolean NoWifiFlag = true;//是否弹出了提示wifi的弹窗  true 为没有弹窗也就是可以弹窗 false就是已经有弹窗了 如果已经有菊花的话就不让再弹窗了
	/**
	 * 统一管理弹出框
	 */
    private Dialog promptDialog = null;
    /**
     * Set when wall editing starts while the device runs auto clean; the next auto-pause status
     * then calls doWallManager again. doWallManager and onStop clear it.
     */
    private boolean mIsClickWall = false;
    /**
     * Built on first use and kept until its OK button sets it back to null.
     */
    private Dialog userKickoutDialog;
    /**
     * Shared click listener for the More popup and the clean preference popup; the view id picks
     * the action. The preference rows send command 3044 with type 1 and value 1 eco, 2 normal or 3
     * powerful, and record the matching mEcoMode and label position for the reply handlers.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_rl_more_quiet://勿扰模式
                    setQuietHours();
                    break;
                case R.id.home_rl_more_twice://是否二次拖地
                    // Double mopping uses command 3044 with type 2. Turning it on goes through
                    // prompt 7, whose OK sends value 1; turning it off sends value 0 at once. Flag
                    // 4 makes the 3044 reply flip twiceEnable and its icon.
                    List<String> params = NativeCallerImpl.getInstance().getListParams();
                    params.add("2");
                    paramsSettingFlag = 4;
                    if (twiceEnable == 0) {
                        showPromptDialog(7);
                    } else {
                        params.add("0");
                        NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this,
                                3044, params);
                    }
                    Log.e(TAG, "onClick  : DEVICE_SET_CLEANPERFERENCE   paramsSettingFlag =  " + paramsSettingFlag + "  ,twiceEnable  " + twiceEnable);
                    break;
                case R.id.home_rl_more_update://版本更新
                    // A cached newVersion of 1 means a device upgrade is pending; the dialog is
                    // opened through mhandler rather than directly.
                    int newVersion = SharedPreferenceUtil.getFromCache(ActivityHomeNew.this, "cleanRobot", "newVersion", 0);
                    if (newVersion == 1) {
                        mhandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
                    } else {
                        RobotToast.getInsance().show(ActivityHomeNew.this.getString(R.string.the_latest_version));
                    }
                    break;
                case R.id.home_rl_more_puntual://定点
                    // Spiral, edge and mopping runs clear any drawn areas and set mCurrentModel
                    // before startClean, because startClean picks the command (3043, 3041 or 3042)
                    // from that mode.
                    moreWindow.dismiss();
                    if (mGlobalView != null && mGlobalView.getSettingVWallNum() > 0) { //点按模式，如果有虚拟墙则全部清除
                        mGlobalView.clearAllAreaMap();
                    }
                    mCurrentModel = MODEL_SCREW_CLEAN;
                    startClean();
                    Log.e(TAG, "onClick:  moreWindow   DEVICE_POINT_CLEAN ");
                    break;
                case R.id.home_rl_more_manual://手动
                    moreWindow.dismiss();
                    // stopClean runs while the old mode is still current, so the running job gets
                    // its own stop command before manual control opens.
                    stopClean();
                    Intent intent_manual = new Intent(ActivityHomeNew.this, ActivityDeviceManualControl.class);
                    startActivity(intent_manual);
                    break;
                case R.id.home_rl_more_loc://定位
                    NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this,
                            3040, null);
                    break;
                case R.id.home_rl_more_corners://沿边
                    moreWindow.dismiss();
                    mCurrentModel = MODEL_BRODER_CLEAN;
                    if (mGlobalView != null && mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                    startClean();
                    Log.e(TAG, "onClick:  moreWindow   DEVICE_BRODER_CLEAN ");
                    break;
                case R.id.home_rl_more_mopping://拖地
                    moreWindow.dismiss();
                    if (mGlobalView != null && mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                    mCurrentModel = MODEL_MOPPING_CLEAN;
                    startClean();
                    Log.e(TAG, "onClick:  moreWindow   DEVICE_MOP_FLOOR_CLEAN ");
                    break;
                case R.id.home_img_voice_btn://语音设置（关闭/中文/英文）
                    // setVoiceStatus sends command 3027 first; flag 2 is set right after so that
                    // the reply handler flips voiceMode and saves it.
                    setVoiceStatus();
                    paramsSettingFlag = 2;
                    break;
                /************清洁偏好设置************/
                case R.id.home_rl_pop_eco://节能
                    // The three numberings differ: eco is device value 1, mEcoMode 2 and position
                    // 0; normal is 2, 1 and 1; powerful is 3, 0 and 2. setEcoModeUi and the saved
                    // "ecoMode" preference use the mEcoMode numbering.
                    setCleanPreference(1, 1);
                    mCleanPerferencePosition = 0;
                    mEcoMode = 2;
                    paramsSettingFlag = 1;
                    cleanPreferencePopupWindow.dismiss();
                    break;
                case R.id.home_rl_pop_normal://标准
                    setCleanPreference(1, 2);
                    mCleanPerferencePosition = 1;
                    mEcoMode = 1;
                    paramsSettingFlag = 1;
                    cleanPreferencePopupWindow.dismiss();

                    break;
                case R.id.home_rl_pop_powerful://强劲
                    setCleanPreference(1, 3);
                    mCleanPerferencePosition = 2;
                    mEcoMode = 0;
                    paramsSettingFlag = 1;
                    cleanPreferencePopupWindow.dismiss();
                    break;
            }
        }
    };
    private Dialog resetdialog;
    private float[] clearRect = {0f,0f,0f,0f,0f,0f,0f,0f};
    /**
     * Marks a pending area delete so the 3032 reply removes the rectangle on the map instead of
     * showing the area screen; every 3032 reply clears it, and SaveWall clears it too.
     */
    private boolean isDeleteRect = false;
    private boolean saveFlag = false;
    private int addnum = 0;
    /**
     * Set when a full map arrives in area mode; status 30 reloads the map and area info only while
     * this is still false.
     */
    private boolean mIsMapInit;
    /**
     * Armed by SaveWall for its 5 s watchdog, which clears it again when it fires.
     */
    private boolean mIsSaveArea;
    /**
     * Set by doClickArea; the next idle status in area mode then calls clickAreaChangeToIdle,
     * which clears it, as does onStop.
     */
    private boolean mIsClickArea;
    //repeatClean属性来判断是否双次清扫
    private int cleanPerference;
    private int repeatClean;


    /**
     * Called by NetChangeBroadcast; 0 means no network. Offline shows the red banner with a
     * connect-help button and lays mDisableView over the controls; online clears the banner only
     * when AppCache.isConnected already reports the device link as up, and otherwise shows the
     * connecting text.
     */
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
            // mDisableView takes taps while offline; its id has no case in onClick, so taps on it
            // do nothing.
            mDisableView.setVisibility(View.VISIBLE);
            mDisableView.setEnabled(false);
            // -1 makes the first 3002 status after reconnecting rerun the whole view switch.
            workStatus = -1;
            isNetConn = false;
        } else { //有网
            Log.e(TAG, "onNetChange:  isConnected=" + AppCache.isConnected);
            // While the warning text is the "connecting" string set below, every network-up event
            // is ignored here. That stays true until the offline branch above replaces the text.
            if (!TextUtils.equals(getString(R.string.connectting), home_tv_warn.getText().toString())) {
                if (AppCache.isConnected) {
                    btn_connect_again.setVisibility(View.GONE);
                    if (home_rl_warn.getVisibility() == View.VISIBLE) {
                        home_rl_warn.setVisibility(View.INVISIBLE);
                    }
                    // Buttons come back here only when the device link is up; otherwise they wait
                    // for a successful 3015 reply, which also calls setButtonEnable.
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

    /**
     * Builds the screen: registers for replies, asks for device info and work status, binds the
     * views, restores the cached map, creates the GlobalView and starts the map loop. The bottom
     * buttons stay disabled until a reply enables them.
     */
    @Override
    protected void initViews() {
        // Registered before the requests below are sent, so their replies reach NetMessage.
        BridgeService.setMessageCallbackInterface(this);// 初始化回调
        NativeCaller.GetdeviceGlobalInfo(AppCache.did);
        // init() binds every view field from this layout; no view field may be used before it
        // runs.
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
        // false also disables the charge button; setButtonEnable restores all of them once the
        // device reports a state.
        setButtonDisable(false);
        ctrlDevice();
        NativeCaller.GetDeviceWorkStatus();
        //获取本地之前获取的全屋数据
        cacheGlobal = (byte[]) SerializUtil.derializObject(this, "globalMap");
        // Both caches come from the files onStop writes; each is null when nothing has been saved
        // yet.
        cacheCharge = (byte[]) SerializUtil.derializObject(this, "chargePositionMap");
        if (Build.VERSION.SDK_INT > 18) {/*大于4.3版本才支持*/
            // Below this API level the toast further down is shown and no map view exists for the
            // rest of the activity's life.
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
                        // Empty or missing caches are skipped, so a first start shows a blank map
                        // until data arrives.
                        if (cacheGlobal != null && cacheGlobal.length > 0) {
                            mGlobalView.updateGlobalMap(cacheGlobal);
                        }
                        if (cacheCharge != null && cacheCharge.length > 0) {
                            mGlobalView.updateChargePosition(cacheCharge);
                        }
                    }
                });
                // Any view left in the container is removed first, so only one map view is shown.
                if (home_map.getChildCount() != 0) {
                    home_map.removeAllViews();
                }
                home_map.addView(mGlobalView);
            /*延时清除背景*/
                NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The background is cleared 2 s after the view is added, and only if the
                        // view still exists by then.
                        if (mGlobalView != null) {
                            mGlobalView.setBackground(null);
                        }
                    }
                }, 2000);
            }
        } else {/*提示不支持*/
            RobotToast.getInsance().show(getString(R.string.tip_support_version));
        }
        // initData starts the loop that passes map payloads to mGlobalView; with no map view the
        // loop ends at the first payload.
        initData();
        // The default of 1 shows the normal preference until a reply or the saved value says
        // otherwise.
        mEcoMode = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "ecoMode", 1);
        setEcoModeUi(mEcoMode);
        Log.e(TAG, "onCreate: AppCache.ctrlVersion : " + AppCache.ctrlVersion);
        // compareVersion returns a positive value when AppCache.ctrlVersion is above "1.0"; then
        // the app update dialog opens.
        if (VersionManagementUtil.compareVersion(AppCache.ctrlVersion, "1.0") > 0) {
            showDialogUpdateApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for replies again every time it comes to the front, as initViews
        // did on creation.
        BridgeService.setMessageCallbackInterface(this);// 初始化回调
        List<Activity> activitys = RobotApplication.getInstance().activitys;
        // Every tracked activity that is not this class is finished before this one is added to
        // RobotApplication's list.
        for (Activity activity : activitys) {
            if (!(activity instanceof ActivityHomeNew)) {
                activity.finish();
            }
        }
        RobotApplication.getInstance().addActivity(this);
        // refreshActivity resets the labels to their idle texts and dismisses open dialogs;
        // together with workStatus = -1 below, the next status reply redraws the current mode.
        refreshActivity();
        Log.d(TAG, "onResume: ctrlDevice  -----------------------");
        //获取全屋信息
        if (!TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.clean_navigation)) && !TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.area_clean))) {
            cancelGetMapTimer();
            getGlobalMapData(TYPE_GLOBAL_MAP);
        } else {
            cancelGetMapTimer();
            getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
        }
        // A cached brokenEnable of 0 sends DeviceParamsSetting(5, 1), the same type and value the
        // connect-again button sends through command 3027.
        int brokenEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "brokenEnable", 1);
        if (brokenEnable == 0) {
            Log.e(TAG, "onResume: brokenEnable  ------------------------");
            NativeCaller.DeviceParamsSetting(5, 1);
        }
        //显示版本更新红点
        int newVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
        // The red dot follows the cached newVersion flag: 1 shows it, any other value hides it.
        if (newVersion == 1) {
            home_iv_new_version.setVisibility(View.VISIBLE);
        } else {
            home_iv_new_version.setVisibility(View.GONE);
        }
        // Resetting workStatus lets the first status after resuming run the full view switch even
        // if the mode has not changed.
        workStatus = -1;
        preGifName = "";

    }

    /**
     * Only the top, warning, wall and location controls get fixed listeners here; the bottom and
     * mode buttons get theirs from setButtonEnable, so they do nothing until the device reports a
     * state. The network receiver is registered here and released in onDestroy.
     */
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

    /**
     * Handles the screen's own buttons; taps in the two popups go to itemsOnClick instead.
     */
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
                // Wall editing is refused while the device is idle: a toast is shown and the mode
                // stays as it was.
                if (currentDeviceWorkStatus == DEVICE_WORKMODE_IDLE) {
                    RobotToast.getInsance().show(getString(R.string.tip_auto_clean_firt_vwall));
                    return;
                }
                //区域管理---切虚拟墙---关闭
                if (mCurrentModel == MODEL_AREA_CLEAN && mGlobalView != null) {
                    if (mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                }
                mCurrentModel = MODEL_VWALL_CLEAN;
                // The device mode is saved so that leaving wall editing can restart auto clean
                // when it was running.
                lastWorkMode = currentDeviceWorkStatus;
                if (lastWorkMode == DEVICE_WORKMODE_AUTO) {

                    Log.e(TAG, "onClick: MODEL_VWALL_CLEAN  虚拟墙管理");
                    // While auto clean runs, DeviceAutoClean is sent with 3 and mIsClickWall is
                    // set, so the following auto-pause status reruns doWallManager; workStatus -1
                    // lets that status through the gate even if it repeats.
                    NativeCaller.DeviceAutoClean(AppCache.did, 3);
                    Log.d(TAG, "run: setWallAndStopCleanTimer------------------------");
                    mCurrentModel = MODEL_VWALL_CLEAN;
                    mIsClickWall = true;
                    workStatus = -1;
                } else {
                    // In any other state a spinner waits for the wall data; the 3038 reply or the
                    // TIME_OUT message closes it.
                    showProgressDialog();
                    if (mhandler != null) {
                        mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, TIME_OUT);
                    }
                }

                // doWallManager runs in both branches and requests the wall data at once.
                doWallManager();
                //切虚拟墙管理---关闭
                mCurrentModel = MODEL_VWALL_CLEAN;
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, true);
                }
                break;
            case R.id.home_iv_mode_area_choose:  //区域管理
                if (mCurrentModel == MODEL_AUTO_CLEAN && mGlobalView != null) {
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
                // Auto, navigation and mopping modes toggle on the device state: idle or one of
                // the pause states (4, 9, 37) starts, anything else pauses. Example: mode 1 with
                // status 4 calls startClean, which sends 3010 with "1".
                if (mCurrentModel == MODEL_AUTO_CLEAN || mCurrentModel == MODEL_NAVIGATION_CLEAN || mCurrentModel == MODEL_MOPPING_CLEAN) {
                    if (currentDeviceWorkStatus == DEVICE_WORKMODE_IDLE || currentDeviceWorkStatus == DEVICE_WORKMODE_AUTO_PAUSE
                            || currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION_PAUSE || currentDeviceWorkStatus == WORKMODE_MOPPING_PAUSE) {
                        Log.d(TAG, "startClean");
                        startClean();
                    } else {// 暂停清扫
                        Log.d(TAG, "pauseClean");
                        pauseClean();
                    }
                } else {
                    // Other modes go by the button label: "start" starts, any other label stops.
                    // Example: spiral mode 7 while running shows "pause", so a tap sends 3043 with
                    // "0".
                    if (TextUtils.equals(home_tv_clean.getText().toString(), getString(R.string.start))) {//开始清扫
                        startClean();
                        Log.d(TAG, "onClick: 暂停清扫");
                    } else {// 停止清扫
                        stopClean();
                    }
                }
                break;

            case R.id.home_iv_charge:
                // The charge tap only opens prompt 1; the actual command is chosen in
                // showPromptDialog's OK handler.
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
                // text shown while offline opens help, and any other text acts on the device state.
                if (TextUtils.equals(btn_connect_again.getText().toString(), getResources().getString(R.string.connect_help))) { //连接帮助
                    startActivity(new Intent(this, ActivityConnectHelp.class));
                } else {
                    if (currentDeviceWorkStatus == DEVICE_WORKMODE_DUANDIAN_BACK) {//堵转回充
                        // For status 11: fault code 2106 with brokenEnable 0 sends 3027 with type
                        // 5 and value 1; 2106 with any other brokenEnable only hides the button;
                        // any other code opens the reset dialog.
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
                    } else if (currentDeviceWorkStatus == DEVICE_WORKMODE_GO_HOME) { //回充
                        // In status 5 the button sends DeviceBackCharge with false; in every
                        // status other than 5 and 11 it stops the current mode's job.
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
                // Taps are ignored while getEventMode() returns 1.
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
                // With ten or more rectangles already set, a toast names the limit for areas or
                // walls and nothing is added.
                if (mGlobalView.getSettingVWallNum() >= 10) {
                    if(mCurrentModel == MODEL_AREA_CLEAN){
                        RobotToast.getInsance().show(getString(R.string.area_mage_save_limited));
                    }else{
                        RobotToast.getInsance().show(getString(R.string.vwall_mage_save_limited));
                    }
                    return;
                }
                // The first addVWallRect argument is false for an area rectangle and true for a
                // wall; setAreaEdit(true) then keeps the map in edit state.
                if (mCurrentModel == MODEL_AREA_CLEAN) {
                    mGlobalView.addVWallRect(false, 1);
                } else {
                    mGlobalView.addVWallRect(true, 1);
                }
                mGlobalView.setAreaEdit(true);
                break;
        }
    }

    /**
     * Receives each reply or notice with its command number in id. super.NetMessage runs first and
     * rsp is read afterwards; when it is null the message is dropped. Work that touches views is
     * posted to the NativeCallerImpl handler, and those runnables read rsp when they run.
     */
    @Override
    public void NetMessage(int id, int result, String msg, byte[] bytes, int p1) {
        super.NetMessage(id, result, msg, bytes, p1);
        // Every case below relies on rsp being present; this return covers them all.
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

                // On success the entry for AppCache.did is found in BridgeService.devices and, if
                // its default id is 0, made the default device; then a cached newVersion of 1
                // opens the device upgrade dialog and clears isFristRun.
                if (rsp.getResult() == 0) {
                    for (Device dev : BridgeService.devices) {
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
                    if (newVer == 1) {

                        mhandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
                        RobotApplication.isFristRun = false;
                    }
                    return;
                }
                break;

            case 3004:
                // type selects the fault family in handleWarn and faultCode the message;
                // refreshStatus, doIdle, the connect-again button and the charge prompt all read
                // the stored code later.
                if (rsp.getResult() == 0) {
                    int type = rsp.getInfo().get("type").getAsInt();
                    int faultCode = rsp.getInfo().get("faultCode").getAsInt();
                    Log.d(TAG, "type = " + type + " faultCode = " + faultCode + " , code = " + " , currentDeviceWorkStatus " + currentDeviceWorkStatus);
                    code = faultCode;
                    handleWarn(type, faultCode);
                } else {
                    code = -1;
                }
                break;

            case 3002: // 设备状态通知

                // Status notice. Every field except repeatClean and cleanPerference is required;
                // refreshStatus redraws battery, time and area on every notice, even when the mode
                // is unchanged.
                if (rsp.getResult() == 0) {
                    areaCleanFlag = rsp.getInfo().get("areaCleanFlag").getAsInt();
                    int cleanTime = rsp.getInfo().get("cleanTime").getAsInt();
                    int battary = rsp.getInfo().get("battary").getAsInt();
                    int cleanSize = rsp.getInfo().get("cleanSize").getAsInt();
                    Log.d(TAG, "cover cleanSize   = " + cleanSize);
                    int chargeStatus = rsp.getInfo().get("chargeStatus").getAsInt();
                    int workMode = rsp.getInfo().get("workMode").getAsInt();

                    // repeatClean and cleanPerference are optional; when absent, the previous
                    // values stay.
                    JsonElement repeat = rsp.getInfo().get("repeatClean");
                    if (repeat != null) {
                        repeatClean = repeat.getAsInt();
                    }
                    JsonElement eco = rsp.getInfo().get("cleanPerference");
                    if (eco != null) {
                        updatCeleanPerference(eco.getAsInt());
                    }
                    refreshStatus(cleanTime, battary, cleanSize, chargeStatus, workMode);
                    // SetDeviceWorkStatus is sent only when the mode differs from the last one;
                    // currentDeviceWorkStatus is updated before the switch below, so click
                    // handlers see the new mode at once.
                    if (workMode != currentDeviceWorkStatus) {
                        NativeCaller.SetDeviceWorkStatus(workMode);
                    }
                    currentDeviceWorkStatus = workMode;
                    Log.i(TAG, "currentCleanStatus : " + currentDeviceWorkStatus + ", workMode : " + workMode + ", workStatus : " + workStatus + ", mCurrentModel : " + mCurrentModel);

                    // The view switch runs only on a change. Example: statuses 1, 1, 4 run doAuto
                    // once, skip the repeat, then run doAutoPause; after workStatus is reset to
                    // -1, the next 1 runs doAuto again.
                    if (workStatus != workMode) {
                        workStatus = workMode;
                        switch (workStatus) {
                            case DEVICE_WORKMODE_IDLE://待机
                                doIdle();
                                break;
                            case DEVICE_WORKMODE_AUTO://自动清扫
                                doAuto();
                                break;
                            case DEVICE_WORKMODE_MANUAL:
                                // Manual control only records mode 9; no layout changes happen
                                // here.
                                mCurrentModel = MODEL_MANUAL;
                                break;
                            case DEVICE_WORKMODE_AREA://区域
                                doArea();
                                break;
                            case DEVICE_WORKMODE_AUTO_PAUSE:
                                doAutoPause();
                                break;
                            case DEVICE_WORKMODE_GO_HOME:
                                // Status 5 and the other return states disable every bottom button
                                // except charge, which is relabelled to cancel charging.
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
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
                            case DEVICE_WORKMODE_FIX_POINT: //导航清扫
                                // Status 6 shows the navigation label but stores screen mode 2;
                                // doIdle later turns 2 into 3 or 1 depending on areaCleanFlag.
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

                                        mCurrentModel = MODEL_POINT_CLEAN;
                                    }
                                });

                                break;
                            case DEVICE_WORKMODE_NAVIGATION:  //导航清扫
                                doNavigation();
                                break;
                            case DEVICE_WORKMODE_AREA_PAUSE:
                                doAreaPause();
                                break;
                            case DEVICE_WORKMODE_NAVIGATION_PAUSE:
                                doNavigationPause();
                                break;
                            case DEVICE_WORKMODE_GLOBAL_GO_HOME:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        home_tv_charge.setText(R.string.pl_charge_cancel);

                                        if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel, true);
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                        currentAutoCleanStatus = 10;
                                    }
                                });
                                break;
                            case DEVICE_WORKMODE_DUANDIAN_BACK:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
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
                            case DEVICE_WORKMODE_NAVIGATION_GO_HOME:
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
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
                            case DEVICE_WORKMODE_FIX_POINT_GO_HOME:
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
                            case WORKMODE_SCREW_CLEAN:  //点对点清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 20;
                                        mCurrentModel = MODEL_SCREW_CLEAN;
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
                            case WORKMODE_SCREW_CLEAN_GO_HOME:   //点对点清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 21;
                                        mCurrentModel = MODEL_SCREW_CLEAN;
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
                            case WORKMODE_CORNERS_CLEAN:   //沿边
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 25;
                                        mCurrentModel = MODEL_BRODER_CLEAN;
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
                            case WORKMODE_CORNERS_CLEAN_GO_HOME:   //沿边清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 26;
                                        mCurrentModel = MODEL_BRODER_CLEAN;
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
                            case WORKMODE_AREA_CLEAN:  //区域清扫
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 30;
                                        mCurrentModel = MODEL_AREA_CLEAN;

                                        // While areaCleanFlag is 1 and no full map has arrived in
                                        // area mode yet, the saved map is polled every 5 s and the
                                        // area list is requested; after the first full map,
                                        // mIsMapInit stops this from repeating.
                                        if (areaCleanFlag == 1 && !mIsMapInit) {
                                            cancelGetMapTimer();
                                            getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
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
                            case WORKMODE_AREA_CLEAN_PAUSE: //区域设置
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 31;
                                        // If the screen is already in area mode, the area-setting
                                        // layout with the add and save row is shown; otherwise the
                                        // area screen opens paused with the start label, and the
                                        // mode becomes 5.
                                        if (mCurrentModel == MODEL_AREA_CLEAN) {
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
                                            mCurrentModel = MODEL_AREA_CLEAN;
                                        }
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case WORKMODE_AREA_CLEAN_GO_HOME:  //区域清扫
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
                                        mCurrentModel = MODEL_AREA_CLEAN;
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case WORKMODE_AREA_CLEAN_BROKEN:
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
                                        mCurrentModel = MODEL_AREA_CLEAN;
                                        if (mGlobalView != null) {
                                            mGlobalView.setCleanModel(mCurrentModel);
                                        }
                                    }
                                });
                                break;
                            case WORKMODE_MOPPING_CLEAN: //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 36;

                                        mCurrentModel = MODEL_MOPPING_CLEAN;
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
                            case WORKMODE_MOPPING_PAUSE: //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonEnable();
                                        currentAutoCleanStatus = 37;

                                        mCurrentModel = MODEL_MOPPING_CLEAN;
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
                            case WORKMODE_MOPPING_GO_HOME:  //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 38;
                                        mCurrentModel = MODEL_MOPPING_CLEAN;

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
                            case WORKMODE_MOPPING_BROKEN:  //拖地
                                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setButtonDisable(true);
                                        currentAutoCleanStatus = 39;
                                        mCurrentModel = MODEL_MOPPING_CLEAN;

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
                        // Runs after every mode change, so wall or area editing is closed when the
                        // device moves to a state those screens do not allow.
                        setWallOtherCleanMode(workMode);
                    }


                }
                break;


            case 3013:
                result = rsp.getResult();
                break;

            case 3044:
                // Double-mopping or preference reply: flag 4 flips the double-mopping switch, any
                // other flag redraws the preference label from mCleanPerferencePosition. On
                // failure a toast is shown; the flag is cleared either way.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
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
                // Area list reply; polling stops before doParseAreaInfo redraws the areas.
                cancelGetMapTimer();
                doParseAreaInfo();
                break;


            case 3009:
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Area clean command reply; only a failure is reported to the user.
                        if (rsp.getResult() != 0) {
                            RobotToast.getInsance().show(ActivityHomeNew.this.getString(R.string.set_failed));
                        }
                    }
                });
                break;
            case 3010:

                // A successful auto-clean reply while in area mode switches to the area-setting
                // layout; in other modes it changes nothing here.
                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentModel == MODEL_AREA_CLEAN) {
                                home_tv_clean_mode.setText(R.string.area_set);
                                home_iv_back.setVisibility(View.VISIBLE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_ll_mode.setVisibility(View.GONE);
                                home_ll_plan.setVisibility(View.GONE);
                                home_ll_vwall_plan.setVisibility(View.VISIBLE);
                                home_iv_mode_area_choose.setVisibility(View.GONE);
                                home_tv_mode_area_choose.setVisibility(View.GONE);
                                home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                                mCurrentModel = MODEL_AREA_CLEAN;
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel);
                                }
                                if (mGlobalView != null) {
                                    mGlobalView.setCleanModel(mCurrentModel, false);
                                }
                            }
                        }
                    });


                }
                break;

            case 3042:
                // The same reply serves start, pause and stop. mCurrentModel decides the layout:
                // startClean runs with mode 8 already set, so the mopping label appears; leaving
                // through prompt 2 sets mode 1 right after stopClean, so a reply handled after
                // that shows the auto layout.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            if (mCurrentModel == MODEL_MOPPING_CLEAN) {
                                home_tv_clean_mode.setText(R.string.mopping);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = MODEL_MOPPING_CLEAN;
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
                // Same pattern as 3042 for spiral mode 7, which prompt 4 resets to 1 on exit.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            if (mCurrentModel == MODEL_SCREW_CLEAN) {
                                home_tv_clean_mode.setText(R.string.puntual);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = MODEL_SCREW_CLEAN;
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
                // Same pattern for edge mode 6, which prompt 3 resets to 1 on exit.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            if (mCurrentModel == MODEL_BRODER_CLEAN) {
                                home_tv_clean_mode.setText(R.string.corners);
                                home_ll_mode.setVisibility(View.GONE);
                                home_iv_menu.setVisibility(View.GONE);
                                home_iv_back.setVisibility(View.VISIBLE);
                                mCurrentModel = MODEL_BRODER_CLEAN;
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

                // Charge command reply; a failure shows a toast.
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
                // Records the current device id and marks the device link as down.
                lastDid = AppCache.did;
                Log.d(TAG, "DEVICE_CONTROL_UNLOCK");
                AppCache.isConnected = false;
                break;

            case 3015:
                // Connect reply. Success marks the link up, clears code and workStatus so the next
                // status redraws everything, hides the banner and enables the buttons. Failure
                // retries SelectedDeviceId while count is below 500: the first failure retries
                // with count 0, the 500th with count 499, and later failures only raise the count.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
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
                // Settings reply. Flag 1 applies mEcoMode and saves it under "ecoMode"; flag 2
                // flips voiceMode and saves it under "voiceMode"; any other flag does nothing on
                // success.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            if (paramsSettingFlag == 1) {
                                setEcoModeUi(mEcoMode);
                                paramsSettingFlag = 0;
                                SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(),
                                        "cleanRobot", "ecoMode", mEcoMode);
                            } else if (paramsSettingFlag == 2) {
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
                // Quiet-hours reply: success flips wuraoEnable and its icon and saves it under
                // "wuraoEnable"; failure shows a toast.
                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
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
                // Area upload reply. The spinner closes first; on success a delete removes the
                // rectangle on the map, while a save returns to the area screen and asks for the
                // area list again so the map is redrawn from the device's copy.
                dismissProgressDialog();
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (rsp != null && rsp.getResult() == 0) {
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
                                mCurrentModel = MODEL_AREA_CLEAN;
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
                // Wall data reply: the spinner closes and doParseWallData redraws the walls.
                dismissProgressDialog();
                doParseWallData();
                break;

            case 3039:
                // Wall save reply, handled by doSaveWallData.
                doSaveWallData();
                break;

        }
    }

    /**
     * Binds every view field from the layout set in initViews; warnInit binds the warning-bar
     * views that onNetChange and handleWarn use.
     */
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

        warnInit();
    }

    /**
     * Puts every label back to its idle text, hides the banner and dismisses each open dialog, so
     * a resumed screen starts neutral until the next status reply redraws it.
     */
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

        workStatus = -1;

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

    /**
     * Binds the banner, its text and icon, and the connect-again button.
     */
    private void warnInit() {
        home_rl_warn = findViewById(R.id.home_rl_warn);
        home_tv_warn = findViewById(R.id.home_tv_warn);
        btn_connect_again = findViewById(R.id.btn_connect_again);
        home_img_warn = findViewById(R.id.home_img_warn);
    }

    /**
     * Starts polling one map type: the task sends PullCleanRealMapData at once and then on a fixed
     * period. Any earlier poll is cancelled first, so only one type is polled at a time.
     */
    public void getGlobalMapData(int mapType) {
        // After this call mGetMapTimer and mTask are null, so a fresh timer and task are always
        // built below.
        cancelGetMapTimer();

        if (mGetMapTimer == null) {
            mGetMapTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "getGlobalMapData -> mapType : " + mapType);
                    NativeCaller.PullCleanRealMapData(mapType);
                }
            };
            // map type 6 is pulled every 5 s, all others every 2 s
            if (mapType == TYPE_NAVIGATION_LOAD_MAP) {
                mGetMapTimer.schedule(mTask, 0, 5000);
            } else {
                mGetMapTimer.schedule(mTask, 0, 2000);
            }
        }
    }

    //电量充电状态显示逻辑
    private void refreshStatus(final int minutes, final int battary, final double area, final int chargeStatus, int workMode) {
        // Runs on the UI thread. Battery view: in a return state (5, 10, 12, or 11 while code is
        // 2100) a return GIF; otherwise a static icon when chargeStatus is 0 and a charging GIF
        // when it is not. Levels 3 and 4 share one GIF, and a level outside 1..4 leaves the
        // battery view as it was.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // %02d pads to two digits: 7 minutes shows "07", 125 shows "125".
                home_tv_clean_time.setText(String.format("%02d", minutes));
                // Example: workMode 10 with battary 2 plays fill_back_mid.gif; workMode 11 plays
                // the return GIFs only while the last fault code is 2100.
                if (workMode == DEVICE_WORKMODE_GO_HOME || workMode == DEVICE_WORKMODE_GLOBAL_GO_HOME || (workMode == DEVICE_WORKMODE_DUANDIAN_BACK && code == 2100) || workMode == DEVICE_WORKMODE_NAVIGATION_GO_HOME) {
                    home_gif_battery.setVisibility(View.VISIBLE);
                    home_img_battery.setVisibility(View.GONE);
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
                    // chargeStatus 0 means the static icons; any other value selects the charging
                    // animations below.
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
                                // Once code 2105 has set isChargeFinished, the charging GIF gives
                                // way to the static full icon.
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
                // From a raw area of 10000 upward both numbers are set to text size 66.
                if (area >= 10000) {
                    home_tv_clean_area.setTextSize(66);
                    home_tv_clean_time.setTextSize(66);
                }
                home_tv_clean_area.setText("0.0");
                // cleanSize is scaled by 0.01 and printed with one decimal. 1234 gives 12.34,
                // shown as "12.3". 50 gives 0.5, which DecimalFormat prints as ".5", so the branch
                // for values below 95 adds "0" to make "0.5"; 0 gives "0.0".
                double dec = area * 0.01;
                String strAreaDec = new DecimalFormat("#.0").format(dec).toString();
                if (area < 95) {
                    home_tv_clean_area.setText("0" + strAreaDec);
                } else {
                    home_tv_clean_area.setText(strAreaDec);
                }
            }

        });
    }

    /**
     * Device values are 1 eco, 2 normal and 3 powerful; the label and icon change only when the
     * label shows something else, and other values change nothing. The value is stored in
     * cleanPerference before the UI update.
     */
    private void updatCeleanPerference(final int perference) {
        cleanPerference = perference;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

    /**
     * Full opacity and this activity as click listener for every bottom and mode button. It is the
     * only place the clean, preference, more, area-choose and mode buttons get their listener.
     */
    private void setButtonEnable() {
        // bottom
        home_iv_charge.setAlpha(1f);
        home_iv_charge.setOnClickListener(this);
        home_tv_charge.setAlpha(1);
        home_iv_clean.setAlpha(1f);
        home_iv_clean.setOnClickListener(this);
        home_tv_clean.setAlpha(1);
        home_iv_eco.setAlpha(1f);
        home_iv_eco.setOnClickListener(this);
        home_tv_eco.setAlpha(1);
        home_iv_more.setAlpha(1f);
        home_iv_more.setOnClickListener(this);
        home_tv_more.setAlpha(1);

        home_iv_mode_area_choose.setAlpha(1f);
        home_tv_mode_area_choose.setAlpha(1);
        home_iv_mode_area_choose.setOnClickListener(this);

        // bottom mode
        home_button_mode_area.setAlpha(1f);
        home_button_mode_area_tv.setAlpha(1);
        home_button_mode_area.setOnClickListener(this);

        home_button_mode_point.setAlpha(1f);
        home_button_mode_point_tv.setAlpha(1);
        home_button_mode_point.setOnClickListener(this);
    }

    /**
     * Dims buttons to 0.35 and removes their listeners, so taps do nothing. true leaves the charge
     * button as it is, which the return states use so the cancel-charge button keeps its current
     * state.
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

    /**
     * Sends command 3044 with the type and value as strings; for example (1, 3) sends ["1", "3"]
     * for the powerful preference.
     */
    private void setCleanPreference(int type, int value) {
        Log.d(TAG, "invoke SetCleanPreference type = " + type + "  value= " + value + " mEcoMode = " + mEcoMode + " mRepeatClean = " + mRepeatClean + " did = " + AppCache.did);
        ArrayList params = NativeCallerImpl.getInstance().getListParams();
        params.add(type + "");
        params.add(value + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3044, params);
    }

    /**
     * Uses the mEcoMode numbering: 1 normal, 0 powerful, and any other value (2 from the eco row)
     * eco.
     */
    private void setEcoModeUi(int ecoMode) {
        Log.d(TAG, "setEcoMode ecoMode = " + ecoMode);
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
     * Recycles the previous GIF before loading the named asset, so only one GifDrawable is held at
     * a time.
     */
    private void startGifAnimation(String gifName) {
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }
        // If loading throws, gifFromAssets stays null and the battery view is cleared by the
        // setImageDrawable call below.
        try {
            gifFromAssets = new GifDrawable(getAssets(), gifName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        preGifName = gifName;
        //设置imageview显示gif
        home_gif_battery.setImageDrawable(gifFromAssets);
        if (gifFromAssets != null) {
            // The GIF plays ten loops; the next status notice replaces it.
            gifFromAssets.setLoopCount(10);
            gifFromAssets.start();
        }
    }

    // Routes a map command received from the device to the matching update on the map view.
    private void ParseCMDMsg(final int MsgType, byte[] bytes, GlobalView globalView) {
        // Runs on the GlobalView's event queue, as queued by initData. Most update cases first
        // check isMapInitialized and skip the data otherwise; several cancel the pull timer, so
        // polling stops once that data arrives.
        Log.d(TAG, "ParseCMDMsg: ActivityHome    cmd = " + MsgType + "   , bytes.length = " + bytes.length);
        switch (MsgType) {
            case 4001:
                Log.e(TAG, "mapHead.mapData UpdateGlobalMap currentDeviceWorkStatus = " + currentDeviceWorkStatus + " bytes length = " + bytes.length);
                // A full map stops polling, then asks for what the current mode needs: walls in
                // auto mode, the area list in area mode (marking the map as loaded), and in
                // navigation mode the loading spinner closes.
                cancelGetMapTimer();
                if (mCurrentModel == MODEL_AUTO_CLEAN) {
                    NativeCaller.DeviceGetVirwallData();
                } else if (mCurrentModel == MODEL_AREA_CLEAN) {
                    mIsMapInit = true;
                    NativeCaller.DeviceGetAreaCleanInfo();
                } else if (mCurrentModel == MODEL_NAVIGATION_CLEAN) {
                    dismissProgressDialog();
                }

                // In area mode the add and save controls become usable only once a full map
                // exists.
                if (mCurrentModel == MODEL_AREA_CLEAN) {
                    home_ll_vwall_plan.setAlpha(1.0f);
                    home_iv_wall_save.setOnClickListener(this);
                    home_iv_wall_add.setOnClickListener(this);
                }

                // The listener is replaced on every full map; a callGetLidarMap request from the
                // view restarts polling with type 4.
                globalView.setMapDataParseListener(new MapDataParseListener() {
                    @Override
                    public void isGetGlobalData(boolean is_get) {
                        if (is_get) {
                            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mGlobalView != null) {
                                        mGlobalView.showVWallRect(true);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void callRefreshMap() {
                        Log.e(TAG, "mapHead.mapData callRefreshMap");
                    }

                    @Override
                    public void callGetLidarMap() {
                        Log.e(TAG, "callGetLidarMap: ");
                        cancelGetMapTimer();
                        getGlobalMapData(TYPE_ROBOT_POSITION_INFO);
                    }
                });
                Log.d(TAG, "ParseCMDMsg:   UpdateGlobalMap  更新全图");
                globalView.updateGlobalMap(bytes);
                // Kept so onStop can save it to disk.
                cacheGlobal = bytes;
                break;
            case 4002:
                // Local map updates stop polling only when the map is initialized; robot positions
                // (4003) never stop it.
                if (globalView.isMapInitialized()) {
                    cancelGetMapTimer();
                    globalView.updateLocalMap(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_MAP_LIDAR_DATA IsMapInitialized is false");
                }
                break;

            case 4003:
                if (globalView.isMapInitialized()) {
                    //机器位置
                    globalView.updateRobotPosition(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_MAP_POSITION_DATA IsMapInitialized is false");
                }
                break;
            // 4005 and 4013 both update the navigation target; 4013 cancels polling even when the
            // map is not initialized.
            case 4005:
                if (globalView.isMapInitialized()) {
                    cancelGetMapTimer();
                    globalView.updateNavigationPose(bytes);
                }
                break;
            case 4013:
                Log.e(TAG, "ParseCMDMsg: DEVICE_MAP_NAVIGATION_POSE  bytes " + Arrays.toString(bytes) + "  ,view.IsMapInitialized()  " + globalView.isMapInitialized());
                cancelGetMapTimer();
                if (globalView.isMapInitialized()) {
                    globalView.updateNavigationPose(bytes);
                }
                break;
            case 4006:
                if (globalView.isMapInitialized()) {
                    globalView.updateCoverPath(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_MAP_ROBOT_HISTORY IsMapInitialized is false");
                }
                break;
            case 4007:
                // A map reset clears the view and restarts polling: navigation and area modes keep
                // the saved map (resetMap(false), type 6), other modes reset fully
                // (resetMap(true), type 1).
                cancelGetMapTimer();
                Log.d(TAG, "ParseCMDMsg: startGetMap DEVICE_MAP_RESET TYPE_GLOBAL_MAP");
                if (mCurrentModel == MODEL_NAVIGATION_CLEAN || mCurrentModel == MODEL_AREA_CLEAN) {
                    globalView.resetMap(false);
                    getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
                } else {
                    globalView.resetMap(true);
                    getGlobalMapData(TYPE_GLOBAL_MAP);
                }

                break;
            case 4008:
                if (globalView.isMapInitialized()) {
                    globalView.updateCoverMap(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_COVER_PATH IsMapInitialized is false");
                }
                break;
            case 4009:
                cancelGetMapTimer();
                if (globalView.isMapInitialized()) {
                    globalView.updateHistoryCoverMap(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_ROBOT_HISTORY_EXT IsMapInitialized is false");
                }
                break;
            case 4010:
                if (globalView.isMapInitialized()) {
                    cancelGetMapTimer();
                    globalView.updateLocalMapExt(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_LOCAL_DATA_EXT IsMapInitialized is false");
                }
                break;
            case 4011:
                if (globalView.isMapInitialized()) {
                    cancelGetMapTimer();
                    globalView.updateCoverMapExt(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_COVER_PATH_EXT IsMapInitialized is false");
                }
                break;
            case 4012:
                if (globalView.isMapInitialized()) {
                    globalView.updateChargePosition(bytes);
                    // Saved like cacheGlobal, but only when the map is initialized.
                    cacheCharge = bytes;
                }
                break;
        }
    }

    /**
     * Draws the warning bar for a fault reply. It first resets the icon and tip colour; code 0
     * then hides the bar and re-enables charging, and any other code shows it as a marquee.
     * faultType picks the family: 0 codes 100..200, 1 codes 500..523 and 2003, 2 code 2003, 3
     * status codes 2100..2108 that also set the charge button.
     */
    private void handleWarn(int faultType, int faultCode) {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                home_img_warn.setImageResource(R.drawable.icon_warn);
                home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                if (faultCode == 0) {
                    // 工作中状态，不显示故障信息条
                    if (home_rl_warn.getVisibility() == View.VISIBLE) {
                        home_rl_warn.setVisibility(View.INVISIBLE);
                    }
                    // Charging is re-enabled only when it is dimmed, that is, when its alpha is
                    // not 1.
                    if (home_iv_charge.getAlpha() != 1) {
                        home_iv_charge.setAlpha(1f);
                        home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                        home_tv_charge.setAlpha(1);
                    }
                } else {
                    home_rl_warn.setVisibility(View.VISIBLE);
                    home_tv_warn.setSingleLine(true);
                    home_tv_warn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    home_tv_warn.setFocusable(true);

                    home_tv_warn.setMarqueeRepeatLimit(-1);
                    home_tv_warn.setFocusableInTouchMode(true);
                    home_tv_warn.setSelected(true);
                }
                switch (faultType) {
                case 0:
                    btn_connect_again.setVisibility(View.GONE);
                    home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                    // For type 0 only codes 100..200 set the text, with the number appended; other
                    // codes keep the previous text on a red bar.
                    if (faultCode >= 100 && faultCode <= 200) {
                        home_tv_warn.setText(getResources().getText(R.string.fault_give_back).toString() + " faultCode = " + faultCode);
                    }
                    break;
                case 1:
                    btn_connect_again.setVisibility(View.GONE);
                    switch (faultCode) {
                        case 500:
                            // Codes with a red background (500, 504, 509, 510, 515, 516, 519 to
                            // 523) override the tip colour set above; the rest keep the tip
                            // colour.
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_lidar_time_out).toString());
                            break;
                        case 501:
                            home_tv_warn.setText(getResources().getText(R.string.fault_wheel_up).toString());
                            break;
                        case 502:
                            //低电量提醒
                            home_tv_warn.setText(getResources().getText(R.string.fault_low_start_battery).toString());
                            // Codes 502 and 518 also reset currentAutoCleanStatus to 0.
                            currentAutoCleanStatus = 0;
                            break;
                        case 503:
                            //灰尘盒不在位
                            home_tv_warn.setText(getResources().getText(R.string.fault_dustbox_not_exist).toString());
                            break;
                        case 504:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_geomagetism_struct).toString());
                            break;
                        case 505:
                            home_tv_warn.setText(getResources().getText(R.string.fault_start_dock_failed).toString());
                            break;
                        case 506:
                            home_tv_warn.setText(getResources().getText(R.string.fault_followe_ir_exception).toString());
                            break;
                        case 507:
                            // 定位失败提示
                            home_tv_warn.setText(getResources().getText(R.string.fault_relocalization_failed).toString());
                            break;
                        case 508:
                            //斜坡启动失败
                            home_tv_warn.setText(getResources().getText(R.string.fault_slope_start_failed).toString());
                            break;
                        case 509:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_cliff_ir_struct).toString());
                            break;
                        case 510:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_bumper_struct).toString());
                            break;
                        case 511:
                            home_tv_warn.setText(getResources().getText(R.string.fault_go_dock_failed).toString());
                            break;
                        case 512:
                            home_tv_warn.setText(getResources().getText(R.string.fault_put_machine_dock).toString());
                            break;
                        case 513:
                            home_tv_warn.setText(getResources().getText(R.string.fault_escape_failed).toString());
                            break;
                        case 514:
                            home_tv_warn.setText(getResources().getText(R.string.fault_escape_failed).toString());
                            break;
                        case 515:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_dock_clip_exception).toString());
                            break;
                        case 516:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_battery_tempature).toString());
                            break;
                        case 517:
                            home_tv_warn.setText(getResources().getText(R.string.fault_system_upgrade).toString());
                            break;
                        case 518:
                            home_tv_warn.setText(getResources().getText(R.string.fault_wait_charge_finish).toString());
                            currentAutoCleanStatus = 0;
                            break;
                        case 519:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_roll_brush_stall).toString());
                            break;
                        case 520:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_side_brush_stall).toString());
                            break;
                        case 521:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_water_box_not_exist));
                            break;
                        case 522:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_mopping_not_exist));
                            break;
                        case 523:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_handppen_dust_box_full));
                            break;
                        case 2003:
                            home_tv_warn.setText(getResources().getText(R.string.fault_low_power_plan_dis).toString());
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Type 2 only has a message for 2003; other codes keep the previous text.
                    if (faultCode == 2003) {
                        home_tv_warn.setText(getResources().getText(R.string.fault_low_power_plan_dis).toString());
                    }
                    break;
                case 3:
                    switch (faultCode) {
                        // 2100 dims every button, charge included, and relabels charge to cancel;
                        // refreshStatus then shows the return GIFs for status 11.
                        case 2100:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_broken_go_home).toString());
                            setButtonDisable(true);
                            home_tv_charge.setText(R.string.pl_charge_cancel);
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            break;
                        case 2101:
                            // 2101 puts the cancel_task label on the connect-again button; in
                            // status 11 a tap opens showResetDialog, whose confirm then calls
                            // stopClean.
                            btn_connect_again.setText(getResources().getText(R.string.cancel_task).toString());
                            btn_connect_again.setVisibility(View.VISIBLE);
                            btn_connect_again.requestFocus();
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.duandian_back).toString());
                            home_tv_charge.setText(R.string.charge);
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            setButtonDisable(false);
                            // In edge mode workStatus is reset so the next status reruns the view
                            // switch.
                            if (mCurrentModel == MODEL_BRODER_CLEAN) {
                                workStatus = -1;
                            }
                            break;
                        case 2102:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.cleanok_go_home));
                            home_iv_charge.setAlpha(1f);
                            home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                            home_tv_charge.setAlpha(1);
                            break;
                        case 2103:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.fault_robot_chaging));
                            // 2103, 2105 and 2106 dim charging; 2102 and 2104 enable it. doIdle
                            // keeps charging dimmed for the same three codes.
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            isChargeFinished = false;
                            break;
                        case 2104:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.charge));
                            home_iv_charge.setAlpha(1f);
                            home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                            home_tv_charge.setAlpha(1);
                            break;
                        case 2105:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            // Marks charging as finished for refreshStatus; 2103 clears it again.
                            isChargeFinished = true;
                            break;
                        case 2106:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_broken_charging_wait).toString());
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            break;
                        case 2107:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_global_appoint_clean).toString());
                            break;
                        case 2108:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_robot_relocalition_ing).toString());
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Sends the start command for the current mode, always with "1" as the first parameter;
     * pauseClean uses "2" and stopClean "0". Modes 4 and 9 send nothing.
     */
    private void startClean() {
        Log.d(TAG, "startClean  MODEL_AUTO_CLEAN =" + mCurrentModel + " , currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == MODEL_AUTO_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        } else if (mCurrentModel == MODEL_AREA_CLEAN) {
            // Area start first uploads the drawn areas; with none drawn a toast is shown and
            // nothing is started.
            if (SaveWallStart() == 0) {
                RobotToast.getInsance().show(getString(R.string.area_at_least));
                return;
            }
            // Waits 500 ms on the calling thread between the area upload and the start command
            // 3009.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == MODEL_SCREW_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3043, listParams);
        } else if (mCurrentModel == MODEL_MOPPING_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == MODEL_BRODER_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3041, listParams);
        } else if (mCurrentModel == MODEL_NAVIGATION_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            if (mGlobalView == null) {
                listParams.add("1");
                listParams.add("0");
                listParams.add("0");
            } else {
                // (1100, 1100) from the view means no target point is set; then, or with a null
                // pose, a toast asks for a point and nothing is sent. Without a map view the
                // target is sent as 0, 0.
                float[] f = mGlobalView.getSettingNavigationPose();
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

            // One pull of type 4 follows the navigation start.
            NativeCaller.PullCleanRealMapData(TYPE_ROBOT_POSITION_INFO);
        } else if (mCurrentModel == MODEL_POINT_CLEAN) {
            Log.d(TAG, "startClean  DEVICE_POINT_CLEAN ------------------");
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("1");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3013, listParams);
        }
    }

    /**
     * Sends "2" for navigation, area, mopping and auto modes; other modes send nothing. Navigation
     * repeats the target point and refuses to pause without one.
     */
    private void pauseClean() {
        Log.d(TAG, "全屋清扫  currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == MODEL_NAVIGATION_CLEAN) {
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
        } else if (mCurrentModel == MODEL_AREA_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == MODEL_MOPPING_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == MODEL_AUTO_CLEAN) {
            isClickStart = false;
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("2");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        }
    }

    /**
     * Sends "0" with the command for the current mode; isClickStart is cleared for every mode.
     */
    public void stopClean() {
        isClickStart = false;
        Log.d(TAG, "全屋清扫  stopClean ------------------" + "mCurrentModel =" + mCurrentModel + " , currentCleanModel = " + currentAutoCleanStatus);
        if (mCurrentModel == MODEL_AUTO_CLEAN) {
            currentAutoCleanStatus = 0;
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3010, listParams);
        } else if (mCurrentModel == MODEL_NAVIGATION_CLEAN) {
            Log.d(TAG, "指哪扫哪  stopClean ------------------ currentCleanModel = " + currentAutoCleanStatus);
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            // Navigation stop sends a target of 0, 0 whatever point is set on the map.
            listParams.add("0");
            listParams.add("0");
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3011, listParams);
        } else if (mCurrentModel == MODEL_AREA_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3009, listParams);
        } else if (mCurrentModel == MODEL_SCREW_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3043, listParams);
        } else if (mCurrentModel == MODEL_MOPPING_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3042, listParams);
        } else if (mCurrentModel == MODEL_BRODER_CLEAN) {
            List<String> listParams = NativeCallerImpl.getInstance().getListParams();
            listParams.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3041, listParams);
        } else if (mCurrentModel == MODEL_POINT_CLEAN) {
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
        // Opens navigation only when areaCleanFlag is 1: a running or returning job is stopped
        // with its own command, the saved map is polled, and a spinner waits up to 6 s for it; the
        // full map (4001) closes the spinner early.
        if (areaCleanFlag == 1) {
            // The layout change is posted with no delay, so the NativeCallerImpl handler applies
            // it rather than this call.
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    home_tv_clean_mode.setText(R.string.clean_navigation);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_ll_mode.setVisibility(View.GONE);
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    mCurrentModel = MODEL_NAVIGATION_CLEAN;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, true);
                    }
                }
            }, 0);
            // This set of running states differs from the one in doClickArea: it includes the two
            // go-home modes below, and doClickArea uses WORKMODE_AREA_CLEAN(_PAUSE) instead.
            if (currentDeviceWorkStatus == DEVICE_WORKMODE_AUTO
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_AUTO_PAUSE
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION_PAUSE
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_GLOBAL_GO_HOME
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_DUANDIAN_BACK) {
                stopClean();
            }
            // The mode is set only after stopClean, so the stop used the previous mode's command.
            mCurrentModel = MODEL_NAVIGATION_CLEAN;
            cancelGetMapTimer();
            getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
            Log.e(TAG, "onClick: 指哪扫哪  load 全图");
            // This timeout is 6 s rather than TIME_OUT.
            if (mhandler != null) {
                mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, 6 * 1000);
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
            // As in doClickNavigation, stopClean() still sees the previous mode, so a running job
            // is stopped with that mode's command; only then is the mode set to 5.
            if (currentDeviceWorkStatus == DEVICE_WORKMODE_AUTO
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_AUTO_PAUSE
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION
                    || currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION_PAUSE
                    || currentDeviceWorkStatus == WORKMODE_AREA_CLEAN
                    || currentDeviceWorkStatus == WORKMODE_AREA_CLEAN_PAUSE) {
                stopClean();
            }
            mCurrentModel = MODEL_AREA_CLEAN;
            // mIsClickArea makes the next idle status call clickAreaChangeToIdle, and workStatus
            // -1 lets that status through even if the device was already idle.
            mIsClickArea = true;
            workStatus = -1;
            cancelGetMapTimer();
            getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
            showProgressDialog();
            // The add button shows the area icon while area setting is open; doWallManager swaps
            // it back to the wall icon.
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
        // Switches to the area-setting layout on the UI thread and installs a delete listener that
        // removes one area on the device.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                home_iv_mode_area_choose.setVisibility(View.GONE);
                home_tv_mode_area_choose.setVisibility(View.GONE);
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
                                mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, TIME_OUT);
                            }
                            // A delete uploads just that id with one zero entry and a count of 0;
                            // isDeleteRect makes the 3032 reply remove the rectangle on the map.
                            int[] ids = {id};
                            int[] iddata = {0};
                            float[] xdata = {0};
                            NativeCaller.DeviceSetAreaCleanInfo(ids, iddata, xdata, 0);
                            isDeleteRect = true;
                        }
                    });
                }
                Log.e(TAG, "doClickArea : load 全图");
                // The timeout queued here is removed right away by dismissProgressDialog, which
                // also closes the spinner that doClickArea opened.
                if (mhandler != null) {
                    mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, TIME_OUT);
                }
                dismissProgressDialog();
                mIsClickArea = false;
            }
        });
    }

    /**
     * 点击自动清扫的头部返回按钮
     */
    private void doClickBack() {
        // Top-left button. Auto mode opens the menu screen; wall and area editing close or ask to
        // save; every other mode asks through showPromptDialog before leaving (2 mopping, 3 edge,
        // 4 spiral, 5 navigation and the rest, 6 area).
        if (mCurrentModel == MODEL_AUTO_CLEAN) {
            startActivity(new Intent(ActivityHomeNew.this,
                    ActivityHomeNewMenu.class));
        } else if (mCurrentModel == MODEL_POINT_CLEAN) {
            showPromptDialog(5);
        } else if (mCurrentModel == MODEL_VWALL_CLEAN) {
            // With unsaved wall changes the save dialog opens, except while getEventMode() returns
            // 1; without changes the screen returns to auto.
            if (mGlobalView != null && mGlobalView.isChangeWall()) {
                if (mGlobalView.getEventMode() == 1) {
                    return;
                }
                showIsSaveWallDialog();
            } else {
                if (lastWorkMode == DEVICE_WORKMODE_AUTO) {
                    NativeCaller.DeviceAutoClean(AppCache.did, 1);
                }
                mCurrentModel = MODEL_AUTO_CLEAN;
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
        } else if (mCurrentModel == MODEL_AREA_CLEAN) {
            // A visible add/save row means area setting is open; back then returns to the area
            // screen, with a save prompt if rectangles changed. Otherwise back asks to leave area
            // mode.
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
        } else if (mCurrentModel == MODEL_MOPPING_CLEAN) {
            showPromptDialog(2);
        } else if (mCurrentModel == MODEL_BRODER_CLEAN) {
            showPromptDialog(3);
        } else if (mCurrentModel == MODEL_SCREW_CLEAN) {
            showPromptDialog(4);
        } else {
            showPromptDialog(5);
        }
    }

    /*
     * 显示刷新地图提示框
     */
    private void showTipsNet(int type) {

        // Built once and reused; confirm pulls the global map once and clears NoWifiFlag.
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
                    NativeCaller.PullCleanRealMapData(TYPE_GLOBAL_MAP);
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

	/**
	 * 提示计量弹框（划区，角落，导航，定点）
	 *
	 * @param flag 不同的flag 区分不同的计量弹框
	 */
	private void showPromptDialog(final int flag){
		// One confirm dialog for several actions; flag picks the message and the OK action: 1
		// charge, 2 to 6 leave a mode (mopping, edge, spiral, navigation, area), 7 turns on double
		// mopping.
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		// The shared myDialog gets new text and buttons on every call, so its buttons act for this
		// flag.
		myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
		myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
		// For charging, the message depends on the charge label: "charge" asks to start charging,
		// any other label asks to cancel.
		if(flag ==1){
			if(TextUtils.equals(home_tv_charge.getText().toString(),this.getString(R.string.charge))){
				myDialog.setMsg(getResources().getString(R.string.dialog_charge));
			}else{
				myDialog.setMsg(getResources().getString(R.string.dialog_charge_canlce));
			}
		}else if(flag ==2){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_mopping));
		}else if(flag == 3){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_corners));
		}else if(flag == 4){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_puntual));
		}else if(flag == 5){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_nav));
		}else if(flag ==6){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_area));
		}else if(flag == 7){
			myDialog.setMsg(getResources().getString(R.string.dialog_clean_twice));
		}
		myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if(promptDialog!=null){
					promptDialog.dismiss();
					promptDialog=null;
				}
				if(flag == 1){
					// Charging OK: polling stops, then the command depends on the device mode: the
					// go-home states 5, 12, 13, 21, 26, 32 and 38 get DeviceBackCharge(false), 10
					// gets stopClean, and every other mode sends 3008 with "false" when code is
					// 2100 and "true" otherwise.
					cancelGetMapTimer();
					if (currentDeviceWorkStatus == DEVICE_WORKMODE_GO_HOME
							|| currentDeviceWorkStatus == DEVICE_WORKMODE_NAVIGATION_GO_HOME
							|| currentDeviceWorkStatus == DEVICE_WORKMODE_FIX_POINT_GO_HOME
							|| currentDeviceWorkStatus == WORKMODE_SCREW_CLEAN_GO_HOME
							|| currentDeviceWorkStatus == WORKMODE_CORNERS_CLEAN_GO_HOME
							|| currentDeviceWorkStatus == WORKMODE_AREA_CLEAN_GO_HOME
							|| currentDeviceWorkStatus == WORKMODE_MOPPING_GO_HOME) {
						// The same call cancels a return from every go-home group, whatever job
						// started it.
						NativeCaller.DeviceBackCharge(AppCache.did, false);
					} else if (currentDeviceWorkStatus == DEVICE_WORKMODE_GLOBAL_GO_HOME) {
						stopClean();
					}else{
						if (code == 2100) {
							List<String> list = NativeCallerImpl
									.getInstance().getListParams();
							list.add("false");
							NativeCallerImpl
									.getInstance()
									.invokeNative(
											ActivityHomeNew.this,
											3008,
											list);
						} else {
							Log.d(TAG, "back_filling_tv 222");
							List<String> list = NativeCallerImpl.getInstance()
									.getListParams();
							list.add("true");
							NativeCallerImpl
									.getInstance()
									.invokeNative(
											ActivityHomeNew.this,
											3008,
											list);
						}
					}
				}else if(flag == 2){
					// Prompts 2 to 4 stop with the mode's own command before returning to mode 1;
					// the 3042, 3043 or 3041 reply then draws the auto layout.
					stopClean();
					mCurrentModel = MODEL_AUTO_CLEAN;
				}else if(flag == 3){
					stopClean();
					mCurrentModel = MODEL_AUTO_CLEAN;
				}else if(flag == 4){
					stopClean();
					mCurrentModel = MODEL_AUTO_CLEAN;
				}else if(flag == 5){
					// Leaving navigation resets the whole layout to auto, clears the target point
					// and pulls the global map once; the periodic poll is not restarted here.
					stopClean();
					cancelGetMapTimer();
					mCurrentModel = MODEL_AUTO_CLEAN;
					if (mGlobalView != null) {
						mGlobalView.setCleanModel(mCurrentModel,false);
					}
					doAreaShowOnly(true);
					home_tv_clean_mode.setText(R.string.clean_auto);
					home_ll_plan.setVisibility(View.VISIBLE);
					home_ll_vwall_plan.setVisibility(View.GONE);
					home_ll_mode.setVisibility(View.VISIBLE);
					home_iv_menu.setVisibility(View.VISIBLE);
					home_iv_back.setVisibility(View.GONE);
					home_iv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setText(getString(R.string.area_clean));
					if (mGlobalView != null) {
						mGlobalView.clearNavigationPose();
					}
					NativeCaller.PullCleanRealMapData(TYPE_GLOBAL_MAP);
				}else if(flag == 6){
					// Leaving area mode clears the drawn areas first, then stops area cleaning and
					// resets to the auto layout as prompt 5 does.
					if (mGlobalView != null) {
						if(mGlobalView.getSettingVWallNum()>0){
							mGlobalView.clearAllAreaMap();
						}
					}
					stopClean();
					cancelGetMapTimer();
					mCurrentModel = MODEL_AUTO_CLEAN;
					if (mGlobalView != null) {
						mGlobalView.setCleanModel(mCurrentModel);
					}
					home_tv_clean_mode.setText(R.string.clean_auto);
					home_ll_mode.setVisibility(View.VISIBLE);
					home_iv_menu.setVisibility(View.VISIBLE);
					home_iv_back.setVisibility(View.GONE);
					home_ll_mode.setVisibility(View.VISIBLE);
					doAreaShowOnly(true);
					home_ll_plan.setVisibility(View.VISIBLE);
					home_ll_vwall_plan.setVisibility(View.GONE);
					home_iv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setText(getString(R.string.area_clean));
					NativeCaller.PullCleanRealMapData(TYPE_GLOBAL_MAP);
				}else if (flag ==7){
					// Sends 3044 with type 2 and value 1; paramsSettingFlag was set to 4 by the
					// row tap, so the reply flips twiceEnable.
					List<String> params = NativeCallerImpl.getInstance()
							.getListParams();
					params.add("2");
					String twiceEnable = "1";//开启二次清扫
					params.add(twiceEnable);
					NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this,
							3044, params);
				}
			}
		});
		myDialog.show();
	}

	/**
	 * 显示更多菜单
	 */
	private void showMorePopWindow() {
		// Builds a new popup on each call and sets its icons from the saved switches; the
		// double-mopping icon follows repeatClean from the last status notice instead of the saved
		// value.
		moreWindow = new MorePopupWindow(ActivityHomeNew.this,itemsOnClick);
		wuraoEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
		voiceMode = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "voiceMode", 1);
		twiceEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "twiceEnable", 0);
		if (wuraoEnable == 1) {
			moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_enable);
		} else {
			moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_disable);
		}
		if(voiceMode == 1){
			moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_enable);
		}else{
			moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_disable);
		}
		
		// This replaces the preference value read just above.
		twiceEnable = repeatClean;
		if (twiceEnable == 0) {
			moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice);
		} else {
			moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice_enable);
		}
		// 添加新版本标记
		int isNewVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
		if (isNewVersion == 1) {
			moreWindow.more_iv_new_version.setVisibility(View.VISIBLE);
		} else {
			moreWindow.more_iv_new_version.setVisibility(View.GONE);
		}
		int[] location = new int[2];
		findViewById(R.id.home_rl_more).getLocationOnScreen(location);
		for (int i = 0; i < location.length; i++) {
			Log.d(TAG, "location = " + location[i]);
		}
		// Position: x is half the anchor's x minus width·50/1080, y is the anchor's y minus the
		// popup height minus height·5/1920. With getWidthPixels 1080, getHeightPixels 1920, anchor
		// (540, 1700) and a 300 px popup: x = 270 − 50 = 220, y = 1700 − 300 − 5 = 1395.
		moreWindow.showAtLocation((View) findViewById(R.id.home_rl_more), Gravity.NO_GRAVITY, location[0] / 2
				- Math.round(AndroidUtil.getWidthPixels(this) * 50f / 1080), location[1] - moreWindow.getHeight()
				- Math.round(AndroidUtil.getHeightPixels(this) * 5f / 1920));
	}

	/**
	 * 显示home_ll_mode区域设置的清扫选择界面
	 */
	private void showCleanPreferencePopWindow(){
		// Same placement rule as showMorePopWindow, anchored at home_rl_more.
		cleanPreferencePopupWindow = new CleanPreferencePopupWindow(this,itemsOnClick);
		int[] location = new int[2];
		findViewById(R.id.home_rl_more).getLocationOnScreen(location);
		for (int i = 0; i < location.length; i++) {
			Log.d(TAG, "location = " + location[i]);
		}
		cleanPreferencePopupWindow.showAtLocation((View) findViewById(R.id.home_rl_more),Gravity.NO_GRAVITY,location[0] / 2 - Math.round(AndroidUtil.getWidthPixels(this) * 50f / 1080),
				location[1] - cleanPreferencePopupWindow.getHeight() - Math.round(AndroidUtil.getHeightPixels(this) * 5f / 1920));
	}


	/**
	 * Starts the background loop that moves map payloads from msg_map to the map view. The loop
	 * ends when mRefreshMapFlag turns false, when dequeue returns null, or when there is no map
	 * view; it is started only once, from initViews.
	 */
	private void initData() {
		// 在后台线程轮询消息队列，再交给GL线程解析
		Observable.create(new ObservableOnSubscribe<ArrayList>() {
			@Override
			public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
				// mRefreshMapFlag is volatile, so onDestroy's false is seen here on the next turn.
				while (mRefreshMapFlag) {
					if(msg_map != null){
						Map map = msg_map.dequeue();
						if(map == null){
							break;
						}
						// Each payload is a map keyed by command number; if it held several keys,
						// the last one visited would win. -333 stays only for an empty map.
						int rs_cmd = -333;
						//一开始就先获取key值，然后根据key获取到消息内容
						for (Integer key1 : (Set<Integer>) map.keySet()) {
							rs_cmd = key1;
						}
						// Without a map view there is nothing to draw, and the loop stops for
						// good.
						if(mGlobalView == null){
							break;
						}
						byte[] buf = (byte[]) map.get(rs_cmd);
						final int finalRs_cmd = rs_cmd;
						// queueEvent hands the parse to the map view's event queue, so ParseCMDMsg
						// runs there and not on this io thread.
						mGlobalView.queueEvent(new Runnable() {
							@Override
							public void run() {
								ParseCMDMsg(finalRs_cmd, buf, mGlobalView);
							}
						});
					}
				}
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}


	/**
	 * 静音模式设置
	 */
	private void setQuietHours() {
		// Turning quiet hours off sends 3035 with "0" directly; turning them on asks first in
		// showDialogWurao. The 3035 reply flips wuraoEnable.
		Log.e(TAG, "setQuietHours: wuraoEnable" +wuraoEnable );
		// 关闭勿扰模式，不需要弹窗提示
		if (wuraoEnable == 1) {
			List<String> list = NativeCallerImpl.getInstance().getListParams();
			list.add("0");
			NativeCallerImpl.getInstance().invokeNative(this,
					3035, list);
		} else {
			// 弹出提示框
			showDialogWurao();
		}
	}

	/**
	 * 设置语音
	 */
	private void setVoiceStatus(){
		// Sends 3027 with type 3 and the opposite of voiceMode: "0" when voice is on, "1" when it
		// is off.
		List<String> list = NativeCallerImpl.getInstance().getListParams();
		list.add("3");//语音设置
		if (voiceMode == 1){
			list.add("0");
		}else{
			list.add("1");
		}
		NativeCallerImpl.getInstance().invokeNative(this, 3027, list);
	}

	/**
	 * 弹出开启勿扰模式提示框
	 */
	private void showDialogWurao() {

		// Confirm sends 3035 with "1"; cancel sets the quiet icon and wuraoEnable to off locally
		// without sending a command.
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
		myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
		myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Needs moreWindow, since this dialog only opens from the More popup.
				moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_disable);
				wuraoEnable = 0;
			}
		});
		myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// 发送设置勿扰命令
				List<String> list = NativeCallerImpl.getInstance().getListParams();
				list.add("1");
				NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3035, list);
			}
		});
		myDialog.show();
	}

	/**
	 * 弹出升级提示
	 */
	private void showDialogUpdateDevice() {
		// A cached forceUpgrade of 1 hides the cancel button. Confirm opens device management with
		// "update" true and the forceUpgrade value. Both buttons drop myDialog, so the next prompt
		// builds a new one.
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		final int forceUpgrade = SharedPreferenceUtil.getFromCache(
				this, "cleanRobot",
				"forceUpgrade", 0); // 升级状态 1
									// 强制升级 0 普通更新
		myDialog.createDialog(getResources().getString(R.string.notice),
				getResources().getString(R.string.has_new_dev_version), true);
		myDialog.setCancle(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
							myDialog = null;
						}
					}
				});
		// With forced upgrade only confirm remains, so the user cannot dismiss the notice by its
		// buttons.
		if (forceUpgrade == 1) {
			myDialog.setCancleGone();
		}
		myDialog.setDialogCancle();

		myDialog.setOk(getResources().getString(R.string.ensure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
							myDialog = null;
						}

						Intent intent = new Intent(ActivityHomeNew.this, ActivityDeviceManage.class);
						intent.putExtra("update", true);
						intent.putExtra("forceUpgrade", forceUpgrade);
						startActivity(intent);
					}
				});
		myDialog.show();
	}

	/**
	 * 弹出app本地升级提示
	 */
	private void showDialogUpdateApp() {
		// App update notice without a cancel button; confirm opens a web page for this app's
		// package in a viewing activity.
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		myDialog.createDialog(getResources().getString(R.string.notice),
				getResources().getString(R.string.has_new_version), false);
		myDialog.setCancleGone();
		myDialog.setDialogCancle();

		myDialog.setOk(getResources().getString(R.string.ensure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri
								.parse("http://a.app.qq.com/o/simple.jsp?pkgname="
										+ getPackageName()));
						startActivity(intent);
					}
				});
		myDialog.show();
	}


	/**
	 * 重置设备dialog
	 */
	private void showResetDialog() {
		// Built once and reused. Confirm acts on the connect-again label: "cancel" stops the job
		// in status 11 and otherwise sends DeviceBackCharge(false); "cancel_task" stops the job;
		// the banner is hidden either way.
		if (resetdialog == null) {
			resetdialog = new Dialog(ActivityHomeNew.this);
			resetdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resetdialog.setContentView(R.layout.warn_reset_device);
			resetdialog.setCanceledOnTouchOutside(true);
			TextView tvMsg = (TextView) resetdialog
					.findViewById(R.id.dialog_cp_tv_msg);
			tvMsg.setText(getResources().getText(
					R.string.sure_stop_task));
			Button btnCancel = (Button) resetdialog
					.findViewById(R.id.dialog_cp_btn_cancel);
			Button btnSure = (Button) resetdialog
					.findViewById(R.id.dialog_cp_btn_sure);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetdialog.dismiss();
				}
			});
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetdialog.dismiss();
					Log.d(TAG, "delete device....");
					// The label compared here is the one handleWarn or onNetChange last set on
					// btn_connect_again.
					if (TextUtils.equals(getResources().getText(R.string.cancel), btn_connect_again.getText())) {
						if (currentDeviceWorkStatus == DEVICE_WORKMODE_DUANDIAN_BACK) {
							stopClean();
						} else {
							NativeCaller.DeviceBackCharge(AppCache.did, false);
						}
					} else if (TextUtils.equals(getResources().getText(R.string.cancel_task), btn_connect_again.getText())) {
						stopClean();
					}
					home_rl_warn.setVisibility(View.INVISIBLE);
				}
			});
		}
		resetdialog.show();
	}

    private void showIsSaveWallDialog() {
        // Asks whether to keep changed walls or areas. Discard reloads the device's copy and
        // restores the map, returning to auto for walls or to the area screen for areas; save
        // calls SaveWall.
        if (myDialog == null) {
            myDialog = new MyDialog(ActivityHomeNew.this);
        }
        if (mCurrentModel == MODEL_VWALL_CLEAN) {
            myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.wall_change_is_save), true);
        } else {
            myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.area_change_is_save), true);
        }
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.discard), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (mCurrentModel == MODEL_VWALL_CLEAN) {
                    // Discarding walls restarts auto clean if it was running when editing began.
                    if (lastWorkMode == DEVICE_WORKMODE_AUTO) {
                        NativeCaller.DeviceAutoClean(AppCache.did, 1);
                    }
                    NativeCaller.DeviceGetVirwallData();
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mCurrentModel = MODEL_AUTO_CLEAN;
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
                    // Discarding areas re-requests the area list, and the 3031 reply redraws the
                    // device's copy.
                    NativeCaller.DeviceGetAreaCleanInfo();
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mCurrentModel = MODEL_AREA_CLEAN;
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
        // Posts the build to the NativeCallerImpl handler; any spinner still open is closed first.
        // It cannot be cancelled by the user, so a timeout message or a reply must close it.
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
        // Also posted to the same handler, so it runs after a showProgressDialog posted earlier.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mhandler != null) {
                    // 2 is MESSAGE_TYPE_TIME_OUT; removing it drops the pending timeout for the
                    // spinner being closed.
                    mhandler.removeMessages(2);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Flattens the drawn rectangles and uploads them: walls with DeviceSetVirwallDataExt (with
     * types), areas with DeviceSetAreaCleanInfo (without). A spinner with a 10 s timeout and a 5 s
     * watchdog wait for the reply; with nothing drawn only a toast is shown.
     */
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
                mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, TIME_OUT);
            }
            // Example: two rectangles of four points each give pointCount 8 and a 16-float point
            // array; entry i supplies its floats 3 to 10, copied back to back in entry order.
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
                Log.e(TAG, "startClean: Area  MODEL_VWALL_CLEAN  id =" + newAreaIdArray[i] + " ,----type= " + newAreaTypeArray[i] + " ,----number= " + newAreaNumberArray[i] + " ,---- size = " + vwallVector.size());
                Log.d(TAG, "SaveWall: " + Arrays.toString(vwallVector.get(i)));
                for (int j = 0; j < newAreaNumberArray[i] * 2; j++) {
                    newAreaPointArray[pos] = vwallVector.get(i)[j + 3];
                    pos++;
                }
            }

            Log.e(TAG, "SaveWall: startClean UserGetSettingVWallData ---  " + Arrays.toString(newAreaPointArray));
            // Modes other than 4 and 5 build the arrays but upload nothing.
            if (mCurrentModel == MODEL_VWALL_CLEAN) {
                NativeCaller.DeviceSetVirwallDataExt(newAreaIdArray, newAreaTypeArray, newAreaNumberArray, newAreaPointArray, vwallVector.size());
            } else if (mCurrentModel == MODEL_AREA_CLEAN) {
                NativeCaller.DeviceSetAreaCleanInfo(newAreaIdArray,
                        newAreaNumberArray, newAreaPointArray, vwallVector.size());

            }
            // If the spinner is still showing after 5 s, the watchdog closes it and asks the user
            // to check the network.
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
            // With no rectangles drawn, the toast names walls or areas by the current mode.
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentModel == MODEL_VWALL_CLEAN) {
                        RobotToast.getInsance().show(getString(R.string.wall_at_least));
                    } else if (mCurrentModel == MODEL_AREA_CLEAN) {
                        RobotToast.getInsance().show(getString(R.string.area_at_least));
                    }
                }
            });
        }
    }

    /**
     * Same flattening as SaveWall, but it always uploads with DeviceSetAreaCleanInfo, shows no
     * spinner and returns the number of rectangles; 0 (no view, no data or none drawn) means
     * nothing was sent.
     */
    private int SaveWallStart() {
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

                for (int j = 0; j < newAreaNumberArray[i] * 2; j++) {
                    newAreaPointArray[pos] = vwallVector.get(i)[j + 3];
                    pos++;
                }
            }
            // The upload happens whatever the current mode; startClean calls this only in area
            // mode.
            NativeCaller.DeviceSetAreaCleanInfo(newAreaIdArray,
                    newAreaNumberArray, newAreaPointArray, vwallVector.size());
        }
        return size;
    }

    /**
     * Non-cancelable notice used when the device changes mode during wall editing (type 4) or area
     * setting (type 5). OK returns to the auto idle screen with workStatus -1 so the next status
     * redraws it.
     */
    private void showUserKickoutDialog(final int type) {
        if (userKickoutDialog == null) {
            userKickoutDialog = new Dialog(ActivityHomeNew.this);
            userKickoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            userKickoutDialog.setContentView(R.layout.dialog_user_kickoutl);
            userKickoutDialog.setCancelable(false);
            TextView msgTv = (TextView) userKickoutDialog.findViewById(R.id.dialog_kickout_tv_msg);
            // The text is set only when the dialog is built; it is rebuilt after each OK because
            // OK sets the field to null.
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
                    // setGeneralCleanIdleView sets mode 1 as well; workStatus -1 then lets the
                    // next status redraw the buttons.
                    mCurrentModel = MODEL_AUTO_CLEAN;
                    setGeneralCleanIdleView();
                    workStatus = -1;
                }
            });
        }
        userKickoutDialog.show();
    }

    /**
     * Returns to auto mode and its idle layout, clearing drawn areas and the navigation target on
     * the map.
     */
    private void setGeneralCleanIdleView() {
        mCurrentModel = MODEL_AUTO_CLEAN;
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

    /**
     * Shows the mode row with all its buttons and resets the area button text to the plain
     * area-clean label.
     */
    private void showCleanModeLayout() {
        home_ll_mode.setVisibility(View.VISIBLE);
        home_button_mode_point.setVisibility(View.VISIBLE);
        home_button_mode_point_tv.setVisibility(View.VISIBLE);
        home_button_mode_area.setVisibility(View.VISIBLE);
        home_button_mode_area_tv.setVisibility(View.VISIBLE);
        home_iv_mode_area_choose.setVisibility(View.VISIBLE);
        home_tv_mode_area_choose.setVisibility(View.VISIBLE);
        home_tv_mode_area_choose.setText(getString(R.string.area_clean));
    }

    private void versionAndFuction(View view, String minVersion) {
        // The view is shown when the cached device version is equal to or newer than minVersion, and
        // hidden otherwise.
        if (VersionManagementUtil.compareVersion(AppCache.version, minVersion) >= 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the walls and switches to the wall-edit layout. It uses mGlobalView without a null
     * check, so it expects the map view to exist.
     */
    private void doWallManager() {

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
                showProgressDialog();
                if (mhandler != null) {
                    mhandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TIME_OUT, TIME_OUT);
                }
                // A wall delete on the map sends that id with the RECT_CLEAR points, behind a
                // spinner with the usual timeout.
                NativeCaller.DeviceSetVirwallData(id, 1, 0, RECT_CLEAR);
            }

        });

        // The view's robot-pose callback shows a toast while walls are edited.
        mGlobalView.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
               RobotToast.getInsance().show(getString(R.string.wall_cover_point));
            }
        } );

        // The pending wall request is consumed, so doAutoPause will not call this again until the
        // next wall tap.
        mIsClickWall = false;
    }

    /**
     * Puts the map into area mode without edit state and shows the area-setting layout; like
     * doWallManager it expects mGlobalView to exist, and its robot-pose callback does nothing.
     */
    private void doAreaManager() {

        mGlobalView.setCleanModel(MODEL_AREA_CLEAN, false);
        home_ll_plan.setVisibility(View.GONE);
        home_ll_vwall_plan.setVisibility(View.VISIBLE);
        home_tv_clean_mode.setText(R.string.area_set);
        home_iv_back.setVisibility(View.VISIBLE);
        home_iv_menu.setVisibility(View.GONE);
        home_ll_mode.setVisibility(View.GONE);
        mGlobalView.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
            }
        } );
    }

    /**
     * Posted after each mode change. In wall editing, modes 0, 1, 2, 5, 6, 7 and 9 end editing
     * with notice 4 and mark the wall result as failed; auto pause (4) keeps editing. In area or
     * navigation mode, 1, 5 and 6 reset to the auto idle screen.
     */
    private void setWallOtherCleanMode(final int workMode) {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentModel == MODEL_VWALL_CLEAN) {
                    // Any mode not listed, such as 4 or the 20..39 groups, leaves wall editing
                    // open.
                    if (workMode == DEVICE_WORKMODE_IDLE ||
                            workMode == DEVICE_WORKMODE_AUTO ||
                            workMode == DEVICE_WORKMODE_MANUAL ||
                            workMode == DEVICE_WORKMODE_GO_HOME ||
                            workMode == DEVICE_WORKMODE_FIX_POINT ||
                            workMode == DEVICE_WORKMODE_NAVIGATION ||
                            workMode == DEVICE_WORKMODE_NAVIGATION_PAUSE) {

                        Log.e(TAG, "run: setWallOtherCleanMode  workMode =  " + workMode);

                        showUserKickoutDialog(4);
                        if (mGlobalView != null) {
                            mGlobalView.setVWallResult(false);
                        }
                    }
                } else if (mCurrentModel == MODEL_AREA_CLEAN || mCurrentModel == MODEL_NAVIGATION_CLEAN) {
                    // Area and navigation screens stay open for every other mode, including pauses
                    // and area states.
                    if (
                        workMode == DEVICE_WORKMODE_AUTO ||
                    workMode == DEVICE_WORKMODE_GO_HOME ||
                    workMode == DEVICE_WORKMODE_FIX_POINT) {
                        setGeneralCleanIdleView();
                    }
                }
            }
        });
    }

    /**
     * Idle status. The posted part resets the start and charge buttons, keeps charging dimmed for
     * codes 2103, 2105 and 2106, and picks the layout from mCurrentModel: mode 2 becomes 3
     * (areaCleanFlag 1) or 1, area mode stays in an area screen, and any mode other than 3 falls
     * back to auto.
     */
    private void doIdle() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // currentAutoCleanStatus goes back to its stop value, 0.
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
                    home_iv_charge.setAlpha(0.35f);
                    home_iv_charge.setOnClickListener(null);
                    home_tv_charge.setAlpha(0.35f);
                } else {
                    home_iv_charge.setAlpha(1.0f);
                    home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                    home_tv_charge.setAlpha(1.0f);
                }
                // In auto mode leftover drawn areas are cleared from the map.
                if (mCurrentModel == MODEL_AUTO_CLEAN && mGlobalView != null) {
                    if (mGlobalView.getSettingVWallNum() > 0) {
                        mGlobalView.clearAllAreaMap();
                    }
                }
                Log.d(TAG, "run: songa  mCurrentModel  " + mCurrentModel);
                // Mode 2 comes from status 6; once idle it continues as navigation on the saved
                // map when areaCleanFlag is 1, otherwise as auto.
                if (mCurrentModel == MODEL_POINT_CLEAN) {
                    mCurrentModel = MODEL_NAVIGATION_CLEAN;
                    if (areaCleanFlag == 1) {
                        cancelGetMapTimer();
                        getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
                        Log.d(TAG, "run: wwww         songa  ------------++++++++++++ " + mCurrentModel);
                        home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                        home_iv_menu.setVisibility(View.GONE);
                        home_iv_back.setVisibility(View.VISIBLE);
                        home_ll_mode.setVisibility(View.GONE);
                    } else {
                        mCurrentModel = MODEL_AUTO_CLEAN;
                        if (mGlobalView != null) {
                            mGlobalView.setCleanModel(mCurrentModel);
                        }
                        home_tv_clean_mode.setText(R.string.clean_auto);
                        home_ll_mode.setVisibility(View.VISIBLE);
                        home_iv_menu.setVisibility(View.VISIBLE);
                        home_iv_back.setVisibility(View.GONE);
                    }
                    if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }

                } else if (mCurrentModel == MODEL_AREA_CLEAN) {
                    // An area tap from doClickArea now opens area setting, since the device has
                    // stopped.
                    if (mIsClickArea) {
                        clickAreaChangeToIdle();
                    }
                    // The area-set label means setting is open, so the add/save row stays;
                    // otherwise the area screen is shown.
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

                } else if (mCurrentModel != MODEL_NAVIGATION_CLEAN) {
                    // Modes 4, 6, 7, 8 and 9 all end up in auto here; navigation (3) keeps its
                    // screen.
                    mCurrentModel = MODEL_AUTO_CLEAN;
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
        // These two calls run now, with mCurrentModel as it stands at this point, not as the
        // posted part may change it.
        if (mCurrentModel == MODEL_NAVIGATION_CLEAN) {
            if (mGlobalView != null) {
                mGlobalView.setCleanModel(mCurrentModel, true);
            }
        }
        if (mGlobalView != null) {
            mGlobalView.setCleanModel(mCurrentModel);
        }
    }

    /**
     * Auto status. In wall editing the wall layout stays and walls are requested again; otherwise
     * the running auto layout is shown with pause.
     */
    private void doAuto() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                // The device runs auto clean under wall editing when lastWorkMode restarts it, so
                // the edit screen must not be replaced.
                if (mCurrentModel == MODEL_VWALL_CLEAN) {
                    Log.e(TAG, "doWallManager: ---qqqq----------------222 ");
                    home_tv_clean_mode.setText(getString(R.string.wall_manager));
                    home_ll_plan.setVisibility(View.GONE);
                    home_ll_vwall_plan.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_ll_mode.setVisibility(View.GONE);
                    mCurrentModel = MODEL_VWALL_CLEAN;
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
                    doAreaShowOnly(true);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    home_iv_menu.setVisibility(View.VISIBLE);
                    home_iv_back.setVisibility(View.GONE);
                    mCurrentModel = MODEL_AUTO_CLEAN;
                }
            }
        });
    }

    /**
     * Auto-pause status. If wall editing was just requested from auto clean (mIsClickWall),
     * doWallManager runs again; wall mode keeps the wall layout, and any other mode returns to the
     * paused auto layout with start.
     */
    private void doAutoPause() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                // This is the pause that the DeviceAutoClean call in onClick asked for.
                if (mIsClickWall) {
                    doWallManager();
                }
                if (mCurrentModel == MODEL_VWALL_CLEAN) {
                    Log.e(TAG, "doWallManager: ---qqqq---------------- 444 ");
                    Log.d(TAG, "DEVICE_WORKMODE_AUTO_PAUSE: 1111  mCurrentModel= " + mCurrentModel);
                    home_tv_clean_mode.setText(getString(R.string.wall_manager));
                    home_ll_plan.setVisibility(View.GONE);
                    home_ll_vwall_plan.setVisibility(View.VISIBLE);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_ll_mode.setVisibility(View.GONE);
                    mCurrentModel = MODEL_VWALL_CLEAN;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(MODEL_VWALL_CLEAN, true);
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
                    mCurrentModel = MODEL_AUTO_CLEAN;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                }
            }
        });
    }

    /**
     * Area status 3: with areaCleanFlag 1 the area screen is shown, loading the saved map when
     * coming from another mode; otherwise the screen falls back to auto.
     */
    private void doArea() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                if (areaCleanFlag == 1) {
                    // Polling restarts only on entry from another mode, so repeated area statuses
                    // do not restart it.
                    if (mCurrentModel != MODEL_AREA_CLEAN) {
                        cancelGetMapTimer();
                        getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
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
                    mCurrentModel = MODEL_AREA_CLEAN;
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                    if (mGlobalView != null) {
                        mGlobalView.setCleanModel(mCurrentModel, false);
                    }
                } else {
                    mCurrentModel = MODEL_AUTO_CLEAN;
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
     * Status 8: shows the area screen and sets mode 5 without reloading the map.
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
                mCurrentModel = MODEL_AREA_CLEAN;
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                }

            }
        });
    }

    /**
     * Status 7: loads the saved map when entering from another mode, shows the navigation layout
     * with pause and sets mode 3.
     */
    private void doNavigation() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                // Polling restarts only when the screen was not already in navigation mode.
                if (mCurrentModel != MODEL_NAVIGATION_CLEAN) {
                    cancelGetMapTimer();
                    getGlobalMapData(TYPE_NAVIGATION_LOAD_MAP);
                }
                home_iv_menu.setVisibility(View.GONE);
                home_iv_back.setVisibility(View.VISIBLE);
                home_ll_mode.setVisibility(View.GONE);
                home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                home_iv_clean.setImageResource(R.mipmap.pause);
                home_tv_clean.setText(R.string.pause);
                home_tv_charge.setText(R.string.charge);
                currentAutoCleanStatus = 7;
                mCurrentModel = MODEL_NAVIGATION_CLEAN;
                if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, false);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
            }
        });
    }

    /**
     * Status 9: the same navigation layout, with start instead of pause.
     */
    private void doNavigationPause() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                setButtonEnable();
                home_iv_menu.setVisibility(View.GONE);
                home_iv_back.setVisibility(View.VISIBLE);
                home_ll_mode.setVisibility(View.GONE);
                home_tv_clean_mode.setText(getString(R.string.clean_navigation));
                home_iv_clean.setImageResource(R.mipmap.start_enable);
                home_tv_clean.setText(R.string.start);
                home_tv_charge.setText(R.string.charge);
                currentAutoCleanStatus = 7;
                mCurrentModel = MODEL_NAVIGATION_CLEAN;
                if (mCurrentModel == MODEL_NAVIGATION_CLEAN && mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, true);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
            }
        });
    }


    /**
     * Wall reply parser. Reads rsp, so it must run within the NetMessage call for 3038.
     */
    private void doParseWallData() {
        // A failed reply requests the walls again at once, with no limit on retries.
        if (rsp == null || rsp.getResult() != 0) {
            /*
             * 虚拟墙数据未获取到
             */
            NativeCaller.DeviceGetVirwallData();

        } else {
            int VirwallCount = rsp.getInfo().get("VirwallCount").getAsInt();
            // With walls present the caches are rebuilt; with a count of 0 the old AppCache
            // entries are kept, but the view is told the count is 0.
            if (VirwallCount > 0) {
                JsonArray VirwallList = rsp.getInfo().get("VirwallList").getAsJsonArray();
                //clear Vector - new wall data
                AppCache.wallInfo.removeAllElements();
                AppCache.wallId.removeAllElements();
                if(VirwallList.size()>0){
                    for (JsonElement jsonElement2 : VirwallList) {
                        int i = 0;
                        JsonObject VirwallObj = jsonElement2.getAsJsonObject();
                        AppCache.wallId.add(VirwallObj.get("Virwallid").getAsInt());
                        JsonArray VirwallInfo = VirwallObj.get("Virwallinfo").getAsJsonArray();// 用户返回的区域内的坐标信息
                        // Each wall holds up to four points as x/y pairs in a float[8]; slots
                        // without a point stay 0.
                        float[] item_info = new float[8];
                        for (JsonElement jsonElement3 : VirwallInfo) {
                            JsonObject infoObj = jsonElement3.getAsJsonObject();
                            item_info[i] = infoObj.get("VirwallPosX").getAsFloat();
                            item_info[i + 1] = infoObj.get("VirwallPosY").getAsFloat();
                            i += 2;
                        }
                        AppCache.wallInfo.add(item_info);

                    }
                }

            }
            if(mGlobalView!=null){
                // true marks the data as walls; doParseAreaInfo passes false for areas into the
                // same view method.
                mGlobalView.updateVWallData(true, VirwallCount, AppCache.wallId, AppCache.wallInfo);
                mGlobalView.setCleanModel(mCurrentModel);
            }


        }
    }

    /**
     * Wall save reply. Failure marks the result failed and shows a toast. Success restarts auto
     * clean if it ran before editing, marks the result saved, then closes the spinner with a
     * success toast and reloads the walls if it is still open, and returns to the auto layout.
     */
    private void doSaveWallData() {
        if (rsp == null || rsp.getResult() != 0) {
            //save wall data failed
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(mGlobalView!=null)mGlobalView.setVWallResult(false);
                    RobotToast.getInsance().show(getString(R.string.vwall_mage_save_failed));
                    saveFlag = false;
                }
            });
        } else {
            //save wall data success
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {

                    // Auto clean is restarted only when it was running when wall editing began.
                    if (lastWorkMode == DEVICE_WORKMODE_AUTO) {
                        NativeCaller.DeviceAutoClean(AppCache.did, 1);
                    }
                    if(mGlobalView!=null){
                        mGlobalView.setVWallResult(true);
                    }
                    saveFlag = false;
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The success toast and the reload happen only if the spinner is still
                            // open, so a timed-out save shows neither.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                RobotToast.getInsance().show(getString(R.string.vwall_mage_save_success));
                                NativeCaller.DeviceGetVirwallData();
                            }
                            mCurrentModel = MODEL_AUTO_CLEAN;
                            if (mGlobalView != null) {
                                mGlobalView.setAreaEdit(false);
                                mGlobalView.setCleanModel(mCurrentModel, false);
                            }
                            home_tv_clean_mode.setText(R.string.clean_auto);
                            home_ll_mode.setVisibility(View.VISIBLE);
                            home_iv_menu.setVisibility(View.VISIBLE);
                            home_iv_back.setVisibility(View.GONE);
                            home_ll_plan.setVisibility(View.VISIBLE);
                            home_ll_vwall_plan.setVisibility(View.GONE);
                        }
                    }, 0L);
                }
            });
        }
    }

    /**
     * Area reply parser, shaped like doParseWallData; a failure requests the list again at once.
     * The areas reach the view only while area mode is current.
     */
    private void doParseAreaInfo() {

        if (rsp == null || rsp.getResult() != 0) {
            /*
             * 区域数据未获取到
             */
            NativeCaller.DeviceGetAreaCleanInfo();
        } else {
            final int areaCount = rsp.getInfo().get("AreaCount").getAsInt();
            if (areaCount > 0) {
                JsonArray areaLists = rsp.getInfo().get("AreaListInfo").getAsJsonArray();
                //清除之前的区域数据
                AppCache.wallInfo.removeAllElements();
                AppCache.wallId.removeAllElements();
                if(areaLists.size()>0){
                    for (JsonElement jsonElement2 : areaLists) {
                        int i = 0;
                        JsonObject areaObj = jsonElement2.getAsJsonObject();
                        // Area ids are taken from each entry's "RepeatCount" field.
                        AppCache.wallId.add(areaObj.get("RepeatCount").getAsInt());
                        JsonArray AreaInfo = areaObj.get("AreaInfo").getAsJsonArray();// 用户返回的区域内的坐标信息
                        float[] item_info = new float[8];
                        for (JsonElement jsonElement3 : AreaInfo) {
                            JsonObject infoObj = jsonElement3.getAsJsonObject();
                            item_info[i] = infoObj.get("PosX").getAsFloat();
                            item_info[i + 1] = infoObj.get("PosY").getAsFloat();
                            i += 2;
                        }
                        AppCache.wallInfo.add(item_info);

                    }
                }


            }
            // The view update runs on the UI thread; the mode check inside it uses the mode at
            // that moment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentModel != MODEL_AREA_CLEAN) {
                        /*
                        * 区域清扫主界面，才允许更新区域数据
                        */
                        return;
                    }
                    if(mGlobalView!=null) {
                        mGlobalView.updateVWallData(false, areaCount, AppCache.wallId, AppCache.wallInfo);
                        mGlobalView.setCleanModel(mCurrentModel);
                    }
                }
            });
        }
    }

    /**
     * true shows the navigation and wall buttons in the mode row, false hides them; auto screens
     * pass true and area screens false.
     */
    private void doAreaShowOnly(boolean FlagOnly) {
        if (FlagOnly) {
            home_button_mode_point.setVisibility(View.VISIBLE);
            home_button_mode_point_tv.setVisibility(View.VISIBLE);
            home_button_mode_area.setVisibility(View.VISIBLE);
            home_button_mode_area_tv.setVisibility(View.VISIBLE);
        } else {
            home_button_mode_point.setVisibility(View.GONE);
            home_button_mode_point_tv.setVisibility(View.GONE);
            home_button_mode_area.setVisibility(View.GONE);
            home_button_mode_area_tv.setVisibility(View.GONE);
        }


    }

    /**
     * Like doClickBack, but auto mode and any mode without a case, such as 9, send the user to the
     * launcher instead of the menu, and the wall and area branches do not check getEventMode().
     */
    @Override
    public void onBackPressed() {
        if (mCurrentModel == MODEL_NAVIGATION_CLEAN || mCurrentModel == MODEL_POINT_CLEAN) {
            showPromptDialog(5);

        } else if (mCurrentModel == MODEL_MOPPING_CLEAN) {
            showPromptDialog(2);

        } else if (mCurrentModel == MODEL_BRODER_CLEAN) {
            showPromptDialog(3);

        } else if (mCurrentModel == MODEL_SCREW_CLEAN) {
            showPromptDialog(4);

        } else if (mCurrentModel == MODEL_VWALL_CLEAN) {
            if (mGlobalView != null && mGlobalView.isChangeWall()) {
                showIsSaveWallDialog();
            } else {
                if (lastWorkMode == DEVICE_WORKMODE_AUTO) {
                    NativeCaller.DeviceAutoClean(AppCache.did, 1);
                }
                home_ll_plan.setVisibility(View.VISIBLE);
                home_ll_vwall_plan.setVisibility(View.GONE);
                mCurrentModel = MODEL_AUTO_CLEAN;
                if (mGlobalView != null)
                    mGlobalView.setCleanModel(mCurrentModel, false);
                home_tv_clean_mode.setText(R.string.clean_auto);
                home_ll_mode.setVisibility(View.VISIBLE);
                home_iv_menu.setVisibility(View.VISIBLE);
                home_iv_back.setVisibility(View.GONE);
            }
        } else if (mCurrentModel == MODEL_AREA_CLEAN) {
            if(home_ll_vwall_plan.getVisibility()==View.VISIBLE) {
                if (mGlobalView.isChangeWall()) {
                    showIsSaveWallDialog();
                } else {
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    mCurrentModel = MODEL_AREA_CLEAN;
                    if (mGlobalView != null)
                        mGlobalView.setCleanModel(mCurrentModel,false);
                    home_tv_clean_mode.setText(R.string.area_clean);
                    home_ll_mode.setVisibility(View.VISIBLE);
                    doAreaShowOnly(false);
                    home_iv_menu.setVisibility(View.GONE);
                    home_iv_back.setVisibility(View.VISIBLE);
                    home_iv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setVisibility(View.VISIBLE);
                    home_tv_mode_area_choose.setText(getString(R.string.area_clean_edit));
                }
            }else {
                showPromptDialog(6);
            }

        } else {
            // This activity stays alive behind the launcher, since it is not finished.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * True when Build.MODEL equals one of three fixed model names.
     */
    private boolean notSupportKeyCodeBack() {
        return "3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL) || "3GC101".equals(Build.MODEL);
    }

    /**
     * Clears the flags that wait for a status, stops polling and writes the cached map bytes on an
     * io thread, so the next start can draw them.
     */
    @Override
    protected void onStop() {
        workStatus = -1;
        mIsClickWall = false;
        mIsClickArea = false;
        super.onStop();
        cancelGetMapTimer();
        Log.e(TAG, "onStop: activityHome stop");
        // Only non-empty caches are written; an empty or null cache leaves the previous file as it
        // was.
        final Observable<ArrayList> observable = Observable.create(new ObservableOnSubscribe<ArrayList>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
                if (cacheGlobal != null && cacheGlobal.length > 0)
                    SerializUtil.serializ(cacheGlobal, ActivityHomeNew.this, "globalMap");
                if (cacheCharge != null && cacheCharge.length > 0)
                    SerializUtil.serializ(cacheCharge, ActivityHomeNew.this, "chargePositionMap");

            }
        });
        observable.subscribeOn(Schedulers.io()).subscribe();

    }

    //注册网络状态接收广播
    private void registerNetworkReceiver() {
        // Listens for CONNECTIVITY_CHANGE; the receiver reports to onNetChange.
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetChangeBroadcast, filter);
    }

    /**
     * Detaches the listener first; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, which is caught and logged.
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


    /**
     * Cancels the timer and drops both it and the task; with no timer it does nothing.
     */
    private void cancelGetMapTimer() {
        if (mGetMapTimer != null) {
            mGetMapTimer.cancel();
            mGetMapTimer = null;
            mTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases in this order: network receiver, the map loop (mRefreshMapFlag false), the GIF,
     * dialogs and popups, the timer and the map view; after super it asks for map type 0, removes
     * the map view, shuts down the executor, drops msg_map and puts the static mode back to 1.
     */
    @Override
    protected void onDestroy() {
        unregisterNetworkReceiver();
        //清除标志位
        mRefreshMapFlag = false;
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }

        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        if (moreWindow != null) {
            moreWindow.dismiss();
            moreWindow = null;
        }
        if (cleanPreferencePopupWindow != null) {
            cleanPreferencePopupWindow.dismiss();
            cleanPreferencePopupWindow = null;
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
        cancelGetMapTimer();
        if (mGlobalView != null) {
            mGlobalView.onDestroy();
        }
        super.onDestroy();
        Log.d(TAG, "  ActivityHome  onDestroy");


        NoWifiFlag = true;
        workStatus = -1;
        preGifName = "";

        // These map steps run only when a map view was created.
        if (mGlobalView != null) {
            //清除模式
            mGlobalView.setCleanModel(MODEL_AUTO_CLEAN,false);
            NativeCaller.PullCleanRealMapData(TYPE_NONE_MAP);
            if (home_map.getChildCount() != 0) {
                home_map.removeAllViews();
            }
        }
        // shutdownNow interrupts any task still running on the executor.
        if (HandleMapThread != null) {
            HandleMapThread.shutdownNow();
            HandleMapThread = null;
        }


        // msg_map null leaves nothing for a map loop to dequeue.
        msg_map = null;

        currentAutoCleanStatus = 0;
        // The static mode would otherwise carry into the next instance of this screen in the same
        // process.
        mCurrentModel = MODEL_AUTO_CLEAN;
        System.gc();
    }
}
