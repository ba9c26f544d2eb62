package com.xj.gamesir.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xj.gamesir.floatwindow.MyBinder;

/**
 * The connection startFolatWindow binds the floating-window service with: it hands the service to
 * the interceptor, which openWindow and closeWindow then use.
 */
final class GcmModeClickListener implements ServiceConnection {

    private final InputInterceptor interceptor;

    GcmModeClickListener(InputInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        interceptor.bindService = ((MyBinder) binder).getService();
        interceptor.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        interceptor.bindService = null;
        interceptor.bound = false;
    }
}
