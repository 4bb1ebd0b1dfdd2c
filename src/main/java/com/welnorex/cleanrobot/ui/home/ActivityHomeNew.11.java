package com.welnorex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.views.CleanPreferencePopupWindow;
import com.welnorex.cleanrobot.views.MorePopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Home screen of the robot app. The static mCurrentModel decides what the buttons and the back key
 * do. Timer, dialogs, receiver and map executor are released in onStop/onDestroy.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {

    private static final String TAG =  "Robot/" + ActivityHomeNew.class.getSimpleName();

    private CleanPreferencePopupWindow cleanPreferencePopupWindow;
    public ImageView home_iv_back;
    private ImageView home_iv_clean;
    public ImageView home_iv_menu;
    private LinearLayout home_ll_mode;
    private LinearLayout home_ll_plan;
    private LinearLayout home_ll_vwall_plan;
    public FrameLayout home_map;
    private TextView home_tv_charge;
    private TextView home_tv_clean;
    public TextView home_tv_clean_mode;
    private int lastWorkMode;
    private Timer mGetMapTimer;
    private TimerTask mTask;
    private MorePopupWindow moreWindow;
    private MyDialog myDialog;
    private Dialog progressDialog;
    private Dialog showTipsNetDialog;
    String preGifName;
    private GifDrawable gifFromAssets;
    public boolean NoWifiFlag;
    private Dialog promptDialog;

    private int currentAutoCleanStatus = 0;//当前清扫状态
    /**
     * Static, so it outlives this instance. onDestroy puts it back to 1. Values used here: 1 goes
     * with the auto-clean label, 3 with the navigation label, 5 with the area-clean label; 2, 4,
     * 6, 7 and 8 change only what back does.
     */
    public static int mCurrentModel = 1;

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
                mCurrentModel = 3;
                if (mCurrentModel == 3 && mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel, true);
                }
                if (mGlobalView != null) {
                    mGlobalView.setCleanModel(mCurrentModel);
                }
            }
        });
    }


    private void doParseWallData() {
        // A missing or failed response only requests the data again. The cache and view are not
        // touched until a good reply arrives.
        if (rsp == null || rsp.getResult() != 0) {
            /*
             * 虚拟墙数据未获取到
             */
            NativeCaller.DeviceGetVirwallData();

        } else {
            // Each list entry fills a fixed float[8], so it holds at most four points. A fifth
            // point throws ArrayIndexOutOfBoundsException, and fewer points leave trailing zeros.
            int VirwallCount = rsp.getInfo().get("VirwallCount").getAsInt();
            // With a count of 0, wallId and wallInfo keep their earlier contents and are passed to
            // the view with count 0.
            if (VirwallCount > 0) {
                JsonArray VirwallList = rsp.getInfo().get("VirwallList").getAsJsonArray();
                //clear Vector - new wall data
                AppCache.wallInfo.removeAllElements();
                AppCache.wallId.removeAllElements();
                if(VirwallList.size()>0){
                    for (JsonElement jsonElement2 : VirwallList) {
                        // Reset for each wall. For example, points (1,2),(3,4) give
                        // [1,2,3,4,0,0,0,0].
                        int i = 0;
                        JsonObject VirwallObj = jsonElement2.getAsJsonObject();
                        AppCache.wallId.add(VirwallObj.get("Virwallid").getAsInt());
                        JsonArray VirwallInfo = VirwallObj.get("Virwallinfo").getAsJsonArray();// 用户返回的区域内的坐标信息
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
                mGlobalView.updateVWallData(true, VirwallCount, AppCache.wallId, AppCache.wallInfo);
                mGlobalView.setCleanModel(mCurrentModel);
            }


        }
    }
    private boolean saveFlag = false;
    private void doSaveWallData() {
        // Both branches post to the native handler. saveFlag is cleared in each, so another save
        // is only possible after the result has been handled.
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

                    // A lastWorkMode of 1 restarts auto cleaning after the walls are saved.
                    if (lastWorkMode == 1) {
                        NativeCaller.DeviceAutoClean(AppCache.did, 1);
                    }
                    if(mGlobalView!=null){
                        mGlobalView.setVWallResult(true);
                    }
                    saveFlag = false;
                    // A zero delay still queues this behind the current message, so the UI reset
                    // runs after setVWallResult.
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                RobotToast.getInsance().show(getString(R.string.vwall_mage_save_success));
                                // The wall data is fetched again only while the progress dialog is
                                // still shown, so a dialog dismissed in onDestroy stops the
                                // request.
                                NativeCaller.DeviceGetVirwallData();
                            }
                            mCurrentModel = 1;
                            if (mGlobalView != null)
                                mGlobalView.setAreaEdit(false);
                            mGlobalView.setCleanModel(mCurrentModel, false);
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

    private void doParseAreaInfo() {

        if (rsp == null || rsp.getResult() != 0) {
            /*
             * 区域数据未获取到
             */
            NativeCaller.DeviceGetAreaCleanInfo();
        } else {
            // Final so the UI runnable below can read it.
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
                        // The area data reuses the wall caches, so after this wallId holds repeat
                        // counts and wallInfo holds area corners. The four-point limit applies
                        // here too.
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when the data arrived. Area data that
                    // lands after the user left area mode is cached but not drawn.
                    if (mCurrentModel != 5) {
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

    private ImageView home_button_mode_area;
    private TextView home_button_mode_area_tv;
    private ImageView home_button_mode_point;
    private TextView home_button_mode_point_tv;
    private ImageView home_iv_mode_area_choose;
    private TextView home_tv_mode_area_choose;

    @Override
    public void onBackPressed() {
        // Each in-progress mode asks for confirmation through showPromptDialog with its own code
        // instead of leaving at once.
        if (mCurrentModel == 3 || mCurrentModel == 2) {
            showPromptDialog(5);

        } else if (mCurrentModel == 8) {
            showPromptDialog(2);

        } else if (mCurrentModel == 6) {
            showPromptDialog(3);

        } else if (mCurrentModel == 7) {
            showPromptDialog(4);

        } else if (mCurrentModel == 4) {
            // Unsaved wall edits ask whether to save. Otherwise auto cleaning is resumed if
            // lastWorkMode is 1, and the screen returns to mode 1.
            if (mGlobalView != null && mGlobalView.isChangeWall()) {
                showIsSaveWallDialog();
            } else {
                if (lastWorkMode == 1) {
                    NativeCaller.DeviceAutoClean(AppCache.did, 1);
                }
                home_ll_plan.setVisibility(View.VISIBLE);
                home_ll_vwall_plan.setVisibility(View.GONE);
                mCurrentModel = 1;
                if (mGlobalView != null)
                    mGlobalView.setCleanModel(mCurrentModel, false);
                home_tv_clean_mode.setText(R.string.clean_auto);
                home_ll_mode.setVisibility(View.VISIBLE);
                home_iv_menu.setVisibility(View.VISIBLE);
                home_iv_back.setVisibility(View.GONE);
            }
        } else if (mCurrentModel == 5) {
            // While the wall plan bar is shown, back leaves the edit panel but stays in mode 5.
            // The area-edit button is shown again.
            if(home_ll_vwall_plan.getVisibility()==View.VISIBLE) {
                if (mGlobalView.isChangeWall()) {
                    showIsSaveWallDialog();
                } else {
                    home_ll_plan.setVisibility(View.VISIBLE);
                    home_ll_vwall_plan.setVisibility(View.GONE);
                    mCurrentModel = 5;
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
            // Outside any special mode, back sends the user to the launcher instead of finishing,
            // so this activity stays alive.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    private boolean notSupportKeyCodeBack() {
        return "3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL) || "3GC101".equals(Build.MODEL);
    }

    private int workStatus;
    private boolean mIsClickWall;
    private boolean mIsClickArea ;

    @Override
    protected void onStop() {
        // Reset so click and status state from before the stop does not carry over when the user
        // returns.
        workStatus = -1;
        mIsClickWall = false;
        mIsClickArea = false;
        super.onStop();
        cancelGetMapTimer();
        Log.e(TAG, "onStop: activityHome stop");
        // The map caches are written on the io scheduler so disk work stays off the main thread.
        // Null or empty caches are not written.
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

    private NetChangeBroadcast mNetChangeBroadcast;


    //注册网络状态接收广播
    private void registerNetworkReceiver() {
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        // The listener is set on every call, including when the receiver already exists from an
        // earlier registration.
        mNetChangeBroadcast.setNetEventListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetChangeBroadcast, filter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            // The listener is cleared before unregistering, so a broadcast already being delivered
            // no longer calls back into this activity.
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregisterReceiver Exception", e);
            }
        }
    }


    /**
     * A cancelled Timer cannot be scheduled again, so the fields are nulled and a fresh timer is
     * needed. A second call does nothing.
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

    @Override
    protected void onDestroy() {
        // The receiver is removed first so network events cannot reach views that are being torn
        // down.
        unregisterNetworkReceiver();
        //清除标志位
        mRefreshMapFlag = false;
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }

        // Dialogs and popups are dismissed before the activity is destroyed so their windows are
        // not left attached.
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
        // The GL view is shut down before super.onDestroy.
        if (mGlobalView != null) {
            mGlobalView.onDestroy();
        }
        super.onDestroy();
        Log.d(TAG, "  ActivityHome  onDestroy");


        NoWifiFlag = true;
        workStatus = -1;
        preGifName = "";

        // After super.onDestroy the view is still put back in mode 1, real-time map pulling is
        // called with 0, and the map container is emptied.
        if (mGlobalView != null) {
            //清除模式
            mGlobalView.setCleanModel(1,false);
            NativeCaller.PullCleanRealMapData(0);
            if (home_map.getChildCount() != 0) {
                home_map.removeAllViews();
            }
        }
        if (HandleMapThread != null) {
            // shutdownNow interrupts running map tasks and drops queued ones.
            HandleMapThread.shutdownNow();
            HandleMapThread = null;
        }


        msg_map = null;

        currentAutoCleanStatus = 0;
        // Static state is reset here because the next instance would otherwise start in the last
        // mode.
        mCurrentModel = 1;
        System.gc();
    }

    private byte[] cacheGlobal;
    private byte[] cacheCharge;
    private boolean mRefreshMapFlag;
    private GlobalView mGlobalView;
    private ExecutorService HandleMapThread;
}
