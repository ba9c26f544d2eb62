package com.tortatix.wulin.sdk.core;

/**
 * Holds the channel SDK of this build. BaseSDK is the only channel, so it is created here.
 */
public enum CommonSDKManager {
    INSTANCE;

    private final ISDK sdk = new BaseSDK();

    public ISDK getSDK() {
        return sdk;
    }
}
