package com.mivevo.main;

import android.content.Context;

/**
 * The bottom-left drag handle of the rectangle in edit.
 */
public class MovePointBottomL extends Sprite {
    public MovePointBottomL(Context context) {
        super(context, 0xFF3D7EF0, DOT, 6);
    }
}
