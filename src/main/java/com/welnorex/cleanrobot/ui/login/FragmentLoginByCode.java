/*
 * Runs the login screen that signs in with a verification code sent to a mobile number or email.
 * Tapping the get-code text checks the account and sends it, with a type and a language entry, to
 * NativeCallerImpl under code 2003. It then starts the countdown on that text. Tapping the login
 * button stores the account in the "appConfigue"/"mobile" cache, which FragmentLoginByPsw reads
 * back on resume, and sends account and code under 2001. The login button depends on the code
 * length and on the static ActivityWelcome.FLAG_SURE, which this fragment toggles and clears on
 * destroy. errorCodeTip shows a red message that any edit removes.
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
import android.text.method.LinkMovementMethod;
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
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc: 使用验证码登录
 */
public class FragmentLoginByCode extends Fragment implements View.OnClickListener {
    private static final String TAG = "Robot/" + FragmentLoginByCode.class.getSimpleName();
    private TimeCountUtil timeCount;
    private Button fragment_find_psw_btn_code;
    private TextView login_code_tv_forget, tv_sure_protocol, login_code_txt_get_code, login_code_tv_register;
    private ImageView  img_sure_protocol;
    private EditText login_code_edt_code;
    private String acc, edit_code;
    private RelativeLayout error_code;
    /**
     * Public, so the host can read or prefill the account field; it is only set once onCreateView
     * has run.
     */
    public EditText login_code_edt_account;
    private String  userName;
    String lan;
    private  int i=59;
    /**
     * Both strings start empty, so getNumber returns "" until one of the two account buttons has
     * been tapped.
     */
    public FragmentLoginByCode() {
        edit_code = "";
        userName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes in the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_login_by_code, null);
        init(view);
        initListener();
        // A countdown left from an earlier view is cancelled, so the timer always counts on the
        // get-code text of the view just built.
        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCountUtil(getActivity(), login_code_txt_get_code, 91000L, 1000L);
        // Must run after init, because it writes into tv_sure_protocol, which init has only just
        // looked up.
        textClickEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the caret after the trimmed text; trimming can only shorten the text, so the index
        // stays in range.
        acc = login_code_edt_account.getText().toString().trim();
        if (acc != null) {
            login_code_edt_account.setSelection(acc.length());
        }
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick v = " + v.getId());
        switch (v.getId()) {
            case R.id.fragment_find_psw_btn_code:
                // Trimmed here, so spaces around the account are neither cached nor sent.
                userName = login_code_edt_account.getText().toString().trim();
                // Cached before the empty check, so an empty account overwrites the stored one
                // too.
                SharedPreferenceUtil.saveToCache(getActivity(), "appConfigue", "mobile", userName);
                //验证码登录
                edit_code = login_code_edt_code.getText().toString();
                // Only emptiness is checked on this path; the code field is not checked here, and
                // the button's enable rule is what keeps short codes out.
                if (TextUtils.isEmpty(userName)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else {
                    loginByAuthCode(userName, edit_code);
                }
                break;

            case R.id.login_code_tv_forget:
                //忘记密码
                Intent forgetI = new Intent(getActivity(), ActivityFindPsd.class);
                startActivity(forgetI);
                break;

            case R.id.tv_sure_protocol:
                //条款文字
                startActivity(new Intent(getActivity(), ActivityProtocol.class));
                break;
            // The image flips the shared FLAG_SURE and the button together, so the other login
            // fragment sees the same agreement state.
            case R.id.img_sure_protocol:
                if (!ActivityWelcome.FLAG_SURE) {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
                    fragment_find_psw_btn_code.setEnabled(true);
                    ActivityWelcome.FLAG_SURE = true;
                } else {
                    img_sure_protocol.setImageResource(R.drawable.icon_agree_disable);
                    tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_shadow));
                    fragment_find_psw_btn_code.setEnabled(false);
                    ActivityWelcome.FLAG_SURE = false;
                }

                break;
            case R.id.login_code_txt_get_code:
                //获取验证码
                userName = login_code_edt_account.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else {
                    // If CheckUtil.isEmail accepts the text, only the email format check decides;
                    // otherwise the mobile check decides, and type 3 or 4 follows from that.
                    if (!CheckUtil.isEmail(userName)) {
                        if (CheckUtil.checkMobile(userName)) {
                            Log.d(TAG, "login_tv_codes----------");
                            getAuthCode(3);
                        } else {
                            Log.e(TAG, "手机号码错误");
                            RobotToast.getInsance().show(getString(R.string.input_correct_number));
                        }
                    } else {
                        // email 获取验证码
                        if (CheckUtil.isCorrecetEmail(userName)) {
                            Log.i(TAG, "login_tv_codes---------- 2 username = " + userName);
                            getAuthCode(4);
                        } else {
                            Log.e(TAG, "邮箱格式错误");
                            RobotToast.getInsance().show(getString(R.string.input_correct_email));
                        }
                    }
                }
                break;
            case R.id.login_code_tv_register:
                //注册
                startActivity(new Intent(getActivity(), ActivityRegisterUser.class));
                break;
            default:
                break;
        }
    }

    /**
     * Every later method reads these views, so this must run before initListener, textClickEvent
     * and any tip or status call.
     */
    private void init(View view) {
        error_code = view.findViewById(R.id.error_code);
        login_code_edt_account = view.findViewById(R.id.login_code_edt_account);
        tv_sure_protocol = view.findViewById(R.id.tv_sure_protocol);
        img_sure_protocol = view.findViewById(R.id.img_sure_protocol);
        login_code_edt_code = view.findViewById(R.id.login_code_edt_code);
        login_code_txt_get_code = view.findViewById(R.id.login_code_txt_get_code);
        fragment_find_psw_btn_code = view.findViewById(R.id.fragment_find_psw_btn_code);
        login_code_tv_forget = view.findViewById(R.id.login_code_tv_forget);
        login_code_tv_register = view.findViewById(R.id.login_code_tv_register);
    }
    private void initListener() {
        login_code_txt_get_code.setOnClickListener(this);
        fragment_find_psw_btn_code.setOnClickListener(this);
        tv_sure_protocol.setOnClickListener(this);
        img_sure_protocol.setOnClickListener(this);
        login_code_tv_forget.setOnClickListener(this);
        login_code_tv_register.setOnClickListener(this);
        // Any edit to the account removes the error tip, and afterTextChanged copies the full text
        // into the static UrlInfo.user_account.
        login_code_edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorCodeTip();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UrlInfo.user_account = s.toString();
            }
        });

        login_code_edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorCodeTip();
                // At least six characters plus agreement enable the button: "12345" keeps it
                // disabled, and "123456" enables it once FLAG_SURE is true. Any edit with fewer
                // characters disables it again.
                if (s.toString().length() > 5 && ActivityWelcome.FLAG_SURE == true) {
                    fragment_find_psw_btn_code.setEnabled(true);
                } else {
                    fragment_find_psw_btn_code.setEnabled(false);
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
    /**
     * 获取验证码
     *
     * @param type 3 表示手机号码 4 表示邮箱
     */
    private void getAuthCode(int type) {
        Log.d(TAG, "_login;;;;   getAuthCode: getConnectedType=");
        // With no network nothing is sent and the countdown does not start; a toast is shown
        // instead.
        if (NativeCaller.NetConnctStatus()) {
            // The list order is account, type, factory id, then an optional language entry. For an
            // email account under English it is account, "4", factoryID, "2".
            List paramList = new ArrayList<String>();
            paramList.add(userName);
            paramList.add(type + "");
            paramList.add(UrlInfo.factoryID);
            lan=AndroidUtil.getAppLanguage(getActivity());
            // Only "zh" and "en" add an entry; any other language leaves the list at three items.
            if(lan.equals("zh")){
                paramList.add("1");
            }
            if(lan.equals("en")){
                paramList.add("2");
            }
            NativeCallerImpl.getInstance().invokeNative(getActivity(), 2003, paramList);
            // The countdown starts as soon as the request is handed over, before any reply is
            // known, and it uses the timer built in onCreateView.
            timeCount.start();
            removeErrorCodeTip();
        } else {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
        }
    }

    private void loginByAuthCode(String userName, String edit_code) {
        // Sends account, code, "false" and the factory id under 2001; the password screen uses the
        // same code with "true" in the third place.
        if (NativeCaller.NetConnctStatus()) {
            List paramList = new ArrayList<String>();
            paramList.add(userName);
            paramList.add(edit_code);
            paramList.add("false");
            paramList.add(UrlInfo.factoryID);
            NativeCallerImpl.getInstance().invokeNative(getActivity(), 2001, paramList);
        } else {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
        }
    }

    /**
     * Public so a caller can show a failure message; any earlier tip is cleared first, so at most
     * one message is shown.
     */
    public void errorCodeTip(String s) {
        try {
            Log.d(TAG, "errorCodeTip----");
            // Before onCreateView the container is null and the call does nothing; any exception
            // raised while building the tip is swallowed.
            if (error_code != null) {
                if (error_code.getChildCount() > 0) {
                    error_code.removeAllViews();
                }
                TextView textView = new TextView(getActivity());
                textView.setText(s);
                textView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Added at index 0, full width and wrapped height, inside the error_code area.
                error_code.addView(textView, 0, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the same field as the public login_code_edt_account, or null before onCreateView.
     */
    public EditText getLoginCodeAccount() {
        return login_code_edt_account;
    }

    /**
     * Returns the account last read by a login or get-code tap, trimmed only when it came from the
     * login tap.
     */
    public String getNumber() {
        return this.userName;
    }

    /**
     * Runs on every edit in either field and after a code request, so a stale error never outlives
     * new input.
     */
    private void removeErrorCodeTip() {
        if (error_code != null) {
            if (error_code.getChildCount() > 0) {
                error_code.removeAllViews();
            }
        }
    }
    /**
     * 显示协议状态
     */
    public void setProtocolStatus() {
        // Only the image and text colour follow the flag here; the login button's enabled state is
        // left as it is.
        if (ActivityWelcome.FLAG_SURE) {
            img_sure_protocol.setImageResource(R.drawable.icon_agree);
            tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_blue));
        } else {
            img_sure_protocol.setImageResource(R.drawable.icon_agree_disable);
            tv_sure_protocol.setTextColor(getResources().getColor(R.color.color_text_shadow));
        }
    }
    // 条款协议
    private void textClickEvent() {
        // The whole agreement sentence comes from sure_protocol; the two other strings pick out
        // the parts inside it that can be clicked.
        String regionTxt = getString(R.string.sure_protocol);
        ClickableSpan span;
        //匹配条款
        SpannableString ss = new SpannableString(regionTxt);
        String str1 = getString(R.string.sure_protocol_1);
        // The resource text is compiled as a regular expression, so any regex metacharacters in a
        // translation change what matches or make compile throw.
        Pattern pattern1 = Pattern.compile(str1);
        Matcher matcher1 = pattern1.matcher(regionTxt);
        // Each match gets a black colour span and a click span; if nothing matches, the text stays
        // plain. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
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
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        tv_sure_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Agreement is reset whenever this fragment is destroyed, and the countdown is cancelled
        // and dropped.
        ActivityWelcome.FLAG_SURE = false;
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }

    }
}
