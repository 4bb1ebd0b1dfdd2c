package com.welnorex.cleanrobot.ui.home.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Robot;

/** Manual driving from the older robot's more-menu: the pad's directions reach the robot; leaving stops it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualControlTest {
    private Launch phone;

    /** Presses the pad at (dx, dy) from its centre, in its half widths, for 300 ms; the touch ends with end. */
    private void press(float dx, float dy, int end) throws Exception {
        View pad = phone.current().findViewById(R.id.control_view);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888))); // as shown
        float x = pad.getWidth() / 2f * (1 + dx), y = pad.getHeight() / 2f + pad.getWidth() / 2f * dy;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        phone.idle(300);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 300, end, x, y, 0));
        phone.idle(500);
    }

    @Test
    public void padDrivesTheRobotAndLeavingStopsIt() throws Exception {
        phone = Users.atHome("CleanBot-16A2");
        Robot robot = Robot.at("CleanBot-16A2");
        phone.idle(1000);
        phone.click(R.id.home_iv_more, 300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.home_rl_more_manual).performClick();
        phone.idle(1500);
        assertTrue(phone.current() instanceof ActivityDeviceManualControl);
        press(0, -0.8f, MotionEvent.ACTION_UP); // forward: the robot leaves its dock, which faces into the room
        assertEquals(2, robot.workMode);
        assertEquals(0.1f, robot.y, 0.01f);
        press(0.8f, 0.05f, MotionEvent.ACTION_UP); // right: it turns clockwise
        assertTrue(robot.phi < Math.PI / 2);
        press(-0.8f, 0.05f, MotionEvent.ACTION_CANCEL); // left, then a cancelled touch: the pad stops as on a release
        phone.idle(1500);
        assertEquals(Math.PI / 2, robot.phi, 1e-4);
        assertTrue(phone.current() instanceof ActivityDeviceManualControl);
        phone.click(R.id.control_iv_back, 1500);
        assertTrue(phone.current() instanceof ActivityHomeNew);
        assertEquals(0, robot.workMode);
    }
}
