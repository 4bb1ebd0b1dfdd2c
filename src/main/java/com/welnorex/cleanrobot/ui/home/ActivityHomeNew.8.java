package com.welnorex.cleanrobot.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManage;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.views.CleanPreferencePopupWindow;
import com.welnorex.cleanrobot.views.MorePopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityHomeNew extends BaseActivity implements View.OnClickListener,
        NetChangeBroadcast.NetEvent {
	private ImageView home_iv_mode_area_choose;//划区清扫
	private TextView home_tv_mode_area_choose;

	/**
	 * 指引充电/撤销
	 */
	private TextView home_tv_charge;
	/**
	 * 清扫模式
	 */
	public TextView home_tv_clean_mode;

	private MorePopupWindow moreWindow;

	private CleanPreferencePopupWindow cleanPreferencePopupWindow;

	public RelativeLayout home_rl_warn;

	public ImageView home_iv_back;
	public ImageView home_iv_menu;
	public Button btn_connect_again;

	private GlobalView mGlobalView;
	private static final String TAG = "Robot/"
			+ ActivityHomeNew.class.getSimpleName();

	/**
	 * Static, so all instances share it. Every mode exit resets it to 1, the model shown as
	 * clean_auto.
	 */
	public static int mCurrentModel = 1;
	private LinearLayout home_ll_mode;
	private LinearLayout home_ll_plan;
	private LinearLayout home_ll_vwall_plan;

	private Dialog resetdialog;//重置提示框
	private Button dialog_cp_btn_cancel, dialog_cp_btn_sure;
	private TextView dialog_cp_tv_msg;


	private boolean mRefreshMapFlag;

	private int twiceEnable; //记录是否已经开启二次清扫

	private int currentDeviceWorkStatus;

	/**
	 * Compared with 2100 to pick the parameter for command 3008.
	 */
	int code;

	private View.OnClickListener itemsOnClick;

	/**
	 * 对话框
	 */
	private MyDialog myDialog;

	private int wuraoEnable; //勿扰模式 0 关闭 1 开启
	private int repeatClean; //二次清扫  0 关闭  1 开启
	private int voiceMode;//语音模式

	/**
	 * 统一管理弹出框
	 */
	private Dialog promptDialog;


	/**
	 * 提示计量弹框（划区，角落，导航，定点）
	 *
	 * @param flag 不同的flag 区分不同的计量弹框
	 */
	private void showPromptDialog(final int flag){
		// myDialog is shared by the prompt, quiet-mode and update dialogs. createDialog
		// reconfigures it on every call, so the last caller's buttons and message apply.
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
		myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
		if(flag ==1){
			// The message is chosen by comparing the label's current text with R.string.charge, so
			// it depends on that label being set to exactly that string.
			if(TextUtils.equals(home_tv_charge.getText().toString(),this.getString(R.string.charge))){
				myDialog.setMsg(getResources().getString(R.string.dialog_charge));
			}else{
				myDialog.setMsg(getResources().getString(R.string.dialog_charge_canlce));
			}
		}else if(flag ==2){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_mopping));
		}else if(flag == 3){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_corners));
		}else if(flag == 4){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_puntual));
		}else if(flag == 5){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_nav));
		}else if(flag ==6){
			myDialog.setMsg(getResources().getString(R.string.dialog_exit_mode_area));
		}else if(flag == 7){
			myDialog.setMsg(getResources().getString(R.string.dialog_clean_twice));
		}
		myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Confirming also closes the shared promptDialog and drops it, so the next prompt
				// has to build a new one.
				if(promptDialog!=null){
					promptDialog.dismiss();
					promptDialog=null;
				}
				if(flag == 1){
					cancelGetMapTimer();
					// Which command is sent depends only on currentDeviceWorkStatus and code. The
					// listed statuses send DeviceBackCharge with false, 10 stops cleaning, and
					// anything else sends 3008 with "false" when code is 2100, or "true"
					// otherwise.
					if (currentDeviceWorkStatus == 5
							|| currentDeviceWorkStatus == 12
							|| currentDeviceWorkStatus == 13
							|| currentDeviceWorkStatus == 21
							|| currentDeviceWorkStatus == 26
							|| currentDeviceWorkStatus == 32
							|| currentDeviceWorkStatus == 38) {
						NativeCaller.DeviceBackCharge(AppCache.did, false);
					} else if (currentDeviceWorkStatus == 10) {
						stopClean();
					}else{
						if (code == 2100) {
							List<String> list = NativeCallerImpl
									.getInstance().getListParams();
							list.add("false");
							NativeCallerImpl
									.getInstance()
									.invokeNative(
											ActivityHomeNew.this,
											3008,
											list);
						} else {
							Log.d(TAG, "back_filling_tv 222");
							List<String> list = NativeCallerImpl.getInstance()
									.getListParams();
							list.add("true");
							NativeCallerImpl
									.getInstance()
									.invokeNative(
											ActivityHomeNew.this,
											3008,
											list);
						}
					}
				}else if(flag == 2){
					stopClean();
					// Flags 2 to 4 only stop cleaning and reset the model; the layout is left as
					// it is.
					mCurrentModel = 1;
				}else if(flag == 3){
					stopClean();
					mCurrentModel = 1;
				}else if(flag == 4){
					stopClean();
					mCurrentModel = 1;
				}else if(flag == 5){
					stopClean();
					cancelGetMapTimer();
					mCurrentModel = 1;
					if (mGlobalView != null) {
						mGlobalView.setCleanModel(mCurrentModel,false);
					}
					doAreaShowOnly(true);
					home_tv_clean_mode.setText(R.string.clean_auto);
					home_ll_plan.setVisibility(View.VISIBLE);
					home_ll_vwall_plan.setVisibility(View.GONE);
					home_ll_mode.setVisibility(View.VISIBLE);
					home_iv_menu.setVisibility(View.VISIBLE);
					home_iv_back.setVisibility(View.GONE);
					home_iv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setText(getString(R.string.area_clean));
					if (mGlobalView != null) {
						mGlobalView.clearNavigationPose();
					}
					// After returning to model 1 the real-time map is pulled again.
					NativeCaller.PullCleanRealMapData(1);
				}else if(flag == 6){
					if (mGlobalView != null) {
						// The area map is cleared only when getSettingVWallNum is positive.
						if(mGlobalView.getSettingVWallNum()>0){
							mGlobalView.clearAllAreaMap();
						}
					}
					stopClean();
					cancelGetMapTimer();
					mCurrentModel = 1;
					if (mGlobalView != null) {
						mGlobalView.setCleanModel(mCurrentModel);
					}
					home_tv_clean_mode.setText(R.string.clean_auto);
					home_ll_mode.setVisibility(View.VISIBLE);
					home_iv_menu.setVisibility(View.VISIBLE);
					home_iv_back.setVisibility(View.GONE);
					home_ll_mode.setVisibility(View.VISIBLE);
					doAreaShowOnly(true);
					home_ll_plan.setVisibility(View.VISIBLE);
					home_ll_vwall_plan.setVisibility(View.GONE);
					home_iv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setVisibility(View.VISIBLE);
					home_tv_mode_area_choose.setText(getString(R.string.area_clean));
					// Same map refresh as the exit from flag 5.
					NativeCaller.PullCleanRealMapData(1);
				}else if (flag ==7){
					List<String> params = NativeCallerImpl.getInstance()
							.getListParams();
					params.add("2");
					// This local shadows the twiceEnable field, which stays unchanged here.
					String twiceEnable = "1";//开启二次清扫
					params.add(twiceEnable);
					NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this,
							3044, params);
				}
			}
		});
		myDialog.show();
	}

	/**
	 * 显示更多菜单
	 */
	private void showMorePopWindow() {
		// A new popup is created on every call, and its icons are refreshed from the cache each
		// time.
		moreWindow = new MorePopupWindow(ActivityHomeNew.this,itemsOnClick);
		// Defaults when nothing is cached: quiet mode on (1), voice on (1), twice-clean off (0).
		wuraoEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
		voiceMode = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "voiceMode", 1);
		twiceEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "twiceEnable", 0);
		if (wuraoEnable == 1) {
			moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_enable);
		} else {
			moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_disable);
		}
		if(voiceMode == 1){
			moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_enable);
		}else{
			moreWindow.home_img_voice_btn.setImageResource(R.drawable.icon_switch_disable);
		}
		
		// The twice-clean icon follows repeatClean, replacing the cached value read above.
		twiceEnable = repeatClean;
		if (twiceEnable == 0) {
			moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice);
		} else {
			moreWindow.home_iv_more_twice.setImageResource(R.drawable.icon_more_twice_enable);
		}
		// 添加新版本标记
		int isNewVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
		// The badge shows only when newVersion is cached as 1; the default is hidden.
		if (isNewVersion == 1) {
			moreWindow.more_iv_new_version.setVisibility(View.VISIBLE);
		} else {
			moreWindow.more_iv_new_version.setVisibility(View.GONE);
		}
		int[] location = new int[2];
		findViewById(R.id.home_rl_more).getLocationOnScreen(location);
		for (int i = 0; i < location.length; i++) {
			Log.d(TAG, "location = " + location[i]);
		}
		// Anchored to home_rl_more. For example, on a 1440x2560 screen with the anchor at x=800, x
		// = 400 - round(1440*50/1080) = 400 - 67 = 333, and y is lifted by the popup height plus
		// round(2560*5/1920) = 7 px.
		moreWindow.showAtLocation(findViewById(R.id.home_rl_more), Gravity.NO_GRAVITY, location[0] / 2
				- Math.round(AndroidUtil.getWidthPixels(this) * 50f / 1080), location[1] - moreWindow.getHeight()
				- Math.round(AndroidUtil.getHeightPixels(this) * 5f / 1920));
	}

	/**
	 * 显示home_ll_mode区域设置的清扫选择界面
	 */
	private void showCleanPreferencePopWindow(){
		cleanPreferencePopupWindow = new CleanPreferencePopupWindow(this,itemsOnClick);
		int[] location = new int[2];
		findViewById(R.id.home_rl_more).getLocationOnScreen(location);
		for (int i = 0; i < location.length; i++) {
			Log.d(TAG, "location = " + location[i]);
		}
		// Uses the same placement formula as the more menu, so both popups open at the same spot.
		cleanPreferencePopupWindow.showAtLocation(findViewById(R.id.home_rl_more),Gravity.NO_GRAVITY,location[0] / 2 - Math.round(AndroidUtil.getWidthPixels(this) * 50f / 1080),
				location[1] - cleanPreferencePopupWindow.getHeight() - Math.round(AndroidUtil.getHeightPixels(this) * 5f / 1920));
	}


	private void initData() {
		// 在后台线程轮询消息队列，再交给GL线程解析
		Observable.create(new ObservableOnSubscribe<ArrayList>() {
			@Override
			public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
				// Runs on an io thread until mRefreshMapFlag is false. It also stops when the
				// queue returns null or mGlobalView is null, and nothing restarts it except
				// another call to initData.
				while (mRefreshMapFlag) {
					if(msg_map != null){
						Map map = msg_map.dequeue();
						if(map == null){
							break;
						}
						int rs_cmd = -333;
						//一开始就先获取key值，然后根据key获取到消息内容
						for (Integer key1 : (Set<Integer>) map.keySet()) {
							rs_cmd = key1;
						}
						if(mGlobalView == null){
							break;
						}
						byte[] buf = (byte[]) map.get(rs_cmd);
						// Copied into a final local so the anonymous Runnable can capture it.
						final int finalRs_cmd = rs_cmd;
						// Parsing runs on the GL thread through queueEvent, not on the polling
						// thread, so ParseCMDMsg sees the view from its render thread.
						mGlobalView.queueEvent(new Runnable() {
							@Override
							public void run() {
								ParseCMDMsg(finalRs_cmd, buf, mGlobalView);
							}
						});
					}
				}
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}


	/**
	 * 静音模式设置
	 */
	private void setQuietHours() {
		Log.e(TAG, "setQuietHours: wuraoEnable" +wuraoEnable );
		// 关闭勿扰模式，不需要弹窗提示
		if (wuraoEnable == 1) {
			List<String> list = NativeCallerImpl.getInstance().getListParams();
			list.add("0");
			NativeCallerImpl.getInstance().invokeNative(this,
					3035, list);
		} else {
			// 弹出提示框
			showDialogWurao();
		}
	}

	/**
	 * 设置语音
	 */
	private void setVoiceStatus(){
		List<String> list = NativeCallerImpl.getInstance().getListParams();
		list.add("3");//语音设置
		// Sends the opposite of the current voiceMode, so this toggles it. A current value of 1
		// sends "0", and any other value sends "1".
		if (voiceMode == 1){
			list.add("0");
		}else{
			list.add("1");
		}
		NativeCallerImpl.getInstance().invokeNative(this, 3027, list);
	}

	/**
	 * 弹出开启勿扰模式提示框
	 */
	private void showDialogWurao() {

		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
		myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
		myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only resets the local flag and icon; no command is sent to the device.
				myDialog.dismiss();
				moreWindow.home_iv_more_quiet.setImageResource(R.mipmap.quiet_disable);
				wuraoEnable = 0;
			}
		});
		myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// 发送设置勿扰命令
				List<String> list = NativeCallerImpl.getInstance().getListParams();
				list.add("1");
				NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew.this, 3035, list);
			}
		});
		myDialog.show();
	}

	/**
	 * 弹出升级提示
	 */
	private void showDialogUpdateDevice() {
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		final int forceUpgrade = SharedPreferenceUtil.getFromCache(
				this, "cleanRobot",
				"forceUpgrade", 0); // 升级状态 1
									// 强制升级 0 普通更新
		myDialog.createDialog(getResources().getString(R.string.notice),
				getResources().getString(R.string.has_new_dev_version), true);
		myDialog.setCancle(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dropping the instance makes the next dialog build a fresh MyDialog
						// instead of reusing this one.
						if (myDialog != null) {
							myDialog.dismiss();
							myDialog = null;
						}
					}
				});
		// With forced upgrade the cancel button is hidden, so the only way out is the upgrade
		// screen, which receives the same forceUpgrade value.
		if (forceUpgrade == 1) {
			myDialog.setCancleGone();
		}
		myDialog.setDialogCancle();

		myDialog.setOk(getResources().getString(R.string.ensure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
							myDialog = null;
						}

						Intent intent = new Intent(ActivityHomeNew.this, ActivityDeviceManage.class);
						intent.putExtra("update", true);
						intent.putExtra("forceUpgrade", forceUpgrade);
						startActivity(intent);
					}
				});
		myDialog.show();
	}

	/**
	 * 弹出app本地升级提示
	 */
	private void showDialogUpdateApp() {
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		}
		myDialog.createDialog(getResources().getString(R.string.notice),
				getResources().getString(R.string.has_new_version), false);
		// The app update prompt never offers cancel.
		myDialog.setCancleGone();
		myDialog.setDialogCancle();

		myDialog.setOk(getResources().getString(R.string.ensure),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri
								.parse("http://a.app.qq.com/o/simple.jsp?pkgname="
										+ getPackageName()));
						startActivity(intent);
					}
				});
		myDialog.show();
	}


	/**
	 * 重置设备dialog
	 */
	private void showResetDialog() {
		// Built once and reused. The click handlers read btn_connect_again at click time, so they
		// follow its current label.
		if (resetdialog == null) {
			resetdialog = new Dialog(ActivityHomeNew.this);
			resetdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			resetdialog.setContentView(R.layout.warn_reset_device);
			resetdialog.setCanceledOnTouchOutside(true);
			TextView tvMsg = (TextView) resetdialog
					.findViewById(R.id.dialog_cp_tv_msg);
			tvMsg.setText(getResources().getText(
					R.string.sure_stop_task));
			Button btnCancel = (Button) resetdialog
					.findViewById(R.id.dialog_cp_btn_cancel);
			Button btnSure = (Button) resetdialog
					.findViewById(R.id.dialog_cp_btn_sure);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetdialog.dismiss();
				}
			});
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetdialog.dismiss();
					Log.d(TAG, "delete device....");
					// The action depends on the button label. With "cancel", status 11 stops
					// cleaning and any other status sends back-charge. With "cancel_task",
					// cleaning stops. Any other label sends nothing, but the warning bar is still
					// hidden.
					if (TextUtils.equals(getResources().getText(R.string.cancel), btn_connect_again.getText())) {
						if (currentDeviceWorkStatus == 11) {
							stopClean();
						} else {
							NativeCaller.DeviceBackCharge(AppCache.did, false);
						}
					} else if (TextUtils.equals(getResources().getText(R.string.cancel_task), btn_connect_again.getText())) {
						stopClean();
					}
					home_rl_warn.setVisibility(View.INVISIBLE);
				}
			});
		}
		resetdialog.show();
	}
}
