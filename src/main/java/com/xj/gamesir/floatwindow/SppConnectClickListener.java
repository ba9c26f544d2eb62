/*
 * Click handler for the SPP entry. While Bluetooth is on, it toggles the SPP link: it disconnects
 * if MyWindowManager.isSPPConnnected is set, and otherwise connects from the paired devices.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class SppConnectClickListener implements View.OnClickListener {
    private final Context context;

    SppConnectClickListener(FloatWindowBigView bigView, Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (BluetoothInstance.getInstance().isOn()) {
            if (MyWindowManager.isSPPConnnected) {
                BluetoothInstance.getInstance().disConnectSPP(context);
            } else {
                BluetoothInstance.getInstance().connectToSPPFromPairedDevices(context);
            }
        } else {
            // With Bluetooth off, no connection is attempted; this click only calls initBluetooth.
            BluetoothInstance.getInstance().initBluetooth();
        }
    }
}
