/*
 * Shows one day's cleaning records as rows, shares them as plain text, and deletes a single record
 * after the user confirms. initViews reads the records from the intent, titles the screen with the
 * date of the first one and builds the rows; a row's delete link goes through askDelete, which
 * remembers the record in deleting and sends request 3006. NetMessage acts on the 3006 reply only
 * while deleting is set: it drops the record from this day and from the saved "historyMap" list,
 * broadcasts its task id and either redraws the rows or closes.
 */
package com.welnorex.cleanrobot.ui.home.history;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.SerializUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day's cleaning records (extra "listDay" from ActivityHistory): start, duration and area of
 * each, sharing them as text, and deleting one (3006 by task id). After a delete the cached
 * records are rewritten and ActivityHistory is told to reload them.
 */
public class ActivityShare extends BaseActivity {
    /**
     * The title and the share text both take the date from element 0, so the list must hold at
     * least one record when the screen opens.
     */
    private ArrayList<HistoryMapInfo> listDay;
    private LinearLayout share_ll_list;
    /**
     * The record whose 3006 is awaited; null means none, and 3006 replies are then ignored. Only
     * one is tracked, so a second confirm before the reply replaces it.
     */
    private HistoryMapInfo deleting;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_share);
        listDay = getIntent().getParcelableArrayListExtra("listDay");
        share_ll_list = findViewById(R.id.share_ll_list);
        ((TextView) findViewById(R.id.tv_title)).setText(format("yyyy-MM-dd", listDay.get(0)));
        showRecords();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.share_btn_share).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.share_btn_share) {
            finish();
            return;
        }
        // The text is the day's header followed by one line per record in list order, built by
        // record(), the same text the rows show.
        StringBuilder text = new StringBuilder(getString(R.string.share_text, format("yyyy-MM-dd", listDay.get(0))));
        for (HistoryMapInfo info : listDay) text.append('\n').append(record(info));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    private static String format(String pattern, HistoryMapInfo info) {
        // beginTime is in seconds and Date takes milliseconds; the 1000L keeps the product a long,
        // e.g. 90 s becomes 90000 ms. The default time zone of the phone is used.
        return new SimpleDateFormat(pattern).format(new Date(info.getBeginTime() * 1000L));
    }

    /** Start, minutes cleaned and area (m2, the record holds 1/100 m2). */
    private String record(HistoryMapInfo info) {
        // Dividing by 100f keeps the fraction, e.g. a stored 1250 shows as 12.5; integer division
        // would give 12.
        return getString(R.string.share_record, format("HH:mm", info), info.getCleanRate(), info.getTotalArea() / 100f);
    }

    private void showRecords() {
        // Runs again after each delete, so the old rows must go first or the list would be
        // appended twice.
        share_ll_list.removeAllViews();
        for (HistoryMapInfo info : listDay) {
            View row = getLayoutInflater().inflate(R.layout.item_share, share_ll_list, false);
            ((TextView) row.findViewById(R.id.share_item_tv_info)).setText(record(info));
            row.findViewById(R.id.share_item_tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // info is this iteration's record, so each row's link deletes its own record.
                    askDelete(info);
                }
            });
            share_ll_list.addView(row);
        }
    }

    private void askDelete(HistoryMapInfo info) {
        MyDialog dialog = new MyDialog(this);
        dialog.createDialog(getString(R.string.notice), getString(R.string.sure_delete), true);
        dialog.setOk(getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = info;
                // Parameters go as name/value pairs: the key "TaskId" then the id as text.
                List<String> params = NativeCallerImpl.getInstance().getListParams();
                params.add("TaskId");
                params.add(info.getTaskId() + "");
                NativeCallerImpl.getInstance().invokeNative(ActivityShare.this, 3006, params);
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

    /**
     * 3006 with result 0: the record leaves this day, the "historyMap" cache and, through the
     * broadcast ActivityHistory listens to, the history screen. The last record gone closes this.
     */
    @Override
    public void NetMessage(int msgType, int kind, String json, byte[] buf, int len) {
        super.NetMessage(msgType, kind, json, buf, len);
        // Besides other message types, a reply without a parsed response or with no delete pending
        // is ignored.
        if (msgType != 3006 || rsp == null || deleting == null) return;
        HistoryMapInfo info = deleting;
        // Cleared before the result is checked, so a failed delete also ends the wait and the user
        // can try again.
        deleting = null;
        if (rsp.getResult() != 0) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // info is the same instance taken from listDay, so remove finds it.
                listDay.remove(info);
                ArrayList<HistoryMapInfo> all = (ArrayList<HistoryMapInfo>) SerializUtil.derializObject(ActivityShare.this, "historyMap");
                if (all != null) {
                    // Walks from the end so removing by index skips nothing; every cached record
                    // with this task id is dropped.
                    for (int i = all.size() - 1; i >= 0; i--) {
                        if (all.get(i).getTaskId() == info.getTaskId()) all.remove(i);
                    }
                    // The cache is rewritten only if it could be read; when it is missing it stays
                    // missing.
                    SerializUtil.serializ(all, ActivityShare.this, "historyMap");
                }
                // The task id goes as a long extra "data" on the action ActivityHistory listens
                // to.
                sendBroadcast(new Intent("robotclean.broadcast.action").putExtra("data", (long) info.getTaskId()));
                // With the last record gone the screen closes, since the title and share text need
                // a first record.
                if (listDay.isEmpty()) {
                    finish();
                } else {
                    showRecords();
                }
            }
        });
    }
}
