package com.welnorex.cleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Sessions;

/** Session events the base screen handles: kicked out, session expired, robot taken over by another user. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {
    /**
     * This hotspot name picks the robot that Users.atHome signs up and opens.
     */
    private static final String ROBOT = "CleanBot-23C7";
    private Launch phone;

    /** The dialog shown last is showing and has this button; the user presses it. */
    private void press(int button) throws Exception {
        // Only the dialog shown last is checked, so the event's dialog must be the newest one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        phone.idle(800);
    }

    @Test
    public void loginOnAnotherPhoneKicksThisOneOut() throws Exception {
        phone = Users.atHome(ROBOT);
        // The same account that Users.atHome logs in, so this phone is the one pushed out.
        Sessions.loginElsewhere("13800000001");
        phone.idle(500);
        press(R.id.dialog_cp_btn_kik);
        assertTrue(phone.current() instanceof ActivityWelcome);
    }

    @Test
    public void expiredSessionLeadsToLogin() throws Exception {
        phone = Users.atHome(ROBOT);
        phone.click(R.id.title_menu, 500);
        phone.click(R.id.ll_item_setting, 500);
        // The session expires while the settings screen is open; the next request made by tapping
        // the user entry is the one that meets it.
        Sessions.expire("13800000001");
        phone.click(R.id.menu_setting_tv_user, 800);
        assertEquals(phone.current().getString(R.string.expired_login_again), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof ActivityWelcome);
    }

    @Test
    public void robotTakenOverLeadsToTheDeviceList() throws Exception {
        phone = Users.atHome(ROBOT);
        // The robot is taken over by someone else; unlike the two cases above, the user stays
        // logged in and goes back to the device list.
        Sessions.takeOver(ROBOT);
        phone.idle(500);
        press(R.id.dialog_cp_btn_sure);
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }
}
