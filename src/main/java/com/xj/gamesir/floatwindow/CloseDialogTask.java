package com.xj.gamesir.floatwindow;

/**
 * closeWindow: the connection window goes; the service's timer brings the icon back.
 */
final class CloseDialogTask implements Runnable {

    private final FloatWindowService service;

    CloseDialogTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MyWindowManager.removeBigWindow(service.getApplicationContext());
    }
}
