package com.welnorex.cleanrobot;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import standin.Cloud;

/** Test steps a user takes often: agree on the first run, log in, open a robot from the device list. */
public class Users {

    /** Starts the app for a user who already has this account and these robots, and logs in by password. */
    public static Launch loggedIn(String account, String password, String... hotspots) throws Exception {
        Cloud.signUp(account, password, hotspots);
        Launch phone = welcome();
        ((EditText) phone.current().findViewById(R.id.login_psw_edt_account)).setText(account);
        ((EditText) phone.current().findViewById(R.id.login_psw_edt_psw)).setText(password);
        phone.click(R.id.fragment_psw_btn_login, 2500);
        return phone;
    }

    /** Starts the app for the first time and agrees to the privacy dialog: the login screens are on top. */
    public static Launch welcome() throws Exception {
        Launch phone = Launch.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        phone.idle(3000);
        return phone;
    }

    /** Logs in a user who has only the robot at this hotspot and opens its home screen. */
    public static Launch atHome(String hotspot) throws Exception {
        Launch phone = loggedIn("13800000001", "secret1", hotspot);
        phone.click(R.id.devicelist_btn_in_or_howto_connect, 1000);
        return phone;
    }
}
