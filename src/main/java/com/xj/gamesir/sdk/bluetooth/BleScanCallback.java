/*
 * Filters BLE scan results down to one game controller and starts connecting to it through the
 * shared BluetoothInstance. A result is taken only if its address and name are non-empty and the
 * name passes the keyword test. If the BLE service is not bound yet, binding starts here and
 * BleServiceConnection makes the connect call once the bind completes. Otherwise the already bound
 * service connects at once.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    private BluetoothInstance bluetoothInstance;

    BleScanCallback(BluetoothInstance bluetoothInstance) {
        this.bluetoothInstance = bluetoothInstance;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi,
            byte[] ads) {
        // The name is lowercased before the substring test, so the keyword matches in any letter
        // case.
        if (!TextUtils.isEmpty(bluetoothDevice.getAddress())
                && !TextUtils.isEmpty(bluetoothDevice.getName())
                && bluetoothDevice.getName().toLowerCase().contains("gamesir")) {
            // Scanning stops at the first match, so only one controller is taken. deviceAddress holds
            // its address.
            BluetoothInstance.adapter.stopLeScan(this);
            // This must be set before bindService, because binding is asynchronous and
            // onServiceConnected reads deviceAddress later to make the connect call.
            bluetoothInstance.deviceAddress = bluetoothDevice.getAddress();
            // A null service means nothing is bound yet, so binding has to come first; calling
            // connect here would fail on null.
            if (bluetoothInstance.bluetoothService == null) {
                Intent gattServiceIntent = new Intent(
                        bluetoothInstance.context,
                        BluetoothBLeService.class);
                bluetoothInstance.context.bindService(gattServiceIntent,
                        bluetoothInstance.serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                if (bluetoothInstance.deviceAddress != null) {
                    bluetoothInstance.bluetoothService
                            .connect(bluetoothInstance.deviceAddress);
                }
            }

        }
    }
}
