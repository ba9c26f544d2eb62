/*
 * Receives bind and unbind events for the BLE service that BleScanCallback binds. It stores the
 * service on the shared BluetoothInstance, connects to the scanned address and keeps the connect
 * state in step with the binding.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

final class BleServiceConnection implements ServiceConnection {
    private BluetoothInstance bluetoothInstance;

    BleServiceConnection(BluetoothInstance bluetoothInstance) {
        this.bluetoothInstance = bluetoothInstance;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName,
            IBinder iBinder) {
        LogUtil.d("GamesirListener", "autoConnectToBLE  --- onServiceConnected");
        // The binder is cast to the local BluetoothBLeService binder, then initialize runs before
        // connecting to the address the scan stored in deviceAddress.
        bluetoothInstance.bluetoothService = ((BluetoothBLeService.LocalBinder) iBinder)
                .getBleService();
        bluetoothInstance.bluetoothService.initialize(bluetoothInstance.context);
        bluetoothInstance.bluetoothService
                .connect(bluetoothInstance.deviceAddress);
        // The state goes true right after the connect request; nothing shown here waits for the
        // link itself to come up.
        bluetoothInstance.setConnectState(true);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Clearing the service makes the next scan match bind again rather than call connect on a
        // service that has gone.
        bluetoothInstance.bluetoothService = null;
        bluetoothInstance.setConnectState(false);
    }
}
