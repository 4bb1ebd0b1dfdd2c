package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;

/** Delete menu of the cleaning history: "older than a month" and "all", both using the caller's listener. */
public class HistoryDeletePopupWindow extends PopupWindow {

    public HistoryDeletePopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_history_delete, null);
        view.findViewById(R.id.history_delete_tv_month).setOnClickListener(listener);
        view.findViewById(R.id.history_delete_tv_all).setOnClickListener(listener);
        setContentView(view);
        // 400 x 240 on a 1080 px wide screen, both scaled with the width.
        setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 400f / 1080f));
        setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 240f / 1080f));
        // Focusable with a transparent background: a touch outside or the back key dismisses it.
        setFocusable(true);
        setAnimationStyle(-1);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
