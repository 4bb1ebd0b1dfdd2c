/*
 * Shows a cleaning robot's list of cleaning records, grouped by month and then by day, with
 * totals, and lets the user delete older records. On start it draws the list last cached under
 * "historyMap", then sends native command 3005. The reply arrives in NetMessage, is parsed from
 * its "cleantask" array, written back to the cache and drawn again. calTimeAndArea rebuilds the
 * shared mapAll tree and the totals, and addViewYue turns mapAll into one inflated block per
 * month. Deletes go through removeItem, which sends command 3006 with a time range; deleteFlag,
 * set by the click handlers, tells the 3006 reply whether to query again or to clear the cache and
 * show the empty state.
 */
package com.welnorex.cleanrobot.ui.home.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.HistoryAdapter;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.views.HistoryDeletePopupWindow;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityHistory extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityHistory.class.getSimpleName();
    public ScrollView scrollView;
    public RelativeLayout history_rl_des;
    public TextView history_area;
    public TextView history_time;
    private LinearLayout ll_back;
    private RelativeLayout history_img_delete;
    public ImageView history_img_no;
    public TextView history_tv_no;
    public View history_line_yiny;
    public ImageView plan_bg;
    public TextView plan_tv_wifi_fail;
    public Button plan_btn_goon;
    private LayoutInflater layoutInflater = null;
    private LinearLayout layout = null;
    private RelativeLayout.LayoutParams linear_params = null;
    private Dialog dialogDele = null;
    private boolean isRefresh = false;
    private LinearLayout history_ll_dev = null;
    private View history_line_2 = null;
    private Activity activity;

    /**
     * Receiver for "robotclean.broadcast.action", registered in initViews and unregistered in
     * onDestroy. Its only effect is raising isRefresh. Because onPause clears the flag, only a
     * broadcast that arrives while the screen is paused makes the next onResume reload from the
     * cache.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The long extra is read and its value discarded; the intent must carry extras, or
            // getExtras returns nothing to read from.
            intent.getExtras().getLong("data");
            isRefresh = true;
        }
    };

    @Override
    protected void initViews() {
        Log.e(TAG, "initViews:  ActivityHistory");
        // Makes this activity the receiver of native replies, so the 3005 and 3006 answers reach
        // NetMessage below.
        BridgeService.setMessageCallbackInterface(this);
        layoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_history);
        init();
        if (linear_params == null)
            linear_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (layout == null)
            layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The vertical layout is the single child of scrollView. addViewYue empties and refills it
        // with one block per month, so it must exist before the cache is drawn on the next line.
        scrollView.addView(layout, linear_params);
        // Cached records are drawn first so the screen fills at once; the 3005 query that follows
        // replaces them when its reply comes in.
        initDataFromCache();
        getHistoryInfo();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("robotclean.broadcast.action");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the native message callback again each time it returns to the front.
        BridgeService.setMessageCallbackInterface(this);
        Log.e(TAG, "onResume: ActivityHistory");
        // True only when a broadcast arrived after the last onPause, so the stored list is read
        // and drawn again.
        if (isRefresh) {
            Log.e(TAG, "onResume: ======");
            initDataFromCache();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that a broadcast received while the screen was in front does not cause a
        // reload on the next resume.
        isRefresh = false;
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        history_img_delete.setOnClickListener(this);
        // The retry button sends the 3005 query again; timeOutHandler is what makes it visible.
        plan_btn_goon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.history_img_delete:
                showHistoryDeleteDialog();
                break;
            case R.id.plan_btn_goon:
                getHistoryInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void NetMessage(int rs_cmd, int rs_subcmd, String json, byte[] buf, int buflen) {
        super.NetMessage(rs_cmd, rs_subcmd, json, buf, buflen);
        switch (rs_cmd) {
            case 3005:
                // 查询设备历史清扫记录返回
                if (rsp.getResult() == 0) {
                    Log.d(TAG, "NetMessage QUERY_DEVICE_CLEANINFO rs_cmd = " + rs_cmd);
                    ArrayList<HistoryMapInfo> list = new ArrayList<HistoryMapInfo>();
                    try {
                        // If info or its "cleantask" array is missing, the resulting
                        // NullPointerException lands in the catch below and the empty state is
                        // shown.
                        JsonArray array = rsp.getInfo().getAsJsonArray("cleantask");
                        for (JsonElement element : array) {
                            JsonObject obj = element.getAsJsonObject();
                            // Each element is mapped onto HistoryMapInfo by Gson from its field
                            // names.
                            HistoryMapInfo cleanTask = new Gson().fromJson(obj, HistoryMapInfo.class);
                            list.add(cleanTask);
                        }
                        // The drawing touches views, so it is posted to the NativeCallerImpl
                        // handler. The Runnable captures the list, which the loop has already
                        // filled completely.
                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hasHistory();
                                calTimeAndArea(list);
                                addViewYue();
                            }
                        });
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NetMessage QUERY_DEVICE_CLEANINFO NullPointerException");
                        noHistory();
                    } finally {
                        // Runs on success and on the NullPointerException path, so the cache is
                        // always overwritten, with an empty list when parsing failed.
                        // initDataFromCache treats an empty cache the same as a missing one.
                        SerializUtil.serializ(list, this, "historyMap");
                    }
                }
                break;
            case 3006:
                if (rsp != null) {
                    if (rsp.getResult() == 0) {
                        Log.e(TAG, "NetMessage: HISTORY_RECORD_DELETE  deleteFlag = " + deleteFlag);
                        // deleteFlag is set by the delete click handlers. Flag 2 is a partial
                        // delete, so records are queried again and the dialog is closed. Flag 3
                        // means everything was deleted. Flag 1 only queries again.
                        if (deleteFlag == 1)
                            getHistoryInfo();
                        else if (deleteFlag == 2) {
                            getHistoryInfo();
                            if (mHistoryDeleteDialog != null)
                                mHistoryDeleteDialog.dismiss();
                        } else if (deleteFlag == 3) {
                            // After a full delete the cached list is removed rather than queried
                            // again, so the next initDataFromCache shows the empty state.
                            SerializUtil.deleteCacheFile(this, "historyMap");
                            noHistory();
                            if (mHistoryDeleteDialog != null)
                                mHistoryDeleteDialog.dismiss();
                        }
                        // Reset so that a later 3006 reply with no delete pending does nothing.
                        deleteFlag = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void init() {
        scrollView = findViewById(R.id.scrollView);
        history_area = findViewById(R.id.history_area);
        history_time = findViewById(R.id.history_time);
        ll_back = findViewById(R.id.ll_back);
        history_img_delete = findViewById(R.id.history_img_delete);
        history_img_no = findViewById(R.id.history_img_no);
        history_tv_no = findViewById(R.id.history_tv_no);
        history_line_yiny = findViewById(R.id.history_line_yiny);
        history_rl_des = findViewById(R.id.history_rl_des);
        // The totals row stays hidden until hasHistory shows it.
        history_rl_des.setVisibility(View.INVISIBLE);
        plan_tv_wifi_fail = findViewById(R.id.plan_tv_wifi_fail);
        plan_btn_goon = findViewById(R.id.plan_btn_goon);
        history_ll_dev = findViewById(R.id.history_ll_dev);
        history_line_2 = findViewById(R.id.history_line_2);
    }

    /**
     * 获取清扫记录
     */
    private void getHistoryInfo() {
        Log.d(TAG, "getHistoryInfo: 获取清扫记录");
        // Command 3005 takes no parameters; its answer comes back through NetMessage case 3005.
        NativeCallerImpl.getInstance().invokeNative(this, 3005, null);
    }

    ArrayList<HistoryMapInfo> cache;

    private void initDataFromCache() {
        Log.d(TAG, "initDataFromCache 111");
        // Reads the list that NetMessage stored under "historyMap"; the null check below covers a
        // cache that was never written.
        cache = (ArrayList<HistoryMapInfo>) SerializUtil.derializObject(this, "historyMap");
        if (cache != null && cache.size() > 0) {
            Log.d(TAG, "initDataFromCache 222");
            hasHistory();
            calTimeAndArea(cache);
            addViewYue();
        } else {
            Log.d(TAG, "initDataFromCache  noHistory ");
            noHistory();
        }
    }

    ArrayList<ArrayList<HistoryMapInfo>> mList;
    HistoryAdapter mHistoryAdapter;
    long start_time, end_time;
    int del_position;

    int tolTime = 0, tolArea = 0, delArea = 0, delTime = 0;
    /**
     * Groups records by a "yyyy-MM" key, then by day of month. The comparator orders by year and
     * then by month, both descending, so addViewYue walks the newest month first. Equal year and
     * month compare as 0, which TreeMap treats as the same key.
     */
    TreeMap<String, HashMap<Integer, ArrayList<HistoryMapInfo>>> mapAll =
            new TreeMap<String, HashMap<Integer, ArrayList<HistoryMapInfo>>>(
                    new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            if (o1 instanceof String && o2 instanceof String) {
                                String dt1 = (String) o1;
                                String dt2 = (String) o2;
                                int year1 = Integer.parseInt(dt1.substring(0, dt1.indexOf("-")));
                                int month1 = Integer.parseInt(dt1.substring(dt1.indexOf("-") + 1, dt1.length()));

                                // Both keys are cut at the dash position found in dt1. This relies
                                // on every key having the fixed "yyyy-MM" form built in
                                // calTimeAndArea.
                                int year2 = Integer.parseInt(dt2.substring(0, dt1.indexOf("-")));
                                int month2 = Integer.parseInt(dt2.substring(dt1.indexOf("-") + 1, dt1.length()));
                                // A larger year returns -1 and sorts first. With equal years,
                                // month 11 sorts before month 2.
                                if (year1 > year2)
                                    return -1;
                                else if (year1 < year2)
                                    return 1;
                                else if (year1 == year2) {
                                    if (month1 > month2)
                                        return -1;
                                    else if (month1 < month2)
                                        return 1;
                                }
                            }
                            return 0;
                        }
                    }

            );

    /**
     * 计算总时间和总面积
     */
    private void calTimeAndArea(ArrayList<HistoryMapInfo> infos) {
        // mapAll is shared and is rebuilt from scratch on every call, whether from the cache or
        // from a fresh 3005 reply, so it is cleared first.
        mapAll.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int tolT = 0;
        int tolA = 0;
        for (HistoryMapInfo historyMapInfo : infos) {
            // The total shown as time is the int sum of getCleanRate over all records; the area
            // total is the int sum of getTotalArea.
            tolT += historyMapInfo.getCleanRate();
            tolA += historyMapInfo.getTotalArea();
            long dayStart = historyMapInfo.getBeginTime();
            // getBeginTime is in seconds, so it is multiplied by 1000 for Date. The default time
            // zone of the device decides which day a record falls on.
            String sd = sdf.format(new Date(dayStart * 1000L));
            // For a "yyyy-MM-dd" string, monthDay holds "MM-dd", the key yearMonth holds "yyyy-MM",
            // and day is the parsed dd. Records are therefore grouped by year-month and then by
            // day of month.
            String monthDay = sd.substring(sd.indexOf("-") + 1, sd.length());
            String yearMonth = sd.substring(0, sd.lastIndexOf("-"));
            int day = Integer.parseInt(monthDay.substring(monthDay.indexOf("-") + 1, monthDay.length()));
            // The first record of a month creates both the month's map and the day's list. Later
            // records either start a new day list or are appended to an existing one.
            if (!mapAll.containsKey(yearMonth)) {//没有key
                HashMap<Integer, ArrayList<HistoryMapInfo>> map = new HashMap<>();
                ArrayList<HistoryMapInfo> listDay = new ArrayList<>();
                listDay.add(historyMapInfo);
                map.put(day, listDay);
                mapAll.put(yearMonth, map);
            } else {
                HashMap<Integer, ArrayList<HistoryMapInfo>> map = mapAll.get(yearMonth);
                if (!map.containsKey(day)) {
                    ArrayList<HistoryMapInfo> listDay = new ArrayList<>();
                    listDay.add(historyMapInfo);
                    map.put(day, listDay);
                } else {
                    map.get(day).add(historyMapInfo);
                }
                mapAll.put(yearMonth, map);
            }
        }
        // The fields keep the last totals; the local sums are what get displayed.
        tolTime = tolT;
        tolArea = tolA;
        Log.d(TAG, "calTimeAndArea: 计算完成");
        history_time.setText(tolT + "");
        // Area is scaled by 0.01 and formatted with one decimal and no required integer digit:
        // 1234 becomes 12.34 and shows as "12.3", while 50 gives ".5". Below 95 the value is under
        // 1.0 and has no leading digit, so "0" is prepended, giving "0.5"; an empty list gives
        // "0.0".
        String totalA = new DecimalFormat("#.0").format(tolA * 0.01);
        if (tolA < 95)
            history_area.setText("0" + totalA);
        else
            history_area.setText(totalA);
    }

    /**
     * 添加月view
     */
    private void addViewYue() {
        // Any exception while building stops the loop and is dropped, leaving only the month
        // blocks added before it.
        try {
            // Old month blocks are removed first, because this runs again after every cache load
            // and every 3005 reply.
            layout.removeAllViews();
            Log.d(TAG, "addViewYue: ");
            for (String yearMonth : mapAll.keySet()) {
                if (layoutInflater == null)
                    layoutInflater = LayoutInflater.from(this);
                View yueView = layoutInflater.inflate(R.layout.item_yue, null);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each month gets its own adapter holding that month's day lists, newest day
                // first, as ordered by mapToList.
                HistoryAdapter mHistoryAdapter = new HistoryAdapter(ActivityHistory.this);
                final ArrayList<ArrayList<HistoryMapInfo>> list = mapToList(mapAll.get(yearMonth));
                mHistoryAdapter.changeData(list);
                ListView listView = yueView.findViewById(R.id.history_listview);
                TextView textView = yueView.findViewById(R.id.history_line_yiny2);
                textView.setText(yearMonth);
                listView.setAdapter(mHistoryAdapter);
                //动态设置listview的高度
                setListViewHeightBasedOnChildren(listView);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Intent intent = new Intent(ActivityHistory.this, ActivityShare.class);
                        // A tap passes that day's records to ActivityShare as a parcelable list
                        // under "listDay". position indexes the same list the adapter was given.
                        intent.putParcelableArrayListExtra("listDay", list.get(position));
                        startActivity(intent);
                    }
                });
                //将 item_yue放入layout中
                layout.addView(yueView, linearParams);
            }
        } catch (Exception e) {
        }
    }

    private void noHistory() {
        // Posted to the NativeCallerImpl handler so the NetMessage paths can call it as well as
        // initDataFromCache. It hides the list, totals, dividers and delete button, and shows the
        // empty-state image and text.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "noHistory");
                history_img_no.setVisibility(View.VISIBLE);
                history_tv_no.setVisibility(View.VISIBLE);
                plan_btn_goon.setVisibility(View.INVISIBLE);
                plan_tv_wifi_fail.setVisibility(View.INVISIBLE);
                findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
                history_line_yiny.setVisibility(View.INVISIBLE);
                history_rl_des.setVisibility(View.INVISIBLE);
                history_img_delete.setVisibility(View.INVISIBLE);
                history_line_2.setVisibility(View.INVISIBLE);
                history_ll_dev.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The kind of delete pending, read and reset by the 3006 reply: 0 none, 2 partial, 3 all.
     */
    int deleteFlag = 0;

    private void showDeleteDialog(final long start_time, final long end_time, final int flag) {
        // Built on the first call; later calls only show it again.
        if (dialogDele == null) {
            dialogDele = new Dialog(this);
            dialogDele.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
            dialogDele.setContentView(R.layout.warn_reset_device);
            TextView dia_msg = dialogDele.findViewById(R.id.dialog_cp_tv_msg);
            dia_msg.setText(getResources().getText(R.string.sure_delete));
            dialogDele.setCanceledOnTouchOutside(true);
            Button btn_cancel = dialogDele.findViewById(R.id.dialog_cp_btn_cancel);
            Button btn_sure = dialogDele.findViewById(R.id.dialog_cp_btn_sure);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDele.dismiss();
                }
            });
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDele.dismiss();
                    // Confirm closes the dialog and sends the delete for the range.
                    removeItem(start_time, end_time);
                }
            });
        }
        dialogDele.show();
    }

    /**
     * 清除选择区间的数据
     */
    public void removeItem(long start_time, long end_time) {
        // The two formatted dates feed only the log lines below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒");
        Date start_date = new Date(start_time);
        Date end_date = new Date(end_time);
        String start_date1 = simpleDateFormat.format(start_date);
        String end_date1 = simpleDateFormat.format(end_date);
        Log.e(TAG, "removeItem: 2  startTime: " + start_date1 + "  , endTime: " + end_date1 + "  , flag= " + deleteFlag);
        Log.e(TAG, "removeItem: 2  start_time / 1000: " + (start_time / 1000) + "  , (int) (start_time / 1000): " + ((int) (start_time / 1000)));
        List<String> param = NativeCallerImpl.getInstance().getListParams();
        param.add("Time");
        // Times come in as milliseconds and go out, after the "Time" tag, as whole seconds cast to
        // int. A range of 0 to 5,000 ms is sent as "Time", "0", "5".
        param.add((int) (start_time / 1000) + "");
        param.add((int) (end_time / 1000) + "");
        // The outcome of command 3006 is handled in NetMessage according to deleteFlag.
        NativeCallerImpl.getInstance().invokeNative(this, 3006, param);
    }

    /**
     * 显示有清扫记录时的界面
     */
    private void hasHistory() {
        // Touches views directly, so callers run it on the UI thread, as initDataFromCache does,
        // or inside a posted Runnable, as NetMessage does.
        Log.d(TAG, "hasHistory");
        history_img_no.setVisibility(View.INVISIBLE);
        history_tv_no.setVisibility(View.INVISIBLE);
        plan_btn_goon.setVisibility(View.INVISIBLE);
        plan_tv_wifi_fail.setVisibility(View.INVISIBLE);
        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        history_line_yiny.setVisibility(View.VISIBLE);
        history_rl_des.setVisibility(View.VISIBLE);
        history_img_delete.setVisibility(View.VISIBLE);
        history_line_2.setVisibility(View.VISIBLE);
        history_ll_dev.setVisibility(View.VISIBLE);
    }

    /**
     *  * 解决 ScrollView 中嵌套 ListView 只显示最上上一个Item的问题
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Each row is built with getView and no recycled view, then measured; the sum becomes the
        // list's fixed height.
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The 0 arguments are MeasureSpec.UNSPECIFIED with size 0, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 100 px with a 2 px divider
        // give 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 将map按天从大到小排序存入list中
     */
    private ArrayList<ArrayList<HistoryMapInfo>> mapToList(Map<Integer, ArrayList<HistoryMapInfo>> map) {
        // Walks day numbers from 31 down to 1 and takes each day present in the map. Keys {3, 17,
        // 9} give the lists for 17, 9 and 3 in that order.
        ArrayList<ArrayList<HistoryMapInfo>> list = new ArrayList<>();
        for (int i = 31; i > 0; i--) {
            for (int j : map.keySet()) {
                if (j == i) {
                    list.add(map.get(j));
                    break;
                }
            }
        }
        return list;
    }

    private HistoryDeletePopupWindow historyDeletePopupWindow;

    /**
     * popwindow
     */
    public void showHistoryPopWindow() {
        // Builds a new popup on each call, with itemsOnClick handling its month and all entries.
        historyDeletePopupWindow = new HistoryDeletePopupWindow(ActivityHistory.this, itemsOnClick);
        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        history_img_delete.getLocationOnScreen(location);
        // The popup is placed just below the delete button. x matches the button; y is the
        // button's bottom plus 45/1920 of the screen height, which is 45 px on a 1920 px screen
        // and round(25.3125) = 25 px on a 1080 px one.
        for (int i = 0; i < 2; i++) {
            //显示在删除按钮的下方
            historyDeletePopupWindow
                    .showAtLocation((View) findViewById(R.id.history_img_delete),
                            Gravity.NO_GRAVITY, location[0],
                            location[1]
                                    + history_img_delete.getHeight()
                                    + Math.round(AndroidUtil
                                    .getHeightPixels(this) * 45f / 1920));
        }
    }

    private Dialog mHistoryDeleteDialog;
    private ArrayList<RadioButton> mCheckBoxList = new ArrayList<>();

    private void showHistoryDeleteDialog() {
        // Built once. The three radio buttons are added to mCheckBoxList in the order days, month,
        // all, and mOnClickListener relies on indexes 0, 1 and 2 following that order.
        if (mHistoryDeleteDialog == null) {
            mHistoryDeleteDialog = new Dialog(this);
            mHistoryDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mHistoryDeleteDialog.setContentView(R.layout.dialog_history_delete);
            // Touching outside does not close it; only cancel or a successful 3006 reply with flag
            // 2 or 3 does.
            mHistoryDeleteDialog.setCanceledOnTouchOutside(false);
            Button btnConfirm = mHistoryDeleteDialog.findViewById(R.id.dialog_btn_confirm);
            Button btnCancle = mHistoryDeleteDialog.findViewById(R.id.dialog_btn_cancle);
            RadioButton checkBoxDays = mHistoryDeleteDialog.findViewById(R.id.dialog_checkbox_del_days);
            RadioButton checkBoxMonth = mHistoryDeleteDialog.findViewById(R.id.dialog_checkbox_del_month);
            RadioButton checkBoxAll = mHistoryDeleteDialog.findViewById(R.id.dialog_checkbox_del_all);

            btnConfirm.setOnClickListener(mOnClickListener);
            btnCancle.setOnClickListener(mOnClickListener);

            mCheckBoxList.add(checkBoxDays);
            mCheckBoxList.add(checkBoxMonth);
            mCheckBoxList.add(checkBoxAll);
        }

        mHistoryDeleteDialog.show();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_btn_confirm:
                    // The first checked button chooses the range. If none is checked, nothing is
                    // sent and the dialog stays open.
                    for (int i = 0; i < 3; i++) {
                        if (mCheckBoxList.get(i).isChecked()) {
                            if (i == 0) { // delete 3 days data.
                                // The range runs from 0, the epoch, to three days before now in
                                // milliseconds, so every record older than that falls inside it.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DATE, -3);
                                long start_time = 0; //clean start time.
                                long end_time = calendar.getTime().getTime();
                                removeItem(start_time, end_time);
                                Log.e(TAG, "onClick:  history_delete_tv_    3 days ago    ----------");
                                // Flag 2 makes the 3006 reply query the records again and close
                                // this dialog.
                                deleteFlag = 2;
                            } else if (i == 1) { // delete month data
                                // Same as the three-day case, with the end moved back 30 days.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(new Date());
                                calendar.add(Calendar.DATE, -30); //30 days ago
                                long start_time = 0; //clean start time.
                                long end_time = calendar.getTime().getTime();
                                removeItem(start_time, end_time);
                                Log.e(TAG, "onClick:  history_delete_tv_month----------");
                                deleteFlag = 2;
                            } else if (i == 2) {
                                long start_time = 0; //clean start time.
                                // The end is the current time, so the range covers every record.
                                long end_time = System.currentTimeMillis();
                                Log.e(TAG, "onClick:  history_delete_tv_all----------");
                                removeItem(start_time, end_time);
                                // Flag 3 makes the reply delete the cache and show the empty state
                                // instead of querying again.
                                deleteFlag = 3;
                            }
                            break;
                        }
                    }
                    break;
                case R.id.dialog_btn_cancle:
                    if (null != mHistoryDeleteDialog)
                        mHistoryDeleteDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击更多按钮，显示三项点击事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before either choice. Each choice asks for confirmation through
            // showDeleteDialog and records its kind in deleteFlag.
            historyDeletePopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.history_delete_tv_month:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DATE, -30); //30 days ago
                    long start_time = 0; //clean start time.
                    long end_time = calendar.getTime().getTime();
                    // Records up to 30 days before now are chosen; the delete is sent only when
                    // the confirm button of that dialog is pressed.
                    showDeleteDialog(start_time, end_time, 2);
                    Log.e(TAG, "onClick:  history_delete_tv_month----------");
                    deleteFlag = 2;
                    break;
                case R.id.history_delete_tv_all:
                    long systemTime = System.currentTimeMillis();
                    Log.e(TAG, "onClick:  history_delete_tv_all----------");
                    showDeleteDialog(0, systemTime, 3);
                    deleteFlag = 3;
                    break;
                default:
                    break;
            }
        }
    };

    public void timeOutHandler() {
        // Shows the failure text and the retry button that sends 3005 again, and hides both the
        // empty state and the list. The delete button and the second divider keep their current
        // visibility.
        history_img_no.setVisibility(View.INVISIBLE);
        history_tv_no.setVisibility(View.INVISIBLE);
        plan_btn_goon.setVisibility(View.VISIBLE);
        plan_tv_wifi_fail.setVisibility(View.VISIBLE);
        findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
        history_line_yiny.setVisibility(View.INVISIBLE);
        history_rl_des.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ActivityHistory");
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(broadcastReceiver);
        isRefresh = false;
        // Open popups and dialogs are dismissed and their references dropped so none outlive the
        // activity.
        if (historyDeletePopupWindow != null) {
            historyDeletePopupWindow.dismiss();
            historyDeletePopupWindow = null;
        }
        if (mHistoryDeleteDialog != null) {
            mHistoryDeleteDialog.dismiss();
            mHistoryDeleteDialog = null;
        }
        if (dialogDele != null) {
            dialogDele.dismiss();
            dialogDele = null;
        }
        //处理内存泄露
        if (scrollView != null) {
            // The month blocks are detached and the references cleared so the views are not held
            // after destroy.
            scrollView.removeAllViews();
            scrollView = null;
        }
        layoutInflater = null;
    }

}
