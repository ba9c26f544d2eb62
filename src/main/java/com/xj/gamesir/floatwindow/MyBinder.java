package com.xj.gamesir.floatwindow;

import android.os.Binder;

/**
 * What FloatWindowService hands its binders: the service itself.
 */
public class MyBinder extends Binder {

    private final FloatWindowService service;

    public MyBinder(FloatWindowService service) {
        this.service = service;
    }

    public FloatWindowService getService() {
        return service;
    }
}
