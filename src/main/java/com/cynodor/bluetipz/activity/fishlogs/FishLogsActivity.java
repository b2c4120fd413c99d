/*
 * Lists every stored fish log in the reverse of FishLog's natural order and reloads the list from
 * the database each time the screen resumes. Tapping a row opens that log in FishLogActivity, the
 * action bar adds a new log, and a long-press menu removes a log after confirmation. The adapter
 * was built on the fishLogs list, so updateUI refills that same list in place and then notifies
 * the adapter.
 */
package com.cynodor.bluetipz.activity.fishlogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.adapters.FishLogAdapter;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FishLogsActivity extends BaseActivity {

    /**
     * Filled by Views.inject in onCreate; it is null before that call.
     */
    @InjectView(R.id.activity_fish_logs_lst_fish_logs)  ListView lstFishLogs;
    
    List<FishLog> fishLogs;
    FishLogAdapter lstFishLogsAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_logs);
        Views.inject(this);
        
        // init fish logs list
        getSupportActionBar().setTitle("Fish Logs");
        // The adapter keeps this list, so it must be cleared and refilled, never reassigned.
        fishLogs = new ArrayList<FishLog>();
        lstFishLogsAdapter = new FishLogAdapter(this, fishLogs);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lstFishLogs);
        lstFishLogs.setAdapter(lstFishLogsAdapter);
        lstFishLogs.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloading on every resume makes saves and deletions done in FishLogActivity show up when
    	// the user comes back.
    	updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fish_logs, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_add_fish_log:
				// add new fish log
				FishLog newFishLog =  new FishLog();
				// The new log is stored before it is opened, so it has a database record to update
				// or delete; FishLogActivity deletes it again on Save if it still has no bluetip.
				newFishLog.setSeen(true);
				newFishLog.setCreatedAt(System.currentTimeMillis());
				BlueTipzQueryHelper.getTodoQueryHelper(this).addFishLog(newFishLog);
				Intent i = new Intent(this, FishLogActivity.class);
				i.putExtra(FishLogActivity.INTENT_FISH_LOG, newFishLog);
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.activity_fish_logs_lst_fish_logs) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Item id 0 is the case that onContextItemSelected handles.
			menu.add(Menu.NONE, 0, 0, "Remove Fish Log");
		}
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter position indexes fishLogs directly, which holds because the adapter shows
		// this list in the same order.
		final FishLog fishLog = fishLogs.get(info.position);
		
		switch(item.getItemId()) {
			case 0 :
				// remove fish log
				AlertHelpers.getInstance().showAlert(this, "Confirmation", "Are you sure you want to remove this fish log?", "Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Database handle
						BlueTipzQueryHelper.getTodoQueryHelper(FishLogsActivity.this).deleteFishLog(fishLog);
						// Reading the list again from the database drops the deleted log from the
						// screen.
						updateUI();
						dialog.dismiss();
					}
				}, "No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				return true;
		}
		// Any other item id is also reported as handled.
		return true;
	}
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// The tapped row's position maps to the same index in fishLogs.
    		FishLog fishLog = fishLogs.get(position);
    		Intent i = new Intent(FishLogsActivity.this, FishLogActivity.class);
    		i.putExtra(FishLogActivity.INTENT_FISH_LOG, fishLog);
    		startActivity(i);
    	}
	};
	
	private void updateUI() {
		// get fish logs from database
		fishLogs.clear();
		fishLogs.addAll(BlueTipzQueryHelper.getTodoQueryHelper(this).getFishlogs());
		// sort fishLogs list and reverse the order
		Collections.sort(fishLogs);
		Collections.reverse(fishLogs);
		// reload UI
		lstFishLogsAdapter.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see com.cynodor.bluetipz.bases.BaseActivity#handleTipupBroadcast(java.lang.String, java.lang.String, com.cynodor.bluetipz.model.BlueTip, com.cynodor.bluetipz.model.FishLog)
	 */
	@Override
	public void handleTipupBroadcast(String event, String tipupId, BlueTip tipup, FishLog f) {
		// not implement
	}
}
