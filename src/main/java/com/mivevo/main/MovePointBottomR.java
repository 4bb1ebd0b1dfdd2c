package com.mivevo.main;

import android.content.Context;

/**
 * The bottom-right drag handle of the rectangle in edit.
 */
public class MovePointBottomR extends Sprite {
    public MovePointBottomR(Context context) {
        super(context, 0xFF3D7EF0, DOT, 6);
    }
}
