/*
 * A click listener that takes the user from the floating window to the system Bluetooth settings
 * screen, using the context it was given.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The window's settings button: Android's Bluetooth settings.
 */
final class SettingsClickListener implements View.OnClickListener {

    private final Context context;

    SettingsClickListener(FloatWindowBigView bigView, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity, and
        // starting an activity from a non-Activity context without it can throw.
        context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
