/*
 * Lets the user pick the notification tone of the one tip-up passed in the "bluetip" extra, and
 * writes each pick straight to the database. onCreate builds two parallel lists: first the
 * built-in names and values from resources, then each stored custom tone's name appended to both
 * lists. Because of this, a row position in the list view is also an index into toneValues. A tap
 * stores the value at that position on the tip and updates its row right away, with no save step
 * and no activity result. Strike broadcasts that arrive while the screen is open show the tip-up
 * alert.
 */
package com.cynodor.bluetipz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A device's own settings: the tone of its strike notifications. "default" follows the app's
 * tone setting.
 */
public class BlueTipSettingsActivity extends BaseActivity {

    ListView lstTones;
    BlueTip blueTip;
    /**
     * Parallel lists like SettingsFragment's: the built-in names and values, then each custom
     * tone's name as both.
     */
    List<String> toneNames;
    List<String> toneValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tip_settings);

        // An intent without this extra leaves blueTip null, and the title line then throws.
        blueTip = (BlueTip) getIntent().getSerializableExtra("bluetip");
        getSupportActionBar().setTitle(blueTip.getName());

        // The arrays are copied into ArrayLists because Arrays.asList has a fixed size and the
        // custom tones are appended below.
        toneNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tones)));
        toneValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tone_values)));
        // A custom tone's value is its name. If two custom tones share a name, or one matches a
        // built-in value, they share a value, and indexOf later finds only the first.
        for (CustomTone customTone : BlueTipzQueryHelper.getTodoQueryHelper(this).getTones()) {
            toneNames.add(customTone.getName());
            toneValues.add(customTone.getName());
        }

        lstTones = (ListView) findViewById(R.id.activity_blue_tip_settings_lst_tones);
        lstTones.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstTones.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, toneNames));
        // indexOf gives -1 when the stored tone is not among the values, for example a custom tone
        // that is no longer in the table. A tip with no tone reads as "default" through getTone.
        lstTones.setItemChecked(toneValues.indexOf(blueTip.getTone()), true);
        lstTones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toneValues keeps the adapter's order, so the same position picks the matching
                // value; in the tone test, row 2 stores "beep_low". The row is written on every
                // tap.
                blueTip.setTone(toneValues.get(position));
                BlueTipzQueryHelper.getTodoQueryHelper(BlueTipSettingsActivity.this).updateBluetip(blueTip);
            }
        });
    }

    @Override
    public void handleTipupBroadcast(String mac_address, String name, BlueTip blueTip, FishLog log) {
        // The address, name and tip are ignored; only the log is needed to show the alert.
        showTipup(log);
    }
}
