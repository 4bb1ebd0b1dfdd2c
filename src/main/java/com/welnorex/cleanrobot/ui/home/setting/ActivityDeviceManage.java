/*
 * Builds the settings screen for the selected robot. It reads cached settings into switch images
 * and a volume seek bar, sends each change to the device through NativeCallerImpl.invokeNative
 * with a numeric method code, and applies or reverts the change when NetMessage later receives the
 * reply with that code. Pending 3027 property changes are told apart by currentStatus, which the
 * sender sets and the reply handler resets to 0. Two background threads post to mHandler once a
 * second: DevTimeThread shows and advances deviceTime once the device has reported its clock, and
 * MobTimeThread refreshes the phone time in the time-sync dialog. Firmware upgrade runs through a
 * confirm dialog, a 3023 request, a reboot dialog and then the 3015 and 3001 replies.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * NetMessage reads each reply from the inherited rsp field right after calling super.NetMessage.
 * Work that touches views is posted to the NativeCallerImpl handler or to runOnUiThread, while the
 * senders run on the main thread from click listeners.
 */
public class ActivityDeviceManage extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityDeviceManage.class.getSimpleName();

    private LinearLayout ll_back;
    /**
     * Rows of the settings list; most take clicks, and the memory map and auto upgrade rows are
     * hidden when the firmware version does not support them.
     */
    private RelativeLayout deviceman_rl_nichen, deviceman_divice_upgrade_time, deviceman_rl_broken_clean, deviceman_rl_divice_choose, deviceman_divice_upgrade, deveiceman_rl_reset_setting,
            deviceman_voice_ctrl, deviceman_rl_divice_zero, deviceman_rl_wurao, deviceman_rl_manual_control, deviceman_rl_memory_map, deviceman_rl_auto_upgrade_layout;
    private TextView deviceman_nichen, deviceman_tv_did;
    /**
     * 1 means broken-area cleaning is on and its image shows pressed; 0 means off. setBrokenClean
     * flips it before the request, and a failed 3027 reply flips it back.
     */
    private int brokenEnable = 0;
    private SeekBar deviceman_seekbar;
    private ImageView center_img_nicheng_go, center_img_broken_clean, deviceman_iv_new_version,
            deviceman_img_wurao, deviceman_iv_memory_map, deviceman_img_auto_upgrade;
    private TextView deviceman_tv_version_name, deveiceman_tv_time;
    private long sysTime;

    /**
     * volume is the last confirmed volume, counted from 1, while the seek bar counts from 0, so
     * progress is always volume - 1 (volume 10 shows as progress 9). voiceMode 1 means voice
     * prompts are on, and only then is the seek bar enabled.
     */
    private int volume, voiceMode = 1;
    /**
     * Both hold 1 for on and 0 for off, loaded from the cache in onResume. wuraoEnable changes on
     * a 3035 reply, and historymap_enable changes on a successful 3027 reply while currentStatus
     * is 4.
     */
    private int wuraoEnable = 0, historymap_enable = 0;
    private int currentProgress;
    // pending property request: 0 none, 2 voice, 3 volume, 4 history map
    private int currentStatus = 0;

    /**
     * Started once in initViews and interrupted in onDestroy.
     */
    private DevTimeThread timethread;
    /**
     * Device clock in whole seconds since the epoch; 0 means not yet known. It is written from
     * NetMessage and the handler and is read and incremented by DevTimeThread, hence volatile.
     */
    private volatile long deviceTime;
    private View devicelist_img_line4, deviceman_rl_line3, deviceman_rl_line_wurao, deviceman_rl_zero_line, deviceman_rl_line_memory_map, deviceman_rl_auto_upgrade_line;

    /**
     * 1 means the device installs upgrades on its own. It starts from the cache and changes only
     * on a 3509 reply or a successful 3510 reply.
     */
    private int mAutoUpgrade = 1;

    /**
     * Asks for the global device info, inflates and binds the layout, requests the device time and
     * starts the clock thread. It then wires the volume bar, decides whether to prompt for an
     * upgrade, and shows or hides the version-dependent rows.
     */
    @Override
    protected void initViews() {
        Log.d(TAG, "home;;;initViews: ActivityDeviceManage ");
        NativeCaller.GetdeviceGlobalInfo(AppCache.did);

        setContentView(R.layout.activity_device_man);
        init();

        // The 3030 reply fills deviceTime; DevTimeThread shows nothing until then.
        NativeCaller.UserGetDeviceTime();
        timethread = new DevTimeThread();
        timethread.start();
        // Shifts the thumb by a quarter of its own width; a 40 px wide thumb gets a 10 px offset.
        deviceman_seekbar.setThumbOffset(deviceman_seekbar.getThumb().getIntrinsicWidth() / 4);
        deviceman_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                currentProgress = seekBar.getProgress() + 1;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onProgressChanged:  onStopTrackingTouch  " + seekBar.getProgress());

                // Marks the pending 3027 reply as a volume change. On failure that handler puts
                // the bar back at volume.
                currentStatus = 3;
                // Converts the 0-based bar position to the device's 1-based volume: progress 4
                // sends 5.
                final int p = seekBar.getProgress() + 1;
                List<String> listParams = NativeCallerImpl.getInstance().getListParams();
                // The first parameter selects the property, and "4" is the one this class sends
                // for volume; the second is the new value.
                listParams.add("4");
                listParams.add(p + "");
                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3027, listParams);
                // The toast and the cache write happen without waiting for the reply. The cache
                // therefore holds the new volume at once, and a failed 3027 reply writes the old
                // volume back.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.current_volume_value) + p);
                        SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "volume", p);
                    }
                });
            }
        });
        Intent intent = getIntent();
        // A launch without the "update" extra defaults to true and shows the upgrade prompt. The
        // reset flow relaunches this screen with false to skip it.
        boolean update = intent.getBooleanExtra("update", true);
        int forceUpgrade = intent.getIntExtra("forceUpgrade", 0);
        if (update) {
            showDialogWarnUpdate(forceUpgrade);
        }
        // The memory map row and its divider are shown only for firmware versions that
        // VersionManagementUtil accepts.
        if (VersionManagementUtil.isMemoryMapVersion(AppCache.version)) {
            deviceman_rl_memory_map.setVisibility(View.VISIBLE);
            deviceman_rl_line_memory_map.setVisibility(View.VISIBLE);

        } else {
            deviceman_rl_memory_map.setVisibility(View.GONE);
            deviceman_rl_line_memory_map.setVisibility(View.GONE);

        }

        // The cached auto-install value is drawn first, so the switch has a state at once. The
        // 3509 request then asks the device, and its reply overwrites the image, mAutoUpgrade and
        // the cache.
        if (VersionManagementUtil.isAutoUpgradeVersion(AppCache.version)) {
            int auto_upgrade = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "autoInstall", 1);
            setAutoUpgradeImage(auto_upgrade);
            mAutoUpgrade = auto_upgrade;
            deviceman_rl_auto_upgrade_layout.setVisibility(View.VISIBLE);
            deviceman_rl_auto_upgrade_line.setVisibility(View.VISIBLE);
            NativeCallerImpl.getInstance().invokeNative(this, 3509, null);

        } else {
            deviceman_rl_auto_upgrade_layout.setVisibility(View.GONE);
            deviceman_rl_auto_upgrade_line.setVisibility(View.GONE);


        }

    }


    /**
     * Runs on every return to the screen: it registers this activity for bridge callbacks and
     * redraws every switch from the cache, so changes saved while the screen was away show up. A
     * default of 1 means a setting with nothing cached is treated as on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
        Log.d(TAG, "home;;;onResume: ActivityDeviceManage");
        volume = SharedPreferenceUtil.getFromCache(RobotApplication.getInstance().getContext(), "cleanRobot", "volume", 1);
        // Example: a cached volume of 10 gives progress 9; with nothing cached the default of 1
        // gives progress 0.
        deviceman_seekbar.setProgress(volume - 1);
        voiceMode = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "voiceMode", 1);
        brokenEnable = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "brokenEnable", 1);
        wuraoEnable = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "wuraoEnable", 1);
        historymap_enable = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "historyMapEnable", 1);
        String version = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "systemVersion");
        int newversion = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "newVersion", 0);
        // Both branches enable the upgrade row and show the cached version name; only the
        // new-version badge depends on newVersion.
        if (newversion == 1) {
            deviceman_divice_upgrade.setEnabled(true);
            deviceman_iv_new_version.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(version)) {
                deviceman_tv_version_name.setText(version);
            }
        } else {
            deviceman_divice_upgrade.setEnabled(true);
            deviceman_iv_new_version.setVisibility(View.GONE);
            Log.d(TAG, "home;;;  initViews: ActivityDeviceManage  softversion " + version);
            if (!TextUtils.isEmpty(version)) {
                deviceman_tv_version_name.setText(version);
            }

        }
        // With voice prompts off, the volume row is dimmed to 35% opacity and the bar cannot be
        // dragged.
        if (voiceMode == 1) {
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_pressed);
            deviceman_voice_ctrl.setAlpha(1f);
            deviceman_seekbar.setEnabled(true);
        } else {
            deviceman_voice_ctrl.setAlpha(0.35f);
            deviceman_seekbar.setEnabled(false);
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_no_press);
        }
        if (brokenEnable == 1) {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_pressed);
        } else {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_no_press);
        }

        updateHistoryMapImg(historymap_enable);

        if (wuraoEnable == 1) {
            deviceman_img_wurao.setImageResource(R.drawable.icon_black_pressed);
        } else {
            deviceman_img_wurao.setImageResource(R.drawable.icon_black_no_press);
        }
    }

    /**
     * Every clickable row and switch image reports to onClick below.
     */
    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        deviceman_rl_nichen.setOnClickListener(this);
        center_img_nicheng_go.setOnClickListener(this);
        center_img_broken_clean.setOnClickListener(this);
        deviceman_rl_divice_choose.setOnClickListener(this);
        deviceman_divice_upgrade.setOnClickListener(this);
        deveiceman_rl_reset_setting.setOnClickListener(this);
        deviceman_rl_divice_zero.setOnClickListener(this);
        deviceman_rl_manual_control.setOnClickListener(this);
        deviceman_img_wurao.setOnClickListener(this);
        deviceman_divice_upgrade_time.setOnClickListener(this);
        deviceman_iv_memory_map.setOnClickListener(this);
        deviceman_img_auto_upgrade.setOnClickListener(this);

    }

    /**
     * Dispatches on the clicked view's id; switch images toggle settings, and rows open dialogs or
     * other screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.deviceman_rl_nichen:
            {
                showDialogNichen();
            }
            break;
            case R.id.center_img_nicheng_go:
                setVoiceStatus();
                break;
            case R.id.center_img_broken_clean:
                setBrokenClean();
                break;

            case R.id.deviceman_rl_divice_choose:
                // Requests the device list before opening the list screen, then closes this one.
                NativeCaller.UserGetDeviceLists(UrlInfo.deviceType);
                startActivity(new Intent(this, ActivityDeviceList.class));
                finish();
                break;
            case R.id.deviceman_divice_upgrade: {
                // Both flags are read from the cache at click time; the 3023 success branch clears
                // them to 0.
                int force = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "forceUpgrade", 0);
                Log.d(TAG, "onClick: \u56fa\u4ef6\u5347\u7ea7  " + force);
                int newversion = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "newVersion", 0);
                // With no new version, the row only toasts the cached version name, and does
                // nothing when that name is empty.
                if (newversion == 1) {
                    showDialogWarnUpdate(force);
                } else {
                    String version = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "systemVersion");
                    if (!TextUtils.isEmpty(version)) {
                        RobotToast.getInsance().show(version + getString(R.string.the_latest_version));
                    }
                }
            }
            break;
            case R.id.deviceman_divice_upgrade_time: {
                Log.e(TAG, "onClick:  synchronization_time" + System.currentTimeMillis());

                Log.e(TAG, "onClick:  synchronization_time ---  " + new SimpleDateFormat("yyyy\u5e74-MM\u6708dd\u65e5-HH\u65f6mm\u5206ss\u79d2").format(System.currentTimeMillis()));
                showDialogResetTime();
            }
            break;
            case R.id.deveiceman_rl_reset_setting:
                showDialogWarnReset();
                break;
            case R.id.deviceman_rl_divice_zero:
            {
                showDialogDeviceZeroCalibration();
            }
            break;
            case R.id.deviceman_rl_manual_control:
            {
                startActivity(new Intent(this, ActivityDeviceManualControl.class));
            }
            break;
            case R.id.deviceman_img_wurao:
            {
                setQuietHours();
            }
            break;
            case R.id.deviceman_iv_memory_map:
            {
                setMemoryMap();
            }
            break;

            case R.id.deviceman_img_auto_upgrade:
            {
                setAutoUpgrade();
            }
            break;

        }
    }


    /**
     * Handles the replies to the requests this screen sends, keyed by method code. Several cases
     * re-request on failure (3030, 3001) or chain to the next step of the upgrade (3015 to
     * DeviceCtrlVersion to 3001).
     */
    @Override
    public void NetMessage(int method, int did, String msg, byte[] msgByte, int type) {
        super.NetMessage(method, did, msg, msgByte, type);
        // Every case reads rsp, so a reply without one is dropped here for all codes.
        if (rsp == null) return;
        switch (method) {
            case 2023: // device nickname set
            {

                // The send button has already dismissed the nickname dialog; the isShowing check
                // covers that. On success, nichen, which holds the name that was sent, becomes the
                // shown name and AppCache.alia.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            RobotToast.getInsance().show(getString(R.string.update_info_success));
                            if (dialogNichen != null && dialogNichen.isShowing()) {
                                dialogNichen.dismiss();
                            }
                            deviceman_nichen.setText(nichen);
                            AppCache.alia = nichen;
                        } else {
                            RobotToast.getInsance().show(getString(R.string.update_info_failed));
                        }
                    }
                });
            }
            break;
            case 3023: // upgrade request
                if (rsp != null && rsp.getResult() == 0) {
                    Log.d(TAG, "run: \u8bbe\u5907\u5347\u7ea7\u63a7\u5236\u54cd\u5e94  \u91ca\u653e\u63a7\u5236\u6743");
                    // After an accepted upgrade request the device is selected again 45000 ms (45
                    // s) later. The new-version and force flags are cleared so neither the badge
                    // nor the forced prompt comes back.
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NativeCaller.SelectedDeviceId(AppCache.did);

                        }
                    }, 45000);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "newVersion", 0);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "forceUpgrade", 0);
                    RobotApplication.isFristRun = false;

                } else {
                    // On failure, the reboot dialog opened by the OK button is closed and cleared,
                    // so the next upgrade attempt builds it again.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.update_failed));
                            if (dialogReboot != null) {
                                dialogReboot.dismiss();
                                dialogReboot = null;
                            }
                        }
                    });
                }
                break;
            // 3025 and 3027 share one handler; currentStatus, set by the sender, tells which
            // setting the reply belongs to.
            case 3025:
            case 3027: // device property control
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On success, voice (2) caches voiceMode and enables or dims the volume
                        // row, volume (3) needs nothing, broken cleaning (5) caches brokenEnable,
                        // and history map (4) flips its state here.
                        if (rsp.getResult() == 0) {
                            if (currentStatus == 2) {
                                SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "voiceMode", voiceMode);
                                if (voiceMode == 1) {
                                    deviceman_voice_ctrl.setAlpha(1f);
                                    deviceman_seekbar.setEnabled(true);
                                } else {
                                    deviceman_voice_ctrl.setAlpha(0.35f);
                                    deviceman_seekbar.setEnabled(false);
                                }
                            } else if (currentStatus == 3) {
                                // volume was already saved when tracking stopped

                            } else if (currentStatus == 5) {
                                SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "brokenEnable", brokenEnable);
                            } else if (currentStatus == 4) {
                                // The history map is the only setting whose local state changes
                                // after success rather than before sending. Example:
                                // historymap_enable 1, setMemoryMap sends "0", success makes it 0,
                                // and the image and cache follow.
                                if (historymap_enable == 1) {
                                    historymap_enable = 0;
                                } else {
                                    historymap_enable = 1;
                                }
                                updateHistoryMapImg(historymap_enable);

                                SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "historyMapEnable", historymap_enable);
                            }
                            currentStatus = 0;
                        } else {
                            // On failure each setting is undone. Voice redraws its image from the
                            // cache. Volume moves the bar back and rewrites the cache that the
                            // seek listener already changed. Broken cleaning flips the field back
                            // and redraws from the cache. The history map needs nothing, since it
                            // was never flipped.
                            if (currentStatus == 2) {
                                changeGetVoiceStatus();
                            } else if (currentStatus == 3) {
                                // Example: volume 6 and a failed drag to 9 set the bar back to
                                // progress 5 and the cache back to 6.
                                deviceman_seekbar.setProgress(volume - 1);
                                SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "volume", volume);
                            } else if (currentStatus == 5) {
                                brokenEnable = brokenEnable == 1 ? 0 : 1;
                                changeBrokenCleanStatus();
                            }
                            // currentStatus returns to 0 on both paths, so a later unrelated 3027
                            // reply takes no branch.
                            currentStatus = 0;

                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    }
                });
                break;

            case 3014: // reset device settings

                Log.d(TAG, "handle_Msg_Cb DEVICE_RESET_CONF_CTRL  ");
                if (rsp != null && rsp.getResult() == 0) {
                    // After a confirmed reset the saved plan file is deleted and the cached
                    // settings go back to their defaults: voice, eco mode, broken cleaning, quiet
                    // hours and history map to 1, volume to 10, and firstPlan empty.
                    SerializUtil.deleteCacheFile(this, "planTimeFile");
                    SharedPreferenceUtil.clearCache(ActivityDeviceManage.this, "cleanRobot", "ecoMode", 1);
                    SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", "");
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "voiceMode", 1);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "ecoMode", 1);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "volume", 10);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "brokenEnable", 1);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "wuraoEnable", 1);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "historyMapEnable", 1);
                    // After 1000 ms the screen reopens itself with update=false, so the new
                    // instance reloads the defaults in onResume without prompting for an upgrade,
                    // and this one finishes.
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Intent intent = new Intent(ActivityDeviceManage.this, ActivityDeviceManage.class);
                            intent.putExtra("update", false);
                            ActivityDeviceManage.this.startActivity(intent);
                            RobotToast.getInsance().show(getString(R.string.reset_ok));
                            finish();
                        }
                    }, 1000);

                } else {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.reset_failed));
                        }
                    });
                }

                break;

            // On success deviceTime is set to the phone's clock in seconds, so the shown device
            // time jumps to the phone time without a new 3030 request.
            case 3029: { // set device time
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp != null && rsp.getResult() == 0) {
                            deviceTime = System.currentTimeMillis() / 1000;
                            Log.e(TAG, "NetMessage: USER_SET_DEVICE_TIME  ok");
                            Toast.makeText(ActivityDeviceManage.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(ActivityDeviceManage.this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            break;
            case 3030: { // get device time
                // deviceTime comes in seconds; the Calendar and formatters only feed the log. A
                // failed reply asks again straight away. Any exception, such as a missing
                // deviceTime key, is swallowed and leaves deviceTime unchanged.
                try {
                    if (rsp != null && rsp.getResult() == 0) {
                        deviceTime = rsp.getInfo().get("deviceTime").getAsLong();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(deviceTime * 1000);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = formatter.format(cal.getTime());
                        Log.d(TAG, "NetMessage: " + date);
                        Log.e(TAG, "NetMessage: USER_GET_DEVICE_TIME  " + deviceTime + "  , int " + (int) (deviceTime) + " ,  " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(deviceTime * 1000));
                    } else {
                        NativeCaller.UserGetDeviceTime();
                    }
                } catch (Exception e) {
                }

            }
            break;

            case 3015: // device reboot during upgrade
                // Ignored unless an upgrade was started from this screen; isUpdating is set by the
                // upgrade dialog's OK button.
                if (!isUpdating)
                    return;
                else {
                    // The reboot dialog is closed after 2 * 60 * 1000 = 120000 ms, two minutes,
                    // unless the 3001 reply or onDestroy closes it first.
                    NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogReboot != null) {
                                dialogReboot.dismiss();
                                dialogReboot = null;
                            }

                        }
                    }, 2 * 60 * 1000);
                    // On success the version is requested, and the 3001 reply finishes the
                    // upgrade; otherwise the device is selected again.
                    if (rsp.getResult() == 0) {
                        NativeCaller.DeviceCtrlVersion(AppCache.did);

                    } else {
                        NativeCaller.SelectedDeviceId(AppCache.did);
                    }
                }
                break;

            // A successful version reply ends the upgrade flow: it stores the new version, marks
            // the device connected, closes the reboot dialog and opens the device list. A failed
            // reply asks for the version again.
            case 3001: // device data with software version
                if (rsp != null && rsp.getResult() == 0) {
                    try {
                        // An empty version is skipped, and the list keeps the one it had.
                        String version = rsp.getInfo().get("softversion").getAsString();

                        Log.e(TAG, "NetMessage: version=" + version + ",");
                        Log.e(TAG, "NetMessage: TextUtils.isEmpty(version) = " + TextUtils.isEmpty(version));
                        if (!TextUtils.isEmpty(version)) {
                            // Each device in BridgeService.devices whose id matches AppCache.did
                            // gets the version, unless the value is exactly two double-quote
                            // characters. The whole list is written to "deviceList" after each
                            // match.
                            for (Device d : BridgeService.devices) {
                                if (d.getDevid() == AppCache.did) {
                                    Log.e(TAG, "NetMessage: version.equals = " + version.equals("\"\""));
                                    if (!version.equals("\"\"")) {
                                        d.setVersion(version);
                                        SerializUtil.serializ(BridgeService.devices, getApplicationContext(), "deviceList");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "NetMessage: " + e.toString());
                    }
                    // Set even when reading the version threw, because the reply itself reported
                    // success.
                    AppCache.isConnected = true;
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogReboot != null) {
                                dialogReboot.dismiss();
                                dialogReboot = null;
                            }
                            RobotToast.getInsance().show(getString(R.string.update_success));
                            // isGetList asks the list screen to reload; this activity is not
                            // finished here.
                            Intent intent = new Intent(ActivityDeviceManage.this, ActivityDeviceList.class);
                            intent.putExtra("isGetList", true);
                            startActivity(intent);
                        }
                    });
                } else {
                    NativeCaller.DeviceCtrlVersion(AppCache.did);
                }
                break;

            case 3034: // zero calibration
                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_success));
                            // After a successful zero calibration the non-cancellable restart
                            // dialog leads the user to the device list.
                            showUserKickoutDialog();
                        }
                    });
                } else {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;

            // The quiet-hours flag flips on success to match what was requested: setQuietHours
            // sends "0" when it is on, and the confirm dialog sends "1" when it is off.
            case 3035: // quiet hours
                if (rsp != null && rsp.getResult() == 0) {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (wuraoEnable == 1) {
                                deviceman_img_wurao.setImageResource(R.drawable.icon_black_no_press);
                                wuraoEnable = 0;
                            } else {
                                deviceman_img_wurao.setImageResource(R.drawable.icon_black_pressed);
                                wuraoEnable = 1;
                            }
                            SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "wuraoEnable", wuraoEnable);
                        }
                    });
                } else {
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;

            case 3509: // get auto upgrade state
                // A failed reply changes nothing, so the switch keeps the cached value drawn in
                // initViews.
                if (rsp.getResult() != 0) {

                } else {
                    try {
                        // A missing or non-numeric check_upgrade throws and is only logged.
                        final int checkUpgrade = rsp.getInfo().get("check_upgrade").getAsInt();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAutoUpgradeImage(checkUpgrade);
                                mAutoUpgrade = checkUpgrade;
                                SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "autoInstall", checkUpgrade);

                            }
                        });

                    } catch (Exception e) {
                        LogUtils.e(TAG, "DeviceGetCheckStatus", e);

                    }
                }
                break;

            case 3510: // set auto upgrade state
                // A successful reply flips mAutoUpgrade, because setAutoUpgrade always requests
                // the opposite of the current value. A failure keeps the old state and toasts a
                // network hint.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            if (mAutoUpgrade == 1) {
                                mAutoUpgrade = 0;
                            } else {
                                mAutoUpgrade = 1;
                            }
                            setAutoUpgradeImage(mAutoUpgrade);
                            SharedPreferenceUtil.saveToCache(ActivityDeviceManage.this, "cleanRobot", "autoInstall", mAutoUpgrade);
                        } else {
                            RobotToast.getInsance().show(getString(R.string.please_check_net));
                        }
                    }
                });

                break;

        }

    }

    /**
     * Binds every view field. It must run after setContentView, and before the seek bar is wired
     * and before setListeners or onResume use the fields.
     */
    private void init() {
        ll_back = findViewById(R.id.ll_back);
        deviceman_rl_nichen = findViewById(R.id.deviceman_rl_nichen);
        deviceman_divice_upgrade_time = findViewById(R.id.deviceman_divice_upgrade_time);
        deviceman_nichen = findViewById(R.id.deviceman_nichen);
        deviceman_tv_did = findViewById(R.id.deviceman_tv_did);
        center_img_nicheng_go = findViewById(R.id.center_img_nicheng_go);
        deviceman_rl_broken_clean = findViewById(R.id.deviceman_rl_broken_clean);
        center_img_broken_clean = findViewById(R.id.center_img_broken_clean);
        deviceman_rl_divice_choose = findViewById(R.id.deviceman_rl_divice_choose);
        deviceman_divice_upgrade = findViewById(R.id.deviceman_divice_upgrade);
        deveiceman_rl_reset_setting = findViewById(R.id.deveiceman_rl_reset_setting);
        deviceman_tv_version_name = findViewById(R.id.deviceman_tv_version_name);
        deviceman_iv_new_version = findViewById(R.id.deviceman_iv_new_version);
        deviceman_seekbar = findViewById(R.id.deviceman_seekbar);
        deviceman_voice_ctrl = findViewById(R.id.deviceman_voice_ctrl);
        deviceman_rl_divice_zero = findViewById(R.id.deviceman_rl_divice_zero);
        deviceman_rl_wurao = findViewById(R.id.deviceman_rl_wurao);
        deviceman_rl_manual_control = findViewById(R.id.deviceman_rl_manual_control);
        deviceman_img_wurao = findViewById(R.id.deviceman_img_wurao);
        deviceman_rl_line3 = findViewById(R.id.deviceman_rl_line3);
        devicelist_img_line4 = findViewById(R.id.devicelist_img_line4);
        deviceman_rl_line_wurao = findViewById(R.id.deviceman_rl_line_wurao);
        deviceman_rl_zero_line = findViewById(R.id.deviceman_rl_zero_line);
        deveiceman_tv_time = findViewById(R.id.deveiceman_tv_time);
        deviceman_iv_memory_map = findViewById(R.id.deviceman_iv_memory_map);
        deviceman_rl_memory_map = findViewById(R.id.deviceman_rl_memory_map);
        deviceman_rl_line_memory_map = findViewById(R.id.deviceman_rl_line_memory_map);
        deviceman_img_auto_upgrade = findViewById(R.id.deviceman_img_auto_upgrade);
        deviceman_rl_auto_upgrade_layout = findViewById(R.id.deviceman_rl_auto_upgrade_layout);
        deviceman_rl_auto_upgrade_line = findViewById(R.id.deviceman_rl_auto_upgrade_line);

        // The nickname and serial come from AppCache for the currently selected device.
        deviceman_nichen.setText(AppCache.alia);
        deviceman_tv_did.setText(AppCache.devsn);
    }

    /**
     * Requests the opposite of the current history map state without touching local state; the
     * 3027 reply with currentStatus 4 applies the flip. Example: enabled 1 gives tempEnable 0, so
     * "0" is sent.
     */
    private void setMemoryMap() {
        Log.e(TAG, "setMemoryMap: historymap_enable = " + historymap_enable);
        int tempEnable = historymap_enable == 1 ? 0 : 1;
        currentStatus = 4;
        if (tempEnable != 0) {
            setHistoryMapEnable(true);
        } else {
            setHistoryMapEnable(false);
        }

    }

    /**
     * Property selector "7", followed by "1" to turn the history map on or "0" to turn it off,
     * sent as a 3027 request.
     */
    private void setHistoryMapEnable(boolean isOn) {
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("7");
        if (isOn) {
            listParams.add("1");
        } else {
            listParams.add("0");

        }
        NativeCallerImpl.getInstance().invokeNative(this, 3027, listParams);
    }

    /**
     * The parameter shadows the field; callers pass the value to draw, 1 for pressed and anything
     * else for not pressed.
     */
    private void updateHistoryMapImg(int historymap_enable) {
        if (historymap_enable == 1) {

            deviceman_iv_memory_map.setImageResource(R.drawable.icon_black_pressed);
        } else {
            deviceman_iv_memory_map.setImageResource(R.drawable.icon_black_no_press);
        }
    }

    /**
     * Toggles broken-area cleaning and sends it to the device.
     */
    private void setBrokenClean() {
        // The local state and image flip before the request; the 3027 reply caches brokenEnable
        // or, on failure, flips it back.
        if (brokenEnable == 1) {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_no_press);
            brokenEnable = 0;
        } else {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_pressed);
            brokenEnable = 1;
        }
        // Marks the pending 3027 request as a broken-area cleaning change.
        currentStatus = 5;
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        // Property selector "5", followed by the already flipped state.
        listParams.add("5");
        if (brokenEnable == 1) {
            listParams.add("1");
        } else {
            listParams.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3027, listParams);
    }

    /**
     * Turns quiet hours off directly, or asks for confirmation before turning them on.
     */
    private void setQuietHours() {
        Log.e(TAG, "setQuietHours: wuraoEnable=" + wuraoEnable);
        // Turning quiet hours off is sent at once with "0"; turning them on goes through a confirm
        // dialog first. Either way the 3035 reply flips wuraoEnable.
        if (wuraoEnable == 1) {
            List<String> listParams1 = NativeCallerImpl.getInstance().getListParams();
            listParams1.add("0");
            NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3035, listParams1);
        } else {
            showDialogWurao();
        }
    }

    /**
     * Toggles voice prompts and sends it to the device.
     */
    private void setVoiceStatus() {
        // Flips voiceMode and its image before sending, like broken cleaning; a failed 3027 reply
        // with currentStatus 2 redraws the image from the cache.
        if (voiceMode == 1) {
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_no_press);

            voiceMode = 0;
        } else {
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_pressed);
            voiceMode = 1;
        }
        currentStatus = 2;
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        // Property selector "3", followed by "1" for voice on or "0" for off.
        listParams.add("3");
        if (voiceMode == 1) {
            listParams.add("1");
        } else {
            listParams.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3027, listParams);
    }

    /**
     * Restores the voice switch image from the cached value.
     */
    private void changeGetVoiceStatus() {
        // Reads the cached value into a local of the same name; only the image is redrawn.
        int voiceMode = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "voiceMode", 1);
        if (voiceMode == 1) {
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_pressed);
        } else {
            center_img_nicheng_go.setImageResource(R.drawable.icon_black_no_press);
        }
    }

    /**
     * Restores the broken-area cleaning switch image from the cached value.
     */
    private void changeBrokenCleanStatus() {
        int sp = SharedPreferenceUtil.getFromCache(ActivityDeviceManage.this, "cleanRobot", "brokenEnable", 1);
        if (sp == 1) {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_pressed);
        } else {
            center_img_broken_clean.setImageResource(R.drawable.icon_black_no_press);
        }
    }

    /**
     * Rebuilt on every showDialogNichen call. It is public because the 2023 reply checks and
     * dismisses it.
     */
    public Dialog dialogNichen = null;
    private EditText dialog_cp_et_msg;
    /**
     * The trimmed name from the last send; the 2023 success reply shows it and stores it in
     * AppCache.alia.
     */
    public String nichen = "";

    /**
     * Builds a new nickname dialog on each call. Sending requires a non-empty name made only of
     * characters that stringFilter keeps.
     */
    public void showDialogNichen() {
        dialogNichen = new Dialog(this);
        dialogNichen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNichen.setContentView(R.layout.dialog_change_nichen);
        dialogNichen.setCanceledOnTouchOutside(false);
        Button cancle = dialogNichen.findViewById(R.id.dialog_cp_btn_cancel);
        Button sure = dialogNichen.findViewById(R.id.dialog_cp_btn_sure_email_warn);
        dialog_cp_et_msg = dialogNichen.findViewById(R.id.dialog_cp_et_msg);
        // A current name longer than 22 characters is not prefilled: a 23-character name leaves
        // the field empty, while a 22-character one is shown with the cursor at its end.
        if (AppCache.alia.length() > 22) {
            dialog_cp_et_msg.setText("");
        } else {
            dialog_cp_et_msg.setText(AppCache.alia);
            // put the cursor at the end of the text
            dialog_cp_et_msg.setSelection(AppCache.alia.length());
        }

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNichen.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = dialog_cp_et_msg.getText().toString().trim();
                nichen = msg;
                if (!TextUtils.isEmpty(nichen)) {
                    // stringFilter deletes every character outside its allowed set and trims, so
                    // an unchanged result means the name holds only allowed characters. Otherwise
                    // the user is told the name is not supported.
                    if (nichen.equals(stringFilter(nichen))) {

                        Log.d("=====", "onClick: //        \u4fee\u6539\u8bbe\u5907\u6635\u79f0" + msg);
                        ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
                        // Parameters are the device id, then the new name.
                        listParams.add(AppCache.did + "");
                        listParams.add(msg);
                        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 2023, listParams);
                        // The dialog closes as soon as the request is sent; the 2023 reply reports
                        // success or failure with a toast.
                        dialogNichen.dismiss();

                    } else {
                        RobotToast.getInsance().show(getString(R.string.niceng_not_support));
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.niceng_not_null));
                }
            }
        });

        dialogNichen.show();
    }


    /**
     * Compiles the negated character class on each call and deletes every character it matches,
     * which means any character not among the letters, digits, symbols and escaped ranges listed
     * inside the brackets; then trims. A name that survives unchanged is accepted by
     * showDialogNichen.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9`~!@#$%^&*()+-=|{}':;',\\\\[\\\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014-\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f\u4e00-\u9fa5 ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Returns true if the text contains a character outside the accepted ranges.
     *
     * @param content text to check
     * @return true if such a character is found
     */
    public static boolean containsEmoji(String content) {
        // Checks one UTF-16 char at a time and returns at the first rejected one; an empty string
        // gives false, and a null string throws on length().
        int len = content.length();

        for (int i = 0; i < len; i++) {
            if (!isAcceptedCharacter(content.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the character lies in the accepted ranges.
     *
     * @param codePoint character to check
     * @return true if it is accepted, false otherwise
     */
    private static boolean isAcceptedCharacter(char codePoint) {
        // Because a char holds at most 0xFFFF, the 0x10000 to 0x10FFFF test never holds. A
        // character outside the basic plane arrives as two surrogates in 0xD800 to 0xDFFF, which
        // no range accepts, so containsEmoji returns true for it. Controls below 0x20 other than
        // 0x0, 0x9, 0xA and 0xD are also rejected, as are 0xFFFE and 0xFFFF.
        return (codePoint == 0x0)
                || (codePoint == 0x9)
                || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Null until the upgrade prompt is first built; either button sets it back to null so the next
     * call rebuilds it.
     */
    private Dialog upgradeDialog = null;

    private void showDialogWarnUpdate(int forceUpgrade) {
        // The dialog is built once and reused, so the visibility of the cancel button is fixed by
        // the forceUpgrade value of the first call.
        if (upgradeDialog == null) {
            upgradeDialog = new Dialog(this);
            upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upgradeDialog.setContentView(R.layout.dialog_dev_upgrade);
            upgradeDialog.setCanceledOnTouchOutside(false);
            upgradeDialog.setCancelable(false);
            Button upgrade_btn_cancel = upgradeDialog.findViewById(R.id.dialog_upgrade_btn_cancel);
            Button upgrade_btn_ok = upgradeDialog.findViewById(R.id.dialog_upgrade_btn_ok);
            upgrade_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (upgradeDialog != null) {
                        upgradeDialog.dismiss();
                        upgradeDialog = null;
                    }
                }
            });
            // With forceUpgrade 1 the cancel button is removed, and since the dialog cannot be
            // cancelled by touch or back, OK is the only way out.
            if (forceUpgrade == 1) {
                upgrade_btn_cancel.setVisibility(View.GONE);
            }

            upgrade_btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (upgradeDialog != null) {
                        upgradeDialog.dismiss();
                        upgradeDialog = null;

                    }
                    // The reboot dialog goes up first, then isUpdating is set so later 3015
                    // replies are handled, then the 3023 upgrade request is sent.
                    showDialogReboot();
                    isUpdating = true;
                    NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3023, null);
                }
            });
        }
        upgradeDialog.show();
    }

    /**
     * Closed and cleared by a failed 3023 reply, a successful 3001 reply, the 3015 two-minute
     * timer or onDestroy. It is public like the other dialog fields the reply handlers touch.
     */
    public Dialog dialogReboot = null;

    /**
     * Builds the non-cancellable upgrade progress dialog once and reuses it. The animation is
     * loaded from assets for the "zh" and "en" app languages and is kept in gifFromAssets after
     * the first load.
     */
    private void showDialogReboot() {
        if (dialogReboot == null) {
            dialogReboot = new Dialog(this);
            dialogReboot.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
            GifImageView update_dialog = view.findViewById(R.id.update);
            lan = AndroidUtil.getAppLanguage(this);
            Log.d("tttt", "onCreate: \u5f53\u524d\u8bed\u8a00  \u5f53\u524d\u8bed\u8a00" + lan);
            if (lan.equals("zh")) {
                try {
                    if (gifFromAssets == null) {
                        this.gifFromAssets = new GifDrawable(getAssets(), "update.gif");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (lan.equals("en")) {
                try {
                    if (gifFromAssets == null) {
                        this.gifFromAssets = new GifDrawable(getAssets(), "update_en.gif");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            update_dialog.setImageDrawable(gifFromAssets);
            // Sets the animation's loop count to 1000 and starts it as the dialog is built.
            gifFromAssets.setLoopCount(1000);
            gifFromAssets.start();
            dialogReboot.setContentView(view);
            dialogReboot.setCancelable(false);
        }
        dialogReboot.show();
    }

    /**
     * Requests the opposite of the current auto-install state; mAutoUpgrade itself changes only
     * when the 3510 reply succeeds. Example: mAutoUpgrade 1 sends "0", and success sets it to 0,
     * draws the switch off and caches 0.
     */
    private void setAutoUpgrade() {
        boolean isOn = mAutoUpgrade == 1;
        LogUtils.i(TAG, "setAutoUpgrade :---> " + isOn);
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        if (!isOn) {
            listParams.add("1");
        } else {
            listParams.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3510, listParams);
    }

    private void setAutoUpgradeImage(int upgrade) {
        if (upgrade == 1) {
            deviceman_img_auto_upgrade.setImageResource(R.drawable.icon_black_pressed);
        } else {
            deviceman_img_auto_upgrade.setImageResource(R.drawable.icon_black_no_press);
        }
    }

    /**
     * Set to true by the upgrade OK button and not reset anywhere in this class, so it stays true
     * for the rest of this activity's life.
     */
    public boolean isUpdating = false;

    /**
     * Reuses the shared myDialog, refilled by createDialog with the reset text and new listeners.
     * OK sends the 3014 reset request, whose reply restores the default settings.
     */
    private void showDialogWarnReset() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_reset), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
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

                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3014, null);

            }
        });
        myDialog.show();
    }

    /**
     * Confirm dialog for turning quiet hours on. Cancel draws the switch off and sets wuraoEnable
     * to 0 without a request. OK sends "1", and the 3035 reply flips the flag to 1.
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
                myDialog.dismiss();
                deviceman_img_wurao.setImageResource(R.drawable.icon_black_no_press);
                wuraoEnable = 0;
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                List<String> listParams = NativeCallerImpl.getInstance().getListParams();
                listParams.add("1");
                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3035, listParams);
            }
        });
        myDialog.show();
    }

    /**
     * One dialog shared by the reset, quiet-hours, calibration and time-sync prompts. Each call
     * refills it, and mHandler writes into its message view while the time-sync prompt runs.
     */
    private MyDialog myDialog;

    /**
     * Confirming sends the 3034 zero calibration request; its reply shows a success or failure
     * toast.
     */
    private void showDialogDeviceZeroCalibration() {


        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.zero_calibration_notice), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_title_black));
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
                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3034, null);
            }
        });
        myDialog.show();
    }

    /**
     * Built once and kept until its button or onDestroy clears it.
     */
    private Dialog restartDialog;

    /**
     * Shown after a successful calibration. It cannot be cancelled, and its only button opens the
     * device list and closes this screen.
     */
    private void showUserKickoutDialog() {
        if (restartDialog == null) {
            restartDialog = new Dialog(this);
            restartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            restartDialog.setContentView(R.layout.dialog_user_kickoutl);
            restartDialog.setCancelable(false);
            TextView dialog_kickout_tv_msg = restartDialog.findViewById(R.id.dialog_kickout_tv_msg);
            dialog_kickout_tv_msg.setText(R.string.restart_device);
            Button btn = restartDialog.findViewById(R.id.dialog_cp_btn_kik);
            btn.setText(R.string.ensure);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (restartDialog != null) {
                        restartDialog.dismiss();
                        restartDialog = null;
                    }
                    Intent intent = new Intent(ActivityDeviceManage.this, ActivityDeviceList.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        restartDialog.show();
    }

    /**
     * Starts a new MobTimeThread each time, so the phone time in the message refreshes every
     * second through mHandler. Both buttons interrupt and drop the thread; OK then sends the
     * phone's time and zone offset as a 3029 request.
     */
    private void showDialogResetTime() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        final String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis());
        mobThread = new MobTimeThread();
        mobThread.start();
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.mobile_phone_time) + time + getResources().getString(R.string.device_reset_time), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Skips the interrupt only if the thread already has its interrupt flag set.
                if (!mobThread.isInterrupted()) {
                    mobThread.interrupt();
                    mobThread = null;
                }
            }
        });

        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (!mobThread.isInterrupted()) {
                    mobThread.interrupt();
                    mobThread = null;
                }

                List<String> listParams = NativeCallerImpl.getInstance().getListParams();
                TimeZone aDefault = TimeZone.getDefault();
                // getOffset returns milliseconds, including daylight saving at that instant;
                // dividing by 1000 gives seconds. UTC+8 gives 28800000 ms, so 28800 is sent.
                int offset = aDefault.getOffset(System.currentTimeMillis()) / 1000;
                Log.e(TAG, "onClick: \u65f6\u5dee " + offset);
                listParams.add(System.currentTimeMillis() / 1000 + "");// current time in seconds
                listParams.add(offset + "");// time zone offset in seconds
                listParams.add("true");
                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceManage.this, 3029, listParams);

            }
        });
        myDialog.show();
    }

    /**
     * Loaded once for the reboot dialog and released in onDestroy.
     */
    private GifDrawable gifFromAssets;
    String lan;
    /**
     * Non-null only while the time-sync dialog is open; mHandler ignores its refresh messages once
     * this is null.
     */
    MobTimeThread mobThread;
    private long mobTime;
    private CharSequence mobTimeStr;
    private CharSequence sysTimeStr;

    /**
     * Refreshes the phone time shown in the time sync dialog every second.
     */
    class MobTimeThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps one second and then posts message 2. An interrupt during sleep
            // clears the flag, so the catch sets it again to end the loop.
            while (!isInterrupted()) {
                try {
                    Message message = new Message();
                    Thread.sleep(1000);
                    message.what = 2;
                    mHandler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupt();
                }
            }
        }
    }

    /**
     * Advances and shows the device time every second.
     */
    class DevTimeThread extends Thread {
        @Override
        public void run() {
            // While deviceTime is 0 the body does nothing and checks again at once. Once it is
            // set, each pass posts the formatted time, sleeps one second and adds one second, so a
            // deviceTime of 1000 is shown as 1000000 ms and then becomes 1001.
            while (!isInterrupted()) {
                try {
                    if (deviceTime != 0) {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        mHandler.sendMessage(mHandler.obtainMessage(1, f.format(deviceTime * 1000)));
                        Thread.sleep(1000);
                        deviceTime = deviceTime + 1;
                    }

                } catch (InterruptedException e) {
                    // Sleep clears the interrupt flag when it throws, so it is set again here to
                    // make the loop condition end the thread.
                    e.printStackTrace();
                    interrupt();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views. Message 1 carries the formatted device time; message 2 rebuilds the
     * time-sync text from the phone clock.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    deveiceman_tv_time.setText((String) msg.obj);
                }
                break;
                case 2: {
                    if (mobThread != null) {
                        mobTime = System.currentTimeMillis();
                        mobTimeStr = DateFormat.format("yyyy/MM/dd HH:mm:ss", mobTime);
                        // my_dialog_tv_msg belongs to MyDialog; a refresh is skipped when that
                        // view is null.
                        if (myDialog.my_dialog_tv_msg != null) {
                            myDialog.my_dialog_tv_msg.setText(getResources().getString(R.string.mobile_phone_time) + mobTimeStr + getResources().getString(R.string.device_reset_time));
                        }

                    }

                }
                break;
            }
        }
    };

    /**
     * Back finishes the activity and still passes the key on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown 111");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "onKeyDown 222");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends both clock threads, releases the animation and dismisses every dialog it still holds,
     * so none of them outlives the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ActivityDeviceManage");
        if (mobThread != null && !mobThread.isInterrupted()) {
            mobThread.interrupt();
            mobThread = null;
        }
        if (timethread != null && !timethread.isInterrupted()) {
            timethread.interrupt();
            timethread = null;

        }
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;

        }
        if (dialogReboot != null) {
            dialogReboot.dismiss();
            dialogReboot = null;
        }
        if (restartDialog != null) {
            restartDialog.dismiss();
            restartDialog = null;
        }
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
    }
}
