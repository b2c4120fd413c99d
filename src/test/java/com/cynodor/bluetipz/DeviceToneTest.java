/*
 * Checks one path from end to end: a device's own tone, chosen on its settings screen, is saved
 * and then used for the next strike's notification instead of the app-wide tone. The test stores a
 * user tip and sets the app tone preference to a different value. It reaches the settings screen
 * by tapping the devices list, picks a tone row, and then simulates a sighting through the scan
 * service helpers. Finally it reads the notification posted for the first fish log and checks its
 * sound.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cynodor.bluetipz.activity.BlueTipSettingsActivity;
import com.cynodor.bluetipz.activity.devices.DevicesActivity;
import com.cynodor.bluetipz.model.BlueTip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeviceToneTest extends AppTest {

    @Test
    public void aDevicesOwnToneIsStoredAndRingsOnItsNextStrike() {
        Application app = RuntimeEnvironment.getApplication();
        BlueTip mine = new BlueTip();
        mine.setName("North hole");
        mine.setUuid(ScanServiceTest.TIP);
        mine.setMine(true);
        db().addBluetip(mine);
        // The app-wide tone differs from the device's pick, so the final sound shows that the
        // device tone takes precedence.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_tone", "beep_high").commit();

        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.activity_devices_lst_devices);
        // Row 0 is the only listed tip. Tapping it must start the settings screen with that tip as
        // the "bluetip" extra.
        list.performItemClick(null, 0, 0);
        Intent settings = shadowOf(devices).getNextStartedActivity();
        assertEquals(BlueTipSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(ScanServiceTest.TIP, ((BlueTip) settings.getSerializableExtra("bluetip")).getUuid());

        BlueTipSettingsActivity screen = Robolectric.buildActivity(BlueTipSettingsActivity.class, settings).setup().get();
        ((ListView) screen.findViewById(R.id.activity_blue_tip_settings_lst_tones)).performItemClick(null, 2, 2);
        // Row 2 of the tone list holds the built-in "beep_low". The check reads the row back from
        // the database, not the in-memory tip.
        assertEquals("beep_low", db().fetchMine(ScanServiceTest.TIP).getTone());

        // The sighting logs a strike for this tip, which posts the notification checked below.
        ScanServiceTest.sight(ScanServiceTest.startService(), "8");
        // The notification id is the log's id offset by 100; for example, log 1 gives notification
        // 101.
        int id = db().getFishlogs().get(0).getId() + 100;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The sound is a raw resource URI named after the device's tone value.
        assertEquals("android.resource://com.cynodor.bluetipz/raw/beep_low", shadowOf(nm).getNotification(id).sound.toString());
    }
}
