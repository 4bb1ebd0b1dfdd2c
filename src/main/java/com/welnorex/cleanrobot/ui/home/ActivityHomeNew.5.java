package com.welnorex.cleanrobot.ui.home;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import java.util.Arrays;

public class ActivityHomeNew extends BaseActivity implements View.OnClickListener, NetChangeBroadcast.NetEvent {

    private static final String TAG = "Robot/" + ActivityHomeNew.class.getSimpleName();

    public static int mCurrentModel = 1;

    private boolean mIsMapInit = false;

    private int currentDeviceWorkStatus;
    //全局地图缓存
    private byte[] cacheGlobal;
    private byte[] cacheCharge;

    private GlobalView mGlobalView;
    private LinearLayout home_ll_vwall_plan;
    private ImageView home_iv_wall_save, home_iv_wall_add;

    // Routes a map command received from the device to the matching update on the map view.
    private void ParseCMDMsg(final int MsgType, byte[] bytes, GlobalView globalView) {
        // bytes must not be null, because this log reads its length for every message type before
        // dispatch.
        Log.d(TAG, "ParseCMDMsg: ActivityHome    cmd = " + MsgType + "   , bytes.length = " + bytes.length);
        // Message types with no case here are ignored without a log.
        switch (MsgType) {
            case 4001:
                Log.e(TAG, "mapHead.mapData UpdateGlobalMap currentDeviceWorkStatus = " + currentDeviceWorkStatus + " bytes length = " + bytes.length);
                cancelGetMapTimer();
                // A model other than 1, 5 or 3 gets no follow-up request or dialog change after a
                // full map.
                if (mCurrentModel == 1) {
                    NativeCaller.DeviceGetVirwallData();
                } else if (mCurrentModel == 5) {
                    // Model 5 marks the map ready here, and only on a full-map message.
                    mIsMapInit = true;
                    NativeCaller.DeviceGetAreaCleanInfo();
                } else if (mCurrentModel == 3) {
                    dismissProgressDialog();
                }

                // In model 5 the wall-plan controls become fully opaque and clickable only once a
                // full map has arrived.
                if (mCurrentModel == 5) {
                    home_ll_vwall_plan.setAlpha(1.0f);
                    home_iv_wall_save.setOnClickListener(this);
                    home_iv_wall_add.setOnClickListener(this);
                }

                // The listener is replaced on every full-map message, so only the latest one
                // receives callbacks.
                globalView.setMapDataParseListener(new MapDataParseListener() {
                    @Override
                    public void isGetGlobalData(boolean is_get) {
                        if (is_get) {
                            // Posted to the native caller's handler, so the rectangle is shown on
                            // that handler's thread rather than inside the callback.
                            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is re-read when the runnable runs, not captured
                                    // from globalView, so a cleared view is skipped.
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
                        getGlobalMapData(4);
                    }
                });
                Log.d(TAG, "ParseCMDMsg:   UpdateGlobalMap  更新全图");
                globalView.updateGlobalMap(bytes);
                // This keeps a reference to the caller's array, not a copy, so later writes to
                // that array show up in the cache.
                cacheGlobal = bytes;
                break;
            case 4002:
                // Until the map is initialized, incremental updates are dropped rather than
                // queued, and the fetch timer keeps running.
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
            case 4005:
                if (globalView.isMapInitialized()) {
                    cancelGetMapTimer();
                    globalView.updateNavigationPose(bytes);
                }
                break;
            // Unlike 4005, this cancels the timer even when the map is not yet initialized, and
            // drops the pose without a log.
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
                cancelGetMapTimer();
                Log.d(TAG, "ParseCMDMsg: startGetMap DEVICE_MAP_RESET TYPE_GLOBAL_MAP");
                // Models 3 and 5 reset with false and re-fetch with 6; every other model resets
                // with true and re-fetches with 1.
                if (mCurrentModel == 3 || mCurrentModel == 5) {
                    globalView.resetMap(false);
                    getGlobalMapData(6);
                } else {
                    globalView.resetMap(true);
                    getGlobalMapData(1);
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
                    globalView.updateHisttoryCoverMap(bytes);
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
                    // The cache changes only while the map is initialized, so it may hold an
                    // earlier charge position.
                    cacheCharge = bytes;
                }
                break;
        }
    }
}
