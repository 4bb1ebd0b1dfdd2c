package com.mivevo.main;

import android.content.Context;

/**
 * The top-right drag handle of the rectangle in edit.
 */
public class MovePointTopR extends Sprite {
    public MovePointTopR(Context context) {
        super(context, 0xFF3D7EF0, DOT, 6);
    }
}
