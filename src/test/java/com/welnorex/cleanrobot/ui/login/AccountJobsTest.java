/*
 * Exercises the login and registration screens against Cloud: accounts are seeded with
 * Cloud.signUp and sent codes are read with Cloud.lastCode. Each test starts from Users.welcome,
 * Users.loggedIn or Launch.launch and types into fields directly. Results are judged by the
 * current activity and by told, which accepts a message shown as text on screen or as the latest
 * toast. refused also checks through Cloud.nextDue that a refused click queued no request.
 */
package com.welnorex.cleanrobot.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;

/** The account jobs: register, log in by password (and auto-login) or by code, forgotten password, input checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Launch phone;

    private void type(int id, String text) {
        ((EditText) phone.current().findViewById(id)).setText(text);
    }

    /** The screen shows this message (a tip on the screen, or the latest toast). */
    private boolean told(int message) {
        // Compared exactly: a toast with any extra text does not count.
        String s = phone.current().getString(message);
        return phone.texts().contains(s) || s.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills account and password on the password page and taps login; callers check where the app
     * went.
     */
    private void logIn(String account, String password) throws Exception {
        type(R.id.login_psw_edt_account, account);
        type(R.id.login_psw_edt_psw, password);
        phone.click(R.id.fragment_psw_btn_login, 500);
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        phone = Users.welcome();
        phone.click(R.id.login_psw_tv_register, 500);
        type(R.id.register_psw_edt_account, "13900000002");
        // The code is requested before Cloud.lastCode is read, so it holds the one sent to this
        // number.
        phone.click(R.id.register_psw_txt_get_code, 500);
        type(R.id.register_psw_edt_code, Cloud.lastCode());
        type(R.id.register_login_psw_edt_psw, "pass123");
        type(R.id.register_login_psw_edt_psw_again, "pass123");
        phone.click(R.id.register_psw_btn, 500);
        // Registering goes back to welcome instead of logging in, so the new account is then used
        // through logIn.
        assertTrue(phone.current() instanceof ActivityWelcome && told(R.string.register_success));
        logIn("13900000002", "pass123");
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }

    @Test
    public void existingAccountCannotRegister() throws Exception {
        // The account exists before the app starts, so merely asking for a code already reports
        // user_already_exists.
        Cloud.signUp("ann@example.com", "annpass1");
        phone = Users.welcome();
        phone.click(R.id.login_psw_tv_register, 500);
        type(R.id.register_psw_edt_account, "ann@example.com");
        phone.click(R.id.register_psw_txt_get_code, 500);
        assertTrue(told(R.string.user_already_exists));
    }

    @Test
    public void passwordLoginThenAutoLoginAtNextStart() throws Exception {
        phone = Users.loggedIn("13800000001", "secret1");
        assertTrue(phone.current() instanceof ActivityDeviceList);
        // A new launch on the same app state: within 5 s it reaches the device list without any
        // typing.
        phone = Launch.launch();
        phone.idle(5000);
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsTold() throws Exception {
        Cloud.signUp("13800000001", "secret1");
        phone = Users.welcome();
        // Right account, wrong password.
        logIn("13800000001", "secret2");
        assertTrue(told(R.string.error_psw));
        // An unknown number: the app stays on welcome.
        logIn("13800000009", "secret1");
        assertTrue(phone.current() instanceof ActivityWelcome && told(R.string.user_not_exists));
    }

    @Test
    public void codeLogin() throws Exception {
        Cloud.signUp("13800000001", "secret1");
        phone = Users.welcome();
        ((ViewGroup) phone.current().findViewById(R.id.welcome_tl_2)).getChildAt(1).performClick();
        type(R.id.login_code_edt_account, "13800000001");
        // A code typed before any code was requested gives error_code_not_exist.
        type(R.id.login_code_edt_code, "123456");
        phone.click(R.id.fragment_find_psw_btn_code, 500);
        assertTrue(told(R.string.error_code_not_exist));
        phone.click(R.id.login_code_txt_get_code, 500);
        String code = Cloud.lastCode();
        // Picks a code that surely differs from the real one: 000000, or 111111 when the sent code
        // is itself 000000.
        type(R.id.login_code_edt_code, code.equals("000000") ? "111111" : "000000");
        phone.click(R.id.fragment_find_psw_btn_code, 500);
        assertTrue(told(R.string.error_code_input_again));
        // The correct code then logs in.
        type(R.id.login_code_edt_code, code);
        phone.click(R.id.fragment_find_psw_btn_code, 500);
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }

    @Test
    public void forgottenPassword() throws Exception {
        Cloud.signUp("ann@example.com", "oldpass1");
        phone = Users.welcome();
        phone.click(R.id.login_psw_tv_forget, 500);
        type(R.id.login_find_psw_edt_account, "ann@example.com");
        // Next both moves on and sends the code that is read below.
        phone.click(R.id.find_psw_btn_next, 500);
        type(R.id.send_code_edt_code, Cloud.lastCode());
        type(R.id.send_code_edt_psw, "newpass1");
        type(R.id.send_code_edt_psw_again, "newpass1");
        phone.click(R.id.send_code_btn_ok, 500);
        // Saving returns to welcome. The old password then fails and the new one works.
        assertTrue(phone.current() instanceof ActivityWelcome);
        logIn("ann@example.com", "oldpass1");
        assertTrue(told(R.string.error_psw));
        logIn("ann@example.com", "newpass1");
        assertTrue(phone.current() instanceof ActivityDeviceList);
    }

    /** Refused input: the screen tells why and sends nothing. */
    private void refused(int button, int message) throws Exception {
        phone.current().findViewById(button).performClick();
        // Checked before any idling: Long.MAX_VALUE means nothing is queued right after the click,
        // so a click that started a request would fail here.
        assertEquals(Long.MAX_VALUE, Cloud.nextDue());
        // The idle lets the message appear before told looks for it.
        phone.idle(100);
        assertTrue(told(message));
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        phone = Users.welcome();
        type(R.id.login_psw_edt_psw, "secret1");
        // An empty account with a password filled gives account_not_null.
        refused(R.id.fragment_psw_btn_login, R.string.account_not_null);
        type(R.id.login_psw_edt_account, "1380000");
        // Seven digits are not a valid phone number.
        refused(R.id.fragment_psw_btn_login, R.string.input_correct_number);
        type(R.id.login_psw_edt_account, "ann@example");
        // The @ marks this as an e-mail attempt, and a host without a dot then fails the strict
        // check.
        refused(R.id.fragment_psw_btn_login, R.string.input_correct_email);
        // With the agreement unticked, login is disabled whatever the fields hold.
        phone.current().findViewById(R.id.img_sure_protocol).performClick();
        assertFalse(phone.current().findViewById(R.id.fragment_psw_btn_login).isEnabled());
        phone.click(R.id.login_psw_tv_register, 500);
        type(R.id.register_psw_edt_account, "13900000002");
        type(R.id.register_psw_edt_code, "123456");
        type(R.id.register_login_psw_edt_psw, "abc");
        type(R.id.register_login_psw_edt_psw_again, "abc");
        // A three-character password fails psw_length before anything is sent.
        refused(R.id.register_psw_btn, R.string.psw_length);
        phone.click(R.id.img_sure_protocol, 500); // the agreement unchecked: valid input keeps the button off
        type(R.id.register_login_psw_edt_psw, "pass123");
        type(R.id.register_login_psw_edt_psw_again, "pass123");
        type(R.id.register_psw_edt_code, "12345");
        assertFalse(phone.current().findViewById(R.id.register_psw_btn).isEnabled());
    }

    @Test
    public void typedAccountSurvivesRecreation() throws Exception {
        phone = Users.welcome();
        phone.click(R.id.login_psw_tv_register, 500);
        type(R.id.register_psw_edt_account, "13900000002");
        Bundle saved = new Bundle();
        // Saves the register screen into a bundle and builds a new ActivityRegisterUser from it.
        // The account text can come back only through that bundle.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(phone.current(), saved);
        Activity again = Robolectric.buildActivity(ActivityRegisterUser.class).setup(saved).get();
        assertEquals("13900000002", ((EditText) again.findViewById(R.id.register_psw_edt_account)).getText().toString());
    }
}
