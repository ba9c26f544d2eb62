/*
 * Creates the big window first and then removes the small icon, both through the service's
 * application context.
 */
package com.xj.gamesir.floatwindow;

/**
 * openWindow: the connection window takes the icon's place.
 */
final class OpenDialogTask implements Runnable {

    private final FloatWindowService service;

    OpenDialogTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MyWindowManager.createBigWindow(service.getApplicationContext());
        MyWindowManager.removeSmallWindow(service.getApplicationContext());
    }
}
