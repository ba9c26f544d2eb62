/*
 * Handles the callback for a Bluetooth profile proxy, acting only on the input-device profile
 * whose constant HidConncetUtil supplies. It adds the matching gamepads that are already connected
 * to HidConncetUtil.gamepadDevices. If a target device is set, it then asks the proxy to connect
 * to it.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;
import java.util.List;

final class HidProfileListener implements BluetoothProfile.ServiceListener {
    private HidConncetUtil hidConnectUtil;

    HidProfileListener(HidConncetUtil hidConncetUtil) {
        hidConnectUtil = hidConncetUtil;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            // Proxies for any other profile are ignored.
            if (profile == HidConncetUtil.getInputDeviceHiddenConstant()) {
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                for (BluetoothDevice device : devices) {
                    // The match here is case-sensitive on "Gamesir", unlike the BLE scan, or an
                    // exact "SKY-001" name. A device with no name is skipped.
                    if (device.getName() != null && device.getName().trim().contains("Gamesir")
                            || "SKY-001".equals(device.getName())) {
                        hidConnectUtil.gamepadDevices.add(device);
                    }
                }

                if (hidConnectUtil.deviceToConnect != null) {
                    // BluetoothProfile declares no connect method, so it is looked up by
                    // reflection on the proxy's class. Any failure lands in the empty catch, but
                    // the gamepad list filled by the loop above is kept.
                    Method method = proxy.getClass().getMethod("connect", BluetoothDevice.class);
                    method.invoke(proxy, hidConnectUtil.deviceToConnect);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
