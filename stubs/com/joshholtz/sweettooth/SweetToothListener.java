/** Stand-in for the SweetTooth library, which no registry serves: the scan callbacks SweetToothService implements. */
package com.joshholtz.sweettooth;

import android.bluetooth.BluetoothDevice;

public interface SweetToothListener {

    void onDiscoveredDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanningStateChange(boolean scanning);

    void onScanningIntervalStateChange(boolean scanningInterval);
}
