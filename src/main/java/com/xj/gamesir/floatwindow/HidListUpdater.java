/*
 * Callback that receives the HID connection list and refreshes the big window's four status views
 * from it. Each device whose name passes GamesirUtil.checkHidDeviceName sets MyWindowManager's
 * shared HID flag and device name and redraws the views. After that, the input device list is
 * refreshed and the views are redrawn once more.
 */
package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;

import java.util.ArrayList;

final class HidListUpdater implements HidConncetUtil.GetHidConncetListListener {
    private FloatWindowBigView bigView;
    private final TextView tipTextView;
    private final TextView hidTextView;
    private final TextView sppTextView;
    private final TextView bleTextView;
    private final Context context;

    HidListUpdater(FloatWindowBigView bigView, TextView tipTextView, TextView hidTextView, TextView sppTextView, TextView bleTextView, Context context) {
        this.bigView = bigView;
        this.tipTextView = tipTextView;
        this.hidTextView = hidTextView;
        this.sppTextView = sppTextView;
        this.bleTextView = bleTextView;
        this.context = context;
    }

    @Override
    public final void getSuccess(ArrayList list) {
        // The raw list is treated as holding BluetoothDevice items; any other element type fails
        // inside the loop.
        ArrayList<BluetoothDevice> hidlist = list;
        for (BluetoothDevice bt : hidlist) {
            if (GamesirUtil.checkHidDeviceName(bt.getName())) {
                MyWindowManager.isHIDConnnected = true;
                MyWindowManager.conn_dev_name = bt.getName();
                this.bigView.updateConnectState(this.tipTextView, this.hidTextView, this.sppTextView, this.bleTextView);
            }
        }
        InputDeviceUtil.updateInputDeviceList(this.context);
        // This runs even when no device matched, so the views still reflect the refreshed input
        // device list.
        this.bigView.updateConnectState(this.tipTextView, this.hidTextView, this.sppTextView, this.bleTextView);
    }
}
