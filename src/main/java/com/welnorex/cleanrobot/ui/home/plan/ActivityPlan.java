/*
 * Manages the robot's cleaning schedule as a list of PlanTime entries held in the static planTimes
 * and saved to "planTimeFile". initViews loads the saved list and binds it through
 * PlanListAdapter; a tap or the add button opens showPlanDialog, which builds a plan from a time
 * picker, seven weekday boxes and a repeat box, keeps it in pending and sends request 3018. Only a
 * 3018 reply with result 0 makes NetMessage put that plan into the list, save the file, redraw and
 * store the first enabled plan's time for the menu. A long press removes a plan after the user
 * confirms.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.PlanListAdapter;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's scheduled cleanings, kept in "planTimeFile": the list (PlanListAdapter switches a
 * plan on and off), adding or editing one (tap; time, weekdays, repeat; request 3018) and
 * deleting one (long press).
 */
public class ActivityPlan extends BaseActivity {
    /** The plans shown; PlanListAdapter reads it for the first enabled plan. */
    public static ArrayList<PlanTime> planTimes = new ArrayList<>();
    /**
     * Built with the current device id, AppCache.did.
     */
    private PlanListAdapter adapter;
    private ListView plan_listview;
    private TextView plan_tv_no;
    /** The plan sent with 3018, stored at list position editing (-1 = added) when the robot accepts it. */
    private PlanTime pending;
    private int editing;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.wel_guide_v3_title);
        plan_listview = findViewById(R.id.plan_listview);
        plan_tv_no = findViewById(R.id.plan_tv_no);
        ArrayList<PlanTime> cache = (ArrayList<PlanTime>) SerializUtil.derializObject(this, "planTimeFile");
        // A missing file starts an empty list, so the code below never sees a null planTimes.
        planTimes = cache == null ? new ArrayList<>() : cache;
        adapter = new PlanListAdapter(this, AppCache.did);
        plan_listview.setAdapter(adapter);
        // Sets the adapter's data and shows the empty text if there are no plans yet.
        refresh();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.plan_btn_add).setOnClickListener(this);
        plan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPlanDialog(position);
            }
        });
        plan_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                askDelete(position);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.plan_btn_add) {
            showPlanDialog(-1);
        } else {
            finish();
        }
    }

    /**
     * Hands the current list to the adapter and redraws; the empty text shows only when there are
     * no plans and is hidden otherwise.
     */
    private void refresh() {
        adapter.changeData(planTimes);
        adapter.notifyDataSetChanged();
        if (planTimes.isEmpty()) {
            noPlan();
        } else {
            plan_tv_no.setVisibility(View.GONE);
        }
    }

    /** Shows the empty state. */
    public void noPlan() {
        plan_tv_no.setVisibility(View.VISIBLE);
    }

    /** Adds a plan (position -1) or edits the one at position; a saved plan is switched on. */
    private void showPlanDialog(int position) {
        // Inflated without a parent because the view goes into the AlertDialog.
        View view = getLayoutInflater().inflate(R.layout.dialog_plan, null);
        TimePicker time = view.findViewById(R.id.plan_time_picker);
        ViewGroup days = view.findViewById(R.id.plan_grid_days);
        CheckBox repeat = view.findViewById(R.id.plan_cb_repeat);
        time.setIs24HourView(true);
        if (position >= 0) {
            PlanTime plan = planTimes.get(position);
            // day_time counts minutes after midnight, e.g. 510 gives hour 8 and minute 30.
            time.setCurrentHour(plan.getDay_time() / 60);
            time.setCurrentMinute(plan.getDay_time() % 60);
            // weekday is a bit mask with bit i for the i-th box of plan_grid_days, e.g. 5 (binary
            // 101) checks boxes 0 and 2; the first seven children must be CheckBoxes.
            for (int i = 0; i < 7; i++) {
                ((CheckBox) days.getChildAt(i)).setChecked((plan.getWeekday() >> i & 1) == 1);
            }
            repeat.setChecked(plan.getRepeat() == 1);
        }
        new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the mask the same way: boxes 0 and 2 checked give 1 | 4 = 5.
                        int weekday = 0;
                        for (int i = 0; i < 7; i++) {
                            if (((CheckBox) days.getChildAt(i)).isChecked()) weekday |= 1 << i;
                        }
                        // A new plan takes the id after the highest one.
                        int orderid = 1;
                        // e.g. ids 1, 4 and 2 give 5; an empty list keeps 1.
                        for (PlanTime p : planTimes) orderid = Math.max(orderid, p.getOrderid() + 1);
                        // Editing keeps the edited plan's own id instead of a new one.
                        if (position >= 0) orderid = planTimes.get(position).getOrderid();
                        JsonObject plan = new JsonObject();
                        plan.addProperty("orderid", orderid);
                        plan.addProperty("enable", 1);
                        plan.addProperty("repeat", repeat.isChecked() ? 1 : 0);
                        plan.addProperty("weekday", weekday);
                        plan.addProperty("day_time", time.getCurrentHour() * 60 + time.getCurrentMinute());
                        // Gson maps the property names onto PlanTime's fields; enable is always 1
                        // here, so a saved plan comes back switched on.
                        pending = new Gson().fromJson(plan, PlanTime.class);
                        editing = position;
                        // did, orderid, enable, repeat weekly, day_time, weekday (as PlanListAdapter).
                        List<String> params = NativeCallerImpl.getInstance().getListParams();
                        params.add(AppCache.did + "");
                        params.add(orderid + "");
                        // enable is sent as the text "true" while the stored plan holds 1.
                        params.add("true");
                        params.add(repeat.isChecked() + "");
                        params.add(pending.getDay_time() + "");
                        params.add(weekday + "");
                        // planTimes is left as it is until the reply arrives.
                        NativeCallerImpl.getInstance().invokeNative(ActivityPlan.this, 3018, params);
                    }
                }).show();
    }

    private void askDelete(int position) {
        MyDialog dialog = new MyDialog(this);
        dialog.createDialog(getString(R.string.notice), getString(R.string.sure_delete), true);
        dialog.setOk(getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // planTimes and the adapter are changed at the same index so the two stay aligned.
                planTimes.remove(position);
                adapter.removeItem(position);
            }
        });
        dialog.setCancle(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The menu shows the time of the first enabled plan ("HH:MM", as PlanListAdapter stores it). */
    private void saveFirstPlan() {
        // Stays empty when no plan is enabled, so an old time is overwritten with nothing.
        String first = "";
        for (PlanTime p : planTimes) {
            if (p.getEnable() == 1) {
                // e.g. 510 minutes gives "08:30".
                first = String.format("%02d:%02d", p.getDay_time() / 60, p.getDay_time() % 60);
                break;
            }
        }
        SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", first);
    }

    /**
     * 3018 with result 0 stores the plan sent from the dialog. The switch in PlanListAdapter also
     * sends 3018, with nothing pending here.
     */
    @Override
    public void NetMessage(int msgType, int kind, String json, byte[] buf, int len) {
        super.NetMessage(msgType, kind, json, buf, len);
        // The reply arrives off the UI thread; pending and the result are read here and the list
        // is changed only inside runOnUiThread.
        if (msgType != 3018 || rsp == null || pending == null) return;
        PlanTime plan = pending;
        // Cleared before the result check, so a failed save also ends the wait.
        pending = null;
        int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != 0) {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                    return;
                }
                if (editing >= 0) {
                    // editing still holds the position chosen when the dialog was saved, or -1 for
                    // a new plan.
                    planTimes.set(editing, plan);
                } else {
                    planTimes.add(plan);
                }
                // Saved after the list changes; saveFirstPlan runs on the updated list, so the
                // menu time follows the new plans.
                SerializUtil.serializ(planTimes, ActivityPlan.this, "planTimeFile");
                refresh();
                saveFirstPlan();
            }
        });
    }
}
