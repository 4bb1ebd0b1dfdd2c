package com.mivevo.main;

import android.content.Context;

/**
 * Fill of a wall (or of a line wall's strip): a translucent red quad, corners in GL units.
 */
public class WallTexture extends TextureLayer {
    public WallTexture(Context context) {
        super(context, 0x66E5484D, FILL);
    }

    public void processPose(float[] pose) {
        mVertex = pose.clone();
    }

    public void drawNormalMap(int positionHandle, int coordinateHandle) {
        drawMap(positionHandle, coordinateHandle);
    }
}
