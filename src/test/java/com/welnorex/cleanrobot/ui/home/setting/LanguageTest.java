package com.welnorex.cleanrobot.ui.home.setting;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Language: choosing Chinese or English changes the texts of the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private Launch phone;

    private void click(int id) throws Exception {
        phone.current().findViewById(id).performClick();
        phone.idle(1500);
    }

    @Test
    public void switchToChineseAndBack() throws Exception {
        phone = Users.atHome("CleanBot-23C7");
        click(R.id.title_menu);
        click(R.id.ll_item_setting);
        click(R.id.menu_setting_tv_language);
        click(R.id.setting_tv_chinese);
        assertTrue(phone.texts().contains("语言"));
        click(R.id.setting_language_ll_back);
        assertTrue(phone.texts().containsAll(asList("设置", "账户", "语言", "设备设置")));
        click(R.id.menu_setting_tv_language);
        click(R.id.setting_tv_english);
        click(R.id.setting_language_ll_back);
        assertTrue(phone.texts().containsAll(asList("Settings", "Account", "Language", "Robot settings")));
    }
}
