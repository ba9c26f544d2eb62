/*
 * Callback contract for gamepad Bluetooth events: bond results, discovery start, finds and end,
 * and HID or SPP connects and disconnects; an implementer must provide all ten methods.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothBroadcastReceiver reports of the gamepads' Bluetooth state.
 */
public interface OnBluetoothListener {

    void onBondedFaild(BluetoothDevice device);

    void onBondedSuccess(BluetoothDevice device);

    void onDeviceFound(BluetoothDevice device);

    void onHidConnected(BluetoothDevice device);

    void onHidDisConnected(BluetoothDevice device);

    void onSPPConnected(BluetoothDevice device);

    void onSPPDisConnected(BluetoothDevice device);

    void onSearchOver();

    void onSearchStart();

    void onUnBonded(BluetoothDevice device);
}
