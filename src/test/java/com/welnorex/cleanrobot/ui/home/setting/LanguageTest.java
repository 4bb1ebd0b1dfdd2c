/*
 * Switches the app to Chinese and back to English from the settings menu. After each change it
 * checks the visible texts through phone.texts(). The 1500 ms waits give each screen time to
 * redraw in the new language.
 */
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

    @Test
    public void switchToChineseAndBack() throws Exception {
        phone = Users.atHome("CleanBot-23C7");
        phone.click(R.id.title_menu, 1500);
        phone.click(R.id.ll_item_setting, 1500);
        phone.click(R.id.menu_setting_tv_language, 1500);
        phone.click(R.id.setting_tv_chinese, 1500);
        // The language screen already shows its Chinese title before the user leaves it.
        assertTrue(phone.texts().contains("语言"));
        phone.click(R.id.setting_language_ll_back, 1500);
        // Back on settings, all four titles must be present in Chinese.
        assertTrue(phone.texts().containsAll(asList("设置", "账户", "语言", "设备设置")));
        phone.click(R.id.menu_setting_tv_language, 1500);
        phone.click(R.id.setting_tv_english, 1500);
        phone.click(R.id.setting_language_ll_back, 1500);
        // After switching back, the same four titles appear in English.
        assertTrue(phone.texts().containsAll(asList("Settings", "Account", "Language", "Robot settings")));
    }
}
