package com.welnorex.cleanrobot.ui.device_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Cloud;

/** The device list: the "no device" screen, one page per robot, opening a robot, deleting it, logging out. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Launch phone;

    private boolean shows(int id) {
        return phone.current().findViewById(id).isShown();
    }

    private String title() {
        return phone.text(R.id.devicelist_tv_title);
    }

    /** Taps the button, then OK in the confirm dialog it shows. */
    private void confirm(int button) throws Exception {
        phone.current().findViewById(button).performClick();
        // The OK button is looked up in the newest dialog, so the tapped button must have opened
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        phone.idle(1000);
    }

    @Test
    public void newAccountHasNoDevice() throws Exception {
        phone = Users.loggedIn("13800000001", "secret1");
        assertTrue(phone.current() instanceof ActivityDeviceList && shows(R.id.device_list_ll_no_device));
        assertFalse(shows(R.id.devicelist_viewPager));
    }

    @Test
    public void listAndOpenEachRobot() throws Exception {
        phone = Users.loggedIn("13800000001", "secret1", "CleanBot-16A2", "CleanBot-23C7");
        ViewPager pager = phone.current().findViewById(R.id.devicelist_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("CB16A2000001", title());
        phone.click(R.id.devicelist_btn_in_or_howto_connect, 1000);
        // Opening the first robot leads to ActivityHomeNew and a connected state.
        assertTrue(phone.current() instanceof ActivityHomeNew && AppCache.isConnected); // the robot took the 3015
        // Relaunching keeps the login, so after 5 s the device list is on top again with both
        // robots.
        phone = Launch.launch();
        phone.idle(5000);
        ((ViewPager) phone.current().findViewById(R.id.devicelist_viewPager)).setCurrentItem(1);
        assertEquals("SCLDS2300002", title());
        phone.click(R.id.devicelist_btn_in_or_howto_connect, 1000);
        // The second robot opens a different home screen from the first.
        assertTrue(phone.current() instanceof ActivityHomeNew2);
    }

    @Test
    public void controlRequestSentAgainAfterTimeout() throws Exception {
        phone = Users.atHome("CleanBot-16A2");
        // Clears the flag so that only a new answer to the resent request can set it again.
        AppCache.isConnected = false;
        NativeCallerImpl.getInstance().devCtrlTimeoutHandle(); // the 3015 went unanswered
        phone.idle(500);
        assertTrue(AppCache.isConnected);
    }

    @Test
    public void appUpdateOffered() throws Exception {
        Cloud.publishApp("1.1.0", false);
        phone = Users.loggedIn("13800000001", "secret1", "CleanBot-16A2");
        assertTrue(phone.texts().contains(phone.current().getString(R.string.has_new_version)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.my_dialog_btn_ok).performClick();
        // The optional update's OK closes the dialog and starts a VIEW intent whose URL ends in
        // the app's package name.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("pkgname=com.welnorex.cleanrobot"));
        // The forced version is seen only after the relaunch, which checks for updates again.
        Cloud.publishApp("1.2.0", true); // forced: the dialog stays
        phone = Launch.launch();
        phone.idle(5000);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(phone.current().getString(R.string.has_new_version),
                ((TextView) dialog.findViewById(R.id.dialog_kickout_tv_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_cp_btn_kik).performClick();
        // For a forced update the button leaves the dialog showing.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteRobot() throws Exception {
        phone = Users.loggedIn("13800000001", "secret1", "CleanBot-16A2");
        confirm(R.id.devicelist_img_delete);
        assertTrue(shows(R.id.device_list_ll_no_device));
        // After the relaunch the list must still be empty, so the delete took effect on the Cloud
        // side and not only on screen.
        phone = Launch.launch();
        phone.idle(5000);
        assertTrue(phone.current() instanceof ActivityDeviceList && shows(R.id.device_list_ll_no_device));
    }

    @Test
    public void logOut() throws Exception {
        phone = Users.loggedIn("13800000001", "secret1", "CleanBot-16A2");
        confirm(R.id.devicelist_rl_back);
        assertTrue(phone.current() instanceof ActivityWelcome);
        phone = Launch.launch();
        phone.idle(5000);
        // After logging out, a relaunch starts at the welcome screen rather than the device list.
        assertTrue(phone.current() instanceof ActivityWelcome);
    }
}
