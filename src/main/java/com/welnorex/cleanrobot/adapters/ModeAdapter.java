package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ModeInfo;

import java.util.List;

/**
 * Grid of modes: one cell per ModeInfo with its enabled or disabled image and its label. Some
 * lists use one image for both states, so an enabled cell also has a blue label.
 */
public class ModeAdapter extends BaseAdapter {
    private Context mContext;
    private List<ModeInfo> mList;

    public ModeAdapter(Context context, List<ModeInfo> list) {
        mContext = context;
        mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mode, parent, false);
        ModeInfo info = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.item_mode_iv)).setImageResource(
                info.isEnable() ? info.getEnableImageResId() : info.getDisableImageResId());
        TextView text = convertView.findViewById(R.id.item_mode_tv);
        text.setText(info.getTextResId());
        text.setTextColor(info.isEnable() ? 0xFF1E88E5 : 0xFF333333);
        return convertView;
    }
}
