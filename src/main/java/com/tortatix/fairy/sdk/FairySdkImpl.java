/*
 * Connects the public FairySdk calls to a FairyDialogManager that is obtained in init, and init
 * also passes the configured locale to LocaleSwitcher. init must run before the other calls:
 * dismiss, hide and sendQuestionWithoutQuestionShow do nothing while the manager is missing, and
 * every other method uses it directly.
 */
package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tortatix.fairy.sdk.locale.LocaleSwitcher;

/**
 * 衔接对话框管理器和对外提供的sdk接口
 */
class FairySdkImpl extends FairySdk {

    /**
     * 对话框管理器对象
     */
    private FairyDialogManager dialogManager;

    @Override
    public void destroy() {
        dialogManager.destroy();
    }

    @Override
    public void dismiss() {
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
    }

    @Override
    public void hide() {
        if (dialogManager != null) {
            dialogManager.hide();
        }
    }

    @Override
    public void init(FairyConfiguration configuration) {
        // The manager is built from the configuration and initialised before the locale is
        // applied.
        dialogManager = FairyDialogManager.getInstance(configuration);
        dialogManager.init();
        LocaleSwitcher.getInstance().setLocale(configuration.locale);
    }

    @Override
    public boolean isShowing() {
        return dialogManager.isShowing();
    }

    @Override
    public FairyConfiguration listenerConfig() {
        return dialogManager.getConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a change to landscape made while the dialog is showing is forwarded; portrait
        // changes, and any change while hidden, are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && dialogManager.isShowing()) {
            dialogManager.onOrientationChanged();
        }
    }

    @Override
    public void sendQuestionWithoutQuestionShow(String questionStr) {
        // A silent question is sent only while the dialog is showing; otherwise it is dropped.
        if (dialogManager != null && dialogManager.isShowing()) {
            dialogManager.sendQuestionSilently(questionStr);
        }
    }

    @Override
    public void setAvatarUrl(String currentAvatarUrl) {
        // TextUtils.isEmpty is true for both null and "", so either one is rejected before it
        // reaches the manager.
        if (TextUtils.isEmpty(currentAvatarUrl)) {
            throw new IllegalArgumentException("avatar image url can't be empty!");
        }
        dialogManager.setAvatarUrl(currentAvatarUrl);
    }

    @Override
    public void show(Activity currentActivity, int x, int y, String str) {
        dialogManager.show(currentActivity, x, y, str);
    }

    @Override
    public void show(Activity currentActivity, String questionStr) {
        dialogManager.show(currentActivity, questionStr);
    }
}
