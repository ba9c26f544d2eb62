/*
 * A bound service (LocalBinder hands out the instance) that owns a single GATT client to a
 * gamepad. onCreate registers the receiver for the state broadcasts and starts a WriteQueueRunner
 * thread, and onDestroy undoes both by unregistering it and offering a non-positive value. Writes
 * go through pendingWrites, one positive signal on writeQueue per entry. handleGattServices
 * switches on notifications of the handle characteristic, broadcastUpdate sends a characteristic's
 * value out, and the receiver turns each byte array into a game state keyed by the address hash.
 * initialize must run before connect, since connect needs bluetoothAdapter.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.GamesirDataParser;

import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the GATT link to a GCM gamepad. BleGattCallback reports the link's events here; the
 * gamepad's states come back as "KEY_CODE_FROM_SERVICE_SDK" broadcasts, which this service hands
 * to the game while it runs.
 */
public class BluetoothBLeService extends Service {

    /** Whether the gamepad speaks through the encode characteristics. */
    public static boolean BLEUseEncode = false;
    /** The byte Alert writes to the handle characteristic: the gamepad answers with a buzz. */
    private static final byte ALERT = 0x01;

    /** Poll the handle characteristic after each read, for gamepads that do not notify. */
    public boolean keepReading = false;
    /**
     * Null until initialize succeeds; connect refuses while it is null.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Used by the receiver as the gamepad's key for GamesirIndex; states are dropped while it is
     * null.
     */
    public String deviceAddress;
    public BluetoothGatt bluetoothGatt;
    /** Each positive number makes WriteQueueRunner write the next pending characteristic. */
    public final BlockingQueue<Integer> writeQueue = new LinkedBlockingQueue<>();
    /**
     * Each Alert adds one entry here and one signal to writeQueue, so entries and positive signals
     * stay paired.
     */
    private final Queue<BluetoothGattCharacteristic> pendingWrites = new ConcurrentLinkedQueue<>();
    /**
     * Found by handleGattServices; until then Alert does nothing.
     */
    private BluetoothGattCharacteristic handleCharacteristic;
    /**
     * Kept by updateConnectionState; connect reuses the client only in STATE_CONNECTED.
     */
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED;
    private final IBinder binder = new LocalBinder();

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stateOf pads a short array with zeros and stops at 24 bytes; e.g. 3 bytes give 3
            // values, then 21 zeros.
            byte[] state = intent.getByteArrayExtra("KEY_CODE");
            if (state != null && deviceAddress != null) {
                // The same address always gives the same hash, so one gamepad keeps one index; the
                // first one gets 0.
                GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(deviceAddress.hashCode()), GamesirDataParser.stateOf(state, 0));
            }
        }
    };

    public class LocalBinder extends Binder {
        public BluetoothBLeService getBleService() {
            return BluetoothBLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(stateReceiver, new IntentFilter("KEY_CODE_FROM_SERVICE_SDK"));
        // One writer thread is started for each service instance.
        new Thread(new WriteQueueRunner(this)).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        // Puts a non-positive value on the queue, unlike Alert's 1.
        writeQueue.offer(0);
        if (bluetoothGatt != null) {
            // Nulling after close makes later reads, writes and disconnects do nothing.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();
    }

    public boolean initialize(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService may return null; then the adapter stays null and initialize returns
        // false.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /** Connects GATT to the gamepad at address; false without an adapter or address. */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // BleGattCallback closes the client on each disconnect: only a connected one is reused.
        if (address.equals(deviceAddress) && bluetoothGatt != null && connectionState == BluetoothGatt.STATE_CONNECTED) {
            // Same address with a connected client: reconnect on it rather than opening a second
            // client.
            return bluetoothGatt.connect();
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Set before connectGatt so the state receiver already keys states to the new gamepad.
        deviceAddress = address;
        // autoConnect false asks for a direct connection attempt.
        bluetoothGatt = device.connectGatt(this, false, new BleGattCallback(this));
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only requests the disconnect; the outcome arrives through BleGattCallback.
            bluetoothGatt.disconnect();
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null && characteristic != null) {
            // Asynchronous: the value arrives through the callback; ignored while client or
            // characteristic is null.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect; empty until service discovery has finished.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /** Asks the gamepad to signal the new link, through the write queue. */
    public void Alert() {
        if (handleCharacteristic != null) {
            // The same object is queued, so a write still pending sends whatever value was set
            // last.
            handleCharacteristic.setValue(new byte[] {ALERT});
            pendingWrites.add(handleCharacteristic);
            // LinkedBlockingQueue here is unbounded, so offer always succeeds.
            writeQueue.offer(1);
        }
    }

    /** "AA:BB:CC:DD:EE:FF" as "AABBCCDDEEFF". */
    public String BtaddrToHex(String address) {
        // A null address throws; "aa:bb:cc:dd:ee:ff" gives "AABBCCDDEEFF".
        return address.replace(":", "").toUpperCase();
    }

    void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        // For the handle characteristic these are the gamepad's state bytes, which stateReceiver
        // reads back under the same key.
        intent.putExtra("KEY_CODE", characteristic.getValue());
        sendBroadcast(intent);
    }

    void updateConnectionState(int state) {
        connectionState = state;
    }

    /** Switches on the notifications of the handle characteristic that encode names. */
    void handleGattServices(List<BluetoothGattService> services, boolean encode) {
        String handle = encode ? SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_ENCODE_HANDLE_UUID_STR
                : SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR;
        for (BluetoothGattService gattService : services) {
            // UUID.toString yields lowercase, matching the lowercase constants.
            if (!SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR.equals(gattService.getUuid().toString())) {
                continue;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(handle));
            if (characteristic == null) {
                // A gamepad service without the chosen handle characteristic is skipped.
                continue;
            }
            handleCharacteristic = characteristic;
            // This only enables delivery on the phone; the descriptor write below tells the
            // gamepad to send.
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(config);
            }
        }
    }

    void writeNextQueued() {
        // Takes at most one entry; with the queue empty or no client it does nothing, so an
        // unpaired signal is harmless.
        BluetoothGattCharacteristic characteristic = pendingWrites.poll();
        if (characteristic != null && bluetoothGatt != null) {
            bluetoothGatt.writeCharacteristic(characteristic);
        }
    }
}
