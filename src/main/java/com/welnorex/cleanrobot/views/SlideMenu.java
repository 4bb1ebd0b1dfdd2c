package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** Sliding side menu; the home screen only declares a field of this type. */
public class SlideMenu extends HorizontalScrollView {
    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
