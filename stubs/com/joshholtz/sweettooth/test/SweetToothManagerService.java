/**
 * Stand-in for the SweetTooth BLE scan library, which no registry serves: a service that runs an
 * LE scan on the device's Bluetooth adapter, hands each result to handleScan, and reports its
 * state by broadcast. Callers reach the running service through a package-local command
 * broadcast, not startService, because subclasses override onStartCommand without calling super.
 */
package com.joshholtz.sweettooth.test;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

@SuppressWarnings("deprecation")
public abstract class SweetToothManagerService extends Service {

    public static final String BROADCAST_STATE = "com.joshholtz.sweettooth.STATE";

    private static final String ACTION_COMMAND = "com.joshholtz.sweettooth.COMMAND";

    protected boolean isScanning;

    public static void requestState(Context context) {
        sendCommand(context, "state");
    }

    public static void startScan(Context context) {
        sendCommand(context, "start");
    }

    public static void stopScan(Context context) {
        sendCommand(context, "stop");
    }

    private static void sendCommand(Context context, String command) {
        Intent intent = new Intent(ACTION_COMMAND);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", command);
        context.sendBroadcast(intent);
    }

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            if ("start".equals(command)) {
                startScan();
            } else if ("stop".equals(command)) {
                stopScan();
            } else {
                broadcastState();
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            handleScan(device, rssi, scanRecord);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND));
    }

    @Override
    public void onDestroy() {
        stopScan();
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** True to scan with the adapter's older startLeScan instead of its LE scanner. */
    protected boolean useSweetTooth() {
        return false;
    }

    public abstract void handleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    protected void onScanningStateChange(boolean scanning) {
        broadcastState();
    }

    /** Starts scanning when the adapter supports LE and is on; otherwise only reports the state. */
    protected void startScan() {
        BluetoothAdapter adapter = getAdapter();
        if (isScanning || !isSupported(adapter) || !adapter.isEnabled()) {
            broadcastState();
            return;
        }
        try {
            if (useSweetTooth()) {
                adapter.startLeScan(leScanCallback);
            } else {
                adapter.getBluetoothLeScanner().startScan(scanCallback);
            }
        } catch (SecurityException e) {
            Log.e("SweetTooth", "No permission to scan", e);
            broadcastState();
            return;
        }
        isScanning = true;
        onScanningStateChange(true);
    }

    protected void stopScan() {
        if (!isScanning) {
            return;
        }
        BluetoothAdapter adapter = getAdapter();
        if (adapter.isEnabled()) {
            if (useSweetTooth()) {
                adapter.stopLeScan(leScanCallback);
            } else {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }
        isScanning = false;
        onScanningStateChange(false);
    }

    private BluetoothAdapter getAdapter() {
        return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private boolean isSupported(BluetoothAdapter adapter) {
        return adapter != null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private void broadcastState() {
        BluetoothAdapter adapter = getAdapter();
        Intent intent = new Intent(BROADCAST_STATE);
        intent.setPackage(getPackageName());
        intent.putExtra("ble_supported", isSupported(adapter));
        intent.putExtra("ble_enabled", adapter != null && adapter.isEnabled());
        intent.putExtra("scanning", isScanning);
        sendBroadcast(intent);
    }
}
