/*
 * Tests the home screen together with the scan service it starts. launch sets BLE support and the
 * adapter state, builds the activity from the launcher intent, and checks that creation started
 * the service. It creates that service only once per test, then brings the screen up and idles so
 * queued broadcasts and posted work run. The tests cover the Bluetooth and BLE alerts, the help
 * dialog's two links, the scanning toggle with its one-time battery alert and permission check,
 * and the my-devices toggle, which sends the user to add a device when none is stored.
 */
package com.cynodor.bluetipz;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.devices.AddDeviceActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.service.SweetToothServiceV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

    /**
     * JUnit builds a new test object for each test, so this field is read again for every test.
     */
    Application app = RuntimeEnvironment.getApplication();
    SweetToothServiceV2 service;

    /** Launches the home screen as the launcher does, with BLE present or not and Bluetooth on or off. */
    private HomeActivity launch(boolean ble, boolean on) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SweetToothServiceV2.class.getName(), started.getComponent().getClassName());
        // Only the first launch in a test creates the service. A second launch reuses it, so the
        // service's state carries over between the two launches.
        if (service == null) {
            service = Robolectric.buildService(SweetToothServiceV2.class, started).create().startCommand(0, 1).get();
        }
        // The screen comes up after the service exists, so its first state request is answered.
        home.start().resume().visible();
        idle();
        return home.get();
    }

    private static String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.activity_home_lbl_scanning)).getText().toString();
    }

    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void homeStartsTheServiceAndMirrorsItsState() {
        HomeActivity home = launch(true, false);
        View scanning = home.findViewById(R.id.activity_home_tgl_scanning);
        // Bluetooth off at launch gives this alert, and the toggle stays off.
        assertEquals("Bluetooth not enabled", alertTitle());
        assertFalse(scanning.isSelected());
        assertEquals("Not scanning", label(home));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Scanning started from outside the screen still shows on the toggle and label once the
        // service's broadcast is handled.
        SweetToothServiceV2.startScan(app);
        idle();
        assertTrue(scanning.isSelected());
        assertEquals("Scanning", label(home));
        // Turning Bluetooth on later raises no further dialog; the only one shown is still the
        // launch alert.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void alertsOnlyOnceWhenBleIsMissing() {
        launch(false, false);
        assertEquals("BLE not supported", alertTitle());
        SweetToothServiceV2.requestState(app);
        idle();
        // The second launch, after a state request, must not alert again, so there is only one
        // dialog in total.
        launch(false, false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void helpOffersTheVideoAndTheWebsite() {
        HomeActivity home = launch(true, true);
        // Clears what launch started, so the next started activity is the one opened from help.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.action_help);
        // The positive button opens the video and the negative button opens the website.
        press(BUTTON_POSITIVE);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:MoDArAToB5A", video.getDataString());
        shadowOf(home).clickMenuItem(R.id.action_help);
        press(BUTTON_NEGATIVE);
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example/support/", site.getDataString());
    }

    @Test
    public void theScanningToggleShowsTheBatteryAlertOnceThenStartsTheScan() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted but GPS is off: scanning still starts, with a toast that
        // mentions GPS.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = launch(true, true);
        View toggle = home.findViewById(R.id.activity_home_tgl_scanning);
        toggle.performClick();
        assertEquals("Battery Settings", alertTitle());
        // Declining the battery settings still starts the scan, with one BLE scan callback and a
        // foreground notification.
        press(BUTTON_NEGATIVE);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
        assertEquals("BlueTipz is scanning for tipups!", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("GPS"));
        assertEquals("Scanning", label(home));

        // The second tap stops the scan without showing the battery alert again, so only one
        // dialog has been shown.
        toggle.performClick();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Stopping also takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Not scanning", label(home));
    }

    @Test
    public void withoutLocationPermissionTheToggleAlertsAndDoesNotScan() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = launch(true, true);
        View toggle = home.findViewById(R.id.activity_home_tgl_scanning);
        // Without the permission, the tap only alerts.
        toggle.performClick();
        idle();
        assertEquals("Location Permissions Needed", alertTitle());
        assertFalse(toggle.isSelected());
        // No foreground notification means the service never started scanning.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void myDevicesOnlyOffersToAddADeviceThenTogglesWithOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = launch(true, true);
        View toggle = home.findViewById(R.id.activity_home_tgl_devices);
        shadowOf(app).clearNextStartedActivities();
        // With no stored user devices, the toggle offers to add one and stays off.
        toggle.performClick();
        assertEquals("No Devices", alertTitle());
        press(BUTTON_POSITIVE);
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(toggle.isSelected());

        BlueTip mine = new BlueTip();
        mine.setMine(true);
        // A stored user tip, even one with no name, is enough for the toggle to turn on.
        db().addBluetip(mine);
        toggle.performClick();
        assertTrue(toggle.isSelected());
        // The choice is kept in the app's shared preferences under is_scanning_my_devices.
        assertTrue(app.getSharedPreferences("com.cynodor.bluetipz", 0).getBoolean("is_scanning_my_devices", false));
    }
}
