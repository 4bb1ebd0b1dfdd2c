/*
 * Shows the account screen with the cached phone number and bound email, and offers binding or
 * unbinding the email and changing the password. On each resume it registers with BridgeService
 * for replies, requests the user's property info, and refills the views from the "appConfigue"
 * preferences. Tapping the email row opens the bind screen when no email is cached, and otherwise
 * shows a dialog whose confirm button sends the unbind request. NetMessage reacts to a successful
 * reply of type 2017 by clearing the email from the cache, the field and the view.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

public class ActivityUserCenter extends BaseActivity {

    private TextView center_mail_name;
    private RelativeLayout center_rl_bangding_mail;
    private TextView center_nichen;
    private RelativeLayout center_rl_change_psw;
    private LinearLayout ll_back;
    /**
     * Copy of the cached email, refreshed on every resume; an empty value means no email is bound
     * and decides which branch the email row takes.
     */
    private String email = "";
    private Dialog dialogWarn;

    private static final String TAG = "Robot/" + ActivityUserCenter.class.getSimpleName();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_center);
        RobotApplication.getInstance().addActivity(this);
        center_mail_name = findViewById(R.id.center_mail_name);
        center_rl_bangding_mail = findViewById(R.id.center_rl_bangding_mail);
        center_nichen = findViewById(R.id.center_nichen);
        center_rl_change_psw = findViewById(R.id.center_rl_change_psw);
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    protected void setListeners() {
        center_rl_bangding_mail.setOnClickListener(this);
        center_rl_change_psw.setOnClickListener(this);
        ll_back.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration, the info request and the cache reads repeat on every resume, so values
        // cached while another screen was in front show on return.
        BridgeService.setMessageCallbackInterface(this);
        Log.d(TAG, "initViews: 获取用户信息");
        NativeCaller.UserGetPropertyInfo();
        // The nickname view is filled from the cached "mobile" value.
        String nickname = SharedPreferenceUtil.getFromCache(this, "appConfigue", "mobile");
        center_nichen.setText(nickname);
        email = SharedPreferenceUtil.getFromCache(this, "appConfigue", "email");
        // With no cached email, the view keeps whatever text it already has.
        if (!TextUtils.isEmpty(email)) {
            center_mail_name.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_rl_bangding_mail: //绑定邮箱
                Log.i(TAG, "center_rl_bangding_mail 111");
                // Only an empty email opens the bind screen; a bound email leads to the unbind
                // dialog instead.
                if (TextUtils.isEmpty(email)) {
                    Log.i(TAG, "center_rl_bangding_mail 222");
                    startActivity(new Intent(this, ActivityUserCenterBingdEmail.class));
                } else {
                    showDialogWarn();
                }
                break;
            case R.id.center_rl_change_psw://修改密码

                startActivity(new Intent(this, ActivityUserCenterPswSetting.class));

                break;
            case R.id.ll_back://退出
                finish();
                break;
        }
    }

    /**
     * A nonzero result is only logged. A successful unbind (2017) clears the cached email.
     */
    @Override
    public void NetMessage(int nMsgType, int nErrcode, String resData, byte[] byMediaData, int nMediaDataLen) {
        super.NetMessage(nMsgType, nErrcode, resData, byMediaData, nMediaDataLen);
        if (rsp == null) {
            return;
        }
        if (rsp.getResult() != 0) {
            Log.i(TAG, "result != 0 rsp.getErrstr() = " + rsp.getErrstr());
        } else if (nMsgType == 2017) {
            // The cache, the field and the text are cleared together on the UI thread, so the next
            // tap on the email row opens the bind screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferenceUtil.saveToCache(ActivityUserCenter.this, "appConfigue", "email", "");
                    email = "";
                    center_mail_name.setText(R.string.ui_not_bound);
                }
            });
        }
    }

    /**
     * Builds a new dialog on each call; the field keeps only the latest one so onDestroy can
     * dismiss it.
     */
    private void showDialogWarn() {

        dialogWarn = new Dialog(this);

        dialogWarn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWarn.setContentView(R.layout.dialog_email_yiyou);
        Button confirm = dialogWarn.findViewById(R.id.dialog_cp_btn_sure_email_warn);
        Button cancel = dialogWarn.findViewById(R.id.dialog_cp_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogWarn.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The unbind request is sent after the dialog closes; its reply clears the email.
                dialogWarn.dismiss();
                Log.d(TAG, "onClick:  解绑邮箱");
                NativeCaller.UserUnBindEmail();
            }
        });

        // Touching outside closes the dialog without sending the unbind request, like the cancel
        // button.
        dialogWarn.setCanceledOnTouchOutside(true);
        dialogWarn.show();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismisses a dialog still open when the activity is destroyed.
        if (dialogWarn != null){
            dialogWarn.dismiss();
        }
    }
}
