/*
 * Checks the first launch: the splash shows a privacy dialog, agreeing leads to the welcome
 * screen, and refusing leaves no activity. A separate test checks that BridgeService holds a wake
 * lock after construction and releases it in onDestroy.
 */
package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.PowerManager;

import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The start: on the first run the splash asks for the privacy agreement before anything else. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAgreeLeadsToLogin() throws Exception {
        Launch phone = Launch.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The splash and its dialog must both be up at once, before any answer is given.
        assertTrue(phone.current() instanceof ActivitySplash && privacy.isShowing());
        privacy.findViewById(R.id.dialog_positive_button).performClick();
        // Three seconds of idle let the splash move on to welcome.
        phone.idle(3000);
        assertTrue(phone.current() instanceof ActivityWelcome);
        // The static instance must be the application Robolectric created, so code using it sees
        // the same context.
        assertSame(RuntimeEnvironment.getApplication(), RobotApplication.getInstance());
    }

    @Test
    public void bridgeServiceReleasesItsWakeLock() {
        BridgeService bridge = new BridgeService(RuntimeEnvironment.getApplication());
        // The latest wake lock is taken to be the service's, so nothing else may acquire one
        // between these lines.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        bridge.onDestroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void refusingClosesTheApp() throws Exception {
        Launch phone = Launch.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        phone.idle(500);
        // A null current activity means no screen is left open.
        assertNull(phone.current());
    }
}
