package com.xj.gamesir.sdk.bluetooth.ble;

/**
 * The connected GCM gamepad's Bluetooth address, as hex digits.
 */
public class Gamesir {

    private static String btMac;

    public static void setBTMac(String mac) {
        btMac = mac;
    }
}
