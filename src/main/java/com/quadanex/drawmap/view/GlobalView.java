/*
 * Shows a cleaning map in an OpenGL ES 2 surface that redraws only when asked, and turns touch
 * gestures into panning, pinch zoom and map editing. The update methods take byte payloads or pose
 * beans from callers and decode them, by decompressing, by reading native-order floats, or by
 * skipping a payload whose MD5 matches the last one. They pass the results to the single
 * GlobalRender and then request a redraw. Touch handling keeps a drag or zoom mode across events;
 * while editing is on it sends moves and taps to the renderer's area, wall and spot editing
 * instead of panning. Caller-set listeners hear about map parsing and edit results, and onDestroy
 * drops them.
 */
package com.quadanex.drawmap.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.quadanex.drawmap.bean.HistoryPoseInfo;
import com.quadanex.drawmap.bean.RobotChargeInfo;
import com.quadanex.drawmap.bean.RobotPoseInfo;
import com.quadanex.drawmap.bean.SpotInfo;
import com.quadanex.drawmap.render.GlobalRender;
import com.mivevo.common.ViewDataCommon;
import com.mivevo.glview.BaseView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.MD5Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A GLSurfaceView-based BaseView. All drawing state lives in mRender, so every public update ends
 * by calling requestRender (directly or through updateRobot / updateChargePosition(byte[])) to get
 * a frame in RENDERMODE_WHEN_DIRTY.
 */
public class GlobalView extends BaseView implements SurfaceHolder.Callback {
    private static final String TAG = GlobalView.class.getSimpleName();
    private RobotPoseDetectListener mRobotPoseDetectListener;
    private SpotDetectListener mSpotDetectListener;
    private DeleteVWallRectListener mDeleteVWallRectListener;
    private MapDataParseListener mMapDataParseListener;
    public static final float MAX_SCALE = 5.5f;
    public static final float MIN_SCALE = 0.5f;
    /**
     * Static fields are shared by every instance, and each constructor or global-map update
     * overwrites them.
     */
    public static int mWindowWidth;
    public static int mWindowHeight;
    public static int mViewMaxOutLine;
    public static int mViewWidth = 0;
    public static int mViewHeight = 0;

    public static final int EVENT_NONE = 0;
    public static final int EVENT_DRAG = 1;
    public static final int EVENT_ZOOM = 2;

    /**
     * Set to true on every two-finger move; nothing in this class resets it.
     */
    public static boolean mNewTouchEvent = false;
    private int mCleanMode;
    /**
     * Holds one of EVENT_NONE, EVENT_DRAG or EVENT_ZOOM and is carried from one MotionEvent to the
     * next.
     */
    public int mEventMode = 0;
    /**
     * Event times of the down and up of a touch. Their difference decides whether a release counts
     * as a tap in spot mode.
     */
    private long mFirstPressTimer = 0;
    private long mSecondPressTimer = 0;
    private boolean mIsEdit = false;
    private Rect mRect;

    private PointF mPrePoint;
    private PointF mCurPoint;
    private PointF mPreOnePoint;
    private PointF mPreTwoPoint;
    private PointF mCurOnePoint;
    private PointF mCurTwoPoint;
    private GlobalRender mRender;

    /**
     * Hashes of the last accepted global and history cover payloads. The empty start value lets
     * the first payload through, and resetMap and clearMd5 restore it so that an identical payload
     * is drawn again.
     */
    private String mGlobalDataMd5;
    private String mHistoryDataMd5;

    public GlobalView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(255, 218, 219, 227));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts pixels to map units for resetLocation. For example, xdpi 360 gives 1/360 * 1.8
        // = 0.005.
        mScreenResolution = 1.f / dm.xdpi * 1.8f;
        LogUtils.i("CommonView", "dm.xdpi : " + dm.xdpi + ", mScreenResolution : " + mScreenResolution);

        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;

        mPrePoint = new PointF(0, 0);
        mCurPoint = new PointF(0, 0);
        mPreOnePoint = new PointF(0, 0);
        mPreTwoPoint = new PointF(0, 0);
        mCurOnePoint = new PointF(0, 0);
        mCurTwoPoint = new PointF(0, 0);

        mGlobalDataMd5 = "";
        mHistoryDataMd5 = "";

        // The config asks for 8 bits of red, green, blue and alpha with a 16-bit depth buffer and
        // no stencil; the translucent holder format lets the alpha show through.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // The last z-order call wins, so the surface stays on top.
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);
        mRender = new GlobalRender(context);
        // defaultTransform runs after setRenderer so that the renderer starts from its default pan
        // and zoom.
        setRenderer(mRender);
        setShowArea(false);
        // Nothing is drawn until requestRender is called, which is why each handler calls it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mRender.defaultTransform();
    }

    /**
     * Called from the ACTION_UP of a wall edit when updateRectPose reports a change for the robot
     * pose.
     */
    public interface RobotPoseDetectListener {
        void robotPoseDetect();
    }

    /**
     * Called after a tap places a navigation point in spot mode, or when a wall edit moves the
     * spot rectangle.
     */
    public interface SpotDetectListener {
        void spotDetect();
    }

    public interface DeleteVWallRectListener {
        void deleteVWallRect(int index);
    }

    public void setRobotPoseDetectListener(RobotPoseDetectListener listener) {
        this.mRobotPoseDetectListener = listener;
    }

    public void setSpotDetectListener(SpotDetectListener listener) {
        this.mSpotDetectListener = listener;
    }

    public void setDeleteVWallRectListener(DeleteVWallRectListener listener) {
        this.mDeleteVWallRectListener = listener;
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        this.mMapDataParseListener = listener;
    }

    public boolean isMapInitialized() {
        return mRender.isMapInitialized();
    }

    public int getEventMode() {
        return mEventMode;
    }

    /**
     * getAction is not masked, so ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP match only the
     * second pointer (index 1). Other pointer events, such as a third finger or the first finger
     * lifting first, fall to default and end the gesture mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mEventMode = EVENT_DRAG;
                mPrePoint.set(event.getX(), event.getY());
                mFirstPressTimer = event.getEventTime();
                LogUtils.i(TAG, "mIsEdit : " + mIsEdit + " , " + mCleanMode);
                // In wall or area mode, a press that lands on a circle handle (index above -1) or
                // on a point the renderer detects turns area editing on; otherwise editing turns
                // off, so the following moves pan the view.
                if (mIsEdit && 1 == event.getPointerCount()) {
                    float[] worldPoint = mRender.convertPoint(event.getX(), event.getY());
                    if (GlobalRender.CLEAN_MODE_WALL == mCleanMode || GlobalRender.CLEAN_MODE_AREA == mCleanMode) {
                        int inCircle = mRender.isInCircle(worldPoint[0],worldPoint[1]);
                        LogUtils.i(TAG, "inInCircle : " + inCircle + " , " + worldPoint[0] + " , " + worldPoint[1]);
                        if (inCircle > -1) {
                            mRender.setAreaEdit(true);
                        } else {
                            if (detectPressPoint(worldPoint[0],worldPoint[1])) mRender.setAreaEdit(true);
                            else mRender.setAreaEdit(false);
                        }
                    }
                }
                break;
            // A second finger switches to zoom and stores both start positions as the base for the
            // first pinch ratio.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mEventMode = EVENT_ZOOM;
                mPreOnePoint.set(event.getX(0), event.getY(0));
                mPreTwoPoint.set(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                mEventMode = EVENT_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEventMode == EVENT_DRAG) {
                    if (event.getPointerCount() == 1) {
                        mCurPoint.set(event.getX(), event.getY());
                        // When an area is grabbed, the finger's previous and current screen points
                        // go through convertPoint to world coordinates and the renderer moves the
                        // shape. Otherwise the screen delta pans the view.
                        if ((GlobalRender.CLEAN_MODE_AREA == mCleanMode || GlobalRender.CLEAN_MODE_WALL == mCleanMode)
                                && mIsEdit && mRender.getIsAreaEdit()) {
                            float[] worldPrePoint = mRender.convertPoint(mPrePoint.x, mPrePoint.y);
                            float[] worldCurPoint = mRender.convertPoint(mCurPoint.x, mCurPoint.y);
                            mRender.editAreaMap(worldPrePoint, worldCurPoint);
                        } else {
                            translateView(mCurPoint.x - mPrePoint.x, mCurPoint.y - mPrePoint.y);
                        }
                        // The previous point moves forward after every step, so each call applies
                        // only the change since the last move event.
                        mPrePoint.set(mCurPoint.x, mCurPoint.y);
                    }
                } else if (mEventMode == EVENT_ZOOM) {
                    if (event.getPointerCount() == 2) {
                        // Zeroing the press time means the next ACTION_UP sees a large time
                        // difference, so a pinch never counts as a tap.
                        mFirstPressTimer = 0;
                        mCurOnePoint.set(event.getX(0), event.getY(0));
                        mCurTwoPoint.set(event.getX(1), event.getY(1));
                        float oldDistance = getPointDistance(mPreOnePoint, mPreTwoPoint);
                        float newDistance = getPointDistance(mCurOnePoint, mCurTwoPoint);
                        // The ratio of finger spreads since the last move; for example, 100 px
                        // growing to 144 px gives 1.44, which scaleView reduces to 1.2.
                        float scale = newDistance / oldDistance;
                        scaleView(scale);
                        mPreOnePoint.set(mCurOnePoint.x, mCurOnePoint.y);
                        mPreTwoPoint.set(mCurTwoPoint.x, mCurTwoPoint.y);
                        mNewTouchEvent = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mSecondPressTimer = event.getEventTime();
                // In spot edit mode, a single-finger release within 300 ms of the press counts as
                // a tap and places a navigation point at the screen position.
                if (GlobalRender.CLEAN_MODE_SPOT == mCleanMode && mIsEdit) {
                    long deltTimer = mSecondPressTimer - mFirstPressTimer;
                    if (deltTimer < 300 && event.getPointerCount() == 1) {
                        boolean result = drawPoint(event.getX(), event.getY());
                        if (result && null != mSpotDetectListener) {
                            mSpotDetectListener.spotDetect();
                        }
                    }
                } else if (GlobalRender.CLEAN_MODE_WALL == mCleanMode && mIsEdit && mRender.getIsAreaEdit()) {
                    if (mRender.updateRectPose(mRender.getRobotPose())) {
                        if (null != mRobotPoseDetectListener) {
                            mRobotPoseDetectListener.robotPoseDetect();
                        }
                    }

                    if (mRender.updateSpotRectPose(mRender.getSpotPose())) {
                        if (null != mSpotDetectListener) {
                            mSpotDetectListener.spotDetect();
                        }
                    }
                }
                mFirstPressTimer = 0;
                mSecondPressTimer = 0;
                // A drag ends on release, but a zoom ends through ACTION_POINTER_2_UP or the
                // default branch.
                if (mEventMode == EVENT_DRAG) {
                    mEventMode = EVENT_NONE;
                }
                break;
            default:
                mEventMode = EVENT_NONE;
                break;
        }
        // Recomputes the matrix and redraws after every event, including ones that change nothing.
        // Returning true keeps the rest of the gesture coming to this view.
        mRender.computeMVP();
        requestRender();
        return true;
    }

    private boolean detectPressPoint(float x, float y) {
        return mRender.detectPressPoint(x, y);
    }

    /**
     * Passes already-decoded map fields straight to the renderer without MD5 checking or listener
     * callbacks.
     */
    public void updateGlobalMap(int size_x, int size_y,
                                float max_x, float max_y,
                                float min_x, float min_y,
                                float res, byte[] mapData) {
        mRender.updateGlobalMap(size_x, size_y, max_x, max_y, min_x, min_y, res, mapData);
    }

    public void updateHistoryPath(final List<HistoryPoseInfo> historyPoseInfoList) {
        mRender.updateHistoryPath(historyPoseInfoList);
    }

    /**
     * Skips a payload whose MD5 matches the last accepted one. The hash is stored before
     * decompression, so a payload whose decompression runs out of memory is also skipped when sent
     * again, until clearMd5 or resetMap runs.
     */
    public void updateGlobalMap(byte[] mapData) {
        String dataMd5 = MD5Util.getMD5String(mapData);
        if (TextUtils.equals(dataMd5, mGlobalDataMd5)) {
            LogUtils.i(TAG, "updateGlobalMap has the same data Md5");
            return;
        }

        mGlobalDataMd5 = dataMd5;
        LogUtils.i(TAG, "updateGlobalMap mapData.length : " + mapData.length + ", mGlobalDataMd5 : " + mGlobalDataMd5);

        byte[] bytes;
        try {
            bytes = ViewDataCommon.uncompress(mapData);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "updateGlobalMap mapData.length =  OutOfMemoryError");
            return;
        }
        if (null != bytes) {
            LogUtils.i(TAG, "updateGlobalMap bytes.length =  " + bytes.length);
        }
        // MapHead parses the decompressed bytes. When parsing yields no map data, the listener is
        // asked to refresh the map instead.
        ViewDataCommon.MapHead mapHead = new ViewDataCommon.MapHead(bytes);
        LogUtils.i(TAG, "updateGlobalMap ******  bytes.length =  " + (bytes != null ? bytes.length : 0) + "  , mapHead.mapData.length= "
                + (mapHead.mapData != null ? mapHead.mapData.length : 0));

        if (mapHead.mapData != null) {
            mRender.updateGlobalMap(mapHead.size_x, mapHead.size_y, mapHead.max_x, mapHead.max_y,
                    mapHead.min_x, mapHead.min_y,
                    mapHead.resolution, mapHead.mapData);

            // Sizes of zero or less in both directions report a failed load. Any other size turns
            // on area display and reports success, and then a lidar map is requested in either
            // case.
            if(mapHead.size_x <= 0 && mapHead.size_y <= 0) {
                if(null != mMapDataParseListener) {
                    mMapDataParseListener.isGetGlobalData(false);
                }
            } else {
                setShowArea(true);
                if(null != mMapDataParseListener) {
                    mMapDataParseListener.isGetGlobalData(true);
                }
            }

            if (null != mMapDataParseListener) {
                mMapDataParseListener.callGetLidarMap();
            }
        } else {
            LogUtils.i(TAG, "mapHead.mapData is null");
            if (null != mMapDataParseListener) {
                mMapDataParseListener.callRefreshMap();
            }
        }

        LogUtils.i(TAG, "Global Map Info: mapData[0] = " + mapData[0] + " mapData[1] = " + mapData[1] + " map size " + mapHead.size_x + " * " + mapHead.size_y + " map resolution " + mapHead.resolution);

        // Stores the view's on-screen size in the static fields after each accepted global map.
        mRect = new Rect();
        this.getGlobalVisibleRect(mRect);

        mViewWidth = mRect.width();
        mViewHeight = mRect.height();
        LogUtils.i(TAG, "View Width = " + mViewWidth + " Height = " + mViewHeight);
        requestRender();
    }

    /**
     * The whole decompressed buffer goes to the renderer without header parsing. A decompression
     * that runs out of memory drops the update with no redraw.
     */
    public void updateLocalMap(byte[] data) {
        byte[] bytes = null;
        try {
            bytes = ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            return;
        }
        mRender.updateLocalMap(bytes);
        requestRender();
    }

    /**
     * Uses the same MD5 skip as updateGlobalMap, with its own hash, so global and cover payloads
     * never suppress each other.
     */
    public void updateHistoryCoverMap(byte[] mapData) {
        String dataMd5 = MD5Util.getMD5String(mapData);
        if (TextUtils.equals(dataMd5, mHistoryDataMd5)) {
            LogUtils.i(TAG, "updateHistoryCoverMap has the same data Md5");
            return;
        }
        mHistoryDataMd5 = dataMd5;
        LogUtils.i(TAG, "updateHistoryCoverMap mapData.length =  " + mapData.length);

        byte[] bytes;
        try {
            bytes = ViewDataCommon.uncompress(mapData);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "updateHistoryCoverMap mapData.length =  OutOfMemoryError");
            return;
        }
        if (null != bytes) {
            LogUtils.i(TAG, "updateHistoryCoverMap bytes.length =  " + bytes.length);
        }
        ViewDataCommon.CoverMapHead coverMapHead = new ViewDataCommon.CoverMapHead(bytes);

        // Without parsed cover data the renderer keeps its previous cover map, but a redraw is
        // still requested.
        if (coverMapHead.covermapData != null) {
            LogUtils.i(TAG, "updateHistoryCoverMap is not null");
            mRender.updateHistoryCoverMap(coverMapHead.size_x, coverMapHead.size_y,
                    coverMapHead.max_x, coverMapHead.max_y,
                    coverMapHead.min_x, coverMapHead.min_y,
                    coverMapHead.resolution, coverMapHead.covermapData);
        }

        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        requestRender();
    }

    public void updateHistoryCoverPose(byte[] data) {
        byte[] bytes = null;
        try {
            bytes = ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            return;
        }

        mRender.updateHistoryCoverPose(bytes);
        requestRender();
    }

    /**
     * Unlike updateLocalMap, this parses a LocalMap header first and sends only its data part to
     * the renderer.
     */
    public void updateLocalMapExt(byte[] data) {
        byte[] bytes;
        try {
            LogUtils.i(TAG, "updateLocalMapExt: localData = " + data.length);
            bytes = ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            return;
        }
        ViewDataCommon.LocalMap localMap = new ViewDataCommon.LocalMap(bytes);
        if (localMap.maplocalData != null) {
            mRender.updateLocalMap(localMap.maplocalData);
        }
        requestRender();
    }

    /**
     * Reads two native-order floats, x then y, from the start of the payload; the third pose entry
     * stays 0.
     */
    public void updateNavigationPose(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        dataBuf.put(data).position(0);

        float[] pose = new float[3];
        pose[0] = dataBuf.getFloat();
        pose[1] = dataBuf.getFloat();
        mRender.updateNavigationPoint(pose);
        requestRender();
    }

    public void updateNavigationPose(SpotInfo spotInfo) {
        float[] data = new float[3];
        data[0] = spotInfo.getPoseX();
        data[1] = spotInfo.getPoseY();
        mRender.updateNavigationPoint(data);
        requestRender();
    }

    /**
     * Expects at least 16 bytes: the start x and y, then the target x and y, as native-order
     * floats.
     */
    public void updateCoverMap(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(data.length)
                .order(ByteOrder.nativeOrder());
        dataBuf.put(data).position(0);

        float[] start = new float[2];
        start[0] = dataBuf.getFloat();
        start[1] = dataBuf.getFloat();

        float[] target = new float[2];
        target[0] = dataBuf.getFloat();
        target[1] = dataBuf.getFloat();
        mRender.updateCoverMap(start, target);
        requestRender();
    }

    /**
     * Each record is 20 bytes: one int followed by start x, start y, target x and target y. Bytes
     * after the last whole record are ignored; 45 bytes, for example, give 2 records.
     */
    public void updateCoverMapExt(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(data.length)
                .order(ByteOrder.nativeOrder());
        dataBuf.put(data).position(0);
        int num = data.length / 20;
        for (int i = 0; i < num; i++) {
            // skip the leading int of each 20-byte record
            dataBuf.getInt();
            float[] start = new float[2];
            start[0] = dataBuf.getFloat();
            start[1] = dataBuf.getFloat();

            float[] target = new float[2];
            target[0] = dataBuf.getFloat();
            target[1] = dataBuf.getFloat();
            mRender.updateCoverMapExt(start, target);
            requestRender();
        }
    }

    public void updateCoverPath(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        dataBuf.put(data).position(0);
        // The float view covers the whole buffer, so 24 bytes give 6 floats and any 1 to 3
        // leftover bytes are dropped.
        FloatBuffer fvbb = dataBuf.asFloatBuffer();
        float[] initVertices = new float[fvbb.capacity()];
        fvbb.get(initVertices);

        mRender.updateCoverPath(initVertices);
        requestRender();
    }

    public void updateRobot(RobotPoseInfo robotPoseInfo) {
        updateRobotPosition(robotPoseInfo);
        requestRender();
    }

    /**
     * A single array is sent twice. Its third slot holds the heading for the position update and
     * is then overwritten with the update value for the path, so these calls must keep their
     * order.
     */
    public void updateRobotPosition(RobotPoseInfo robotPoseInfo) {
        LogUtils.i(TAG, "updateRobotPosition -> RobotPoseInfo : " + robotPoseInfo);
        float[] data = new float[3];
        data[0] = robotPoseInfo.getPoseX();
        data[1] = robotPoseInfo.getPoseY();
        data[2] = robotPoseInfo.getPosePhi();
        mRender.updateRobotPosition(data);
        data[2] = robotPoseInfo.getUpdate();
        mRender.updateRobotPath(data);
    }

    /**
     * Wraps the raw bytes in a native-order buffer and lets RobotChargeInfo parse them before the
     * pose is sent on.
     */
    public void updateChargePosition(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        dataBuf.put(data).position(0);
        updateChargePosition(new RobotChargeInfo(dataBuf));
        requestRender();
    }

    /**
     * A null bean is ignored. Otherwise x, y and heading go to the renderer, and no redraw is
     * requested here.
     */
    public void updateChargePosition(RobotChargeInfo robotChargeInfo) {
        LogUtils.i(TAG, "updateChargePosition -> RobotChargeInfo : " + robotChargeInfo);
        if (null == robotChargeInfo) return;
        float[] data = new float[3];
        data[0] = robotChargeInfo.getPoseX();
        data[1] = robotChargeInfo.getPoseY();
        data[2] = robotChargeInfo.getPosePhi();
        mRender.updateChargePosition(data);
    }

    /**
     * Clears the edited areas, resets the renderer's map and clears both hashes, so the next map
     * payloads are drawn even if they match earlier ones.
     */
    public void resetMap() {
        LogUtils.i(TAG, "resetMap");
        mRender.clearAreaMap();
        mRender.resetMap();
        mGlobalDataMd5 = "";
        mHistoryDataMd5 = "";
        requestRender();
    }

    public void clearMd5() {
        LogUtils.i(TAG, "clearMd5");
        mGlobalDataMd5 = "";
        mHistoryDataMd5 = "";
    }

    public void setCleanMode(int mode) {
        mCleanMode = mode;
        mRender.setCleanMode(mode);
        requestRender();
    }

    /**
     * Sets edit mode together with the clean mode. onTouchEvent uses both mIsEdit and mCleanMode
     * to choose between editing and panning.
     */
    public void setCleanMode(int mode, boolean isEdit) {
        LogUtils.i(TAG, "setCleanMode : " + mode + ", isEdit : " + isEdit);
        mCleanMode = mode;
        mIsEdit = isEdit;
        mRender.setCleanMode(mode);
        mRender.setAreaEdit(isEdit);
        requestRender();
    }

    public boolean isChangeArea() {
        return mRender.isChangeArea();
    }

    public void restoreArea() {
        mRender.restoreArea();
        requestRender();
    }

    public void setAreaEdit(boolean edit) {
        mRender.setAreaEdit(edit);
        requestRender();
    }

    public void setShowArea(boolean showArea) {
        mRender.setShowArea(showArea);
    }

    public boolean isShowArea() {
        return mRender.isShowArea();
    }

    /**
     * Ends area editing in the renderer before returning its area data.
     */
    public Vector<float[]> getAreaData() {
        mRender.clearAreaMapEdit();
        requestRender();
        return mRender.getAreaData();
    }

    public void setVWallResult(boolean result) {
        mRender.setVWallResult(result);
        requestRender();
    }

    public void clearAllAreaMap() {
        mRender.clearAreaMap();
        requestRender();
    }

    public void clearNavigationPose() {
        mRender.clearNavigationPose();
        requestRender();
    }

    public int getAreaNumber(boolean isWall) {
        return mRender.getAreaNumber(isWall);
    }

    public float[] getSettingNavigationPose() {
        return mRender.getSettingNavigationPose();
    }

    /**
     * Passes the raw screen coordinates on; the result says whether the renderer accepted the
     * point, and only then is the spot listener told.
     */
    protected boolean drawPoint(float x, float y) {
        boolean result = mRender.coverNavigationPoint(x, y);
        requestRender();
        return result;
    }

    public void addVWallRect(boolean isWall, int type) {
        mRender.addVWallRect(isWall, type);
        requestRender();
    }

    public void updateAreaData(boolean isWall,
                               int total, Vector<Integer> ids, Vector<Integer> types,
                               Vector<float[]> v) {
        mRender.updateAreaData(isWall, total, ids, types, v);
        requestRender();
    }

    protected float getPointDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Fits the renderer's valid area to the view. Entries 2 and 3 set the zoom and entries 0 and 1
     * the target. For example, data[2]=0.618 and data[3]=1.236 give scales 2 and 1; the smaller,
     * 1, is kept and clamped to the 0.5 to 5.5 range.
     */
    public void resetLocation() {
        final float[] data = mRender.getValidArea();
        if (null == data) return;

        LogUtils.i(TAG, "reLocation -> pose : " + Arrays.toString(data));

        float scaleX = 1.236f / data[2];
        float scaleY = 1.236f / data[3];
        float scale = scaleX < scaleY ? scaleX : scaleY;
        if(scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }
        if(scale < MIN_SCALE) {
            scale = MIN_SCALE;
        }
        // Converts map units to translation; with scale 1, data[0]=1 and mScreenResolution 0.005
        // this gives targetX 200. X is passed negated and Y unchanged.
        float targetX = scale * data[0] / mScreenResolution;
        float targetY = scale * data[1] / mScreenResolution;
        LogUtils.i(TAG, "targetX : " + targetX + ", targetY : " + targetY);
        translateAnimation(-targetX, targetY, scale);
    }

    /**
     * Moves linearly from the current pan and zoom to the target over 350 ms, eased by
     * AccelerateDecelerateInterpolator. At time 0 each value equals its start, and at time 1 it
     * equals its target. The call returns at once when all three values already match.
     */
    public void translateAnimation(final float targetX, final float targetY, final float targetScale) {
        final float translateX = mRender.getTranslateX();
        final float translateY = mRender.getTranslateY();
        final float scale = mRender.getScale();
        LogUtils.i(TAG, "reLocation -> X : " + translateX + ", Y : " + translateY);
        if (translateX == targetX && translateY == targetY && scale == targetScale) return;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mRender.setTranslateX(targetX + (translateX - targetX) * (1 - interpolatedTime));
                mRender.setTranslateY(targetY + (translateY - targetY) * (1 - interpolatedTime));
                mRender.setScale(targetScale + (scale - targetScale) * (1 - interpolatedTime));
                mRender.computeMVP();
                requestRender();
            }
        };
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(350);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    /**
     * Applies the square root of the pinch ratio to soften zooming: a ratio of 1.44 turns a scale
     * of 2.0 into 2.4. A zero ratio leaves the scale alone, and the result is always clamped to
     * MIN_SCALE..MAX_SCALE.
     */
    protected void scaleView(float scaleX) {
        if (0 != scaleX) {
            float scale = mRender.getScale();
            mRender.setScale(scale * (float) Math.sqrt(scaleX));
        }
        if(mRender.getScale() > MAX_SCALE) {
            mRender.setScale(MAX_SCALE);
        }
        if (mRender.getScale() < MIN_SCALE) {
            mRender.setScale(MIN_SCALE);
        }
    }

    /**
     * Pans by a third of the finger movement. Y is subtracted because screen y grows downward, so
     * a drag of 30 px right and 60 px down adds 10 to X and takes 20 from Y.
     */
    protected void translateView(float tX, float tY) {
        mRender.setTranslateX(mRender.getTranslateX() + tX / 3);
        mRender.setTranslateY(mRender.getTranslateY() - tY / 3);
    }

    public void setDeleteAreaMap() {
        mRender.setDeleteAreaMap();
        requestRender();
    }

    /**
     * Drops every listener before telling the renderer to release its resources.
     */
    public void onDestroy() {
        if (null != mRender) {
            setMapDataParseListener(null);
            setRobotPoseDetectListener(null);
            setSpotDetectListener(null);
            setDeleteVWallRectListener(null);
            mRender.onDestroy();
        }
    }
}
