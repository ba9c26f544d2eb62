/*
 * A Runnable that creates the small floating icon window with the owning service's application
 * context.
 */
package com.xj.gamesir.floatwindow;

/**
 * Shows the icon at its place.
 */
final class ShowWindowRunnable implements Runnable {

    private final IconUpdateTask task;

    ShowWindowRunnable(IconUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MyWindowManager.createSmallWindow(task.service.getApplicationContext());
    }
}
