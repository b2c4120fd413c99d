package com.cynodor.bluetipz.activity;

import android.os.Bundle;

import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

/**
 * The app's settings screen: shows SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Settings");

        // Added only on first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public void handleTipupBroadcast(String mac_address, String name, BlueTip blueTip, FishLog log) {
        showTipup(log);
    }
}
