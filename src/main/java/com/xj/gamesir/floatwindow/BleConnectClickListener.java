/*
 * Click handler that toggles the BLE controller link: it disconnects through BluetoothInstance
 * when MyWindowManager reports a BLE connection, and otherwise starts an automatic connect.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;

final class BleConnectClickListener implements View.OnClickListener {
    private final Context context;

    BleConnectClickListener(FloatWindowBigView bigView, Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (MyWindowManager.isBLEConnnected) {
            BluetoothInstance.getInstance().disConnectGCM(context);
        } else {
            BluetoothInstance.getInstance().autoConnectToGCM(context);
        }
    }
}
