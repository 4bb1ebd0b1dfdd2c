package com.welnorex.cleanrobot.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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

    private void click(int id) throws Exception {
        phone.current().findViewById(id).performClick();
        phone.idle(500);
    }

    private void type(int id, String text) {
        ((EditText) phone.current().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    private void changePassword(String old) throws Exception {
        type(R.id.psw_setting_edt_old, old);
        type(R.id.psw_setting_edt_new, "secret2");
        type(R.id.psw_setting_edt_again, "secret2");
        click(R.id.psw_setting_btn_ok);
    }

    @Test
    public void accountPasswordAndEmail() throws Exception {
        phone = Users.atHome("CleanBot-16A2");
        click(R.id.home_rl_img_menu);
        click(R.id.ll_item_setting);
        click(R.id.menu_setting_tv_user);
        assertEquals("13800000001", text(R.id.center_nichen));

        click(R.id.center_rl_change_psw);
        changePassword("wrong1");
        assertEquals(phone.current().getString(R.string.error_psw), ShadowToast.getTextOfLatestToast());
        changePassword("secret1");
        assertEquals(phone.current().getString(R.string.psw_change_success), ShadowToast.getTextOfLatestToast());

        click(R.id.center_rl_bangding_mail);
        type(R.id.bind_email_edt_email, "me@example.com");
        click(R.id.bind_email_txt_get_code);
        type(R.id.bind_email_edt_code, Cloud.lastCode());
        click(R.id.bind_email_btn_ok);
        assertEquals("me@example.com", text(R.id.center_mail_name));

        click(R.id.center_rl_bangding_mail);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cp_btn_sure_email_warn).performClick();
        phone.idle(500);
        assertEquals(phone.current().getString(R.string.ui_not_bound), text(R.id.center_mail_name));
    }
}
