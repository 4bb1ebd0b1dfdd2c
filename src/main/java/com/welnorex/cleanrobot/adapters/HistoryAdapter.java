package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Days of one month of cleaning history: each row is one day's records with the date, the number of
 * cleanings, the minutes and the area (m2, kept in 1/100 m2) of that day.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ArrayList<HistoryMapInfo>> mList = new ArrayList<>();

    public HistoryAdapter(Context context) {
        mContext = context;
    }

    /** Copies the days; the caller sets or refreshes the adapter afterwards. */
    public void changeData(ArrayList<ArrayList<HistoryMapInfo>> list) {
        mList.clear();
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false);
        ArrayList<HistoryMapInfo> day = mList.get(position);
        int time = 0, area = 0;
        for (HistoryMapInfo info : day) {
            time += info.getCleanRate();
            area += info.getTotalArea();
        }
        // beginTime is in epoch seconds, as in ActivityHistory.
        ((TextView) convertView.findViewById(R.id.item_history_tv_date)).setText(new SimpleDateFormat("MM-dd")
                .format(new Date(day.get(0).getBeginTime() * 1000L)));
        ((TextView) convertView.findViewById(R.id.item_history_tv_info)).setText(mContext.getString(
                R.string.history_day_summary, day.size(), time, String.format(Locale.US, "%.1f", area / 100f)));
        return convertView;
    }
}
