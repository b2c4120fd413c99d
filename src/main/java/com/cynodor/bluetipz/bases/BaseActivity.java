/*
 * Shared base for the app's screens. It sets up the action bar logo, listens for tip-up broadcasts
 * while in the foreground and passes them to the subclass, and keeps three boolean flags in one
 * private preferences file. It also opens the add-device and add-tone screens behind runtime
 * permission checks, opens the tip-up screen for a fish log, and broadcasts notify and scan
 * requests. The receiver is registered in onResume and unregistered in onPause, so broadcasts sent
 * while the screen is paused never reach it.
 */
package com.cynodor.bluetipz.bases;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.TipupActivity;
import com.cynodor.bluetipz.activity.devices.AddDeviceActivity;
import com.cynodor.bluetipz.activity.tones.AddToneActivity;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code that links startActivityForResult in showAddDevice to the matching branch in
     * onActivityResult, so the two must stay in step.
     */
    private static final int REQUEST_ADD_DEVICE = 414;

    /**
     * Unpacks the tip-up intent's four extras and forwards them to handleTipupBroadcast; any extra
     * that is absent arrives as null, so subclasses must handle nulls.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String deviceAddress = intent.getStringExtra("device_address");
            String deviceName = intent.getStringExtra("device_name");
            BlueTip blueTip = (BlueTip) intent.getSerializableExtra("blue_tip");
            FishLog fishLog = (FishLog) intent.getSerializableExtra("fish_log");
            BaseActivity.this.handleTipupBroadcast(deviceAddress, deviceName, blueTip, fishLog);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so subclasses need a
        // theme that provides one or these calls throw.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registered only while resumed; pairing this with onPause matches each register with
        // exactly one unregister.
        registerReceiver(broadcastReceiver, new IntentFilter("com.cynodor.bluetipz.TIPUP"));

    }

    @Override
    public void onPause() {

        super.onPause();
        unregisterReceiver(broadcastReceiver);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("BlueTipz", "BaseFragment - onActivityResult");

        // Only the add-device request is handled here. A cancel or any other result code calls
        // onAddDeviceResult with false and null, and other request codes go to the superclass.
        if (requestCode == REQUEST_ADD_DEVICE) {

            if (resultCode == Activity.RESULT_OK) {
                BlueTip bt = (BlueTip) data.getSerializableExtra("bluetip");
                onAddDeviceResult(true, bt);
            } else {
                onAddDeviceResult(false, null);
            }

        } else {

            Log.d("BlueTipz", "BaseFragment - onActivityResult - unhandled");

            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * All three flags live in the same private preferences file and read as false until they are
     * set.
     */
    public boolean hasProVersion() {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("pro_version", false);

    }

    public void setHasProVersion(boolean hasProVersion) {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pro_version", hasProVersion);
        // commit writes to disk on the calling thread before it returns.
        editor.commit();

    }

    public boolean hasSeenFirstALert() {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("has_seen_first_alert", false);

    }

    public void setHasSeenFirstAlert(boolean hasSeenAlert) {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("has_seen_first_alert", hasSeenAlert);
        editor.commit();

    }

    public boolean isScanningMyDevices() {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("is_scanning_my_devices", false);

    }

    public void setIsScanningMyDevices(boolean isScanning) {

        SharedPreferences sharedPref = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("is_scanning_my_devices", isScanning);
        editor.commit();

    }

    /**
     * Called from the receiver with the broadcast's extras, so each subclass decides how to react
     * to a tip-up.
     */
    public abstract void handleTipupBroadcast(String deviceAddress, String deviceName, BlueTip blueTip, FishLog fishLog);

    /**
     * Does nothing by default; subclasses override it to receive the add-device result.
     */
    public void onAddDeviceResult(boolean success, BlueTip blueTip) {
    }

    public void showTipup(final FishLog fishLog) {

        if (fishLog != null) {

            // A null fishLog is ignored. Posting to the UI thread lets callers on other threads
            // start the screen, and FLAG_ACTIVITY_NEW_TASK is added to the intent before it
            // starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(BaseActivity.this, TipupActivity.class);
                    intent.putExtra("fish_log", fishLog);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });

        }

    }

    public void showAddDevice() {

        // Only coarse location is checked here, not fine location. Without it an alert is shown
        // and the add-device screen does not open.
        if (!this.hasCoarseLocationPermission()) {
            AlertHelpers.getInstance().showAlert(BaseActivity.this, "Location Permissions Needed", "BlueTipz needs location permissions to run. Please re-enable these from the Settings app.");
            return;
        }

        Intent intent = new Intent(BaseActivity.this, AddDeviceActivity.class);
        startActivityForResult(intent, REQUEST_ADD_DEVICE);

    }

    public void showAddTone() {

        // Record audio is checked before external storage, so when both are missing only the
        // record audio alert appears.
        if (!this.hasRecordAudioPermission()) {
            AlertHelpers.getInstance().showAlert(BaseActivity.this, "Record Audio Permissions Needed", "BlueTipz needs record audio permissions. Please re-enable these from the Settings app.");
            return;
        } else if (!this.hasWriteExternalPermission()) {
            AlertHelpers.getInstance().showAlert(BaseActivity.this, "External Storage Permissions Needed", "BlueTipz needs external storage permissions. Please re-enable these from the Settings app.");
            return;
        }

        Intent intent = new Intent(BaseActivity.this, AddToneActivity.class);
        startActivity(intent);

    }

    /**
     * True only when fine location, coarse location, external storage write and record audio are
     * all granted.
     */
    public boolean hasPermission() {

        return this.hasLocationPermission() && this.hasWriteExternalPermission() && this.hasRecordAudioPermission();

    }

    public boolean hasLocationPermission() {

        return this.hasFineLocationPermission() && this.hasCoarseLocationPermission();

    }

    public boolean hasFineLocationPermission() {

        return ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    public boolean hasCoarseLocationPermission() {

        return ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    public boolean hasWriteExternalPermission() {

        return ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    public boolean hasRecordAudioPermission() {

        return ContextCompat.checkSelfPermission(BaseActivity.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Broadcasts both flags under the START_NOTIFYING action to any receiver that listens for it;
     * nothing is returned or awaited.
     */
    public void scanOnlyForAddDevice(boolean start_notifying, boolean set_scanning) {

        Intent in = new Intent("com.cynodor.bluetipz.START_NOTIFYING");
        in.putExtra("start_notifying", start_notifying);
        in.putExtra("set_scanning", set_scanning);
        sendBroadcast(in);

    }

}
