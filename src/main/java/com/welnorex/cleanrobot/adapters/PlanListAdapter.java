/*
 * Shows the scheduled cleaning plans, one row each, with an on/off switch, a time and a summary of
 * repeat days. Tapping a switch works only while native code reports a connection. It flips the
 * plan's enable flag, saves the whole list to "planTimeFile", sends the change through
 * invokeNative, and recomputes the "firstPlan" preference from ActivityPlan.planTimes. removeItem
 * deletes a plan on the device and locally, then updates "firstPlan", or calls noPlan when nothing
 * is left.
 */
package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends BaseAdapter {
	private static final String TAG = "PlanListAdapter";
	private Context mContext;
	/**
	 * Shared by getView, the click handler and removeItem, so it points at whichever row was
	 * touched last.
	 */
	private PlanTime currentPlanTime;
	private ArrayList<PlanTime> mList = new ArrayList<>();
	/**
	 * Holds the new enable state between the click handler and modifyPlan, which reads it, so
	 * modifyPlan must run after the handler sets it.
	 */
	private boolean isChecked = true;
	private int mId;

	public PlanListAdapter(Context context, int id) {
		this.mContext = context;
		this.mId = id;
	}

	/**
	 * Copies the references into the adapter's own list but does not call notifyDataSetChanged, so
	 * the caller must refresh the view.
	 */
	public void changeData(ArrayList<PlanTime> list) {
		mList.clear();
		mList.addAll(list);
		Log.d(TAG, "changeData mList = " + mList);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Overwritten on every bind and click.
		currentPlanTime = mList.get(position);
		Log.e(TAG, "planTime = " + currentPlanTime.toString());

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);

			// 每个item中的控件
			holder.list_item_tv_repeat = convertView.findViewById(R.id.list_item_tv_repeat);
			holder.list_switchButton = convertView.findViewById(R.id.list_switchButton);
			holder.list_item_tv_time = convertView.findViewById(R.id.list_item_tv_time);
			holder.plan_list_item = convertView.findViewById(R.id.plan_list_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only 1 counts as enabled; any other value draws the row as off.
		if (currentPlanTime.getEnable() == 1) {
			isChecked = true;
			holder.list_switchButton.setImageResource(R.drawable.icon_black_pressed);
			holder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
			holder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
		} else {
			isChecked = false;
			holder.list_switchButton.setImageResource(R.drawable.icon_black_no_press);
			holder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
			holder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
		}

		final ViewHolder finalHolder = holder;
		holder.list_switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击开关，改变数据
				currentPlanTime = mList.get(position);
				// 更新时先判断网络状态
				if (NativeCaller.NetConnctStatus()) {
					// isChecked starts as the old state and each branch stores its opposite.
					isChecked = currentPlanTime.getEnable() == 1;
					
					if (isChecked) {
						finalHolder.list_switchButton.setImageResource(R.drawable.icon_black_no_press);
						finalHolder.list_item_tv_time
								.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
						finalHolder.list_item_tv_repeat
								.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
						isChecked = false;
						saveDataToCache(position, isChecked);
						Log.i(TAG, "onClick: ActivityPlan   isChecked = true" + position);
					} else {
						finalHolder.list_switchButton.setImageResource(R.drawable.icon_black_pressed);
						finalHolder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
						finalHolder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
						isChecked = true;
						saveDataToCache(position, isChecked);
						Log.i(TAG, "onClick: ActivityPlan2   isChecked = false" + position);
					}
					// Runs after saveDataToCache, so the plan and isChecked already hold the new
					// state.
					modifyPlan(currentPlanTime);

					// Takes the first enabled plan in ActivityPlan.planTimes and stores its time
					// as "HH:mm", for example 545 becomes "09:05". Each disabled plan before it
					// writes "", so "" remains when none is enabled. An empty list writes nothing.
					for (int i = 0; i < ActivityPlan.planTimes.size(); i++) {
						if (ActivityPlan.planTimes.get(i).getEnable() == 1) {
							int day_time_1 = ActivityPlan.planTimes.get(i).getDay_time();
							String firstPlanTime = String.format("%02d:%02d", day_time_1 / 60, day_time_1 % 60);
							SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", firstPlanTime);
							return;
						} else {
							SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
						}
					}
				} else {
					RobotToast.getInsance().show(mContext.getString(R.string.please_check_net));
				}
			}
		});

		String result = mContext.getString(R.string.clean_model_plan) + ",";

		// 重复执行
		if (currentPlanTime.getRepeat() == 1) {
			result = mContext.getString(R.string.clean_model_plan) + "," + mContext.getString(R.string.repeat) + " ";
		}

		// 七天全选且重复为1，为每天
		if (currentPlanTime.getWeekday() == 127 && currentPlanTime.getRepeat() == 1) {
			result = mContext.getString(R.string.clean_model_plan) + "," + mContext.getString(R.string.plan_daily);
		} else {
			// 按位判断周日到周六，1：执行，0：不执行
			for (int a = 0; a < 7; a++) {
				// 获取每一位的值，0或者1,把单个值传进来做判断。
				int value = currentPlanTime.getWeekday() >> a & 1;
				if (1 == value) {
					// a=0 表示星期日，a=1-6 表示星期一到星期六
					switch (a) {
					case 1:
						result = result + mContext.getString(R.string.week_1);
						break;
					case 2:
						result = result + mContext.getString(R.string.week_2);
						break;
					case 3:
						result = result + mContext.getString(R.string.week_3);
						break;
					case 4:
						result = result + mContext.getString(R.string.week_4);
						break;
					case 5:
						result = result + mContext.getString(R.string.week_5);
						break;
					case 6:
						result = result + mContext.getString(R.string.week_6);
						break;
					case 0:
						result = result + mContext.getString(R.string.week_7);
						break;
					default:
						break;
					}
				}
			}
		}

		holder.list_item_tv_repeat.setText(result);

		// Treated as a minute count, for example 1350 gives 22:30.
		int day_time = currentPlanTime.getDay_time();
		int hour = day_time / 60;
		int minute = day_time % 60;
		String date = String.format("%02d:%02d", hour, minute);
		holder.list_item_tv_time.setText(date);

		return convertView;
	}

	/**
	 * Updates the plan held in mList and rewrites the whole file, so the file always matches the
	 * adapter's list.
	 */
	private void saveDataToCache(int position, boolean isChecked) {
		Log.i(TAG, "ActivityPlan;;saveDataToCache: position" + position + " isEnable   " + isChecked);
		mList.get(position).setEnable(isChecked ? 1 : 0);
		SerializUtil.serializ(mList, mContext, "planTimeFile");
	}

	/**
	 * Parameters go in a fixed order: device id, order id, enable, permanent, time and weekday,
	 * all as strings, with the booleans as "true" or "false".
	 */
	private void modifyPlan(PlanTime planTime) {
		boolean enable = isChecked;
		boolean permanent = (planTime.getRepeat() == 1);
		Log.i(TAG, "modifyPlan: ActivityPlan    " + isChecked);
		// 更新一条预约信息
		List<String> listParams = NativeCallerImpl.getInstance().getListParams();
		listParams.add(AppCache.did + "");
		listParams.add(planTime.getOrderid() + "");
		listParams.add(enable + "");
		listParams.add(permanent + "");
		listParams.add(planTime.getDay_time() + "");
		listParams.add(planTime.getWeekday() + "");
		NativeCallerImpl.getInstance().invokeNative(mContext, 3018, listParams);
	}

	class ViewHolder {
		TextView list_item_tv_repeat;
		TextView list_item_tv_time;
		ImageView list_switchButton;
		RelativeLayout plan_list_item;
	}

	/**
	 * Deletes the plan at position on the device and from the list, then writes the file again.
	 */
	public void removeItem(int position) {
		currentPlanTime = mList.get(position);
		// 删除一条预约信息
		NativeCaller.UserDeletedeviceOrderRecord(AppCache.did, currentPlanTime.getOrderid());
		// Removes by object, through equals, not by position.
		mList.remove(currentPlanTime);
		SerializUtil.serializ(mList, mContext, "planTimeFile");
		notifyDataSetChanged();

		// Same scan as the click handler, but "" is written only once no enabled plan is found.
		// The scan reads ActivityPlan.planTimes, not this adapter's list.
		if (!mList.isEmpty()) {
			for (int i = 0; i < ActivityPlan.planTimes.size(); i++) {
				if (ActivityPlan.planTimes.get(i).getEnable() == 1) {
					int day_time_1 = ActivityPlan.planTimes.get(i).getDay_time();
					String firstPlanTime = String.format("%02d:%02d", day_time_1 / 60, day_time_1 % 60);
					SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", firstPlanTime);
					return;
				}
			}
			SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
		} else {
			((ActivityPlan) mContext).noPlan();
			SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
		}
	}
}
