/*
 * Removes the big window and brings the small icon back only when Config.displayConnectIcon is
 * set; otherwise no floating window is left on screen.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.view.View;

/**
 * The hide tile: back from the window to the icon.
 */
final class HideClickListener implements View.OnClickListener {

    private final Context context;

    HideClickListener(FloatWindowBigView bigView, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        MyWindowManager.removeBigWindow(context);
        if (Config.displayConnectIcon) {
            MyWindowManager.createSmallWindow(context);
        }
    }
}
