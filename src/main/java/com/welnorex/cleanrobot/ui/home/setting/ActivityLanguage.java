/*
 * Lets the user switch the app between Chinese ("zh") and English ("en") from a settings screen.
 * onCreate reads the current language and marks its row; the rows are wired to onClick in init. A
 * tap shows a loading dialog, marks the chosen row and makes only the other row clickable, then
 * switchLanguage applies the locale, saves the code under "language" in the "appConfigue"
 * preferences, broadcasts it, and redraws the two texts. The loading dialog is shown and dismissed
 * through the handler from NativeCallerImpl, with dismissal one second after the switch.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.Locale;

public class ActivityLanguage extends BaseActivity implements View.OnClickListener {

    private LinearLayout setting_language_ll_back;
    public RelativeLayout setting_tv_chinese;
    public RelativeLayout setting_tv_english;
    private ImageView laguage_img_select_cn;
    private ImageView laguage_img_select_en;
    private TextView language_tv_title;
    private TextView language_tv_zh;
    /**
     * Holds the language code read at creation; only "zh" and "en" mark a row, so any other code
     * leaves both rows unmarked.
     */
    private String lan = "";
    Resources resources;
    DisplayMetrics dm;
    Configuration config;
    Intent intent;
    public Dialog progressDialog;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RobotApplication.getInstance().addActivity(this);
        lan = AndroidUtil.getAppLanguage(this);
        // The views used here are filled by init(), so they must already be set when
        // super.onCreate returns.
        if(lan !=null) {
            if (lan.equals("zh")) {
                laguage_img_select_cn.setBackgroundResource(R.drawable.selected);
                laguage_img_select_en.setBackgroundResource(0);
                // The current language's row is made unclickable so choosing it again does
                // nothing; the other row stays selectable.
                setting_tv_chinese.setClickable(false);
                setting_tv_english.setClickable(true);
            }
            if (lan.equals("en")) {
                laguage_img_select_cn.setBackgroundResource(0);
                laguage_img_select_en.setBackgroundResource(R.drawable.selected);
                setting_tv_chinese.setClickable(true);
                setting_tv_english.setClickable(false);
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_language);
        init();
    }

    /**
     * Left empty because init() already attaches every click listener.
     */
    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_language_ll_back:
                finish();
                break;
            case R.id.setting_tv_chinese:
                // The dialog is shown before the switch; switchLanguage queues its dismissal 1000
                // ms later.
                showProgressDialog();
                laguage_img_select_cn.setBackgroundResource(R.drawable.selected);
                laguage_img_select_en.setBackgroundResource(0);
                setting_tv_chinese.setClickable(false);
                setting_tv_english.setClickable(true);
                switchLanguage("zh");
                break;
            case R.id.setting_tv_english:
                showProgressDialog();
                laguage_img_select_en.setBackgroundResource(R.drawable.selected);
                laguage_img_select_cn.setBackgroundResource(0);
                setting_tv_chinese.setClickable(true);
                setting_tv_english.setClickable(false);
                switchLanguage("en");
                break;
        }
    }


    /**
     * Looks up the views, sets the two texts from resources in the current language, and makes
     * this activity the click listener for the back link and both language rows.
     */
    private void init() {
        setting_language_ll_back = findViewById(R.id.setting_language_ll_back);
        setting_tv_chinese = findViewById(R.id.setting_tv_chinese);
        setting_tv_english = findViewById(R.id.setting_tv_english);
        laguage_img_select_cn = findViewById(R.id.laguage_img_select_cn);
        laguage_img_select_en = findViewById(R.id.laguage_img_select_en);
        language_tv_title = findViewById(R.id.language_tv_title);
        language_tv_zh = findViewById(R.id.language_tv_zh);
        language_tv_title.setText(getString(R.string.app_laguage));
        language_tv_zh.setText(getString(R.string.app_laguage_cn));

        setting_language_ll_back.setOnClickListener(this);
        setting_tv_chinese.setOnClickListener(this);
        setting_tv_english.setOnClickListener(this);
    }

    @Override
    public void switchLanguage(String lan) {
        resources = this.getResources();
        config = resources.getConfiguration();
        dm = resources.getDisplayMetrics();
        // For "en", new Locale("en") replaces the configuration locale, and updateConfiguration
        // makes later getString calls on these resources return the English strings, as the calls
        // further down rely on.
        config.locale = new Locale(lan);
        resources.updateConfiguration(config, dm);

        SharedPreferenceUtil.saveToCache(this, "appConfigue", "language", lan);

        intent = new Intent();
        // Receivers must match this exact action string; the chosen code travels in the "msg"
        // extra.
        intent.setAction("com.action.LAGUAGE_CHANGED");
        intent.putExtra("msg", lan);
        sendBroadcast(intent);

        language_tv_title.setText(getString(R.string.app_laguage));
        language_tv_zh.setText(getString(R.string.app_laguage_cn));

        // The dismissal runs on the NativeCallerImpl handler even after the activity is gone;
        // onDestroy sets progressDialog to null, so the null check makes a late run do nothing.
        NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, 1000);
    }


    /**
     * The dialog is built once on first use and reused afterwards; it is not cancelable, so only
     * the delayed dismissal in switchLanguage or onDestroy closes it.
     */
    private void showProgressDialog() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(ActivityLanguage.this, R.style.CustomProgressDialog);
                    View view = LayoutInflater.from(ActivityLanguage.this).inflate(R.layout.loading, null);
                    ImageView imageView = view.findViewById(R.id.img);
                    Animation animation = AnimationUtils.loadAnimation(ActivityLanguage.this, R.anim.loading_anim);
                    imageView.startAnimation(animation);
                    progressDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing and clearing the field lets a still-pending delayed run see null and skip the
        // dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
