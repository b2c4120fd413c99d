/*
 * Shows the app's preference screen on pre-Honeycomb devices and lets the user preview the chosen
 * notification tone. onCreate loads the preferences from XML and fills in the tone summary. It
 * then registers this activity as a shared-preference listener, so each later change refreshes
 * that summary; onDestroy unregisters it. Tapping the test_tone entry plays either the system
 * default notification sound or a raw resource through a single MediaPlayer field. For a
 * raw-resource tone, a second tap, a tap on any other preference, or destroying the activity stops
 * and releases that player.
 */
package com.cynodor.bluetipz.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.cynodor.bluetipz.R;

import java.util.Arrays;
import java.util.List;

public class SettingsSherlockActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Player for the current raw-resource tone preview. Each stop path releases it and sets it
	 * back to null, so null means no preview is held.
	 */
	MediaPlayer mediaPlayer;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 11 and later the method returns right after super.onCreate, so no preferences are
		// loaded, no summary is set and no listener is registered here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return;

		addPreferencesFromResource(R.xml.preferences);
		// Must follow addPreferencesFromResource, since updateSummary looks up the pref_tone
		// preference that the XML adds.
		updateSummary();

		PreferenceManager.getDefaultSharedPreferences(SettingsSherlockActivity.this).registerOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}
	
	@Override
    public void onDestroy() {
        
		if (mediaPlayer != null) {
        	mediaPlayer.stop();
        	mediaPlayer.release();
        	mediaPlayer = null;
        }
        
        PreferenceManager.getDefaultSharedPreferences(SettingsSherlockActivity.this).unregisterOnSharedPreferenceChangeListener(this);
    	
        super.onDestroy();
    }
    
    @SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		// Any click other than test_tone stops a running raw-resource preview. True is returned in
		// every case, so the click is reported as handled.
		if (preference.getKey().equals("test_tone")) {
			
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	// The value "default" is used when no tone has been saved yet, and testTone maps it to
        	// the system notification sound.
        	String selectedTone = sharedPrefs.getString("pref_tone", "default");
        	
        	testTone(selectedTone);
		}
        else {
        	if (mediaPlayer != null) {
	        	mediaPlayer.stop();
	        	mediaPlayer.release();
	        	mediaPlayer = null;
	        }
        }
        
        return true;
	}

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummary();
	}

	private void updateSummary () {
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // tone_values and tones are read as parallel arrays: the index of the saved value in
        // tone_values picks the display name at the same index in tones. For example, a saved
        // value at index 2 of tone_values shows tones[2] as the summary.
        List<String> toneValues = Arrays.asList(this.getResources().getStringArray(R.array.tone_values));
        String[] toneNames = this.getResources().getStringArray(R.array.tones);
        
        String selectedTone = sharedPrefs.getString("pref_tone", "default");
        int selectedToneIndex = toneValues.indexOf(selectedTone);
        
        @SuppressWarnings("deprecation")
		Preference tonePreference = findPreference("pref_tone");
        tonePreference.setSummary(toneNames[selectedToneIndex]);
	}
	
	private void testTone (String toneName) {
		
		if (toneName.equals("default")) {
			
			// Any exception from looking up or playing the default sound is caught and ignored, so
			// the screen stays as it was.
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    Ringtone r = RingtoneManager.getRingtone(this, notification);
			    r.play();
			}
			catch (Exception e) { }
		}
		else {
			
			// Acts as a toggle. With no player held, the raw resource whose name equals toneName
			// is created and started. With one held, it is stopped and released, and no new
			// preview starts.
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(toneName, "raw", getPackageName()));
				mediaPlayer.start();
				
				// Releases the player when the clip finishes, so the next test tap starts a fresh
				// preview instead of stopping one.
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
			}
			else {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
}
