package com.mivevo.main;

import android.content.Context;

import com.mivevo.glview.BaseView;

/**
 * A map sprite at a pose {x, y (metres), phi (radians)}, upright at phi = pi/2. Its half side is a fixed
 * number of screen-resolution units; processPoseHalfSize (renderer zoomed 2x) draws it at half that.
 */
public class Sprite extends TextureLayer {
    private final float mSize;
    private float mHalf;
    private float mResolution;
    protected float[] mPose;

    Sprite(Context context, int color, int shape, float size) {
        super(context, color, shape);
        mSize = size;
    }

    public void setResolution(float resolution) {
        mResolution = resolution;
        place();
    }

    public void processPose(float[] pose) {
        set(pose, mSize);
    }

    public void processPoseHalfSize(float[] pose) {
        set(pose, mSize / 2);
    }

    public void resetMap() {
        mPose = null;
        place();
    }

    private void set(float[] pose, float half) {
        mPose = new float[]{pose[0], pose[1], pose[2]};
        mHalf = half;
        place();
    }

    private void place() {
        if (mPose == null) {
            mVertex = null;
            return;
        }
        float sr = BaseView.mScreenResolution;
        float cx = mPose[0] / mResolution * sr, cy = mPose[1] / mResolution * sr;
        double a = mPose[2] - Math.PI / 2;
        float c = (float) Math.cos(a) * mHalf * sr, s = (float) Math.sin(a) * mHalf * sr;
        // the corners (-h,h), (-h,-h), (h,-h), (h,h) turned by a
        mVertex = new float[]{cx - c - s, cy - s + c, cx - c + s, cy - s - c,
                cx + c + s, cy + s - c, cx + c - s, cy + s + c};
    }
}
