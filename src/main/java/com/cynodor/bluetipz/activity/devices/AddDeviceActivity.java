/*
 * Waits for a device broadcast, shows the found device with an editable name, and saves it as one
 * of the user's devices. The activity first gets the service state through stateReceiver and
 * remembers whether scanning was on. Only then does it call scanOnlyForAddDevice; onPause and a
 * found device call it again with the remembered flag. Done stores the edited name with the mine
 * flag set and returns the BlueTip under RESULT_BLUETIP. Either cancel button returns
 * RESULT_CANCELED.
 */
package com.cynodor.bluetipz.activity.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.cynodor.bluetipz.service.SweetToothServiceV2;
import com.joshholtz.sweettooth.test.SweetToothManagerService;

public class AddDeviceActivity extends BaseActivity {
	public static final String RESULT_BLUETIP = "bluetip";
	
	@InjectView(R.id.activity_add_device_view_waiting) LinearLayout viewWaiting;

	@InjectView(R.id.activity_add_device_view_found) LinearLayout viewFound;
	@InjectView(R.id.activity_add_device_txt_found_it_name) EditText txtName;
	
	String deviceAddress;
	String deviceName;
	BlueTip blueTipAdded;

	/**
	 * Whether the service reported scanning in the first state broadcast; passed back on pause and
	 * when a device is found.
	 */
	boolean scanningWasOn;
	/**
	 * Set once any state broadcast has arrived. Until then onResume asks the service for its state
	 * instead of changing the scan mode.
	 */
	boolean gotState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		
		Views.inject(this);
		
		getSupportActionBar().setTitle("Add Device");
		
		gotState = false;
		
		// Registered in onCreate and unregistered in onDestroy, so state broadcasts still arrive
		// while the activity is paused.
		registerReceiver(stateReceiver, new IntentFilter(SweetToothManagerService.BROADCAST_STATE));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(gotState) {
			scanOnlyForAddDevice(false, true);
		} else {
			SweetToothServiceV2.requestState(getApplicationContext());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		scanOnlyForAddDevice(true, scanningWasOn);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);
	}
	
	@Override
	public void handleTipupBroadcast(String mac_address, String name, BlueTip blueTip, FishLog log) {
		
		// Broadcasts without a BlueTip are ignored, and the waiting panel stays visible.
		if(blueTip == null)
			return;
		
		scanOnlyForAddDevice(true, scanningWasOn);
		deviceAddress = mac_address;
		deviceName = name;

		blueTipAdded = blueTip;

		if (blueTip != null && !TextUtils.isEmpty(blueTip.getName())) {
			name = blueTip.getName();
			Log.d("BlueTipz", "Device name found - " + blueTip.getName());
		}
		
		// Name precedence: the stored BlueTip name, else the broadcast name, else the literal
		// "unknown device".
		if (TextUtils.isEmpty(name)) {
			txtName.setText("unknown device");
		}
		else {
			txtName.setText(name);
		}
		
		updateUIFound();
	}
	
	private void updateUIFound () {
		
		viewWaiting.setVisibility(View.GONE);
		viewFound.setVisibility(View.VISIBLE);
	}
	
	@OnClick({R.id.activity_add_device_btn_found_it_cancel, R.id.activity_add_device_btn_waiting_cancel}) 
	public void onClickCancel () {
		
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@OnClick(R.id.activity_add_device_btn_found_it_done) 
	public void onClickDone () {
		
		BlueTipzQueryHelper queryHelper = BlueTipzQueryHelper.getTodoQueryHelper(this);
		
		// The text in txtName replaces the stored name, and the device is marked mine before
		// updateBluetip saves it.
		blueTipAdded.setName(txtName.getText().toString());
		blueTipAdded.setMine(true);
		queryHelper.updateBluetip(blueTipAdded);
		
		Intent intentResult = new Intent();
		
		if (blueTipAdded != null) {
			intentResult.putExtra(RESULT_BLUETIP, blueTipAdded);
		}
		
		setResult(RESULT_OK, intentResult);
		
		finish();
	}
	
	BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first broadcast records scanningWasOn and starts the add-device scan, so
			// later state broadcasts do not overwrite the flag restored on pause.
			if(!gotState) {
				scanningWasOn = intent.getBooleanExtra("scanning", false);
				scanOnlyForAddDevice(false, true);
			}
			gotState = true;
		}

	};
}
