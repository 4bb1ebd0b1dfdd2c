/*
 * Holds at most one Dialog built from dialog_my: createDialog inflates and fills it and keeps the
 * message view and both buttons in fields, the set methods then change that instance, and show and
 * dismiss act only when its showing state calls for it.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

/**
 * The app's confirm dialog (layout dialog_my): title, message, OK and Cancel. createDialog builds it
 * afresh on every call; the buttons do not dismiss it by themselves.
 */
public class MyDialog {
    private final Context context;
    /**
     * The set methods use this and the views below with no null check, so they need createDialog
     * to have run first.
     */
    private Dialog dialog;
    private Button btnOk;
    private Button btnCancel;
    public TextView my_dialog_tv_msg;

    public MyDialog(Context context) {
        this.context = context;
    }

    public void createDialog(String title, String msg, boolean cancelable) {
        // Closes a dialog still showing from an earlier call before the field is replaced, so it
        // is not left on screen with no reference to dismiss it.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        ((TextView) dialog.findViewById(R.id.my_dialog_title)).setText(title);
        my_dialog_tv_msg = dialog.findViewById(R.id.my_dialog_tv_msg);
        my_dialog_tv_msg.setText(msg);
        btnOk = dialog.findViewById(R.id.my_dialog_btn_ok);
        btnCancel = dialog.findViewById(R.id.my_dialog_btn_cancel);
    }

    /**
     * The listener replaces any earlier one; call dismiss from it when the dialog should close.
     */
    public void setOk(String text, View.OnClickListener listener) {
        btnOk.setText(text);
        btnOk.setOnClickListener(listener);
    }

    public void setCancle(String text, View.OnClickListener listener) {
        btnCancel.setText(text);
        btnCancel.setOnClickListener(listener);
    }

    public void setMsg(String msg) {
        my_dialog_tv_msg.setText(msg);
    }

    public void setMsgColor(int color) {
        my_dialog_tv_msg.setTextColor(color);
    }

    public void setCancleGone() {
        btnCancel.setVisibility(View.GONE);
    }

    /** Back and touches outside no longer close it. */
    public void setDialogCancle() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
