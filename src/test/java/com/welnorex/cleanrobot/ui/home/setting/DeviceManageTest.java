/*
 * Drives the robot settings screen through the shared Launch helper and checks two things: what
 * the screen shows, and the record RobotSettings.state keeps, a space-separated key=value string.
 * Each test reaches the screen through open, or through the same three menu taps, and then acts on
 * switches, dialogs and the volume bar. After each step it idles so that replies can arrive. ok
 * confirms the newest dialog and told matches the newest toast, and each test assigns its own
 * phone.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import standin.RobotSettings;

/** The robot's settings screen: each setting goes to the robot and what the robot holds is shown. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
    /**
     * The newer robot. open taps title_menu for this name and home_rl_img_menu for any other name,
     * because the two homes have different menu buttons.
     */
    private static final String ROBOT = "CleanBot-23C7";
    private Launch phone;

    /**
     * Clicks the given button in the dialog shown last, then idles 500 ms so the reply is handled
     * before the next assertion.
     */
    private void ok(int button) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        phone.idle(500);
    }

    /**
     * Uses endsWith, so a toast that adds text in front of the resource string still counts.
     */
    private boolean told(int message) {
        return ShadowToast.getTextOfLatestToast().endsWith(phone.current().getString(message));
    }

    /** Opens the settings of the robot at this hotspot from its home's menu. */
    private void open(String robot) throws Exception {
        // Each tap idles 500 ms, so the next screen is showing before the following id is looked
        // up on it.
        phone = Users.atHome(robot);
        phone.click(robot.equals(ROBOT) ? R.id.title_menu : R.id.home_rl_img_menu, 500);
        phone.click(R.id.ll_item_setting, 500);
        phone.click(R.id.menu_setting_tv_device, 500);
    }

    /** Seconds the robot's clock shown on the screen is ahead of the phone's. */
    private long clockAhead() throws Exception {
        // The 1.5 s wait lets the robot's time reach the label before it is read.
        phone.idle(1500);
        // Parses the label in the phone's default zone and divides the millisecond gap by 1000,
        // which truncates toward zero. A clock 754.6 s behind gives -754600 / 1000 = -754.
        return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(phone.text(R.id.deveiceman_tv_time)).getTime()
                - System.currentTimeMillis()) / 1000;
    }

    @Test
    public void settingsGoToTheRobot() throws Exception {
        open(ROBOT);
        phone.click(R.id.deviceman_rl_nichen, 500);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_cp_et_msg)).setText("Kitchen");
        // Confirming the name dialog sends the alias; the label is then read back from the screen.
        d.findViewById(R.id.dialog_cp_btn_sure_email_warn).performClick();
        phone.idle(500);
        assertEquals("Kitchen", phone.text(R.id.deviceman_nichen));
        SeekBar volume = phone.current().findViewById(R.id.deviceman_seekbar);
        // Progress 6 is set here, and the record asserted below holds volume=7 for it.
        volume.setProgress(6);
        // setProgress never calls onStopTrackingTouch, so the listener is called by hand, as at
        // the end of a drag, to make the value go out.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        phone.idle(500);
        // This is the voice switch: afterwards the bar is disabled and the record shows voice=0.
        phone.click(R.id.center_img_nicheng_go, 500);
        assertFalse(volume.isEnabled());
        phone.click(R.id.deviceman_img_wurao, 500);
        phone.click(R.id.center_img_broken_clean, 500);
        phone.click(R.id.deviceman_iv_memory_map, 500);
        // The prefix checks every field in the robot's own order. Each switch tapped once went to
        // 0, and the message argument prints the whole record if the prefix differs.
        assertTrue(RobotSettings.state(ROBOT), RobotSettings.state(ROBOT).startsWith(
                "alias=Kitchen version=2.3.1 voice=0 volume=7 broken=0 quiet=0 historyMap=0"));
        phone.click(R.id.deviceman_img_wurao, 500); // quiet hours on: asked first
        ok(R.id.my_dialog_btn_ok);
        assertTrue(RobotSettings.state(ROBOT).contains("quiet=1"));
        phone.current().finish(); // back again: the switches show what the robot holds
        phone.idle(300);
        phone.click(R.id.menu_setting_tv_device, 500);
        // Compares by resource id: with broken=0 the broken-clean switch must show
        // icon_black_no_press after the screen is reopened.
        ImageView broken = phone.current().findViewById(R.id.center_img_broken_clean);
        assertEquals(R.drawable.icon_black_no_press, shadowOf(broken.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clockSyncAndFirmwareVersionOfAnOlderRobot() throws Exception {
        open("CleanBot-16A2");
        // The older robot's clock starts 754 s behind the phone's. The delta of 3 s allows for
        // time passing while the test runs.
        assertEquals(-754, clockAhead(), 3);
        // Tapping the time row and confirming sets the robot's clock. The screen is then reopened
        // so the time is read afresh.
        phone.click(R.id.deviceman_divice_upgrade_time, 500);
        ok(R.id.my_dialog_btn_ok);
        phone.current().finish();
        phone.idle(300);
        phone.click(R.id.menu_setting_tv_device, 500);
        assertEquals(0, clockAhead(), 3);
        // The label shows the robot's own firmware, 1.6.2, which is below every newer version the
        // app knows.
        assertEquals("1.6.2", phone.text(R.id.deviceman_tv_version_name));
        phone.click(R.id.deviceman_divice_upgrade, 500); // no new firmware
        assertTrue(told(R.string.the_latest_version));
        // firmware before 2.0.0 keeps no map, before 2.1.0 has no auto-upgrade
        assertFalse(phone.current().findViewById(R.id.deviceman_rl_memory_map).isShown());
        assertFalse(phone.current().findViewById(R.id.deviceman_rl_auto_upgrade_layout).isShown());
    }

    @Test
    public void firmwareUpgrade() throws Exception {
        // Opens the settings by hand instead of through open, so that 2.4.0 is published before
        // the settings screen first loads.
        phone = Users.atHome(ROBOT);
        RobotSettings.publish(ROBOT, "2.4.0");
        phone.click(R.id.title_menu, 500);
        phone.click(R.id.ll_item_setting, 500);
        phone.click(R.id.menu_setting_tv_device, 500);
        phone.click(R.id.deviceman_divice_upgrade, 500);
        // The upgrade dialog has its own ok button, distinct from my_dialog_btn_ok.
        ok(R.id.dialog_upgrade_btn_ok);
        phone.idle(46000); // the robot installs and restarts; the app asks again after 45 s
        assertTrue(told(R.string.update_success));
        // After a successful upgrade the app is back on the device list.
        assertTrue(phone.current() instanceof ActivityDeviceList);
        assertTrue(RobotSettings.state(ROBOT).contains("version=2.4.0"));
    }

    @Test
    public void autoUpgradeResetAndCalibration() throws Exception {
        open(ROBOT);
        // Auto-upgrade starts on; one tap sends autoUpgrade=0.
        phone.click(R.id.deviceman_img_auto_upgrade, 500);
        assertTrue(RobotSettings.state(ROBOT).contains("autoUpgrade=0"));
        phone.click(R.id.center_img_nicheng_go, 500);
        // Reset restores voice=1 and volume=10, which undoes the voice tap just before it.
        phone.click(R.id.deveiceman_rl_reset_setting, 500);
        ok(R.id.my_dialog_btn_ok);
        phone.idle(1000);
        assertTrue(told(R.string.reset_ok));
        assertTrue(RobotSettings.state(ROBOT).contains("voice=1 volume=10"));
        // Calibration asks twice: first a confirmation, then a notice whose button leads back to
        // the device list.
        phone.click(R.id.deviceman_rl_divice_zero, 500);
        ok(R.id.my_dialog_btn_ok);
        ok(R.id.dialog_cp_btn_kik); // "the robot restarts"
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }
}
