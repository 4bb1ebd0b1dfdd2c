/*
 * Runs the password login screen. On resume it fills the account field from the
 * "appConfigue"/"mobile" cache that both login fragments write to. Tapping login caches the
 * account and checks that it is a valid email or mobile number. It then sends account, password,
 * "true" and the factory id to NativeCallerImpl under 2001. The login button follows the password
 * length and the static ActivityWelcome.FLAG_SURE, which the agreement image toggles and onDestroy
 * clears. errorPswTip shows a red message in error_code_psw that any edit to either field removes.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * @decs:密码登录界面
 */
public class FragmentLoginByPsw extends Fragment implements View.OnClickListener {
    private static final String TAG ="Robot/"+ FragmentLoginByPsw.class.getSimpleName();
    private TextView login_psw_tv_forget, tv_sure_protocol,
            login_psw_tv_register;
    /**
     * Public, so the host can reach the account field; it is null until onCreateView has run.
     */
    public EditText login_psw_edt_account;
    private EditText login_psw_edt_psw;
    private String number;
    private Button fragment_psw_btn_login;
    private ImageView login_psw_img_eye, img_sure_protocol;
    /**
     * True while the password is masked; the eye tap reads it, switches the field, then flips it.
     */
    private boolean isHidden = true;
    /**
     * Holds whatever the cache returned on the last resume; it is written only in onResume.
     */
    private String account = "";
    private RelativeLayout error_code_psw;
    private Thread loginThread;
    String ac, ps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes in the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_login_by_psw, null);
        init(view);
        initListener();
        textClickEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null cached account replaces whatever is in the field each time the screen
        // resumes.
        account = SharedPreferenceUtil.getFromCache(getActivity(), "appConfigue", "mobile");
        if (account != null) {
            login_psw_edt_account.setText(account);
        }
        ac = login_psw_edt_account.getText().toString().trim();
        ps = login_psw_edt_psw.getText().toString().trim();
        if (ac != null) {
            // Both carets use trimmed lengths, which never exceed the real text, so setSelection
            // stays in range.
            login_psw_edt_account.setSelection(ac.length());
        }
        if (ps != null) {
            login_psw_edt_psw.setSelection(ps.length());
        }
        // Gives the password field the account field's typeface, so both fields look alike.
        login_psw_edt_psw.setTypeface(login_psw_edt_account.getTypeface());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_psw_btn_login:
                //用户密码登录
                String pasword = login_psw_edt_psw.getText().toString().trim();
                // The account is trimmed, but only the password is sent as typed after trimming
                // too.
                number = login_psw_edt_account.getText().toString().trim();
                // Cached before validation, so empty or malformed accounts are stored as well.
                SharedPreferenceUtil.saveToCache(getActivity(), "appConfigue", "mobile", number);
                if (TextUtils.isEmpty(number)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else {
                    // An account that CheckUtil.isEmail accepts must pass the email format check;
                    // any other account must pass the mobile check. A failure shows a toast and
                    // returns without sending anything.
                    if (!CheckUtil.isEmail(number)) {
                        if (!CheckUtil.checkMobile(number)) {
                            RobotToast.getInsance().show(getString(R.string.input_correct_number));
                            return;
                        }
                    } else {
                        if (!CheckUtil.isCorrecetEmail(number)) {
                            RobotToast.getInsance().show(getString(R.string.input_correct_email));
                            return;
                        }
                    }
                    // The list comes from NativeCallerImpl.getListParams; the four entries
                    // appended are account, password, "true" and factory id, in that order.
                    ArrayList<String> loginParmas = NativeCallerImpl.getInstance().getListParams();
                    loginParmas.add(number);
                    loginParmas.add(pasword);
                    loginParmas.add("true");
                    loginParmas.add(UrlInfo.factoryID);
                    Log.e(TAG, "_login;;;  userLogin");
                    NativeCallerImpl.getInstance().invokeNative(getActivity(), 2001, loginParmas);
                }
                break;

            case R.id.login_psw_img_eye:
                // 设置edittext 隐藏和显示密码 ，图标切换 ，文字大小设置一致
                if (!isHidden) {
                    Log.d(TAG, "onClick: login_psw_img_eye " + isHidden);
                    // Going from shown to masked: the icon and the transformation switch back to
                    // password dots.
                    login_psw_img_eye.setImageResource(R.drawable.icon_hide_psw);
                    login_psw_edt_psw
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation can change the font, so the account field's
                    // typeface is applied again on both branches.
                    login_psw_edt_psw.setTypeface(login_psw_edt_account.getTypeface());
                } else {
                    Log.d(TAG, "onClick: login_psw_img_eye  isHidden  " + isHidden);
                    login_psw_img_eye.setImageResource(R.drawable.icon_show_psw);
                    login_psw_edt_psw
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    login_psw_edt_psw.setTypeface(login_psw_edt_account.getTypeface());
                }
                // Moves the caret to the end, since changing the transformation can move it.
                login_psw_edt_psw.setSelection(login_psw_edt_psw.getText().length());
                // Flipped only after the field is updated, so the branch above always acts on the
                // state before the tap.
                isHidden = !isHidden;
                break;

            case R.id.login_psw_tv_forget:
                //忘记密码
                Intent forgetI = new Intent(getActivity(), ActivityFindPsd.class);
                startActivity(forgetI);
                break;

            case R.id.login_psw_tv_register:
                //注册
                startActivity(new Intent(getActivity(), ActivityRegisterUser.class));
                break;
            case R.id.tv_sure_protocol:
                startActivity(new Intent(getActivity(), ActivityProtocol.class));
                //条款文字
                break;
            // Toggles the shared FLAG_SURE that the password watcher and the code login screen
            // also read.
            case R.id.img_sure_protocol:
                //选择状态按钮
                if (!ActivityWelcome.FLAG_SURE) {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
                    // Like the password watcher, enabling needs at least six characters.
                    fragment_psw_btn_login.setEnabled(login_psw_edt_psw.getText().toString().length() > 5);
                    ActivityWelcome.FLAG_SURE = true;
                } else {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree_disable);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_shadow));
                    fragment_psw_btn_login.setEnabled(false);
                    ActivityWelcome.FLAG_SURE = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view the other methods use; it must run before initListener and
     * textClickEvent.
     */
    private void init(View view) {
        fragment_psw_btn_login = view.findViewById(R.id.fragment_psw_btn_login);
        login_psw_img_eye = view.findViewById(R.id.login_psw_img_eye);
        login_psw_edt_account = view.findViewById(R.id.login_psw_edt_account);
        tv_sure_protocol = view.findViewById(R.id.tv_sure_protocol);
        img_sure_protocol = view.findViewById(R.id.img_sure_protocol);
        login_psw_edt_psw = view.findViewById(R.id.login_psw_edt_psw);
        error_code_psw = view.findViewById(R.id.error_code_psw);
        login_psw_tv_forget = view.findViewById(R.id.login_psw_tv_forget);
        login_psw_tv_register = view.findViewById(R.id.login_psw_tv_register);
    }

    private void initListener() {
        tv_sure_protocol.setOnClickListener(this);
        img_sure_protocol.setOnClickListener(this);
        login_psw_img_eye.setOnClickListener(this);
        fragment_psw_btn_login.setOnClickListener(this);
        login_psw_tv_forget.setOnClickListener(this);
        login_psw_tv_register.setOnClickListener(this);
        // Any account edit removes the error tip, and afterTextChanged copies the full text into
        // the static UrlInfo.user_account.
        login_psw_edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorPswTip();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UrlInfo.user_account = s.toString();
            }
        });

        login_psw_edt_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorPswTip();
                // At least six characters plus agreement enable login: a five-character password
                // keeps it disabled, and six enable it once FLAG_SURE is true.
                if (s.toString().length() > 5 && ActivityWelcome.FLAG_SURE == true) {
                    fragment_psw_btn_login.setEnabled(true);
                } else {
                    fragment_psw_btn_login.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 返回账号
    public EditText getLoginPswAccount() {
        // Null before onCreateView, like the public field it returns.
        return login_psw_edt_account;
    }

    // 登录密码错误提示
    public void errorPswTip(String s) {
        // No null check here, so this must only be called after onCreateView has set
        // error_code_psw; any earlier tip is removed first.
        Log.e(TAG, "errorPswTip----");
        error_code_psw.removeAllViews();
        TextView textView = new TextView(getActivity());
        textView.setText(s);
        textView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inserted at index 0 with full width and wrapped height, so at most one tip is shown.
        error_code_psw.addView(textView, 0, params);
    }

    /**
     * Called on every edit to either field, so a shown error clears as soon as the user types.
     */
    private void removeErrorPswTip() {
        if (error_code_psw != null) {
            if (error_code_psw.getChildCount() > 0) {
                error_code_psw.removeAllViews();
            }
        }
    }

    /**
     * 显示协议状态
     */
    public void setProtocolStatus() {
        // Redraws only the image and the text colour from the shared flag; the login button's
        // enabled state is left as it is.
        if (ActivityWelcome.FLAG_SURE) {
            img_sure_protocol.setImageResource(R.drawable.icon_agree);
            tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
        } else {
            img_sure_protocol.setImageResource(R.drawable.icon_agree_disable);
            tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_shadow));
        }
    }

    // 条款协议 许可条款
    private void textClickEvent() {
        // The full sentence comes from sure_protocol, and sure_protocol_1 and sure_protocol_2 mark
        // the spans within it that can be clicked.
        String regionTxt = getString(R.string.sure_protocol);
        ClickableSpan span;
        //匹配条款
        SpannableString ss = new SpannableString(regionTxt);
        String str1 = getString(R.string.sure_protocol_1);
        // The resource text is compiled as a regular expression, so any regex metacharacters in a
        // translation change what matches or make compile throw.
        Pattern pattern1 = Pattern.compile(str1);
        Matcher matcher1 = pattern1.matcher(regionTxt);
        // Every match gets black text and a click span with no underline; when there is no match
        // the sentence stays plain. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
        // the span.
        while (matcher1.find()) {
            span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转到显示条款界面
                    Intent intent = new Intent(getActivity(), ActivityProtocol.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), matcher1.start(), matcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(span, matcher1.start(), matcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //匹配隐私政策
        String str2 = getString(R.string.sure_protocol_2);
        Pattern pattern2 = Pattern.compile(str2);
        Matcher matcher2 = pattern2.matcher(regionTxt);
        while (matcher2.find()) {
            span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //跳转到显示隐私政策条款界面
                    Intent intent = new Intent(getActivity(), ActivityPrivacyPolicy.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(span, matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_sure_protocol.setText(ss);
        // ClickableSpans only receive taps once the TextView has LinkMovementMethod.
        tv_sure_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Destroying this fragment resets agreement for both login screens, because the flag is
        // static.
        ActivityWelcome.FLAG_SURE = false;
        if (loginThread != null && loginThread.isAlive()) {
            loginThread = null;
        }
    }

}
