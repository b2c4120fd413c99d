/*
 * Checks that tips, logs and tones survive storage and a schema upgrade. fields turns an object's
 * own instance fields into a sorted name-to-value string, so comparing two strings compares every
 * stored value. The first test sets every field, stores the objects, and compares them after
 * reading them back through each query and after Java serialization. The second test builds a
 * version 4 database by hand and then expects the helper to upgrade it to version 5 and keep its
 * rows.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.TreeMap;

public class StorageTest extends AppTest {

    /** Every stored field of a model object, leaving out the linked objects. */
    private static String fields(Object model) throws Exception {
        // A TreeMap sorts the fields by name, so the order getDeclaredFields returns cannot change
        // the result.
        TreeMap<String, Object> values = new TreeMap<>();
        for (Field field : model.getClass().getDeclaredFields()) {
            Class<?> type = field.getType();
            // Only fields declared by the class itself are read, not inherited ones. Collections
            // and BlueTip references are left out, so a tip's log list or a log's tip is checked
            // separately rather than compared here.
            if (!Modifier.isStatic(field.getModifiers()) && !Collection.class.isAssignableFrom(type) && type != BlueTip.class) {
                field.setAccessible(true);
                values.put(field.getName(), field.get(model));
            }
        }
        return values.toString();
    }

    @Test
    public void keepsTipsLogsAndTonesWhole() throws Exception {
        BlueTip tip = new BlueTip();
        tip.setEmail("a@b.c");
        tip.setName("Tip 1");
        tip.setOwner("Ann");
        tip.setPhone("555");
        tip.setUuid("AA:BB");
        tip.setTone("beep_low");
        tip.setDeviceType("repeater");
        tip.setLastSeen(12);
        tip.setTemperature(-4);
        tip.setBattery(80);
        tip.setFishCount(3);
        tip.setMine(true);
        db().addBluetip(tip);
        FishLog log = db().createFishlog(tip);
        log.setComments("reef");
        log.setGearBait("minnow");
        log.setGearRod("short");
        log.setGearLure("jig");
        log.setFishPhoto("/p.png");
        log.setFishSpecies("Pike");
        log.setFishLength("24 in");
        log.setFishWeight("5 lb");
        log.setSeen(true);
        log.setWind("NW");
        log.setConditions("Snow");
        log.setWasCaught(true);
        log.setWasKept(true);
        log.setWasFalseAlarm(true);
        db().updateFishlog(log);
        CustomTone tone = new CustomTone();
        tone.setName("Loon");
        tone.setFilename("/t/loon.3gp");
        db().addTone(tone);

        // fetchMine returns the tip because setMine(true) was stored.
        assertEquals(fields(tip), fields(db().fetchMine().get(0)));
        BlueTip byId = db().fetchById(tip.getId());
        assertEquals(fields(tip), fields(byId));
        // The log is also reached through its tip's list, which shows the bluetip_id link
        // survives.
        assertEquals(fields(log), fields(byId.getFishLogs().get(0)));
        FishLog stored = db().getFishlogs().get(0);
        assertEquals(fields(log), fields(stored));
        // Reading a log also loads its tip, and that tip must match the stored one.
        assertEquals(fields(tip), fields(stored.getBluetip()));
        assertEquals(fields(tone), fields(db().getTones().get(0)));

        // a log travels in intents with its tip-up
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stored log is serialized together with its tip, the same way it is carried in
        // intents.
        new ObjectOutputStream(bytes).writeObject(stored);
        FishLog copy = (FishLog) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(fields(log), fields(copy));
        assertEquals(fields(tip), fields(copy.getBluetip()));
    }

    @Test
    public void upgradesAVersion4DatabaseWithATonesTable() throws Exception {
        // This is the file the app's database helper opens, so the hand-built schema is what it
        // finds.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("Bluetipz");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE bluetips (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, updated_at INTEGER,"
                + " email STRING, name STRING, owner STRING, phone STRING, uuid STRING, device_type STRING, tone STRING,"
                + " last_seen INTEGER, temperature INTEGER, battery INTEGER, fist_count INTEGER, mine INTEGER)");
        old.execSQL("CREATE TABLE fish_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, updated_at INTEGER,"
                + " comments STRING, gear_bait STRING, gear_rod STRING, gear_lure STRING, fish_photo STRING,"
                + " fish_species STRING, fish_length STRING, fish_weight STRING, uuid STRING, seen INTEGER,"
                + " temperature INTEGER, wind STRING, conditions STRING, battery INTEGER, was_caught INTEGER,"
                + " was_kept INTEGER, was_false_alarm INTEGER, bluetip_id INTEGER)");
        old.execSQL("INSERT INTO bluetips (name, tone, mine) VALUES ('Old tip', 'beep_high', 1)");
        // Version 4 is set so that the first open through db() runs the upgrade path and not
        // creation.
        old.setVersion(4);
        old.close();

        CustomTone tone = new CustomTone();
        tone.setName("Loon");
        // Adding a tone is the first call that opens the database through the helper, and it only
        // works if the upgrade created the tones table.
        db().addTone(tone);

        assertEquals("Loon", db().getTones().get(0).getName());
        // The row written under the old schema is still there after the upgrade.
        assertEquals("beep_high", db().fetchMine().get(0).getTone());
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The database is reopened read-only and straight from the file to confirm the stored
        // version number.
        assertEquals(5, upgraded.getVersion());
        upgraded.close();
    }
}
