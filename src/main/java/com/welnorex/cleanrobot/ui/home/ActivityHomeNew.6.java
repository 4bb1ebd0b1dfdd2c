package com.welnorex.cleanrobot.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;

/**
 * Home screen that shows robot faults and status in a warning bar. It is also the click listener
 * for the charge control and receives network change events.
 */
public class ActivityHomeNew extends BaseActivity implements View.OnClickListener , NetChangeBroadcast.NetEvent{
    /**
     * Reset to 0 by codes 502 and 518.
     */
    private int currentAutoCleanStatus = 0;
    public ImageView home_img_warn;
    private ImageView home_iv_charge;
    public Button btn_connect_again;
    public TextView home_tv_warn;
    private TextView home_tv_charge;
    public RelativeLayout home_rl_warn;

    /**
     * Public and static, so it is shared by every instance. handleWarn reads it for code 2101.
     */
    public static int mCurrentModel = 1;

    /**
     * Set to -1 by code 2101 when mCurrentModel is 6.
     */
    private int workStatus;
    private boolean isChargeFinished;

    /**
     * Shows a robot fault or status in the warning bar. faultType picks the group: 0, 1, 2 or 3.
     * Any other type only gets the common reset and the show/hide step. faultCode 0 hides the bar
     * and re-enables charge.
     */
    private void handleWarn(int faultType, int faultCode) {
        // The update is posted rather than run in place, so the views change only when the native
        // caller's handler runs it. Several calls take effect in the order they were posted.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every call first resets the icon to the warn icon and the background to
                // robot_tip. A case that sets neither keeps this pair, so the look of a code
                // depends only on its own case.
                home_img_warn.setImageResource(R.drawable.icon_warn);
                home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                if (faultCode == 0) {
                    // 工作中状态，不显示故障信息条
                    if (home_rl_warn.getVisibility() == View.VISIBLE) {
                        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the
                        // rest of the screen does not shift when it hides.
                        home_rl_warn.setVisibility(View.INVISIBLE);
                    }
                    // Alpha doubles as the enabled flag for the charge control. An alpha of 0.35
                    // always goes with a null listener, and 1 goes with this activity as listener.
                    // This check re-arms the click only when an earlier call dimmed it.
                    if (home_iv_charge.getAlpha() != 1) {
                        home_iv_charge.setAlpha(1);
                        home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                        home_tv_charge.setAlpha(1);
                    }
                } else {
                    home_rl_warn.setVisibility(View.VISIBLE);
                    home_tv_warn.setSingleLine(true);
                    home_tv_warn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    home_tv_warn.setFocusable(true);

                    // A limit of -1 repeats the marquee without end. Single line with MARQUEE
                    // ellipsize is needed for the scroll, and setSelected below starts it without
                    // the view holding focus.
                    home_tv_warn.setMarqueeRepeatLimit(-1);
                    home_tv_warn.setFocusableInTouchMode(true);
                    home_tv_warn.setSelected(true);
                }
                // This switch runs even when faultCode is 0, so a call with code 0 still restyles
                // the hidden bar. With faultType 0 it turns the background to robot_warn but sets
                // no text.
                switch (faultType) {
                case 0:
                    btn_connect_again.setVisibility(View.GONE);
                    home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                    // Only codes 100 to 200 inclusive set a message. Any other code under type 0
                    // leaves the previous text showing on a robot_warn bar.
                    if (faultCode >= 100 && faultCode <= 200) {
                        home_tv_warn.setText(getResources().getText(R.string.fault_give_back).toString() + " faultCode = " + faultCode);
                    }
                    break;
                case 1:
                    // Type 1 always hides the connect-again button. Codes that set robot_warn show
                    // as faults; the rest keep robot_tip from the reset above.
                    btn_connect_again.setVisibility(View.GONE);
                    switch (faultCode) {
                        case 500:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_lidar_time_out).toString());
                            break;
                        case 501:
                            home_tv_warn.setText(getResources().getText(R.string.fault_wheel_up).toString());
                            break;
                        case 502:
                            //低电量提醒
                            home_tv_warn.setText(getResources().getText(R.string.fault_low_start_battery).toString());
                            // Low battery at start resets currentAutoCleanStatus to 0; 518 is the
                            // only other code that does.
                            currentAutoCleanStatus = 0;
                            break;
                        case 503:
                            //灰尘盒不在位
                            home_tv_warn.setText(getResources().getText(R.string.fault_dustbox_not_exist).toString());
                            break;
                        case 504:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_geomagetism_struct).toString());
                            break;
                        case 505:
                            home_tv_warn.setText(getResources().getText(R.string.fault_start_dock_failed).toString());
                            break;
                        case 506:
                            home_tv_warn.setText(getResources().getText(R.string.fault_followe_ir_exception).toString());
                            break;
                        case 507:
                            // 定位失败提示
                            home_tv_warn.setText(getResources().getText(R.string.fault_relocalization_failed).toString());
                            break;
                        case 508:
                            //斜坡启动失败
                            home_tv_warn.setText(getResources().getText(R.string.fault_slope_start_failed).toString());
                            break;
                        case 509:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_cliff_ir_struct).toString());
                            break;
                        case 510:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_bumper_struct).toString());
                            break;
                        case 511:
                            home_tv_warn.setText(getResources().getText(R.string.fault_go_dock_failed).toString());
                            break;
                        case 512:
                            home_tv_warn.setText(getResources().getText(R.string.fault_put_machine_dock).toString());
                            break;
                        case 513:
                            home_tv_warn.setText(getResources().getText(R.string.fault_escape_failed).toString());
                            break;
                        case 514:
                            // 513 and 514 show the same message.
                            home_tv_warn.setText(getResources().getText(R.string.fault_escape_failed).toString());
                            break;
                        case 515:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_dock_clip_exception).toString());
                            break;
                        case 516:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_battery_tempature).toString());
                            break;
                        case 517:
                            home_tv_warn.setText(getResources().getText(R.string.fault_system_upgrade).toString());
                            break;
                        case 518:
                            home_tv_warn.setText(getResources().getText(R.string.fault_wait_charge_finish).toString());
                            currentAutoCleanStatus = 0;
                            break;
                        case 519:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_roll_brush_stall).toString());
                            break;
                        case 520:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getResources().getText(R.string.fault_side_brush_stall).toString());
                            break;
                        case 521:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_water_box_not_exist));
                            break;
                        case 522:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_mopping_not_exist));
                            break;
                        case 523:
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_warn));
                            home_img_warn.setImageResource(R.drawable.icon_warn);
                            home_tv_warn.setText(getString(R.string.fault_handppen_dust_box_full));
                            break;
                        // 2003 also arrives as faultType 2, and both paths show the same text.
                        // Unlike type 2, this path hides the connect-again button.
                        case 2003:
                            home_tv_warn.setText(getResources().getText(R.string.fault_low_power_plan_dis).toString());
                            break;
                        // An unlisted code keeps the last message, and the bar stays visible from
                        // the step above.
                        default:
                            break;
                    }
                    break;
                // Type 2 leaves the connect-again button as it was and only reacts to 2003.
                case 2:
                    if (faultCode == 2003) {
                        home_tv_warn.setText(getResources().getText(R.string.fault_low_power_plan_dis).toString());
                    }
                    break;
                // Type 3 codes are status tips with the gou1 icon on robot_tip. Every code here
                // except 2101 hides the connect-again button.
                case 3:
                    switch (faultCode) {
                        case 2100:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_broken_go_home).toString());
                            // This is the one state that relabels the charge text as a cancel
                            // while dimming it. 2101 sets the label back to charge.
                            setButtonDisable(true);
                            home_tv_charge.setText(R.string.pl_charge_cancel);
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            break;
                        case 2101:
                            // 2101 is the only code that shows the connect-again button,
                            // relabelled as cancel task and given focus.
                            btn_connect_again.setText(getResources().getText(R.string.cancel_task).toString());
                            btn_connect_again.setVisibility(View.VISIBLE);
                            btn_connect_again.requestFocus();
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.duandian_back).toString());
                            home_tv_charge.setText(R.string.charge);
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            setButtonDisable(false);
                            // mCurrentModel is static, so the last value written by any instance
                            // decides this. workStatus is reset only for model 6.
                            if (mCurrentModel == 6) {
                                workStatus = -1;
                            }
                            break;
                        case 2102:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.cleanok_go_home));
                            home_iv_charge.setAlpha(1);
                            home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                            home_tv_charge.setAlpha(1);
                            break;
                        case 2103:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.fault_robot_chaging));
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            // isChargeFinished stays false from 2103 until 2105 sets it true. No
                            // other code here touches it.
                            isChargeFinished = false;
                            break;
                        case 2104:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.charge));
                            home_iv_charge.setAlpha(1);
                            home_iv_charge.setOnClickListener(ActivityHomeNew.this);
                            home_tv_charge.setAlpha(1);
                            break;
                        case 2105:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            isChargeFinished = true;
                            break;
                        case 2106:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_broken_charging_wait).toString());
                            home_iv_charge.setAlpha(0.35f);
                            home_iv_charge.setOnClickListener(null);
                            home_tv_charge.setAlpha(0.35f);
                            break;
                        case 2107:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            // 2107 and 2108 leave the charge control as the previous call set it.
                            home_tv_warn.setText(getResources().getText(R.string.fault_global_appoint_clean).toString());
                            break;
                        case 2108:
                            if (btn_connect_again.getVisibility() == View.VISIBLE) {
                                btn_connect_again.setVisibility(View.GONE);
                            }
                            home_rl_warn.setBackgroundColor(getResources().getColor(R.color.robot_tip));
                            home_img_warn.setImageResource(R.drawable.icon_gou1);
                            home_tv_warn.setText(getResources().getText(R.string.fault_robot_relocalition_ing).toString());
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }
}
