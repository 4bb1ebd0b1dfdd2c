/*
 * Runs the older robot's home screen against a simulated robot, in the same way as the newer
 * screen's tests. Here the more-menu and power choices are popup windows read from the latest
 * popup, and button states are checked through the resource id each image was created from. The
 * map renderer is reached through the activity's mGlobalView.mRender. Touches take GL units,
 * mapped straight onto the view with no projection matrix; gl() turns metres into those units at
 * the first zoom.
 */
package com.welnorex.cleanrobot.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevo.glview.BaseView;
import com.mivevo.glview.GlobalView;
import com.mivevo.main.AreaMap;
import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Robot;

/** The older robot's home (ActivityHomeNew): status, cleaning in its modes, recharge, the map, walls and areas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeOldJobsTest {
    private Launch phone;
    private Robot robot;

    @Before
    public void atHome() throws Exception {
        phone = Users.atHome("CleanBot-16A2");
        robot = Robot.at("CleanBot-16A2");
        phone.idle(1000);
    }

    private View view(int id) {
        return phone.current().findViewById(id);
    }

    private String s(int id) {
        return phone.current().getString(id);
    }

    /**
     * Returns a view from the most recently shown popup, so a popup must have been opened just
     * before.
     */
    private View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private int image(View v) {
        // The resource id the drawable was inflated from, used to tell enabled images from
        // disabled ones.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Taps an item of the more-menu. */
    private void more(int item) throws Exception {
        phone.click(R.id.home_iv_more, 300);
        popup(item).performClick();
        phone.idle(1500);
    }

    /** Answers the confirm dialog on top. */
    private void confirm(String message) throws Exception {
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        phone.idle(1500);
    }

    /** Metres to GL units of the map at its first zoom (0.05 m cells). */
    private static float gl(float metres) {
        // For example, 1 m is 20 cells, then scaled by the screen resolution.
        return metres / 0.05f * BaseView.mScreenResolution;
    }

    /** Touches the map view at a point given in GL units. */
    private void touch(int action, float x, float y) {
        // Maps GL x from -1..1 onto 0..m, centres that square on the view, and flips y; the up
        // event is stamped 100 ms after the down.
        int m = GlobalView.mViewMaxOutLine;
        ((View) field(phone.current(), "mGlobalView")).dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_UP ? 100 : 0,
                action, (x + 1) * m / 2 - (m - GlobalView.mViewWidth) / 2f, (1 - y) * m / 2 - (m - GlobalView.mViewHeight) / 2f, 0));
    }

    private <T> T field(Object o, String... path) {
        for (String f : path) o = ReflectionHelpers.getField(o, f);
        return (T) o;
    }

    @Test
    public void statusShown() throws Exception {
        assertEquals(s(R.string.clean_auto), phone.text(R.id.home_tv_clean_mode));
        assertEquals(s(R.string.fault_robot_chaging_finish), phone.text(R.id.home_tv_warn));
        // Docked and full: the battery image is power_full.
        assertEquals(R.drawable.power_full, image(view(R.id.home_img_battery)));
        assertEquals(255, ((ImageView) view(R.id.home_iv_clean)).getImageAlpha()); // an enabled button's image is drawn
        assertEquals("00", phone.text(R.id.home_tv_clean_time));
        phone.click(R.id.home_iv_clean, 3000);
        assertEquals(String.format("%02d", robot.cleanTime), phone.text(R.id.home_tv_clean_time));
        assertTrue(robot.cleanSize > 0);
        assertEquals(new java.text.DecimalFormat("#.0").format(robot.cleanSize * 0.01), phone.text(R.id.home_tv_clean_area));
        // While cleaning, the warning row is exactly INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.home_rl_warn).getVisibility());
        phone.idle(9000); // the whole room is done: the robot heads home
        assertEquals(s(R.string.cleanok_go_home), phone.text(R.id.home_tv_warn));
        // Six more seconds bring the robot onto the dock, and the finished run leaves one record.
        phone.idle(6000);
        assertEquals(s(R.string.fault_robot_chaging), phone.text(R.id.home_tv_warn));
        assertEquals(1, robot.records.size());
    }

    @Test
    public void cleanStartedPausedStopped() throws Exception {
        phone.click(R.id.home_iv_clean, 1500);
        assertEquals(1, robot.workMode);
        assertEquals(s(R.string.pause), phone.text(R.id.home_tv_clean));
        // A second tap pauses the clean (mode 4).
        phone.click(R.id.home_iv_clean, 500);
        assertEquals(4, robot.workMode);
        assertEquals(s(R.string.start), phone.text(R.id.home_tv_clean));
        more(R.id.home_rl_more_mopping); // another mode ends the paused one
        assertEquals(36, robot.workMode);
        assertEquals(s(R.string.mopping), phone.text(R.id.home_tv_clean_mode));
        // The ended auto clean is the only record so far.
        assertEquals(1, robot.records.size());
        phone.click(R.id.home_iv_clean, 500);
        assertEquals(37, robot.workMode);
        phone.click(R.id.home_rl_img_menu, 300); // back: leaving the mode stops it
        // Leaving mopping asks with the mopping-specific exit message.
        confirm(s(R.string.dialog_exit_mode_mopping));
        assertEquals(0, robot.workMode);
        assertEquals(s(R.string.clean_auto), phone.text(R.id.home_tv_clean_mode));
        more(R.id.home_rl_more_corners);
        assertEquals(25, robot.workMode);
        assertEquals(s(R.string.corners), phone.text(R.id.home_tv_clean_mode));
        phone.click(R.id.home_iv_clean, 500); // in this mode the button stops
        assertEquals(0, robot.workMode);
        // Spot cleaning starts at once as mode 20.
        more(R.id.home_rl_more_puntual);
        assertEquals(20, robot.workMode);
        assertEquals(s(R.string.puntual), phone.text(R.id.home_tv_clean_mode));
    }

    @Test
    public void rechargeAndCancel() throws Exception {
        phone.click(R.id.home_iv_clean, 3000);
        phone.click(R.id.home_iv_charge, 300);
        confirm(s(R.string.dialog_charge));
        assertEquals(5, robot.workMode);
        // While heading home, the charge label switches to cancelling.
        assertEquals(s(R.string.pl_charge_cancel), phone.text(R.id.home_tv_charge));
        phone.click(R.id.home_iv_charge, 300);
        confirm(s(R.string.dialog_charge_canlce));
        assertEquals(0, robot.workMode);
        // After the cancel, the label goes back to charge.
        assertEquals(s(R.string.charge), phone.text(R.id.home_tv_charge));
        phone.click(R.id.home_iv_charge, 300);
        confirm(s(R.string.dialog_charge));
        phone.idle(4000);
        assertEquals(0f, robot.x, 0);
        assertEquals(s(R.string.fault_robot_chaging), phone.text(R.id.home_tv_warn));
    }

    @Test
    public void mapShown() throws Exception {
        // Two extra seconds before reading the renderer.
        phone.idle(2000);
        Object render = field(phone.current(), "mGlobalView", "mRender");
        byte[] grid = field(render, "mGridMap", "mMap");
        // 80 cells wide by 60 rows, stored row-major.
        assertEquals(80 * 60, grid.length);
        assertEquals(2, grid[45 * 80 + 55]); // the sofa
        assertEquals(1, grid[30 * 80 + 40]);
        // The charge base is drawn at the origin, facing π/2, before any cleaning.
        assertArrayEquals(new float[]{0, 0, (float) Math.PI / 2}, field(render, "mChargeBase", "mPose"), 1e-6f);
        phone.click(R.id.home_iv_clean, 4500);
        float[] pose = field(render, "mRobot", "mPose");
        assertEquals(robot.x, pose[0], 1e-4f);
        assertEquals(robot.y, pose[1], 1e-4f);
        int cleaned = 0; // the tracks and the path painted as cleaned floor
        for (byte c : (byte[]) field(render, "mGridMap", "mCover")) cleaned += c;
        // Each painted cover cell adds 1; expect four cells per unit of cleanSize, with a
        // tolerance of one cell per unit.
        assertEquals(robot.cleanSize * 4, cleaned, robot.cleanSize);
    }

    @Test
    public void wallAndAreaSaved() throws Exception {
        phone.click(R.id.home_button_mode_area, 500); // walls only while cleaning
        // Without a clean running, the tap only shows this toast.
        assertEquals(s(R.string.tip_auto_clean_firt_vwall), ShadowToast.getTextOfLatestToast());
        phone.click(R.id.home_iv_clean, 1500);
        phone.click(R.id.home_button_mode_area, 1500); // the clean pauses while the walls are edited
        assertEquals(s(R.string.wall_manager), phone.text(R.id.home_tv_clean_mode));
        // Editing walls pauses the clean (mode 4); saving sends the wall and resumes it (mode 1).
        assertEquals(4, robot.workMode);
        phone.click(R.id.home_iv_wall_add, 300);
        phone.click(R.id.home_iv_wall_save, 2000);
        assertEquals(s(R.string.vwall_mage_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, robot.workMode);
        assertEquals(1, robot.walls.size());
        Robot.Shape wall = robot.walls.get(0);
        // Wall ids start at 1000 or above.
        assertTrue(wall.id >= 1000);
        Object render = field(phone.current(), "mGlobalView", "mRender");
        // The same list object is read again later, when it holds the saved area instead of the
        // wall.
        List<AreaMap> shown = field(render, "mAreaMapList");
        assertEquals(wall.id, shown.get(0).getId());

        phone.click(R.id.home_iv_mode_area_choose, 2000); // area cleaning stops the clean and opens the area set-up
        // Area set-up stops the clean outright (mode 0).
        assertEquals(0, robot.workMode);
        assertEquals(s(R.string.area_set), phone.text(R.id.home_tv_clean_mode));
        phone.click(R.id.home_iv_wall_add, 300);
        // The pose is in GL units; points 0..1 and 4..5 are opposite corners, so their mean is the
        // centre.
        float[] p = shown.get(0).getPose(); // a new area starts off the room: the user drags it onto the floor
        touch(MotionEvent.ACTION_DOWN, (p[0] + p[4]) / 2, (p[1] + p[5]) / 2);
        // The drag target is given in metres and converted to GL units.
        touch(MotionEvent.ACTION_MOVE, gl(0.5f), gl(1.5f));
        touch(MotionEvent.ACTION_UP, gl(0.5f), gl(1.5f));
        phone.click(R.id.home_iv_wall_save, 2000);
        assertEquals(1, robot.areas.size());
        Robot.Shape area = robot.areas.get(0);
        // Saving switches the status to area cleaning, and the rendered list now holds the area's
        // id.
        assertEquals(s(R.string.area_clean), phone.text(R.id.home_tv_clean_mode));
        assertEquals(area.id, shown.get(0).getId());
        phone.click(R.id.home_iv_clean, 3000);
        // Starting the clean in area mode sends mode 30, and after three seconds the robot is
        // inside the area's box.
        assertEquals(30, robot.workMode);
        p = area.pts;
        assertTrue(robot.x > Math.min(p[0], p[4]) && robot.x < Math.max(p[0], p[4]));
        assertTrue(robot.y > Math.min(p[1], p[5]) && robot.y < Math.max(p[1], p[5]));
    }

    @Test
    public void navigationToAPoint() throws Exception {
        // Point navigation needs a target before the clean button does anything but toast.
        phone.click(R.id.home_button_mode_point, 1500);
        assertEquals(s(R.string.clean_navigation), phone.text(R.id.home_tv_clean_mode));
        phone.click(R.id.home_iv_clean, 300);
        assertEquals(s(R.string.toast_set_point), ShadowToast.getTextOfLatestToast());
        touch(MotionEvent.ACTION_DOWN, gl(1), gl(2)); // a tap on the map at (1 m, 2 m)
        touch(MotionEvent.ACTION_UP, gl(1), gl(2));
        phone.click(R.id.home_iv_clean, 2500);
        // Mode 7 with the tapped point; after 2.5 s the robot's y is within 0.5 m of 2.
        assertEquals(7, robot.workMode);
        assertArrayEquals(new float[]{1, 2}, robot.spot, 1e-3f);
        assertEquals(2, robot.y, 0.5f);
        phone.click(R.id.home_iv_clean, 500);
        // Tapping again gives mode 9; backing out then asks with the navigation exit message and
        // stops the robot.
        assertEquals(9, robot.workMode);
        phone.click(R.id.home_rl_img_menu, 300);
        confirm(s(R.string.dialog_exit_mode_nav));
        assertEquals(0, robot.workMode);
    }

    @Test
    public void settingsSentAndShownBack() throws Exception {
        phone.click(R.id.home_iv_eco, 300);
        // The powerful choice sends preference 3 and updates the eco label.
        popup(R.id.home_rl_pop_powerful).performClick();
        phone.idle(1500);
        assertEquals(3, robot.preference);
        assertEquals(s(R.string.powerful), phone.text(R.id.home_tv_eco));
        more(R.id.home_rl_more_twice); // turning twice-clean on asks first
        confirm(s(R.string.dialog_clean_twice));
        assertEquals(1, robot.repeat);
        // Reads the twice-clean image from the popup opened by more(), after the confirm.
        assertEquals(R.drawable.icon_more_twice_enable, image(popup(R.id.home_iv_more_twice)));
        // Tapping voice turns it off; its switch shows the disabled image.
        more(R.id.home_img_voice_btn);
        assertEquals(R.drawable.icon_switch_disable, image(popup(R.id.home_img_voice_btn)));
        more(R.id.home_rl_more_quiet);
        assertEquals(R.mipmap.quiet_disable, image(popup(R.id.home_iv_more_quiet)));
    }
}
