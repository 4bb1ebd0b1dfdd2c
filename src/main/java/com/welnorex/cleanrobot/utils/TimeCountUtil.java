package com.welnorex.cleanrobot.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "get code" text: shows the seconds left and blocks taps until it ends, then puts
 * the original text back.
 */
public class TimeCountUtil extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public TimeCountUtil(Activity activity, TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setClickable(false);
        view.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setClickable(true);
    }
}
