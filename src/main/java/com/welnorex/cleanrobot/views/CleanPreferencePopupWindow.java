package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;

/**
 * Clean preference popup: the rows eco, normal and powerful, all using the caller's listener. The
 * size is set here so the caller can read getHeight() before showing it.
 */
public class CleanPreferencePopupWindow extends PopupWindow {

    public CleanPreferencePopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_clean_preference, null);
        view.findViewById(R.id.home_rl_pop_eco).setOnClickListener(listener);
        view.findViewById(R.id.home_rl_pop_normal).setOnClickListener(listener);
        view.findViewById(R.id.home_rl_pop_powerful).setOnClickListener(listener);
        setContentView(view);
        // As SelectPicPopupWindow: 522 x 120 on a 1080 px wide screen, both scaled with the width.
        setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 522f / 1080f));
        setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 120f / 1080f));
        // Focusable with a transparent background: a touch outside or the back key dismisses it.
        setFocusable(true);
        setAnimationStyle(-1);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
