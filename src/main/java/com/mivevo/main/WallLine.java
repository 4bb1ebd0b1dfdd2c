package com.mivevo.main;

import android.content.Context;
import android.opengl.GLES20;

import com.mivevo.utils.ShaderUtils;

/**
 * Outline of a wall or area, drawn in one colour (aColor, aPointSize) around its four corners (GL units).
 */
public class WallLine {
    private float[] mVertex;

    public WallLine(Context context) {
    }

    public void createTexture() {
    }

    public void processPose(float[] pose) {
        mVertex = pose.clone();
    }

    public void drawNormalMap(int positionHandle, int colorHandle, int sizeHandle, float scale) {
        float[] vertex = mVertex;
        if (vertex != null) {
            ShaderUtils.drawLines(positionHandle, colorHandle, sizeHandle, GLES20.GL_LINE_LOOP, vertex, 0.9f, 0.28f, 0.3f);
        }
    }

    public void onDestroy() {
    }
}
