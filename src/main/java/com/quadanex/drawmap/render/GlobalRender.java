/*
 * Renders a robot's occupancy map and its overlays through OpenGL ES 2.0, and turns touch input
 * into edits of no-go areas, virtual walls and a navigation spot. Data-update methods run outside
 * the GL thread. They push map, pose and path data into the drawing objects under mLock, and
 * onDrawFrame takes the same lock, so a frame never sees a half-applied update. Pan and zoom live
 * in mScale and the translate fields, and take effect only after computeMVP rebuilds the shared
 * static sMVPMatrix. Touch points are mapped back through the inverse of that matrix into map
 * units, which are metres times GlobalView.mScreenResolution divided by mResolution. Area and wall
 * objects sit in two pools of ten reusable slots; a slot whose flag is FLAG_NONE counts as free.
 */
package com.quadanex.drawmap.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.quadanex.drawmap.bean.HistoryPoseInfo;
import com.quadanex.drawmap.view.GlobalView;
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

/**
 * GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame repeatedly on its
 * GL thread; every other public method is meant for the UI or data side.
 */
public class GlobalRender implements GLSurfaceView.Renderer {
    public static final String TAG = "GlobalRender";

    private static final int VERTEX = R.raw.map_vertex;
    private static final int FRAGMENT = R.raw.map_fragment;
    /**
     * 虚拟墙/清扫区域
     */
    public static final int CLEAN_MODE_AREA = 0x09;         //清扫区域
    public static final int CLEAN_MODE_WALL = 0x0A;      //虚拟墙
    public static final int CLEAN_MODE_SPOT = 0x0B;      //指哪点

    /**
     * Step added to a new area's position each time one is added while the view centre has not
     * moved, so repeated adds do not stack exactly on top of each other.
     */
    private static final float OFFSET_DEFAULT = 0.07f;
    public static final float RATIO_DEFAULT = 0.618f;
    /**
     * Zoom factor restored by defaultTransform.
     */
    private static final float SCALE_DEFAULT = 2.0f;

    private Context mContext;
    private GridMap mGridMap;//绘制地图的实现类

    private RobotMap mRobot;        //绘制机器人
    private PathMap mPathMap;       //绘制历史坐标点
    private ChargeBase mChargeBase; //绘制底座
    private PointMap mPointMap; //绘制导航点
    private List<AreaMap> mAreaMapList;//绘制防区信息
    private List<AreaMap> mWallMapList;//绘制虚拟墙信息

    //data
    private float mScale = 2.0f;//机器的缩放比例
    private float mTranslateX = 0.0f;//地图偏移的x坐标
    private float mTranslateY = 0.0f;//地图偏移的y坐标
    protected int mWidth;
    protected int mHeight;
    /**
     * Metres per map cell. Every conversion between metres and map units divides or multiplies by
     * this value, so it must be nonzero before any pose is converted.
     */
    private float mResolution = 0.05f;//地图的分辨率

    //program
    private int mProgram;
    private int mPositionHandle;
    private int mCoordinateHandle;


    /**
     * 点的颜色
     */
    private int mColorHandle;
    /**
     * 点的大小
     */
    private int mSizeHandle;
    /**
     * 投影变化的矩阵变量索引
     */
    private int mMatrixHandle;

    //是否处于区域编辑状态，默认否
    private boolean mIsAreaEdit = false;
    /**
     * Running diagonal offset produced by getOffsetPose; clearAreaMap sets it back to 0.
     */
    private float mOffSet = 0;//中心设置虚拟墙的移动量

    //清扫的模式
    private int mCleanMode;
    private boolean mIsShowArea = false;//绘制的防区列表，默认不绘制
    //更新矩阵静态类
    public static float[] sMVPMatrix;
    /**
     * Robot position in map units, i.e. metres times mScreenResolution divided by mResolution,
     * used as a reference when new areas are initialised.
     */
    private float[] mRobotPose = new float[2];
    private float[] mSpotPose = new float[]{1100.0F, 1100.0F};

    //更新矩阵静态类 取景框
    private float[] mMVPMatrix = new float[16];
    //上一次视图中心对应的地图坐标
    private float[] mCenterPose = new float[2];
    /**
     * Area or wall that the last successful hit test picked; editAreaMap and setDeleteAreaMap act
     * on it, and a later miss does not clear it.
     */
    private AreaMap mEditAreaMap;   //正在编辑的区域

    /**
     * Longer side of the surface in pixels, set in onSurfaceChanged.
     */
    public static int sViewMax;
    //绘制与数据更新之间的同步锁
    private ReentrantLock mLock;
    /**
     * Pose from the previous updateRobotPath call; together with the next pose it forms one
     * coverage segment.
     */
    private float[] mPrePose;

    /**
     * computeMVP runs first so sMVPMatrix exists before the first frame copies it. Only Java
     * objects are built here; their GL resources wait for onSurfaceCreated, because no GL context
     * exists yet.
     */
    public GlobalRender(Context context) {
        mContext = context;
        computeMVP();

        // 初始化地图
        mGridMap = new GridMap(context);
        mPathMap = new PathMap(context);
        mRobot = new RobotMap(context);
        mChargeBase = new ChargeBase(context);
        mPointMap = new PointMap(context);

        //初始化一个防区一个虚拟墙 最多支持10个防区、10虚拟墙
        mAreaMapList = new ArrayList<>();
        AreaMap areaMap;
        // Ten slots per pool are the fixed capacity. Adding or loading more than ten entries
        // simply finds no free slot.
        for (int i = 0; i < 10; i++) {
            areaMap = new AreaMap(context);
            areaMap.setIndex(i);
            mAreaMapList.add(areaMap);
        }

        mWallMapList = new ArrayList<>();
        AreaMap wallMap;
        for (int i = 0; i < 10; i++) {
            wallMap = new AreaMap(context);
            wallMap.setIndex(i);
            mWallMapList.add(wallMap);
        }

        // Guards every layer object between the GL thread and the update methods.
        mLock = new ReentrantLock();
    }

    private void createProgram() {
        // Looks up attribute and uniform handles once per program; the draw calls take these
        // handles instead of querying them each frame.
        mProgram = ShaderUtils.createProgram(mContext.getResources(), VERTEX, FRAGMENT);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate");

        mColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
        mSizeHandle = GLES20.glGetUniformLocation(mProgram, "aPointSize");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "aMatrix");
    }

    /* 拖动和缩放的实现的方法 */
    public float getTranslateX() {
        return mTranslateX;
    }

    public float getTranslateY() {
        return mTranslateY;
    }

    /**
     * Like setTranslateY and setScale, this only stores the value; the view does not move until
     * computeMVP is called.
     */
    public void setTranslateX(float x) {
        mTranslateX = x;
    }

    public void setTranslateY(float y) {
        mTranslateY = y;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Restores zoom 2 with no pan and rebuilds the matrix at once.
     */
    public void defaultTransform() {
        mScale = SCALE_DEFAULT;
        mTranslateX = 0.0f;
        mTranslateY = 0.0f;
        computeMVP();
    }

    //================================提供CommonView调用的全局值============================================
    public void computeMVP() {
        // The matrix is static, so every instance and GlobalView share it; it is created lazily on
        // first use.
        if (sMVPMatrix == null) {
            sMVPMatrix = new float[16];
        }
        Matrix.setIdentityM(sMVPMatrix, 0);
        Matrix.scaleM(sMVPMatrix, 0, mScale, mScale, 1.0f);
        // translateM post-multiplies after the scale, so the offset is divided by mScale to cancel
        // it. Example: scale 2, mTranslateX 10 gives an argument of 5·res, which the scale turns
        // back into a net shift of 10·res at any zoom.
        Matrix.translateM(sMVPMatrix, 0,
                mTranslateX * GlobalView.mScreenResolution / mScale, mTranslateY * GlobalView.mScreenResolution / mScale, 0.0f);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever a new EGL context is made. That is why the program and all textures
        // are rebuilt here and not in the constructor.
        mLock.lock();
        LogUtils.i(TAG, "onSurfaceCreated");
        // 申明清屏颜色
        GLES20.glClearColor(0.85490197f, 0.85882354f, 0.8901961f, 1.0f);
        // Must come before any draw, since onDrawFrame relies on the handles it fills.
        createProgram();

        //初始带的程序
        mPathMap.createProgram();
        mRobot.createTexture();
        mChargeBase.createTexture();
        mPointMap.createTexture();

        // 初始化防区、虚拟墙对象
        for (AreaMap map : mAreaMapList) {
            map.createTexture();
        }
        for (AreaMap map : mWallMapList) {
            map.createTexture();
        }

        mLock.unlock();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        Log.e("CommonView", "CommonRenderer  onSurfaceChanged:  mWidth " + mWidth + "   ,mHeight  " + mHeight);

        //记录GlView控件的宽度和高度
        GlobalView.mViewHeight = mHeight;
        GlobalView.mViewWidth = mWidth;

        //获取视图宽或者高中较大的一个长度
        if (GlobalView.mViewWidth >= GlobalView.mViewHeight) {
            // sViewMax and mViewMaxOutLine both hold the longer side, which getViewToGlobalPoint
            // uses as the square's edge.
            GlobalView.mViewMaxOutLine = GlobalView.mViewWidth;
            sViewMax = GlobalView.mViewWidth;
        } else {
            GlobalView.mViewMaxOutLine = GlobalView.mViewHeight;
            sViewMax = GlobalView.mViewHeight;
        }

        LogUtils.i(TAG, "onSurfaceChanged width : " + width + ", height : " + height);

        // The viewport is a square with the longer side as its edge, so map units keep the same
        // scale on both axes; the shorter axis overflows the surface equally on both ends.
        int viewX = 0;
        int viewY = 0;
        int viewWidth = width;

        //以较长的边为边长的正方形视口，居中放置
        if (width < height) {
            // Example: 1080×1920 gives viewX = (1080−1920)/2 = −420 and a 1920×1920 viewport that
            // spills 420 px past each side.
            viewX = (width - height) / 2;
            viewWidth = height;
        } else {
            viewY = (height - width) / 2;
        }

        GLES20.glViewport(viewX, viewY, viewWidth, viewWidth);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mLock.lock();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Snapshot of the shared matrix, so a computeMVP call from another thread midway through
        // the frame cannot give layers different transforms.
        System.arraycopy(sMVPMatrix, 0, mMVPMatrix, 0, mMVPMatrix.length);

        //绘制地图
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);
        // Layers are drawn back to front: grid first, then base, robot, walls, areas and the spot
        // marker on top.
        mGridMap.drawMap(mPositionHandle, mCoordinateHandle);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);
        mChargeBase.drawMap(mPositionHandle, mCoordinateHandle);

        // The robot and base reuse the program and matrix set just above.
        mRobot.drawMap(mPositionHandle, mCoordinateHandle);
        //绘制防区信息
        drawArea(mWallMapList);

        // Areas appear only in area and wall modes; walls are always passed to drawArea, which
        // still returns at once unless mIsShowArea is true.
        if (mCleanMode == CLEAN_MODE_AREA || mCleanMode == CLEAN_MODE_WALL)
            drawArea(mAreaMapList);

        // The navigation marker shows in wall and spot modes only.
        if (mCleanMode == CLEAN_MODE_WALL || mCleanMode == CLEAN_MODE_SPOT)
            mPointMap.drawMap(mPositionHandle, mCoordinateHandle);

        mLock.unlock();
    }

    /**
     * 绘制防区信息
     *
     * @param areaMapList
     */
    private void drawArea(List<AreaMap> areaMapList) {
        // Nothing is drawn while mIsShowArea is false. Otherwise free slots are skipped, and each
        // used slot gets its fill and its outline, with the line width depending on mScale.
        if (mIsShowArea) {
            for (AreaMap mapArea : areaMapList) {
                if (mapArea.getFlag() == AreaMap.FLAG_NONE) continue;

                mapArea.drawArea(mPositionHandle, mCoordinateHandle);
                mapArea.drawWallLine(mPositionHandle, mColorHandle, mSizeHandle, mScale);
                // Edit and delete handles appear only on the selected entry, and only while global
                // edit mode is on.
                if (mIsAreaEdit && mapArea.isEdit()) {
                    mapArea.drawEdit(mPositionHandle, mCoordinateHandle);
                    mapArea.drawDelete(mPositionHandle, mCoordinateHandle);
                }
            }
        }
    }

    /**
     * 地图是否初始化
     *
     * @return boolean
     */
    public boolean isMapInitialized() {
        return mGridMap.isMapInitialized();
    }

    //======================提供给数据刷新的时候调用============================================

    /**
     * 更新地图数据
     *
     * @param sizeX      sizeX
     * @param sizeY      sizeY
     * @param maxX       maxX
     * @param maxY       maxY
     * @param minX       minX
     * @param minY       minY
     * @param resolution resolution
     * @param mapData    mapData
     */
    public void updateGlobalMap(int sizeX, int sizeY, float maxX, float maxY, float minX, float minY, float resolution, byte[] mapData) {
        // Every layer gets the same resolution here so that robot, base, marker and areas line up
        // with the grid.
        mLock.lock();
        mGridMap.updateGlobalMap(sizeX, sizeY, maxX, maxY, minX, minY, resolution, mapData);

        mPathMap.setResolution(resolution);
        mRobot.setResolution(resolution);
        mChargeBase.setResolution(resolution);
        mPointMap.setResolution(resolution);

        // 设置防区、虚拟墙对象的分辨率
        for (AreaMap map : mAreaMapList) {
            map.setResolution(resolution);
        }
        for (AreaMap map : mWallMapList) {
            map.setResolution(resolution);
        }

        // Stored last; later metre-to-map conversions in this class use this value.
        mResolution = resolution;

        mLock.unlock();
    }

    /**
     * 更新历史点数据
     *
     * @param historyPath historyPath
     */
    public void updateHistoryPath(List<HistoryPoseInfo> historyPath) {
        mLock.lock();
        mPathMap.updateHistoryPath(historyPath);
        mLock.unlock();
    }

    /**
     * 更新局部地图
     *
     * @param mapData mapData
     */
    public void updateLocalMap(byte[] mapData) {
        mLock.lock();
        mGridMap.updateLocalMap(mapData);
        mLock.unlock();
    }

    /**
     * Passes the same start and target pair to the grid as updateCoverMapExt does.
     */
    public void updateCoverMap(float[] start, float[] target) {
        mLock.lock();
        mGridMap.updateCoverMapExt(start, target);
        mLock.unlock();
    }

    /**
     * 清楚坐标点
     */
    public void clearNavigationPose() {
        mLock.lock();
        mPointMap.clearPose();
        mLock.unlock();
    }

    /**
     * 全局扫描路径
     *
     * @param path path
     */
    public void updateCoverPath(float[] path) {
        mLock.lock();
        mGridMap.updateCoverPath(path);
        mLock.unlock();
    }

    /**
     * 更新历史路径地图
     *
     * @param sizeX      sizeX
     * @param sizeY      sizeY
     * @param maxX       maxX
     * @param maxY       maxY
     * @param minX       minX
     * @param minY       minY
     * @param resolution resolution
     * @param mapData    mapData
     */
    public void updateHistoryCoverMap(int sizeX, int sizeY, float maxX, float maxY, float minX, float minY, float resolution, byte[] mapData) {
        mLock.lock();
        mGridMap.updateCoverHistoryMap(sizeX, sizeY, maxX, maxY, minX, minY, resolution, mapData);
        mLock.unlock();
    }

    /**
     * 根据新的历史路径信息刷新原来的历史路径
     *
     * @param pathData pathData
     */
    public void updateHistoryCoverPose(byte[] pathData) {
        mLock.lock();
        mPathMap.updateHistoryCoverPose(pathData);
        mLock.unlock();
    }

    //根据数据更新局部地图2
    public void updateCoverMapExt(float[] start, float[] target) {
        mLock.lock();
        mGridMap.updateCoverMapExt(start, target);
        mLock.unlock();
    }

    /**
     * 更新扫图的轨迹
     *
     * @param robotPose robotPose
     */
    public void updateRobotPath(float[] robotPose) {
        // A segment is painted only when both the previous and current pose have 1 as their third
        // value; the first call only records the pose.
        mLock.lock();
        //前后两个位姿的第三个值都为1时才更新
        if (null != mPrePose && robotPose[2] == 1.0f && mPrePose[2] == 1.0f) {
            mGridMap.updateCoverMapExt(mPrePose, robotPose);
        }
        // Keeps the caller's array itself, not a copy, so that array is read again on the next
        // call.
        mPrePose = robotPose;
        mLock.unlock();
    }

    //===================在给数据刷新的时候调用==============================================
    //更新机器的位置
    public void updateRobotPosition(float[] pose) {
        mLock.lock();
        // Example: resolution 0.05 and a pose x of 1 m give 20·mScreenResolution map units.
        // RobotMap itself receives the pose in metres.
        mRobotPose[0] = pose[0] * GlobalView.mScreenResolution / mResolution;
        mRobotPose[1] = pose[1] * GlobalView.mScreenResolution / mResolution;
        mRobot.processPoseHalfSize(pose);
        mLock.unlock();
    }

    //更新底座的位置
    public void updateChargePosition(float[] pose) {
        mLock.lock();
        // Overwrites the caller's heading with π/2, so the base is always drawn with the same
        // orientation.
        pose[2] = (float) Math.PI / 2;
        mChargeBase.processPoseHalfSize(pose);
        mLock.unlock();
    }

    //获取设置导航的坐标
    public float[] getSettingNavigationPose() {
        // Returns the marker's pose as PointMap reports it.
        return mPointMap.getPoseArray();
    }

    /**
     * 设置清洁的模式
     *
     * @param cleanMode
     */
    public void setCleanMode(int cleanMode) {
        this.mCleanMode = cleanMode;
    }

    /**
     * 更新指哪点
     *
     * @param pose pose
     */
    public void updateNavigationPoint(float[] pose) {
        mLock.lock();
        // Same metre-to-map conversion as updateRobotPosition; the heading in the caller's array
        // is also forced to π/2.
        mSpotPose[0] = pose[0] * GlobalView.mScreenResolution / mResolution;
        mSpotPose[1] = pose[1] * GlobalView.mScreenResolution / mResolution;
        pose[2] = (float) Math.PI / 2;
        mPointMap.processPoseHalfSize(pose);
        LogUtils.i(TAG, "updateNavigationPoint:---------- " + Arrays.toString(pose));
        mLock.unlock();
    }

    /**
     * 添加指哪点
     *
     * @param x x
     * @param y y
     * @return boolean
     */
    public boolean coverNavigationPoint(float x, float y) {
        // Returns true when the touch is rejected because it falls near an active wall, leaving
        // the old spot in place; false means the spot moved.
        float[] result = getViewToGlobalPoint(x, y);
        //判断是否存在墙内
        if (isSpotInWall(result[0], result[1])) {
            // The lookup and the wall check run before the lock is taken.
            return true;
        }
        mLock.lock();
        mSpotPose[0] = result[0];
        mSpotPose[1] = result[1];
        float[] pose = new float[3];
        // Reverse conversion to metres for PointMap. Example: 40 map units at resolution 0.05 and
        // screen resolution 1 give 2 m.
        pose[0] = result[0] * mResolution / GlobalView.mScreenResolution;
        pose[1] = result[1] * mResolution / GlobalView.mScreenResolution;
        pose[2] = (float) Math.PI / 2;
        mPointMap.processPoseHalfSize(pose);
        mLock.unlock();
        return false;
    }

    //=================================判断并进行角点计算========================================

    /**
     * view的坐标转globalview坐标
     *
     * @param x x
     * @param y y
     * @return float[]
     */
    public float[] getViewToGlobalPoint(float x, float y) {
        // Pixel to NDC inside the square viewport, then through the inverse MVP into map units.
        float[] point = new float[2];
        // Offsets add back the overflow of the square viewport on the shorter axis, which is 0 on
        // the longer axis.
        float oWidth = (GlobalView.mViewMaxOutLine - GlobalView.mViewWidth) / 2.0f;
        float oHeight = (GlobalView.mViewMaxOutLine - GlobalView.mViewHeight) / 2.0f;
        // Example: 1080×1920, touch (540, 960): oWidth 420, so m_x = (960/1920)·2−1 = 0 and m_y =
        // 1−(960/1920)·2 = 0, the view centre.
        float m_x = (((x + oWidth) / (float) GlobalView.mViewMaxOutLine * 2) - 1);
        float m_y = (1 - ((y + oHeight) / (float) GlobalView.mViewMaxOutLine * 2));
        float[] invertM = new float[16];
        // Only the x and y rows of the inverse are applied, with z = 0 and w = 1, because the map
        // is flat.
        Matrix.invertM(invertM, 0, sMVPMatrix, 0);
        point[0] = invertM[0] * m_x + invertM[4] * m_y + invertM[8] * 0 + invertM[12] * 1;
        point[1] = invertM[1] * m_x + invertM[5] * m_y + invertM[9] * 0 + invertM[13] * 1;
        return point;
    }

    /**
     * Bounding-box test against every used wall slot, using pose indices 0 and 4 as x bounds and 5
     * and 1 as y bounds.
     */
    private boolean isSpotInWall(float x, float y) {
        for (AreaMap map : mWallMapList) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;

            // A 0.2 m margin in map units; at resolution 0.05 it is 4·mScreenResolution.
            float offset = 0.2f * GlobalView.mScreenResolution / mResolution;
            float[] pose = map.getPose();

            if (x >= pose[0] - offset && x <= pose[4] + offset && y <= pose[1] + offset && y >= pose[5] - offset)
                return true;
        }

        return false;
    }

    //获取偏移量
    private float[] getOffsetPose() {
        // Map point under the view centre, nudged diagonally when it matches the previous call's
        // centre.
        float[] center = getViewToGlobalPoint(GlobalView.mViewWidth / 2, GlobalView.mViewHeight / 2);

        // Exact float equality: any pan or zoom since the last call resets the nudge to 0.
        if ((center[0] == mCenterPose[0]) && (center[1] == mCenterPose[1])) {
            mOffSet += OFFSET_DEFAULT;

            // Once the running sum passes 0.7 it wraps back to 0, so the placement cycles instead
            // of drifting away.
            if (mOffSet > OFFSET_DEFAULT * 10) {
                mOffSet = 0;
            }
        } else {
            mOffSet = 0;
        }

        float[] result = new float[2];
        result[0] = center[0] + mOffSet;
        result[1] = center[1] + mOffSet;

        mCenterPose = center;
        return result;
    }
    //------------------------透视区域墙壁等 开始---------------------------------------------

    private List<AreaMap> getMapList(boolean isWall) {
        // true selects the wall pool, false the area pool.
        return isWall ? mWallMapList : mAreaMapList;
    }

    private List<AreaMap> getMapList(int mapType) {
        // The choice is made by mCleanMode alone: area mode gives the area pool, any other mode
        // the wall pool.
        return mCleanMode == CLEAN_MODE_AREA ? mAreaMapList : mWallMapList;
    }

    /**
     * 返回是否设置虚拟墙成功
     *
     * @param result
     */
    public void setVWallResult(boolean result) {
    }

    /**
     * 设置虚拟墙的大小
     *
     * @param isWall
     * @param type
     */
    public void addVWallRect(boolean isWall, int type) {
        // First deselects every used entry, then fills the first free slot and makes it the one
        // being edited; if all ten are used, nothing is added.
        LogUtils.i(TAG, "addVWallRect -> mResolution : " + mResolution + ", sRobotPose : " + Arrays.toString(mRobotPose));

        mLock.lock();
        for (AreaMap map : getMapList(isWall)) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;
            map.setEdit(false);
        }

        LogUtils.d(TAG, "mTranslate : " + mTranslateX + ", " + mTranslateY);

        for (AreaMap map : getMapList(isWall)) {
            if (map.getFlag() == AreaMap.FLAG_NONE) {
                // The new shape is placed at the offset view centre, with the robot and spot poses
                // supplied as well.
                map.init(isWall, type, mResolution, getOffsetPose(), mRobotPose, mSpotPose);
                map.setEdit(true);
                map.setChange(true);
                break;
            }
        }
        mLock.unlock();
    }

    /**
     * 透视所有的区域
     *
     * @param isWall   是虚拟墙/禁区
     * @param areaNum  区域的数量
     * @param IDList   区域ID的列表
     * @param areaType 区域类型的列表
     * @param areaData 区域的真实坐标
     */
    public void updateAreaData(boolean isWall, int areaNum, Vector<Integer> IDList, Vector<Integer> areaType, Vector<float[]> areaData) {
        // Clears the chosen pool, then loads entries into free slots in list order. Entries beyond
        // ten find no slot and are dropped.
        List<AreaMap> areaMapList = getMapList(isWall);
        clearAreaMap(areaMapList);

        // IDList and areaData must match in size, and areaType must have at least as many entries,
        // or get(i) throws.
        if (areaNum > 0 && IDList != null && areaData != null && IDList.size() == areaData.size()) {
            for (int i = 0; i < IDList.size(); i++) {
                int id = IDList.get(i);
                int type = areaType.get(i);
                float[] pose = areaData.get(i);

                LogUtils.i(TAG, "updateAreaData -> pose : " + Arrays.toString(pose));

                // Right after clearing, slots fill from index 0 upward, one per entry.
                for (AreaMap map : areaMapList) {
                    if (map.getFlag() == AreaMap.FLAG_NONE) {
                        map.initFromServer(isWall, id, type, pose, mResolution, mRobotPose);
                        break;
                    }
                }
            }
        }
    }

    public void setShowArea(boolean isShowArea) {
        this.mIsShowArea = isShowArea;
    }

    public boolean isShowArea() {
        return mIsShowArea;
    }

    //--------------透视区域墙壁，增加、删除 开始---------------------------------------

    /**
     * 设置是否进入防区编辑状态
     *
     * @param isAreaEdit
     */
    public void setAreaEdit(boolean isAreaEdit) {
        LogUtils.i(TAG, "setAreaEdit : " + isAreaEdit);
        this.mIsAreaEdit = isAreaEdit;
    }

    /**
     * 防区是否是编辑状态
     *
     * @return
     */
    public boolean getIsAreaEdit() {
        return mIsAreaEdit;
    }

    /**
     * 获取所有防区的各个参数信息
     *
     * @return
     */
    public Vector<float[]> getAreaData() {
        // One array per reported entry: [id, cleanType, pointCount, x0, y0, …], with coordinates
        // converted back to metres.
        int length;
        int id;
        float[] pose;
        Vector<float[]> poseList = new Vector<float[]>();

        for (AreaMap map : getMapList(mCleanMode)) {
            // Includes entries that came from the server even after they were deleted locally, so
            // their removal can also be reported.
            if (map.getFlag() != AreaMap.FLAG_NONE || map.isFromServer()) {
                if (map.getFlag() == AreaMap.FLAG_NONE && map.isFromServer()) {
                    length = 0;
                } else {
                    length = map.getType() == AreaMap.TYPE_LINE ? 2 : 4;
                }

                // Example: a rectangle has 4 points, giving 3 + 8 = 11 floats; a deleted server
                // entry has 0 points, giving 3.
                float[] data = new float[3 + length * 2];
                pose = map.getPose();

                data[0] = map.getId();
                data[1] = map.getCleanType();
                data[2] = length;

                id = 3;

                //数据还原到距离
                for (int i = 0; i < length * 2; i++) {
                    // Map units to metres: multiply by mResolution and divide by
                    // mScreenResolution.
                    data[id] = pose[i] * mResolution / GlobalView.mScreenResolution;
                    id++;
                }

                LogUtils.i(TAG, "tempF : " + Arrays.toString(data));
                poseList.add(data);
            }
        }

        return poseList;
    }

    /**
     * 获取防区的个数
     *
     * @return
     */
    public int getAreaNumber(boolean isWall) {
        // Counts used slots only; deleted server entries are not included.
        int number = 0;

        for (AreaMap map : getMapList(isWall)) {
            if (map.getFlag() != AreaMap.FLAG_NONE) {
                number++;
            }
        }

        return number;
    }

    /**
     * 是否有防区的变化
     *
     * @return
     */
    public boolean isChangeArea() {
        // Uses the same inclusion rule as getAreaData, so it is true whenever that list holds an
        // entry marked as changed.
        for (AreaMap map : getMapList(mCleanMode)) {
            //防区有效或者是服务器返回的，且发生了改变
            if ((map.getFlag() != AreaMap.FLAG_NONE || map.isFromServer()) && map.isChange()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 退出防区编辑状态后，执行还原的指令
     */
    public void restoreArea() {
        // Undoes local edits: server entries with a backup get their saved pose back and their
        // shape rebuilt, and every other slot is freed.
        LogUtils.i(TAG, "restoreArea");
        float[] pose;

        for (AreaMap map : getMapList(mCleanMode)) {
            map.setEdit(false);
            // A copy of the backup is handed out, so later edits cannot alter the backup itself.
            if (map.isFromServer() && map.getPoseBak() != null) {
                map.setFlag(0);
                pose = new float[map.getPoseBak().length];

                System.arraycopy(map.getPoseBak(), 0, pose, 0, map.getPoseBak().length);

                map.setPose(pose);
                if (map.getType() == AreaMap.TYPE_LINE) {
                    map.changeLinePose(pose);
                } else {
                    map.changeRectPose(pose);
                }
            } else {
                // Locally added entries, and server entries without a backup, are dropped.
                map.setFlag(-1);
            }
        }
    }

    /**
     * 设置编辑的防区已删除
     */
    public void setDeleteAreaMap() {
        // Only marks the selected entry free; it stays in mEditAreaMap.
        if (mEditAreaMap == null) return;
        mEditAreaMap.setFlag(-1);
    }

    /**
     * 清楚防区所有的编辑状态
     */
    public void clearAreaMapEdit() {
        // Deselects every used entry in the pool chosen by mCleanMode.
        for (AreaMap map : getMapList(mCleanMode)) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;
            map.setEdit(false);
        }
    }

    //--------------------防区增加、删除及还原 结束--------------------------------------------

    /**
     * 重置地图数据
     */
    public void resetMap() {
        // Resets grid, path, robot and base; the marker and both slot pools are left as they are.
        LogUtils.i(TAG, "resetMap");
        mLock.lock();
        mGridMap.resetMap();
        mPathMap.resetMap();
        mRobot.resetMap();
        mChargeBase.resetMap();
        mLock.unlock();
    }

    /**
     * Clears the area pool only; the wall pool needs the list overload.
     */
    public void clearAreaMap() {
        clearAreaMap(mAreaMapList);
    }

    /**
     * Frees each slot and drops its server link and backup, so getAreaData no longer reports it.
     */
    public void clearAreaMap(List<AreaMap> mapList) {
        mLock.lock();
        for (AreaMap map : mapList) {
            map.setFlag(-1);
            map.setId(-1);
            map.setFromServer(false);
            map.setPoseBak(null);
        }

        // The next new area starts exactly at the view centre again.
        mOffSet = 0.0f;
        mLock.unlock();
    }

    /**
     * 是否处于一个防区的圆的范围内，返回对应的是第几个角
     *
     * @return
     */
    public int isInCircle(float x, float y) {
        // Hit test on corner handles: the first used entry with a handle under the point becomes
        // the edit target, is marked changed, and the handle's corner index is returned. −1 means
        // no handle was hit.
        int cornerId;

        for (AreaMap map : getMapList(mCleanMode)) {
            if (map.getFlag() == AreaMap.FLAG_NONE)
                continue;

            cornerId = map.isInCircle(x, y);

            if (cornerId >= 0) {
                mEditAreaMap = map;
                mEditAreaMap.setChange(true);
                return cornerId;
            }
        }

        return -1;
    }

    /**
     * 判断是选中了虚拟墙还是禁区
     *
     * @param x
     * @param y
     * @return
     */
    public boolean detectPressPoint(float x, float y) {
        // An entry already in edit keeps priority, so a press inside it resets the corner and
        // drags the whole shape. Failing that, the entry under the point becomes the new
        // selection.
        boolean isPressPoint = false;

        //优先查看正在编辑的区域
        for (AreaMap map : getMapList(mCleanMode)) {
            // The first pass only looks at entries already in edit.
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;
            if (!map.isEdit()) continue;

            if (map.detectPressPoint(x, y)) {
                map.setEditCornerId(AreaMap.CORNER_ID_DEFAULT);
                mEditAreaMap = map;

                return true;
            }
        }

        // The second pass deselects every used entry, including ones after a hit, so at most one
        // entry ends up in edit.
        for (AreaMap map : getMapList(mCleanMode)) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;

            map.setEditCornerId(AreaMap.CORNER_ID_DEFAULT);
            map.setEdit(false);

            // After a hit, the loop carries on only to clear the remaining entries.
            if (isPressPoint) continue;
            //清扫区域模式下只有清扫类型为0的区域可以点击
            if (mCleanMode == CLEAN_MODE_AREA && map.getCleanType() != 0) continue;

            if (map.detectPressPoint(x, y)) {
                map.setEdit(true);
                mEditAreaMap = map;
                isPressPoint = true;
            }
            LogUtils.i(TAG, "detectPressPoint index : " + map.getIndex() + ", isPressPoint : " + isPressPoint + ", mIsEdit : " + map.isEdit());
        }

        return isPressPoint;
    }

    /**
     * 获取正在编辑的区域
     *
     * @return
     */
    public AreaMap getEditAreaMap() {
        return mEditAreaMap;
    }

    public float[] getRobotPose() {
        return mRobotPose;
    }

    public float[] getSpotPose() {
        return mSpotPose;
    }

    /**
     * 编辑中的区域，对它进行拖动编辑
     *
     * @param oldPose
     * @param newPose
     */
    public void editAreaMap(float[] oldPose, float[] newPose) {
        // Does nothing without a selection. Any drag marks the entry changed, so isChangeArea
        // reports it.
        if (mEditAreaMap == null) {
            return;
        }
        mEditAreaMap.setChange(true);

        //如果有选中的角点则拖动角点位置，没有则拖动整个区域
        if (mEditAreaMap.getEditCornerId() >= 0) {
            // A corner picked through isInCircle moves alone; otherwise the whole shape shifts.
            mEditAreaMap.dragCorner(oldPose, newPose);
        } else {
            mEditAreaMap.dragAreaMap(oldPose, newPose);
        }
    }

    /**
     * Applies the pose to the first wall-pool rectangle in edit and returns its result; false if
     * there is none.
     */
    public boolean updateRectPose(float[] newPose) {
        for (AreaMap map : mWallMapList) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;
            if (!map.isEdit()) continue;
            if (map.getType() != AreaMap.TYPE_RECT) continue;

            return map.updateRectPose(newPose);
        }
        return false;
    }

    /**
     * Same selection rule as updateRectPose, but passes the spot pose.
     */
    public boolean updateSpotRectPose(float[] spotPose) {
        for (AreaMap map : mWallMapList) {
            if (map.getFlag() == AreaMap.FLAG_NONE) continue;
            if (!map.isEdit()) continue;
            if (map.getType() != AreaMap.TYPE_RECT) continue;

            return map.updateSpotRectPose(spotPose);
        }
        return false;
    }

    //计算转化点坐标
    public float[] convertPoint(float x, float y) {
        // Performs the same pixel-to-map-unit transform as getViewToGlobalPoint.
        float[] point = new float[2];
        float oWidth = (GlobalView.mViewMaxOutLine - GlobalView.mViewWidth) / 2.0f;
        float oHeight = (GlobalView.mViewMaxOutLine - GlobalView.mViewHeight) / 2.0f;
        float m_x = (((x + oWidth) / (float) GlobalView.mViewMaxOutLine * 2) - 1);
        float m_y = (1 - ((y + oHeight) / (float) GlobalView.mViewMaxOutLine * 2));
        float[] invertM = new float[16];
        Matrix.invertM(invertM, 0, sMVPMatrix, 0);

        point[0] = invertM[0] * m_x + invertM[4] * m_y + invertM[8] * 0 + invertM[12] * 1;
        point[1] = invertM[1] * m_x + invertM[5] * m_y + invertM[9] * 0 + invertM[13] * 1;
        return point;
    }

    public float[] getValidArea() {
        // Reads the grid's valid area under the lock so the read does not overlap an update.
        mLock.lock();
        float[] mapArea = mGridMap.getValidArea();
        mLock.unlock();
        return mapArea;
    }

    /**
     * Tears down grid, robot, base and every slot in both pools, skipping any that are null.
     */
    public void onDestroy() {
        if (mGridMap != null) {
            mGridMap.onDestroy();
        }

        if (mRobot != null) {
            mRobot.onDestroy();
        }

        if (mChargeBase != null) {
            mChargeBase.onDestroy();
        }

        if (mAreaMapList != null) {
            for (AreaMap areaMap : mAreaMapList) {
                if (areaMap != null) {

                    areaMap.onDestroy();
                }
            }
        }

        if (mWallMapList != null) {
            for (AreaMap areaMap : mWallMapList) {
                if (areaMap != null) {
                    areaMap.onDestroy();
                }
            }
        }
    }
}
