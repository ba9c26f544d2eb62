package com.xj.gamesir.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;

import java.util.ArrayList;

/**
 * Receives the connected HID devices and marks the handle connected when one has an accepted name.
 */
final class HidListUpdater implements HidConncetUtil.GetHidConncetListListener {
    private FloatWindowBigView bigView;
    private final TextView hidStatusView;
    private final TextView sppStatusView;
    private final TextView bleStatusView;
    private final TextView connLogView;
    private final Context context;

    HidListUpdater(FloatWindowBigView bigView, TextView hidStatusView, TextView sppStatusView, TextView bleStatusView, TextView connLogView, Context context) {
        this.bigView = bigView;
        this.hidStatusView = hidStatusView;
        this.sppStatusView = sppStatusView;
        this.bleStatusView = bleStatusView;
        this.connLogView = connLogView;
        this.context = context;
    }

    @Override
    public final void getSuccess(ArrayList list) {
        ArrayList<BluetoothDevice> hidlist = list;
        for (BluetoothDevice bt : hidlist) {
            // Only names accepted by checkHidDeviceName count, and the last match ends up in
            // conn_dev_name. An empty list changes no flag.
            if (GamesirUtil.checkHidDeviceName(bt.getName())) {
                MyWindowManager.isHIDConnnected = true;
                MyWindowManager.conn_dev_name = bt.getName();
                FloatWindowBigView.refreshStatusViews(this.bigView, this.hidStatusView, this.sppStatusView, this.bleStatusView, this.connLogView);
            }
        }
        // The input device list is updated and the views refreshed even when no device matched.
        InputDeviceUtil.updateInputDeviceList(this.context);
        FloatWindowBigView.refreshStatusViews(this.bigView, this.hidStatusView, this.sppStatusView, this.bleStatusView, this.connLogView);
    }
}
