package com.xj.gamesir.floatwindow;

import java.util.TimerTask;

final class IconUpdateTask extends TimerTask {
    FloatWindowService service;

    IconUpdateTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Shows the icon when the app is in front, no window is up and the icon is enabled. Hides
        // it when the icon is disabled, and removes windows when the app is no longer in front.
        if (this.service.isAppOnForeground() && !MyWindowManager.isWindowShowing() && Config.displayConnectIcon) {
            // Runs on the Timer thread, so window changes are posted to the service's handler.
            this.service.handler.post(new ShowWindowRunnable(this));
        } else if (this.service.isAppOnForeground() && MyWindowManager.isWindowShowing() && !Config.displayConnectIcon) {
            this.service.handler.post(new HideIconRunnable(this));
        } else if (!this.service.isAppOnForeground() && MyWindowManager.isWindowShowing()) {
            this.service.handler.post(new RemoveWindowRunnable(this));
        }
    }
}
