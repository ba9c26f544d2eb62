/*
 * Click handler for the HID entry. When Bluetooth is on, it asks BluetoothInstance to connect to a
 * HID device among the paired devices; otherwise it only calls initBluetooth.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class HidConnectClickListener implements View.OnClickListener {
    private final Context context;

    HidConnectClickListener(FloatWindowBigView bigView, Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (BluetoothInstance.getInstance().isOn()) {
            BluetoothInstance.getInstance().connectToHIDFromPairedDevices(context);
        } else {
            BluetoothInstance.getInstance().initBluetooth();
        }
    }
}
