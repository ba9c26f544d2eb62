// Stand-in for the Unity engine's player view: it renders nothing and logs what the app hands it.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    /** Every message to the game's scripts is logged under this tag, one line each. */
    public static final String TAG = "UnitySendMessage";
    private static final String EVENTS = "UnityPlayer";

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i(TAG, object + " " + method + " " + arg);
    }

    public void quit() {
        Log.d(EVENTS, "quit");
    }

    public void pause() {
        Log.d(EVENTS, "pause");
    }

    public void resume() {
        Log.d(EVENTS, "resume");
    }

    public void lowMemory() {
        Log.d(EVENTS, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(EVENTS, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(EVENTS, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        Log.d(EVENTS, "injectEvent key " + event.getKeyCode() + " " + event.getAction());
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.d(EVENTS, "injectEvent motion " + event.getActionMasked());
        return true;
    }
}
