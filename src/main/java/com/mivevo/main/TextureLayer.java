package com.mivevo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mivevo.utils.ShaderUtils;

/**
 * A quad (corners TL, BL, BR, TR in GL units) drawn with a small texture painted in createTexture:
 * the base of the map sprites and of the wall and area fills. GL work only in createTexture/draw.
 */
public class TextureLayer {
    static final int FILL = 0, DOT = 1, ROBOT = 2, CROSS = 3;
    protected Context mContext;
    protected float[] mVertex;
    private final int mColor, mShape;
    private int mTexture;

    TextureLayer(Context context, int color, int shape) {
        mContext = context;
        mColor = color;
        mShape = shape;
    }

    public void createTexture() {
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        if (mShape == FILL) {
            canvas.drawColor(mColor);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mColor);
            canvas.drawCircle(32, 32, 31, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            canvas.drawCircle(32, 32, 26, paint);
            if (mShape == ROBOT) { // heading: the top of the bitmap points along phi
                canvas.drawLine(32, 32, 32, 10, paint);
            } else if (mShape == CROSS) {
                canvas.drawLine(22, 22, 42, 42, paint);
                canvas.drawLine(42, 22, 22, 42, paint);
            }
        }
        mTexture = ShaderUtils.createTexture(bmp);
        bmp.recycle();
    }

    public void drawMap(int positionHandle, int coordinateHandle) {
        float[] vertex = mVertex;
        if (vertex != null && mTexture != 0) {
            ShaderUtils.drawQuad(positionHandle, coordinateHandle, mTexture, vertex, ShaderUtils.QUAD_COORD);
        }
    }

    public void onDestroy() {
        ShaderUtils.deleteTexture(mTexture);
        mTexture = 0;
    }
}
