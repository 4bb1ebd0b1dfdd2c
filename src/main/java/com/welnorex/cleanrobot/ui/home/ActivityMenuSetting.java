/*
 * A settings menu with three entries, each opening its own screen, plus a back row that closes it.
 * initViews only looks the views up, setListeners sends all four clicks to onClick, which picks
 * the target by view id, and the texts are set in onResume rather than in initViews, so they are
 * filled on the first show and again each time a sub-screen returns.
 */
package com.welnorex.cleanrobot.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManage;
import com.welnorex.cleanrobot.ui.home.setting.ActivityLanguage;
import com.welnorex.cleanrobot.ui.home.setting.ActivityUserCenter;

/**
 * Settings of the menu: the account (ActivityUserCenter), the language (ActivityLanguage) and the
 * robot's settings (ActivityDeviceManage).
 */
public class ActivityMenuSetting extends BaseActivity {
    /**
     * Kept as fields because onResume sets their text on every return to this screen, not only
     * once.
     */
    private TextView tv_title, menu_setting_tv_user, menu_setting_tv_language, menu_setting_tv_device;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_menu_setting);
        tv_title = findViewById(R.id.tv_title);
        menu_setting_tv_user = findViewById(R.id.menu_setting_tv_user);
        menu_setting_tv_language = findViewById(R.id.menu_setting_tv_language);
        menu_setting_tv_device = findViewById(R.id.menu_setting_tv_device);
    }

    @Override
    protected void setListeners() {
        // Every click, the back row included, is handled by onClick of this activity.
        findViewById(R.id.ll_back).setOnClickListener(this);
        menu_setting_tv_user.setOnClickListener(this);
        menu_setting_tv_language.setOnClickListener(this);
        menu_setting_tv_device.setOnClickListener(this);
    }

    /** The labels are read on every resume, since ActivityLanguage may have changed the language. */
    @Override
    protected void onResume() {
        super.onResume();
        tv_title.setText(R.string.title_setting);
        menu_setting_tv_user.setText(R.string.user_center);
        menu_setting_tv_language.setText(R.string.app_laguage);
        menu_setting_tv_device.setText(R.string.device_setting);
    }

    @Override
    public void onClick(View v) {
        // The three entries get their own case; ll_back is the only other registered view, so it
        // is the only one that reaches default and closes the screen.
        switch (v.getId()) {
            case R.id.menu_setting_tv_user:
                startActivity(new Intent(this, ActivityUserCenter.class));
                break;
            case R.id.menu_setting_tv_language:
                startActivity(new Intent(this, ActivityLanguage.class));
                break;
            case R.id.menu_setting_tv_device:
                // Without "update" false ActivityDeviceManage opens with the firmware-upgrade question.
                startActivity(new Intent(this, ActivityDeviceManage.class).putExtra("update", false));
                break;
            default:
                finish();
                break;
        }
    }
}
