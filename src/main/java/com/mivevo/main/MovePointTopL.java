package com.mivevo.main;

import android.content.Context;

/**
 * The top-left drag handle of the rectangle in edit.
 */
public class MovePointTopL extends Sprite {
    public MovePointTopL(Context context) {
        super(context, 0xFF3D7EF0, DOT, 6);
    }
}
