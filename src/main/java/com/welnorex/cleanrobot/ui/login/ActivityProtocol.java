package com.welnorex.cleanrobot.ui.login;

import android.view.View;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;

/**
 * The user agreement: a title and a text from the resources, and a back button. It sends nothing,
 * so it works before login. The other text pages reuse it through show().
 */
public class ActivityProtocol extends BaseActivity {

    @Override
    protected void initViews() {
        show(R.string.sure_protocol_1, R.string.protocol_text);
    }

    protected void show(int title, int text) {
        setContentView(R.layout.activity_protocol);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.protocol_tv_text)).setText(text);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
