package com.mivevo.main;

import android.content.Context;

/**
 * The robot sprite, turned by the heading.
 */
public class RobotMap extends Sprite {
    public RobotMap(Context context) {
        super(context, 0xFF3D7EF0, ROBOT, 10);
    }
}
