/*
 * Turns system Bluetooth and USB broadcasts, plus the SDK's own SPP and BLE actions, into listener
 * callbacks or floating-window updates. The branches form one if-else chain on the action, so each
 * intent runs at most one branch. Discovery and device-found events go to onBluetoothListener
 * behind null checks. Bond, ACL and SPP events call the listener directly. USB and BLE events
 * update MyWindowManager's shared static fields, log and icon. The BLE branches also set
 * InputInterceptor.gamesirBLEConnected, and the scan-stop branch reads
 * MyWindowManager.isBLEConnnected.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.xj.gamesir.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    /**
     * Public and may be replaced or set to null from outside. Only the discovery and found
     * branches guard against null.
     */
    public OnBluetoothListener onBluetoothListener;

    public BluetoothBroadcastReceiver(OnBluetoothListener onBluetoothListener) {
        this.onBluetoothListener = onBluetoothListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        // Null for actions that carry no Bluetooth device extra, such as the BLE actions sent by
        // the GATT callback. Every branch that uses it checks for null first.
        BluetoothDevice device = (BluetoothDevice) intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // adapter state changes need no handling here
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            if (onBluetoothListener != null) {
                onBluetoothListener.onSearchStart();
            }
        }else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (device != null) {
                if (onBluetoothListener != null){
                    onBluetoothListener.onDeviceFound(device);
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                .equals(action)) {

            if (onBluetoothListener != null) {
                onBluetoothListener.onSearchOver();
            }

        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // Both extras default to BOND_NONE when they are missing. For example, a BONDED event
            // with no previous state reads as NONE to BONDED and matches no branch below.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            int originalState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

            LogUtil.d("GamesirListener", "BluetoothReceiver Receiver ACTION_BOND " + originalState + " --> " + bondState);
            if (device != null && device.getName() != null) {
                // Bonding to bonded is success, bonding to none is failure, and bonded to none is
                // unbonding. Any other transition, or a device without a name, is ignored.
                if (bondState == BluetoothDevice.BOND_BONDED && originalState == BluetoothDevice.BOND_BONDING) {
                    onBluetoothListener.onBondedSuccess(device);
                } else if (bondState == BluetoothDevice.BOND_NONE && originalState == BluetoothDevice.BOND_BONDING) {
                    onBluetoothListener.onBondedFaild(device);
                } else if (bondState == BluetoothDevice.BOND_NONE && originalState == BluetoothDevice.BOND_BONDED) {
                    onBluetoothListener.onUnBonded(device);
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Log.e("test", "recevie broadcat ACTION_ACL_CONNECTED");
            if (device != null) {
                // An ACL connection from any device is reported as an HID connection; the device
                // is not filtered by type.
                onBluetoothListener.onHidConnected(device);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            if (device != null) {
                onBluetoothListener.onHidDisConnected(device);
            }
        } else if ("ACTION_SPP_CONNECTED".equals(action)) {
            LogUtil.d("GamesirListener", "5--> BluetoothReceiver Receiver ACTION_SPP_CONNECTED");
            if (device != null) {
                onBluetoothListener.onSPPConnected(device);
            }
        } else if ("ACTION_SPP_DISCONNECTED".equals(action)) {
            LogUtil.d("GamesirListener", "dis--> 6--> BluetoothReceiver Receiver ACTION_SPP_DISCONNECTED");
            if (device != null) {
                onBluetoothListener.onSPPDisConnected(device);
            }
        }
        else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            InputDeviceUtil.updateInputDeviceList(context);
            // The log uses the last stored conn_dev_name, which only the BLE branches set, not the
            // name of the attached USB device.
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " 已连接");

            MyWindowManager.updateConnIcon();
        }
        else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            InputDeviceUtil.updateInputDeviceList(context);
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " 断开连接");
            MyWindowManager.updateConnIcon();
        }

        else if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
            MyWindowManager.isBLEConnnected = true;
            // The name is read from the BLE_DEVICE_NAME extra that BleGattCallback fills from the
            // adapter lookup.
            MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
            // While connected, the status gets the label for the opposite operation
            // ("disconnect"). The disconnect branch sets "connect".
            MyWindowManager.updateBleStatus("断开");
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式连接成功");
            MyWindowManager.updateConnIcon();
            Log.e("test", "gamesirBLEConnected true");
            InputInterceptor.gamesirBLEConnected = true;
            // Usage is reported only on connect, with the device name, the phone model and the tag
            // "ble_model".
            GamesirUnityInput.report_usage(MyWindowManager.conn_dev_name,Build.MODEL,"ble_model");
        }
        else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {
            MyWindowManager.isBLEConnnected = false;
            MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
            MyWindowManager.updateBleStatus("连接");
            MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式断开连接");
            MyWindowManager.updateConnIcon();

            // Cleared together with isBLEConnnected, so the input interceptor and the window agree
            // on the BLE state.
            InputInterceptor.gamesirBLEConnected = false;
        }

        else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {
            MyWindowManager.updateConnLog("正在搜索GCM设备...");

        }
        else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {
            // While a device is connected, the end of a scan writes nothing to the log.
            if (!MyWindowManager.isBLEConnnected) {
                MyWindowManager.updateConnLog("搜索GCM设备结束");
            }
        }
    }
}
