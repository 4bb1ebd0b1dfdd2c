/*
 * Holds the robot's path as metre x, y pairs and draws it as a light blue line strip. Either
 * replace method swaps in a whole new array. createProgram must run on the GL thread before
 * drawMap draws anything, because mProgram stays 0 until then. Each draw converts metres to cells
 * with mResolution and then to GL units with BaseView.mScreenResolution, and uses
 * GlobalRender.sMVPMatrix.
 */
package com.mivevo.main;

import android.content.Context;
import android.opengl.GLES20;

import com.mivevo.R;
import com.mivevo.glview.BaseView;
import com.mivevo.prender.GlobalRender;
import com.mivevo.utils.ShaderUtils;
import com.quadanex.drawmap.bean.HistoryPoseInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The robot's path as a line through points {x, y} (metres). Draws with its own program (made from the
 * map shaders), so it looks up its own handles and sets the matrix itself.
 */
public class PathMap {
    private Context mContext;
    private float mResolution;
    private float[] mPath;
    /**
     * These handles belong to this class's own program, not to the caller's; drawMap uses them
     * instead of its positionHandle and sizeHandle arguments.
     */
    private int mProgram, mPositionHandle, mColorHandle, mSizeHandle, mMatrixHandle;

    public PathMap(Context context) {
        mContext = context;
    }

    public void createProgram() {
        // This needs a current GL context, so it belongs on the render thread.
        mProgram = ShaderUtils.createProgram(mContext.getResources(), R.raw.map_vertex, R.raw.map_fragment);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
        mSizeHandle = GLES20.glGetUniformLocation(mProgram, "aPointSize");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "aMatrix");
    }

    public void setResolution(float resolution) {
        // Metres per cell. drawMap divides by it, so it must be set to a nonzero value before a
        // path is drawn.
        mResolution = resolution;
    }

    public void resetMap() {
        mPath = null;
    }

    /** The path as float32 x, y pairs (decompressed payload); it replaces the one held. */
    public void updateHistoryCoverPose(byte[] data) {
        if (data == null) {
            return;
        }
        // Only whole x, y pairs are read. For example, 20 bytes give 2 pairs, or 4 floats, and the
        // last 4 bytes are ignored.
        float[] path = new float[data.length / 8 * 2];
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asFloatBuffer().get(path);
        mPath = path;
    }

    public void updateHistoryPath(List<HistoryPoseInfo> poses) {
        float[] path = new float[poses.size() * 2];
        for (int i = 0; i < poses.size(); i++) {
            path[2 * i] = poses.get(i).getPoseX();
            path[2 * i + 1] = poses.get(i).getPoseY();
        }
        mPath = path;
    }

    public void drawMap(int positionHandle, int sizeHandle, float scale) {
        // The path is read once into a local, so a replacement arriving mid-draw does not mix two
        // paths.
        float[] path = mPath;
        // A line needs at least two points, which is 4 floats.
        if (path == null || path.length < 4 || mProgram == 0) {
            return;
        }
        float[] vertex = new float[path.length];
        for (int i = 0; i < path.length; i++) {
            // For example, x = 1.5 m at a resolution of 0.05 is 30 cells, which becomes 30 ×
            // mScreenResolution GL units.
            vertex[i] = path[i] / mResolution * BaseView.mScreenResolution;
        }
        GLES20.glUseProgram(mProgram);
        // The shared MVP matrix is uploaded on each draw, because this program's uniform is
        // separate from the map program's.
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, GlobalRender.sMVPMatrix, 0);
        ShaderUtils.drawLines(mPositionHandle, mColorHandle, mSizeHandle, GLES20.GL_LINE_STRIP, vertex, 0.35f, 0.55f, 0.95f);
    }
}
