package com.welnorex.cleanrobot.ui.home;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManualControl;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.views.CleanPreferencePopupWindow;
import com.welnorex.cleanrobot.views.MorePopupWindow;
import com.welnorex.cleanrobot.views.RobotTextView;
import com.welnorex.cleanrobot.views.SlideMenu;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {
    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();
    //页面标示
    public static final int TYPE_NONE_MAP = 0;
    public static final int TYPE_GLOBAL_MAP = 1;
    private static final int TYPE_PATH_MAP = 2;
    private static final int TYPE_NAVIGATE_MAP = 3;
    private static final int TYPE_ROBOT_POSITION_INFO = 4;
    private static final int TYPE_NAVIGATION_LOAD_MAP = 6;

    //清扫模式
    public static final int MODEL_AUTO_CLEAN = 1;//自动清扫
    private static final int MODEL_POINT_CLEAN = 2;//定点清扫
    private static final int MODEL_NAVIGATION_CLEAN = 3;//导航清扫
    private static final int MODEL_VWALL_CLEAN = 4;//虚拟墙
    private static final int MODEL_AREA_CLEAN = 5;//区域清扫
    private static final int MODEL_BRODER_CLEAN = 6;//沿边清扫
    private static final int MODEL_SCREW_CLEAN = 7;//螺旋清扫
    private static final int MODEL_MOPPING_CLEAN = 8;//拖地清扫
    private static final int MODEL_MANUAL = 9;//手动控制
    /**
     * These status values reuse numbers of the mode constants above (1 equals MODEL_AUTO_CLEAN, 9
     * equals MODEL_MANUAL). Compare them only with a status field such as currentAutoCleanStatus,
     * never with mCurrentModel.
     */
    private static final int MODEL_AUTO_CLEAN_START = 1;//自动清扫开始
    private static final int MODEL_AUTO_CLEAN_STOP = 0;//自动清扫结束
    private static final int MODEL_AUTO_CLEAN_PAUSE = 2;//自动清扫暂停
    private static final int MODEL_WALL_CLEAN_PAUSE = 3;//虚拟墙清扫暂停
    private static final int MODEL_NAVIGATION_CLEAN_PAUSE = 9;//导航清扫暂停

    private static float[] RECT_CLEAR = {0f,0f,0f,0f,0f,0f,0f,0f};
    //定义了当前的模式

    public static int mCurrentModel = MODEL_AUTO_CLEAN;
    /**
     * Static as well, so the home/map choice persists across instances.
     */
    public static boolean CURRENT_TYPE_HOME_OR_MAP = false;//false为home  true为map
    /**
     * 1000 * 10 = 10,000 ms, or 10 seconds.
     */
    private static final int TIME_OUT = 1000 * 10;  //Command NO_REPLY timeout
    //Message
    private static final int MESSAGE_TYPE_TIME_OUT = 2;
    public static final int MESSAGE_TYPE_NOTICE = 1;
    private static final int MSG_DEVICE_UPGRADE_ = 3;
    private TimerTask mTask;
    /*********************/
    private SlideMenu slideMenu;
    private MorePopupWindow moreWindow;
    public TextView home_tv_clean_mode;//清扫模式
    public RobotTextView home_tv_clean_area, home_tv_clean_time;//清扫面积、时间
    public RobotTextView home_tv_clean_area_title, home_tv_clean_time_title;//清扫面积title、时间title
    private ImageView home_iv_clean, home_iv_charge, home_iv_eco, home_iv_more;//button:清扫、充电、节能、更多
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
    private LinearLayout home_ll_plan, home_ll_vwall_plan, home_ll_mode;
    public RelativeLayout home_rl_warn, home_rl_battery;
    public TextView home_tv_warn;
    public ImageView home_iv_back, home_img_warn;
    public ImageView home_img_battery;
    public GifImageView home_gif_battery;
    public FrameLayout home_map;
    public RelativeLayout home_rl_img_menu;
    public ImageView home_iv_menu;
    private CleanPreferencePopupWindow cleanPreferencePopupWindow;//清扫偏好设置弹窗
    private Button dialog_cp_btn_cancel;
    private Button dialog_cp_btn_sure;
    private TextView dialog_cp_tv_msg;
    private Dialog isSaveWallDialog;
    private NetChangeBroadcast mNetChangeBroadcast;
    private int currentAutoCleanStatus = MODEL_AUTO_CLEAN_STOP;//当前清洁机的状态，是否在正在扫房或暂停扫房
    //遥控指令
    private final int DEVICE_WORKMODE_IDLE = 0;//无模式
    private final int DEVICE_WORKMODE_AUTO = 1;//清扫整个地图
    private final int DEVICE_WORKMODE_MANUAL = 2;//摇控模式
    private final int DEVICE_WORKMODE_AREA = 3;//区域清扫(mapid)
    private final int DEVICE_WORKMODE_AUTO_PAUSE = 4;//自动清扫暂停
    private final int DEVICE_WORKMODE_GO_HOME = 5;//回去充电
    private final int DEVICE_WORKMODE_FIX_POINT = 6;//缺省定点
    private final int DEVICE_WORKMODE_NAVIGATION = 7;//缺省导航
    private final int DEVICE_WORKMODE_AREA_PAUSE = 8;//缺省区域暂停
    private final int DEVICE_WORKMODE_NAVIGATION_PAUSE = 9;//缺省导航暂停

    private final int DEVICE_WORKMODE_GLOABLE_GO_HOME = 10;

    private final int DEVICE_WORKMODE_DUANDIAN_BACK = 11;

    private final int DEVICE_WORKMODE_NAGIVATE_GO_HOME = 12;

    private final int DEVICE_WORKMODE_FIX_POINT_GO_HOME = 13;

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
     */
    private int workStatus = -1;
    private int areaCleanFlag = -1;
    private boolean isChargeFinished = false;
    /**
     * The default of 1 matches the "normal" preference below.
     */
    private int mEcoMode = 1;
    private int wuraoEnable = 0;
    private int voiceMode = 1;
    private int twiceEnable = 0;
    private int paramsSettingFlag = 0;
    private int mRepeatClean = 0;
    private boolean isFirstTimeEnd = true;
    private ConnectivityManager manager = null;
    /**
     * -1 means no device id has been seen yet.
     */
    private int lastDid = -1;
    private int no_map;
    private int lastWorkMode;
    private int mCleanPerferencePosition;//当前清扫偏好设置
    private MyDialog myDialog;
    public Button btn_connect_again;//无数据重新连接按钮
    private String alias = "";
    private String  firstPlan = "" ;
    private boolean isClickStart = false;
    private Dialog progressDialog;
    private int count = 0;
    private int compareVersionFlag = 0;
    private boolean isNetConn = true;

    private GlobalView mGlobalView = null;
    private byte[] cacheGlobal = null;
    private byte[] cacheCharge = null;
    private boolean mRefreshMapFlag = true;
    /**
     * Handler() with no Looper binds to the thread that builds the activity, the main thread, so
     * every case below may touch dialogs and views directly.
     */
    private Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MESSAGE_TYPE_NOTICE:
                    no_map = msg.arg1;
                    Log.e(TAG, "handleMessage: "+no_map );
                    // arg1 carries the notice code, and 0 means nothing to show. A finishing
                    // activity is skipped because a dialog shown on a dying window can fail.
                    if(no_map!=0&&!isFinishing()){
                        showTipsNet(no_map);
                    }
                    break;
                case MESSAGE_TYPE_TIME_OUT:
                    //进度条弹窗关闭
                    dismissProgressDialog();
                    break;
                case MSG_DEVICE_UPGRADE_:
                    //版本检测结果弹窗
                    showDialogUpdateDevice();
                    break;
                default:
                    break;
            }
        }
    };

    private Dialog showTipsNetDialog;
    int code = -1;

    /**
     * 设置清扫偏好弹窗，按钮消失效果
     */
    private View mDisableView;
    /**
     * A single thread runs map-handling tasks one at a time in submission order, so they never
     * overlap.
     */
    private ExecutorService HandleMapThread = Executors.newSingleThreadExecutor();
    String preGifName = "";
    private Timer mGetMapTimer;
    private GifDrawable gifFromAssets = null;
    /**
     * true allows a Wi-Fi prompt. false means one is already up, which blocks a second.
     */
    public boolean NoWifiFlag = true;//是否弹出了提示wifi的弹窗  true 为没有弹窗也就是可以弹窗 false就是已经有弹窗了 如果已经有菊花的话就不让再弹窗了
    private Dialog promptDialog = null;
    private boolean mIsClickWall = false;
    private Dialog userKickoutDialog;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_rl_more_quiet://勿扰模式
                    setQuietHours();
                    break;
                case R.id.home_rl_more_twice://是否二次拖地
                    // Toggling twice-mopping always appends "2". When it is off, only prompt
                    // dialog 7 is shown and nothing is sent. When it is on, "0" is appended and
                    // command 3044 is sent.
                    List<String> params = NativeCallerImpl.getInstance().getListParams();
                    params.add("2");
                    // Set before sending so later handling can tell which setting the reply
                    // belongs to. The values seen here are 1 for clean preference, 2 for voice and
                    // 4 for twice-mopping.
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
                    // The cached flag defaults to 0 when absent, so only a stored 1 leads to the
                    // upgrade dialog.
                    int newVersion = SharedPreferenceUtil.getFromCache(ActivityHomeNew.this, "cleanRobot", "newVersion", 0);
                    if (newVersion == 1) {
                        // Sent through mhandler so the dialog opens from the same handler path as
                        // other notices.
                        mhandler.sendEmptyMessage(MSG_DEVICE_UPGRADE_);
                    } else {
                        RobotToast.getInsance().show(ActivityHomeNew.this.getString(R.string.the_latest_version));
                    }
                    break;
                // This item sets MODEL_SCREW_CLEAN, not MODEL_POINT_CLEAN.
                case R.id.home_rl_more_puntual://定点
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
                    // The current clean is stopped before manual control opens.
                    stopClean();
                    Intent intent_manual = new Intent(ActivityHomeNew.this, ActivityDeviceManualControl.class);
                    startActivity(intent_manual);
                    break;
                case R.id.home_rl_more_loc://定位
                    // No parameters are sent with command 3040.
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
                    setVoiceStatus();
                    paramsSettingFlag = 2;
                    break;
                /************清洁偏好设置************/
                case R.id.home_rl_pop_eco://节能
                    // The three preference items map to each other in reverse. Eco sends level 1,
                    // position 0, mEcoMode 2. Normal sends 2, 1, 1. Powerful sends 3, 2, 0.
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
    /**
     * A per-instance zero rectangle of the same length as RECT_CLEAR, kept separate from the
     * static array.
     */
    private float[] clearRect = {0f,0f,0f,0f,0f,0f,0f,0f};
    private boolean isDeleteRect = false;
    private boolean saveFlag = false;
    private int addnum = 0;
    private boolean mIsMapInit;
    private boolean mIsSaveArea;
    private boolean mIsClickArea;
    private int cleanPerference;
    private int repeatClean;

}
