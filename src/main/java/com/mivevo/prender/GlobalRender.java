/*
 * Draws a robot map scene with OpenGL ES 2.0: a grid map, a path, the robot, the charge base, a
 * navigation point and up to ten wall or area shapes. Other threads push data through the update
 * methods, which take mLock, while onDrawFrame holds the same lock for the whole frame and draws
 * the layers in a fixed order. Pan and zoom build one static matrix. Each frame copies that
 * matrix, and the view-to-map conversions invert it to turn touch points back into map space.
 * onSurfaceCreated must run before drawing, and updateGlobalMap must run before any pose
 * conversion, because it sets the resolution.
 */
package com.mivevo.prender;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.mivevo.glview.GlobalView;
import com.mivevo.R;
import com.mivevo.main.AreaMap;
import com.mivevo.main.ChargeBase;
import com.mivevo.main.GridMap;
import com.mivevo.main.PathMap;
import com.mivevo.main.PointMap;
import com.mivevo.main.RobotMap;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.ShaderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlobalRender implements GLSurfaceView.Renderer {
    public static final String TAG = GlobalRender.class.getSimpleName();
    private static final int VERTEX = R.raw.map_vertex;
    private static final int FRAGMENT = R.raw.map_fragment;
    public static final float RATIO_DEFAULT = 0.618F;

    private Context mContext;
    private int mProgram;
    private int mPositionHandle;
    private int mCoordinateHandle;
    private int mColorHandle;
    private int mSizeHandle;
    private int mMatrixHandle;
    protected int mWidth;
    protected int mHeight;
    private float mResolution;
    private float mScale = 1;
    private float mTranslateX = 0;
    private float mTranslateY = 0;

    private GridMap mGridMap;
    private PathMap mPathMap;
    private RobotMap mRobot;
    private ChargeBase mChargeBase;
    private PointMap mPointMap;
    private List<AreaMap> mAreaMapList;
    private AreaMap mEditAreaMap;

    public static float v_rotate = 0;
    /**
     * Static, so every renderer instance shares it. computeMVP creates it on first use,
     * onDrawFrame reads it and the conversion methods invert it.
     */
    public static float[] sMVPMatrix;
    /**
     * The longer side of the surface in pixels, set in onSurfaceChanged.
     */
    public static int sViewMax;
    /**
     * The robot position in screen-scaled units (pose times mScreenResolution divided by
     * mResolution). New and server-loaded areas use it as their anchor.
     */
    public static float[] sRobotPose = new float[2];
    private boolean mIsAreaEdit = false;
    /**
     * Step added to a new area's position when the view centre has not moved, so that areas added
     * one after another do not sit exactly on top of each other.
     */
    private static final float OFFSET_DEFAULT = 0.07f;
    private float mOffSet = 0;
    private boolean mIsShowWall = false;

    /**
     * Serialises GL-thread drawing against data updates that come from other threads.
     */
    private ReentrantLock mLock;
    /**
     * Per-frame snapshot of sMVPMatrix. The uniform therefore gets a consistent copy even if the
     * static matrix is rebuilt during the frame.
     */
    private float[] mMVPMatrix = new float[16];

    /**
     * These values are compared against mCleanModel in onDrawFrame to decide whether the
     * navigation point is drawn and whether areas are drawn as fills or as walls.
     */
    public static final int MODEL_NAVIGATION_CLEAN = 3;
    public static final int MODEL_VWALL_CLEAN = 4;
    public static final int MODEL_AREA_CLEAN = 5;
    /**
     * The view-centre map point from the previous getOffsetPose call. It is used to detect
     * repeated adds without any panning.
     */
    private float[] mCenterPose = new float[2];
    private int mCleanModel = 0;

    /**
     * Builds the matrix and the layer objects, plus ten AreaMap slots numbered 0 to 9. Textures
     * and programs are not created here; onSurfaceCreated creates them once a GL context exists.
     */
    public GlobalRender(Context context) {
        mContext = context;
        computeMVP();
        mGridMap = new GridMap(context);
        mPathMap = new PathMap(context);
        mRobot = new RobotMap(context);
        mChargeBase = new ChargeBase(context);
        mPointMap = new PointMap(context);
        mAreaMapList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            AreaMap areaMap = new AreaMap(context);
            areaMap.setIndex(i);
            mAreaMapList.add(areaMap);
        }
        mLock = new ReentrantLock();
    }

    /**
     * Compiles the shared shader program and caches its attribute and uniform locations. Each
     * layer's draw call receives these locations as arguments.
     */
    private void createProgram() {
        mProgram = ShaderUtils.createProgram(mContext.getResources(), VERTEX, FRAGMENT);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate");
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
        mSizeHandle = GLES20.glGetUniformLocation(mProgram, "aPointSize");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "aMatrix");
    }


    public float getTranslateX() {
        return mTranslateX;
    }

    public float getTranslateY() {
        return mTranslateY;
    }

    /**
     * The translate and scale setters do not rebuild the matrix. Call computeMVP afterwards or the
     * change will not show.
     */
    public void setTranslateX(float translateX) {
        mTranslateX = translateX;
    }

    public void setTranslateY(float translateY) {
        mTranslateY = translateY;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Resets pan, zoom and the static rotation, then rebuilds the matrix so the next frame uses
     * it.
     */
    public void defaultTransform() {
        mScale = 1;
        mTranslateX = 0;
        mTranslateY = 0;
        v_rotate = 0;
        computeMVP();
    }

    /**
     * The matrix is scale followed by translate. translateM post-multiplies, so the shift is
     * applied inside the scaled space, which is why it is divided by mScale. Example: with scale
     * 2, translateX 0.5 and resolution R, the shift is 0.25R, and scaling by 2 gives an on-screen
     * shift of 0.5R at any zoom.
     */
    public void computeMVP() {
        if (sMVPMatrix == null) {
            sMVPMatrix = new float[16];
        }
        Matrix.setIdentityM(sMVPMatrix, 0);
        Matrix.scaleM(sMVPMatrix, 0, mScale, mScale, 1);
        Matrix.translateM(sMVPMatrix, 0, mTranslateX * GlobalView.mScreenResolution / mScale, mTranslateY * GlobalView.mScreenResolution / mScale, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The lock keeps an update from touching layer objects while their textures are being
        // created.
        mLock.lock();
        LogUtils.i(TAG, "onSurfaceCreated");
        GLES20.glClearColor(218 / 255f, 219 / 255f, 227 / 255f, 1.0f);
        createProgram();
        mPathMap.createProgram();
        mRobot.createTexture();
        mChargeBase.createTexture();
        mPointMap.createTexture();
        for (AreaMap areaMap : mAreaMapList) {
            areaMap.createTexture();
        }
        mLock.unlock();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The sizes are copied into GlobalView statics because the touch conversion methods read
        // them from there.
        mWidth = width;
        mHeight = height;

        Log.e("CommonView", "CommonRenderer  onSurfaceChanged:  mWidth " + mWidth + "   ,mHeight  " + mHeight);
        GlobalView.mViewHeight = mHeight;
        GlobalView.mViewWidth = mWidth;
        if (mWidth >= mHeight) {
            GlobalView.mViewMaxOutLine = mWidth;
            sViewMax = mWidth;
        } else {
            GlobalView.mViewMaxOutLine = mHeight;
            sViewMax = mHeight;
        }
        int x = 0;
        int y = 0;
        LogUtils.i(TAG, "onSurfaceChanged width : " + width + ", height : " + height);
        // square viewport sized to the longer side, centered on the surface
        if (width < height) {
            // Example: a 1080x1920 portrait surface gives x = -420 and a viewport of (-420, 0,
            // 1920, 1920). A 1920x1080 landscape surface gives y = -420.
            x = (width - height) / 2;
            width = height;
        } else {
            y = (height - width) / 2;
        }
        // The width is passed twice on purpose, so the viewport is square and the map keeps its
        // aspect ratio.
        GLES20.glViewport(x, y, width, width);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The lock is held until the end of the frame, so update calls block while a frame is
        // being drawn.
        mLock.lock();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        System.arraycopy(sMVPMatrix, 0, mMVPMatrix, 0, mMVPMatrix.length);
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);
        mGridMap.drawMap(mPositionHandle, mCoordinateHandle); // 画出全局地图
        mPathMap.drawMap(mPositionHandle, mSizeHandle, mScale); // 画出全局路径信息

        // PathMap has its own program, built in onSurfaceCreated. The shared program and matrix
        // are therefore bound again before the remaining layers are drawn.
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);
        mChargeBase.drawMap(mPositionHandle, mCoordinateHandle);// 画出充电座
        mRobot.drawMap(mPositionHandle, mCoordinateHandle); // 画机器人
        if (mCleanModel == MODEL_NAVIGATION_CLEAN){
            mPointMap.drawMap(mPositionHandle, mCoordinateHandle); // 画导航点
        }
        // Shapes are drawn in three passes: all fills first, then all outlines, then edit handles.
        // A separate outline loop keeps every edge on top of every fill.
        if (mIsShowWall) {
            for (AreaMap areaMap : mAreaMapList) {
                if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                    continue;
                }
                // In area-clean mode a shape is drawn as a region; in every other mode it is drawn
                // as a virtual wall.
                if (mCleanModel == MODEL_AREA_CLEAN){
                    areaMap.drawArea(mPositionHandle, mCoordinateHandle); // 区域划分
                }else {
                    areaMap.drawWall(mPositionHandle, mCoordinateHandle); // 虚拟墙
                }
            }
            for (AreaMap areaMap : mAreaMapList) {
                if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                    continue;
                }
                areaMap.drawWallLine(mPositionHandle, mColorHandle, mSizeHandle, mScale);// 画边线
            }
            // The break means only the first used slot in edit mode gets corner and delete
            // handles.
            if (mIsAreaEdit) {
                for (AreaMap areaMap : mAreaMapList) {
                    if (areaMap.getFlag() == AreaMap.FLAG_NONE || !areaMap.isEdit()) {
                        continue;
                    }
                    areaMap.drawEdit(mPositionHandle, mCoordinateHandle); // 画边控制点
                    areaMap.drawDelete(mPositionHandle, mCoordinateHandle); // 画删除控制点
                    break;
                }
            }
        }
        mLock.unlock();
    }

    public boolean isMapInitialized() {
        return mGridMap.isMapInitialized();
    }

    /**
     * mResolution stays 0 until this runs. updateRobotPosition and the wall conversions divide by
     * it, so this call has to come first. The new resolution is passed to every layer so they all
     * scale the same way.
     */
    public void updateGlobalMap (int sizeX, int sizeY, float maxX, float maxY, float minX,
                           float minY, float resolution, byte[] data) {
        mLock.lock();
        mGridMap.updateGlobalMap(sizeX, sizeY, maxX, maxY, minX, minY, resolution, data); // 全局地图
        mPathMap.setResolution(resolution);
        mRobot.setResolution(resolution);
        mChargeBase.setResolution(resolution);
        mPointMap.setResolution(resolution);
        for (AreaMap areaMap : mAreaMapList) {
            areaMap.setResolution(resolution);
        }
        mResolution = resolution;
        mLock.unlock();
    }

    public void updateLocalMap (byte[] data) {
        mLock.lock();
        mGridMap.updateLocalMap(data);
        mLock.unlock();
    }

    /**
     * Calls the same GridMap method as updateCoverMapExt.
     */
    public void updateCoverMap(float[] start, float[] target) {
        mLock.lock();
        mGridMap.updateCoverMapExt(start, target);
        mLock.unlock();
    }
    public void clearNavigationPose() {
        mLock.lock();
        mPointMap.clearPose();
        mLock.unlock();
    }

    public void updateCoverPath(float[] path) {
        mLock.lock();
        mGridMap.updateCoverPath(path);
        mLock.unlock();
    }

    public void updateHistoryCoverMap(int sizeX, int sizeY, float maxX, float maxY, float minX,
                                      float minY, float resolution, byte[] data) {
        mLock.lock();
        mGridMap.updateCoverHistoryMap(sizeX, sizeY, maxX, maxY, minX, minY, resolution, data);
        mLock.unlock();
    }

    public void updateHistoryCoverPose(byte[] data) {
        mLock.lock();
        mPathMap.updateHistoryCoverPose(data);
        mLock.unlock();
    }

    public void updateCoverMapExt(float[] start, float[] target) {
        mLock.lock();
        mGridMap.updateCoverMapExt(start, target);
        mLock.unlock();
    }

    public void updateRobotPosition(float[] pose) {
        mLock.lock();
        // Converts to screen-scaled units. Example: pose x 1.0, mScreenResolution 0.1 and
        // mResolution 0.05 give 2.0.
        sRobotPose[0] = pose[0] * GlobalView.mScreenResolution / mResolution;
        sRobotPose[1] = pose[1] * GlobalView.mScreenResolution / mResolution;
        mRobot.processPose(pose);
        mLock.unlock();
    }

    public void updateChargePosition(float[] pose) {
        mLock.lock();
        // Overwrites the heading in the caller's array, so the reported angle is discarded and the
        // array must hold at least three values.
        pose[2] = (float) (Math.PI / 2);
        mChargeBase.processPose(pose);
        mLock.unlock();
    }

    public float[] getSettingNavigationPose() {
        return mPointMap.getPoseArray();
    }

    public void setCleanModel(int cleanModel) {
        this.mCleanModel = cleanModel;
    }
    public void updateNavigationPoint(float[] pose) {
        mLock.lock();
        // Like the charge base, the caller's heading is replaced with π/2 before the point is
        // processed.
        pose[2] = (float) (Math.PI / 2);
        mPointMap.processPose(pose);
        LogUtils.i(TAG, "updateNavigationPoint:---------- " + Arrays.toString(pose));
        mLock.unlock();
    }

    /**
     * Turns a touch point into a navigation pose in map units. It repeats getViewToGlobalPoint and
     * then undoes the screen scaling.
     */
    public void coverNavigationPoint(float translateX, float translateY) {
        mLock.lock();
        // Shifts the touch into the square viewport and maps it to the range -1..1, with y
        // flipped. Example: on a 1080x1920 view, touch (540, 960) becomes (960, 960)/1920 = 0.5,
        // which maps to the origin (0, 0).
        float x = translateX + (GlobalView.mViewMaxOutLine - GlobalView.mViewWidth) / 2.0F;
        x /= GlobalView.mViewMaxOutLine;
        x = 2.0F * x - 1.0F;
        float y = translateY + ((GlobalView.mViewMaxOutLine - GlobalView.mViewHeight) / 2.0F);

        y /= GlobalView.mViewMaxOutLine;
        y = 1.0F - 2.0F * y;
        LogUtils.i(TAG, "coverNavigationPoint: GlobalView.mViewMaxOutLine" + GlobalView.mViewMaxOutLine + " ,GlobalView.mViewWidth="+GlobalView.mViewWidth+" ,GlobalView.mViewHeight="+GlobalView.mViewHeight);
        float[] invertM = new float[16];
        Matrix.invertM(invertM, 0, sMVPMatrix, 0);

        // Multiplies the column-major inverse by (x, y, 0, 1). Elements 12 and 13 hold the
        // translation column.
        float p_x = x * invertM[0] + y * invertM[4] + invertM[8] * 0.0F + invertM[12] * 1.0F;
        float p_y = x * invertM[1] + y * invertM[5] + invertM[9] * 0.0F + invertM[13] * 1.0F;
        // Reverses the scaling done in updateRobotPosition, giving map units again.
        float poseX = p_x * mResolution / GlobalView.mScreenResolution;
        float poseY = p_y * mResolution / GlobalView.mScreenResolution;
        float poseA = (float) (Math.PI / 2);
        mPointMap.processPose(new float[]{poseX, poseY, poseA});

        mLock.unlock();
    }

    /**
     * Clears every edit flag, then starts a new shape in the first free slot at the offset view
     * centre and marks it as editing and changed. If all ten slots are in use, nothing is added.
     */
    public void addVWallRect(boolean isWall, int type) {
        mLock.lock();
        for (AreaMap areaMap : mAreaMapList) { // 初始化前,先取消所有编辑状态
            if (areaMap.getFlag() != AreaMap.FLAG_NONE) {
                areaMap.setEdit(false);
            }
        }
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() != AreaMap.FLAG_NONE) {
                continue;
            }
            areaMap.init(isWall, type, mResolution, getOffsetPose(), sRobotPose, sRobotPose);
            areaMap.setEdit(true);
            areaMap.setChange(true); //设置change属性
            break;
        }
        mLock.unlock();
    }

    /**
     * Invalid input is ignored as a whole. number only acts as a guard. Every slot is cleared, and
     * then each entry fills the next free slot. Entries beyond the free slots are dropped.
     */
    public void updateVWallData(boolean isWall, int number, Vector<Integer> ids, Vector<float[]> poses) {
        if (number <= 0 || ids == null || poses == null || ids.size() != poses.size()) {
            return;
        }
        clearAreaMap();
        for (int i = 0; i < ids.size(); ++i) {
            int id = ids.get(i);
            StringBuffer sb = new StringBuffer("[");
            for (float p : poses.get(i)) {
                sb.append(p).append(", ");
            }
            sb.append("]");
            LogUtils.i(TAG, "updateVWallData -> pose : " + sb);
            for (AreaMap areaMap : mAreaMapList) {
                if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                    areaMap.initFromServer(isWall, id, 0, poses.get(i), mResolution, sRobotPose);
                    break;
                }
            }
        }
    }

    public void showVWallRect(boolean isShow) {
        mIsShowWall = isShow;
    }

    public void setAreaEdit(boolean isEdit) {
        mIsAreaEdit = isEdit;
    }

    public boolean getIsAreaEdit() {
        return mIsAreaEdit;
    }

    /**
     * Each entry is laid out as [id, type, point count, x0, y0, …], converted back to map units. A
     * line gives 3 + 2×2 = 7 floats; a rectangle gives 3 + 4×2 = 11.
     */
    public Vector<float[]> getSettingVWallData() {
        Vector<float[]> vWallData = new Vector<>();
        float[] pose = null;
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            int arraySize;
            int count;
            if (areaMap.getType() == AreaMap.TYPE_LINE) {// 直线
                arraySize = 7;
                count = 2; // 直线，有2个点
            } else {// 矩形区域
                arraySize = 11;
                count = 4; // 矩形，有4个点
            }
            float[] tempF = new float[arraySize];
            pose = areaMap.getPose();
            tempF[0] = areaMap.getId();
            tempF[1] = areaMap.getType();
            tempF[2] = count;
            // j starts at 3 so the coordinates follow the three header values.
            for (int i = 0, j = 3; i < count * 2; i++, j++) {
                tempF[j] = pose[i] * mResolution / GlobalView.mScreenResolution;
            }
            StringBuffer sb = new StringBuffer("[");
            for (float f : tempF) {
                sb.append(f).append(", ");
            }
            sb.append("]");
            LogUtils.i(TAG, "tempF : " + sb.toString());
            vWallData.add(tempF);
        }
        return vWallData;
    }

    /**
     * Counts the slots whose flag is not FLAG_NONE, i.e. the shapes that getSettingVWallData would
     * return.
     */
    public int getSettingVWallNum(){
        int result = 0;
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            result++;
        }
        return result;
    }

    /**
     * Returns true as soon as any used slot has been marked changed by adding, dragging or a
     * circle hit.
     */
    public boolean isChangeWall() {
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            if (areaMap.isChange()) {
                return true;
            }
        }
        return false;
    }

    public void setVWallResult(boolean isSuc) {
    }

    /**
     * Server-loaded shapes go back to their backup pose. Shapes added locally, or server shapes
     * without a backup, get flag -1.
     */
    public void restoreWall() {
        LogUtils.i(TAG, "restoreWall");
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            areaMap.setEdit(false);
            if (areaMap.isFromServer() && areaMap.getPoseBak() != null) {
                areaMap.setPose(areaMap.getPoseBak());
            } else {
                areaMap.setFlag(-1);
            }
        }
    }

    /**
     * The target is whichever area isInCircle or detectPressPoint chose last. If neither has
     * chosen one yet, nothing happens.
     */
    public void setDeleteAreaMap(){
        if (mEditAreaMap == null) {
            return;
        }
        mEditAreaMap.setFlag(-1);
    }

    public void clearAreaMapEdit() {
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            areaMap.setEdit(false);
        }
    }

    public void resetMap() {
        mLock.lock();
        mGridMap.resetMap();
        mPathMap.resetMap();
        mRobot.processPose(new float[]{0f, 0f, 0});
        mLock.unlock();
    }

    /**
     * Resets the offset so the next added area starts at the view centre again.
     */
    public void clearAreaMap() {
        mLock.lock();
        for (AreaMap areaMap : mAreaMapList) {
            areaMap.setFlag(-1);
        }
        mOffSet = 0;
        mLock.unlock();
    }

    /**
     * index must be 0 to 9 or List.get throws. The stagger offset is pulled back by 0.1.
     */
    public void clearAreaMap(int index) {
        mLock.lock();
        mAreaMapList.get(index).setFlag(-1);
        mOffSet -= 0.1f;
        mLock.unlock();
    }

    /**
     * Forces flag 0x01 on the slot before handing it the pose. index must be 0 to 9.
     */
    public void changeRectPose(float[] pose, int index) {
        AreaMap areaMap = mAreaMapList.get(index);
        areaMap.setFlag(0x01);
        areaMap.changeRectPose(pose);
    }

    public void changeRectWallPose(float[] pose, int index) {
        AreaMap areaMap = mAreaMapList.get(index);
        areaMap.setFlag(0x01);
        areaMap.changeRectPose(pose);
    }

    /**
     * Returns the first index reported by a used slot's own isInCircle, records that slot as the
     * edit target and marks it changed. Returns -1 if no slot reports a hit.
     */
    public int isInCircle(float x, float y, float radius) {
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            int index = areaMap.isInCircle(x, y);
            if (index >= 0) {
                mEditAreaMap = areaMap;
                mEditAreaMap.setChange(true);
                return index;
            }
        }
        return -1;
    }

    /**
     * The loop does not stop at a hit, because every used slot still needs its corner id and edit
     * flag reset. Only the first slot that detects the press becomes the edit target.
     */
    public boolean detectPressPoint(float x, float y) {
        boolean hasOne = false;
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            areaMap.setEditCornerId(AreaMap.CORNER_ID_DEFAULT); // 重置检测
            areaMap.setEdit(false);
            if (!hasOne) {
                if (areaMap.detectPressPoint(x, y)) {
                    areaMap.setEdit(true);
                    mEditAreaMap = areaMap;
                    hasOne = true;
                }
                LogUtils.i(TAG, "detectPressPoint index : " + areaMap.getIndex() + ", mIsEdit : " + areaMap.isEdit());
            }
        }
        return hasOne;
    }

    public AreaMap getEditAreaMap() {
        return mEditAreaMap;
    }

    /**
     * A corner id of 0 or more means a corner is held, so only that corner moves. Otherwise the
     * whole area is dragged.
     */
    public void editAreaMap(float[] from, float[] to) {
        if (mEditAreaMap == null) {
            return;
        }
        mEditAreaMap.setChange(true);
        LogUtils.i(TAG, "editAreaMap getEditCornerId() : " + mEditAreaMap.getEditCornerId());
        if (mEditAreaMap.getEditCornerId() >= 0) {
            mEditAreaMap.dragCorner(from, to);
        } else {
            mEditAreaMap.dragAreaMap(from, to);
        }
    }

    /**
     * Only the first used rectangle in edit mode receives the new position. Returns false if there
     * is none.
     */
    public boolean updateRectPose(float[] position) {
        for (AreaMap areaMap : mAreaMapList) {
            if (areaMap.getFlag() == AreaMap.FLAG_NONE) {
                continue;
            }
            if (areaMap.isEdit() && areaMap.getType() == AreaMap.TYPE_RECT) { //当前状态为edit
                return areaMap.updateRectPose(position);
            }
        }
        return false;
    }

    /**
     * Same conversion as getViewToGlobalPoint. The result stays in screen-scaled units and is not
     * divided back by the resolution.
     */
    public float[] convertPoint(float x, float y) {
        x = x + (GlobalView.mViewMaxOutLine - GlobalView.mViewWidth) / 2.0F;

        x /= GlobalView.mViewMaxOutLine;
        x = 2.0F * x - 1.0F;
        y = y + ((GlobalView.mViewMaxOutLine - GlobalView.mViewHeight) / 2.0F);
        y /= GlobalView.mViewMaxOutLine;
        y = 1.0F - 2.0F * y;
        float[] invertM = new float[16];
        float[] pose = new float[2];
        Matrix.invertM(invertM, 0, sMVPMatrix, 0);
        float p_x = x * invertM[0] + y * invertM[4] + invertM[8] * 0.0F + invertM[12] * 1.0F;
        float p_y = x * invertM[1] + y * invertM[5] + invertM[9] * 0.0F + invertM[13] * 1.0F;
        pose[0] = p_x;
        pose[1] = p_y;
        return pose;
    }

    /**
     * Locked so the grid map cannot be replaced while its area is being read.
     */
    public float[] getValidArea(){
        mLock.lock();
        float[] validArea = mGridMap.getValidArea();
        mLock.unlock();
        return validArea;
    }

    /**
     * Each destroy call is guarded so that a field that was never built is skipped.
     */
    public void onDestroy() {
        if (null != mGridMap) {
            mGridMap.onDestroy();
        }
        if (null != mRobot) {
            mRobot.onDestroy();
        }
        if (null != mChargeBase) {
            mChargeBase.onDestroy();
        }
        if (null != mAreaMapList) {
            for (AreaMap areaMap : mAreaMapList) {
                if (null != areaMap) {
                    areaMap.onDestroy();
                }
            }
        }
    }

    /**
     * Returns a point in the same screen-scaled space as sRobotPose and the area poses, so touches
     * can be compared with them directly.
     */
    public float[] getViewToGlobalPoint(float viewX, float viewY) {
        viewX = viewX + (GlobalView.mViewMaxOutLine - GlobalView.mViewWidth) / 2.0F;

        viewX /= GlobalView.mViewMaxOutLine;
        viewX = 2.0F * viewX - 1.0F;
        viewY = viewY + ((GlobalView.mViewMaxOutLine - GlobalView.mViewHeight) / 2.0F); //viewport尺寸和视窗尺寸的差异
        viewY /= GlobalView.mViewMaxOutLine;
        viewY = 1.0F - 2.0F * viewY; // y轴的方向跟真实坐标相反
        float[] invertM = new float[16];
        Matrix.invertM(invertM, 0, sMVPMatrix, 0);

        float p_x = viewX * invertM[0] + viewY * invertM[4] + invertM[8] * 0.0F + invertM[12] * 1.0F;
        float p_y = viewX * invertM[1] + viewY * invertM[5] + invertM[9] * 0.0F + invertM[13] * 1.0F;
        return new float[] {p_x, p_y};
    }

    /**
     * Uses the view centre as the base for a new area. If the centre exactly matches the last
     * call's centre, the offset grows by 0.07 on both axes and drops back to 0 once it passes 0.7.
     * Any pan, however small, resets it. Example: a third add with no panning is offset by about
     * 0.21.
     */
    private float[] getOffsetPose() {
        float[] pose = getViewToGlobalPoint(GlobalView.mViewWidth/2, GlobalView.mViewHeight/2);
        if (pose[0] == mCenterPose[0] && pose[1] == mCenterPose[1]) {
            mOffSet += OFFSET_DEFAULT;
            if (mOffSet > 0.7f) mOffSet = 0;
        } else {
            mOffSet = 0;
        }
        float[] result = new float[2];
        result[0] = pose[0] + mOffSet;
        result[1] = pose[1] + mOffSet;
        // Saves the centre so the next call can tell whether the view has moved.
        mCenterPose = pose;
        return result;
    }
}
