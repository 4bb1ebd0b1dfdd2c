package com.mivevo.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Scanner;

/**
 * GL helpers of the map layers: the program from the two raw shaders, textures and the textured quad.
 * Call only on the GL thread.
 */
public class ShaderUtils {
    /** Texture coordinates of a quad given as TL, BL, BR, TR (bitmap row 0 at the top). */
    public static final float[] QUAD_COORD = {0, 0, 0, 1, 1, 1, 1, 0};

    public static int createProgram(Resources res, int vertexRawId, int fragmentRawId) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, read(res, vertexRawId)));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, read(res, fragmentRawId)));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.e("ShaderUtils", "link: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.e("ShaderUtils", "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String read(Resources res, int rawId) {
        try (InputStream in = res.openRawResource(rawId); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** A new texture (nearest filtering, clamped), bound on unit 0; from the bitmap when given. */
    public static int createTexture(Bitmap bitmap) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        return tex[0];
    }

    public static void deleteTexture(int texture) {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static FloatBuffer buffer(float[] data) {
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data).position(0);
        return fb;
    }

    /** Draws a convex quad (x,y per corner) with the texture, in the program that is in use. */
    public static void drawQuad(int positionHandle, int coordinateHandle, int texture, float[] vertex, float[] coord) {
        // Bitmap textures are premultiplied, so the fills and sprites blend with ONE.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer(vertex));
        GLES20.glEnableVertexAttribArray(coordinateHandle);
        GLES20.glVertexAttribPointer(coordinateHandle, 2, GLES20.GL_FLOAT, false, 0, buffer(coord));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordinateHandle);
    }

    /** Draws lines in one colour: the shaders take aColor instead of the texture while aPointSize > 0. */
    public static void drawLines(int positionHandle, int colorHandle, int sizeHandle, int mode, float[] vertex,
                                 float r, float g, float b) {
        GLES20.glUniform1f(sizeHandle, 4f);
        GLES20.glVertexAttrib4f(colorHandle, r, g, b, 1f);
        GLES20.glLineWidth(3f);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer(vertex));
        GLES20.glDrawArrays(mode, 0, vertex.length / 2);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glUniform1f(sizeHandle, 0f);
    }
}
