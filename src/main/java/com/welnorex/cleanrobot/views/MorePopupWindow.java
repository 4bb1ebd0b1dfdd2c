/*
 * Builds the larger options popup from the more_popwindow layout and looks up its rows and icons
 * into public fields. Nine of those views send their clicks to the single listener passed in,
 * which gets the clicked view to tell them apart. The window is as wide as the screen and two
 * thirds of the screen width tall. It is focusable with a transparent background, and a touch
 * released above the top of preference_ll_advance closes it.
 */
package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.ModeAdapter;
import com.welnorex.cleanrobot.bean.ModeInfo;

import java.util.List;

public class MorePopupWindow extends PopupWindow {
	private static final String TAG = MorePopupWindow.class.getSimpleName();
	private List<ModeInfo> datas;
	private ModeAdapter moreGridAdapter;
	private View mMenuView;
	public RelativeLayout home_rl_more_quiet;
	public RelativeLayout home_rl_more_loc;
	public RelativeLayout home_rl_more_update;
	public ImageView home_img_voice_btn;
	public ImageView home_iv_more_quiet;
	public ImageView more_iv_new_version;
	public ImageView home_iv_more_twice;
	public RelativeLayout home_rl_more_manual;
	public RelativeLayout home_rl_more_twice;
	public RelativeLayout home_rl_more_corners;
	public RelativeLayout home_rl_more_puntual;
	private GridView more_gridview;
	public RelativeLayout home_rl_more_mopping;

	@SuppressWarnings("deprecation")
	public MorePopupWindow(Activity context, View.OnClickListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout parameters on the layout's root are not applied; the
		// popup sets its own size below.
		mMenuView = inflater.inflate(R.layout.more_popwindow, null);

		home_rl_more_quiet = mMenuView
				.findViewById(R.id.home_rl_more_quiet);
		home_rl_more_loc = mMenuView
				.findViewById(R.id.home_rl_more_loc);
		home_rl_more_update = mMenuView
				.findViewById(R.id.home_rl_more_update);
		home_img_voice_btn = mMenuView
				.findViewById(R.id.home_img_voice_btn);
		// These image views, and home_iv_more_twice below, are looked up but given no listener;
		// callers reach them through the public fields.
		home_iv_more_quiet = mMenuView
				.findViewById(R.id.home_iv_more_quiet);
		more_iv_new_version = mMenuView
				.findViewById(R.id.more_iv_new_version);

		home_rl_more_quiet.setOnClickListener(listener);
		home_rl_more_loc.setOnClickListener(listener);
		home_rl_more_update.setOnClickListener(listener);
		home_img_voice_btn.setOnClickListener(listener);

		home_iv_more_twice = mMenuView
				.findViewById(R.id.home_iv_more_twice);
		home_rl_more_manual = mMenuView
				.findViewById(R.id.home_rl_more_manual);
		home_rl_more_twice = mMenuView
				.findViewById(R.id.home_rl_more_twice);
		home_rl_more_corners = mMenuView
				.findViewById(R.id.home_rl_more_corners);
		home_rl_more_puntual = mMenuView
				.findViewById(R.id.home_rl_more_puntual);
		home_rl_more_mopping = mMenuView
				.findViewById(R.id.home_rl_more_mopping);

		home_rl_more_manual.setOnClickListener(listener);
		home_rl_more_twice.setOnClickListener(listener);
		home_rl_more_corners.setOnClickListener(listener);
		home_rl_more_puntual.setOnClickListener(listener);
		home_rl_more_mopping.setOnClickListener(listener);
		this.setContentView(mMenuView);
		Log.e(TAG, "acture width = " + AndroidUtil.getWidthPixels(context)
				* 622f / 1080f + " height = "
				+ AndroidUtil.getHeightPixels(context) * 166f / 1920f);
		// 1080/1080 keeps the full screen width, and the height is 720/1080 of the width, not of
		// the height. A 1080 px wide screen gets 1080 x 720, and a 720 px one gets 720 x 480.
		this.setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 1080f
				/ 1080f));
		this.setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 720f
				/ (1080f)));
		this.setFocusable(true);
		// -1 selects the platform's default popup animation.
		this.setAnimationStyle(-1);
		// A fully transparent drawable gives the window a background without painting over what
		// lies behind it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the content area
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The view is looked up again on every touch. Its top is relative to its own
				// parent while the touch y is relative to the root, so the two line up when it is
				// a direct child of the root.
				int height = mMenuView.findViewById(R.id.preference_ll_advance)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches the root is consumed, including those below the line
				// that do not dismiss.
				return true;
			}

		});
	}

}
