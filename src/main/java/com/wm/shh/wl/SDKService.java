package com.wm.shh.wl;

import android.app.Activity;

import com.tortatix.wulin.sdk.core.CommonSDKManager;

/**
 * Joins the platform helper and the channel SDK to the host activity. UnityPlayerActivity calls
 * init from onCreate, before any jniCall can arrive.
 */
public class SDKService {

    public void init(Activity activity) {
        PlatformHelper.getInstance().init(activity);
        CommonSDKManager.INSTANCE.getSDK().initSDKAPI(activity);
    }
}
