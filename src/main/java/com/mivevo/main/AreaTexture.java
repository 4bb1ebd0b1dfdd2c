package com.mivevo.main;

import android.content.Context;

/**
 * Fill of a cleaning area: a translucent blue quad, corners in GL units.
 */
public class AreaTexture extends TextureLayer {
    public AreaTexture(Context context) {
        super(context, 0x553D7EF0, FILL);
    }

    public void processPose(float[] pose) {
        mVertex = pose.clone();
    }

    public void drawNormalMap(int positionHandle, int coordinateHandle) {
        drawMap(positionHandle, coordinateHandle);
    }

    public void drawEditMap(int positionHandle, int coordinateHandle) {
        drawMap(positionHandle, coordinateHandle);
    }
}
