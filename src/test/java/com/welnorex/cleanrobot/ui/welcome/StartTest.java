package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: on the first run the splash asks for the privacy agreement before anything else. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAgreeLeadsToLogin() throws Exception {
        Launch phone = Launch.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(phone.current() instanceof ActivitySplash && privacy.isShowing());
        privacy.findViewById(R.id.dialog_positive_button).performClick();
        phone.idle(3000);
        assertTrue(phone.current() instanceof ActivityWelcome);
    }

    @Test
    public void refusingClosesTheApp() throws Exception {
        Launch phone = Launch.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        phone.idle(500);
        assertNull(phone.current());
    }
}
