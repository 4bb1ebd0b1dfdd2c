/*
 * Wraps one GlobalView map view: it creates the view, attaches it to a layout, forwards editing
 * and listener calls to it, and turns the robot's binary map packets into update calls on it.
 * Packets given to parseMapData are queued onto the view's render thread. There parseCMDMsg routes
 * them by command code, and global-map packets are decompressed and read section by section under
 * a 16-bit mask. The map head section sets mMapHeadId, and the later sections are applied only
 * when their own map head id equals it. Most public methods do nothing, or return 0 or false,
 * until initMapView has created the view.
 */
package com.quadanex.drawmap.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.quadanex.drawmap.bean.AreaListInfo;
import com.quadanex.drawmap.bean.HistoryHeadInfo;
import com.quadanex.drawmap.bean.HistoryPoseInfo;
import com.quadanex.drawmap.bean.MapHeadInfo;
import com.quadanex.drawmap.bean.RobotChargeInfo;
import com.quadanex.drawmap.bean.RobotPoseInfo;
import com.quadanex.drawmap.bean.SpotInfo;
import com.quadanex.drawmap.bean.StatusInfo;
import com.quadanex.drawmap.view.GlobalView;
import com.mivevo.common.ViewDataCommon;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Vector;

public class DrawMapApi {
    private static final String TAG = "DrawMapApi";

    /**
     * parseCMDMsg acts only on MAP_GET_GLOBAL_INFO, MAP_PUSH_GLOBAL_INFO, MAP_PUSH_POSITION_INFO
     * and MAP_PUSH_CHARGE_POSITION_INFO, so any of the DEVICE_* codes below reach its default
     * branch and are dropped.
     */
    public static final int DEVICE_MAP_GLOBAL_DATA = 0xFA1;
    public static final int DEVICE_MAP_LIDAR_DATA = 0xFA2;
    public static final int DEVICE_MAP_POSITION_DATA = 0xFA3;
    public static final int DEVICE_MAP_PATH_DATA = 0xFA4;
    public static final int DEVICE_MAP_NAVIGATE_DATA = 0xFA5;
    public static final int DEVICE_MAP_ROBOT_HISTORY = 0xFA6;
    public static final int DEVICE_MAP_RESET = 0xFA7;
    public static final int DEVICE_COVER_PATH = 0xFA8;
    public static final int DEVICE_ROBOT_HISTORY_EXT = 0xFA9;
    public static final int DEVICE_LOCAL_DATA_EXT = 0xFAA;
    public static final int DEVICE_COVER_PATH_EXT = 0xFAB;
    public static final int DEVICE_MAP_CHARGE_POSITION = 0xFAC;
    public static final int DEVICE_MAP_NAVIGATION_POSE = 0xFAD;
    public static final int DEVICE_MAP_ROBOT_HISTORY_POSE = 0xFAE;

    public static final int MAP_GET_GLOBAL_INFO = 0xFAF;//获取全局地图
    public static final int MAP_PUSH_GLOBAL_INFO = 0xFB0;//扫地机推送全局地图
    public static final int MAP_PUSH_POSITION_INFO = 0xFB1;//扫地机推送当前位置
    public static final int MAP_PUSH_COVER_INFO = 0xFB2;//扫地机推送清扫覆盖信息
    public static final int MAP_PUSH_CHARGE_POSITION_INFO = 0xFB3;//扫地机推送充电桩位置

    /**
     * addCleanArea and addWallArea create a new area only while fewer than this many exist, so
     * with 10 present nothing is added.
     */
    public static final int MAX_AREA_NUM = 10;

    /**
     * Bit flags tested against the mask that starts a decompressed global packet; a set bit means
     * that section is present. Sections are read in the order of the calls in parseGlobalInfo, not
     * in bit order, so MAP_STATUS (0x0001) comes before MAP_DATA (0x0002), and MAP_WALL (0x0010)
     * before MAP_AREA (0x0020).
     */
    public static final int MAP_DATA = 0x0002;  //地图大小等决定地图绘制区域和精度的信息
    public static final int MAP_STATUS = 0x0001;  //地图状态信息
    public static final int MAP_HISTORY = 0x0004; //清扫轨迹信息
    public static final int MAP_CHARGE = 0x0008;  //充电站信息
    public static final int MAP_AREA = 0x0020; //鬼墙信息
    public static final int MAP_WALL = 0x0010;    //虚拟墙信息
    public static final int MAP_SPOT = 0x0040;    //记忆点信息
    public static final int MAP_ROBOT = 0x0080;   //扫地机位置信息

    public static final int MAP_SPOT_MEMORY = 0x0200;    //记忆点信息
    public static final int MAP_AREA_MEMORY = 0x0100;    //鬼墙信息

    /**
     * MAP_DATA_ALL sets all eight section bits; MAP_DATA_AREA adds 0x0100 and MAP_DATA_SPOT adds
     * 0x0200 on top of them.
     */
    public static final int MAP_DATA_ALL = 0x00FF;//解析全部信息
    public static final int MAP_DATA_AREA = 0x01FF;//解析地图和用户圈区域
    public static final int MAP_DATA_SPOT = 0x02FF;

    private GlobalView mGlobalView;
    private MapListener mMapListener;
    private StatusListener mStatusListener;

    /**
     * Stays -1 until a map head section is parsed; history, charge, wall, area, spot and robot
     * sections whose map head id differs from it are ignored.
     */
    private int mMapHeadId = -1;
    /**
     * Written only by parseHistoryHead, and only when the history section matches the current map
     * head.
     */
    private int mPoseId;
    /**
     * Holds the status from the latest global packet, or null when that packet had no status
     * section.
     */
    private StatusInfo mStatusInfo;
    /**
     * Keeps the compressed packet as received, and is replaced only after it decompresses
     * successfully.
     */
    private byte[] mCacheGlobal;

    public interface StatusListener {
        void onStatusListener(StatusInfo statusInfo);
    }

    public interface MapListener {
        void onMapListener(int size);
    }

    public void setStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    public void setMapListener(MapListener mapListener) {
        mMapListener = mapListener;
    }

    /**
     * Like the other listener setters, this only forwards when the view exists, so a listener set
     * before initMapView is silently lost.
     */
    public void setRobotPoseDetectListener(GlobalView.RobotPoseDetectListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setRobotPoseDetectListener(listener);
        }
    }

    public void setSpotDetectListener(GlobalView.SpotDetectListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setSpotDetectListener(listener);
        }
    }

    public void setDeleteVWallRectListener(GlobalView.DeleteVWallRectListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setDeleteVWallRectListener(listener);
        }
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setMapDataParseListener(listener);
        }
    }
    public DrawMapApi() {

    }

    /**
     * 初始化地图视图，将视图添加到传入的布局中
     */
    public void initMapView(Context context, FrameLayout frameLayout) {
        // The same view is reused, so calling initMapView again moves the existing view into the
        // new layout. If the view is still attached to another layout, addView throws, because a
        // child can have only one parent.
        if (mGlobalView == null) {
            mGlobalView = new GlobalView(context);
        }

        // Empties the layout first, so the map view ends up as its only child.
        if (frameLayout.getChildCount() != 0) {
            frameLayout.removeAllViews();
        }
        frameLayout.addView(mGlobalView);
    }

    public GlobalView getGlobalView(){
        return mGlobalView;
    }
    /**
     * 获取当前地图操作模式，用于区分当前是编辑模式还是正常模式等等。
     */
    public int getEventMode() {
        // Has no null check, so it must not be called before initMapView;
        // userGetSettingNavigationPose and getAreaData have the same precondition.
        return mGlobalView.getEventMode();
    }


    /**
     * 重置地图
     */
    public void resetMap() {


        LogUtils.i(TAG, "resetMap");

        if (mGlobalView != null) {
            mGlobalView.resetMap();
        }


    }

    public void clearMd5() {
        LogUtils.i(TAG, "clearMd5");
        if (mGlobalView != null) {
            mGlobalView.clearMd5();
        }
    }
    /**
     * 在地图初始化之后调用。解析在地图视图的渲染线程中执行。
     * @param rs_cmd 地图数据的 cmd
     * @param buf cmd 对应的原始数据，直接传入，不需要对 byte[] 进行其他操作
     */
    public void parseMapData(final int rs_cmd, final byte[] buf) {
        // Packets that arrive before initMapView are discarded, not buffered.
        if (mGlobalView == null){
            return;
        }

        // The runnable reads buf later on the render thread, so the caller must not change the
        // array after this call returns.
        mGlobalView.queueEvent(new Runnable() {
            @Override
            public void run() {
                parseCMDMsg(rs_cmd , buf ,mGlobalView);
            }
        });
    }

    /**
     * 设置视图背景图
     * @param drawable 背景图片
     */
    @TargetApi(16)
    @SuppressWarnings("deprecation")
    public void setBackground(Drawable drawable){
        // View.setBackground exists only from API 16, which the annotation declares.
        if ( mGlobalView != null){
            mGlobalView.setBackground(drawable);
        }
    }


    public void setCurrentCleanMode( int cleanModel, boolean show){
        if ( mGlobalView != null){
            mGlobalView.setCleanMode(cleanModel, show);
        }
    }

    /**
     * 设置区域编辑模式
     * @param edit
     */
    public void setEdit(boolean edit) {
        if (mGlobalView != null) {
            mGlobalView.setAreaEdit(edit);
        }
    }

    /**
     * 获取鬼墙或虚拟墙数量
     * @param isWall 区分鬼墙和虚拟墙，true 为虚拟墙
     * @return 数量，地图视图不存在时为 0
     */
    public int getAreaNumber(boolean isWall) {
        if (mGlobalView != null) {
            return mGlobalView.getAreaNumber(isWall);
        }
        return 0;
    }

    /**
     * 清空所有的区域和墙面
     */
    public void clearAreaMap() {
        if ( mGlobalView !=null) {
            mGlobalView.clearAllAreaMap();
        }
    }

    /**
     * 创建一个鬼墙或虚拟墙
     * @param isWall 区分鬼墙和虚拟墙，true 为虚拟墙
     * @param type 墙的类型
     */
    public void createRectMap(boolean isWall, int type) {
        if (mGlobalView != null) {
            mGlobalView.addVWallRect(isWall, type);
        }
    }

    /**
     * 修改鬼墙区域或虚拟墙片区
     * @param isWall 区分鬼墙和虚拟墙，true 为虚拟墙
     * @param areaNum 区域数量
     * @param wayPointIds 航路点id数组
     * @param typeOptions 类型选项数组
     * @param wayPoints 航路点数组
     */
    public void updateAreaData(boolean isWall, int areaNum, Vector<Integer> wayPointIds,
                               Vector<Integer> typeOptions, Vector<float[]> wayPoints){
        if(mGlobalView !=null){
            mGlobalView.updateAreaData(isWall,areaNum, wayPointIds,typeOptions, wayPoints);
        }
    }

    public void setShowArea(boolean show) {
        if (mGlobalView !=null) {
            mGlobalView.setShowArea(show);
        }
    }

    /**
     * 鬼墙状态是否修改过， true 修改过
     */
    public boolean isChangeArea() {
        if (mGlobalView != null) {
            return mGlobalView.isChangeArea();
        }
        return false;
    }

    /**
     * 还原鬼墙，虚拟墙
     */
    public void restoreWall() {
        if (mGlobalView != null) {
            mGlobalView.restoreArea();
        }
    }

    public void setShowArea() {}

    /**
     * 判断地图是否已经初始化
     * @return true 已初始化， false 还未初始化。
     */
    public boolean isMapInitialized() {
        if (mGlobalView != null) {
            return mGlobalView.isMapInitialized();
        }
        return false;
    }

    /**
     * 清除导航点
     */
    public void clearNavigationPose() {
        if (mGlobalView !=null) {
            mGlobalView.clearNavigationPose();
        }
    }

    /**
     * 添加一个禁扫区，数量未达到上限时创建新区域并进入编辑模式
     * @return 添加前的区域个数，地图视图不存在时为 0
     */
    public int addCleanArea(boolean isSelectMode) {
        if (mGlobalView == null) {
            return 0;
        }
        // isSelectMode is passed on as the isWall flag, and the type is always 1. With 9 areas,
        // one is created and 9 is returned; with 10, nothing is created and 10 is returned. A
        // result below MAX_AREA_NUM therefore means an area was added.
        int areaNumber = mGlobalView.getAreaNumber(isSelectMode);
        if (areaNumber < MAX_AREA_NUM) {
            createRectMap(isSelectMode, 1);
            setEdit(true);
        }
        return areaNumber;
    }

    /**
     * 添加一面墙，数量未达到上限时创建新墙并进入编辑模式
     * @return 添加前的墙个数，地图视图不存在时为 0
     */
    public int addWallArea(boolean isSelectMode, int type) {
        if (mGlobalView == null) {
            return 0;
        }
        // Same rule as addCleanArea, but with the type chosen by the caller.
        int areaNumber = mGlobalView.getAreaNumber(isSelectMode);
        if (areaNumber < MAX_AREA_NUM) {
            createRectMap(isSelectMode, type);
            setEdit(true);
        }
        return areaNumber;
    }

    public float[] userGetSettingNavigationPose(){
        return mGlobalView.getSettingNavigationPose();
    }

    public Vector<float[]> getAreaData() {
        return mGlobalView.getAreaData();
    }

    private void parseCMDMsg(int rs_cmd, byte[] bytes, GlobalView glSurfaceView) {
        // A null buf throws here on the render thread, before the switch is reached.
        LogUtils.w(TAG, "parseCMDMsg: cmd = " + rs_cmd + "   , bytes.length = " + bytes.length);
        switch (rs_cmd) {
            case MAP_GET_GLOBAL_INFO:
            case MAP_PUSH_GLOBAL_INFO:
                // Catches the OutOfMemoryError that a large map can raise, so it does not escape
                // the queued runnable.
                try {
                    parseGlobalInfo(bytes);
                } catch (OutOfMemoryError error) {
                    LogUtils.e(TAG, "parseGlobalInfo : " + error);
                }
                break;
            case MAP_PUSH_POSITION_INFO://实时位置
                // Position and charge packets are ignored until a global map has initialized the
                // view.
                if (glSurfaceView.isMapInitialized()) {
                    // Copies the packet into a direct buffer in native byte order and rewinds it
                    // to 0, so RobotPoseInfo reads from the first byte. Calling position through
                    // the Buffer type avoids binding to the covariant ByteBuffer.position added in
                    // Java 9, which older runtimes lack.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
                    buffer.order(ByteOrder.nativeOrder());
                    ((Buffer) buffer.put(bytes)).position(0);
                    RobotPoseInfo robotPoseInfo = new RobotPoseInfo(buffer);
                    glSurfaceView.updateRobot(robotPoseInfo);
                }
                break;
            case MAP_PUSH_CHARGE_POSITION_INFO:
                if (glSurfaceView.isMapInitialized()) {
                    // Unlike the charge section of a global packet, this passes the raw bytes
                    // straight to the view without building a RobotChargeInfo.
                    glSurfaceView.updateChargePosition(bytes);
                }
                break;
            default:
                break;
        }
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public byte[] getCacheGlobal() {
        return mCacheGlobal;
    }

    /**
     * Also public, so it can be called directly off the render thread. If decompression returns
     * null or runs out of memory, it returns early and leaves the cache and all parsed state
     * unchanged.
     */
    public void parseGlobalInfo(byte[] cacheGlobal) {
        byte[] bytes = null;
        try {
            bytes = ViewDataCommon.uncompress(cacheGlobal);
        } catch (OutOfMemoryError error) {
            LogUtils.e(TAG,"parseGlobalInfo OutOfMemoryError",error);
        }

        if (bytes == null) {
            return;
        }
        mCacheGlobal = cacheGlobal;

        LogUtils.i(TAG, "parseGlobalInfo bytes.length" + " = " + bytes.length);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.order(ByteOrder.nativeOrder());
        ((Buffer) buffer.put(bytes)).position(0);

        // getShort is signed, but sign extension only sets the high bits, so the flag tests still
        // hold. For example, 0x80FF reads as -32513, and -32513 & 0x0001 gives 1, which is greater
        // than 0.
        int mask = buffer.getShort();
        LogUtils.w(TAG, "parseGlobalInfo mask : " + mask);
        // All sections share one buffer position, and each constructor consumes its own bytes. A
        // section dropped for a mismatched id has still been read, so the next section starts in
        // the right place. An exception skips the remaining sections but keeps those already
        // applied.
        try {
            parseStatus(mask, buffer);
            parseMapHead(mask, buffer);
            parseHistoryHead(mask, buffer);
            parseRobotCharge(mask, buffer);
            parseWallList(mask, buffer);
            parseAreaList(mask, buffer);
            parseSpot(mask, buffer);
            parseRobotPose(mask, buffer);
        }catch (Exception e) {
            LogUtils.e(TAG,"parseGlobalInfo Exception",e);
        }

        // A render is requested even when parsing stopped partway, so partial updates are drawn.
        mGlobalView.requestRender();
    }

    private void parseStatus(int mask, ByteBuffer buffer) {
        // When the status section is absent, the cached status is cleared but the status listener
        // is not called.
        if ((mask & MAP_STATUS) > 0) {
            StatusInfo statusInfo = new StatusInfo(buffer);
            LogUtils.i(TAG, "StatusInfo" + " -> " + statusInfo);
            mStatusInfo = statusInfo;
            if (mStatusListener != null) {
                mStatusListener.onStatusListener(statusInfo);
            }
        } else {
            mStatusInfo = null;
        }
    }

    private void parseMapHead(int mask, ByteBuffer buffer) {
        if ((mask & MAP_DATA) > 0) {
            MapHeadInfo mapHeadInfo = new MapHeadInfo(buffer);
            LogUtils.i(TAG, "MapHeadInfo" + " -> " + mapHeadInfo);
            // Set before the later sections are compared to it, so a packet whose sections carry
            // the same id as its own map head is applied in a single pass.
            mMapHeadId = mapHeadInfo.getMapHeadId();
            int sizeX = mapHeadInfo.getSizeX();
            int sizeY = mapHeadInfo.getSizeY();
            float maxX = mapHeadInfo.getMaxX();
            float maxY = mapHeadInfo.getMaxY();
            float minX = mapHeadInfo.getMinX();
            float minY = mapHeadInfo.getMinY();
            float resolution = mapHeadInfo.getResolution();
            byte[] map = mapHeadInfo.getMap();
            mGlobalView.updateGlobalMap(sizeX, sizeY, maxX, maxY, minX, minY, resolution, map);
            // Area display is switched on only once the view reports itself initialized after this
            // update.
            if (isMapInitialized()) {
                setShowArea(true);
            }
        }
    }

    private void parseHistoryHead(int mask, ByteBuffer buffer) {
        if ((mask & MAP_HISTORY) > 0) {
            HistoryHeadInfo historyHeadInfo = new HistoryHeadInfo(buffer);
            LogUtils.i(TAG, "HistoryHeadInfo" + " -> " + historyHeadInfo);
            // mPoseId and the drawn path keep their old values when the ids differ.
            if (mMapHeadId != historyHeadInfo.getMapHeadId()) {
                return;
            }
            List<HistoryPoseInfo> pathInfo = historyHeadInfo.getHistoryPoseInfo();
            mGlobalView.updateHistoryPath(pathInfo);
            mPoseId = historyHeadInfo.getPoseId();
        }
    }

    private void parseRobotCharge(int mask, ByteBuffer buffer) {
        if ((mask & MAP_CHARGE) > 0) {
            RobotChargeInfo chargeInfo = new RobotChargeInfo(buffer);
            LogUtils.i(TAG, "RobotChargeInfo" + " -> " + chargeInfo);
            if (mMapHeadId != chargeInfo.getMapHeadId()) {
                return;
            }
            mGlobalView.updateChargePosition(chargeInfo);
        }
    }

    private void parseWallList(int mask, ByteBuffer buffer) {
        if ((mask & MAP_WALL) > 0) {
            AreaListInfo wallListInfo = new AreaListInfo(buffer);
            LogUtils.i(TAG, "WallListInfo" + " -> " + wallListInfo);
            if (mMapHeadId != wallListInfo.getMapHeadId()) {
                return;
            }
            // Virtual walls go through with isWall set to true, and ghost-wall areas go through
            // with false in parseAreaList.
            updateAreaData(true, wallListInfo);
        }
    }

    private void parseAreaList(int mask, ByteBuffer buffer) {
        if ((mask & MAP_AREA) > 0) {
            AreaListInfo areaListInfo = new AreaListInfo(buffer);
            LogUtils.i(TAG, "AreaListInfo" + " -> " + areaListInfo);
            if (mMapHeadId != areaListInfo.getMapHeadId()) {
                return;
            }
            updateAreaData(false, areaListInfo);
        }
    }

    private void parseSpot(int mask, ByteBuffer buffer) {
        if ((mask & MAP_SPOT) > 0) {
            SpotInfo spotInfo = new SpotInfo(buffer);
            LogUtils.i(TAG, "SpotInfo" + " -> " + spotInfo);
            if (mMapHeadId != spotInfo.getMapHeadId()) {
                return;
            }
            mGlobalView.updateNavigationPose(spotInfo);
        }
    }

    private void parseRobotPose(int mask, ByteBuffer buffer) {
        if ((mask & MAP_ROBOT) > 0) {
            RobotPoseInfo robotPoseInfo = new RobotPoseInfo(buffer);
            LogUtils.i(TAG, "RobotPoseInfo" + " -> " + robotPoseInfo);
            if (mMapHeadId != robotPoseInfo.getMapHeadId()) {
                return;
            }
            mGlobalView.updateRobotPosition(robotPoseInfo);
        }
    }

    /**
     * Interleaves each area's separate x and y arrays into [x0,y0,x1,y1,...]. With count 3,
     * x={1,2,3} and y={4,5,6} give {1,4,2,5,3,6}. Entry i of the three vectors describes the same
     * area. Arrays shorter than count throw ArrayIndexOutOfBoundsException, which
     * parseGlobalInfo's catch logs.
     */
    private void updateAreaData(boolean isWall, AreaListInfo listInfo) {
        int areaCount = listInfo.getAreaCount();
        List<AreaListInfo.AreaDataInfo> areaInfoList = listInfo.getAreaInfoList();
        Vector<Integer> wayPointIds = new Vector<>();
        Vector<Integer> typeOptions = new Vector<>();
        Vector<float[]> wayPoints = new Vector<>();
        for (AreaListInfo.AreaDataInfo areaDataInfo : areaInfoList) {
            int id = areaDataInfo.getId();
            int type = areaDataInfo.getType();
            int count = areaDataInfo.getCount();
            float[] x = areaDataInfo.getX();
            float[] y = areaDataInfo.getY();
            float[] coordinates = new float[count * 2];
            for (int i = 0; i < count; i++) {
                coordinates[i * 2] = x[i];
                coordinates[i * 2 + 1] = y[i];
            }
            wayPointIds.add(id);
            typeOptions.add(type);
            wayPoints.add(coordinates);
        }
        // Passes the count read from the packet, not the list size, to the public overload, which
        // does nothing when the view is absent.
        updateAreaData(isWall,areaCount,wayPointIds,typeOptions,wayPoints);
    }



    /**
     * 重置设置位置，调用此方法后，地图位置回到默认位置
     */
    public void resetLocation() {
        if (mGlobalView != null) {
            mGlobalView.resetLocation();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Detaches the view's three listeners before destroying it. The status and map listeners held
     * by this object are left set.
     */
    public void onDestroy() {
        if (mGlobalView != null) {
            mGlobalView.setMapDataParseListener(null);
            mGlobalView.setRobotPoseDetectListener(null);
            mGlobalView.setDeleteVWallRectListener(null);
            mGlobalView.onDestroy();
        }
    }
}
