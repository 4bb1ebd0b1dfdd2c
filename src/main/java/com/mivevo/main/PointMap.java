package com.mivevo.main;

import android.content.Context;

/**
 * The navigation (spot) point. Without a point its pose is {1100, 1100}, the "none" the screens test for.
 */
public class PointMap extends Sprite {
    private static final float NONE = 1100;

    public PointMap(Context context) {
        super(context, 0xFFE5484D, DOT, 8);
        clearPose();
    }

    public void clearPose() {
        mPose = new float[]{NONE, NONE, (float) (Math.PI / 2)};
        mVertex = null;
    }

    public float[] getPoseArray() {
        return mPose;
    }

    @Override
    public void drawMap(int positionHandle, int coordinateHandle) {
        if (mPose[0] != NONE || mPose[1] != NONE) {
            super.drawMap(positionHandle, coordinateHandle);
        }
    }
}
