/*
 * Shows a looping guide GIF and a three-second countdown that must finish before the confirm row
 * can be tapped. Tapping the row marks it checked and enables the next button, which opens
 * ActifityConfigWifi. The countdown runs on a background thread that posts a UI update once a
 * second through NativeCallerImpl's handler. The posted task, not the thread, decrements time and
 * clears FLAG_COUNTDOWN at zero. onDestroy stops the thread and sets time back to 3.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityConfigGifGuide extends BaseActivity {

    private final static String TAG = "Robot/" + ActivityConfigGifGuide.class.getSimpleName();

    private GifImageView guide_gif;
    private GifDrawable gifFromAssets = null;
    private ImageView guide_img_gou;
    private RelativeLayout guide_rl_guide;
    private Button guide_btn_next;
    private TextView guide_time,guide_tv_next;
    private LinearLayout ll_back;
    private Thread threadCountDown;
    /**
     * Seconds left, shared between the countdown thread, which reads it, and the posted tasks,
     * which show and decrement it.
     */
    private int time = 3;
    private boolean FLAG_COUNTDOWN = true;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_guide_gif);
        Log.e(TAG, "initViews:  ActivityConfigGifGuide ");
        RobotApplication.getInstance().addActivity(this);

        guide_gif = findViewById(R.id.guide_gif);

        startGifAnimation();

        guide_img_gou = findViewById(R.id.guide_img_gou);
        guide_rl_guide = findViewById(R.id.guide_rl_guide);
        guide_btn_next = findViewById(R.id.guide_btn_next);
        guide_time = findViewById(R.id.guide_time);
        guide_tv_next = findViewById(R.id.guide_tv_next);
        ll_back = findViewById(R.id.ll_back);

        // The confirm row stays disabled until the countdown reaches zero.
        guide_rl_guide.setEnabled(false);
        FLAG_COUNTDOWN = true;
        NativeCaller.SelectedDeviceId(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A countdown still running from an earlier resume goes on alone.
        if (threadCountDown != null && threadCountDown.isAlive()) {
            return;
        }
        //启动倒计时线程

        threadCountDown = new Thread() {
            @Override
            public void run() {
                super.run();
                // Trace from time 3: the tasks show (3s), (2s), (1s) and (0s) about a second
                // apart, the (0s) task enables the row and clears the flag, and time ends at -1.
                // Because time changes only inside posted tasks, a task that runs with time below
                // zero changes no view.
                while (time >= 0 && FLAG_COUNTDOWN) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (time >= 0) {
                                guide_time.setText("(" + time + "s)");
                            }
                            //倒计时结束，激活同意选项，提示选项变色
                            if (time == 0) {
                                Log.i(TAG, "wifi_config_；；  guide_rl_guide 111");
                                guide_rl_guide.setEnabled(true);
                                guide_tv_next.setTextColor(getResources().getColor(R.color.color_text_blue));

                                FLAG_COUNTDOWN = false;
                            }

                            time--;
                        }
                    });
                    try {
                        // An interrupt from onDestroy ends the sleep early; FLAG_COUNTDOWN is
                        // already false by then, so the loop exits.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        threadCountDown.start();

    }

    /**
     * 开始运行GIF图片的动画
     **/
    private void startGifAnimation() {
        try {
            gifFromAssets = new GifDrawable(getAssets(), "anim_guide.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        guide_gif.setImageDrawable(gifFromAssets);
        // Plays the GIF 100 times rather than forever.
        gifFromAssets.setLoopCount(100);
        gifFromAssets.start();

    }

    @Override
    protected void setListeners() {
        guide_btn_next.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        guide_rl_guide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_btn_next:
                startActivity(new Intent(ActivityConfigGifGuide.this, ActifityConfigWifi.class));
                break;
            case R.id.guide_rl_guide:
                // Each tap sets the checked icon and enables next; nothing here unchecks it.
                guide_img_gou.setImageResource(R.drawable.icon_press);
                guide_btn_next.setEnabled(true);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空gif图片
        guide_gif.setImageDrawable(null);
        //释放gif
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            System.gc();
        }
        //结束倒计时线程
        if (threadCountDown != null) {
            FLAG_COUNTDOWN = false;
            threadCountDown.interrupt();
            threadCountDown = null;
            time = 3;
        }
    }
}
