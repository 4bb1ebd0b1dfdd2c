/*
 * Adds, toggles and deletes cleaning plans on the plans screen. After each step it checks the
 * robot's stored plan list through RobotSettings.state, and checks the next-plan label on the menu
 * through menuPlan, which finishes the plans screen and reopens it. Rows are addressed by list
 * position, so each step depends on the rows left by the previous one.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RobotSettings;

/** Plans: add one (time, weekdays, repeat), switch it off and on, delete it; the robot keeps them, the menu shows the next. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private static final String ROBOT = "CleanBot-23C7";
    private Launch phone;

    /** Back to the menu: the next plan it shows; then to the plans again. */
    private String menuPlan() throws Exception {
        // Must be called on the plans screen: finishing it reveals the menu, whose label is read
        // before the plans are reopened.
        phone.current().finish();
        phone.idle(300);
        String s = phone.text(R.id.home_menu_tv_show_plan);
        phone.click(R.id.ll_item_plan, 500);
        return s;
    }

    /** Adds a plan at this time on Monday and Friday, repeated. */
    private void add(int hour, int minute) throws Exception {
        phone.click(R.id.plan_btn_add, 500);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = d.findViewById(R.id.plan_time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        ViewGroup days = d.findViewById(R.id.plan_grid_days);
        ((CheckBox) days.getChildAt(1)).setChecked(true);
        ((CheckBox) days.getChildAt(5)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.plan_cb_repeat)).setChecked(true);
        // The positive button saves the plan, which is then sent to the robot.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(500);
    }

    /** Deletes the plan in this row of the list. */
    private void delete(int row) throws Exception {
        ListView list = phone.current().findViewById(R.id.plan_listview);
        // Calls the long-click listener directly, then confirms the delete dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        phone.idle(500);
    }

    private void switchFirst() throws Exception {
        ((ListView) phone.current().findViewById(R.id.plan_listview)).getChildAt(0).findViewById(R.id.list_switchButton).performClick();
        phone.idle(500);
    }

    @Test
    public void addSwitchOffAndOnDelete() throws Exception {
        phone = Users.atHome(ROBOT);
        phone.click(R.id.title_menu, 500);
        phone.click(R.id.ll_item_plan, 500);
        add(7, 30);
        assertTrue(phone.texts().contains("07:30"));
        // The state is the failure message. weekday 34 is 2^1 + 2^5 for the ticked positions 1 and
        // 5, and day_time 450 is 7*60+30 minutes for 07:30.
        assertTrue(RobotSettings.state(ROBOT), RobotSettings.state(ROBOT).contains(
                "plans=[{\"orderid\":1,\"enable\":1,\"repeat\":1,\"weekday\":34,\"day_time\":450}]"));
        assertEquals(phone.current().getString(R.string.home_reserved) + "07:30", menuPlan());

        switchFirst();
        assertTrue(RobotSettings.state(ROBOT).contains("\"enable\":0"));
        // A disabled plan leaves the menu label empty.
        assertEquals("", menuPlan());
        switchFirst();
        assertTrue(RobotSettings.state(ROBOT).contains("\"enable\":1"));

        add(8, 0); // the second row is drawn last; deleting the first removes the first
        delete(0);
        // Only the plan with orderid 2 is left, and the menu now shows 08:00.
        assertTrue(RobotSettings.state(ROBOT), RobotSettings.state(ROBOT).contains("plans=[{\"orderid\":2,"));
        assertEquals(phone.current().getString(R.string.home_reserved) + "08:00", menuPlan());
        delete(0);
        // With no plans left, the robot stores an empty list and the screen shows its no-plan
        // text.
        assertTrue(RobotSettings.state(ROBOT).contains("plans=[]"));
        assertTrue(phone.texts().contains(phone.current().getString(R.string.plan_no)));
        assertEquals("", menuPlan());
    }
}
