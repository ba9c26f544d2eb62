package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.InputDevice;

import com.xj.gamesir.floatwindow.MyWindowManager;

public class InputDeviceUtil {

    /**
     * Looks for a wired gamepad among Android's input devices and sets MyWindowManager's USB state
     * and conn_dev_name. The kernel's list (InputInfoUtils) tells USB from Bluetooth where it can
     * be read; where it cannot, a gamepad counts as wired unless a bonded Bluetooth device bears its
     * name.
     */
    public static void updateInputDeviceList(Context context) {
        InputInfoUtils kernelList = new InputInfoUtils();
        boolean usb = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device == null || !isGamepad(device)) {
                continue;
            }
            DeviceInfo info = kernelList.getDeviceInfo(id);
            boolean wired = info != null ? InputInfoUtils.USB.equals(info.getDeviceType())
                    : !isBonded(device.getName());
            if (wired) {
                usb = true;
                MyWindowManager.conn_dev_name = device.getName();
            }
        }
        MyWindowManager.isUSBConnnected = usb;
    }

    private static boolean isBonded(String name) {
        if (BluetoothInstance.adapter != null) {
            for (BluetoothDevice bonded : BluetoothInstance.adapter.getBondedDevices()) {
                if (name.equals(bonded.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isGamepad(InputDevice device) {
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
