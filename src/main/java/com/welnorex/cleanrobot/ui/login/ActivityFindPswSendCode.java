/*
 * Second step of resetting a forgotten password for the account passed in "number". The screen
 * starts a 91-second resend countdown at once, resends the code with request 2003 while the
 * network is up, and checks the code and the new password before sending request 2006. NetMessage
 * takes the replies to 2003 and 2006: a successful 2006 returns to the welcome screen, and known
 * failure codes put a red tip into send_code_error. A successful 2003 and unknown codes leave the
 * screen as it is.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.List;

/**
 * Step 2 of the forgotten password (extra "number" = the account of step 1): the code sent to it,
 * the new password twice, and resending the code. Request 2006 resets the password; success goes
 * back to the login screen.
 */
public class ActivityFindPswSendCode extends BaseActivity {
    private EditText send_code_edt_code, send_code_edt_psw, send_code_edt_psw_again;
    private TextView send_code_txt_resend;
    /**
     * Holds at most one error text; it is emptied before each new tip.
     */
    private RelativeLayout send_code_error;
    private TimeCountUtil timeCount;
    /**
     * The account from step 1, used in the resend, the reset and the header text.
     */
    private String number;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_find_psw_send_code);
        number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.find_psw_title);
        ((TextView) findViewById(R.id.send_code_tv_number)).setText(getString(R.string.code_sent_to, number));
        send_code_edt_code = findViewById(R.id.send_code_edt_code);
        send_code_edt_psw = findViewById(R.id.send_code_edt_psw);
        send_code_edt_psw_again = findViewById(R.id.send_code_edt_psw_again);
        send_code_txt_resend = findViewById(R.id.send_code_txt_resend);
        send_code_error = findViewById(R.id.send_code_error);
        // 91000 ms in 1000 ms steps on the resend text; cancelled in onDestroy.
        timeCount = new TimeCountUtil(this, send_code_txt_resend, 91000L, 1000L);
        // Step 1 has just sent a code, so resending waits first.
        timeCount.start();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.send_code_btn_ok).setOnClickListener(this);
        send_code_txt_resend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.send_code_txt_resend:
                // Offline, nothing is sent and the countdown is not restarted.
                if (!NativeCaller.NetConnctStatus()) {
                    RobotToast.getInsance().show(getString(R.string.please_check_net));
                    break;
                }
                // The request of step 1: account, 5 phone / 6 e-mail, factoryID, language.
                List<String> req = NativeCallerImpl.getInstance().getListParams();
                req.add(number);
                // CheckUtil.isEmail picks the type, e-mail 6, otherwise phone 5.
                req.add(CheckUtil.isEmail(number) ? "6" : "5");
                req.add(UrlInfo.factoryID);
                String lan = AndroidUtil.getAppLanguage(this);
                // Only zh and en add a language; for any other the request goes with three
                // parameters.
                if (lan.equals("zh")) req.add("1");
                if (lan.equals("en")) req.add("2");
                NativeCallerImpl.getInstance().invokeNative(this, 2003, req);
                // Each resend restarts the countdown.
                timeCount.start();
                break;
            case R.id.send_code_btn_ok:
                String authCode = send_code_edt_code.getText().toString().trim();
                String psw = send_code_edt_psw.getText().toString().trim();
                // Checked in order; only the first failing check shows its tip.
                if (TextUtils.isEmpty(authCode)) {
                    RobotToast.getInsance().show(getString(R.string.hint_code));
                } else if (TextUtils.isEmpty(psw)) {
                    RobotToast.getInsance().show(getString(R.string.psw_not_null));
                } else if (psw.length() < 6) {
                    RobotToast.getInsance().show(getString(R.string.psw_length));
                } else if (!psw.equals(send_code_edt_psw_again.getText().toString().trim())) {
                    RobotToast.getInsance().show(getString(R.string.new_psw_error));
                } else {
                    // Account, new password, code, factoryID, in that order; the repeated password
                    // is not sent.
                    List<String> params = NativeCallerImpl.getInstance().getListParams();
                    params.add(number);
                    params.add(psw);
                    params.add(authCode);
                    params.add(UrlInfo.factoryID);
                    NativeCallerImpl.getInstance().invokeNative(this, 2006, params);
                }
                break;
        }
    }

    /**
     * 2006 with result 0 opens the login screen; a failed 2003 or 2006 shows the tips of step 1.
     */
    @Override
    public void NetMessage(int msgType, int arg1, String string, byte[] buffer, int length) {
        super.NetMessage(msgType, arg1, string, buffer, length);
        // Replies without a parsed response and other message types are ignored.
        if (rsp == null || (msgType != 2003 && msgType != 2006)) return;
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    // A successful 2003 needs no action, since the code is on its way.
                    if (msgType == 2006) {
                        RobotToast.getInsance().show(getString(R.string.find_psw_success));
                        startActivity(new Intent(ActivityFindPswSendCode.this, ActivityWelcome.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                    return;
                }
                int tip;
                switch (result) {
                    case 13002: tip = R.string.invalid_request_parameter; break;
                    case 10002: tip = R.string.error_psw_or_name; break;
                    case 10003: tip = R.string.error_psw; break;
                    case 10008: tip = R.string.user_not_exists; break;
                    case 10017: tip = R.string.error_more_than_min; break;
                    case 10012: tip = R.string.error_code_not_exist; break;
                    case 10011: tip = R.string.error_code_input_again; break;
                    case 10010: tip = R.string.error_too_many_times; break;
                    // Unlisted codes return without touching the error area, so an earlier tip
                    // stays.
                    default: return;
                }
                // Removes the previous tip so only the latest one shows.
                send_code_error.removeAllViews();
                TextView errorTxt = new TextView(ActivityFindPswSendCode.this);
                errorTxt.setText(tip);
                errorTxt.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                send_code_error.addView(errorTxt);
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
