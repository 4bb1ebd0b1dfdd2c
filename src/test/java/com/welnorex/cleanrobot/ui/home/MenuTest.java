/*
 * Checks the home menu's navigation and its offline help. One test opens each menu row in turn,
 * checks which activity is on top and returns with the back row. The other test drops the shadow
 * network, broadcasts the connectivity change and follows the warning button to the connection
 * help.
 */
package com.welnorex.cleanrobot.ui.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.ui.home.help.ActivityProblem;
import com.welnorex.cleanrobot.ui.home.history.ActivityHistory;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home's menu opens history, plans, settings and help; the home's connection help while the phone is offline. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Launch phone;

    private boolean shows(int text) {
        // True only when some text on screen equals the whole string.
        return phone.texts().contains(phone.current().getString(text));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        phone = Users.atHome("CleanBot-23C7");
        phone.click(R.id.title_menu, 800);
        int[] rows = {R.id.ll_item_history, R.id.ll_item_plan, R.id.ll_item_setting, R.id.ll_item_howto_use};
        Class<?>[] screens = {ActivityHistory.class, ActivityPlan.class, ActivityMenuSetting.class, ActivityProblem.class};
        for (int i = 0; i < rows.length; i++) {
            phone.click(rows[i], 800);
            // The fourth row (help) must also show the help text; the other rows only check the
            // activity class.
            assertTrue(screens[i].isInstance(phone.current()) && (i < 3 || shows(R.string.help_text)));
            // Each back must return to the menu, so the next row is tapped from the same screen.
            phone.click(R.id.ll_back, 800);
            assertTrue(phone.current() instanceof ActivityHomeNewMenu);
        }
        // The menu's close image returns to the newer home screen.
        phone.click(R.id.home_rl_img_menu, 800);
        assertTrue(phone.current() instanceof ActivityHomeNew2);
    }

    @Test
    public void connectionHelpWhileOffline() throws Exception {
        phone = Users.atHome("CleanBot-23C7");
        Context app = phone.current().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network, then broadcasts the change so the screen's connectivity
        // receiver sees the phone offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.idle(500);
        assertTrue(shows(R.string.how_to_connect));
        phone.click(R.id.home_warn_button, 800);
        assertTrue(phone.current() instanceof ActivityConnectHelp && shows(R.string.connect_help_text));
    }
}
