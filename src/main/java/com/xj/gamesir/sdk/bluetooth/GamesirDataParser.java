package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SPP gamepad's stream and hands each state to the game. A frame is the header byte
 * 0xA1 and then one unsigned byte for each of the 24 values of the state; bytes outside a frame
 * are skipped.
 */
public class GamesirDataParser implements Runnable {

    public static final int FRAME_HEADER = 0xA1;
    public static final int STATE_SIZE = 24;

    private final BluetoothDevice device;
    private final InputStream inputStream;
    private volatile boolean running = true;

    public GamesirDataParser(BluetoothDevice device, InputStream inputStream, Context context) {
        this.device = device;
        this.inputStream = inputStream;
    }

    /** The state's 24 values, each followed by a comma, as the game reads them. */
    public static String stateOf(byte[] frame, int offset) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < STATE_SIZE; i++) {
            values.append(offset + i < frame.length ? frame[offset + i] & 0xFF : 0).append(',');
        }
        return values.toString();
    }

    @Override
    public void run() {
        byte[] state = new byte[STATE_SIZE];
        try {
            while (running) {
                int b = inputStream.read();
                if (b < 0) {
                    break;
                }
                if (b != FRAME_HEADER) {
                    continue;
                }
                for (int read = 0; read < STATE_SIZE; ) {
                    int n = inputStream.read(state, read, STATE_SIZE - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                if (running) {
                    GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(inputStream.hashCode()), stateOf(state, 0));
                }
            }
        } catch (IOException e) {
            LogUtil.d("GamesirListener", "SPP stream of " + device.getAddress() + " ended: " + e);
        }
    }

    public void terminateStopDriver() {
        running = false;
    }
}
