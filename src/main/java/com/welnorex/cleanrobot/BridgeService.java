/*
 * Keeps one process-wide instance that holds a partial wake lock and starts the native network
 * layer with the current network status and client details. The static MessageJniCallback and
 * ApModeCallback methods pass native events on to whichever MessageCallback and ApConfigCallback
 * were last registered. If no callback is registered, events are dropped. onDestroy cancels the
 * timer and releases the wake lock.
 */
package com.welnorex.cleanrobot;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import java.util.ArrayList;
import java.util.Timer;

public class BridgeService {
	private static final String TAG = "Robot/" + BridgeService.class.getSimpleName();

	public static ArrayList<Device> devices = new ArrayList<Device>();

	private Timer timerAddDevice = null;
	private PowerManager.WakeLock wakeLock = null;

	private static ApConfigCallback apConfigPtr;
	private static MessageCallback messagePtr;
	private static volatile BridgeService INSTANCE = null; // 单例

	private NetworkUtil mNetworkUtil;
	private PowerManager.WakeLock mWakeLock;
	private Context mContext;

	private static Object INSTANCE_LOCK = new Object();
	int versionCode;
	/**
	 * Double-checked locking. The volatile field lets other threads see a fully built instance,
	 * and the second null check inside the lock stops two threads that both saw null from each
	 * building one. The context is used only on the first call.
	 */
	public static BridgeService getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (INSTANCE_LOCK) {
				if (INSTANCE == null)
					INSTANCE = new BridgeService(context);
			}
		}
		return INSTANCE;
	}


	 /**
	  * Skips the wake lock and native setup, so mWakeLock stays null and onDestroy has nothing to
	  * release.
	  */
	 public BridgeService() {
	  
	 }
	 
	 public BridgeService(Context context) {
		LogUtils.i(TAG,"init structure");
		mContext = context;
		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BridgeService.class.getName());
		// Acquired with no timeout, so the CPU stays awake until onDestroy releases it.
		mWakeLock.acquire();
		 initData();
	}

	private void initData(){
		mNetworkUtil = new NetworkUtil(mContext);
		NativeCaller.SetCallbackContext(mContext);
		NativeCaller.NetworkInit("device-hub.example", 4020, "device-hub.example", 4030, false, "app_cert.pem", "app_key.pem",
								"ca_cert.pem");

		// The integer IP address is turned into a dotted string before it is handed to native
		// code.
		NativeCaller.SetNetStatus(mNetworkUtil.getNetworkType(), mNetworkUtil.getSSID(), NetworkUtil.intToIp(mNetworkUtil.getIPAddress()));

		NativeCaller.SetClientInfo(Integer.valueOf(UrlInfo.factoryID), VersionManagementUtil.getVersion(mContext));
	}
	/**
	 * Fields are nulled after release, so a second call does nothing. INSTANCE is not reset, so
	 * getInstance keeps returning this object, now without a wake lock.
	 */
	public void onDestroy() {
		if (timerAddDevice != null) {
			timerAddDevice.cancel();
			timerAddDevice = null;
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		Log.e(TAG, "BridgeService  Connect__ onDestroy--");
	}

	/**
	 * There is a single slot, so each call replaces the previous listener.
	 */
	public static void setMessageCallbackInterface(MessageCallback cb) {
		messagePtr = cb;
	}

	public static void MessageJniCallback(int msgType, int result, String strMsg, byte[] bArray, int nLen) {
		if (messagePtr != null) {
			messagePtr.NetMessage(msgType, result, strMsg, bArray, nLen);
		}
	}

	public interface MessageCallback {
		void NetMessage(int msgType, int result, String strMsg, byte[] bArray, int nLen);
	}

	public static void setApConfigCallbackInterface(ApConfigCallback cb) {
		apConfigPtr = cb;
	}

	public static void ApModeCallback(int msgType, String strMsg) {
		if (apConfigPtr != null) {
			apConfigPtr.ApConfigMessage(msgType, strMsg);
		}
	}

	public interface ApConfigCallback {
		void ApConfigMessage(int msgType, String strMsg);
	}
}
