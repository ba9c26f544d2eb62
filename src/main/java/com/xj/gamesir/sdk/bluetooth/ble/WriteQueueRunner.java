package com.xj.gamesir.sdk.bluetooth.ble;

/**
 * Drains writeQueue. take blocks this runnable until a token arrives.
 */
final class WriteQueueRunner implements Runnable {
    private BluetoothBLeService service;

    WriteQueueRunner(BluetoothBLeService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            // A non-positive value taken from the queue ends the loop
            for (int value = this.service.writeQueue.take(); value > 0; value = this.service.writeQueue.take()) {
                // Each positive token triggers exactly one queued write.
                this.service.writeNextQueued();
            }
        } catch (Exception e) {
            // interrupted or failed: the runner just stops
        }
    }
}
