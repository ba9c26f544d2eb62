/*
 * Handles GATT events for a connection owned by BluetoothBLeService and routes each one back into
 * that service. On connect it marks the state connected, stops the LE scan, broadcasts
 * ACTION_BLE_CONNECTED with the device name, starts service discovery and passes the hex form of
 * the address to Gamesir.setBTMac. A successful discovery hands the supported services to
 * handleGattServices, then calls Alert. Notifications and successful handle reads are broadcast as
 * KEY_CODE_FROM_SERVICE_SDK. A write to a handle characteristic triggers reads of the control and
 * device-info characteristics. On disconnect it broadcasts ACTION_BLE_DISCONNECTED and closes the
 * GATT client.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.UUID;

/**
 * Keeps no state of its own. Every handler reads or changes the fields of the service passed to
 * the constructor, such as keepReading, deviceAddress, bluetoothAdapter and bluetoothGatt.
 */
final class BleGattCallback extends BluetoothGattCallback {
    private BluetoothBLeService service;

    BleGattCallback(BluetoothBLeService service) {
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.d("GamesirListener", "--4444---onCharacteristicChanged  status ");
        // Notifications use the same action as handle reads, so a receiver cannot tell the two
        // apart by action.
        this.service.broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only the plain or encoded handle characteristic is broadcast. A failed read or another
        // characteristic is dropped with no re-read, which ends any polling loop.
        if (status == BluetoothGatt.GATT_SUCCESS && (SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()) || SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()))) {
            this.service.broadcastUpdate("KEY_CODE_FROM_SERVICE_SDK", characteristic);

            // Keep polling the handle characteristic while continuous reading is enabled
            if (this.service.keepReading) {
                this.service.readCharacteristic(characteristic);
            }
        }

    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        String message = "--5555---onCharacteristicWrite  characteristic uuid = " + SampleGattAttributes.lookup(characteristic.getUuid().toString(), " unkonw");
        LogUtil.d("GamesirListener", message);
        // A write to any characteristic other than the two handle ones is followed by reading that
        // same characteristic back.
        if (!SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR.equals(characteristic.getUuid().toString()) && !SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR.equals(characteristic.getUuid().toString())) {
            this.service.readCharacteristic(characteristic);
        } else {
            // BLEUseEncode is a static flag on the service class, so one setting chooses the
            // encoded or plain control characteristic for every connection.
            if (!BluetoothBLeService.BLEUseEncode) {
                characteristic = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR));
                this.service.readCharacteristic(characteristic);
            } else {
                Log.e("test", "start read encode characteristic");
                characteristic = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR));
                this.service.readCharacteristic(characteristic);
            }

            // This device-info read is issued right after the control read, without waiting for
            // that read's callback. How the two requests are ordered is left to
            // service.readCharacteristic.
            characteristic = gatt.getService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR)).getCharacteristic(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR));
            this.service.readCharacteristic(characteristic);
        }

    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtil.d("GamesirListener", "--1111---onConnectionStateChange  status = " + status);
        // Other states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The state is updated before the scan is stopped and the broadcast is sent.
            this.service.updateConnectionState(BluetoothProfile.STATE_CONNECTED);
            BluetoothInstance.getInstance().scanLeDevice(this.service.getApplicationContext(), false);
            Intent connectedIntent = new Intent("ACTION_BLE_CONNECTED");
            // The name comes from the adapter's lookup of service.deviceAddress, not from
            // gatt.getDevice(). The disconnect branch reads it the same way.
            connectedIntent.putExtra("BLE_DEVICE_NAME", this.service.bluetoothAdapter.getRemoteDevice(this.service.deviceAddress).getName());
            this.service.sendBroadcast(connectedIntent);
            // The boolean result is ignored. Completion arrives in onServicesDiscovered.
            this.service.bluetoothGatt.discoverServices();
            Gamesir.setBTMac(this.service.BtaddrToHex(this.service.bluetoothAdapter.getRemoteDevice(this.service.deviceAddress).getAddress()));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.service.updateConnectionState(BluetoothProfile.STATE_DISCONNECTED);
            Intent disconnectedIntent = new Intent("ACTION_BLE_DISCONNECTED");
            disconnectedIntent.putExtra("BLE_DEVICE_NAME", this.service.bluetoothAdapter.getRemoteDevice(this.service.deviceAddress).getName());
            this.service.sendBroadcast(disconnectedIntent);
            // After close this GATT client cannot be reused, so a later connection needs a new
            // one.
            gatt.close();
        }

    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.d("GamesirListener", "--8888---onDescriptorRead  status = " + status);
        // Descriptor, RSSI and reliable-write events are only logged and passed to the base class.
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.d("GamesirListener", "--9999---onDescriptorWrite  status = " + status);
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        LogUtil.d("GamesirListener", "--6666---onReadRemoteRssi  status = " + status);
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        String message = "--7777---onReliableWriteCompleted  status = " + status;
        LogUtil.d("GamesirListener", message);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Any exception from handling the services or from Alert is caught and printed here, so it
        // never leaves this callback.
        try {
            LogUtil.d("GamesirListener", "--2222---onServicesDiscovered  status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The service list comes from service.getSupportedGattServices rather than from
                // the gatt parameter.
                this.service.handleGattServices(this.service.getSupportedGattServices(), BluetoothBLeService.BLEUseEncode);

                // Alert runs only if handleGattServices returns without throwing.
                this.service.Alert();
            } else {
                // A failed discovery is only printed. Discovery is not retried.
                System.out.println("onServicesDiscovered received: " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
