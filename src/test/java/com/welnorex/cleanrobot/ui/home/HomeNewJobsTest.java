/*
 * Runs the newer robot's home screen against a simulated robot with the same device name. Each
 * test taps views through the Launch helper and advances the simulated clock with idle. It then
 * checks two things: what the robot recorded (work mode, records, areas, walls, settings) and what
 * the screen and its map renderer show. The renderer's private fields are read by following
 * field-name paths. Map taps are given in metres, projected through the renderer's current GL
 * matrix and turned into view pixels before being dispatched.
 */
package com.welnorex.cleanrobot.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevo.main.AreaMap;
import com.quadanex.drawmap.common.DrawMapApi;
import com.quadanex.drawmap.render.GlobalRender;
import com.quadanex.drawmap.view.GlobalView;
import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.bean.ModeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Robot;

/** The newer robot's home (ActivityHomeNew2): status, cleaning in its modes, recharge, the map, areas, spot, map reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNewJobsTest {
    /**
     * Drives the app; its click and idle calls move the simulated clock forward, so every wait in
     * a test is simulated time.
     */
    private Launch phone;
    /**
     * Simulated robot looked up by the same name the phone connects to, so its fields show what
     * the app sent.
     */
    private Robot robot;
    private DrawMapApi map;

    @Before
    public void atHome() throws Exception {
        // Each test starts with the phone on the home screen, where the robot is docked and
        // reports charging finished.
        phone = Users.atHome("CleanBot-23C7");
        robot = Robot.at("CleanBot-23C7");
        phone.idle(1000);
        // Read after the first idle, so this is the map API the screen holds once it has settled.
        map = ReflectionHelpers.getField(phone.current(), "mDrawMapApi");
    }

    private View view(int id) {
        return phone.current().findViewById(id);
    }

    private String s(int id) {
        return phone.current().getString(id);
    }

    /** Taps an item of a grid in the more-dialog (clean modes and settings, or the settings below). */
    private void more(int grid, int position) throws Exception {
        // Opens the more-dialog; the grid lookup that follows only works because that dialog is
        // now the latest one shown.
        phone.click(R.id.home_more_layout, 300);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(grid)).performItemClick(null, position, position);
        phone.idle(1500);
    }

    /** Answers the confirm dialog on top. */
    private void confirm(String message) throws Exception {
        // Checks the message before pressing OK, so the test fails instead of answering a
        // different dialog.
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        phone.idle(1500);
    }

    /** Touches the map at a point given in metres. */
    private void touch(int action, float x, float y) {
        // sr turns metres into GL units: metres over 0.05 m per cell, times the screen resolution
        // per cell. For example, 1 m is 20 cells.
        float sr = GlobalView.mScreenResolution / 0.05f, p[] = new float[4];
        // Projects the point with the renderer's current model-view-projection matrix; p[0] and
        // p[1] come out in clip units across the view's square outline.
        Matrix.multiplyMV(p, 0, GlobalRender.sMVPMatrix, 0, new float[]{x * sr, y * sr, 0, 1}, 0);
        int m = GlobalView.mViewMaxOutLine;
        // Maps clip x from -1..1 onto 0..m, then subtracts half of the amount by which the square
        // of side m exceeds the view, since that square is centred on the view; y is flipped
        // because screen y grows downward. For p=(0,0) this gives (width/2, height/2). An up event
        // is stamped 100 ms after its down.
        map.getGlobalView().dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_UP ? 100 : 0, action,
                (p[0] + 1) * m / 2 - (m - GlobalView.mViewWidth) / 2f, (1 - p[1]) * m / 2 - (m - GlobalView.mViewHeight) / 2f, 0));
    }

    /**
     * Starts at the GlobalView's mRender and follows each field name in turn; the cast is
     * unchecked, so a wrong T only fails where the caller uses the value.
     */
    private <T> T render(String... path) {
        Object o = ReflectionHelpers.getField(map.getGlobalView(), "mRender");
        for (String f : path) o = ReflectionHelpers.getField(o, f);
        return (T) o;
    }

    @Test
    public void statusShown() throws Exception {
        assertEquals(s(R.string.clean_auto), phone.text(R.id.home_status_text));
        assertEquals(s(R.string.fault_robot_chaging_finish), phone.text(R.id.home_tv_warn_tip));
        // Before any cleaning the time reads "00".
        assertEquals("00", phone.text(R.id.home_tv_time));
        phone.click(R.id.home_clean_layout, 3000);
        // Minutes are padded to two digits; for example, a cleanTime of 7 shows as "07".
        assertEquals(String.format("%02d", robot.cleanTime), phone.text(R.id.home_tv_time));
        assertTrue(robot.cleanSize > 0);
        // Area is cleanSize times 0.01 in "#.0" format; for example, 250 shows as "2.5".
        assertEquals(new java.text.DecimalFormat("#.0").format(robot.cleanSize * 0.01), phone.text(R.id.home_area_num_text));
        // While cleaning, the warning row must not be VISIBLE, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, view(R.id.home_rl_warn).getVisibility());
        // Nine more seconds let the robot finish the room.
        phone.idle(9000);
        assertEquals(s(R.string.cleanok_go_home), phone.text(R.id.home_tv_warn_tip));
    }

    @Test
    public void cleanStartedPausedStopped() throws Exception {
        // The first tap starts cleaning (mode 1) and the second pauses it (mode 4), and the button
        // label follows each step.
        phone.click(R.id.home_clean_layout, 1500);
        assertEquals(1, robot.workMode);
        assertEquals(s(R.string.pause), phone.text(R.id.home_clean_text));
        phone.click(R.id.home_clean_layout, 1500);
        assertEquals(4, robot.workMode);
        assertEquals(s(R.string.start), phone.text(R.id.home_clean_text));
        // Picking mopping while paused moves the robot straight to mode 36; tapping the clean
        // button in that mode gives 37.
        more(R.id.dialog_clean_mode_grid_view, 1); // mopping
        assertEquals(36, robot.workMode);
        assertEquals(s(R.string.mopping), phone.text(R.id.home_status_text));
        phone.click(R.id.home_clean_layout, 1500);
        assertEquals(37, robot.workMode);
        // Edge cleaning is mode 25, and tapping the clean button in it gives 27.
        more(R.id.dialog_clean_mode_grid_view, 2); // edge
        assertEquals(25, robot.workMode);
        assertEquals(s(R.string.corners), phone.text(R.id.home_status_text));
        phone.click(R.id.home_clean_layout, 1500);
        assertEquals(27, robot.workMode);
        phone.click(R.id.title_back, 300); // leaving the mode stops it
        // The exit dialog is confirmed without checking its message.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        phone.idle(1500);
        assertEquals(0, robot.workMode);
        assertEquals(s(R.string.clean_auto), phone.text(R.id.home_status_text));
        // One record for each mode that ran: the auto run ended by the mode switch, the mopping
        // run and the edge run.
        assertEquals(3, robot.records.size()); // auto, mopping, edge
        // Spiral mode is reached through the grid alone, with no tap on the clean button.
        more(R.id.dialog_clean_mode_grid_view, 3); // spiral
        assertEquals(20, robot.workMode);
        assertEquals(s(R.string.puntual), phone.text(R.id.home_status_text));
    }

    @Test
    public void rechargeAndCancel() throws Exception {
        phone.click(R.id.home_charge_layout, 300); // on the dock there is nothing to ask
        // Passes only if the latest dialog has no message view, that is, no confirm was raised by
        // a tap while docked.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_tv_msg));
        // Three seconds of cleaning take the robot off the dock, so the next recharge tap asks for
        // confirmation.
        phone.click(R.id.home_clean_layout, 3000);
        phone.click(R.id.home_charge_layout, 300);
        confirm(s(R.string.dialog_charge));
        assertEquals(5, robot.workMode);
        // While the robot is heading home, the same button asks to cancel, and confirming puts it
        // back to mode 0.
        phone.click(R.id.home_charge_layout, 300);
        confirm(s(R.string.dialog_charge_canlce));
        assertEquals(0, robot.workMode);
        phone.click(R.id.home_charge_layout, 300);
        confirm(s(R.string.dialog_charge));
        phone.idle(4000);
        // After four seconds the robot is back at x = 0, where the charge base sits.
        assertEquals(0f, robot.x, 0);
        assertEquals(s(R.string.fault_robot_chaging), phone.text(R.id.home_tv_warn_tip));
    }

    @Test
    public void mapShown() throws Exception {
        assertTrue(map.isMapInitialized());
        assertEquals(robot.mapHeadId, map.getMapHeadId());
        // Row-major cells 80 wide: index 45*80+55 is column 55 of row 45.
        byte[] grid = render("mGridMap", "mMap");
        assertEquals(2, grid[45 * 80 + 55]); // the sofa
        assertEquals(1, grid[30 * 80 + 40]);
        phone.click(R.id.home_clean_layout, 4500);
        float[] pose = render("mRobot", "mPose");
        // The rendered robot pose must follow the simulated robot's coordinates to within 1e-4.
        assertEquals(robot.x, pose[0], 1e-4f);
        assertEquals(robot.y, pose[1], 1e-4f);
        // The charge base sits at the origin, facing π/2.
        assertArrayEquals(new float[]{0, 0, (float) Math.PI / 2}, render("mChargeBase", "mPose"), 1e-6f);
        int cleaned = 0; // painted from the robot's poses
        // Each painted cover cell adds 1; the expected total is four cells per unit of cleanSize,
        // with a tolerance of one cell per unit.
        for (byte c : (byte[]) render("mGridMap", "mCover")) cleaned += c;
        assertEquals(robot.cleanSize * 4, cleaned, robot.cleanSize);
    }

    @Test
    public void areaSavedAndCleaned() throws Exception {
        // The area button puts the robot in mode 35 and shows the area set-up status.
        phone.click(R.id.home_area_image, 2500);
        assertEquals(35, robot.workMode);
        assertEquals(s(R.string.area_set), phone.text(R.id.home_status_text));
        phone.click(R.id.home_clean_layout, 300);
        phone.click(R.id.home_add_layout, 300);
        List<AreaMap> areas = render("mAreaMapList");
        // Corner x values are at p[3], p[5], p[7], p[9] and y values at p[4], p[6], p[8], p[10];
        // the average of the first and third corners is the area's centre.
        float[] p = map.getAreaData().get(0); // id, type, count, then the corners in metres
        touch(MotionEvent.ACTION_DOWN, (p[3] + p[7]) / 2, (p[4] + p[8]) / 2); // a new area starts off the floor: drag it on
        // Drags from the centre to (0.5 m, 1.5 m) and releases there.
        touch(MotionEvent.ACTION_MOVE, 0.5f, 1.5f);
        touch(MotionEvent.ACTION_UP, 0.5f, 1.5f);
        phone.click(R.id.home_save_layout, 2000);
        assertEquals(1, robot.areas.size());
        Robot.Shape area = robot.areas.get(0);
        // The saved area keeps the id the map gave it.
        assertEquals((int) p[0], area.id);
        assertEquals(1, map.getAreaNumber(false));
        phone.click(R.id.home_clean_layout, 3000);
        // Starting the clean with an area saved sends mode 30.
        assertEquals(30, robot.workMode);
        p = area.pts;
        // Area points are x,y pairs; pts[0..1] and pts[4..5] are opposite corners, and the robot
        // must be strictly inside their box.
        assertTrue(robot.x > Math.min(p[0], p[4]) && robot.x < Math.max(p[0], p[4]));
        assertTrue(robot.y > Math.min(p[1], p[5]) && robot.y < Math.max(p[1], p[5]));
    }

    @Test
    public void loadingDialogClosedWithTheScreen() throws Exception {
        // performClick without an idle, so the loading dialog is still showing when it is
        // captured.
        view(R.id.home_area_image).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        phone.current().finish();
        // idle(0) runs the pending main-looper work, so the finish takes effect and must close the
        // dialog.
        phone.idle(0);
        assertFalse(loading.isShowing());
    }

    @Test
    public void wallSaved() throws Exception {
        phone.click(R.id.home_clean_layout, 1500);
        phone.click(R.id.home_wall_image, 1500); // the clean pauses while the walls are edited
        assertEquals(4, robot.workMode);
        assertEquals(s(R.string.wall_set), phone.text(R.id.home_status_text));
        // Adds a wall where the screen places it by default and saves it unchanged.
        phone.click(R.id.home_add_layout, 300);
        phone.click(R.id.home_save_layout, 2000);
        assertEquals(1, robot.walls.size());
        List<AreaMap> walls = render("mWallMapList");
        // The rendered wall carries the id the robot stored.
        assertEquals(robot.walls.get(0).id, walls.get(0).getId());
        assertEquals(1, robot.workMode); // and goes on
    }

    @Test
    public void spotCleaning() throws Exception {
        // The spot button sets mode 14 and shows the navigation status.
        phone.click(R.id.home_spot_image, 2500);
        assertEquals(14, robot.workMode);
        assertEquals(s(R.string.clean_navigation), phone.text(R.id.home_status_text));
        // Tapping clean before a point is set only raises a toast.
        phone.click(R.id.home_clean_layout, 300);
        assertEquals(s(R.string.toast_set_point), ShadowToast.getTextOfLatestToast());
        // A tap at (1 m, 2 m) on the map picks the target.
        touch(MotionEvent.ACTION_DOWN, 1, 2);
        touch(MotionEvent.ACTION_UP, 1, 2);
        phone.click(R.id.home_clean_layout, 2500);
        // Mode 7 with the tapped spot sent; after 2.5 s the robot's y is within 0.5 m of the
        // target.
        assertEquals(7, robot.workMode);
        assertArrayEquals(new float[]{1, 2}, robot.spot, 1e-3f);
        assertEquals(2, robot.y, 0.5f);
        // Tapping again gives mode 9.
        phone.click(R.id.home_clean_layout, 1500);
        assertEquals(9, robot.workMode);
    }

    @Test
    public void clearMap() throws Exception {
        int id = robot.mapHeadId;
        // Item 0 of the settings grid is the map reset, which asks for confirmation first.
        more(R.id.dialog_setting_grid_view, 0);
        confirm(s(R.string.home_reset_map));
        assertEquals(s(R.string.reset_map_ok), ShadowToast.getTextOfLatestToast());
        // A reset map gets the next head id: the old id plus one.
        assertEquals(id + 1, map.getMapHeadId());
        // Every grid cell is cleared to 0.
        for (byte c : (byte[]) render("mGridMap", "mMap")) assertEquals(0, c);
        phone.click(R.id.home_area_image, 1000); // no map: no areas
        assertEquals(s(R.string.clean_complete_area), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSentAndShownBack() throws Exception {
        // The power popup's item 2 is expected to send preference 3 and show "powerful".
        phone.click(R.id.home_power_mode_layout, 300);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_power_mode_grid_view)).performItemClick(null, 2, 2);
        phone.idle(1500);
        assertEquals(3, robot.preference);
        assertEquals(s(R.string.powerful), phone.text(R.id.home_power_mode_text));
        // Later checks read this same list, so they see changes only if the screen updates it in
        // place.
        List<ModeInfo> modes = ReflectionHelpers.getField(phone.current(), "mCleanModeList");
        more(R.id.dialog_clean_mode_grid_view, 5); // turning twice-clean on asks first
        // After confirming, repeat is 1 and both item 5 (twice-clean) and item 4 (quiet hours)
        // show as enabled.
        confirm(s(R.string.dialog_clean_twice));
        assertEquals(1, robot.repeat);
        assertTrue(modes.get(5).isEnable());
        assertTrue(modes.get(4).isEnable());
        // Tapping item 4 again turns quiet hours off.
        more(R.id.dialog_clean_mode_grid_view, 4); // quiet hours off
        assertFalse(modes.get(4).isEnable());
        phone.click(R.id.home_more_layout, 300);
        // The voice switch is tapped inside the reopened more-dialog, and its image must then come
        // from icon_switch_disable.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_voice_switch_layout).performClick();
        phone.idle(1500);
        assertEquals(R.drawable.icon_switch_disable,
                shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.home_voice_switch_layout)).getDrawable()).getCreatedFromResId());
    }
}
