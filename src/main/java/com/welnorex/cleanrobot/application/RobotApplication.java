/*
 * Tracks the app's foreground state and reports it to the native network layer. onCreate stores
 * the static instance and application context, builds a NetworkUtil, registers lifecycle
 * callbacks, sets up AutoLayout with the device size and creates the BridgeService. The callbacks
 * count started activities. When the first one starts, the current network type, SSID and IP go to
 * NativeCaller.SetNetStatus. When the count falls to zero, a "no network" status is sent instead.
 * A shared activity list lets exit() finish all registered screens before ending the process.
 */
package com.welnorex.cleanrobot.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RobotApplication extends Application{

	public static boolean mIsNeedReStart = false;
	/**
	 * Static, so getContext returns the context captured in onCreate; null until onCreate runs.
	 */
	private static Context context;
	private static RobotApplication instance;

	private boolean IS_DEBUG = false;
	/**
	 * The synchronized wrapper serializes each single add, remove and contains call.
	 */
	public List<Activity> activitys = Collections.synchronizedList(new LinkedList<Activity>());
	String fontPath = "fonts/accidwf.ttf";

	private static final String TAG = RobotApplication.class.getSimpleName();
	/**
	 * Number of started but not yet stopped activities, changed only by the callbacks below.
	 */
	private int mActivityCount = 0;

	private NetworkUtil mNetworkUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();

		// Created before the callbacks are registered because onActivityStarted reads the network
		// type, SSID and IP from it.
		mNetworkUtil = new NetworkUtil(context);
		registerActivityLifecycleCallbacks(mLifecycleCallbacks);
		AutoLayoutConifg.getInstance().useDeviceSize().init(this);

		BridgeService.getInstance(context);
	}

	public Context getContext() {
		return context;
	}

	public static RobotApplication getInstance() {
		if (instance == null) {
			instance = new RobotApplication();
		}
		return instance;
	}

	/**
	 * Adds only when the activity is absent, so calling this twice for one activity leaves one
	 * entry.
	 */
	public void addActivity(Activity activity) {
		if (activitys != null && activitys.size() > 0) {
			if (!activitys.contains(activity)) {
				activitys.add(activity);
			}
		} else {
			activitys.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activitys.remove(activity);
	}

	public void exit() {
		if (activitys != null && activitys.size() > 0) {
			for (Activity activity : activitys) {
				activity.finish();
			}
		}
		System.exit(0);
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	ActivityLifecycleCallbacks mLifecycleCallbacks = new ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStopped(Activity activity) {
			mActivityCount--;
			// With A and B started the count is 2; stopping B gives 1 and sends nothing, stopping
			// A gives 0 and sends NETWORK_TYPE_NONE with empty SSID and IP.
			if (0 >= mActivityCount) {
				LogUtils.w(TAG, "App is background !");
				// 进入后台
				NativeCaller.SetNetStatus(NetworkUtil.NETWORK_TYPE_NONE, "", "");
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			mActivityCount++;
			// Only the 0-to-1 step reports. When B starts before A stops, the count goes 1 to 2
			// and returns here.
			if (1 < mActivityCount) {
				return;
			}
			LogUtils.w(TAG, "App is foreground !");
			// 进入前台
			NativeCaller.SetNetStatus(mNetworkUtil.getNetworkType(),
					mNetworkUtil.getSSID(), NetworkUtil.intToIp(
							mNetworkUtil.getIPAddress()));
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
	};

	/**
	 * Later uses of Typeface.SERIF in this process get the font loaded from assetsFontPath.
	 */
	public void replaceSystemDefaultFont(Context context, String assetsFontPath) {
		Typeface typeface = createTypeface(context, assetsFontPath);
		replaceTypefaceField("SERIF",typeface);
	}

	/**
	 * On a missing or inaccessible field this only prints the stack trace and leaves the field
	 * unchanged.
	 */
	private void replaceTypefaceField(String fieldName, Object value) {
		try {
			Field defaultField = Typeface.class.getDeclaredField(fieldName);
			defaultField.setAccessible(true);
			defaultField.set(null, value);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private Typeface createTypeface(Context context, String assetsFontPath) {
		AssetManager assetManager = context.getAssets();
		return Typeface.createFromAsset(assetManager, assetsFontPath);
	}

 	public static int flag = -1;
	public static boolean isFristRun = true;

}
