/*
 * Receives the devices connected through the HID profile, records any whose name is on the gamepad
 * list as the connected HID gamepad, then redraws the small icon.
 */
package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;

import java.util.ArrayList;

/**
 * A gamepad already connected over HID when the icon appears: marked connected, icon updated.
 */
final class SmallViewHidListListener implements HidConncetUtil.GetHidConncetListListener {

    private final FloatWindowSmallView smallView;

    SmallViewHidListListener(FloatWindowSmallView smallView, Context context) {
        this.smallView = smallView;
    }

    @Override
    public void getSuccess(ArrayList list) {
        // With several listed gamepads connected, the last match in the list is the one left in
        // conn_dev_name.
        for (Object device : list) {
            String name = ((BluetoothDevice) device).getName();
            if (GamesirUtil.checkHidDeviceName(name)) {
                MyWindowManager.isHIDConnnected = true;
                MyWindowManager.conn_dev_name = name;
            }
        }
        // Runs even when nothing matched; a match only sets the flag, and nothing here clears it.
        smallView.setIconBitmap();
    }
}
