/*
 * Configures a GLSurfaceView for OpenGL ES 2.0 drawing on a translucent surface placed above other
 * windows. It records display metrics in static fields, so every instance shares them and the most
 * recently built view sets their values. The touch-point fields are only created at the origin
 * here and are not read in this code.
 */
package com.mivevo.glview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.mivevo.utils.LogUtils;

/**
 * 绘制视图的基类。
 */
public class BaseView extends GLSurfaceView {
    //屏幕分辨率与屏幕尺寸参数
    public static float mScreenResolution;

    //屏幕宽度、高度
    public static int mWindowWidth;
    public static int mWindowHeight;

    //触摸点坐标记录
    private PointF mPrePoint;
    private PointF mCurPoint;

    private PointF mPreOnePoint;
    private PointF mPreTwoPoint;
    private PointF mCurOnePoint;
    private PointF mCurTwoPoint;

    public BaseView(Context context) {
        super(context);

        //设置屏幕背景色
        this.setBackgroundColor(Color.argb(255, 218, 219, 227));

        //获取屏幕分辨率参数，此参数为绘图坐标系中屏幕尺寸分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales 1.8 by the inverse of horizontal dpi: xdpi 360 gives 1.8 / 360 = 0.005 per pixel.
        mScreenResolution = (float) (1.0f / dm.xdpi * 1.8f);
        LogUtils.i("CommonView", "dm.xdpi : " + dm.xdpi + ", mScreenResolution : " + mScreenResolution);

        //窗口高度及宽度
        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;

        //基准点记录
        mPrePoint = new PointF(0, 0);
        mCurPoint = new PointF(0, 0);

        mPreOnePoint = new PointF(0, 0);
        mPreTwoPoint = new PointF(0, 0);
        mCurOnePoint = new PointF(0, 0);
        mCurTwoPoint = new PointF(0, 0);

        // GLSurfaceView requires this before setRenderer; calling it after a renderer is set
        // throws IllegalStateException.
        this.setEGLContextClientVersion(2);
        /**
         * 使用RGBA8888格式的颜色缓冲区及16位深度缓冲区，不使用模板缓冲区。
         */
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        //setZOrderOnTop(true) 让GLSurfaceView显示在最顶层
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        /**
         * 将Surface视图置于媒体覆盖层。The last z-order call wins, so setZOrderOnTop comes after it.
         */
        this.setZOrderMediaOverlay(true);
        this.setZOrderOnTop(true);
    }
}
