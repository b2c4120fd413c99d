/*
 * Checks the fish logs list reached from the home screen's fish log button. It covers logs ordered
 * newest first by creation time, unseen logs drawn with their own name label and marker, a tap
 * opening the editor for that log, long-press removal, and the add action storing a seen log and
 * opening it. Each log belongs to its own user tip named after a weekday, so a row's name shows
 * which log it is.
 */
package com.cynodor.bluetipz;

import static com.cynodor.bluetipz.DevicesActivityTest.longPress;
import static com.cynodor.bluetipz.DevicesActivityTest.tip;
import static com.cynodor.bluetipz.DevicesActivityTest.yes;
import static com.cynodor.bluetipz.TipupActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.fishlogs.FishLogActivity;
import com.cynodor.bluetipz.activity.fishlogs.FishLogsActivity;
import com.cynodor.bluetipz.model.FishLog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FishLogsActivityTest extends AppTest {

    /** A log of a tip named name, created at the given time. */
    private static FishLog log(String name, long createdAt, boolean seen) {
        // The time and seen flag are set after creation and written back with updateFishlog,
        // replacing what creation stored.
        FishLog log = db().createFishlog(tip(name, true));
        log.setCreatedAt(createdAt);
        log.setSeen(seen);
        db().updateFishlog(log);
        return log;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden label reads as null, so each row is checked through the label that is visible
        // in its seen state.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static FishLogsActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The list is opened the way a user reaches it, so the intent built by home is part of
        // what is tested.
        home.findViewById(R.id.activity_home_btn_fish_log).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FishLogsActivity.class, intent).setup().get();
    }

    @Test
    public void listsLogsNewestFirstMarksUnseenOnesAndOpensATappedOne() {
        // The logs are stored in the order Tuesday, Wednesday, Monday, 100,000 seconds apart
        // (100_000_000 ms), so the newest-first order must come from the list itself.
        log("Tuesday", 2_000_000_000_000L, true);
        log("Wednesday", 2_000_100_000_000L, false);
        FishLog monday = log("Monday", 1_999_900_000_000L, true);
        FishLogsActivity logs = open();
        ListView list = logs.findViewById(R.id.activity_fish_logs_lst_fish_logs);
        shadowOf(list).populateItems();

        View wednesday = list.getChildAt(0);
        // The unseen log uses the not-seen label and shows the marker image.
        assertEquals("Wednesday", text(wednesday, R.id.list_item_fish_log_lbl_tip_name_not_seen));
        assertEquals(View.VISIBLE, wednesday.findViewById(R.id.list_item_fish_log_img_seen).getVisibility());
        assertEquals("Tuesday", text(list.getChildAt(1), R.id.list_item_fish_log_lbl_tip_name_seen));
        assertEquals("Monday", text(list.getChildAt(2), R.id.list_item_fish_log_lbl_tip_name_seen));

        // Row 2 is Monday, the oldest log; the check expects the editor to start with that log.
        shadowOf(list).performItemClick(2);
        started(logs, FishLogActivity.class, monday);
    }

    @Test
    public void longPressRemovesALogAndTheMenuAddsASeenOne() {
        log("Tuesday", 2_000_000_000_000L, true);
        FishLogsActivity logs = open();
        ListView list = logs.findViewById(R.id.activity_fish_logs_lst_fish_logs);
        // Removes the only log, which leaves both the table and the list empty.
        yes(longPress(list, 0, "Remove Fish Log"));
        assertTrue(db().getFishlogs().isEmpty());
        assertEquals(0, list.getCount());

        shadowOf(logs).clickMenuItem(R.id.action_add_fish_log);
        // After the removal the table was empty, so the only log now is the one the add action
        // created.
        FishLog added = db().getFishlogs().get(0);
        assertTrue(added.isSeen());
        started(logs, FishLogActivity.class, added);
    }
}
