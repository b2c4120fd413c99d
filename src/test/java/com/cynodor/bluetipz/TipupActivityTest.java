/*
 * Checks the strike screen and the broadcast that leads to it. strike stores a named transmitter
 * tip and creates a log for it. started pops the next activity that was started and checks its
 * target class and the log id it carries. The first test posts a notification under the log id
 * plus 100, opens the strike screen, and checks its message, the log's seen flag, and what each
 * button does. The second test sends a TIPUP broadcast to an open devices screen and expects it to
 * open the strike screen.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.ShareActivity;
import com.cynodor.bluetipz.activity.TipupActivity;
import com.cynodor.bluetipz.activity.devices.DevicesActivity;
import com.cynodor.bluetipz.activity.fishlogs.FishLogActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TipupActivityTest extends AppTest {

    private static FishLog strike() {
        BlueTip tip = new BlueTip();
        tip.setName("North hole");
        tip.setDeviceType("transmitter");
        db().addBluetip(tip);
        return db().createFishlog(tip);
    }

    /** Asserts that activity started target with the given fish log. */
    static void started(Activity activity, Class<?> target, FishLog log) {
        // Each call takes the next intent off the queue, so successive calls check launches in the
        // order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(log.getId(), ((FishLog) intent.getSerializableExtra("fish_log")).getId());
    }

    @Test
    public void showsTheStrikeMarksItSeenAndOffersLogShareDismiss() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FishLog log = strike();
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        // The notification is posted here so the test can see "log it" cancel it.
        notifications.notify(log.getId() + 100, new Notification());

        Intent intent = new Intent(home, TipupActivity.class).putExtra("fish_log", log);
        TipupActivity tipup = Robolectric.buildActivity(TipupActivity.class, intent).setup().get();
        assertEquals("Transmitter North hole just got a strike",
                ((TextView) tipup.findViewById(R.id.activity_tipup_lbl_tipup_strike)).getText().toString());
        // The log is read again from the database, which shows that seen was saved and not only
        // set on the object.
        assertTrue(db().getFishlogs().get(0).isSeen());

        View logIt = tipup.findViewById(R.id.activity_tipup_btn_log_it);
        assertEquals(View.VISIBLE, logIt.getVisibility());
        logIt.performClick();
        started(tipup, FishLogActivity.class, log);
        // The strike's notification is cancelled by the same log-id-plus-100 id it was posted
        // under.
        assertNull(shadowOf(notifications).getNotification(log.getId() + 100));
        tipup.findViewById(R.id.activity_tipup_btn_share).performClick();
        started(tipup, ShareActivity.class, log);
        tipup.findViewById(R.id.activity_tipup_btn_dismiss).performClick();
        assertTrue(tipup.isFinishing());
    }

    @Test
    public void anOpenScreenShowsTheStrikeOnATipupBroadcast() {
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        FishLog log = strike();
        devices.sendBroadcast(new Intent("com.cynodor.bluetipz.TIPUP").putExtra("fish_log", log));
        // Idling delivers the broadcast to the screen's receiver before the launch is checked.
        idle();
        started(devices, TipupActivity.class, log);
    }
}
