/*
 * Lets the user change the account password from three fields. onClick checks the input in order
 * (current and new both filled, new at least 6 characters, repeat equal to new) and only when all
 * pass sends request 2005 with the current and the new password. NetMessage takes the 2005 reply,
 * closing the screen on success and otherwise showing a tip.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.RobotToast;

import java.util.List;

/**
 * Changing the password: the current one and the new one twice, sent with request 2005.
 */
public class ActivityUserCenterPswSetting extends BaseActivity {
    /**
     * Current password, new one, and the new one again.
     */
    private EditText psw_setting_edt_old, psw_setting_edt_new, psw_setting_edt_again;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_psw_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.change_psw);
        psw_setting_edt_old = findViewById(R.id.psw_setting_edt_old);
        psw_setting_edt_new = findViewById(R.id.psw_setting_edt_new);
        psw_setting_edt_again = findViewById(R.id.psw_setting_edt_again);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.psw_setting_btn_ok).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    public void onClick(View v) {
        // The only other registered view is ll_back, so any other click closes.
        if (v.getId() != R.id.psw_setting_btn_ok) {
            finish();
            return;
        }
        String old = psw_setting_edt_old.getText().toString().trim();
        String psw = psw_setting_edt_new.getText().toString().trim();
        // All fields are trimmed, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(psw)) {
            RobotToast.getInsance().show(getString(R.string.psw_not_null));
        } else if (psw.length() < 6) {
            RobotToast.getInsance().show(getString(R.string.psw_length));
        } else if (!psw.equals(psw_setting_edt_again.getText().toString().trim())) {
            RobotToast.getInsance().show(getString(R.string.new_psw_error));
        } else {
            // Current password first, then the new one; the repeat is never sent.
            List<String> params = NativeCallerImpl.getInstance().getListParams();
            params.add(old);
            params.add(psw);
            NativeCallerImpl.getInstance().invokeNative(this, 2005, params);
        }
    }

    /** 2005: 0 changed, 10003 the current password is wrong. */
    @Override
    public void NetMessage(int msgType, int kind, String json, byte[] buf, int len) {
        super.NetMessage(msgType, kind, json, buf, len);
        // Replies without a parsed response and other message types are ignored.
        if (msgType != 2005 || rsp == null) return;
        int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    RobotToast.getInsance().show(getString(R.string.psw_change_success));
                    finish();
                } else {
                    // 10003 gets its own tip; any other nonzero result shows the generic failure.
                    RobotToast.getInsance().show(getString(result == 10003 ? R.string.error_psw : R.string.update_failed));
                }
            }
        });
    }
}
