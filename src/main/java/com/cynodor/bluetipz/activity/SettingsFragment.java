/*
 * Shows the app preferences and keeps the notification-tone list in step with the database. The
 * tone ListPreference is rebuilt from the built-in tone arrays plus every custom tone whenever the
 * fragment is created or resumed, or any shared preference changes. Clicking the custom-tones
 * entry opens TonesActivity, clicking test-tone plays the stored tone, and clicking anything else
 * stops a playing test. A single MediaPlayer field is shared by those paths and by the completion
 * listener, and it is released on destroy.
 */
package com.cynodor.bluetipz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.tones.TonesActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.CustomTone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Other stuff
    MediaPlayer mediaPlayer;
    /**
     * Display names for the tone list, rebuilt by updateSummary. Its order must match the values
     * list built there, because names and values pair up by index.
     */
    List<String> tones;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // Get tone names
        tones = new ArrayList<String>();

        // Other stuff
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Paired with the unregister call in onDestroy.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Update the summary
        updateSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummary();
    }

    @Override
    public void onDestroy() {
        // Stops and releases any test tone still playing, so no player is left running once the
        // fragment is gone.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // getKey is compared with equals, so every clickable preference needs a key. The method
        // returns true, marking every click as handled.
        if(preference.getKey().equals("custom_tones")) {
            Intent intent = new Intent(getActivity(), TonesActivity.class);
            getActivity().startActivity(intent);
        } else if(preference.getKey().equals("test_tone")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String tone = prefs.getString("pref_tone", "default");
            testTone(tone);
        } else if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        updateSummary();
    }

    /**
     * Entries are the R.array.tones names followed by the custom tone names. Values are the
     * R.array.tone_values strings followed by the same custom names, so a custom tone's value is
     * its name. The two resource arrays must have the same length for entries and values to line
     * up.
     */
    private void updateSummary() {
        // Clear list
        tones.clear();

        // Add these
        String[] values = getResources().getStringArray(R.array.tones);

        for(String s: values) {
            tones.add(s);
        }

        List<CustomTone> todos = BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).getTones();

        for(CustomTone todo: todos) {
            tones.add(todo.getName());
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String[] sounds = getResources().getStringArray(R.array.tone_values);
        List<String> data = new ArrayList<String>(Arrays.asList(sounds));
        // This local array shadows the field. Below, tones means these built-in names, and
        // this.tones means the full display list.
        String[] tones = getResources().getStringArray(R.array.tones);

        ListPreference listPreferenceList = (ListPreference) findPreference("pref_tone");
        // The stored value is looked up before custom names are appended, so only built-in values
        // can match. For example, a stored built-in value at index 2 shows tones[2] as the
        // summary, while a custom tone name gives -1 and is shown as stored.
        int index = data.indexOf(sharedPreferences.getString("pref_tone", "default"));

        if(index == -1) {
            listPreferenceList.setSummary(sharedPreferences.getString("pref_tone", "default"));
        } else {
            listPreferenceList.setSummary(tones[index]);
        }

        for(CustomTone customTone: todos) {
            data.add(customTone.getName());
        }

        // Set this
        listPreferenceList.setEntries(this.tones.toArray(new CharSequence[this.tones.size()]));
        listPreferenceList.setEntryValues(data.toArray(new CharSequence[data.size()]));
    }

    /**
     * Plays the given tone value once, or stops it if a test player already exists, so pressing
     * test twice stops playback. The value 'default' plays the system notification sound through
     * Ringtone, outside mediaPlayer, and any error there is ignored.
     */
    private void testTone(String tone) {
        if(tone.equals("default")) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                r.play();
            } catch (Exception e) { }
        } else {
            if(mediaPlayer == null) {
                // getIdentifier returns 0 when no raw resource has this name; that is how custom
                // tones are told apart from bundled ones.
                int id = getResources().getIdentifier(tone, "raw", getActivity().getPackageName());

                try {
                    if(id == 0) {
                        List<CustomTone> customTones = BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).getTones();
                        String filename = null;

                        // Matches by name; if several custom tones share a name, the last one's
                        // file is used.
                        for (CustomTone tonez : customTones) {
                            if (tonez.getName().equals(tone)) {
                                filename = tonez.getFilename();
                            }
                        }

                        if(filename != null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(filename);
                            mediaPlayer.prepare();
                        }

                    } else {
                        mediaPlayer = MediaPlayer.create(getActivity(), id);
                    }

                    // If no custom tone matched, or MediaPlayer.create returned null, mediaPlayer
                    // is still null here. The resulting NullPointerException goes to the last
                    // catch, which leaves the field null.
                    mediaPlayer.start();

                    // Releasing on completion sets the field back to null, so the next test
                    // creates a new player instead of taking the stop branch.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    });
                } catch (Resources.NotFoundException e) {
                    // A missing resource drops any half-built player and then falls back to the
                    // system default sound.
                    if(mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        } catch (Exception e2) { }
                        finally {
                            mediaPlayer = null;
                        }
                    }

                    testTone("default");
                } catch (IOException e) {
                    // A file that cannot be read or prepared drops the player, with no sound and
                    // no fallback.
                    if(mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        } catch (Exception e2) { }
                        finally {
                            mediaPlayer = null;
                        }
                    }
                } catch (NullPointerException e) {
                    if(mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        } catch (Exception e2) { }
                        finally {
                            mediaPlayer = null;
                        }
                    }
                }
            } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
