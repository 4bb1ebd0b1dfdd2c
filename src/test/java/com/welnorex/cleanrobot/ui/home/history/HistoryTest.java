/*
 * Runs a full clean, then checks the history screen against what home showed: minutes, area, month
 * and day. It then opens a day's record and uses the delete dialog twice. Deleting by age keeps
 * today's record, while deleting everything empties both the screen and the robot, which reopening
 * the screen confirms.
 */
package com.welnorex.cleanrobot.ui.home.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.welnorex.cleanrobot.Launch;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Cleaning history: the robot's records by month with totals, a day's records, deleting them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Launch phone;

    /**
     * Takes the dialog once, so the checkbox and the confirm button belong to the same delete
     * dialog.
     */
    private void delete(int choice) throws Exception {
        phone.click(R.id.history_img_delete, 500);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
        d.findViewById(R.id.dialog_btn_confirm).performClick();
        phone.idle(800);
    }

    @Test
    public void aCleaningIsRecordedShownAndDeleted() throws Exception {
        phone = Users.atHome("CleanBot-23C7");
        Date start = new Date();
        phone.click(R.id.home_clean_layout, 500);
        phone.idle(16000); // the robot cleans the room and heads home
        // Parsing drops the padding, so "07" is compared as "7"; history shows minutes unpadded.
        String minutes = Integer.parseInt(phone.text(R.id.home_tv_time)) + "", area = phone.text(R.id.home_area_num_text);
        phone.click(R.id.title_menu, 500);
        phone.click(R.id.ll_item_history, 500);
        assertEquals(minutes, phone.text(R.id.history_time));
        assertEquals(area, phone.text(R.id.history_area));
        // The month header and the day label both come from the date the clean started.
        assertTrue(phone.texts().contains(new SimpleDateFormat("yyyy-MM").format(start)));
        assertTrue(phone.texts().contains(new SimpleDateFormat("MM-dd").format(start)));

        ListView days = phone.current().findViewById(R.id.history_listview);
        // Tapping the first day opens the share screen, which lists the start time as HH:mm.
        days.performItemClick(days.getChildAt(0), 0, 0);
        phone.idle(500);
        assertTrue(phone.current() instanceof ActivityShare);
        assertTrue(phone.texts().toString().contains(new SimpleDateFormat("HH:mm").format(start)));
        phone.current().finish();
        phone.idle(300);

        delete(R.id.dialog_checkbox_del_days); // older than 3 days: today's record stays
        assertEquals(minutes, phone.text(R.id.history_time));
        delete(R.id.dialog_checkbox_del_all);
        assertTrue(phone.texts().contains(phone.current().getString(R.string.ui_no_history)));
        phone.current().finish(); // the robot has none left either
        phone.idle(300);
        phone.click(R.id.ll_item_history, 500);
        assertTrue(phone.texts().contains(phone.current().getString(R.string.ui_no_history)));
        phone.click(R.id.ll_back, 500); // leave it: the next test's start cannot end it once its receiver is reset
    }
}
