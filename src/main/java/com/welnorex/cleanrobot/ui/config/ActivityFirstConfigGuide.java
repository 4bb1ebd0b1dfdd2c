/*
 * Shows the first-time configuration help page, picking the fourth image by app language, and
 * closes when the back row is tapped.
 */
package com.welnorex.cleanrobot.ui.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.AndroidUtil;

public class ActivityFirstConfigGuide extends BaseActivity {

    private LinearLayout ll_back;
    private String lan;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_first_config);
        RobotApplication.getInstance().addActivity(this);
        ll_back = findViewById(R.id.ll_back);

        ImageView itemImg = findViewById(R.id.img_four);
        lan = AndroidUtil.getAppLanguage(ActivityFirstConfigGuide.this);
        // Only the exact value zh gets the Chinese image; any other value gets help_4_en.
        if (lan.equals("zh")) {
            itemImg.setImageResource(R.drawable.help_4);
        } else {
            itemImg.setImageResource(R.drawable.help_4_en);
        }
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }
}
