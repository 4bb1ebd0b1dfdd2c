/*
 * Turns the old protocol's records into GlobalRender updates, and touches into panning, pinch zoom
 * and shape or navigation-point edits. Compressed records go through uncompress, which yields null
 * on a bad stream or when memory runs out. The global map and the history cover map are skipped
 * when their MD5 equals the last one, and resetMap clears both digests. Every change ends with
 * requestRender, because the surface renders only when dirty. Listeners learn when a map arrives,
 * when a wall moved off the robot and when the delete handle is pressed; onDestroy drops them and
 * releases the renderer.
 */
package com.mivevo.glview;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.mivevo.common.ViewDataCommon;
import com.mivevo.main.AreaMap;
import com.mivevo.prender.GlobalRender;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.MD5Util;
import com.quadanex.drawmap.bean.RobotChargeInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Map view of the older robots (ActivityHomeNew) over prender.GlobalRender: parses the old protocol's
 * binary records (layouts in ViewDataCommon; poses float32 little-endian, metres and radians) and edits
 * walls (mode 4) and areas (mode 5) and places the navigation point (mode 3) by touch.
 */
public class GlobalView extends BaseView {
    private static final String TAG = GlobalView.class.getSimpleName();
    public static final float MAX_SCALE = 5.5f;
    public static final float MIN_SCALE = 0.5f;
    public static final int EVENT_NONE = 0;
    public static final int EVENT_DRAG = 1;
    public static final int EVENT_ZOOM = 2;
    /**
     * These are static, so every instance shares them; onSizeChanged writes them.
     */
    public static int mViewMaxOutLine, mViewWidth, mViewHeight;

    private GlobalRender mRender;
    private MapDataParseListener mMapDataParseListener;
    private RobotPoseDetectListener mRobotPoseDetectListener;
    private DeleteVWallRectListener mDeleteVWallRectListener;
    /**
     * Together with mIsEdit, this chooses what a touch does: wall or area mode edits shapes,
     * navigation mode places a point on a tap, and any other case only pans and zooms.
     */
    private int mCleanModel;
    private boolean mIsEdit;
    /**
     * DRAG lasts from the first finger down to the last finger up. A second finger switches to
     * ZOOM, and lifting either finger of the pinch sets NONE, so the remaining finger does not pan
     * until a new press.
     */
    private int mEventMode = EVENT_NONE;
    /**
     * This holds the event time of ACTION_DOWN. It is zeroed when a second finger lands and on
     * lift, so a press that became a pinch does not count as a short tap.
     */
    private long mFirstPressTimer;
    private PointF mPrePoint = new PointF(), mCurPoint = new PointF();
    private PointF mPreOnePoint = new PointF(), mPreTwoPoint = new PointF();
    /**
     * These hold the digests of the last global and cover payloads. resetMap sets both back to
     * their start value, so the next payload of either kind is drawn even if its bytes are
     * unchanged.
     */
    private String mGlobalDataMd5 = "", mHistoryDataMd5 = "";

    public interface RobotPoseDetectListener {
        void robotPoseDetect();
    }

    public interface DeleteVWallRectListener {
        void deleteVWallRect(int id);
    }

    public GlobalView(Context context) {
        super(context);
        mRender = new GlobalRender(context);
        // setRenderer must come before setRenderMode on a GLSurfaceView.
        setRenderer(mRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mRender.defaultTransform();
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        mMapDataParseListener = listener;
    }

    public void setRobotPoseDetectListener(RobotPoseDetectListener listener) {
        mRobotPoseDetectListener = listener;
    }

    public void setDeleteVWallRectListener(DeleteVWallRectListener listener) {
        mDeleteVWallRectListener = listener;
    }

    public boolean isMapInitialized() {
        return mRender.isMapInitialized();
    }

    public int getEventMode() {
        return mEventMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The same values the renderer sets once the surface exists, for touches that come before.
        mViewWidth = w;
        mViewHeight = h;
        mViewMaxOutLine = Math.max(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only wall and area modes can grab shapes; navigation mode uses the tap test on ACTION_UP
        // instead.
        boolean shapeMode = mCleanModel == GlobalRender.MODEL_VWALL_CLEAN || mCleanModel == GlobalRender.MODEL_AREA_CLEAN;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mEventMode = EVENT_DRAG;
                mPrePoint.set(event.getX(), event.getY());
                mFirstPressTimer = event.getEventTime();
                // A press on a handle or a shape edits it; anywhere else the map pans.
                if (shapeMode && mIsEdit) {
                    // A handle press reports the delete callback first, and it still marks the
                    // shape as in edit, because any corner index above -1 counts.
                    float[] p = mRender.convertPoint(event.getX(), event.getY());
                    int corner = mRender.isInCircle(p[0], p[1], 0);
                    if (corner == AreaMap.CORNER_ID_DELETE && mDeleteVWallRectListener != null) {
                        mDeleteVWallRectListener.deleteVWallRect(mRender.getEditAreaMap().getId());
                    }
                    // A press on a handle or inside the shape turns area editing on; any other
                    // press turns it off, so the moves that follow pan the map.
                    mRender.setAreaEdit(corner > -1 || mRender.detectPressPoint(p[0], p[1]));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mEventMode = EVENT_ZOOM;
                mFirstPressTimer = 0;
                mPreOnePoint.set(event.getX(0), event.getY(0));
                // These are the starting finger positions of the pinch; each MOVE compares against
                // them and then replaces them.
                mPreTwoPoint.set(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mEventMode = EVENT_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEventMode == EVENT_DRAG) {
                    mCurPoint.set(event.getX(), event.getY());
                    if (shapeMode && mIsEdit && mRender.getIsAreaEdit()) {
                        // Both points pass through convertPoint, so the shape moves by the
                        // finger's step in map coordinates rather than in pixels.
                        mRender.editAreaMap(mRender.convertPoint(mPrePoint.x, mPrePoint.y),
                                mRender.convertPoint(mCurPoint.x, mCurPoint.y));
                    } else {
                        // pans at a third of the finger's speed; screen y grows downward
                        mRender.setTranslateX(mRender.getTranslateX() + (mCurPoint.x - mPrePoint.x) / 3);
                        // As an example, a 30 px drag to the right adds 10 to translateX. A 30 px
                        // drag down subtracts 10 from translateY, because GL y grows upward.
                        mRender.setTranslateY(mRender.getTranslateY() - (mCurPoint.y - mPrePoint.y) / 3);
                    }
                    // mPrePoint advances on every MOVE, so each step applies only the motion since
                    // the previous event.
                    mPrePoint.set(mCurPoint.x, mCurPoint.y);
                } else if (mEventMode == EVENT_ZOOM && event.getPointerCount() >= 2) {
                    float old = distance(mPreOnePoint.x, mPreOnePoint.y, mPreTwoPoint.x, mPreTwoPoint.y);
                    mPreOnePoint.set(event.getX(0), event.getY(0));
                    mPreTwoPoint.set(event.getX(1), event.getY(1));
                    float now = distance(mPreOnePoint.x, mPreOnePoint.y, mPreTwoPoint.x, mPreTwoPoint.y);
                    if (old > 0) {
                        // The square root damps the zoom. For example, fingers going from 200 to
                        // 300 px apart give a ratio of 1.5, whose root is about 1.22, so a scale
                        // of 2 becomes about 2.45. old > 0 avoids dividing by zero when both
                        // fingers share a point.
                        float scale = mRender.getScale() * (float) Math.sqrt(now / old);
                        // The result is clamped to MIN_SCALE..MAX_SCALE, 0.5 to 5.5.
                        mRender.setScale(Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // In navigation edit mode, a press lifted within 300 ms places the point at the
                // raw screen position.
                if (mCleanModel == GlobalRender.MODEL_NAVIGATION_CLEAN && mIsEdit
                        && event.getEventTime() - mFirstPressTimer < 300) {
                    mRender.coverNavigationPoint(event.getX(), event.getY());
                } else if (mCleanModel == GlobalRender.MODEL_VWALL_CLEAN && mIsEdit && mRender.getIsAreaEdit()
                        && mRender.updateRectPose(GlobalRender.sRobotPose) && mRobotPoseDetectListener != null) {
                    // the wall was pushed off the robot
                    mRobotPoseDetectListener.robotPoseDetect();
                }
                mFirstPressTimer = 0;
                mEventMode = EVENT_NONE;
                break;
            default:
                mEventMode = EVENT_NONE;
                break;
        }
        // The matrix is recomputed after every event, even one that changed nothing. Returning
        // true keeps the MOVE and UP events of the gesture coming to this view.
        mRender.computeMVP();
        requestRender();
        return true;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Reads past the end of a short payload throw BufferUnderflowException from the ByteBuffer
     * getters.
     */
    private static ByteBuffer wrap(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
    }

    /**
     * The inflate buffer starts at four times the input and grows from there, so a large or
     * malformed stream can run out of memory. That error is logged and returned as null, like a
     * bad stream.
     */
    private static byte[] uncompress(byte[] data) {
        try {
            return ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "uncompress", e);
            return null;
        }
    }

    /** 4001: zlib of a ViewDataCommon.MapHead; a payload equal to the last one is skipped. */
    public void updateGlobalMap(byte[] data) {
        // The digest is taken on the compressed bytes, before inflating, so a repeated map costs
        // no decompression.
        String md5 = MD5Util.getMD5String(data);
        if (TextUtils.equals(md5, mGlobalDataMd5)) {
            return;
        }
        // The digest is stored before parsing, so a payload that fails to parse reports
        // callRefreshMap once and is then skipped while it repeats.
        mGlobalDataMd5 = md5;
        ViewDataCommon.MapHead head = new ViewDataCommon.MapHead(uncompress(data));
        LogUtils.i(TAG, "updateGlobalMap " + head.size_x + " x " + head.size_y + ", resolution " + head.resolution);
        // mapData is null when inflating failed, the header was shorter than 28 bytes, or the
        // cells did not fit; those cases report false and callRefreshMap.
        if (head.mapData != null) {
            mRender.updateGlobalMap(head.size_x, head.size_y, head.max_x, head.max_y, head.min_x, head.min_y,
                    head.resolution, head.mapData);
            if (mMapDataParseListener != null) {
                mMapDataParseListener.isGetGlobalData(true);
                mMapDataParseListener.callGetLidarMap();
            }
        } else if (mMapDataParseListener != null) {
            mMapDataParseListener.isGetGlobalData(false);
            mMapDataParseListener.callRefreshMap();
        }
        requestRender();
    }

    /** 4002: zlib of a local patch (int32 col, row, w, h, then w*h cells). */
    public void updateLocalMap(byte[] data) {
        // A stream that fails to inflate is dropped without a redraw.
        byte[] bytes = uncompress(data);
        if (bytes != null) {
            mRender.updateLocalMap(bytes);
            requestRender();
        }
    }

    /** 4010: zlib of a ViewDataCommon.LocalMap. */
    public void updateLocalMapExt(byte[] data) {
        // LocalMap keeps the inflated bytes as they are, so this has the same effect as
        // updateLocalMap.
        ViewDataCommon.LocalMap localMap = new ViewDataCommon.LocalMap(uncompress(data));
        if (localMap.maplocalData != null) {
            mRender.updateLocalMap(localMap.maplocalData);
            requestRender();
        }
    }

    /** 4003: float32 x, y, phi. */
    public void updateRobotPosition(byte[] data) {
        ByteBuffer b = wrap(data);
        // Java evaluates array initialisers left to right, so the three reads land as x, y, phi in
        // payload order.
        mRender.updateRobotPosition(new float[]{b.getFloat(), b.getFloat(), b.getFloat()});
        requestRender();
    }

    /** 4005/4013: float32 x, y. */
    public void updateNavigationPose(byte[] data) {
        ByteBuffer b = wrap(data);
        // The point has no heading, so 0 fills the third slot.
        mRender.updateNavigationPoint(new float[]{b.getFloat(), b.getFloat(), 0});
        requestRender();
    }

    /** 4006: float32 x, y pairs. */
    public void updateCoverPath(byte[] data) {
        // For example, 20 bytes give 5 floats; a length that is not a multiple of 4 drops its last
        // 1 to 3 bytes.
        float[] path = new float[data.length / 4];
        wrap(data).asFloatBuffer().get(path);
        mRender.updateCoverPath(path);
        requestRender();
    }

    /** 4008: float32 start x, y, target x, y. */
    public void updateCoverMap(byte[] data) {
        ByteBuffer b = wrap(data);
        // Arguments are evaluated left to right, so the first two floats form the start and the
        // next two the target.
        mRender.updateCoverMap(new float[]{b.getFloat(), b.getFloat()}, new float[]{b.getFloat(), b.getFloat()});
        requestRender();
    }

    /** 4011: records of {int32 ignored, float32 start x, y, target x, y}. */
    public void updateCoverMapExt(byte[] data) {
        ByteBuffer b = wrap(data);
        // Each record is 20 bytes, one int32 and four float32. For example, 45 bytes give 2
        // records and leave 5 bytes unread.
        for (int i = data.length / 20; i > 0; i--) {
            b.getInt();
            mRender.updateCoverMapExt(new float[]{b.getFloat(), b.getFloat()}, new float[]{b.getFloat(), b.getFloat()});
        }
        requestRender();
    }

    /** 4009: zlib of a ViewDataCommon.CoverMapHead; a payload equal to the last one is skipped. */
    public void updateHistoryCoverMap(byte[] data) {
        String md5 = MD5Util.getMD5String(data);
        if (TextUtils.equals(md5, mHistoryDataMd5)) {
            return;
        }
        mHistoryDataMd5 = md5;
        ViewDataCommon.CoverMapHead head = new ViewDataCommon.CoverMapHead(uncompress(data));
        // covermapData is the same array as mapData, so it is null in the same cases; unlike the
        // global map, no listener is told.
        if (head.covermapData != null) {
            mRender.updateHistoryCoverMap(head.size_x, head.size_y, head.max_x, head.max_y, head.min_x, head.min_y,
                    head.resolution, head.covermapData);
            requestRender();
        }
    }

    /** 4012: a RobotChargeInfo record. */
    public void updateChargePosition(byte[] data) {
        RobotChargeInfo charge = new RobotChargeInfo(wrap(data));
        mRender.updateChargePosition(new float[]{charge.getPoseX(), charge.getPoseY(), charge.getPosePhi()});
        requestRender();
    }

    /** 4007: clears the map (and the walls and areas when clearArea). */
    public void resetMap(boolean clearArea) {
        // Walls and areas are cleared before the map itself, and only on request.
        if (clearArea) {
            mRender.clearAreaMap();
        }
        mRender.resetMap();
        mGlobalDataMd5 = "";
        // With both digests cleared, the next global and cover payloads redraw even if identical
        // to the last ones.
        mHistoryDataMd5 = "";
        requestRender();
    }

    public void setCleanModel(int model) {
        // Unlike the two-argument form, this leaves mIsEdit and the renderer's area-edit state as
        // they were.
        mCleanModel = model;
        mRender.setCleanModel(model);
        requestRender();
    }

    public void setCleanModel(int model, boolean isEdit) {
        mCleanModel = model;
        mIsEdit = isEdit;
        mRender.setCleanModel(model);
        // The edit state is handed to the renderer too, so a mode change with editing on starts
        // with the shape grabbed.
        mRender.setAreaEdit(isEdit);
        requestRender();
    }

    public void showVWallRect(boolean isShow) {
        mRender.showVWallRect(isShow);
        requestRender();
    }

    public int getSettingVWallNum() {
        return mRender.getSettingVWallNum();
    }

    public void clearAllAreaMap() {
        mRender.clearAreaMap();
        requestRender();
    }

    public void addVWallRect(boolean isWall, int type) {
        mRender.addVWallRect(isWall, type);
        requestRender();
    }

    public void setAreaEdit(boolean isEdit) {
        mRender.setAreaEdit(isEdit);
        requestRender();
    }

    public void setDeleteAreaMap() {
        mRender.setDeleteAreaMap();
        requestRender();
    }

    public float[] getSettingNavigationPose() {
        return mRender.getSettingNavigationPose();
    }

    public void clearNavigationPose() {
        mRender.clearNavigationPose();
        requestRender();
    }

    public boolean isChangeWall() {
        return mRender.isChangeWall();
    }

    public void restoreWall() {
        mRender.restoreWall();
        requestRender();
    }

    /** [id, shape type, point count, x0, y0, ...] (metres) of each wall or area; ends their editing. */
    public Vector<float[]> getSettingVWallData() {
        mRender.clearAreaMapEdit();
        requestRender();
        return mRender.getSettingVWallData();
    }

    public void setVWallResult(boolean isSuccess) {
        mRender.setVWallResult(isSuccess);
    }

    public void updateVWallData(boolean isWall, int count, Vector<Integer> ids, Vector<float[]> poses) {
        mRender.updateVWallData(isWall, count, ids, poses);
        requestRender();
    }

    /** Animates the map to fit the known cells in 61.8% of the view. */
    public void resetLocation() {
        float[] area = mRender.getValidArea();
        if (area == null) {
            return;
        }
        // The scale fits the larger side. For example, a known area of 0.5 by 0.2 GL units gives
        // min(2.472, 6.18) = 2.472, which lies inside 0.5..5.5.
        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.min(1.236f / area[2], 1.236f / area[3])));
        // Both centre values are multiplied by the scale and divided by mScreenResolution; x is
        // negated, while y is used as given because getValidArea already negates it.
        final float targetX = -scale * area[0] / mScreenResolution, targetY = scale * area[1] / mScreenResolution;
        final float targetScale = scale;
        final float fromX = mRender.getTranslateX(), fromY = mRender.getTranslateY(), fromScale = mRender.getScale();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                // Each frame sets translation and scale linearly between the start and target
                // values at the interpolated t, then recomputes the matrix and redraws.
                mRender.setTranslateX(fromX + (targetX - fromX) * t);
                mRender.setTranslateY(fromY + (targetY - fromY) * t);
                mRender.setScale(fromScale + (targetScale - fromScale) * t);
                mRender.computeMVP();
                requestRender();
            }
        };
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(350);
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    public void onDestroy() {
        // The update methods check each listener for null, so records arriving after this call no
        // longer reach the screen.
        mMapDataParseListener = null;
        mRobotPoseDetectListener = null;
        mDeleteVWallRectListener = null;
        mRender.onDestroy();
    }
}
