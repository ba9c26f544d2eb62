/*
 * Pairs a gamepad's name with its BluetoothDevice and moves both through a Parcel, written and
 * read in the same order: name first, then device.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gamepad found over Bluetooth. It travels to GamesirService as an Intent extra.
 */
public class FoundDevice implements Parcelable {

    private final String name;
    private final BluetoothDevice bluetoothDevice;

    public FoundDevice(String name, BluetoothDevice bluetoothDevice) {
        this.name = name;
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The flags are passed on so the nested BluetoothDevice is written with the same parcel
        // flags.
        dest.writeParcelable(bluetoothDevice, flags);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
        @Override
        public FoundDevice createFromParcel(Parcel source) {
            // Reads in write order; BluetoothDevice's class loader is given so the nested
            // parcelable's class can be found.
            return new FoundDevice(source.readString(), source.readParcelable(BluetoothDevice.class.getClassLoader()));
        }

        @Override
        public FoundDevice[] newArray(int size) {
            return new FoundDevice[size];
        }
    };
}
