/*
 * Runs the launch screen. It drops a duplicate launcher start, loads the app version and cached
 * device id into AppCache, and then either asks for privacy consent or waits before starting work.
 * That work runs on an RxJava io thread: it polls the native layer for a network link, then opens
 * the device list when a cached user exists and the login screen otherwise. Both consent paths end
 * in initData, so the consent flag in the "appConfigue" preferences decides only whether the
 * dialog and its shorter delay come first. onDestroy releases the logo view and the GIF drawable
 * when they were set.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.UserStore;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivitySplash extends BaseActivity {

    private static final String TAG = "Robot/" + ActivitySplash.class.getSimpleName();
    private GifImageView gifImageView_logo;
    private GifDrawable gifFromAssets = null;
    private RelativeLayout splash_rl;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
        // When another activity already sits under this one and the intent is the plain launcher
        // start, the splash finishes and returns before any setup, so tapping the icon again
        // resumes the existing task instead of restarting the flow.
        if (! isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        AppCache.appVersion = VersionManagementUtil.getVersion(this);
        // The cached device id falls back to 0 when nothing has been stored.
        AppCache.did = SharedPreferenceUtil.getFromCache(this,"appConfigue","cacheDevId", 0);
        RobotApplication.getInstance().addActivity(this);
        RobotApplication.flag=0;
        // The consent flag defaults to false, so a first install shows the dialog; once the user
        // has agreed, later launches skip it.
        boolean agreePrivate = SharedPreferenceUtil.getFromCache(this, "appConfigue", "agreePrivate", false);
        if(!agreePrivate){
            showPrivateDialog();
        }else{
            // Two nested 1500 ms posts on the native caller's handler mean initData starts about
            // 3000 ms after this point, against 1500 ms on the consent path.
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    }, 1500);
                }
            }, 1500);
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "welcome;;;  onResume: ");
    }

    /**
     * 开启一个子线程 初始化网络连接
     */
    private void initData() {
        // The emitter never emits or completes; the subscription exists only to run this body on
        // an io thread, so the sleeps and the network polling don't block the UI thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    LogUtils.i(TAG, "sleep Exception : " + e);
                }

                // A failed network check sends the user to the login screen rather than the device
                // list, even when a user is cached.
                if (!initNetWork()) {
                    LogUtils.i(TAG, "NetWork error, start ActivityPasswordLogin");
                    startActivityLogin();
                } else {
                    startCheckLogin();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * 初始化网络连接 并为底层设置网络信息
     */
    private boolean initNetWork() {
        NetworkUtil networkUtil = new NetworkUtil(this);
        int wait = 0;
        // Polls the native link status every 500 ms, with wait counting failed polls; once wait
        // reaches 11 (about 5.5 s), the device's network type, SSID and IP are pushed to the
        // native layer, followed by one last 500 ms pause and a final status read that becomes the
        // result.
        while (!NativeCaller.NetConnctStatus()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wait++;
            if (wait > 10) {
                NativeCaller.SetNetStatus(networkUtil.getNetworkType(), networkUtil.getSSID(), NetworkUtil.intToIp(networkUtil.getIPAddress()));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return NativeCaller.NetConnctStatus();
            }
        }

        LogUtils.i(TAG, "NetConnect status is true");
        return true;
    }

    /**
     * 检查是否为自动登录
     */
    private void startCheckLogin() {

        LogUtils.i(TAG, "startCheckLogin");

        String cacheUser = SharedPreferenceUtil.getFromCache(this, "user_info", "user");
        // An empty string and a stored "{}" both count as no cached account.
        if (!TextUtils.isEmpty(cacheUser) && !cacheUser.equals("{}")) {
            // 存在账户信息 应该登录账户
            LogUtils.i(TAG, "Auto Login with cached user");
            Gson gson = new Gson();
            UserStore.User user = gson.fromJson(cacheUser, UserStore.User.class);
            UserStore.getInstance().changeUser(user);

            LogUtils.i(TAG, "SetUserInfo  : " + AppCache.uid);
            // SetUserInfo reads AppCache.uid and sessionId after changeUser, so the native layer
            // gets whatever values that swap leaves in AppCache.
            NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
            startActivityDeviceList();
        } else {
            // 没有账户信息, 进入登录界面
            startActivityLogin();
        }
    }

    private void startActivityLogin() {

        Intent intent = new Intent(this, ActivityWelcome.class);
        // Both navigation helpers add CLEAR_TOP and finish the splash, so going back from the next
        // screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startActivityDeviceList() {
        Log.e(TAG, "startActivityDeviceList: ---->  自动登录");
        Intent intent = new Intent(this, ActivityDeviceList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 开启GIF动画
     */
    private void startGifAnimation() {

        // gif
        try {
            gifFromAssets = new GifDrawable(this.getAssets(), "anim_logo_2.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }

        gifImageView_logo.setImageDrawable(gifFromAssets);
        // A loop count of 1 plays the logo once, and the completion listener starts BridgeService
        // only after that single pass.
        gifFromAssets.setLoopCount(1);
        gifFromAssets.addAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationCompleted(final int loopNumber) {
                // 启动主服务

                Intent intent = new Intent(ActivitySplash.this, BridgeService.class);
                startService(intent);
            }
        });

        gifFromAssets.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "_welcome;;;   ActivitySplash;;;onDestroy");
        // The view and the drawable are released only when they were created; recycle frees the
        // GIF drawable's native bitmap memory.
        if (splash_rl != null && gifImageView_logo != null) {
            splash_rl.removeView(gifImageView_logo);
            gifImageView_logo = null;
        }

        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }

        System.gc();
    }

    private void showPrivateDialog(){
        final PrivateDialog dialog = new PrivateDialog(this);
        dialog.createDialog();
        dialog.setOnClickAgreeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing starts initData after a single 1500 ms delay and stores the flag, so
                // the next launch takes the double-delay branch; declining finishes the splash
                // without any startup work.
                NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1500);
                SharedPreferenceUtil.saveToCache(ActivitySplash.this,"appConfigue","agreePrivate",true);
                dialog.dismiss();
            }
        });

        dialog.setOnClickCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.show();
    }
}
