/*
 * Menu screen for the cleaning robot app: it binds its views in initViews, wires clicks in
 * setListeners, and refreshes the texts in onResume from AppCache and the "firstPlan" entry saved
 * under "cleanRobot". Each menu row opens the history, settings, plan or help activity, and the
 * image area closes the menu. setMenuListeners uses the row fields that initMenuViews fills, so it
 * must run after initMenuViews.
 */
package com.welnorex.cleanrobot.ui.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home.help.ActivityProblem;
import com.welnorex.cleanrobot.ui.home.history.ActivityHistory;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

public class ActivityHomeNewMenu extends BaseActivity {

	private ImageView home_iv_back;
	public TextView menu_nichen;
	public TextView home_menu_tv_plan,home_menu_tv_record,home_menu_tv_setting,home_menu_tv_help;
	public TextView home_menu_tv_show_plan;
	private ImageView menu_img_logo;
	private RelativeLayout home_rl_img_menu;

	/**
	 * Starts empty and is read again on every resume, so it never keeps an old value.
	 */
	private String firstPlan = "";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_menu);

		menu_img_logo = findViewById(R.id.menu_img_logo);
		home_rl_img_menu = findViewById(R.id.home_rl_img_menu);
		home_iv_back = findViewById(R.id.home_iv_back);
		
		initMenuViews();

		// SCLDS2 devices use the white logo
		if(!TextUtils.isEmpty(AppCache.devsn) && AppCache.devsn.startsWith("SCLDS2")){
			menu_img_logo.setImageResource(R.drawable.logo_devicelist_white);
		}else{
			// A null or empty devsn lands here too, because isEmpty is checked before startsWith
			// is called.
			menu_img_logo.setImageResource(R.drawable.logo_devicelist);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading this on every resume, not just at creation, means a plan saved on another screen
		// shows up when the user comes back.
		firstPlan = SharedPreferenceUtil.getFromCache(ActivityHomeNewMenu.this,
				"cleanRobot", "firstPlan");
		// A missing or empty entry clears the line. For example, a stored value X shows as the
		// home_reserved text followed directly by X, with no separator.
		if(!TextUtils.isEmpty(firstPlan)){
			home_menu_tv_show_plan.setText(getString(R.string.home_reserved)+firstPlan);
		}else{
			home_menu_tv_show_plan.setText("");
		}
		
		menu_nichen.setText(AppCache.alia);
		home_menu_tv_plan.setText(getString(R.string.wel_guide_v3_title));
		home_menu_tv_record.setText(getString(R.string.history_title));
		home_menu_tv_setting.setText(getString(R.string.title_setting));
		home_menu_tv_help.setText(getString(R.string.help));
	}

	@Override
	protected void setListeners() {
		// The image area is handled in onClick, where it closes this menu.
		home_rl_img_menu.setOnClickListener(this);

		setMenuListeners();
	}

	@Override
	public void onClick(View v) {
		// Any view id not listed here is ignored.
		switch (v.getId()) {
		case R.id.home_rl_img_menu:
			finish();
			break;
		case R.id.ll_item_history:
			startActivity(new Intent(ActivityHomeNewMenu.this,ActivityHistory.class));
			break;
		case R.id.ll_item_setting:
			startActivity(new Intent(ActivityHomeNewMenu.this,ActivityMenuSetting.class));
			break;
		case R.id.ll_item_plan:
			startActivity(new Intent(ActivityHomeNewMenu.this,ActivityPlan.class));
			break;
		case R.id.ll_item_howto_use:
			startActivity(new Intent(ActivityHomeNewMenu.this,ActivityProblem.class));
			break;
		default:
			break;
		}
	}
	
	public RelativeLayout ll_item_history;
	public RelativeLayout ll_item_plan;	
	public RelativeLayout ll_item_setting;
	public RelativeLayout ll_item_howto_use;

	/**
	 * The nickname and plan lines are cleared here and filled later by onResume.
	 */
	public void initMenuViews() {
		ll_item_history = findViewById(R.id.ll_item_history);
		ll_item_setting = findViewById(R.id.ll_item_setting);
		ll_item_plan = findViewById(R.id.ll_item_plan);
		ll_item_howto_use = findViewById(R.id.ll_item_howto_use);
		menu_nichen = findViewById(R.id.menu_nichen);
		home_menu_tv_plan = findViewById(R.id.home_menu_tv_plan);
		home_menu_tv_record = findViewById(R.id.home_menu_tv_record);
		home_menu_tv_setting = findViewById(R.id.home_menu_tv_setting);
		home_menu_tv_help = findViewById(R.id.home_menu_tv_help);
		home_menu_tv_show_plan = findViewById(R.id.home_menu_tv_show_plan);

		menu_nichen.setText("");
		home_menu_tv_show_plan.setText("");

		home_menu_tv_plan.setText(getString(R.string.wel_guide_v3_title));
		home_menu_tv_record.setText(getString(R.string.history_title));
		home_menu_tv_setting.setText(getString(R.string.title_setting));
		home_menu_tv_help.setText(getString(R.string.help));
	}
	
	/**
	 * Every row shares the single onClick switch, so a new row needs both a listener here and a
	 * case there.
	 */
	private void setMenuListeners() {
		ll_item_history.setOnClickListener(this);
		ll_item_setting.setOnClickListener(this);
		ll_item_plan.setOnClickListener(this);
		ll_item_howto_use.setOnClickListener(this);
	}
}
