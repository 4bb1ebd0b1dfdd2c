/*
 * Builds a small popup from the menu_clean_advance layout. preference_img_switch, advance_bg and
 * safe_bg send their clicks to the listener passed in, and two text views are exposed as public
 * fields. It is sized from the screen width at 522/1080 wide and 120/1080 tall, so 522 x 120 on a
 * 1080 px screen. It is focusable with a transparent background and closes when a touch is
 * released above preference_ll_advance.
 */
package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;

public class SelectPicPopupWindow extends PopupWindow {
	private static final String TAG = SelectPicPopupWindow.class.getSimpleName();
	private View mMenuView;
	private LinearLayout preference_ll_advance;
	public TextView preference_tv_save;
	public TextView preference_tv_high;
	public ImageView preference_img_switch;
	public RelativeLayout advance_bg;
	public RelativeLayout safe_bg;
	
	@SuppressWarnings("deprecation")
	public SelectPicPopupWindow(Activity context, View.OnClickListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.menu_clean_advance, null);
		
		preference_tv_save = mMenuView.findViewById(R.id.preference_tv_save);
		preference_tv_high = mMenuView.findViewById(R.id.preference_tv_high);
		preference_img_switch = mMenuView.findViewById(R.id.preference_img_switch);
		preference_img_switch.setOnClickListener(listener);
		advance_bg = mMenuView.findViewById(R.id.advance_bg);
		advance_bg.setOnClickListener(listener);
		safe_bg = mMenuView.findViewById(R.id.safe_bg);
		safe_bg.setOnClickListener(listener);
		// Kept as a field, though the touch handler below looks the same view up again on each
		// touch.
		preference_ll_advance = mMenuView.findViewById(R.id.preference_ll_advance);
		this.setContentView(mMenuView);
		Log.e(TAG, "acture width = " + AndroidUtil.getWidthPixels(context)
				* 622f / 1080f + " height = "
				+ AndroidUtil.getHeightPixels(context) * 166f / 1920f);
		this.setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 522f
				/ 1080f));
		this.setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 120f
				/ (1080f)));
		this.setFocusable(true);
		this.setAnimationStyle(-1);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the content area
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Consumes every touch that reaches the root and dismisses only on ACTION_UP above the
			// top of preference_ll_advance, so a press that starts above but ends below leaves the
			// window open.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.preference_ll_advance)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}

		});
	}

}
