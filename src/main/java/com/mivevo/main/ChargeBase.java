/*
 * Green dot sprite, size 8, marking the charging dock.
 */
package com.mivevo.main;

import android.content.Context;

/**
 * The dock sprite.
 */
public class ChargeBase extends Sprite {
    public ChargeBase(Context context) {
        super(context, 0xFF2DB36A, DOT, 8);
    }
}
