package com.xj.gamesir.floatwindow;

import java.util.TimerTask;

final class IconUpdateTask extends TimerTask {
    FloatWindowService service;

    IconUpdateTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Shows the icon when showing is allowed, no window is up and the icon is enabled. Hides
        // it when the icon is disabled, and removes windows when showing is no longer allowed.
        if (FloatWindowService.canShowWindow(this.service) && !MyWindowManager.isWindowShowing() && Config.displayConnectIcon) {
            // Runs on the Timer thread, so window changes are posted to the service's handler.
            this.service.handler.post(new ShowWindowRunnable(this));
        } else if (FloatWindowService.canShowWindow(this.service) && MyWindowManager.isWindowShowing() && !Config.displayConnectIcon) {
            this.service.handler.post(new HideIconRunnable(this));
        } else if (!FloatWindowService.canShowWindow(this.service) && MyWindowManager.isWindowShowing()) {
            this.service.handler.post(new RemoveWindowRunnable(this));
        }
    }
}
