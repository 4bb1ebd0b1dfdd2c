/*
 * Walks the user centre of a logged-in account: the account name shown, a password change with a
 * wrong and then the right old password, and binding then unbinding an e-mail with a code taken
 * from Cloud. Every step idles 500 ms and then reads the screen or the latest toast.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;

/** The user centre: the account shown, changing the password, binding and unbinding an e-mail. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private Launch phone;

    /**
     * Sets the field's text directly, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) phone.current().findViewById(id)).setText(text);
    }

    /**
     * New and repeat always match, so only the old password decides whether the change succeeds.
     */
    private void changePassword(String old) throws Exception {
        type(R.id.psw_setting_edt_old, old);
        type(R.id.psw_setting_edt_new, "secret2");
        type(R.id.psw_setting_edt_again, "secret2");
        phone.click(R.id.psw_setting_btn_ok, 500);
    }

    @Test
    public void accountPasswordAndEmail() throws Exception {
        phone = Users.atHome("CleanBot-16A2");
        phone.click(R.id.home_rl_img_menu, 500);
        phone.click(R.id.ll_item_setting, 500);
        phone.click(R.id.menu_setting_tv_user, 500);
        // The account name shown is the login phone number.
        assertEquals("13800000001", phone.text(R.id.center_nichen));

        phone.click(R.id.center_rl_change_psw, 500);
        // A wrong old password yields error_psw. The form stays open, so the retry below types
        // into the same fields.
        changePassword("wrong1");
        assertEquals(phone.current().getString(R.string.error_psw), ShadowToast.getTextOfLatestToast());
        changePassword("secret1");
        assertEquals(phone.current().getString(R.string.psw_change_success), ShadowToast.getTextOfLatestToast());

        phone.click(R.id.center_rl_bangding_mail, 500);
        type(R.id.bind_email_edt_email, "me@example.com");
        // The code is requested first, so Cloud.lastCode then holds the one just sent.
        phone.click(R.id.bind_email_txt_get_code, 500);
        type(R.id.bind_email_edt_code, Cloud.lastCode());
        phone.click(R.id.bind_email_btn_ok, 500);
        assertEquals("me@example.com", phone.text(R.id.center_mail_name));

        // Tapping the bound row again asks to unbind through a confirm dialog, and the label falls
        // back to ui_not_bound.
        phone.click(R.id.center_rl_bangding_mail, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cp_btn_sure_email_warn).performClick();
        phone.idle(500);
        assertEquals(phone.current().getString(R.string.ui_not_bound), phone.text(R.id.center_mail_name));
    }
}
