/*
 * Thin pass-throughs to android.util.Log, so the SDK's logging goes through one place.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
