/*
 * Binds an e-mail address to the account in two steps from one form. The get-code link checks the
 * address, sends request 2003 with code type 7 and starts a 91-second countdown on itself; the OK
 * button checks the address and the code and calls UserBindEmail. NetMessage takes the replies to
 * 2003 and 2015: a successful 2015 saves the address and closes, while any failure shows a tip
 * chosen by its result code. Both buttons check the address first, so neither request goes out
 * with one CheckUtil rejects.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.List;

/**
 * Binding an e-mail address: a code is sent to it (2003) and given back with UserBindEmail (reply
 * 2015). The bound address is kept in appConfigue/email, where ActivityUserCenter reads it.
 */
public class ActivityUserCenterBingdEmail extends BaseActivity {
    private EditText bind_email_edt_email, bind_email_edt_code;
    private TextView bind_email_txt_get_code;
    /**
     * Counts 91000 ms down in 1000 ms steps on the get-code text; cancelled in onDestroy.
     */
    private TimeCountUtil timeCount;
    /**
     * Set on every click, so the address saved after 2015 is the one in the field at the latest
     * click.
     */
    private String email;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bind_email);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bind_email);
        bind_email_edt_email = findViewById(R.id.bind_email_edt_email);
        bind_email_edt_code = findViewById(R.id.bind_email_edt_code);
        bind_email_txt_get_code = findViewById(R.id.bind_email_txt_get_code);
        timeCount = new TimeCountUtil(this, bind_email_txt_get_code, 91000L, 1000L);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.bind_email_btn_ok).setOnClickListener(this);
        bind_email_txt_get_code.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
            return;
        }
        // Both fields are read before the button is told apart, since both buttons check the
        // address.
        email = bind_email_edt_email.getText().toString().trim();
        String code = bind_email_edt_code.getText().toString().trim();
        if (!CheckUtil.isCorrecetEmail(email)) {
            RobotToast.getInsance().show(getString(R.string.input_correct_email));
        } else if (v.getId() == R.id.bind_email_txt_get_code) {
            // Code type 7 = binding an e-mail (1-6 are register, login and reset, DeviceRsp CODE_TYPE_*).
            List<String> params = NativeCallerImpl.getInstance().getListParams();
            params.add(email);
            params.add("7");
            params.add(UrlInfo.factoryID);
            // zh sends "1"; every other language sends "2".
            params.add(AndroidUtil.getAppLanguage(this).equals("zh") ? "1" : "2");
            NativeCallerImpl.getInstance().invokeNative(this, 2003, params);
            // The countdown starts right after sending, before any reply.
            timeCount.start();
        } else if (TextUtils.isEmpty(code)) {
            RobotToast.getInsance().show(getString(R.string.hint_code));
        } else {
            // Its reply arrives as message type 2015.
            NativeCaller.UserBindEmail(email, code);
        }
    }

    /** 2015 with result 0 stores the address; a failed 2003 or 2015 is told. */
    @Override
    public void NetMessage(int msgType, int kind, String json, byte[] buf, int len) {
        super.NetMessage(msgType, kind, json, buf, len);
        // Replies without a parsed response and all other message types are ignored.
        if (rsp == null || (msgType != 2003 && msgType != 2015)) return;
        int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful 2003 shows nothing; only 2015 saves and closes.
                if (result == 0) {
                    if (msgType == 2015) {
                        SharedPreferenceUtil.saveToCache(ActivityUserCenterBingdEmail.this, "appConfigue", "email", email);
                        RobotToast.getInsance().show(getString(R.string.bind_email_success));
                        finish();
                    }
                    return;
                }
                int tip;
                switch (result) {
                    case 10011: tip = R.string.error_code_input_again; break;
                    case 10012: tip = R.string.error_code_not_exist; break;
                    case 10017: tip = R.string.error_more_than_min; break;
                    // Any other nonzero code, from 2003 or 2015, shows the generic failure.
                    default: tip = R.string.update_failed; break;
                }
                RobotToast.getInsance().show(getString(tip));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer ticks on the finished screen.
        timeCount.cancel();
    }
}
