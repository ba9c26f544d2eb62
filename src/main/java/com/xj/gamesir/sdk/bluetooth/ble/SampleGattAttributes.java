package com.xj.gamesir.sdk.bluetooth.ble;

import java.util.HashMap;
import java.util.Map;

/**
 * The GCM gamepad's GATT service and characteristics. The handle characteristic carries the
 * gamepad's state (24 bytes, one for each value of GamesirDataParser's state); the encode pair is
 * the same for gamepads that use BLEUseEncode.
 */
public class SampleGattAttributes {

    public static final String GAMESIR_BLE_SERVICE_UUID_STR = "0000a100-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR = "0000a101-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR = "0000a102-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR = "0000a103-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR = "0000a111-0000-1000-8000-00805f9b34fb";
    public static final String GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR = "0000a112-0000-1000-8000-00805f9b34fb";
    /** The standard descriptor that switches a characteristic's notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static final Map<String, String> names = new HashMap<>();

    static {
        names.put(GAMESIR_BLE_SERVICE_UUID_STR, "gamepad service");
        names.put(GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR, "handle");
        names.put(GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR, "control");
        names.put(GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR, "device info");
        names.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR, "encoded handle");
        names.put(GAMESIR_BLE_CHARACTERISTICS_ENCODE_CONTROL_UUID_STR, "encoded control");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = names.get(uuid);
        return name == null ? defaultName : name;
    }
}
