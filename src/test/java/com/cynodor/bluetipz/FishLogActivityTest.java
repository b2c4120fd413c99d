/*
 * Exercises the fish log editor: its action-bar tabs, saving through a menu item, and attaching a
 * picked photo. Tab 0 holds the basic fields, tab 1 the fish fields and tab 2 the weather fields.
 * A log is opened by putting it in the intent extra, setting the activity up and idling the main
 * looper before any views are read. After a save, typed values are read back from the database;
 * the save also shows a toast and finishes the screen. A new log saved without a chosen tip-up is
 * not kept.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.fishlogs.FishLogActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FishLogActivityTest extends AppTest {

    private FishLogActivity activity;

    private static BlueTip tip() {
        BlueTip tip = new BlueTip();
        tip.setName("Tip 1");
        tip.setMine(true);
        db().addBluetip(tip);
        return tip;
    }

    /** A new log as the fish logs screen adds it, opened in the editor. */
    private void openNewLog() {
        FishLog log = new FishLog();
        // A log added by hand is marked seen; FishLogsActivityTest checks that the list's add
        // action does the same.
        log.setSeen(true);
        log.setCreatedAt(System.currentTimeMillis());
        // The log is stored before the editor opens, so saving it without a tip-up must remove the
        // existing row.
        db().addFishLog(log);
        activity = open(log);
    }

    static FishLogActivity open(FishLog log) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FishLogActivity.class)
                .putExtra(FishLogActivity.INTENT_FISH_LOG, log);
        FishLogActivity editor = Robolectric.buildActivity(FishLogActivity.class, intent).setup().get();
        // Runs work posted during setup before the caller reads any views.
        idle();
        return editor;
    }

    static void tab(FishLogActivity editor, int index) {
        ActionBar bar = editor.getSupportActionBar();
        // Selecting a tab swaps the shown fields, and the idle lets that finish so the tab's views
        // can be found.
        bar.selectTab(bar.getTabAt(index));
        idle();
    }

    /** A small real picture in the app's cache dir. */
    static File photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG written to disk, so the editor has a real image to decode and show.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void save() {
        // The save item has menu id 0.
        shadowOf(activity).clickMenuItem(0);
        idle();
    }

    @Test
    public void savesAllTabsOfTheLogAndCloses() {
        tip();
        openNewLog();

        // Tapping the tip-up field opens a chooser, and item 0 is the only stored tip, "Tip 1".
        activity.findViewById(R.id.fragment_basic_txt_tipup).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        activity.findViewById(R.id.fragment_basic_tgl_caught).performClick();
        type(R.id.fragment_basic_txt_comments, "by the reef");
        tab(activity, 1);
        type(R.id.fragment_fish_txt_species, "Pike");
        type(R.id.fragment_fish_txt_length, "24 in");
        tab(activity, 2);
        // The "-3" typed as text comes back as the int -3 from getTemperature.
        type(R.id.fragment_weather_txt_temperature, "-3");
        type(R.id.fragment_weather_txt_wind, "NW");
        type(R.id.fragment_weather_txt_conditions, "Snow");
        save();

        FishLog saved = db().getFishlogs().get(0);
        assertEquals("Tip 1", saved.getBluetip().getName());
        assertTrue(saved.isWasCaught());
        assertEquals("by the reef", saved.getComments());
        assertEquals("Pike", saved.getFishSpecies());
        assertEquals("24 in", saved.getFishLength());
        assertEquals(-3, saved.getTemperature());
        assertEquals("NW", saved.getWind());
        assertEquals("Snow", saved.getConditions());
        // The toast and the finishing screen confirm the save went through.
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingANewLogWithoutTipupDropsIt() {
        // No tip is stored and none is chosen before saving.
        openNewLog();
        save();
        assertEquals(0, db().getFishlogs().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPhotoIsShownAndSaved() throws Exception {
        // createFishlog returns a log already tied to the tip, so this save does not depend on
        // choosing one.
        activity = open(db().createFishlog(tip()));
        tab(activity, 1);
        activity.findViewById(R.id.fragment_fish_btn_select_photo).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The request code is compared on its low 16 bits, because requests started from a
        // fragment carry the fragment's index in the upper bits; the low part must be 27.
        assertEquals(27, picker.requestCode & 0xffff);

        File photo = photo();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        // The picker's answer carries one file URI in the "intent_path" list.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", picked));
        idle();

        // Once a photo is set, the select button is hidden and the image is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_fish_btn_select_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_fish_img_photo).getVisibility());
        save();
        // The photo is stored as the file path, not as the URI.
        assertEquals(photo.getPath(), db().getFishlogs().get(0).getFishPhoto());
    }
}
