/*
 * One shared instance whose show posts each message to the main looper, so the Toast is made,
 * cancelled and shown on the main thread whatever thread calls.
 */
package com.welnorex.cleanrobot.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welnorex.cleanrobot.application.RobotApplication;

/**
 * Shows short messages from any thread; a new message replaces the one still showing.
 */
public class RobotToast {
    private static final RobotToast INSTANCE = new RobotToast();
    private Toast toast;

    public static RobotToast getInsance() {
        return INSTANCE;
    }

    public void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // toast is read and written only inside these posted runnables, all on the main
                // thread, so it needs no lock.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(RobotApplication.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
