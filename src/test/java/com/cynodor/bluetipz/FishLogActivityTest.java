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
        log.setSeen(true);
        log.setCreatedAt(System.currentTimeMillis());
        db().addFishLog(log);
        open(log);
    }

    private void open(FishLog log) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FishLogActivity.class)
                .putExtra(FishLogActivity.INTENT_FISH_LOG, log);
        activity = Robolectric.buildActivity(FishLogActivity.class, intent).setup().get();
        idle();
    }

    private void tab(int index) {
        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(index));
        idle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void save() {
        shadowOf(activity).clickMenuItem(0);
        idle();
    }

    @Test
    public void savesAllTabsOfTheLogAndCloses() {
        tip();
        openNewLog();

        activity.findViewById(R.id.fragment_basic_txt_tipup).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        activity.findViewById(R.id.fragment_basic_tgl_caught).performClick();
        type(R.id.fragment_basic_txt_comments, "by the reef");
        tab(1);
        type(R.id.fragment_fish_txt_species, "Pike");
        type(R.id.fragment_fish_txt_length, "24 in");
        tab(2);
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
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingANewLogWithoutTipupDropsIt() {
        openNewLog();
        save();
        assertEquals(0, db().getFishlogs().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedPhotoIsShownAndSaved() throws Exception {
        open(db().createFishlog(tip()));
        tab(1);
        activity.findViewById(R.id.fragment_fish_btn_select_photo).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(27, picker.requestCode & 0xffff);

        File photo = new File(activity.getCacheDir(), "fish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", picked));
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.fragment_fish_btn_select_photo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_fish_img_photo).getVisibility());
        save();
        assertEquals(photo.getPath(), db().getFishlogs().get(0).getFishPhoto());
    }
}
