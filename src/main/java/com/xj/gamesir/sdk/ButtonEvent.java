/*
 * Holds one gamepad button event as plain mutable state, filled through the setters and read back
 * through the getters, and turns button codes into readable names. Nothing ties the fields
 * together: the Android KeyEvent is kept as given, and no setter checks any value it receives.
 */
package com.xj.gamesir.sdk;

import android.view.KeyEvent;

public class ButtonEvent {
    private int action;
    private long eventTime;
    private int gamepadIndex;
    private int keyCode;
    private KeyEvent keyEvent;

    public int getAction() {
        return this.action;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    public int getGamepadIndex() {
        return this.gamepadIndex;
    }

    public int getKeyCode() {
        return this.keyCode;
    }

    /**
     * Works on its argument, not on the keyCode field. Each case is a single power of two, so a
     * code with more than one bit set falls to the default: 1024 gives BUTTON_L1, while 1024 |
     * 2048 = 3072 gives NON_.
     */
    public String getKeyCodeStr(int keyCode) {
        switch (keyCode) {
            case 1:
                return "BUTTON_UP";
            case 2:
                return "BUTTON_DOWN";
            case 4:
                return "BUTTON_LEFT";
            case 8:
                return "BUTTON_RIGHT";
            case 1024:
                return "BUTTON_L1";
            case 2048:
                return "BUTTON_R1";
            case 4096:
                return "BUTTON_L2";
            case 8192:
                return "BUTTON_R2";
            case 16384:
                return "BUTTON_THUMBL";
            case 32768:
                return "BUTTON_THUMBR";
            case 65536:
                return "BUTTON_C";
            case 131072:
                return "BUTTON_Z";
            case 256:
                return "BUTTON_X";
            case 512:
                return "BUTTON_Y";
            case 64:
                return "BUTTON_A";
            case 128:
                return "BUTTON_B";
            case 16:
                return "BUTTON_SELECT";
            case 32:
                return "BUTTON_START";
            default:
                return "NON_";
        }
    }

    public KeyEvent getKeyEvent() {
        return this.keyEvent;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }
}
