/*
 * Lists the user's stored devices and lets the user open a device's settings, rename it or remove
 * it, or add a new one from the action bar. The devices list is created once and shared with the
 * DeviceAdapter. updateUI clears and refills it from fetchMine and notifies the adapter; it runs
 * on every resume and after each rename or delete. Row positions index straight into that list, so
 * the click handler and the context menu depend on it matching the rows on screen.
 */
package com.cynodor.bluetipz.activity.devices;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.cynodor.bluetipz.activity.BlueTipSettingsActivity;
import com.cynodor.bluetipz.adapters.DeviceAdapter;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends BaseActivity {

	@InjectView(R.id.activity_devices_lst_devices) ListView lstDevices;

	DeviceAdapter lstDevicesAdapter;
	List<BlueTip> devices;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		
		Views.inject(this);
		
		getSupportActionBar().setTitle("My Devices");
		
		// This list instance is the adapter's data. It is refilled in place, not replaced, so the
		// adapter always sees the current contents.
		devices = new ArrayList<BlueTip>();
		
		lstDevicesAdapter = new DeviceAdapter(this, devices);
		
		registerForContextMenu(lstDevices);
		lstDevices.setAdapter(lstDevicesAdapter);
		lstDevices.setOnItemClickListener(onItemClickListener);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing on each resume picks up devices saved by other screens, such as
		// AddDeviceActivity.
		updateUI();
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = new Intent(DevicesActivity.this, BlueTipSettingsActivity.class);
			// The clicked row's BlueTip goes to BlueTipSettingsActivity under the key bluetip.
			intent.putExtra("bluetip", devices.get(position));
			startActivity(intent);
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.devices, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_add_device:
			showAddDevice();
			return true;
		default:
			// Items other than add-device fall through to the base class.
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  if (v.getId()==R.id.activity_devices_lst_devices) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // onContextItemSelected switches on item ids 0 and 1, so a change here must be mirrored
	    // there.
	    menu.add(Menu.NONE, 0, 0, "Change Name");
	    menu.add(Menu.NONE, 1, 1, "Remove Device");
	  }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// info.position is the row that opened the context menu and indexes devices directly.
		final BlueTip tip = devices.get(info.position);
		
		if (menuItemIndex == 0) {
			
			final EditText editText = new EditText(this);
			
			AlertHelpers.getInstance().showAlert(this, "Change name", null, "Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// An empty entry keeps the old name, but the device is still saved and the
					// list reloaded.
					if (!TextUtils.isEmpty(editText.getText().toString())) {
						tip.setName(editText.getText().toString());
					}
					
					BlueTipzQueryHelper.getTodoQueryHelper(DevicesActivity.this).updateBluetip(tip);
					updateUI();
					dialog.dismiss();
				}
			}, 
					"No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, editText);
		}
		else if (menuItemIndex == 1) {
			
			AlertHelpers.getInstance().showAlert(this, "Confirmation", "Are you sure you want to remove device '" + tip.getName() + "'", "Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The captured tip is deleted, then updateUI reloads the list so its row
					// disappears.
					BlueTipzQueryHelper.getTodoQueryHelper(DevicesActivity.this).deleteBluetip(tip);
					updateUI();
					dialog.dismiss();
				}
			}, 
					"No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		return true;
	}
	
	@Override
	public void handleTipupBroadcast (String mac_address, String name, BlueTip blueTip, FishLog log) {
		
		// Tip-ups that arrive while this list is open are shown through the base class with the
		// received log.
		showTipup(log);

	}
	
	private void updateUI () {
		
		// Clearing first keeps a device from appearing twice when fetchMine returns it again.
		devices.clear();
		devices.addAll(BlueTipzQueryHelper.getTodoQueryHelper(this).fetchMine());
		lstDevicesAdapter.notifyDataSetChanged();
	}
}
