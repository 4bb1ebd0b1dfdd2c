package com.mivevo.main;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.mivevo.glview.BaseView;
import com.mivevo.utils.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The occupancy grid with the cleaned (cover) cells over it. Cells are one byte, row by row from
 * (minX, minY), x fastest: map 0 unknown, 1 free, 2 obstacle; cover 1 cleaned. Updates only store
 * the cells; drawMap (re)makes the texture, also after the GL context was lost.
 */
public class GridMap {
    private static final int FREE = 0xFFFFFFFF, COVER = 0xFF9CCBFF, OBSTACLE = 0xFF5A6478;
    private static final float BRUSH = 0.15f; // half width of the cleaned track, metres

    private int mWidth, mHeight;
    private float mMinX, mMinY, mResolution;
    private byte[] mMap, mCover;
    private boolean mInit, mDirty;
    private int mTexture;
    private EGLContext mEglContext;

    public GridMap(Context context) {
    }

    public boolean isMapInitialized() {
        return mInit;
    }

    /** 4001 and MapHeadInfo: size_x columns, size_y rows, max_x, max_y, min_x, min_y, resolution, cells. */
    public void updateGlobalMap(int sizeX, int sizeY, float maxX, float maxY, float minX, float minY,
                                float resolution, byte[] data) {
        if (data == null || sizeX <= 0 || sizeY <= 0 || resolution <= 0 || data.length < sizeX * sizeY) {
            return;
        }
        byte[] cover = new byte[sizeX * sizeY];
        // The cleaned cells carry over into the new grid, which may have grown.
        if (mInit && resolution == mResolution) {
            blit(cover, sizeX, sizeY, cell(mMinX, minX, resolution), cell(mMinY, minY, resolution),
                    mWidth, mHeight, mCover, 0);
        }
        mWidth = sizeX;
        mHeight = sizeY;
        mMinX = minX;
        mMinY = minY;
        mResolution = resolution;
        mMap = Arrays.copyOf(data, sizeX * sizeY);
        mCover = cover;
        mInit = mDirty = true;
    }

    /** A cover map (4009, the map layout) put into the cover cells. */
    public void updateCoverHistoryMap(int sizeX, int sizeY, float maxX, float maxY, float minX, float minY,
                                      float resolution, byte[] data) {
        if (mInit && data != null) {
            blit(mCover, mWidth, mHeight, cell(minX, mMinX, mResolution), cell(minY, mMinY, mResolution),
                    sizeX, sizeY, data, 0);
            mDirty = true;
        }
    }

    /** A patch: int32 col, row, w, h, then w*h cells put into the map at (col, row). */
    public void updateLocalMap(byte[] data) {
        if (!mInit || data == null || data.length < 16) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        blit(mMap, mWidth, mHeight, b.getInt(), b.getInt(), b.getInt(), b.getInt(), data, 16);
        mDirty = true;
    }

    /** Paints the cleaned track from start {x, y} to target {x, y} (metres). */
    public void updateCoverMapExt(float[] start, float[] target) {
        paint(start[0], start[1], target[0], target[1]);
    }

    /** Paints a whole track given as x, y pairs. */
    public void updateCoverPath(float[] path) {
        for (int i = 0; i + 1 < path.length; i += 2) {
            int p = Math.max(i - 2, 0);
            paint(path[p], path[p + 1], path[i], path[i + 1]);
        }
    }

    public void resetMap() {
        mInit = false;
        mMap = mCover = null;
    }

    /** [centre x, -centre y, width, height] of the known cells in GL units; null without any. */
    public float[] getValidArea() {
        if (!mInit) {
            return null;
        }
        int x0 = mWidth, y0 = mHeight, x1 = -1, y1 = -1;
        for (int y = 0; y < mHeight; y++) {
            for (int x = 0; x < mWidth; x++) {
                if (mMap[y * mWidth + x] != 0) {
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y);
                    y1 = Math.max(y1, y);
                }
            }
        }
        if (x1 < 0) {
            return null;
        }
        float sr = BaseView.mScreenResolution, ox = mMinX / mResolution, oy = mMinY / mResolution;
        return new float[]{(ox + (x0 + x1 + 1) / 2f) * sr, -(oy + (y0 + y1 + 1) / 2f) * sr,
                (x1 - x0 + 1) * sr, (y1 - y0 + 1) * sr};
    }

    public void drawMap(int positionHandle, int coordinateHandle) {
        if (!mInit) {
            return;
        }
        EGLContext context = EGL14.eglGetCurrentContext();
        if (mTexture == 0 || !context.equals(mEglContext)) {
            mTexture = ShaderUtils.createTexture(null);
            mEglContext = context;
            mDirty = true;
        }
        if (mDirty) {
            ByteBuffer rgba = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
            for (int i = 0; i < mMap.length; i++) {
                int c = mMap[i] == 2 ? OBSTACLE : mCover[i] == 1 ? COVER : mMap[i] == 1 ? FREE : 0;
                rgba.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
            rgba.position(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
            mDirty = false;
        }
        float sr = BaseView.mScreenResolution;
        float x0 = mMinX / mResolution * sr, y0 = mMinY / mResolution * sr;
        float x1 = x0 + mWidth * sr, y1 = y0 + mHeight * sr;
        // texture row 0 is the bottom row (min y)
        ShaderUtils.drawQuad(positionHandle, coordinateHandle, mTexture,
                new float[]{x0, y1, x0, y0, x1, y0, x1, y1}, new float[]{0, 1, 0, 0, 1, 0, 1, 1});
    }

    public void onDestroy() {
        ShaderUtils.deleteTexture(mTexture);
        mTexture = 0;
    }

    private static int cell(float v, float origin, float resolution) {
        return Math.round((v - origin) / resolution);
    }

    private void paint(float sx, float sy, float tx, float ty) {
        if (!mInit) {
            return;
        }
        float x0 = (sx - mMinX) / mResolution, y0 = (sy - mMinY) / mResolution;
        float dx = (tx - mMinX) / mResolution - x0, dy = (ty - mMinY) / mResolution - y0;
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy))), r = (int) (BRUSH / mResolution);
        if (steps > mWidth + mHeight) { // a jump across the map is no track
            return;
        }
        for (int s = 0; s <= steps; s++) {
            int cx = (int) Math.floor(x0 + dx * s / Math.max(steps, 1));
            int cy = (int) Math.floor(y0 + dy * s / Math.max(steps, 1));
            for (int y = Math.max(cy - r, 0); y <= Math.min(cy + r, mHeight - 1); y++) {
                for (int x = Math.max(cx - r, 0); x <= Math.min(cx + r, mWidth - 1); x++) {
                    mCover[y * mWidth + x] = 1;
                }
            }
        }
        mDirty = true;
    }

    /** Copies w*h cells from src (at off) into the grid at (col, row), clipped to the grid. */
    private static void blit(byte[] dst, int dw, int dh, int col, int row, int w, int h, byte[] src, int off) {
        for (int y = Math.max(0, -row); y < h && row + y < dh; y++) {
            for (int x = Math.max(0, -col); x < w && col + x < dw; x++) {
                int i = off + y * w + x;
                if (i < src.length) {
                    dst[(row + y) * dw + col + x] = src[i];
                }
            }
        }
    }
}
