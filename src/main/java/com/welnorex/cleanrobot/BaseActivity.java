/*
 * Base class for the app's screens. It keeps the session fields of AppCache across activity
 * recreation, registers each screen with the application, applies the saved app language, and
 * receives BridgeService network callbacks. NetMessage sends each callback by type to a JSON,
 * binary or combined handler. The JSON handler parses a Response and reacts to specific command
 * and result codes: kickout, expired account, logout, device taken over, and pulled device
 * settings that are written to shared preferences on an io thread. Binary map frames are queued on
 * msg_map. Subclasses supply initViews and setListeners, which onCreate calls in that order after
 * super.onCreate.
 */
package com.welnorex.cleanrobot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.config.ActifityConfigWifi;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityConfigingAP3;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivitySplash;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MsgProcess;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseActivity extends AppCompatActivity implements BridgeService.MessageCallback,
        View.OnClickListener {

	/**
	 * Built from the runtime subclass name, so each screen logs under its own tag.
	 */
	private final String TAG = "Robot/" + this.getClass().getSimpleName();
	/**
	 * Created in onCreate when null; ctrlDevice holds it while it reads AppCache.isConnected and
	 * acts on the result.
	 */
	public Lock lockIsConnected;
	private Dialog deviceCtrlDialog;
	private Dialog userKickoutDialog;
	/**
	 * Created on the first binary message; each queued entry is a one-entry map from rs_cmd to
	 * that frame's bytes.
	 */
	public MsgProcess<Map<Integer, byte[]>> msg_map = null;
	private boolean mWorking;
	private Thread mThread;
	/**
	 * Holds the last parsed JSON response; every JSON message overwrites it, and a parse that
	 * throws sets it to null.
	 */
	public Response rsp;
	/**
	 * Static, so one list is shared by every activity instance.
	 */
	public static ArrayList<PlanTime> plan_times = new ArrayList<>();

	public final int CMD_TIMEOUT = 12;
	/**
	 * Sent as an empty message to the NativeCallerImpl handler after a non-timeout JSON reply, on
	 * each binary message and on every pause.
	 */
	public final int CMD_NOT_TIMEOUT = 13;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) { // 先还原数据，再初始化ui，通过findviewById
		// The static AppCache session fields are put back before super.onCreate, so code run
		// during it already sees them; the keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			AppCache.uid = savedInstanceState.getInt("uid");
			AppCache.devId = savedInstanceState.getInt("devId");
			AppCache.did = savedInstanceState.getInt("did");
			AppCache.alia = savedInstanceState.getString("alia");
			AppCache.devsn = savedInstanceState.getString("devsn");
			AppCache.sessionId = savedInstanceState.getString("sessionId");
		}
		super.onCreate(savedInstanceState);
		Log.d(TAG, "taskid = " + getTaskId());

		//activity管理
		RobotApplication.getInstance().addActivity(this);

		// Keeps a lock that is already set instead of replacing it.
		if (lockIsConnected == null)
			lockIsConnected = new ReentrantLock();

		initViews();
		setListeners();
		// 设置app语言
		String locale = AndroidUtil.getAppLanguage(this);
		Log.i(TAG, "onCreate: 当前语言  " + locale);
		// An empty string means no language was saved; switchLanguage acts only on "en" and "zh"
		// and ignores other values.
		if (!locale.equals("")) {
			switchLanguage(locale);
		}

		// A flag of -1 sends the app back through the splash screen; protectApp clears activities
		// above it in the task and finishes this one.
		if (RobotApplication.flag == -1) {
			protectApp();
		}
	}

	/**
	 * app复位
	 */
	protected void protectApp() {
		Intent i = new Intent(this, ActivitySplash.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	protected abstract void initViews();

	protected abstract void setListeners();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same six keys that onCreate restores.
		outState.putInt("uid", AppCache.uid);
		outState.putInt("devId", AppCache.devId);
		outState.putInt("did", AppCache.did);
		outState.putString("alia", AppCache.alia);
		outState.putString("sessionId", AppCache.sessionId);
		outState.putString("devsn", AppCache.devsn);
	}

	/**
	 * 应用内切换app语言
	 *
	 *@param lan
	 *	语言
	 */
	public void switchLanguage(String lan) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Changes the locale of this activity's Resources; any value other than the two cases
		// leaves the configuration unchanged.
		switch (lan) {
		case "en":
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, dm);
			break;
		case "zh":
			config.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(config, dm);
			break;
		}
	}

	@Override
	public void NetMessage(int rs_cmd, int type, String jsonStr, byte[] buffer, int binaryLen) {
		// Type 0 carries JSON only, 1 binary only and 2 both; any other type is dropped.
		switch (type) {
		case 0:
			NetJsonMessage(rs_cmd, jsonStr);
			break;
		case 1:
			NetBinaryMessage(rs_cmd, buffer, binaryLen);
			break;
		case 2:
			NetJsonBinaryMessage(rs_cmd, jsonStr, buffer, binaryLen);
			break;
		}
	}

	/**
	 * Does nothing here; subclasses override it to handle combined JSON and binary messages.
	 */
	public void NetJsonBinaryMessage(int rs_cmd, String jsonStr, byte[] buffer, int binaryLen) {

	}

	/**
	 * 普通json指令处理
	 *
	 * @param rs_cmd
	 * @param jsonStr
	 */
	public void NetJsonMessage(int rs_cmd, String jsonStr) {
		Gson gson = new Gson();

		try {
			// A malformed string throws inside Gson and is logged, leaving rsp null so the handler
			// below does nothing.
			rsp = gson.fromJson(jsonStr, Response.class);
		} catch (Exception e) {
			e.printStackTrace();
			rsp = null;
		}

		if (rsp != null) {
			Log.i(TAG, "NetJsonMessage:  rs_cmd = " + rs_cmd + ", rsp: " + rsp.toString());
			// On reply 1 with result 11001, the current user id, session and selected device are
			// sent again to the native layer.
			if ((rs_cmd == 1) && (rsp.getResult() == 11001)) {
				NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
				NativeCaller.SelectedDeviceId(AppCache.did);
			}

			// A 12006 reply to request 4217 ends handling here, before the timeout notice below is
			// sent.
			if ((rs_cmd == 1) && (rsp.getResult() == 12006)) {
				JsonObject info = rsp.getInfo();
				int request_cmd = info.get("request_cmd").getAsInt();
				if (request_cmd == 4217) {

					return;
				}
			}

			// Result 10015 clears the cached user and resets the native user info; the welcome
			// screen stops there, and other screens show the kickout dialog.
			if ((rs_cmd == 1) && (rsp.getResult() == 10015)) {
				SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
				NativeCaller.SetUserInfo(0, "");

				Log.e(TAG, "USER_KICKOUT DisConnect 111");

				if (this instanceof ActivityWelcome)
					return;

				userKickout();
			}

			// Result 1 counts as a request timeout and ends handling. Any other result sends
			// CMD_NOT_TIMEOUT, except for rs_cmd 3002, which is only logged.
			if (rsp.getResult() == 1) {
				Log.d(TAG, "request timeout");
				return;
			} else {
				if (rs_cmd != 3002) {
					NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
				} else {
					LogUtils.e(TAG, "jsonToResponse TIMEOUT rs_cmd = " + rs_cmd);
				}
			}
			// A 12006 reply to request 4401 ends handling after the timeout notice has been sent.
			if ((rs_cmd == 1) && (rsp.getResult() == 12006)) {
				JsonObject info = rsp.getInfo();
				int request_cmd = info.get("request_cmd").getAsInt();
				if (request_cmd == 4401) {
					return;
				}
			}

			if ((rs_cmd == 1) && (rsp.getResult() == 12006)) {
				JsonObject info = rsp.getInfo();
				int request_cmd = info.get("request_cmd").getAsInt();
				if (request_cmd == 4217) {
					return;
				}
			}

			if ((rs_cmd == 1) && (rsp.getResult() == 10015)) {
				//处理被其他用户踢用过登录时的消息，先重置用户信息，再展示一个dialog通知用户
				SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
				NativeCaller.SetUserInfo(0, "");
				LogUtils.w(TAG, "UserKickout DisConnect 111");

				if (this instanceof ActivityWelcome)
					return;

				userKickout();
			}

			// Results 10007, 10019 and 10006 all send the user back to log in through
			// accountExpired.
			int result = rsp.getResult();
			if (result != 0) {
				if ((result == 10007)
						|| (result == 10019)
						|| (result == 10006))
					accountExpired();
			}

			// result is captured for the posted task. On success it clears the saved user, opens
			// the welcome screen and finishes every registered activity that is not a welcome
			// screen; on failure it only shows a toast.
			if (rs_cmd == 2004) {
				Log.e(TAG, "_device_list;;;    ;;USER_LOGOUT 退出登陆");
				NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (result == 0) {
							SharedPreferenceUtil.saveToCache(BaseActivity.this, "user_info", "user", "");
							NativeCaller.SetUserInfo(0, "");

							Intent intent = new Intent(BaseActivity.this, ActivityWelcome.class);
							startActivity(intent);

							//关闭除欢迎页外的所有activity
							for (Activity ac : RobotApplication.getInstance().activitys) {
								if (!(ac instanceof ActivityWelcome)) {
									Log.i(TAG, "_device_list;;;    ;;清楚掉的activity " + ac.getClass().getSimpleName());
									ac.finish();
								}
							}
						} else {
							RobotToast.getInsance().show(getResources().getString(R.string.user_logout_failed));
						}
					}
				});

			}

			// Command 2018 triggers the kickout dialog whatever the result, and the return skips
			// the checks below.
			if (rs_cmd == 2018) {
				Log.e(TAG, "USER_KICKOUT DisConnect 111");
				userKickout();
				return;
			}

			// A device taken over by another user is ignored on the welcome, device-list and
			// network-setup screens. Elsewhere the dialog is shown on the UI thread, unless the
			// activity is finishing.
			if (rs_cmd == 3990) { // DEVICE_TICKUSER_OUT
				Log.e(TAG, "DEVICE_TICKUSER_OUT");
				if (this instanceof ActivityWelcome || this instanceof ActivityDeviceList
						|| this instanceof ActivityConfigingAP3 || this instanceof ActifityConfigWifi
						|| this instanceof ActivityConfigGifGuide) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!BaseActivity.this.isFinishing()) {
							showDeviceCtrlDialog();
						}
					}
				});
			}

			// Only a successful pull of the device settings is saved.
			if (rs_cmd == 3022) {
				Log.d(TAG, "handle_Msg_Cb: baseactivity  PULL_DEVICE_AGENT_SETTING  ");
				if (rsp.getResult() == 0) {
					saveGlobalInfo(rsp);
				}
			}
		}
	}

	/**
	 * 二进制地图数据
	 *
	 * @param rs_cmd
	 * @param buffer
	 * @param binaryLen
	 */
	public void NetBinaryMessage(int rs_cmd, byte[] buffer, int binaryLen) {
		Log.d(TAG, "BinaryMessage  ParseCMDMsg  二进制地图数据   rs_cmd = " + rs_cmd
				+ " length = " + binaryLen);
		// A binary frame also counts as an answer, so the timeout notice is sent before the frame
		// is queued.
		NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
		if (msg_map == null) {
			msg_map = new MsgProcess<>();
		}
		// Each frame gets its own map, so two frames with the same rs_cmd are both queued and the
		// second does not replace the first.
		Map<Integer, byte[]> tmpMap = new HashMap<>();
		tmpMap.put(rs_cmd, buffer);
		msg_map.enqueue(tmpMap);
	}


	/**
	 * 用户被踢下线
	 */
	protected void userKickout() {
		if (this instanceof ActivityWelcome)
			return;
		// The saved user is cleared at once; only the dialog waits for the posted task, and it is
		// skipped if the activity has begun finishing by then.
		SharedPreferenceUtil.clearShareCache(this, "user_info");
		NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "you were kickout!!!");
				if (!isFinishing())
					showUserKickoutDialog();
			}
		});
	}

	/**
	 * 账设过期
	 */
	public void accountExpired() {
		if (this instanceof ActivityWelcome)
			return;
		// Resets the native session, saved user and AppCache before the welcome screen opens; this
		// activity itself is not finished.
		NativeCaller.SetUserInfo(0, "");
		SharedPreferenceUtil.clearShareCache(this, "user_info");

		AppCache.init();
		NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				RobotToast.getInsance().show(getResources().getString(R.string.expired_login_again));
			}
		});
		Intent intent = new Intent(this, ActivityWelcome.class);
		startActivity(intent);
		Log.d(TAG, "accountExpired:   versionCode" + VersionManagementUtil.getVersionCode(this));
	}



	private void saveGlobalInfo(Response rsp) {
		// Returns when devinfo is missing or an empty array, so the io task is only started when
		// there is something to save.
		if (rsp.getInfo().get("devinfo") == null) {
			Log.d(TAG, "saveGlobalInfo -----------null-----  : ");
			return;
		}
		Log.d(TAG, "saveGlobalInfo ----------------  : " + rsp.getInfo());

		if (rsp.getInfo().get("devinfo")==null){
			return;
		}
		final JsonArray array1 = rsp.getInfo().get("devinfo").getAsJsonArray();
		if (array1.size() <= 0) return;

		Observable.create(new ObservableOnSubscribe<ArrayList>() {

			@Override
			public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
				Log.d(TAG, "run: saveGlobalInfo 当前线程  Thread=== " + Thread.currentThread().getName());
				JsonElement element;
				try {
					Iterator<JsonElement> it = array1.iterator();

					while (it.hasNext()) {
						element = it.next();

						JsonObject object = element.getAsJsonObject();

						//应用配置属性
						int voiceMode = object.get("voiceMode").getAsInt();
						// Optional keys fall back to defaults when absent: brokenEnable 1,
						// historymap_enable 0, is_open 1 and forceupgrade 0.
						int brokenEnable = 1;
						if (object.get("brokenEnable") != null) {
							brokenEnable = object.get("brokenEnable").getAsInt();
						}
						int historyMapEnable = 0;
						if (object.get("historymap_enable") != null) {
							historyMapEnable = object.get("historymap_enable").getAsInt();
						}
						int wuraoEnable = 1;
						// The "is_open" value is stored under the key "wuraoEnable".
						if (object.get("is_open") != null){
							wuraoEnable = object.get("is_open").getAsInt();
						}

						int volume = object.get("volume").getAsInt();

						int ecoMode = object.get("ecoMode").getAsInt();

						int repeatClean = object.get("repeatClean").getAsInt();

						int newVersion = object.get("newVersion").getAsInt();
						String packageSize = object.get("packageSize").getAsString();
						String otaPackageVersion = object.get("otaPackageVersion").getAsString();
						String systemVersion = object.get("systemVersion").getAsString();
						String remoteUrl = object.get("remoteUrl").getAsString();
						int forceupgrade = 0;
						if (object.get("forceupgrade") != null) {
							forceupgrade = object.get("forceupgrade").getAsInt();
						}

						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "newVersion", newVersion);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "voiceMode", voiceMode);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "brokenEnable", brokenEnable);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "wuraoEnable", wuraoEnable);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "historyMapEnable", historyMapEnable);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "volume", volume);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "ecoMode", ecoMode);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "repeatClean", repeatClean);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "packageSize", packageSize);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "otaPackageVersion", otaPackageVersion);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "systemVersion", systemVersion);
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "remoteUrl", remoteUrl);

						SharedPreferenceUtil.getFromCache(BaseActivity.this, "cleanRobot", "systemVersion");
						SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "forceUpgrade", forceupgrade);
					}
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}

			}

		}).subscribeOn(Schedulers.io()).subscribe();

	}


	private void showUserKickoutDialog() {
		// Built once and reused. It cannot be cancelled, so only its button closes it; the button
		// clears the session, opens the welcome screen and drops the dialog, so the next call
		// builds a new one.
		if (null == userKickoutDialog) {
			userKickoutDialog = new Dialog(this);
			userKickoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			userKickoutDialog.setContentView(R.layout.dialog_user_kickoutl);
			userKickoutDialog.setCancelable(false);
			Button btn = userKickoutDialog.findViewById(R.id.dialog_cp_btn_kik);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NativeCaller.SetUserInfo(0, "");
					SharedPreferenceUtil.clearShareCache(BaseActivity.this, "user_info");
					Intent intent = new Intent(BaseActivity.this, ActivityWelcome.class);
					startActivity(intent);
					if (null != userKickoutDialog) {
						userKickoutDialog.dismiss();
						userKickoutDialog = null;
					}
				}
			});
		}
		userKickoutDialog.show();
	}

	private void showDeviceCtrlDialog() {
		// Built once and reused. The cancel button and divider are hidden, leaving only the
		// confirm button. Confirm deselects the device (id 0) and opens the device list; onPause
		// dismisses the dialog and onDestroy releases it.
		if (null == deviceCtrlDialog) {
			deviceCtrlDialog = new Dialog(this);
			deviceCtrlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deviceCtrlDialog.setContentView(R.layout.dialog_warn_device_ctrl);
			deviceCtrlDialog.setCancelable(false);
			Button btn_sure = deviceCtrlDialog.findViewById(R.id.dialog_cp_btn_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deviceCtrlDialog.dismiss();
					NativeCaller.SelectedDeviceId(0);
					Intent intent = new Intent(BaseActivity.this, ActivityDeviceList.class);
					startActivity(intent);
				}
			});
			Button btn_cancel = deviceCtrlDialog.findViewById(R.id.dialog_cp_btn_cancel);
			View line = deviceCtrlDialog.findViewById(R.id.dialog_line);
			btn_cancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		deviceCtrlDialog.show();
	}

	/**
	 * When not connected it asks the native layer to select AppCache.did; when connected it calls
	 * the warnGone hook. The lock is taken first, so these two paths do not overlap across
	 * threads.
	 */
	public void ctrlDevice() {
		lockIsConnected.lock();

		Log.i(TAG, "ctrlDevice   " + getLocalClassName() + "  isConnected = " + AppCache.isConnected);
		if (!AppCache.isConnected) {
			Log.i(TAG, "ctrlDevice AppCache.isConnected == false ");
			NativeCaller.SelectedDeviceId(AppCache.did);
		} else {
			Log.i(TAG, "ctrlDevice AppCache.isConnected == true ");
			warnGone();
		}

		lockIsConnected.unlock();
	}

	/**
	 * Empty hook for subclasses, called by ctrlDevice when the device is already connected.
	 */
	protected void warnGone() {

	}

	/**
	 * The cast is unchecked, so a wrong view type only fails when the caller assigns the result.
	 */
	public <E extends View> E findView(int id) {
		return findViewById(this, id);
	}

	public <E extends View> E findViewById(Activity activity, int id) {
		@SuppressWarnings("unchecked")
		E t = (E) activity.findViewById(id);
		return t;
	}

	public <E extends View> E findViewById(View ac, int id) {
		@SuppressWarnings("unchecked")
		E t = (E) ac.findViewById(id);
		return t;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// When the application asks for a restart, the app is restarted from the splash screen;
		// each resume also locks the screen to portrait.
		if (RobotApplication.getInstance().mIsNeedReStart) {
			AndroidUtil.restartApp(getApplicationContext(), ActivitySplash.class);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Pausing also sends the timeout-clear notice and hides the device-control dialog.
		NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
		if (deviceCtrlDialog != null)
			deviceCtrlDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (null != deviceCtrlDialog) {
			deviceCtrlDialog.dismiss();
			deviceCtrlDialog = null;
		}
		if (null != userKickoutDialog) {
			userKickoutDialog.dismiss();
			userKickoutDialog = null;
		}
		// A thread that is still alive is interrupted and dropped when the activity is destroyed.
		if (null != mThread && mThread.isAlive()) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Empty hook for subclasses; this class never calls it.
	 */
	protected void syncHomeStatus() {

	}

	/**
	 * Empty hook for subclasses; this class never calls it.
	 */
	protected void homeStatusDisable() {

	}

}
