package com.xj.gamesir.floatwindow;

/**
 * stopFolatWindow: the last binder left, so every floating window goes.
 */
final class UnbindDialogTask implements Runnable {

    private final FloatWindowService service;

    UnbindDialogTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MyWindowManager.removeBigWindow(service.getApplicationContext());
        MyWindowManager.removeSmallWindow(service.getApplicationContext());
    }
}
