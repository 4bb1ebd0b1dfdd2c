/*
 * Hosts the login screen as two swipeable pages, password login first and code login second, kept
 * in step with a tab strip. On creation it finishes every other tracked activity and registers
 * itself as BridgeService's message callback, and it registers again on every resume. Login
 * replies arrive through NetMessage. On success it saves the returned user, hands uid and session
 * to the native layer and opens the device list; on failure it shows an error tip on the page the
 * result code concerns. The account text typed on one page is copied to the other when the user
 * switches pages.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.LoginPagerAdapter;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.TabEntity;
import com.welnorex.cleanrobot.bean.UserStore;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.login.FragmentLoginByCode;
import com.welnorex.cleanrobot.ui.login.FragmentLoginByPsw;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class ActivityWelcome extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityWelcome.class.getSimpleName();

    private LinearLayout ll_back;
    private ArrayList<Fragment> mFragments;
    private ArrayList<CustomTabEntity> mTabEntities;
    private CommonTabLayout mTabLayout_2;
    private ViewPager mViewPager;
    private LoginPagerAdapter welAdapter;

    private FragmentLoginByPsw fragmentLoginByPsw;
    private FragmentLoginByCode fragmentLoginByCode;

    private TextView wel_login_tittle;

    public static boolean FLAG_SURE = true;
    private int currentPosition = 0;
    String[] mTitles;
    String spsw;
    String scode;


    @Override
    protected void initViews() {
        Log.d(TAG, "welcome;;;   initViews: ActivityWelcome  登录");
        // Every tracked activity that is not an ActivityWelcome is finished, the splash included,
        // before this screen adds itself to the list.
        for (Activity activity : RobotApplication.getInstance().activitys) {
            if (!(activity instanceof ActivityWelcome)) {
                activity.finish();
                Log.e(TAG, "onResume: 清除掉 " + activity.getClass().getSimpleName());
            }
        }
        setContentView(R.layout.activity_welcome);
        BridgeService.setMessageCallbackInterface(this);
        init();
        // The order matters: index 0 is the password page and index 1 the code page, matching
        // mTitles and the position checks in onPageSelected.
        mFragments.add(fragmentLoginByPsw);
        mFragments.add(fragmentLoginByCode);
        RobotApplication.getInstance().addActivity(this);


    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on each resume makes this screen the receiver of BridgeService
        // messages once more whenever it returns to the front.
        BridgeService.setMessageCallbackInterface(this);
        wel_login_tittle.setText(getString(R.string.login));

        // Each piece is created only once across resumes. This keeps a second adapter from being
        // built and keeps initTabs from adding its listeners again.
        if (mTitles == null)
            mTitles = new String[]{getResources().getString(R.string.wel_tap_text_psw),
                    getResources().getString(R.string.wel_tap_text_code)};

        if (welAdapter == null) {
            welAdapter = new LoginPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
            mViewPager.setAdapter(welAdapter);
        }

        if (mTabEntities == null) {
            mTabEntities = new ArrayList<>();
            // One tab entity is built per title, with both icon ids set to 0, and initTabs runs
            // only alongside this first build.
            for (int i = 0; i < mTitles.length; i++) {
                mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
            }

            initTabs();
        }
    }


    @Override
    public void NetMessage(int what, int arg1, String msg, byte[] data, int arg4) {
        super.NetMessage(what, arg1, msg, data, arg4);
        // rsp is an inherited field read after the base call; null means there is no reply to act
        // on.
        if (rsp == null)
            return;
        switch (what) {
            case 2001: // 登录
            case 2002: // 登录 (v2)
                // Only a result of 0 counts as success. saveUser runs before SetUserInfo, so the
                // native layer receives AppCache's values as they stand after the new user has
                // been swapped in; then the device list opens and this screen finishes.
                if (rsp.getResult() == 0) { // 登录成功
                    Intent intent = new Intent(this, ActivityDeviceList.class);
                    Log.e(TAG, "_login;;;   NetMessage USER_LOGIN  登录成功 ");
                    if (rsp.getResult() == 0) {
                        saveUser();
                        NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
                        startActivity(intent);
                        finish();
                    }
                } else {// 登录失败
                    Log.e(TAG, "rsp.Result = " + rsp.getResult() + " rsp.getErrstr() = " + rsp.getErrstr());
                    // Error tips are posted to the native caller's handler, and result codes not
                    // listed below show no tip. For example, 10003 puts the error_psw text on the
                    // password page, while 10011 puts error_code_input_again on the code page.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (rsp.getResult()) {
                                case 13002:  // 请求参数无效
                                    fragmentLoginByCode.errorCodeTip(getString(R.string.invalid_request_parameter));
                                    break;
                                case 10002:  // 用户名或密码错误
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_psw_or_name));
                                    break;
                                case 10003:  // 用户密码错误
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_psw));
                                    break;
                                case 10010: // 密码错误次数太多
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_too_many_times));
                                    break;
                                case 10008: //   用户不存在
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.user_not_exists));
                                    break;
                                case 10017:  // 校验码过于频繁
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_more_than_min));
                                    break;
                                case 10020: // 发送校验码过于频繁
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.sms_more_than_min));
                                    break;
                                case 10011:  // 校验码不匹配
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_code_input_again));
                                    break;
                                case 10012: // 校验码不存在
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_code_not_exist));
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back area is wired to this handler, and it simply closes the login screen.
        if (id == R.id.welcome_ll_back) {
            finish();
        }
    }

    private void init() {
        ll_back = findView(R.id.welcome_ll_back);
        mTabLayout_2 = findView(R.id.welcome_tl_2);
        mViewPager = findView(R.id.vp_2);
        wel_login_tittle = findView(R.id.wel_login_tittle);
        // The list and the fragments are created only when missing, so existing instances are
        // kept.
        if (mFragments == null)
            mFragments = new ArrayList<>();

        if (fragmentLoginByPsw == null)
            fragmentLoginByPsw = new FragmentLoginByPsw();
        if (fragmentLoginByCode == null)
            fragmentLoginByCode = new FragmentLoginByCode();
    }


    private void initTabs() {
        // Tab taps move the pager and page changes move the tab strip, so the two stay in sync
        // whichever one the user touches; both also record currentPosition.
        mTabLayout_2.setTabData(mTabEntities);

        mTabLayout_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
                currentPosition = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout_2.setCurrentTab(position);
                currentPosition = position;
                try {
                    if (position == 0) {
                        // Switching to the password page copies the trimmed account from the code
                        // page and moves the cursor to its end. For example, typing "  abc " on
                        // the code page and swiping to page 0 fills the password account with
                        // "abc" and puts the cursor at 3.
                        spsw = fragmentLoginByCode.getLoginCodeAccount().getText().toString().trim();
                        if (spsw != null) {
                            fragmentLoginByPsw.getLoginPswAccount().setText(spsw);
                            fragmentLoginByPsw.getLoginPswAccount().setSelection(spsw.length());
                        }

                        fragmentLoginByPsw.setProtocolStatus();
                    }
                    if (position == 1) {
                        scode = fragmentLoginByPsw.getLoginPswAccount().getText().toString().trim();
                        if (scode != null) {
                            fragmentLoginByCode.getLoginCodeAccount().setText(scode);
                            fragmentLoginByCode.getLoginCodeAccount().setSelection(scode.length());
                        }

                        fragmentLoginByCode.setProtocolStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setCurrentItem(0);
    }

    private void saveUser() {
        try {
            JsonObject jsonObject = rsp.getInfo();
            Log.e(TAG, " 保存登录数据  saveUser");
            Gson gson = new Gson();
            UserStore.User user = gson.fromJson(jsonObject.toString(), UserStore.User.class);
            // -1 means no uid was stored before. When a different account logs in, the cached
            // device list file and BridgeService.devices are cleared so the previous account's
            // devices are not kept.
            int uid = SharedPreferenceUtil.getFromCache(this, "user_info", "uid", -1);

            if (uid != -1 && uid != user.getUid()) {
                SerializUtil.deleteCacheFile(this, "deviceList");
                BridgeService.devices.clear();
            }
            // The user is swapped in and saved, and its raw JSON is stored under user_info/user,
            // the entry the splash screen reads for auto login.
            UserStore.getInstance().changeUser(user);
            UserStore.getInstance().saveUser(this, user);
            SharedPreferenceUtil.saveToCache(ActivityWelcome.this, "user_info", "user", jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ActivityWelcome  退出销毁");
        // FLAG_SURE is static, so resetting it here carries over to the next instance of this
        // screen.
        FLAG_SURE = true;

        if (mTitles != null) {
            mTitles = null;
        }
        if (mFragments != null) {
            mFragments = null;
        }
        if (fragmentLoginByPsw == null) {
            fragmentLoginByPsw = null;
        }
        if (fragmentLoginByCode == null) {
            fragmentLoginByCode = null;
        }
        if (mTabEntities == null) {
            mTabEntities = null;
        }
        if (welAdapter != null) {
            welAdapter = null;
        }

    }

}
