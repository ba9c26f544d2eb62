// Stand-in for the remote crash-report service: it keeps what it is given and logs it, and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    /**
     * Only logs the app ID and ignores the context and debug flag, whereas Bugly's initCrashReport
     * starts capturing and reporting crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d(TAG, "init " + appId);
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.d(TAG, "init " + appId + " " + strategy);
    }

    public static void setAppVersion(Context context, String version) {
        Log.d(TAG, "appVersion " + version);
    }

    public static void setUserId(Context context, String userId) {
        Log.d(TAG, "userId " + userId);
    }

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            Log.d(TAG, "strategy appVersion " + appVersion);
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        @Override
        public String toString() {
            return appChannel + " " + appVersion + " " + appPackageName;
        }
    }
}
