/*
 * Shows the saved custom tones in a list and lets the user add, rename or remove them. The tones
 * list is created once and shared with the adapter, so updateUI refills it in place from the query
 * helper and then notifies the adapter. That refill runs on every resume, which picks up changes
 * made while another screen was in front, and again after each confirmed rename or delete. A long
 * press opens a context menu whose item ids 0 and 1 choose rename or remove, and each choice is
 * confirmed in a dialog before the database changes.
 */
package com.cynodor.bluetipz.activity.tones;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.adapters.TonesAdapter;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;

import java.util.ArrayList;
import java.util.List;

public class TonesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.activity_tones_lst_tones)
    ListView lstTones;

    /**
     * The adapter and this field refer to the same list object, so the rows show whatever updateUI
     * puts into it.
     */
    TonesAdapter lstTonesAdapter;
    List<CustomTone> tones;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tones);
        Views.inject(this);

        getSupportActionBar().setTitle("My Tones");

        tones = new ArrayList<>();
        lstTonesAdapter = new TonesAdapter(this, tones);

        // Registering the list makes long presses on its rows call onCreateContextMenu with the
        // list as v.
        registerForContextMenu(lstTones);
        lstTones.setAdapter(lstTonesAdapter);
        lstTones.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_tone) {
            showAddTone();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.activity_tones_lst_tones) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The item ids 0 and 1 given here are the values onContextItemSelected branches on.
            menu.add(0, 0, 0, "Change Name");
            menu.add(0, 1, 1, "Remove Tone");
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int menuItemIndex = item.getItemId();
        // info.position indexes tones directly, which matches the adapter rows because both read
        // the same list.
        final CustomTone tone = tones.get(info.position);

        if (menuItemIndex == 0) {
            final EditText editText = new EditText(this);

            AlertHelpers.getInstance().showAlert(this, "Change name", null, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty entry keeps the old name, but the tone is still written
                            // back and the list reloaded.
                            if (!TextUtils.isEmpty(editText.getText().toString())) {
                                tone.setName(editText.getText().toString());
                            }
                            BlueTipzQueryHelper.getTodoQueryHelper(TonesActivity.this).updateTone(tone);
                            updateUI();
                            dialog.dismiss();
                        }
                    }, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    },
                    editText
            );
        } else if (menuItemIndex == 1) {
            AlertHelpers.getInstance().showAlert(this, "Confirmation", "Are you sure you want to remove device '" + tone.getName() + "'", "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Runs only after Yes; updateUI then reloads so the removed row
                            // disappears.
                            BlueTipzQueryHelper.getTodoQueryHelper(TonesActivity.this).deleteTone(tone);
                            updateUI();
                            dialog.dismiss();
                        }
                    }, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }
            );
        }
        // Returns true for every item id, marking the selection as handled.
        return true;
    }

    private void updateUI() {
        // Clearing before addAll stops rows from being duplicated across repeated resumes.
        tones.clear();
        tones.addAll(BlueTipzQueryHelper.getTodoQueryHelper(this).getTones());
        lstTonesAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleTipupBroadcast(String action, String data, BlueTip tipup, FishLog log) {
        showTipup(log);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
