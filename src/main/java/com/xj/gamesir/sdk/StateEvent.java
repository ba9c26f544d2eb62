/*
 * A plain mutable holder that pairs a connection-state number with the FoundDevice it belongs to.
 */
package com.xj.gamesir.sdk;

/**
 * A connection step of one found gamepad.
 */
public class StateEvent {

    private int state;
    private FoundDevice foundDevice;

    public void setState(int state) {
        this.state = state;
    }

    public void setFoundDevice(FoundDevice foundDevice) {
        this.foundDevice = foundDevice;
    }

    public FoundDevice getFoundDevice() {
        return foundDevice;
    }
}
