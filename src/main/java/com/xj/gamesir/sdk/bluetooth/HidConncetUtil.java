package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs gamepads and connects them through Android's HID host profile, whose constant and
 * connect method are hidden from apps.
 */
public class HidConncetUtil {

    public interface GetHidConncetListListener {
        void getSuccess(ArrayList list);
    }

    private final Context context;
    /** Filled by HidProfileListener with the connected gamepads. */
    public final List<BluetoothDevice> gamepadDevices = new ArrayList<>();
    /** The gamepad HidProfileListener connects once the profile is there. */
    public BluetoothDevice deviceToConnect;

    public HidConncetUtil(Context context) {
        this.context = context;
    }

    /** The HID host profile's number: the hidden INPUT_DEVICE, named HID_HOST on newer Android. */
    public static int getInputDeviceHiddenConstant() {
        for (String name : new String[] {"INPUT_DEVICE", "HID_HOST"}) {
            try {
                return BluetoothProfile.class.getField(name).getInt(null);
            } catch (Exception e) {
                // try the other name
            }
        }
        return 4;
    }

    public boolean pair(BluetoothDevice device) {
        return device.createBond();
    }

    public void connect(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            deviceToConnect = device;
            adapter.getProfileProxy(context, new HidProfileListener(this), getInputDeviceHiddenConstant());
        }
    }

    /** Hands the devices connected through the HID profile to the listener. */
    public void getHidConncetList(final GetHidConncetListListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                listener.getSuccess(new ArrayList<>(proxy.getConnectedDevices()));
                adapter.closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, getInputDeviceHiddenConstant());
    }
}
