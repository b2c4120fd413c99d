/*
 * Drives the home screen of a Bluetooth Low Energy tip-up app: it starts SweetToothServiceV2,
 * listens for its state broadcasts and mirrors the reported support, enabled and scanning flags
 * into fields and toggle buttons. The scanning toggle asks the service to start or stop a scan
 * once the permission, support and one-time battery-optimisation checks pass. The devices toggle
 * only stores a flag through BaseActivity's isScanningMyDevices and setIsScanningMyDevices.
 * onResume asks the service to rebroadcast its state so the screen catches up, and the receiver
 * registered in onCreate is removed in onDestroy.
 */
package com.cynodor.bluetipz.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.devices.DevicesActivity;
import com.cynodor.bluetipz.activity.fishlogs.FishLogsActivity;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.helpers.PowerSaver;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.cynodor.bluetipz.service.SweetToothServiceV2;

public class HomeActivity extends BaseActivity {

    // Views
    @InjectView(R.id.activity_home_lbl_issues) TextView lblIssues;
    @InjectView(R.id.activity_home_lbl_scanning) TextView lblScanning;
    @InjectView(R.id.activity_home_tgl_scanning) ImageButton tglScanning;
    @InjectView(R.id.activity_home_tgl_devices) ImageButton tglDevices;
    @InjectView(R.id.activity_home_btn_fish_log) ImageButton btnFishLog;

    // BLE Stuff
    boolean isSupported = false;
    /**
     * These flags start false and are set only from the service's state broadcast, so before the
     * first broadcast arrives both toggle handlers take their not-supported branch.
     */
    boolean isEnabled = false;
    boolean isScanning = false;
    Context context = this;

    /**
     * Cleared when scanning is stopped from the toggle; nothing in this class sets it to true.
     */
    boolean onReceiveCalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views.inject below looks up every required view in this layout, so the layout must be
        // set first.
        setContentView(R.layout.activity_home);

        // Inject Butterknife
        Views.inject(this);

        // On API 23 and later this asks for coarse location and camera with request code 0. The
        // hasPermission check further down may issue a second, separate request with code 1000.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA
            }, 0);
        }

        // Pro Version
        setHasProVersion(true);
        // The toggle starts deselected and updateUI draws the screen from the default flags until
        // the service reports its real state.
        tglScanning.setSelected(false);
        updateUI();

        // Start service and register receiver
        startService(new Intent(this, SweetToothServiceV2.class));
        // Registered for the life of the activity and removed in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so these two calls
        // must stay paired.
        registerReceiver(stateReceiver, new IntentFilter(SweetToothServiceV2.BROADCAST_STATE));

        // Check if we need permission
        if(!hasPermission()) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the service to broadcast its current state. The broadcast arrives in stateReceiver,
        // which refreshes the toggles each time the screen returns to the foreground.
        SweetToothServiceV2.requestState(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            helpPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-button dialog: one button goes to the notifications video, the other to the support
     * site.
     */
    public void helpPressed() {
        AlertHelpers.getInstance().showAlert(
                this,
                "How can we help you?",
                "Proceed to the link about not receiving notifications if that is your issue, or please visit the website for all other issues.", "Notifications Help",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToNotificationsYoutubeLink();
                    }
                },
                "Visit Website",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToBlueTipzWebsite();
                    }
                }
        );
    }

    public void goToNotificationsYoutubeLink() {
        String videoId = "MoDArAToB5A";
        // Tries the YouTube app scheme first. When no activity handles it, startActivity throws
        // ActivityNotFoundException and the web watch URL is opened instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    public void goToBlueTipzWebsite() {
        String DEEP_FREEZE_URL = "http://www.vendor.example/support/";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_FREEZE_URL));
        startActivity(browserIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
    }

    // ------------------------------------------------------------
    // State Stuff
    // -------------------------------------------------------------

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Field and view updates from the broadcast are posted to the UI thread.
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Missing extras read as false, so a broadcast without them is treated as
                    // unsupported, disabled and not scanning.
                    isSupported = intent.getBooleanExtra("ble_supported", false);
                    isEnabled = intent.getBooleanExtra("ble_enabled", false);
                    isScanning = intent.getBooleanExtra("scanning", false);

                    if(!isSupported) {
                        // The unsupported alert appears only once, guarded by a stored flag. The
                        // disabled-Bluetooth alert below has no such flag, so it shows on every
                        // broadcast, including each one requested in onResume, while Bluetooth is
                        // off.
                        if(!hasSeenFirstALert()) {
                            setHasSeenFirstAlert(true);
                            AlertHelpers.getInstance().showAlert(HomeActivity.this, "BLE not supported", "BlueTipz Transmitter cannot be used with this device since Bluetooth Low Energy is not supported.\n\nYou can still use the BlueTipz fish log.");
                        }
                    } else if(!isEnabled) {
                        AlertHelpers.getInstance().showAlert(HomeActivity.this, "Bluetooth not enabled", "Certain parts of the app may not work without Bluetooth Enabled. Please enable Bluetooth in Settings.", null);
                    }

                    // Runs after the alerts, whichever branch was taken, so the toggles reflect
                    // the flags just read.
                    updateUI();
                }
            });

        }
    };

    // ------------------------------------------------------------
    // Tipup Broadcast
    // -------------------------------------------------------------

    @Override
    public void handleTipupBroadcast(String serial, String name, BlueTip blueTip, FishLog fishLog) {
        // Show the alert for my devices
        showTipup(fishLog);
    }

    // ------------------------------------------------------------
    // Add Devices
    // -------------------------------------------------------------

    @Override
    public void onAddDeviceResult(boolean saved, BlueTip b) {
        // Need to know if it was saved or not to toggle the devices
        setIsScanningMyDevices(tglDevices.isSelected());

        // setIsScanningMyDevices records the toggle's state at the moment the add-device flow
        // returns; when the device was not saved, only the button is deselected afterwards.
        if(!saved) {
            tglDevices.setSelected(false);
        }
    }

    // ------------------------------------------------------------
    // UI
    // -------------------------------------------------------------

    private void updateUI() {
        Log.e("BLUETIPZ", "Update UI isScanning: " + isScanning);
        updateUIScanning();
        updateUIDevices();

        // Pro
        boolean isPro = hasProVersion();
        // The fish-log button is hidden unless the pro flag is set; onCreate sets it to true
        // before the first call.
        btnFishLog.setVisibility(isPro ? View.VISIBLE : View.GONE);
    }

    private void updateUIScanning() {
        tglScanning.setSelected(isScanning);

        // The label follows the selected state just copied from isScanning. The issues label is
        // hidden when not scanning and is never shown again by this method.
        if(tglScanning.isSelected()) {
            lblScanning.setText("Scanning");
        } else {
            lblScanning.setText("Not scanning");
            lblIssues.setVisibility(View.GONE);
        }
    }

    private void updateUIDevices() {
        // The devices toggle is drawn from BaseActivity's stored flag, not from the service's
        // broadcast state.
        tglDevices.setSelected(isScanningMyDevices());
    }

    // ------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------

    @OnClick(R.id.activity_home_tgl_scanning)
    public void onClickTglScanning() {
        // Setting selected to true and then false leaves the toggle deselected whatever its prior
        // state, and the handler returns without contacting the service.
        if(!hasCoarseLocationPermission()) {
            tglScanning.setSelected(true);
            tglScanning.setSelected(false);

            AlertHelpers.getInstance().showAlert(this, "Location Permissions Needed", "BlueTipz needs location permissions to run. Please re-enable these from the Settings app.");
            return;
        }

        if(!isSupported) {
            tglScanning.setSelected(true);
            tglScanning.setSelected(false);
            AlertHelpers.getInstance().showAlert(this, "BLE not supported", "BlueTipz Transmitter cannot be used with this device since Bluetooth Low Energy is not supported");
            return;
        }

        // This store holds only the one-time battery prompt flag, read and written below.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);

        // BATTERY OPTIMIZATION
        String packageName = getPackageName();
        boolean batteryPermission = true;
        // When PowerSaver returns null, the battery prompt below is skipped and the toggle
        // proceeds at once.
        final Intent intent = PowerSaver.prepareIntentForWhiteListingOfBatteryOptimization(context, packageName, batteryPermission);

        // Shown until either button is pressed, since both write HasSeenBatteryAlert. Cancel then
        // calls this handler again, which now passes this check and toggles scanning. View
        // Settings opens the battery screen without toggling. Returning here leaves the toggle
        // unchanged while the dialog is open.
        if(!prefs.getBoolean("HasSeenBatteryAlert", false) && intent != null) {
            AlertHelpers.getInstance().showAlert(
                    this,
                    "Battery Settings",
                    "Some devices have default settings that may cause notifications to be inconsistent.  Please select BlueTipz to ignore or not optimize battery consumption for the best performance.",
                    "View Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("HasSeenBatteryAlert", true).apply();
                            dialog.dismiss();
                            startActivity(intent);
                        }
                    },
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            prefs.edit().putBoolean("HasSeenBatteryAlert", true).apply();
                            onClickTglScanning();
                        }
                    }
            );

            return;
        }

        // The toggle is flipped before the service confirms anything; the next state broadcast
        // overwrites it through updateUIScanning with the service's scanning flag.
        tglScanning.setSelected(!tglScanning.isSelected());

        if(tglScanning.isSelected()) {
            SweetToothServiceV2.startScan(getApplicationContext());

            // LOCATION WARNING FOR ACTIVATION
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;

            // Only the GPS provider is checked. When it is off, the scan still starts and the user
            // only gets a toast.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(!gps_enabled) {
                Toast.makeText(this, "Some Android Devices require GPS to be turned on to detect your BlueTipz Transmitter.", Toast.LENGTH_LONG).show();
            }
        } /* Stop the service */
        else {
            SweetToothServiceV2.stopScan(getApplicationContext());
            onReceiveCalled = false;
        }

    }

    @OnClick(R.id.activity_home_tgl_devices)
    public void onClickTglDevices() {
        if(!isSupported) {
            tglDevices.setSelected(true);
            tglDevices.setSelected(false);
            AlertHelpers.getInstance().showAlert(this, "BLE not supported", "BlueTipz Transmitter cannot be used with this device since Bluetooth Low Energy is not supported");
            return;
        }

        // If there are no devices
        if(BlueTipzQueryHelper.getTodoQueryHelper(this).fetchMine().isEmpty()) {
            // fetchMine returned no devices, so the stored flag is cleared and the user is offered
            // the add-device flow, whose result arrives in onAddDeviceResult. Choosing No just
            // deselects the button.
            setIsScanningMyDevices(false);

            // Show add device alert
            AlertHelpers.getInstance().showAlert(
                    this,
                    "No Devices",
                    "You have no devices set up.\nWould you like to add one?",
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showAddDevice();
                        }
                    },
                    "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            tglDevices.setSelected(false);
                        }
                    }
            );
        } else {
            // With saved devices the toggle flips and its new state is stored at once.
            tglDevices.setSelected(!tglDevices.isSelected());
            setIsScanningMyDevices(tglDevices.isSelected());
        }

    }

    @OnClick(R.id.activity_home_btn_my_devices)
    public void onClickMyDevices() {
        // The flag is cleared before leaving, so scanning for saved devices is off while the
        // device list is open. The toggle picks this up through updateUIDevices on the next state
        // broadcast.
        setIsScanningMyDevices(false);
        startActivity(new Intent(this, DevicesActivity.class));
    }

    @OnClick(R.id.activity_home_btn_fish_log)
    public void onClickFishLog() {
        startActivity(new Intent(this, FishLogsActivity.class));
    }

    @OnClick(R.id.activity_home_btn_settings)
    public void onClickSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
