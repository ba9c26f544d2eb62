package com.xj.gamesir.floatwindow;

/**
 * The app left the front: every floating window goes.
 */
final class RemoveWindowRunnable implements Runnable {

    private final IconUpdateTask task;

    RemoveWindowRunnable(IconUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MyWindowManager.removeSmallWindow(task.service.getApplicationContext());
        MyWindowManager.removeBigWindow(task.service.getApplicationContext());
    }
}
