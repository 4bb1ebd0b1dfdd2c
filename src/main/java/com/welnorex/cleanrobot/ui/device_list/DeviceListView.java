/*
 * Drives the device list screen of a host Activity. It looks up the screen's views, shows either a
 * paged list of saved devices or an empty state with an add-device prompt, and reacts to taps on
 * those views. initDevices reads the saved list from storage, copies it into the shared
 * BridgeService.devices list, picks the device to show first, and then builds the ViewPager and
 * its row of dots. The adapter, the dots and the images list all follow BridgeService.devices by
 * index, with currentPage pointing at the shown entry. Choosing a device copies its fields into
 * AppCache, notifies NativeCaller and opens a home screen, while deletion and logout are confirmed
 * in a MyDialog and then passed to NativeCallerImpl.
 */
package com.welnorex.cleanrobot.ui.device_list;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityFirstConfigGuide;
import com.welnorex.cleanrobot.ui.config.ActivityNoWifiNetSetting;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance is its own click listener for all eight views wired in setListeners, so onClick
 * dispatches on the view id.
 */
public class DeviceListView implements View.OnClickListener {
    private final static String TAG = "Robot/"+DeviceListView.class.getSimpleName();
    private WeakReference<Activity> mActivity;
    private DeviceListView.DeviceListViewListener deviceListViewListener;
    private LayoutInflater inflater;
    /**
     * Background drawable ids, one per entry of BridgeService.devices in the same order, filled by
     * initDrawables and read by position in instantiateItem.
     */
    private List<Integer> images = new ArrayList<>();
    /**
     * Index of the shown device in BridgeService.devices, in images and in tips; initDevices sets
     * it from the cached device id, and onPageSelected and deleteDevice move it.
     */
    private int currentPage = 0;
    //自定义的圆点ImageView数组（用来显示当前ViewPager是第几个页面）
    private ImageView[] tips;
    //负责显示dots的容器LinearLayout
    public LinearLayout tipsBox = null;
    public LinearLayout device_list_ll_no_device = null;
    /**
     * Strong copy taken from the weak reference in the constructor; every method of the class uses
     * this field rather than mActivity.
     */
    private Activity activity;
    public TextView devicelist_tv_title_text, devicelist_tv_title;
    private RelativeLayout devicelist_rl_add, devicelist_rl_back, devicelist_img_delete, rl_devicelist_viewPager;
    public Button devicelist_btn_in_or_howto_connect;
    /**
     * Both the page listener and the adapter are created lazily in initViewPager and set to null
     * by destroy.
     */
    public ViewPager.OnPageChangeListener pagerListener;
    public PagerAdapter adapter = null;
    public TextView txt_title;
    public RelativeLayout devicelist_rl_add_no_device;
    public RelativeLayout devicelist_img_wenhao;
    public TextView title_tv_know_connect;
    private ViewPager viewPager;
    private View zhezhao;
    private WifiManager wifiManager = null;
    private ImageView img_no_device;
    /**
     * The device that the enter-home branch of onClick and the delete dialog act on; it stays null
     * until initDevices finds a saved list.
     */
    private Device currentDevice = null;
    private MyDialog myDialog;

    /**
     * The dialog is made before init so the delete and logout handlers can reuse it. Views are
     * looked up in init before setListeners attaches this as their click listener, because
     * setListeners dereferences each view, so the Activity's layout must already hold every id
     * looked up.
     */
    public DeviceListView(Activity activity, DeviceListViewListener deviceListViewListener) {
        this.deviceListViewListener = deviceListViewListener;
        this.mActivity = new WeakReference<>(activity);
        this.activity = mActivity.get();
        if (myDialog == null) {
            myDialog = new MyDialog(activity);
        }
        wifiManager = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
        init(activity);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-state panel, the + button and the add branch of the main button share this
            // check. Only WIFI_STATE_ENABLED opens the GIF config guide; any other Wi-Fi state,
            // such as disabled, enabling or unknown, opens the no-Wi-Fi settings screen. Nothing
            // opens if the WifiManager is null.
            case R.id.device_list_ll_no_device:
                if (wifiManager != null) {
                    if (wifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                        Intent intent = new Intent(activity, ActivityConfigGifGuide.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ActivityNoWifiNetSetting.class);
                        activity.startActivity(intent);
                    }
                }
                break;

            // The button's label selects its action. noDevice sets it to the add_device string, so
            // a match runs the add flow; any other label, such as the go_to_home text set by
            // hasDevice and deleteDevice, takes the enter-home path for currentDevice.
            case R.id.devicelist_btn_in_or_howto_connect:
                Log.i(TAG, "device_list_;; BUTTON TEXT = " + devicelist_btn_in_or_howto_connect.getText());
                if (TextUtils.equals(activity.getResources().getString(R.string.add_device), devicelist_btn_in_or_howto_connect.getText())) {
                    if (wifiManager != null) {
                        if (wifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                            Intent intent = new Intent(activity, ActivityConfigGifGuide.class);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, ActivityNoWifiNetSetting.class);
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    Log.i(TAG, "device_list_;; 保存到内存中的currentDevice = " + currentDevice.toString());
                    // A did of -1 in AppCache skips the cache wipe; otherwise moving to a
                    // different device wipes the per-device stores. Example: AppCache.did 5 and
                    // currentDevice id 7 clear the cleanRobot preferences, delete the plan,
                    // history, global and charge-position files, and save 7 as cacheDevId, which
                    // initDevices later uses to reopen on this device. Picking 5 again keeps
                    // everything.
                    if (AppCache.did != -1) {
                        Log.d(TAG, "onClick: 清除其他设备缓存   AppCache.did =" + AppCache.did + "  ,currentDevice.getDevid =  " + currentDevice.getDevid());
                        if (AppCache.did != currentDevice.getDevid()) {
                            RobotApplication.isFristRun=true;//重新执行第一次进扫地页的变量
                            SharedPreferenceUtil.clearShareCache(activity, "cleanRobot");
                            SerializUtil.deleteCacheFile(activity, "planTimeFile");
                            SerializUtil.deleteCacheFile(activity, "historyMap");
                            SerializUtil.deleteCacheFile(activity, "globalMap");
                            SerializUtil.deleteCacheFile(activity, "chargePositionMap");
                            SharedPreferenceUtil.saveToCache(activity, "appConfigue","cacheDevId",currentDevice.getDevid());
                        }
                    }
                    // AppCache is filled from currentDevice before NativeCaller.SelectedDeviceId
                    // and before the home screen starts, so both see the new device's values.
                    AppCache.did = currentDevice.getDevid();
                    AppCache.alia = currentDevice.getAlias();
                    AppCache.version = currentDevice.getVersion();
                    AppCache.devsn = currentDevice.getDevsn();
                    AppCache.deviceType = currentDevice.getDeviceType();
                    AppCache.ctrlVersion = currentDevice.getCtrlVersion();

                    Log.i(TAG, "device_list_;; onPageSelected did = " + AppCache.did
                            + " devsn = " + AppCache.devsn + " alia = " + AppCache.alia + " , AppCache.version " + AppCache.version);
                    NativeCaller.SelectedDeviceId(AppCache.did);

                    //展示首页逻辑 跳旧版首页还是新版首页
                    if (VersionManagementUtil.isMemoryMapVersion(AppCache.version)) {
                        Intent intent = new Intent(activity, ActivityHomeNew2.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ActivityHomeNew.class);
                        activity.startActivity(intent);
                    }

                    // Finishing removes the list screen from the back stack once a home screen has
                    // been started.
                    activity.finish();
                }
                break;
            // Delete only asks for confirmation when a device is selected; with currentDevice null
            // the tap does nothing.
            case R.id.devicelist_img_delete:
                if(currentDevice != null){
                    showDeleteDialog();
                    Log.i(TAG, "device_list_;; devicelist_img_delete currentDevice != null 是否删除设备  ");
                }
                break;
            case R.id.devicelist_img_wenhao:
               Intent intent = new Intent(activity, ActivityFirstConfigGuide.class);
                activity.startActivity(intent);
                break;
            case R.id.devicelist_rl_add:
                if (wifiManager != null) {
                    if (wifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                        Intent intentOld = new Intent(activity, ActivityConfigGifGuide.class);
                        activity.startActivity(intentOld);
                    } else {
                        Intent intentOld = new Intent(activity, ActivityNoWifiNetSetting.class);
                        activity.startActivity(intentOld);
                    }
                }
                break;
                // Both the empty-state back area and the normal back button ask to log out rather
                // than leaving the screen directly.
                case R.id.devicelist_rl_add_no_device:
                    Log.d(TAG, "onClick: 退出登录弹框  devicelist_rl_add_no_device");
                    showLogoutDialog();
                    break;
            case R.id.devicelist_rl_back:
                Log.d(TAG, "onClick: 退出登录弹框  devicelist_rl_back");
                showLogoutDialog();
                break;
            // Dismisses the first-use overlay: it hides the prompt and zhezhao and re-enables the
            // controls that initDevices disabled for the overlay. It also stores
            // isFirstDevice=false, so the next initDevices with an empty list skips the overlay.
            case R.id.title_tv_know_connect:
                Log.i(TAG, "device_list_;; title_tv_know_connect");
                title_tv_know_connect.setVisibility(View.INVISIBLE);
                SharedPreferenceUtil.saveToCache(activity, "appConfigue", "isFirstDevice", false);
                zhezhao.setVisibility(View.INVISIBLE);
                device_list_ll_no_device.setOnClickListener(this);
                devicelist_img_wenhao.setEnabled(true);
                devicelist_rl_add_no_device.setEnabled(true);
                devicelist_btn_in_or_howto_connect.setEnabled(true);
                break;
        }
    }

    /**
     * Only looks up views. Every field set here must exist in the Activity's layout, since
     * setListeners and the show/hide methods use the views without null checks.
     */
    private void init(Activity activity) {
        devicelist_btn_in_or_howto_connect = activity.findViewById(R.id.devicelist_btn_in_or_howto_connect);
        devicelist_tv_title_text = activity.findViewById(R.id.devicelist_tv_title_text);
        devicelist_tv_title = activity.findViewById(R.id.devicelist_tv_title);
        devicelist_rl_add = activity.findViewById(R.id.devicelist_rl_add);
        devicelist_rl_back = activity.findViewById(R.id.devicelist_rl_back);
        devicelist_img_delete = activity.findViewById(R.id.devicelist_img_delete);
        rl_devicelist_viewPager = activity.findViewById(R.id.rl_devicelist_viewPager);
        devicelist_rl_add_no_device = activity.findViewById(R.id.devicelist_rl_add_no_device);
        devicelist_img_wenhao = activity.findViewById(R.id.devicelist_img_wenhao);
        title_tv_know_connect = activity.findViewById(R.id.title_tv_know_connect);//点亮光环函数
        zhezhao = activity.findViewById(R.id.zhezhao);
        img_no_device = activity.findViewById(R.id.img_no_device);
        txt_title = activity.findViewById(R.id.txt_title);
        viewPager = activity.findViewById(R.id.devicelist_viewPager);
        tipsBox = activity.findViewById(R.id.devicelist_ll_tipsbox);
        device_list_ll_no_device = activity.findViewById(R.id.device_list_ll_no_device);
    }

    protected void setListeners() {
        devicelist_btn_in_or_howto_connect.setOnClickListener(this);
        devicelist_rl_add.setOnClickListener(this);
        devicelist_rl_back.setOnClickListener(this);
        devicelist_img_delete.setOnClickListener(this);
        devicelist_rl_add_no_device.setOnClickListener(this);
        devicelist_img_wenhao.setOnClickListener(this);
        title_tv_know_connect.setOnClickListener(this);
        device_list_ll_no_device.setOnClickListener(this);
    }


    /**
     * Declares no methods; the constructor only stores the given instance.
     */
    public interface DeviceListViewListener {
    }


    /**
     * Rebuilds the screen from the serialized deviceList. A missing or empty list shows the empty
     * state, and the first-device flag chooses between the usable empty state and the overlay with
     * its controls disabled. A non-empty list replaces the contents of BridgeService.devices and
     * picks the page to show. Both paths end in initViewPager.
     */
    public void initDevices() {
        Log.i(TAG, "device_list_;; initDevices devices 111 ");
        // The stored list is read raw and each entry is cast to Device when used, so it must hold
        // only Device objects.
        ArrayList devices = (ArrayList) SerializUtil.derializObject(activity, "deviceList");
        if (devices == null || devices.isEmpty()) {
            Log.i(TAG, "device_list_;; device_list_;; initDevices noDevice");
            noDevice();
            if (tips != null)
                tips = null;
            // isFirstDevice defaults to true, so an install that has never stored it shows the
            // overlay; the title_tv_know_connect tap stores it as false.
            boolean isFirstLogin = SharedPreferenceUtil.getFromCache(activity, "appConfigue", "isFirstDevice", true);  //读手机本地存储是否第一次登陆
            if (!isFirstLogin) {
                title_tv_know_connect.setVisibility(View.INVISIBLE); //点亮光环函数隐藏
                SharedPreferenceUtil.saveToCache(activity, "appConfigue", "isFirstDevice", false);
                zhezhao.setVisibility(View.INVISIBLE);
                zhezhao.setAlpha(0);
                device_list_ll_no_device.setOnClickListener(this);
                devicelist_img_wenhao.setEnabled(true);
                devicelist_rl_add_no_device.setEnabled(true);
                Log.i(TAG, "device_list_;; device_list_;; devicelist_btn_in_or_howto_connect.setEnabled(true)");
                devicelist_btn_in_or_howto_connect.setEnabled(true);
            } else {
                title_tv_know_connect.setVisibility(View.VISIBLE); //点亮光环函数显示
                zhezhao.setVisibility(View.VISIBLE);
                device_list_ll_no_device.setAlpha(0.5f);
                device_list_ll_no_device.setOnClickListener(this);
                devicelist_img_wenhao.setEnabled(false);
                devicelist_rl_add_no_device.setEnabled(false);
                Log.i(TAG, "device_list_;; device_list_;; devicelist_btn_in_or_howto_connect.setEnabled(false)");
                devicelist_btn_in_or_howto_connect.setEnabled(false);
            }
        } else {
            BridgeService.devices.clear();
            BridgeService.devices.addAll(devices);
            hasDevice();
            // cacheDevId is written when the user enters a different device's home screen; 0 is
            // the default when none is stored.
            int cacheDevId = SharedPreferenceUtil.getFromCache(activity, "appConfigue", "cacheDevId", 0);
            // The loop has no break, so with duplicate ids the last match wins. Example: ids [5,
            // 7, 9] and cacheDevId 7 give currentDevice = the id-7 device and currentPage 1.
            for (int i = 0; i < devices.size(); i++) {
                Device devItem = (Device) devices.get(i);
                if (cacheDevId == devItem.getDevid()) {
                    currentDevice = devItem;
                    currentPage = i;
                }
            }
            // With no match, the first device is used and currentPage is left as it was, which is
            // 0 on a fresh instance.
            if (currentDevice == null) {
                currentDevice = (Device) devices.get(0);
            }
            Log.i(TAG, "device_list_;; device_list_;; initDevices currentDevice = " + currentDevice);
            initText();
        }

        // Runs on both paths, so the adapter and the dots are rebuilt even for an empty list.
        initViewPager();
    }

    /**
     * Switches to the list layout. It hides the empty-state views and shows the title, dots,
     * pager, back, + and delete controls, and labels the main button with go_to_home so onClick
     * treats it as the enter-home button. The changes run when the posted Runnable runs on
     * NativeCallerImpl's handler, not during this call.
     */
    public void hasDevice() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "device_list_;; device_list_;; hasDevice");
                devicelist_rl_add_no_device.setVisibility(View.INVISIBLE);
                devicelist_img_wenhao.setVisibility(View.INVISIBLE);
                zhezhao.setVisibility(View.INVISIBLE);
                img_no_device.setVisibility(View.INVISIBLE);
                txt_title.setVisibility(View.INVISIBLE);

                //显示
                devicelist_tv_title.setVisibility(View.VISIBLE);//上面名称
                tipsBox.setVisibility(View.VISIBLE);
                devicelist_rl_back.setVisibility(View.VISIBLE);
                devicelist_rl_add.setVisibility(View.VISIBLE);//右上角的+
                rl_devicelist_viewPager.setVisibility(View.VISIBLE);
                devicelist_img_delete.setVisibility(View.VISIBLE);
                device_list_ll_no_device.setVisibility(View.GONE);
                devicelist_btn_in_or_howto_connect.setVisibility(View.VISIBLE);
                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.go_to_home));
                devicelist_tv_title_text.setText(activity.getString(R.string.device_list));

            }
        });
    }

    /**
     * Sets up the empty state, mirroring hasDevice. It shows the empty-state panel and zhezhao,
     * hides the list controls and the main button, labels the button with add_device and
     * re-enables the controls. Because the work is posted, these settings run after the call
     * returns, so view changes made right after noDevice() in initDevices or deleteDevice can be
     * overridden by them.
     */
    public void noDevice() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "device_list_;; device_list_;; noDevice");
                //隐藏
                devicelist_tv_title.setVisibility(View.INVISIBLE);
                tipsBox.setVisibility(View.INVISIBLE);
                devicelist_img_delete.setVisibility(View.INVISIBLE);
                devicelist_rl_back.setVisibility(View.INVISIBLE);
                devicelist_rl_add.setVisibility(View.INVISIBLE);//右上角的+
                rl_devicelist_viewPager.setVisibility(View.INVISIBLE);

                //显示
                devicelist_rl_add_no_device.setVisibility(View.VISIBLE);
                devicelist_img_wenhao.setVisibility(View.VISIBLE);
                devicelist_img_wenhao.setEnabled(true);
                devicelist_rl_add_no_device.setEnabled(true);
                devicelist_btn_in_or_howto_connect.setEnabled(true);
                zhezhao.setVisibility(View.VISIBLE);
                img_no_device.setVisibility(View.GONE);
                txt_title.setVisibility(View.GONE);
                devicelist_btn_in_or_howto_connect.setVisibility(View.GONE);
                device_list_ll_no_device.setVisibility(View.VISIBLE);

                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.add_device));
                devicelist_tv_title_text.setText(activity.getString(R.string.add_device));

            }
        });
    }

    /**
     * Shows the alias of currentDevice as the title and keeps AppCache.alia in step; an empty or
     * null alias falls back to the serial number. currentDevice must be set before this is called.
     */
    private void initText() {
        String alias = currentDevice.getAlias();
        AppCache.alia = alias;
        Log.i(TAG, "device_list_;; device_list_;; alias = " + alias);
        devicelist_tv_title.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(alias)) {
            String devsn = currentDevice.getDevsn();
            devicelist_tv_title.setText(devsn);
            Log.i(TAG, "device_list_;; device_list_;; devsn = " + devsn);
        } else {
            devicelist_tv_title.setText(alias);
        }
    }


    /**
     * Refreshes images and the dots before notifying the adapter, so instantiateItem and
     * onPageSelected index arrays that already match the list. The adapter and page listener are
     * built once and kept in fields; destroy clears them, so the next call builds fresh ones.
     */
    public void initViewPager() {
        //初始化要显示的views
        initDrawables();
        initTips(tipsBox);

        if (adapter == null) {
            adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // The page count reads the shared list live, so changes to
                    // BridgeService.devices show after the next notifyDataSetChanged.
                    return BridgeService.devices.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View v = (View) object;
                    container.removeView(v);
                }

                /**
                 * 集合内没有设备时不创建页面
                 */
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    if (BridgeService.devices.size() == 0) {
                        return null;
                    }
                    ImageView iv = new ImageView(activity);
                    // If images has no entry for this position, the exception skips both
                    // setImageResource and addView, and the view is returned without being added
                    // to the container.
                    try {
                        iv.setImageResource(images.get(position));
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        container.addView(iv);
                    } catch (Exception e) {

                    }

                    return iv;
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
                    // pages, which is how a deleted device's page disappears.
                    return POSITION_NONE;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            viewPager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();

        if (pagerListener == null) {
            pagerListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "device_list  onPageSelected: " + currentPage + "  " + tips.length);
                    // Any exception here is caught and ignored, leaving the rest of the update
                    // undone. Examples are tips being null after the list emptied, or an index
                    // past the end of tips.
                    try {
                        // The old dot is cleared before currentPage moves, so only the new page's
                        // dot ends up selected. Example: going from page 0 to page 2 turns tips[0]
                        // unselected and tips[2] selected, and currentPage becomes 2.
                        tips[currentPage].setBackgroundResource(R.drawable.shape_tip_no_selected);
                        currentPage = position;
                        tips[position].setBackgroundResource(R.drawable.shape_tip_selected);
                        if (BridgeService.devices == null) {
                            return;
                        }

                        // currentDevice follows the swipe, so the main and delete buttons act on
                        // the shown device. The title uses the alias, else the serial number, as
                        // in initText.
                        currentDevice = BridgeService.devices.get(position);
                        if (currentDevice == null) {
                            return;
                        }
                        Log.i(TAG, "device_list_;; device_list_;; onPageSelected currentDevice = " + currentDevice.toString());

                        String alias = currentDevice.getAlias();
                        AppCache.alia = alias;
                        if (TextUtils.isEmpty(alias)) {
                            String devsn = currentDevice.getDevsn();
                            devicelist_tv_title.setText(devsn);
                        } else {
                            devicelist_tv_title.setText(alias);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    //什么也不做
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    //什么也不做
                }
            };
        }

        // setCurrentItem then moves to currentPage, which was set before this call by initDevices,
        // deleteDevice or setCurrentPage.
        viewPager.addOnPageChangeListener(pagerListener);
        //显示当前页面
        viewPager.setCurrentItem(currentPage);
    }


    /**
     * 页面适配去对应的显示对应的背景图片
     */
    public void initDrawables() {
        // With a null or empty device list, images is left as it was; otherwise it is rebuilt with
        // one entry per device. A serial number that starts with UrlInfo.DEVICE_WHITE gets the
        // white background; any other value, including an empty one, gets the default background.
        if (BridgeService.devices != null && BridgeService.devices.size() > 0) {
            images.clear();
            for (int i = 0; i < BridgeService.devices.size(); i++) {
                String devsn = BridgeService.devices.get(i).getDevsn();
                if (!TextUtils.isEmpty(devsn) && devsn.startsWith(UrlInfo.DEVICE_WHITE)) {
                    images.add(R.drawable.two_device_bg_white);
                } else {
                    images.add(R.drawable.two_device_bg);
                }
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 初始化小圆点
     */
    public void initTips(LinearLayout tipsBox) {
        // Removes the old dots first so repeated calls don't stack them, then makes one dot per
        // device, with the dot at currentPage selected.
        tipsBox.removeAllViews();
        Log.d(TAG, "initTips: " + BridgeService.devices.size());
        if (BridgeService.devices == null) {
            return;
        }
        //载入整个圆点的容器
        //设置显示对应个数的圆点
        tips = new ImageView[BridgeService.devices.size()];
        Log.d(TAG, "device_list  initTips  length:   " + tips.length);
        for (int i = 0; i < tips.length; i++) {
            //使用View设置样式
            ImageView imageView = new ImageView(activity);
            // Dot size and both side margins scale with screen width against a 1080-pixel base. At
            // 1080 pixels wide a dot is 14 px with 28 px margins; at 720 pixels a dot is
            // round(9.33) = 9 px and each margin is round(18.67) = 19 px.
            int tipWidth = Math.round(AndroidUtil.getWidthPixels(activity) * 14.0F / 1080.0F);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(tipWidth, tipWidth));
            tips[i] = imageView;

            //当前页使用选中样式，其余使用未选中样式
            if (i == currentPage) {
                imageView.setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                imageView.setBackgroundResource(R.drawable.shape_tip_no_selected);
            }

            //params1 控制小圆点的间距
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(tipWidth, tipWidth));
            params1.leftMargin = Math.round(AndroidUtil.getWidthPixels(activity) * 28.0F / 1080.0F);
            params1.rightMargin = Math.round(AndroidUtil.getWidthPixels(activity) * 28.0F / 1080.0F);
            tipsBox.addView(imageView, params1);
        }
    }


    /**
     * Removes the device at currentPage from BridgeService.devices and saves the list. It then
     * either shows the next device at the same index or switches to the empty state, and finally
     * rebuilds images, dots and pages. Does nothing if the list is already empty.
     */
    public void deleteDevice() { //移除当前设备
        Log.i(TAG, "device_list_;;  111 deleteDevice currentPage = " + currentPage + " BridgeService.devices = " + BridgeService.devices.toString());
        if (BridgeService.devices.isEmpty()) {
            return;
        }
        // remove(int) drops the entry by index, so currentPage must be below the list size here.
        BridgeService.devices.remove(currentPage);

        //BridgeService.devices 本身是个ArrayList，克隆一个ArrayList然后将ArrayList里面的状态置0
        if (!BridgeService.devices.isEmpty()) {
            // Each remaining device is cloned, and clones with status 1 are set to 0 before this
            // list is saved under deviceList.
            ArrayList<Device> devices = new ArrayList<>();
            for (Device device : BridgeService.devices) {
                devices.add(device.clone());
            }

            for (Device dev : devices) {
                if (dev.getStatus() == 1) {
                    dev.setStatus(0);
                }
            }
            Log.i(TAG, "device_list_;;  refresh devices = " + devices.toString());
            SerializUtil.serializ(devices, activity, "deviceList");
        } else {
            SerializUtil.serializ(BridgeService.devices, activity, "deviceList");
        }

        //如果删除所有设备，然后把界面变成 没有设备
        if (BridgeService.devices.isEmpty()) {
            noDevice();//没有设备页面
            if (tips != null)
                tips = null;

        }
        Log.i(TAG, "device_list_;; currentPage = " + currentPage + " BridgeService.devices = " + BridgeService.devices.toString());
        //删除后显示当前位置的设备
        if (!BridgeService.devices.isEmpty()) {
            //设置显示的currentPage
            if (BridgeService.devices.size() == currentPage) {
                // When the removed device was the last one, the index steps back by one. Example:
                // with 3 devices and currentPage 2, removal leaves size 2, equal to currentPage,
                // so currentPage becomes 1 and the new last device is shown.
                currentPage = currentPage - 1;
            }
            currentDevice = BridgeService.devices.get(currentPage);
            if (currentDevice != null) {
                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.go_to_home));
                String alias = currentDevice.getAlias();
                AppCache.alia = alias;
                if (TextUtils.isEmpty(alias)) {
                    String devsn = currentDevice.getDevsn();
                    devicelist_tv_title.setText(devsn);
                } else {
                    devicelist_tv_title.setText(alias);
                }
            }

        } else {  //没有设备的时候
            // Empty case: hides zhezhao, re-enables the controls, hides the title and relabels the
            // main button with how_to_connect.
            zhezhao.setVisibility(View.INVISIBLE);//遮罩隐藏
            device_list_ll_no_device.setOnClickListener(this);
            devicelist_img_wenhao.setEnabled(true);
            devicelist_rl_add_no_device.setEnabled(true);
            devicelist_btn_in_or_howto_connect.setEnabled(true);

            devicelist_tv_title.setVisibility(View.INVISIBLE);
            devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.how_to_connect));
        }
        // images is trimmed at the updated currentPage before initDrawables runs; when devices
        // remain, initDrawables then rebuilds it in full from the list.
        images.remove(currentPage);
        initDrawables();
        initTips(tipsBox);
        Log.i(TAG, "device_list_;; onResume: 11 ");
        adapter.notifyDataSetChanged(); //让已删除的图像也跟着消失
        // Saves BridgeService.devices itself under deviceList, the same key written earlier in
        // this method.
        SerializUtil.serializ(BridgeService.devices, activity, "deviceList");
    }

    /**
     * 删除设备
     */
    private void showDeleteDialog() {
        // Confirming sends call 2014 to NativeCallerImpl with the current device id as a string;
        // this dialog itself changes no local list or view. currentDevice is read when OK is
        // tapped, not when the dialog opens.
        if (myDialog == null) {
            myDialog = new MyDialog(activity);
        }
        myDialog.createDialog(activity.getResources().getString(R.string.notice),
                activity.getResources().getString(R.string.sure_delete), true);
        myDialog.setOk(activity.getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
                listParams.add(currentDevice.getDevid() + "");
                NativeCallerImpl.getInstance().invokeNative(activity, 2014, listParams);
            }
        });
        myDialog.setCancle(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
    /**
     * Confirming sends call 2004 with AppCache.uid and then AppCache.sessionId, both as strings;
     * cancel only closes the dialog.
     */
    private void showLogoutDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(activity);
        }
        myDialog.createDialog(activity.getResources().getString(R.string.notice),
                activity.getResources().getString(R.string.sure_login_quit), true);
        myDialog.setOk(activity.getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
                listParams.add(AppCache.uid + "");
                listParams.add(AppCache.sessionId + "");
                NativeCallerImpl.getInstance().invokeNative(activity, 2004, listParams);

            }
        });
        myDialog.setCancle(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Dismisses and drops the dialog and forgets the adapter, page listener and dots; the
     * ViewPager keeps the adapter and listener already set on it. showDeleteDialog and
     * showLogoutDialog recreate the dialog if either is used afterwards.
     */
    public void destroy() {
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        if (pagerListener != null) {
            pagerListener = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (tips != null) {
            tips = null;
        }
    }
}
