package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.xj.gamesir.sdk.FoundDevice;

/**
 * Holds an SPP connection: started with the gamepad as extra "SPP_DEVICE" it connects, and
 * stopping it (disConnectSPP) closes the connection.
 */
public class GamesirService extends Service {

    /** The context the BLE scan stops and binds with; the SDK's start sets it. */
    public static Context context;
    /** The address of the GCM gamepad being connected. */
    public static String DEVICE_ADDRESS;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FoundDevice device = intent == null ? null : (FoundDevice) intent.getParcelableExtra("SPP_DEVICE");
        if (device != null) {
            BluetoothInstance.getInstance().connectToSpp(this, device);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        GamesirBTConnector connector = BluetoothInstance.getInstance().getBTConnector();
        if (connector != null) {
            connector.terminateConnectionAttempts();
            connector.closeConnectionWithHost();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
