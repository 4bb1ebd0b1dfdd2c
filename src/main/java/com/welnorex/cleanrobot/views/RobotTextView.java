package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView for the home screen's figures and the device-control dialog; the screens set its font and size. */
public class RobotTextView extends TextView {
    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
