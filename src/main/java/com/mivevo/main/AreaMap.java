/*
 * Models one editable wall or area on the map, either an axis-aligned rectangle of four corners or
 * a two-point line, and keeps its corner array mPose in step with eight drawable helpers. init or
 * initFromServer fill mPose and must run before any method that reads it, because mPose starts
 * null. Every pose change ends in changeRectPose or changeLinePose, which push the pose to the
 * wall and area textures and place the corner handles and the delete button. Touches go through
 * isInCircle, whose handle hit sets mEditCornerId for dragCorner, and through detectPressPoint,
 * after which dragAreaMap moves the whole shape. updateRectPose and updateSpotRectPose move a wall
 * rectangle so it keeps a WALL_OFFSET gap from a robot or spot point.
 */
package com.mivevo.main;

import android.content.Context;

import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.MapUtils;

import java.util.Arrays;

/**
 * Rectangle poses are eight floats, x,y pairs in the order top-left, bottom-left, bottom-right,
 * top-right, with pose[1] the larger y and pose[0] the smaller x; the rect CORNER_ID constants
 * index these pairs. Line poses are four floats, the start point then the end point.
 */
public class AreaMap {
    private static final String TAG = AreaMap.class.getSimpleName();
    /**
     * Smallest width, height or line length allowed for walls, applied through mMinSize in the
     * drag methods.
     */
    private static final float WALL_MIN_SIZE = 0.04f;
    private static final float AREA_MIN_SIZE = 0.1f;
    /**
     * MAX_TOUCH is the distance tolerance for hitting the body of a line in detectLinePressPoint,
     * while TOUCH_SIZE is the radius for hitting a handle or the delete button.
     */
    private static final float MAX_TOUCH = 0.05f;
    private static final float TOUCH_SIZE = 0.05f;
    /**
     * Gap kept between a wall rectangle and the robot or spot point, scaled into pose space as
     * mScreenResolution * WALL_OFFSET / mResolution; a screen resolution of 0.01 and a map
     * resolution of 0.05 give a gap of 0.04.
     */
    public static final float WALL_OFFSET = 0.2f;
    /**
     * Static, so every instance shares it: each changeRectPose or changeLinePose call sets it to 8
     * or 16 from that instance's resolution, and the hit tests read whatever the most recent call
     * left.
     */
    private static int sDeleteSize = 16;

    private Context mContext;
    private boolean mIsWall;
    private int mId = -1;
    private boolean mIsFromServer;
    private int mIndex;
    /**
     * Edit state taken from the FLAG constants; init and initFromServer set FLAG_DEFAULT and a
     * delete hit sets FLAG_NONE.
     */
    private int mFlag = -1;
    private int mCleanType;
    private boolean mIsEdit;
    private boolean mIsChange;
    private float[] mRobotPose;
    private float[] mSpotPose;
    private float mSinAngle, mCosAngle; //sin and cos of the line angle, scaled by screen resolution
    private float mResolution;
    private int mType;
    /**
     * Handle chosen by the last hit test; dragCorner reads it to decide which corner or end point
     * moves.
     */
    private int mEditCornerId = CORNER_ID_DEFAULT;
    /**
     * Set by init and initFromServer: WALL_MIN_SIZE for walls, otherwise 0.2 when the resolution
     * is exactly 0.02f and AREA_MIN_SIZE for any other resolution.
     */
    private float mMinSize;
    /**
     * getPose returns this same array, so the drag and update methods edit it in place.
     */
    private float[] mPose;
    /**
     * Only initFromServer fills it, with its own copy of the converted points, so later in-place
     * edits of mPose leave it unchanged.
     */
    private float[] mPoseBak;

    /**
     * Line ids and rect ids share the values 0 and 1, so mType decides how an id in mEditCornerId
     * is read.
     */
    public static final int CORNER_ID_LINE_LEFT = 0;
    public static final int CORNER_ID_LINE_RIGHT = 1;
    public static final int CORNER_ID_BOTTOM_LEFT = 1;
    public static final int CORNER_ID_BOTTOM_RIGHT = 2;
    public static final int CORNER_ID_TOP_LEFT = 0;
    public static final int CORNER_ID_TOP_RIGHT = 3;
    public static final int CORNER_ID_DELETE = 4;
    public static final int CORNER_ID_DEFAULT = -1;
    public static final int FLAG_NONE = -1;
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_EDIT = 1;
    public static final int FLAG_EDITED = 2;
    public static final boolean TYPE_AREA = false;
    public static final boolean TYPE_WALL = true;
    public static final int TYPE_RECT = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_RECT_POSE_SIZE = 8;
    public static final int TYPE_LINE_POSE_SIZE = 4;
    public static final int ID_DEFAULT = -1;
    public static final int CLEAN_TYPE_CLEANED = 2;
    public static final int CLEAN_TYPE_CLEANING = 1;
    public static final int CLEAN_TYPE_NOT_CLEAN = 0;

    private MovePointBottomR mMovePointBottomR;
    private MovePointBottomL mMovePointBottomL;
    private MovePointTopL mMovePointTopL;
    private MovePointTopR mMovePointTopR;
    private DeleteRect mDeleteRect;
    private WallTexture mWallTexture;
    private AreaTexture mAreaTexture;
    private WallLine mWallLine;

    /**
     * Builds all eight drawable helpers; their textures are made in createTexture and released in
     * onDestroy.
     */
    public AreaMap(Context context) {
        mContext = context;
        mMovePointBottomR = new MovePointBottomR(mContext);
        mMovePointBottomL = new MovePointBottomL(mContext);
        mMovePointTopL = new MovePointTopL(mContext);
        mMovePointTopR = new MovePointTopR(mContext);
        mDeleteRect = new DeleteRect(mContext);
        mWallTexture = new WallTexture(mContext);
        mAreaTexture = new AreaTexture(mContext);
        mWallLine = new WallLine(mContext);
    }

    public void init(boolean isWall, int type, float resolution, float[] pose,
                     float[] robotPose, float[] spotPose) {
        // A random id is assigned only to a shape that is not from the server and still has
        // ID_DEFAULT, so a repeated init keeps the id it already has.
        if (!mIsFromServer && mId == ID_DEFAULT) {
            mId = MapUtils.getRandomId();
            mIsFromServer = false;
        }
        mFlag = FLAG_DEFAULT;
        mIsWall = isWall;
        mType = type;
        mCleanType = CLEAN_TYPE_NOT_CLEAN;
        mResolution = resolution;
        mRobotPose = robotPose;
        mSpotPose = spotPose;
        mMovePointBottomR.setResolution(mResolution);
        mMovePointBottomL.setResolution(mResolution);
        mMovePointTopL.setResolution(mResolution);
        mMovePointTopR.setResolution(mResolution);
        mDeleteRect.setResolution(mResolution);
        if (mIsWall) {
            mMinSize = WALL_MIN_SIZE;
        } else {
            // Exact float equality: only a resolution of exactly 0.02f gets the larger 0.2
            // minimum.
            if (mResolution == 0.02f) {
                mMinSize = 0.2f;
            } else {
                mMinSize = AREA_MIN_SIZE;
            }
        }
        if (mType == TYPE_LINE) {
            // The default line runs from a point 0.15 above the given point to a point 0.125 left
            // of it at the given height, in pose-space units.
            initLinePose(pose[0], pose[1] + 0.15f, pose[0] - 0.125f, pose[1]);
        } else {
            // The default rectangle is a square with its top-left corner at the given point,
            // extending right and down, 0.4 wide at resolution 0.02f and 0.16 otherwise.
            if (mResolution == 0.02f) {
                initPose(pose[0], pose[1], pose[0] + 0.4f, pose[1] - 0.4f);
                return;
            } else {
                initPose(pose[0], pose[1], pose[0] + 0.16f, pose[1] - 0.16f);
            }
        }
        LogUtils.w(TAG, "init mId : " + mId + ", mIsWall : " + mIsWall + ", mPose : " +
                Arrays.toString(mPose) + " ,mMinSize: " + mMinSize);
    }

    public void initFromServer(boolean isWall, int id, int cleanType, float[] points,
                               float resolution, float[] robotPose) {
        // The server id is kept as given and mIsFromServer is set, so a later init call will not
        // replace the id.
        mId = id;
        mIsWall = isWall;
        mResolution = resolution;
        mFlag = FLAG_DEFAULT;
        mCleanType = cleanType;
        mIsFromServer = true;
        mIsChange = false;
        mRobotPose = robotPose;

        mPose = new float[points.length];
        mPoseBak = new float[points.length];
        mMovePointBottomR.setResolution(mResolution);
        mMovePointBottomL.setResolution(mResolution);
        mMovePointTopL.setResolution(mResolution);
        mMovePointTopR.setResolution(mResolution);
        mDeleteRect.setResolution(mResolution);
        // Each server coordinate is moved into pose space by dividing by the map resolution and
        // multiplying by the screen resolution; with resolution 0.05 and screen resolution 0.01 a
        // server value of 10 becomes 2.
        for (int i = 0; i < points.length; i++) {
            mPose[i] = points[i] / mResolution * GlobalView.mScreenResolution;
            mPoseBak[i] = mPose[i];
        }
        // The point count decides the type: eight values make a rectangle and four a line, while
        // any other length leaves mType and the drawables unchanged.
        if (mPose.length == TYPE_RECT_POSE_SIZE) {
            mType = TYPE_RECT;
            changeRectPose(mPose);
        } else if (mPose.length == TYPE_LINE_POSE_SIZE) {
            mType = TYPE_LINE;
            changeLinePose(mPose);
        }
        if (mIsWall) {
            mMinSize = WALL_MIN_SIZE;
        } else {
            if (mResolution == 0.02f) {
                mMinSize = 0.2f;
            } else {
                mMinSize = AREA_MIN_SIZE;
            }
        }
        LogUtils.i(TAG, "initFromServer - > mId : " + mId + ", mIsWall : " + mIsWall +
                ", mPose : " + Arrays.toString(mPose));
    }

    public void createTexture() {
        mWallTexture.createTexture();
        mAreaTexture.createTexture();
        mWallLine.createTexture();
        mDeleteRect.createTexture();
        mMovePointBottomR.createTexture();
        mMovePointBottomL.createTexture();
        mMovePointTopL.createTexture();
        mMovePointTopR.createTexture();
    }

    /**
     * initial pose of wall and area
     * @param lPointX left top PointX
     * @param lPointY left top PointY
     * @param rPointX right bottom PointX
     * @param rPointY right bottom PointY
     */
    private void initPose(float lPointX, float lPointY, float rPointX, float rPointY) {
        //initial location of the rectangle
        float[] pose = new float[8];
        // Corners are laid out top-left, bottom-left, bottom-right, top-right from the given
        // left/top and right/bottom values.
        pose[0] = lPointX; pose[1] = lPointY;
        pose[2] = lPointX; pose[3] = rPointY;
        pose[4] = rPointX; pose[5] = rPointY;
        pose[6] = rPointX; pose[7] = lPointY;
        LogUtils.i(TAG , "initPose: " + Arrays.toString(pose));
        // For walls the rectangle is then pushed clear of the robot horizontally and of the spot
        // vertically, keeping its width and height.
        if (mIsWall) {
            float offset = GlobalView.mScreenResolution * WALL_OFFSET/mResolution;
            float stdWidth =  Math.abs(pose[4] - pose[0]);
            float stdHeight =  Math.abs(pose[1] - pose[5]);
            //x axil
            int robotLoc = detectRobotPose(pose, mRobotPose);
            if (robotLoc == 1 || robotLoc == 2) { //right
                pose[0] = mRobotPose[0] +offset; pose[2] = pose[0];
                pose[4] = pose[0] +stdWidth; pose[6] = pose[4];
            }else if(robotLoc ==3|| robotLoc ==4){//left
                pose[4] = mRobotPose[0] - offset; pose[6] = pose[4];
                pose[0] = pose[4] - stdWidth; pose[2] = pose[0];
            }
            //y axil
            int robotLoc2 = detectRobotPose(pose, mSpotPose);
            if (robotLoc2 == 1 || robotLoc2 == 4) { //left
                pose[1] = mSpotPose[1] - offset; pose[7] = pose[1];
                pose[3] = pose[1] - stdHeight; pose[5] =pose[3];
            }else if(robotLoc2 ==2|| robotLoc2 ==3){// right
                pose[3] = mSpotPose[1] + offset; pose[5] = pose[3];
                pose[1] = pose[3] + stdHeight; pose[7] = pose[1];
            }
        }
        mPose = pose;
        // Runs after mPose is set so the drawables and handles match the new corners.
        changeRectPose(pose);
        mFlag = FLAG_DEFAULT;
    }

    private void initLinePose(float startPointX, float startPointY, float endPointX, float endPointY) {
        //initial location of the line
        float[] pose = new float[4];
        pose[0] = startPointX; pose[1] = startPointY;
        pose[2] = endPointX; pose[3] = endPointY;
        mPose = pose;

        changeLinePose(pose);
        mFlag = FLAG_DEFAULT;
    }

    /** 判断宽高点与机器点位置关系
     * @param pose rectangle corners
     * @param robotPose point to compare with the rectangle
     * @return 1.左上 2.左下 3.右下 4. 右上
     */
    private int detectRobotPose( float[] pose, float[] robotPose) {
        // The point must first lie inside the rectangle grown by the wall offset on every side,
        // otherwise 0 is returned. Inside it, squared distances to the four corners pick the
        // nearest, numbered 1 to 4 for pose[0..1], pose[2..3], pose[4..5] and pose[6..7].
        float offset = GlobalView.mScreenResolution * WALL_OFFSET/mResolution;
        float x = robotPose[0];
        float y = robotPose[1];
        if( x >= pose[0] -offset  && y <= pose[1] +offset
                && x <= pose[4] +offset && y >= pose[5] - offset) {
            double a1 = Math.pow(x-pose[0] , 2) + Math.pow( pose[1] -y, 2);
            double a2 = Math.pow(x-pose[2] , 2) + Math.pow( y - pose[3] , 2);
            double a3 = Math.pow(pose[4] -x , 2) + Math.pow( y - pose[5], 2);
            double a4 = Math.pow(pose[6] -x , 2) + Math.pow( pose[7] - y, 2);
            // Ties go to the lower number because of the order of the checks, so a point at the
            // exact centre returns 1.
            double min = Math.min(Math.min(Math.min(a1, a2), a3), a4);
            if(min ==a1) {
                return 1;
            }else if(min ==a2){
                return 2;
            }else if(min ==a3){
                return 3;
            }else if(min ==a4) {
                return 4;
            }
        }
        return 0;
    }

    public void changeRectPose(float[] pose) {
        // x turns pose-space values back into server units (resolution 0.05 and screen resolution
        // 0.01 give x = 5); the handles and the delete button get scaled coordinates, while the
        // textures get the raw pose.
        float x = mResolution /GlobalView.mScreenResolution;
        mWallTexture.processPose(pose);
        mAreaTexture.processPose(pose);
        mWallLine.processPose(pose);
        // Exact float comparison: it matches only when the resolution is exactly 0.05f. The delete
        // button sits above the middle of the top edge, sDeleteSize * mScreenResolution higher.
        if(mResolution == 0.05f) {
            sDeleteSize = 8;
            mDeleteRect.processPoseHalfSize(new float[]{ (pose[4] +pose[0])/2 *x,
                    (pose[1] +sDeleteSize * GlobalView.mScreenResolution) *x, 0});
        } else {
            sDeleteSize = 16;
            mDeleteRect.processPose(new float[]{ (pose[4] +pose[0])/2 *x,
                    (pose[1] +sDeleteSize * GlobalView.mScreenResolution) *x, 0});
        }
        // Each corner handle is placed at its scaled corner with a fixed third value of
        // 1.5707964f, which is π/2 as a float.
        mMovePointTopL.processPose(new float[]{ pose[0]*x, pose[1]*x, 1.5707964f});
        mMovePointBottomL.processPose(new float[]{ pose[2]*x, pose[3]*x, 1.5707964f});
        mMovePointBottomR.processPose(new float[]{ pose[4]*x, pose[5]*x, 1.5707964f});
        mMovePointTopR.processPose(new float[]{ pose[6]*x, pose[7]*x, 1.5707964f});
    }

    public void changeLinePose(float[] pose) {
        float x = mResolution /GlobalView.mScreenResolution;
        // The angle comes from the slope through atan, so it lies between -π/2 and π/2 and its
        // cosine is never negative; a vertical line gives an infinite slope and an angle of ±π/2.
        float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
        // isInLineCircle reuses these two terms to find the delete button, so every line pose
        // change must refresh them.
        mSinAngle = GlobalView.mScreenResolution * (float)Math.sin(angle);
        mCosAngle = GlobalView.mScreenResolution * (float)Math.cos(angle);
        // The delete button centre is the line midpoint moved sDeleteSize * mScreenResolution
        // along the normal.
        sDeleteSize = mResolution == 0.05f ? 8 : 16;
        // (-sin, cos) is the unit normal to the line, so the delete point sits sDeleteSize screen
        // units along the normal from the midpoint.
        float x1 = (pose[0] +pose[2])/2 - sDeleteSize * mSinAngle;
        float y1 = (pose[1] +pose[3])/2 + sDeleteSize * mCosAngle;

        // The band drawn for the line lies z screen-resolution units to each side of the segment
        // along the normal, which gives the four corners passed to the wall line and wall texture.
        int z = 1;
        float[] wallPose = new float[]{ pose[0] - z*mSinAngle, pose[1] + z*mCosAngle,
                pose[0] + z*mSinAngle, pose[1] - z*mCosAngle,
                pose[2] + z*mSinAngle, pose[3] - z*mCosAngle,
                pose[2] - z*mSinAngle, pose[3] + z*mCosAngle};
        mWallLine.processPose(wallPose);
        mWallTexture.processPose(wallPose);
        if(mResolution == 0.05f) {
            mDeleteRect.processPoseHalfSize(new float[]{ x1*x, y1*x, 0});
        } else {
            mDeleteRect.processPose(new float[]{ x1*x, y1*x, 0});
        }
    }

    /**
     * The draw methods only forward to the helpers and use the poses set by the last
     * changeRectPose or changeLinePose.
     */
    public void drawWallLine(int positionHandle, int colorHandle, int sizeHandle, float scale) {
        mWallLine.drawNormalMap(positionHandle, colorHandle, sizeHandle, scale);
    }

    public void drawWall(int positionHandle, int coordinateHandle) {
        mWallTexture.drawNormalMap(positionHandle, coordinateHandle);
    }

    /**
     * mIsWall picks the wall or area texture, while drawWall always uses the wall texture.
     */
    public void drawArea(int positionHandle, int coordinateHandle) {
        if (mIsWall) {
            mWallTexture.drawNormalMap(positionHandle, coordinateHandle);
        } else {
            mAreaTexture.drawNormalMap(positionHandle, coordinateHandle);
        }
    }

    public void drawEditArea(int positionHandle, int coordinateHandle) {
        mAreaTexture.drawEditMap(positionHandle, coordinateHandle);
    }

    public void drawEdit(int positionHandle, int coordinateHandle) {
        // Only rectangles draw corner handles; a line draws none here, although isInLineCircle
        // still hit-tests its end points.
        if(mType == TYPE_RECT) {
            mMovePointTopL.drawMap(positionHandle, coordinateHandle);
            mMovePointBottomL.drawMap(positionHandle, coordinateHandle);
            mMovePointBottomR.drawMap(positionHandle, coordinateHandle);
            mMovePointTopR.drawMap(positionHandle, coordinateHandle);
        }
    }

    public void drawDelete(int positionHandle, int coordinateHandle) {
        mDeleteRect.drawMap(positionHandle, coordinateHandle);
    }

    /**
     * return id if be in circle of delete and corner
     */
    public int isInCircle(float touchX, float touchY) {
        // Hit tests run only while mIsEdit is set, and the touch coordinates must be in pose space
        // because they are compared with mPose directly.
        if (!mIsEdit) {
            return CORNER_ID_DEFAULT;
        }
        if (mType == TYPE_LINE) {
            return isInLineCircle(touchX, touchY);
        } else {
            return isInRectCircle(touchX, touchY);
        }
    }

    private int isInLineCircle(float touchX, float touchY) {
        //detect  if point is in circle of the corner, include both ends of the line and delete
        for (int i = 0; i < 3; i++) {
            float lineCornerX = 0;
            float lineCornerY = 0;
            if (i == 2) {
                //delete rect coordinate is position of the center point
                lineCornerX = (mPose[0] +mPose[2])/2 - sDeleteSize * mSinAngle;
                lineCornerY = (mPose[1] +mPose[3])/2 + sDeleteSize * mCosAngle;
                //if click delete, exit edit style
                double distance = Math.sqrt(Math.pow(lineCornerX - touchX, 2) + Math.pow(lineCornerY - touchY, 2));
                // A delete hit leaves edit mode and sets FLAG_NONE but leaves mEditCornerId
                // unchanged.
                if (distance < TOUCH_SIZE) {
                    mIsEdit = false;
                    mFlag = FLAG_NONE;
                    LogUtils.i(TAG, "isInLineCircle delete");
                    return CORNER_ID_DELETE;
                }
            } else {
                lineCornerX = mPose[i*2];
                lineCornerY = mPose[i*2+1];
                double distance = Math.sqrt(Math.pow(lineCornerX - touchX, 2) + Math.pow(lineCornerY - touchY, 2));
                if (distance < TOUCH_SIZE) {
                    mEditCornerId = i;
                    LogUtils.i(TAG, "isInLineCircle mEditLineCornerId : " + mEditCornerId);
                    return mEditCornerId;
                }
            }
        }
        return CORNER_ID_DEFAULT;
    }

    private int isInRectCircle(float touchX, float touchY) {
        float rectCornerX = 0;
        float rectCornerY = 0;
        double minDistance = Double.MAX_VALUE;
        int index = CORNER_ID_DEFAULT;
        // Unlike the line test, the nearest of the four corners and the delete point is found
        // first, then accepted only if it lies within TOUCH_SIZE.
        for (int i = 0; i < 5; i++) {
            if (i == 4) {
                rectCornerX = (mPose[4] +mPose[0])/2;
                // Same top-centre position that changeRectPose uses for the delete button, before
                // scaling.
                rectCornerY = mPose[1] + sDeleteSize * GlobalView.mScreenResolution;
            } else {
                rectCornerX = mPose[2*i];
                rectCornerY = mPose[2*i + 1];
            }
            double distance = Math.sqrt(Math.pow(rectCornerX - touchX, 2) + Math.pow(rectCornerY - touchY, 2));
            if (minDistance > distance) {
                minDistance = distance;
                index = i;
            }
        }

        // For example, a touch 0.03 from the top-left corner and farther from every other point
        // returns CORNER_ID_TOP_LEFT and stores it for dragCorner.
        if (minDistance < TOUCH_SIZE) {
            if (index == 4) {
                mIsEdit = false;
                mFlag = FLAG_NONE;
                LogUtils.w(TAG, "isInRectCircle delete : " + mId);
                return CORNER_ID_DELETE;
            }
            mEditCornerId = index;
            LogUtils.i(TAG, "isInRectCircle mEditCornerId : " + mEditCornerId);
            return mEditCornerId;
        }
        return CORNER_ID_DEFAULT;
    }

    /**
     * @param downAreaX touch point's x
     * @param downAreaY touch point's y
     * @return true：in area
     */
    public boolean detectPressPoint(float downAreaX, float downAreaY) {
        if (mType == TYPE_LINE) {
            return detectLinePressPoint(downAreaX, downAreaY);
        } else {
            // Axis-aligned box test with a 0.0001 margin; it relies on pose[0] <= pose[4] and
            // pose[5] <= pose[1], which the init layout and the drag clamps keep.
            if (downAreaX >= mPose[0] -0.0001f && downAreaY <= mPose[1] +0.0001f
                    && downAreaX <= mPose[4] +0.0001f && downAreaY >= mPose[5] - 0.0001f) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true：in line
     */
    private boolean detectLinePressPoint(float downAreaX, float downAreaY) {
        // cross / length is the perpendicular distance from the touch to the infinite line through
        // both end points.
        double cross = Math.abs((mPose[3] - mPose[1]) * downAreaX + (mPose[0] - mPose[2]) * downAreaY +
                (mPose[2] * mPose[1] - mPose[0] * mPose[3]));
        // If both end points coincide, cross and length are both 0, so the ratio is NaN, the
        // comparison fails and no hit is reported.
        double length = Math.sqrt(Math.pow(mPose[3] - mPose[1], 2) + Math.pow(mPose[0] - mPose[2], 2));
        if (cross / length < MAX_TOUCH) {
            double dis = Math.sqrt(Math.pow(mPose[2] - mPose[0], 2) + Math.pow(mPose[3] - mPose[1], 2));
            float len1 = (float) Math.sqrt(Math.pow(downAreaX - mPose[0], 2) + Math.pow(downAreaY - mPose[1], 2));
            float len2 = (float) Math.sqrt(Math.pow(downAreaX - mPose[2], 2) + Math.pow(downAreaY - mPose[3], 2));
            // Near the line, the distances to the two ends must sum to less than sqrt(dis² +
            // MAX_TOUCH²) + MAX_TOUCH, an ellipse with the ends as foci that rejects touches far
            // past either end; for the line (0,0)-(1,0) and a touch at (0.5,0.03) the sum 1.0018
            // is under the bound 1.0513, so it is a hit.
            if (len1 + len2 < Math.sqrt(dis*dis + MAX_TOUCH*MAX_TOUCH) + MAX_TOUCH) {
                return true;
            }
        }
        return false;
    }

    public void dragAreaMap(float[] oldArea, float[] newArea) {
        // getPose returns mPose itself, so the move edits the stored pose in place before the
        // drawables are refreshed.
        float[] pose = getPose();
        if(mType == TYPE_LINE) {
            pose[0] +=  newArea[0] - oldArea[0];
            pose[1] +=  newArea[1] - oldArea[1];
            pose[2] +=  newArea[0] - oldArea[0];
            pose[3] +=  newArea[1] - oldArea[1];
            changeLinePose(pose);
        } else {
            // The rectangle is rebuilt from the shifted top-left and bottom-right corners, which
            // keeps it axis-aligned and its size unchanged.
            float a1 = pose[0] +  (newArea[0] - oldArea[0]);
            float b1 = pose[1] +  (newArea[1] - oldArea[1]);
            float a2 = pose[4] +  (newArea[0] - oldArea[0]);
            float b2 = pose[5] +  (newArea[1] - oldArea[1]);
            pose[0] = a1; pose[1] = b1;
            pose[2] = a1; pose[3] = b2;
            pose[4] = a2; pose[5] = b2;
            pose[6] = a2; pose[7] = b1;
            changeRectPose(pose);
        }
    }

    public void dragCorner(float[] oldArea, float[] newArea) {
        // Uses mEditCornerId from the last isInCircle hit; with CORNER_ID_DEFAULT no branch moves
        // anything, but the drawables are still refreshed.
        float[] pose = getPose();
        if(mType == TYPE_LINE) {
            dragLineCorner(pose, oldArea, newArea);
            changeLinePose(pose);
        } else {
            dragRectCorner(pose, oldArea, newArea);
            changeRectPose(pose);
        }
    }

    private void dragRectCorner(float[] pose, float[] oldArea, float[] newArea) {
        // Each branch moves one corner by the drag delta, clamps it so the width and height stay
        // above mMinSize, then copies the new x and y to the two corners that share them.
        if (mEditCornerId == CORNER_ID_TOP_LEFT) {
            pose[0] += newArea[0] - oldArea[0];
            // For example, with pose[4] = 1.0 and mMinSize 0.1, dragging pose[0] to 0.95 would
            // leave a width of 0.05, so pose[0] is set to 0.9.
            pose[0] = ((pose[4] - pose[0]) > mMinSize) ?pose[0] : (pose[4] -mMinSize);

            pose[1] += newArea[1] - oldArea[1];
            pose[1] = ((pose[1] - pose[5]) > mMinSize) ? pose[1] : (pose[5] +mMinSize);

            pose[2] = pose[0];
            pose[7] = pose[1];
        } else if (mEditCornerId == CORNER_ID_BOTTOM_LEFT) {
            pose[2] += newArea[0] - oldArea[0];
            pose[2] = ((pose[6] - pose[2]) > mMinSize) ? pose[2] : pose[6] -mMinSize;

            pose[3] += newArea[1] - oldArea[1];
            pose[3] = ((pose[7] - pose[3]) > mMinSize) ? pose[3] : pose[7] -mMinSize;

            pose[0] = pose[2];
            pose[5] = pose[3];
        } else if (mEditCornerId == CORNER_ID_BOTTOM_RIGHT) {
            pose[4] += newArea[0] - oldArea[0];
            pose[4] = ((pose[4] - pose[0]) > mMinSize) ? pose[4] : pose[0] +mMinSize;

            pose[5] += newArea[1] - oldArea[1];
            pose[5] = ((pose[1] - pose[5]) > mMinSize) ? pose[5] : pose[1] -mMinSize;

            pose[3] = pose[5];
            pose[6] = pose[4];
        } else if (mEditCornerId == CORNER_ID_TOP_RIGHT) {
            pose[6] += newArea[0] - oldArea[0];
            pose[6] = ((pose[6] - pose[2]) > mMinSize) ? pose[6] : pose[2] +mMinSize;

            pose[7] += newArea[1] - oldArea[1];
            pose[7] = ((pose[7] - pose[3]) > mMinSize) ? pose[7] : pose[3] +mMinSize;

            pose[4] = pose[6];
            pose[1] = pose[7];
        }
    }

    private void dragLineCorner(float[] pose, float[] oldArea, float[] newArea) {
        // The moved end follows the drag; if the line becomes shorter than mMinSize, that end is
        // pushed back along the same direction to exactly mMinSize from the fixed end.
        if (mEditCornerId == CORNER_ID_LINE_LEFT) {
            pose[0] +=  newArea[0] - oldArea[0];
            pose[1] +=  newArea[1] - oldArea[1];
            if(Math.sqrt(Math.pow(pose[2] - pose[0] , 2) + Math.pow(pose[3] - pose[1] , 2) ) < mMinSize) {
                float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
                // atan loses the quadrant, so the x order picks the side: a fixed end at (0,0), a
                // moved end at (0.03,0.04) and mMinSize 0.1 give an angle of 0.927, and the moved
                // end is set to (0.06,0.08).
                if(pose[0] > pose[2]) {
                    pose[0] = pose[2] +mMinSize *(float)Math.cos(angle);
                    pose[1] = pose[3] +mMinSize *(float)Math.sin(angle);
                } else {
                    pose[0] = pose[2] -mMinSize *(float)Math.cos(angle);
                    pose[1] = pose[3] -mMinSize *(float)Math.sin(angle);
                }
            }
        } else if (mEditCornerId == CORNER_ID_LINE_RIGHT) {
            pose[2] += newArea[0] - oldArea[0];
            pose[3] += newArea[1] - oldArea[1];
            if(Math.sqrt(Math.pow(pose[2] - pose[0] , 2) + Math.pow(pose[3] - pose[1] , 2) ) < mMinSize) {
                float angle = (float) Math.atan((pose[1] - pose[3]) / (pose[0] - pose[2]));
                if(pose[2] > pose[0]) {
                    pose[2] = pose[0] +mMinSize *(float)Math.cos(angle);
                    pose[3] = pose[1] +mMinSize *(float)Math.sin(angle);
                } else {
                    pose[2] = pose[0] -mMinSize *(float)Math.cos(angle);
                    pose[3] = pose[1] -mMinSize *(float)Math.sin(angle);
                }
            }
        }
    }

    public boolean updateRectPose(float[] pose) {
        // Moves the rectangle only horizontally and keeps its width, using the same nearest-corner
        // rule as initPose; oldPose is the stored array, so it is edited in place.
        float[] oldPose = getPose();
        float disX = Math.abs(oldPose[4] - oldPose[0]);
        // The new robot pose is stored even when the method returns false and nothing moves.
        mRobotPose = pose;
        float offset = GlobalView.mScreenResolution * WALL_OFFSET /mResolution;
        int robotLoc = detectRobotPose(oldPose, pose);
        if (robotLoc == 1 || robotLoc == 2) {
            oldPose[0] = pose[0] +offset ; oldPose[2] = pose[0] +offset ;
            oldPose[4] = pose[0] +offset + disX; oldPose[6] = pose[0] +offset + disX;
            setPose(oldPose);
            changeRectPose(oldPose);
            return true;
        } else if (robotLoc ==3|| robotLoc==4) {
            oldPose[0] = pose[0] -offset - disX; oldPose[2] = pose[0] -offset - disX;
            oldPose[4] = pose[0] - offset; oldPose[6] = pose[0] -offset;
            setPose(oldPose);
            changeRectPose(oldPose);
            return true;
        } else {
            // false means the point lies outside the offset-grown rectangle, and the pose is left
            // unchanged.
            return false;
        }
    }

    /**
     * Vertical counterpart of updateRectPose for the spot point that keeps the height; unlike
     * updateRectPose, it does not store the point.
     */
    public boolean updateSpotRectPose(float[] pose) {
        float[] oldPose = getPose();
        float disY = Math.abs(oldPose[1] - oldPose[5]);
        float offset = GlobalView.mScreenResolution * WALL_OFFSET /mResolution;
        int robotLoc2 = detectRobotPose(oldPose, pose);
        if ( robotLoc2==1 || robotLoc2 == 4) {
            oldPose[1] = pose[1] -offset; oldPose[7] = pose[1] -offset;
            oldPose[3] = pose[1] -offset -disY; oldPose[5] = pose[1] -offset -disY;
            setPose(oldPose);
            changeRectPose(oldPose);
            return true;
        } else if ( robotLoc2 == 2 || robotLoc2 == 3) {
            oldPose[1] = pose[1] +offset +disY; oldPose[7] = pose[1] +offset+disY;
            oldPose[3] = pose[1] +offset; oldPose[5] = pose[1] +offset;
            setPose(oldPose);
            changeRectPose(oldPose);
            return true;
        }else{
            return false;
        }
    }

    public void onDestroy() {
        // Releases the eight helpers built in the constructor.
        mMovePointBottomR.onDestroy();
        mMovePointBottomL.onDestroy();
        mMovePointTopL.onDestroy();
        mMovePointTopR.onDestroy();
        mDeleteRect.onDestroy();
        mWallTexture.onDestroy();
        mAreaTexture.onDestroy();
        mWallLine.onDestroy();
    }

    //get/set
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getCleanType() {
        return mCleanType;
    }

    public int getEditCornerId() {
        return mEditCornerId;
    }

    public void setEditCornerId(int mEditCornerId) {
        this.mEditCornerId = mEditCornerId;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    public void setEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    public boolean isChange() {
        return mIsChange;
    }

    public void setChange(boolean mIsChange) {
        this.mIsChange = mIsChange;
    }

    public boolean isFromServer() {
        return mIsFromServer;
    }

    public void setFromServer(boolean mIsFromServer) {
        this.mIsFromServer = mIsFromServer;
    }

    public boolean isWall() {
        return mIsWall;
    }

    public void setWall(boolean mIsWall) {
        this.mIsWall = mIsWall;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it change this shape at once,
     * though the drawables only follow after the next pose refresh.
     */
    public float[] getPose() {
        return mPose;
    }

    /**
     * Stores the reference only; the drawables follow only after changeRectPose or changeLinePose.
     */
    public void setPose(float[] pose) {
        this.mPose = pose;
    }

    public float[] getPoseBak() {
        return mPoseBak;
    }

    public void setPoseBak(float[] mPoseBak) {
        this.mPoseBak = mPoseBak;
    }

    /**
     * Only stores the value; the helper resolutions and mMinSize are set by init and
     * initFromServer, not here.
     */
    public void setResolution(float resolution) {
        mResolution = resolution;
    }

    public void setRobotPose(float[] mRobotPose) {
        this.mRobotPose = mRobotPose;
    }
}
