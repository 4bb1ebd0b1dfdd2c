/*
 * Runs the account registration screen: it collects an account that must be an email or mobile
 * number, a password entered twice, and, in the Chinese version, a verification code. A tap on the
 * get-code text checks the account and sends native command 2010, then starts a countdown on that
 * text. A tap on the register button checks every field and sends native command 2011. Replies
 * come back through NetMessage, which closes the screen on success or shows a red error line. The
 * text watchers and the agreement toggle all write the register button's enabled state, so the
 * last one to run decides it.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for findView, for the click routing that reaches onClick (every listener
 * here is set to this), and for the NetMessage callback and its inherited rsp field.
 */
public class ActivityRegisterUser extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityRegisterUser.class.getSimpleName();
    private EditText register_psw_edt_account;
    private EditText register_psw_edt_code;
    private TextView register_psw_txt_get_code;
    private Button register_psw_btn;
    private LinearLayout ll_back, register_psw_ll_find_psw, register_psw_ll_find_psw_again;
    private TextView register_tv_login;
    private EditText register_login_psw_edt_psw, register_login_psw_edt_psw_again;
    private ImageView register_login_psw_img_eye, register_login_psw_img_eye_again;
    private RelativeLayout register_user_error;
    /**
     * Trimmed password read at the last register tap. It is compared with psw_again before
     * anything is sent.
     */
    private String psw;
    private ImageView img_sure_protocol;
    private TextView tv_sure_protocol;
    /**
     * Countdown bound to the get-code text. It is created only in the Chinese branch of initViews,
     * started by getAuthCode, and cancelled and cleared in onDestroy.
     */
    private TimeCountUtil timeCount;
    String lan;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register_user);

        register_tv_login = findView(R.id.register_tv_login);
        register_psw_edt_account = findView(R.id.register_psw_edt_account);
        register_psw_edt_code = findView(R.id.register_psw_edt_code);
        register_psw_txt_get_code = findView(R.id.register_psw_txt_get_code);
        register_psw_btn = findView(R.id.register_psw_btn);
        ll_back = findView(R.id.register_ll_back);
        register_login_psw_edt_psw = findView(R.id.register_login_psw_edt_psw);
        register_login_psw_img_eye = findView(R.id.register_login_psw_img_eye);
        register_login_psw_edt_psw_again = findView(R.id.register_login_psw_edt_psw_again);
        register_login_psw_img_eye_again = findView(R.id.register_login_psw_img_eye_again);
        register_user_error = findView(R.id.register_user_error);
        register_psw_ll_find_psw = findView(R.id.register_psw_ll_find_psw);

        img_sure_protocol = findView(R.id.img_sure_protocol);
        tv_sure_protocol = findView(R.id.tv_sure_protocol);

        // The Chinese version creates the countdown and shows the find-password row and line4. The
        // other version swaps the account icon and hint and hides the find-password row. Both
        // versions show the repeat-password field.
        if(UrlInfo.isChineseVersion) {
            if (timeCount == null) {
                // The null check keeps a single countdown if initViews runs again on the same
                // instance.
                timeCount = new TimeCountUtil(this, register_psw_txt_get_code, 91000L, 1000L);
            }
            register_psw_edt_account.setHint(R.string.hint_account);
            register_login_psw_edt_psw_again.setVisibility(View.VISIBLE);
            register_psw_ll_find_psw.setVisibility(View.VISIBLE);
            findViewById(R.id.line4).setVisibility(View.VISIBLE);

        }else{
            ((ImageView) findViewById(R.id.register_iv_account)).setImageResource(R.drawable.icon_code);
            register_psw_edt_account.setHint(R.string.hint_account_en);
            // INVISIBLE keeps the row's layout space, so the views around it stay where they are.
            register_psw_ll_find_psw.setVisibility(View.INVISIBLE);
            register_login_psw_edt_psw_again.setVisibility(View.VISIBLE);
        }
    }

    /** 是否隐藏psw*/
    private boolean isHidden = true;
    /**
     * Same meaning as isHidden, for the repeat field. true means the characters are masked, and
     * each eye tap flips it.
     */
    private boolean isHidden_Again = true;
    /** 是否同意协议*/
    public boolean FLAG_SURE = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for BridgeService messages on every resume, so native replies
        // reach NetMessage.
        BridgeService.setMessageCallbackInterface(this);
        // Moves each cursor to the end of any text already in the field.
        register_psw_edt_account.setSelection(register_psw_edt_account.getText().toString().length());
        register_login_psw_edt_psw.setSelection(register_login_psw_edt_psw.getText().toString().length());
        register_login_psw_edt_psw_again.setSelection(register_login_psw_edt_psw_again.getText().toString().length());
        // Gives both password fields the account field's typeface, so they look like the account
        // field whether masked or not.
        register_login_psw_edt_psw.setTypeface(register_psw_edt_account.getTypeface());
        register_login_psw_edt_psw_again.setTypeface(register_psw_edt_account.getTypeface());

    }

    @Override
    protected void setListeners() {
        register_tv_login.setOnClickListener(this);
        register_psw_txt_get_code.setOnClickListener(this);
        register_psw_btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        register_login_psw_img_eye.setOnClickListener(this);
        register_login_psw_img_eye_again.setOnClickListener(this);

        img_sure_protocol.setOnClickListener(this);
        tv_sure_protocol.setOnClickListener(this);

        // The account watcher only clears the error line and never changes the button state.
        register_psw_edt_account.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorPswTip();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入第一次密码的时候
        register_login_psw_edt_psw.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorPswTip();
                // Enabling needs the agreement accepted and more than 5 characters, i.e. at least
                // 6, in both password fields. This watcher only enables the button; disabling
                // happens in the repeat field's watcher.
                if (FLAG_SURE && s.length() > 5 && register_login_psw_edt_psw_again.getText().toString().trim().length() > 5) {
                    register_psw_btn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入短信验证码
        register_psw_edt_code.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                Log.e(TAG, "beforeTextChanged: register_psw_edt_code");
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // A code of 5 or more characters enables the button while the agreement is
                // accepted, anything shorter disables it. The button state is whatever the last
                // watcher or the protocol toggle set, so one field can override another.
                if (FLAG_SURE && text.toString().length() >= 5) {
                    register_psw_btn.setEnabled(true);

                } else {
                    register_psw_btn.setEnabled(false);
                }
                removeErrorPswTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //再次输入密码
        register_login_psw_edt_psw_again.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorPswTip();
                // Both password fields must hold at least 6 characters, the second one measured
                // after trim, and the agreement must be accepted, or the button is disabled.
                if (FLAG_SURE && s.length() > 5 && register_login_psw_edt_psw.getText().toString().trim().length() > 5) {
                    register_psw_btn.setEnabled(true);
                } else {
                    register_psw_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // When the first password field loses focus with 1 to 5 non-blank characters, a length
        // toast appears. For example "abc" gives a toast, while an empty or blank field gives
        // none.
        register_login_psw_edt_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(register_login_psw_edt_psw.getText().toString().trim())) {
                        if (register_login_psw_edt_psw.getText().toString().trim().length() < 6) {
                            RobotToast.getInsance().show(getString(R.string.psw_length));
                        }
                    }

                }
            }
        });
        // Same length check as the first field's focus listener, applied to the repeat field.
        register_login_psw_edt_psw_again.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(register_login_psw_edt_psw_again.getText().toString().trim())) {
                        if (register_login_psw_edt_psw_again.getText().toString().trim().length() < 6) {
                            RobotToast.getInsance().show(getString(R.string.psw_length));
                        }
                    }
                }
            }
        });
    }

    /**
     * 验证码
     */
    private String edit_code = "";
    /** 用户姓名 */
    private String userName = "";
    /** 第二次密码*/
    private String  psw_again = "";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_psw_btn://注册按钮
                // All three values are trimmed, so "  abc123 " counts as six characters here even
                // though the watchers saw nine.
                userName = register_psw_edt_account.getText().toString().trim();
                psw = register_login_psw_edt_psw.getText().toString().trim();
                psw_again = register_login_psw_edt_psw_again.getText().toString().trim();
                // Account check shared by both versions. A value that is not an email must pass
                // checkMobile, and a failure returns before any password check.
                if (TextUtils.isEmpty(userName)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else {
                    if (CheckUtil.isEmail(userName)) {
                        if (!CheckUtil.isCorrecetEmail(userName)) {
                            RobotToast.getInsance().show(getString(R.string.input_correct_email));
                            return;
                        }
                    } else {
                        if (!CheckUtil.checkMobile(userName)) {
                            RobotToast.getInsance().show(getString(R.string.input_correct_number));
                            return;
                        }
                    }
                    // The Chinese flow checks, in order: password not empty, both passwords at
                    // least 6 characters, passwords equal, code not empty. Only the mismatch case
                    // uses the red error line; the others use toasts.
                    if (UrlInfo.isChineseVersion) {
                        edit_code = register_psw_edt_code.getText().toString().trim();
                        if (TextUtils.isEmpty(psw)) {
                            RobotToast.getInsance().show(getString(R.string.psw_not_null));
                        } else {
                            // Example: psw "abc123" and psw_again "abc12" fail here with the
                            // length toast before the passwords are compared.
                            if (psw.length() >= 6 && psw_again.length() >= 6) {

                                if (!TextUtils.equals(psw, psw_again)) {
                                    errorPswTip(this.getResources().getString(R.string.new_psw_error));
                                } else {
                                    // Parameter order for command 2011 is account, password, code,
                                    // factory id, then a language flag.
                                    List<String> params = NativeCallerImpl.getInstance().getListParams();
                                    params.add(userName);
                                    params.add(psw);

                                    // The code is checked last, so a missing code is reported only
                                    // after the passwords have passed.
                                    if (!TextUtils.isEmpty(edit_code)) {
                                        params.add(edit_code);
                                        params.add(UrlInfo.factoryID + "");
                                        // "zh" adds "1" and "en" adds "2". Any other language adds
                                        // no flag, which leaves four parameters.
                                        String lan = AndroidUtil.getAppLanguage(this);
                                        if (lan.equals("zh")) {
                                            params.add("1");
                                        }
                                        if (lan.equals("en")) {
                                            params.add("2");
                                        }
                                        Log.d(TAG, "_login;;;   onClick: " + userName + "code  " + edit_code);
                                        // NetMessage checks this same command id to react to a
                                        // successful registration.
                                        NativeCallerImpl.getInstance().invokeNative(this, 2011, params);
                                    } else {
                                        RobotToast.getInsance().show(getString(R.string.hint_code));
                                    }
                                }
                            } else {
                                RobotToast.getInsance().show(getString(R.string.psw_length));
                            }
                        }
                    } else {
                        // Outside the Chinese version only emails can register. A mobile number
                        // that passed the shared check above still ends at the input_correct_email
                        // toast below.
                        if (CheckUtil.isEmail(userName)) {
                            if (!CheckUtil.isCorrecetEmail(userName)) {
                                RobotToast.getInsance().show(getString(R.string.input_correct_email));
                                return;
                            } else if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw_again)) {
                                RobotToast.getInsance().show(getString(R.string.psw_not_null));
                            } else if (psw.length() < 6 || psw_again.length() < 6) {
                                RobotToast.getInsance().show(getString(R.string.psw_length));
                            } else {
                                if (!TextUtils.equals(psw, psw_again)) {
                                    errorPswTip(this.getResources().getString(R.string.new_psw_error));
                                    return;
                                }
                                List<String> params = NativeCallerImpl.getInstance().getListParams();
                                params.add(userName);
                                params.add(psw);
                                // An empty string sits in the code position, so the factory id and
                                // language flag keep the same positions as in the Chinese flow.
                                params.add("");
                                params.add(UrlInfo.factoryID + "");
                                String lan = AndroidUtil.getAppLanguage(this);
                                if (lan.equals("zh")) {
                                    params.add("1");
                                }
                                if (lan.equals("en")) {
                                    params.add("2");
                                }
                                Log.d(TAG, "_login;;;   onClick: " + userName);
                                NativeCallerImpl.getInstance().invokeNative(this, 2011, params);
                            }
                        } else {
                            RobotToast.getInsance().show(getString(R.string.input_correct_email));
                        }
                    }
                }
                break;
            case R.id.register_psw_txt_get_code:
                // The account is re-read on the get-code tap, so getAuthCode sends whatever is in
                // the field right now.
                userName = register_psw_edt_account.getText().toString().trim();

                if (!TextUtils.isEmpty(userName)) {

                    // Valid emails request code type 2 and valid mobile numbers request type 1.
                    // Invalid input only shows a toast and sends nothing.
                    if (CheckUtil.isEmail(userName)) {
                        if (CheckUtil.isCorrecetEmail(userName)) {
                            Log.i(TAG, "_login;;;   login_tv_codes---------- 2 username = " + userName);
                            getAuthCode(2);
                        } else {
                            RobotToast.getInsance().show(getString(R.string.input_correct_email));

                        }
                    } else {
                        if (CheckUtil.checkMobile(userName)) {
                            Log.i(TAG, "_login;;;   login_tv_codes----------");
                            getAuthCode(1);

                        } else {
                            Log.i(TAG, "_login;;;  手机号码错误");
                            RobotToast.getInsance().show(getString(R.string.input_correct_number));
                        }
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                }
                break;
            // Both the login link and the back row only close this screen.
            case R.id.register_tv_login://登陆
                finish();
                break;
            case R.id.register_ll_back:
                finish();
                break;
            case R.id.register_login_psw_img_eye://显示或者关闭密码
                // isHidden true means masked, so this tap unmasks and the flag is then flipped.
                // The typeface is set again after each transformation change.
                if (!isHidden) {// 非隐藏状态变为隐藏
                    register_login_psw_img_eye.setImageResource(R.drawable.icon_hide_psw);
                    register_login_psw_edt_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    register_login_psw_edt_psw.setTypeface(register_psw_edt_account.getTypeface());
                } else {
                    //隐藏变为显示
                    register_login_psw_img_eye.setImageResource(R.drawable.icon_show_psw);
                    register_login_psw_edt_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    register_login_psw_edt_psw.setTypeface(register_psw_edt_account.getTypeface());
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                register_login_psw_edt_psw.setSelection(register_login_psw_edt_psw.getText().toString().length());
                isHidden = !isHidden;
                break;
            case R.id.register_login_psw_img_eye_again://显示或者关闭密码
                if (!isHidden_Again) {// 非隐藏状态变为隐藏
                    register_login_psw_img_eye_again.setImageResource(R.drawable.icon_hide_psw);
                    register_login_psw_edt_psw_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    register_login_psw_edt_psw_again.setTypeface(register_psw_edt_account.getTypeface());
                } else {
                    //隐藏变为显示
                    register_login_psw_img_eye_again.setImageResource(R.drawable.icon_show_psw);
                    register_login_psw_edt_psw_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    register_login_psw_edt_psw_again.setTypeface(register_psw_edt_account.getTypeface());
                }
                register_login_psw_edt_psw_again.setSelection(register_login_psw_edt_psw_again.getText().toString().length());
                isHidden_Again = !isHidden_Again;
                break;
            case R.id.img_sure_protocol:
                // Turning the agreement off disables the button. Turning it back on enables the
                // button without checking any field, and the next edit runs the watchers' checks
                // again.
                if (FLAG_SURE == true) {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree_disable);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
                    register_psw_btn.setEnabled(false);
                    FLAG_SURE = false;
                } else {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
                    register_psw_btn.setEnabled(true);
                    FLAG_SURE = true;
                }
                break;
            case R.id.tv_sure_protocol:
                // The agreement text opens ActivityProtocol. The checkbox image is what toggles
                // FLAG_SURE.
                startActivity(new Intent(this, ActivityProtocol.class));
                break;
        }
    }

    @Override
    public void NetMessage(int enCmd, int result, String msg, byte[] buffer, int nLen) {
        // super runs first, and handling then reads the inherited rsp. A null rsp ends handling
        // with no UI change.
        super.NetMessage(enCmd, result, msg, buffer, nLen);
        Log.d(TAG, "_login;;;  NetMessage: json数据回调");
        if (rsp == null) {
            return;
        }
        switch (rsp.getResult()) {
            case 0://成功
                // A success reply only matters for 2011. A successful code request (2010) leaves
                // the screen as it is.
                if (enCmd == 2011) {
                    // The toast and finish are posted to the UI thread rather than run in this
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.register_success));
                            finish();
                        }
                    });
                }
                break;
            default://错误
                Log.e(TAG, "rsp.Result = " + rsp.getResult() + " rsp.getErrstr() = " + rsp.getErrstr());
                // The error text is shown from a Runnable posted to NativeCallerImpl's handler, so
                // the views change when that handler runs it.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // rsp is read again when the Runnable runs. Result codes not listed here
                        // show nothing beyond the log line above.
                        switch (rsp.getResult()) {
                            case 10008:
                                errorPswTip(getString(R.string.user_not_exists));
                                break;
                            case 10002:
                                errorPswTip(getString(R.string.error_psw_or_name));
                                break;
                            case 10003:
                                errorPswTip(getString(R.string.error_psw));
                                break;
                            case 10004:
                                errorPswTip(getString(R.string.user_already_exists));
                                break;
                            case 10010:
                                errorPswTip(getString(R.string.error_too_many_times));
                                break;
                            case 10011:
                                errorPswTip(getString(R.string.error_code_input_again));
                                break;
                            case 10012:
                                errorPswTip(getString(R.string.error_code_not_exist));
                                break;
                            case 13002:
                                errorPswTip(getString(R.string.invalid_request_parameter));
                                break;
                            case 10017:
                                errorPswTip(getString(R.string.error_more_than_min));
                                break;
                        }
                    }
                });


                break;
        }
    }

    /**发送获取验证码的方法*/
    private void getAuthCode(int codetype) {
        // If NetConnctStatus is false, only a toast appears: nothing is sent, the countdown does
        // not start, and any error line stays.
        if (NativeCaller.NetConnctStatus()) {
            // A new list is built here, while the register path takes its list from getListParams.
            List<String> list = new ArrayList<String>();
            list.add(userName);
            list.add(codetype+""); //账号类型: 1 手机, 2 邮箱
            list.add(UrlInfo.factoryID + "");
            String lan = AndroidUtil.getAppLanguage(this);
            if (lan.equals("zh")) {
                list.add("1");
            }
            if (lan.equals("en")) {
                list.add("2");
            }
            // The countdown starts right after the request is sent, so the get-code text counts
            // down before any reply has arrived.
            NativeCallerImpl.getInstance().invokeNative(this, 2010, list);
            timeCount.start();
            // Clears any earlier error line once a new code has been requested.
            removeErrorPswTip();
        } else {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
        }
    }

    /**
     * 显示错误提示
     */
    private void errorPswTip(String tip) {
        Log.e(TAG, "errorPswTip----");
        try {
            Log.e(TAG, "errorPswTip----");
            if (register_user_error != null) {
                // Removing the old children first means only one error line is ever shown. Each
                // new tip replaces the previous one.
                if (register_user_error.getChildCount() > 0) {
                    register_user_error.removeAllViews();
                }
                // The tip is a red TextView added at index 0 with match_parent width and
                // wrap_content height.
                TextView errorView = new TextView(this);
                errorView.setText(tip);
                errorView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                register_user_error.addView(errorView, 0, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from the text watchers and getAuthCode, so an edit to the account, first password,
     * code or repeat field hides the current error.
     */
    private void removeErrorPswTip() {
        if (register_user_error != null) {
            if (register_user_error.getChildCount() > 0) {
                register_user_error.removeAllViews();
            }
        }
    }
    /**进行销毁*/
    @Override
    protected void onDestroy() {
        Log.d(TAG, "_login;;;   onDestroy:   ActivityRegisterUser ");
        super.onDestroy();
        // Cancelling stops the countdown from touching the get-code text after the screen is
        // destroyed. The null check covers the version where no countdown was created.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }

    }
}
