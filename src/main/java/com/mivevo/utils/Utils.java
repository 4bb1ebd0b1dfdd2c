package com.mivevo.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

/**
 * Here data must hold at least width*height bytes, one per pixel, or copyPixelsFromBuffer throws.
 */
public class Utils {

    /**
     * 压缩byte数组
     *
     * @param width  byte 数组的实际宽度
     * @param height byte 数组的实际高度
     * @param data   byte数组
     * @param rate   压缩比率 0~1
     * @return 压缩后的byte数组
     */
    public static byte[] compressByteArray(int width, int height, byte[] data, float rate) {
        // 创建一个 ALPHA_8 格式的 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        // 装载 byte数组
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));

        // 压缩Bitmap
        Matrix matrix = new Matrix();
        matrix.setScale(rate, rate);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        // 执行压缩操作
        int dstWidth = (int) (width * rate);
        int dstHeight = (int) (height * rate);
        int[] buff = new int[dstWidth * dstHeight];
        dstbmp.getPixels(buff, 0, dstWidth, 0, 0, dstWidth, dstHeight);
        byte[] buffer = new byte[buff.length];

        for (int i = 0; i < buffer.length; i++) {
            // An ALPHA_8 pixel comes back as its alpha in the top byte, with no colour.
            buffer[i] = (byte) (buff[i] >>> 24);
        }
        // Both bitmaps are recycled because the result is a separate byte copy.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (!dstbmp.isRecycled()) {
            dstbmp.recycle();
        }
        return buffer;
    }
}
