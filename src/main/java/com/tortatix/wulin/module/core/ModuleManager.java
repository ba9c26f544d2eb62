/*
 * The single enum constant holds one instance of each of the three modules and passes every
 * Activity callback to them in a fixed order: permission, then image picking, then the SDK module.
 * The host activity calls initApi first so that every module has its activity before a hook runs.
 * Every other method only forwards its arguments unchanged to each module in turn.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortatix.wulin.module.PermissionModule;
import com.tortatix.wulin.module.PickImageModule;
import com.tortatix.wulin.module.SDKModule;

import java.util.Arrays;
import java.util.List;

/**
 * Owns the modules and hands each activity callback to every one of them. The modules are fields,
 * so PlatformHelper.CallPlatformInterface finds them by name ("permissionModule.checkPermission").
 */
public enum ModuleManager {
    /**
     * The one enum constant gives a single process-wide instance, created when the class is first
     * used.
     */
    INSTANCE;

    public final PermissionModule permissionModule = new PermissionModule();
    public final PickImageModule pickImageModule = new PickImageModule();
    public final SDKModule sdkModule = new SDKModule();

    /**
     * Declared after the three module fields, so their initialisers have already run and the list
     * holds the modules, not nulls. The list order is the order in which every callback reaches
     * the modules. Arrays.asList gives a fixed-size list, so a new module has to be added both as
     * a field and here.
     */
    private final List<ModuleBase> modules = Arrays.asList(permissionModule, pickImageModule, sdkModule);

    /**
     * Only stores the activity; calling it again with a new activity, e.g. after the activity is
     * recreated, repoints every module.
     */
    public void initApi(Activity activity) {
        for (ModuleBase module : modules) {
            module.activity = activity;
        }
    }

    public void onTrimMemory(int level) {
        for (ModuleBase module : modules) {
            module.onTrimMemory(level);
        }
    }

    /**
     * Every module receives every result, so a module that wants only its own requests must check
     * requestCode itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ModuleBase module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (ModuleBase module : modules) {
            module.onCreate(savedInstanceState);
        }
    }

    /**
     * As with permissions, each module sees every activity result and must pick out its own by
     * requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ModuleBase module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (ModuleBase module : modules) {
            module.onStart();
        }
    }

    public void onRestart() {
        for (ModuleBase module : modules) {
            module.onRestart();
        }
    }

    public void onDestroy() {
        for (ModuleBase module : modules) {
            module.onDestroy();
        }
    }

    public void onPause() {
        for (ModuleBase module : modules) {
            module.onPause();
        }
    }

    public void onResume() {
        for (ModuleBase module : modules) {
            module.onResume();
        }
    }

    public void onStop() {
        for (ModuleBase module : modules) {
            module.onStop();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ModuleBase module : modules) {
            module.onConfigurationChanged(newConfig);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (ModuleBase module : modules) {
            module.onWindowFocusChanged(hasFocus);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ModuleBase module : modules) {
            module.onNewIntent(intent);
        }
    }

    public void onAttachedToWindow() {
        for (ModuleBase module : modules) {
            module.onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        for (ModuleBase module : modules) {
            module.onDetachedFromWindow();
        }
    }

    /**
     * All modules write into the same outState in list order, so if two modules use the same key,
     * the later module's value is kept.
     */
    public void onSaveInstanceState(Bundle outState) {
        for (ModuleBase module : modules) {
            module.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ModuleBase module : modules) {
            module.onRestoreInstanceState(savedInstanceState);
        }
    }
}
