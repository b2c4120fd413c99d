/*
 * Opens settings the way a user does, through the home screen's settings button, and then drives
 * its preference fragment. A stored custom tone has to appear in the tone list next to the
 * built-in ones. A shadow create listener and a media-info provider record every player and data
 * source, so the tests can check which sound test_tone plays and that a second click stops it. The
 * same flow checks that the loop_tone checkbox is persisted and that custom_tones opens the tones
 * screen. click needs fragment to be assigned first.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.SettingsActivity;
import com.cynodor.bluetipz.activity.SettingsFragment;
import com.cynodor.bluetipz.activity.tones.TonesActivity;
import com.cynodor.bluetipz.model.CustomTone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTest {

    private SettingsFragment fragment;

    private void click(String key) {
        // This calls the same handler that a tap on the preference would reach, with the
        // fragment's own screen as the parent.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
    }

    @Test
    public void choosesTestsAndLoopsTheTone() {
        CustomTone loon = new CustomTone();
        loon.setName("Loon");
        loon.setFilename("loon.3gp");
        db().addTone(loon);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.activity_home_btn_settings).performClick();
        // SettingsActivity is built from the intent that home actually started, so any extras it
        // carries come along.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // add always returns true, so every source gets a MediaInfo and is recorded; without a
        // MediaInfo the shadow player would refuse the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> sources.add(source) ? new MediaInfo() : null);
        ListPreference tone = (ListPreference) fragment.findPreference("pref_tone");
        // The three built-in tones come first, followed by the custom tone stored above.
        assertArrayEquals(new CharSequence[] {"Default", "High beep", "Low beep", "Loon"}, tone.getEntries());
        assertEquals("Default", tone.getSummary());
        tone.setValue("beep_high");
        assertEquals("High beep", tone.getSummary());
        click("test_tone");
        assertEquals(R.raw.beep_high, players.get(0).getSourceResId());
        assertEquals(State.STARTED, players.get(0).getState());
        click("test_tone");
        // A second click on the same preference stops the running player and releases it, which
        // leaves it in END.
        assertEquals(State.END, players.get(0).getState());
        tone.setValue("Loon");
        assertEquals("Loon", tone.getSummary());
        click("test_tone");
        // The custom tone is played from its file; it is the second data source recorded, after
        // the one the beep used.
        assertEquals(DataSource.toDataSource("loon.3gp"), sources.get(1));
        assertEquals(State.STARTED, players.get(1).getState());

        ((CheckBoxPreference) fragment.findPreference("loop_tone")).setChecked(true);
        // Checking the box alone writes the value to the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("loop_tone", false));
        click("custom_tones");
        assertEquals(TonesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
