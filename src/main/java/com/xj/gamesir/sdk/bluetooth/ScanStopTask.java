/*
 * A TimerTask that ends a BLE scan once its delay runs out. It clears the scan-in-progress flag on
 * BluetoothInstance, stops the scan for the given callback and broadcasts the ACTION_BLE_SCAN_STOP
 * action.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

final class ScanStopTask extends TimerTask {
    private BluetoothInstance bluetoothInstance;
    private final BluetoothAdapter.LeScanCallback callback;
    private final Context context;

    ScanStopTask(BluetoothInstance bluetoothInstance,
            BluetoothAdapter.LeScanCallback callback,Context context) {
        this.bluetoothInstance = bluetoothInstance;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run() {
        bluetoothInstance.setIsBleScanInProgress(false);
        // stopLeScan needs the same callback instance that startLeScan received, so the caller has
        // to pass that exact object in.
        BluetoothInstance.adapter.stopLeScan(callback);
        Intent intent = new Intent("ACTION_BLE_SCAN_STOP");
        // Receivers listen for the bare action string, with no extras.
        context.sendBroadcast(intent);
    }
}
