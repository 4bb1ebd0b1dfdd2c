package com.welnorex.cleanrobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Cloud;

/**
 * The start: plays the phone's part for the app under Robolectric with the stand-ins of stubs/. Robolectric starts
 * RobotApplication; this grants the manifest's permissions as a user would, starts the launcher activity of the
 * manifest, opens each activity the app starts and closes those it finishes (as the activity manager does), runs
 * the main looper and the stand-in's messages while time passes, then prints the screen's visible texts and writes
 * target/launch.png. Start it with: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static Launch last;

    @Test
    public void start() throws Exception {
        Launch phone = launch();
        phone.idle(2000);
        System.out.println(phone.current().getClass().getSimpleName() + ": " + phone.texts());
        phone.png("target/launch.png");
    }

    /** Starts the app from its launcher entry. */
    public static Launch launch() throws Exception {
        if (last != null) {
            // the previous run's screens end, with the timers they hold, as when the app's process ends
            for (ActivityController<? extends Activity> c : last.stack) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // what Robolectric already reset for the new test (e.g. receivers) can't be undone again
                }
            }
        }
        Launch phone = last = new Launch();
        String pkg = phone.app.getPackageName();
        shadowOf(phone.app).grantPermissions(phone.app.getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(pkg));
        phone.idle(0);
        return phone;
    }

    /** The activity on top, the one the user sees. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms of the phone's time pass (in step with real time, which the app's own threads use). */
    public void idle(long ms) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                follow();
            } while (Cloud.deliverNext());
            long step = Math.min(20, end - SystemClock.uptimeMillis());
            if (step > 0) {
                Thread.sleep(step);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            }
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Taps the view with this id on the screen on top, then lets ms pass. */
    public void click(int id, long ms) throws InterruptedException {
        current().findViewById(id).performClick();
        idle(ms);
    }

    /** The text of the TextView with this id on the screen on top. */
    public String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    private void open(Intent intent) {
        Activity below = current();
        ActivityController<? extends Activity> next;
        try {
            next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) {
            top().pause();
        }
        stack.add(next);
        next.setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Opens what the app started and closes what it finished. */
    private void follow() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                continue; // another app's screen (Wi-Fi settings, a browser, the home screen)
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                boolean found = false;
                for (ActivityController<? extends Activity> c : stack) {
                    found |= c.get().getClass().getName().equals(component.getClassName());
                    if (found) {
                        c.get().finish();
                    }
                }
            }
            open(intent);
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                c.pause().stop().destroy();
                stack.remove(i);
            }
        }
        if (topGone && !stack.isEmpty()) {
            top().restart().resume();
        }
    }

    /** The visible texts of the screen and of the dialogs shown over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Writes the screen, with the dialogs shown over it, to a PNG file. */
    public void png(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View window = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && window.getWidth() > 0) {
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
