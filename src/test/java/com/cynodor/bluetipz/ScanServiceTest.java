/*
 * Feeds synthetic Bluetooth advertisements to the scan service and checks what it stores, notifies
 * and broadcasts. startService creates and starts the service the way a host would. sight
 * assembles one advertisement, hands it to handleScan and then idles so that the service's posted
 * work finishes before anything is read. The tests then read the stored tips and logs through the
 * inherited db() helper, the notification manager's shadow, and the TIPUP broadcasts collected by
 * tipups. The second test flips the stored "is_scanning_my_devices" preference before each service
 * start.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.cynodor.bluetipz.service.SweetToothServiceV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

public class ScanServiceTest extends AppTest {

    /**
     * The id the service stores comes from the six manufacturer bytes read in reverse, 11 22 33 44
     * 55 66, and not from the sender's address 00:11:22:33:44:55.
     */
    static final String TIP = "66:55:44:33:22:11";

    /** The running scan service, created as the host does for HomeActivity's startService. */
    static SweetToothServiceV2 startService() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand runs just as it
        // would after startService.
        return Robolectric.buildService(SweetToothServiceV2.class, new Intent(app, SweetToothServiceV2.class)).create().startCommand(0, 1).get();
    }

    /**
     * Delivers a transmitter's ("8") or repeater's ("9") advertisement: flags, the 128-bit service
     * UUID (little-endian) and manufacturer data 11 22 33 44 55 66.
     */
    static void sight(SweetToothServiceV2 service, String kind) {
        // kind replaces the last hex digit of the service UUID, so "8" and "9" yield two UUIDs
        // that differ only in that digit.
        UUID uuid = UUID.fromString("beb54859-b4b6-4aff-bc7f-a12e8a3cd85" + kind);
        // The buffer holds three length-prefixed fields: flags (length 2, type 0x01, value 6), a
        // complete 128-bit UUID list (length 17, type 0x07) and manufacturer data (length 7, type
        // 0xFF), which totals 3 + 18 + 8 = 29 bytes and fills the allocation exactly.
        ByteBuffer ad = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] {2, 0x01, 6, 17, 0x07});
        // Writing the least significant half first in little-endian order stores the UUID's 16
        // bytes fully reversed, which is how a 128-bit UUID appears inside an advertisement.
        ad.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        ad.put(new byte[] {7, (byte) 0xFF, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        service.handleScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -60, ad.array());
        idle();
    }

    private static List<Intent> tipups() {
        return broadcasts("com.cynodor.bluetipz.TIPUP");
    }

    @Test
    public void aTransmitterStrikeBecomesALogANotificationAndATipupOnlyOnceWithin8Seconds() {
        SweetToothServiceV2 service = startService();
        sight(service, "8");
        BlueTip tip = db().fetch().get(0);
        assertEquals(TIP, tip.getUuid());
        assertEquals("transmitter", tip.getDeviceType());
        FishLog log = db().getFishlogs().get(0);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification id is the log id plus 100, so it can be looked up from the stored log
        // alone.
        assertNotNull(shadowOf(nm).getNotification(log.getId() + 100));
        Intent tipup = tipups().get(0);
        assertEquals(TIP, ((BlueTip) tipup.getSerializableExtra("blue_tip")).getUuid());
        assertEquals(log.getId(), ((FishLog) tipup.getSerializableExtra("fish_log")).getId());

        // An immediate second sighting of the same transmitter must not add a second log.
        sight(service, "8");
        assertEquals(1, db().getFishlogs().size());
    }

    @Test
    public void myDevicesOnlyIgnoresOthersAndARepeaterReportsFromItsSecondSighting() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.cynodor.bluetipz", 0);
        // commit() writes at once, so the service created next reads the new value at start.
        prefs.edit().putBoolean("is_scanning_my_devices", true).commit();
        sight(startService(), "8");
        // With only registered devices allowed, a transmitter that was never registered leaves the
        // database empty.
        assertTrue(db().fetch().isEmpty());

        prefs.edit().putBoolean("is_scanning_my_devices", false).commit();
        SweetToothServiceV2 service = startService();
        sight(service, "9");
        // A repeater's first sighting stores no log and sends no broadcast; only the second
        // sighting does.
        assertTrue(db().getFishlogs().isEmpty());
        assertTrue(tipups().isEmpty());
        sight(service, "9");
        assertEquals("repeater", db().fetch().get(0).getDeviceType());
        assertEquals(1, db().getFishlogs().size());
    }
}
