package com.mivevo.main;

import android.content.Context;

/**
 * The delete button of the wall or area in edit.
 */
public class DeleteRect extends Sprite {
    public DeleteRect(Context context) {
        super(context, 0xFFE5484D, CROSS, 7);
    }
}
