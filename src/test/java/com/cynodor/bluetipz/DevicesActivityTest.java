/*
 * Drives the devices list and the add-device flow through real activities, dialogs and the scan
 * service under Robolectric. The helpers store tips, long-press a row and pick a context menu
 * entry by its text, confirm a dialog, and read a row's text. Each helper idles the main looper,
 * so dialog handlers and broadcasts have run before the checks. The tests cover: listing only the
 * user's tips; renaming and removing them; the location-permission gate; the add flow, where the
 * screen switches the service to add scanning, shows a found device and returns the named tip as a
 * result; and restoring the earlier scanning after a cancel.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.devices.AddDeviceActivity;
import com.cynodor.bluetipz.activity.devices.DevicesActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.service.SweetToothServiceV2;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DevicesActivityTest extends AppTest {

    /**
     * Stores the tip through the query helper and returns the same object, so callers can pass it
     * on, for example to createFishlog.
     */
    static BlueTip tip(String name, boolean mine) {
        BlueTip tip = new BlueTip();
        tip.setName(name);
        tip.setMine(mine);
        db().addBluetip(tip);
        return tip;
    }

    /** Long-presses a row, picks a context menu item; returns the dialog it opens. */
    static AlertDialog longPress(ListView list, int row, String item) {
        // populateItems makes the list build its row views, which getChildAt needs because no
        // layout pass runs in the test.
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        // The long press opens the context menu as a dialog, and its entries are matched by their
        // displayed text.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // Each entry whose text equals item is clicked. If none matches, nothing is clicked and no
        // new dialog opens.
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Lets the menu's click handler run and show its dialog before the latest dialog is read.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void yes(AlertDialog dialog) {
        // Clicks the positive button, then idles so the handler's database and list changes have
        // finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String row(ListView list, int row) {
        shadowOf(list).populateItems();
        // Each row is a plain TextView holding the tip's name.
        return ((TextView) list.getChildAt(row)).getText().toString();
    }

    @Test
    public void listsMyDevicesAndRenamesOrRemovesThem() {
        BlueTip mine = tip("North hole", true);
        tip("Neighbour", false);
        // Gives the user's tip a log, so the removal below can be seen to delete the tip's logs as
        // well.
        db().createFishlog(mine);
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.activity_devices_lst_devices);
        assertEquals("North hole", row(list, 0));
        // The neighbour's tip is stored but not listed, so there is only one row.
        assertEquals(1, list.getCount());

        // The rename dialog's custom view is the text field typed into below.
        AlertDialog rename = longPress(list, 0, "Change Name");
        ((EditText) shadowOf(rename).getView()).setText("South hole");
        yes(rename);
        // The list is read again after the change, so both the stored row and the shown row must
        // carry the new name.
        assertEquals("South hole", db().fetchMine().get(0).getName());
        assertEquals("South hole", row(list, 0));

        yes(longPress(list, 0, "Remove Device"));
        assertTrue(db().fetchMine().isEmpty());
        // Removing a device also removed the fish log created for it above.
        assertTrue(db().getFishlogs().isEmpty());
        assertEquals(0, list.getCount());
    }

    @Test
    public void aRenameWithAnEmptyNameKeepsTheOldName() {
        tip("North hole", true);
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.activity_devices_lst_devices);
        // Confirms the rename without typing anything; the empty field leaves the old name in
        // place.
        yes(longPress(list, 0, "Change Name"));
        assertEquals("North hole", db().fetchMine().get(0).getName());
    }

    @Test
    public void addingADeviceNeedsLocationPermission() {
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        // Without the location permission, the add action shows this alert and starts no activity.
        shadowOf(devices).clickMenuItem(R.id.action_add_device);
        assertEquals("Location Permissions Needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(devices).getNextStartedActivity());
    }

    @Test
    public void addDeviceSwitchesTheServiceToAddScanningAndReturnsTheNamedTip() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service is created before the screens, so it can receive their broadcasts and handle
        // the scan below.
        SweetToothServiceV2 service = Robolectric.buildService(SweetToothServiceV2.class).create().get();
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        shadowOf(devices.get()).clickMenuItem(R.id.action_add_device);
        ShadowActivity.IntentForResult request = shadowOf(devices.get()).getNextStartedActivityForResult();
        assertEquals(AddDeviceActivity.class.getName(), request.intent.getComponent().getClassName());
        // Pauses the list as a covering screen would; it is resumed after the result is delivered.
        devices.pause();

        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, request.intent).setup().get();
        idle();
        // Add scanning is requested with start_notifying false and set_scanning true: scanning
        // stays on while strike notifications are off.
        Intent notifying = lastBroadcast("com.cynodor.bluetipz.START_NOTIFYING");
        assertFalse(notifying.getBooleanExtra("start_notifying", true));
        assertTrue(notifying.getBooleanExtra("set_scanning", false));
        assertEquals(View.VISIBLE, add.findViewById(R.id.activity_add_device_view_waiting).getVisibility());

        // A transmitter advertises its strike (service ...d858).
        byte[] record = new BigInteger("110758d83c8a2ea17fbcff4ab6b45948b5be00", 16).toByteArray();
        // A sighting with RSSI -60 from a made-up address. In add mode it shows the found view
        // instead of logging a strike.
        service.handleScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"), -60, record);
        idle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.activity_add_device_view_found).getVisibility());
        EditText name = add.findViewById(R.id.activity_add_device_txt_found_it_name);
        // A device with no known name is offered as "unknown device" in the name field.
        assertEquals("unknown device", name.getText().toString());
        // While adding, the sighting creates no fish log.
        assertTrue(db().getFishlogs().isEmpty());

        name.setText("Shanty");
        add.findViewById(R.id.activity_add_device_btn_found_it_done).performClick();
        // Done returns RESULT_OK with the tip, named from the field, in the "bluetip" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("Shanty", ((BlueTip) result.getSerializableExtra("bluetip")).getName());

        // The result is delivered by hand, and the new tip appears in the list once the screen
        // resumes.
        shadowOf(devices.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        devices.resume();
        assertEquals("Shanty", row(devices.get().findViewById(R.id.activity_devices_lst_devices), 0));
    }

    @Test
    public void addScanningSurvivesAPauseAndCancelRestoresTheScanningThatWasOn() {
        Context app = RuntimeEnvironment.getApplication();
        // BLE is present and the adapter is on, so startScan really scans and there is scanning to
        // restore.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        Robolectric.buildService(SweetToothServiceV2.class).create();
        SweetToothServiceV2.startScan(app);
        ActivityController<AddDeviceActivity> add = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        idle();
        // A pause and resume of the add screen must not end add scanning.
        add.pause().resume();
        assertTrue(serviceScanning());

        add.get().findViewById(R.id.activity_add_device_btn_waiting_cancel).performClick();
        assertTrue(add.get().isFinishing());
        // After the finishing screen pauses, the last broadcast turns notifying back on with
        // scanning still set, as it was before the screen opened.
        add.pause();
        Intent notifying = lastBroadcast("com.cynodor.bluetipz.START_NOTIFYING");
        assertTrue(notifying.getBooleanExtra("start_notifying", false));
        assertTrue(notifying.getBooleanExtra("set_scanning", false));
        assertTrue(serviceScanning());
    }

    static boolean serviceScanning() {
        // Asks the service to broadcast its state, then reads the scanning flag from the latest
        // such broadcast.
        SweetToothServiceV2.requestState(RuntimeEnvironment.getApplication());
        idle();
        return lastBroadcast(SweetToothServiceV2.BROADCAST_STATE).getBooleanExtra("scanning", false);
    }

    static Intent lastBroadcast(String action) {
        List<Intent> sent = broadcasts(action);
        // Throws IndexOutOfBoundsException when nothing was sent with this action.
        return sent.get(sent.size() - 1);
    }
}
