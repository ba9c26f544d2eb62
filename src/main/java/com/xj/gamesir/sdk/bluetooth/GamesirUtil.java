package com.xj.gamesir.sdk.bluetooth;

import com.xj.gamesir.floatwindow.Config;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tells the vendor's gamepads by name. The names are the driveName entries of the device list:
 * the stored one once the SDK has started, Config.GAMESIR_GAMESIRLIST_DEFAULT before.
 */
public class GamesirUtil {

    private static String gamesirList = Config.GAMESIR_GAMESIRLIST_DEFAULT;

    public static void setGamesirList(String list) {
        gamesirList = list;
    }

    /** A Bluetooth (HID or SPP) gamepad: its name is one of the list's driveNames. */
    public static boolean checkHidDeviceName(String name) {
        if (name == null) {
            return false;
        }
        try {
            JSONArray devices = new JSONArray(gamesirList);
            for (int i = 0; i < devices.length(); i++) {
                if (name.trim().equals(devices.getJSONObject(i).optString("driveName"))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            LogUtil.e("GamesirListener", "bad gamepad list", e);
        }
        return false;
    }

    /** A GCM (Bluetooth LE) gamepad: the vendor's name in any case, e.g. "GameSir-G3s_BLE". */
    public static boolean checkBleDeviceName(String name) {
        return name != null && name.toLowerCase().contains("gamesir");
    }
}
