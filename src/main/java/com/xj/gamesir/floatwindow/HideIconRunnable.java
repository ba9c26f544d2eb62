package com.xj.gamesir.floatwindow;

/**
 * Takes the icon away while the game hides it.
 */
final class HideIconRunnable implements Runnable {

    private final IconUpdateTask task;

    HideIconRunnable(IconUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MyWindowManager.removeSmallWindow(task.service.getApplicationContext());
    }
}
