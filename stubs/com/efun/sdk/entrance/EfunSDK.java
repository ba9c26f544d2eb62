// Stand-in for the sign-in and billing platform SDK: it logs each lifecycle call it is handed.
package com.efun.sdk.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class EfunSDK {

    private static final String TAG = "EfunSDK";
    private static final EfunSDK INSTANCE = new EfunSDK();

    public static EfunSDK getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }
}
