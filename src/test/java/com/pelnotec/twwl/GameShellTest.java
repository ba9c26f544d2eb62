/*
 * Drives the game shell the way the game's scripts do, under Robolectric. Each test starts a fresh
 * UnityPlayerActivity and calls string-named functions through PlatformHelper.jniCall. It then
 * checks three things: the answer string, the messages logged under UnityPlayer.TAG for the
 * scripts, and the lines other components write under their own log tags. The static helpers logs,
 * messages and call are shared with ModulesTest. call idles the main looper after each call, so
 * work the shell posts has run before any assertion. Tests that fire broadcasts, observers or
 * activity results idle the looper themselves.
 */
package com.pelnotec.twwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.compat.Compatibility;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The calls the game's scripts make on UnityPlayerActivity and PlatformHelper.jniCall. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * Kept so tests can drive lifecycle steps and configuration changes on the same activity that
     * launch() created.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so every test begins with a resumed activity.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Both test classes call this after setup and before any jniCall.
        activity.initSprite();
    }

    /**
     * Collects the message text of each entry logged under tag, in logging order and at any level,
     * so tests can compare exact sequences and counts.
     */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The lines the tests treat as messages to the game's scripts, each written as "Platform
     * <callback> <argument>".
     */
    public static List<String> messages() {
        return logs(UnityPlayer.TAG);
    }

    /**
     * Returns jniCall's answer unchanged, which may be null as several tests expect, and only then
     * runs pending main-looper work. Messages and window changes the call posted are therefore
     * visible to the caller's assertions.
     */
    static String call(String name, String arg) {
        String answer = PlatformHelper.jniCall(name, arg);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void lifecycleReachesEngineAndPlatformSdk() {
        // A copy of the current configuration, so orientation is the only field that differs.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(true);
        activity.onTrimMemory(10);
        activity.onLowMemory();
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        List<String> engine = logs("UnityPlayer");
        // "configurationChanged 2" carries Configuration.ORIENTATION_LANDSCAPE, whose value is 2.
        assertTrue(engine.containsAll(List.of("resume", "pause", "configurationChanged 2", "lowMemory", "quit")));
        assertTrue(engine.contains("windowFocusChanged true"));
        // The SDK tag must hold a line for each lifecycle callback named; containsAll checks
        // presence only, not order or count.
        assertTrue(logs("EfunSDK").containsAll(List.of("onResume", "onPause", "onStop", "onRestart", "onDestroy")));
        assertTrue(logs("GCloudVoiceEngine").get(0).startsWith("init"));
        // The crash-reporting init line includes the version name 1.5.16 and the package name.
        assertTrue(logs("CrashReport").contains("init YOUR_BUGLY_APP_ID unknow 1.5.16 com.pelnotec.twwl"));
    }

    @Test
    public void keysAndTouchesGoToTheEngineAndBackIsReported() {
        // Back down and back up together produce a single OnBackPressed message, yet the key is
        // still injected into the engine both times.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This constructor builds an ACTION_MULTIPLE event carrying the characters "ab" and key
        // code 0, hence "injectEvent key 0 2" (ACTION_MULTIPLE is 2).
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The message ends in a space after OnBackPressed: its argument is empty.
        assertEquals(List.of("Platform OnBackPressed "), messages());
        // subList(1, 6) skips the first engine line, which is logged before these events, and
        // checks the five injections in order. Actions 0 and 1 are down and up, 29 is KEYCODE_A,
        // and "motion 0" is ACTION_DOWN.
        assertEquals(List.of("injectEvent key 4 0", "injectEvent key 4 1", "injectEvent key 29 0",
                "injectEvent key 0 2", "injectEvent motion 0"), logs("UnityPlayer").subList(1, 6));
        // Back is reported to the scripts but does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void batteryLevelFollowsTheBroadcast() {
        // Level 45 on scale 100 is answered as the ratio 45 / 100 = 0.45.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        // The battery receiver runs on the main looper, so the looper must be idled before asking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.45", call("getBattaryLevel", ""));
    }

    @Test
    public void brightnessChangesAreReportedWhileStarted() {
        ContentResolver resolver = activity.getContentResolver();
        // Each of the three settings URIs is reported with its own argument: manual brightness,
        // mode, and the auto adjustment key.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), null);
        resolver.notifyChange(Settings.System.getUriFor("screen_auto_brightness_adj"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // After pause and stop, changes are no longer reported, so this fourth change adds no
        // message.
        controller.pause().stop();
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Platform OnScreenBrightnessChange manul", "Platform OnScreenBrightnessChange mode",
                "Platform OnScreenBrightnessChange auto"), messages());
    }

    @Test
    public void setBrightnessSetsTheWindowAndSavesOnlyWhenAsked() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // The starting value of 50 shows that the 128 read back later was written by the call.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 50);
        // The argument is "value,save". 128 sets the window to 128/255, save flag 1 also writes
        // the system setting, and the call answers null.
        assertNull(call("setBrightness", "128,1"));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-4);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // "0.7" still changes the window, to 1/255, while save flag 0 leaves the setting at 128.
        call("setBrightness", "0.7,0");
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-4);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // A non-numeric value, and a value without a save flag, change neither the window nor the
        // setting.
        call("setBrightness", "bright,1");
        call("setBrightness", "200");
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-4);
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void brightnessGettersReadTheSettings() {
        ContentResolver resolver = activity.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Manual mode answers "0", and both brightness getters give the stored 100.
        assertEquals("0", call("isAutoBrightness", ""));
        assertEquals("100", call("getBrightness", ""));
        assertEquals("100", call("getManualScreenBrightness", ""));
        // No adjustment setting: derived from the manual value.
        assertEquals(String.valueOf(100 * 2f / 255f - 1), call("getAutoScreenBrightnessOrg", ""));
        Settings.System.putFloat(resolver, "screen_auto_brightness_adj", 0.5f);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals("1", call("isAutoBrightness", ""));
        // In automatic mode the brightness follows the adjustment. 191 agrees with (0.5 + 1) / 2 *
        // 255 = 191.25 cut to a whole number.
        assertEquals("191", call("getBrightness", ""));
        assertEquals("191", call("getAutoScreenBrightness", ""));
        // Once the adjustment setting exists, the Org getter returns its stored value unchanged.
        assertEquals("0.5", call("getAutoScreenBrightnessOrg", ""));
        // Argument 1 puts the manual value on the window (100/255) and 2 the auto-derived one
        // (191/255); the call answers "".
        assertEquals("", call("updateBrightness", "1"));
        assertEquals(100 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-4);
        call("updateBrightness", "2");
        assertEquals(191 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-4);
    }

    /**
     * Wraps func and params in the envelope CallPlatformInterface reads. params must already be
     * JSON text, because it is inserted unquoted.
     */
    private static String request(String func, String params) {
        return call("CallPlatformInterface", "{\"_FUNC_NAME_\":\"" + func + "\",\"_PARAMS_\":" + params + "}");
    }

    @Test
    public void callPlatformInterfaceDispatchesToPlatformHelperAndModules() {
        String camera = "{\"permission\":\"android.permission.CAMERA\"}";
        String both = "{\"permissions\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}";
        // Answers are wrapped as {"_RESULT_": ...}; checkPermission gives "1" only after the
        // permission is granted.
        assertEquals("{\"_RESULT_\":\"0\"}", request("checkPermission", camera));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        assertEquals("{\"_RESULT_\":\"1\"}", request("checkPermission", camera));
        // checkPermissions gives "1" only when every listed permission is granted, so with CAMERA
        // alone it is still "0".
        assertEquals("{\"_RESULT_\":\"0\"}", request("checkPermissions", both));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals("{\"_RESULT_\":\"1\"}", request("checkPermissions", both));
        // These identity and ad-channel calls answer fixed values here: "0" and empty strings.
        assertEquals("{\"_RESULT_\":\"0\"}", request("isHasIdentification", "{}"));
        assertEquals("{\"_RESULT_\":\"\"}", request("GetAdChannel", "{}"));
        assertEquals("{\"_RESULT_\":\"\"}", request("GetAdChannelInfo", "{}"));
        assertEquals("{\"_RESULT_\":\"\"}", request("GetAppUDID", "{}"));
        // A module field takes the call; the permission module has no JSON form of it.
        assertNull(request("permissionModule.checkPermission", camera));
        // An unknown module leaves the call with PlatformHelper.
        assertEquals("{\"_RESULT_\":\"1\"}", request("noModule.checkPermission", camera));
    }

    @Test
    public void callPlatformInterfaceEchoesAndRefusesBadRequests() throws Exception {
        // An envelope naming a _CALL_BACK_. OnCallbackFromPlatform answers "{}" and echoes the
        // request to the scripts.
        String echo = "{\"_FUNC_NAME_\":\"OnCallbackFromPlatform\",\"_CALL_BACK_\":\"cb\",\"_PARAMS_\":{\"a\":1}}";
        assertEquals("{}", call("CallPlatformInterface", echo));
        // The echo is the first message. After its prefix it is a JSON envelope in which _PARAMS_
        // has become a string of the original object and _USE_PLATFORM_PARAMS_ is true.
        String message = messages().get(0);
        assertTrue(message.startsWith("Platform OnCallbackFromPlatform "));
        JSONObject envelope = new JSONObject(message.substring("Platform OnCallbackFromPlatform ".length()));
        assertEquals("cb", envelope.getString("_CALL_BACK_"));
        assertEquals("{\"a\":1}", envelope.getString("_PARAMS_"));
        assertTrue(envelope.getBoolean("_USE_PLATFORM_PARAMS_"));
        // A nested CallPlatformInterface answers an empty string.
        assertEquals("", request("CallPlatformInterface", "{}"));
        // Each of these answers null: text that is not JSON, an envelope without _PARAMS_, an
        // unknown function, and checkPermission without its permission key.
        assertNull(call("CallPlatformInterface", "not json"));
        assertNull(call("CallPlatformInterface", "{\"_FUNC_NAME_\":\"isHasIdentification\"}"));
        assertNull(request("noSuchFunction", "{}"));
        assertNull(request("checkPermission", "{}"));
    }

    @Test
    public void versionsAndDeviceFactsComeFromTheDevice() throws Exception {
        // The version name 1.5.16 is split on its dots: game 1, program 5, build 16.
        assertEquals("1.5.16", call("getAndroidVersion", ""));
        assertEquals("1", call("getGameVersion", ""));
        assertEquals("5", call("getProgramVersion", ""));
        assertEquals("16", call("getBuildVersion", ""));
        assertEquals("", call("getDeviceUDID", ""));
        assertEquals(Build.MODEL, call("getModle", ""));
        assertEquals(Build.BRAND, call("getPhoneBrand", ""));
        // reqSubType answers the OS release and reqContent the radio version.
        assertEquals(Build.VERSION.RELEASE, call("reqSubType", ""));
        assertEquals(Build.getRadioVersion(), call("reqContent", ""));
        // Reads the host's /proc/cpuinfo, so the test expects a Linux host. The answers are the
        // third whitespace-separated token of the first two lines; the first carries a trailing
        // space.
        try (BufferedReader cpu = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String[] first = cpu.readLine().split("\\s+");
            assertEquals(first[2] + " ", call("reqSource", ""));
            assertEquals(cpu.readLine().split("\\s+")[2], call("reqOption", ""));
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2147483648 bytes is 2 GiB, and the answer is in KiB: 2147483648 / 1024 = 2097152.
        memory.availMem = 2147483648L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals("2097152", call("GetavailMem", ""));
        // GetPss only has to be a non-negative number.
        assertTrue(Long.parseLong(call("GetPss", "")) >= 0);
        // Without the device feature the safe-area X is "0", and with it "85"; Y stays "0".
        assertEquals("0", call("GetSafeAreaX", ""));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("85", call("GetSafeAreaX", ""));
        assertEquals("0", call("GetSafeAreaY", ""));
    }

    @Test
    public void aVersionNameWithoutDotsStillStartsTheGame() {
        // The first activity is destroyed before the version name changes, so the relaunched one
        // reads "7".
        controller.pause().stop().destroy();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "7";
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // A name with no dots becomes the game version whole, and the program version falls back
        // to "0".
        assertEquals("7", call("getGameVersion", ""));
        assertEquals("0", call("getProgramVersion", ""));
    }

    @Test
    public void networkStateNamesTheConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Codes asserted: no active network 0, EDGE 1, LTE 3, Wi-Fi 4, Ethernet 5.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("0", call("getNetworkState", ""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("4", call("getNetworkState", ""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("3", call("getNetworkState", ""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", call("getNetworkState", ""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("5", call("getNetworkState", ""));
    }

    @Test
    public void crashReportIdentityReachesTheService() {
        // Both calls answer "". The version call logs the app version twice, directly and on the
        // strategy; the uid call logs the user id.
        assertEquals("", call("resetVersionCode", "2.0.1"));
        assertEquals("", call("setBuglyUid", "player-7"));
        assertTrue(logs("CrashReport").containsAll(List.of("appVersion 2.0.1", "strategy appVersion 2.0.1", "userId player-7")));
    }

    @Test
    public void channelConfigAndAccountAnswers() {
        // Channel id and name are fixed values; the config getters that follow return the string
        // resources of the same name.
        assertEquals("10001", call("getChannelId", ""));
        assertEquals("efun_channel", call("getChannelName", ""));
        assertEquals(activity.getString(R.string.isEnableDebugMode), call("isEnableDebugMode", ""));
        assertEquals(activity.getString(R.string.isEnableUpdate), call("isEnableUpdate", ""));
        assertEquals(activity.getString(R.string.getResFolderPath), call("getResFolderPath", ""));
        assertEquals(activity.getString(R.string.isLogToScreen), call("isLogToScreen", ""));
        assertEquals(activity.getString(R.string.getCDNUrlList), call("getCDNUrlList", ""));
        assertEquals(activity.getString(R.string.getCDNIP), call("getCDNIP", ""));
        assertEquals(activity.getString(R.string.getServerStopTipPath), call("getServerStopTipPath", ""));
        assertEquals(activity.getString(R.string.getResErrorTipPath), call("getResErrorTipPath", ""));
        // Update, server list and notice paths are empty, the recharge group is "2" and the media
        // id "-1".
        assertEquals("", call("getAppUpdatePath", ""));
        assertEquals("", call("getServerListPath", ""));
        assertEquals("", call("getNoticePath", ""));
        assertEquals("2", call("getRechargeGroup", ""));
        assertEquals("-1", call("GetMediaID", ""));
        // Each account and game-centre call answers "", and the name serves as the failure
        // message.
        for (String name : List.of("isHasLogin", "getPhoneTail", "bindOrChangeBindPhone", "verifyPhoneState", "launchGameCenter")) {
            assertEquals(name, "", call(name, ""));
        }
        assertEquals("0", call("isFromGameCenter", ""));
    }

    @Test
    public void getValuePrefersGameCommonProperties() {
        // Looks up keys such as logLevel and gameName. The function name matches regardless of
        // case, an unknown key gives null, and an empty key gives "".
        assertEquals("info", call("getValue", "logLevel"));
        assertEquals("efun", call("GETVALUE", "channel"));
        assertEquals("twwl", call("getValue", "gameName"));
        assertNull(call("getValue", "noSuchKey"));
        assertEquals("", call("getValue", ""));
    }

    @Test
    public void copyToPasteboardPutsTheText() {
        // The call answers "" and the text becomes the first item of the primary clip.
        assertEquals("", call("copyToPasteboard", "gift code 42"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void timeZones() {
        // Offsets are in milliseconds; 28800000 is 8 h. An unknown ID answers 0 because
        // java.util.TimeZone falls back to GMT for IDs it does not know.
        assertEquals("28800000", call("GetTimeZoneOffset", "Asia/Shanghai"));
        assertEquals("0", call("GetTimeZoneOffset", "Nowhere/Else"));
        // Paris's raw offset is 1 h, 3600000 ms, whatever the date. These expectations do not
        // depend on the day the test runs.
        assertEquals("3600000", call("GetTimeZoneRawOffset", "Europe/Paris"));
        assertEquals("1", call("IsDaylightTime", "Europe/Paris"));
        assertEquals("0", call("IsDaylightTime", "Asia/Shanghai"));
        assertEquals(TimeZone.getDefault().getID(), call("GetDefaultTimeZone", ""));
        // Any name jniCall does not know answers "Miss Match".
        assertEquals("Miss Match", call("noSuchFunction", ""));
    }

    @Test
    public void saveBitmapWritesA256SquareAndPathsResolve() throws Exception {
        // A 100 x 50 picture is saved as head.jpg in the files folder at 256 x 256, not in its own
        // 2:1 proportions.
        activity.saveBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        File head = new File(activity.getFilesDir(), "head.jpg");
        Bitmap saved = BitmapFactory.decodeFile(head.getPath());
        assertEquals(256, saved.getWidth());
        assertEquals(256, saved.getHeight());
        // getFilePath resolves both a file: Uri and a PictureProvider content: Uri to the same
        // path, and answers null for an http: Uri.
        assertEquals(head.getPath(), activity.getFilePath(Uri.fromFile(head)));
        Uri content = PictureProvider.uriFor(head.getPath());
        assertEquals(head.getPath(), activity.getFilePath(content));
        assertEquals(head.getPath(), activity.getImagePath(content));
        assertNull(activity.getFilePath(Uri.parse("http://localhost/head.jpg")));
    }

    /** The system's grant of a screen capture: what the capture screen hands back. */
    static class Projection extends IMediaProjection.Stub {
        /**
         * Callbacks are accepted and ignored. It reports itself valid, able to project audio and
         * video but not secure video, and passes virtual-display flags through unchanged.
         */
        @Override public void start(IMediaProjectionCallback callback) {}
        @Override public void stop() {}
        @Override public boolean canProjectAudio() { return true; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) {}
        @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        @Override public void setTaskId(int taskId) {}
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) {}
    }

    @Test
    public void screenRecordingAsksForTheGrantThenRecords() {
        // Before any grant the answers are supported "1" and not recording "0"; stop and cancel
        // each report failure code 1.
        assertEquals("1", call("IsSystemSupportScreenRecord", ""));
        assertEquals("0", call("IsScreenRecording", ""));
        call("StopRecordScreen", "0");
        call("CancelRecordScreen", "");
        // The system UI may not draw overlays yet: its settings page opens.
        call("StartRecordScreen", "");
        // The first start opens the overlay-permission settings page, since the system UI package
        // is not yet installed.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Installing the system UI package with SYSTEM_ALERT_WINDOW granted gets past the overlay
        // check.
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.requestedPermissions = new String[] {"android.permission.SYSTEM_ALERT_WINDOW"};
        systemUi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(activity.getPackageManager()).installPackage(systemUi);
        call("StartRecordScreen", "");
        // Registers the system UI capture screen for the capture intent, so the next start
        // resolves and is started for a result.
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ResolveInfo captureScreen = new ResolveInfo();
        captureScreen.activityInfo = new ActivityInfo();
        captureScreen.activityInfo.packageName = "com.android.systemui";
        captureScreen.activityInfo.name = "MediaProjectionPermissionActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, captureScreen);
        call("StartRecordScreen", "");
        // That request is cancelled; grantRecording then answers a second one with a grant.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        grantRecording();
        assertEquals("1", call("IsScreenRecording", ""));
        // Of the three starts before the grant, two report failure, with codes 4 and then 1. The
        // fifth message names the recording file: an absolute path ending in .mp4.
        List<String> sent = messages();
        assertEquals(List.of("Platform OnScreenRecordStopFail 1", "Platform OnScreenRecordCancelFail 1",
                "Platform OnScreenRecordStartFail 4", "Platform OnScreenRecordStartFail 1"), sent.subList(0, 4));
        String started = sent.get(4);
        assertTrue(started, started.startsWith("Platform OnScreenRecordStartSuccess /") && started.endsWith(".mp4"));
        // Stop reports success with the same path as the start and turns recording off.
        call("StopRecordScreen", "0");
        assertEquals("0", call("IsScreenRecording", ""));
        String path = started.substring("Platform OnScreenRecordStartSuccess ".length());
        assertEquals("Platform OnScreenRecordStopSuccess " + path, messages().get(5));
        // A new grant and then a cancel: message 6 is the new start's success, and message 7
        // reports the cancel with code 0.
        grantRecording();
        call("CancelRecordScreen", "");
        assertEquals("Platform OnScreenRecordCancelSuccess 0", messages().get(7));
        assertEquals("0", call("IsScreenRecording", ""));
        // A tall portrait screen is recorded at most 1920 high, in its own proportions.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port-xxxhdpi");
        grantRecording();
        Point recorded = new Point();
        // w360dp-h800dp at xxxhdpi (4 px per dp) is 1440 x 3200 px. Scaling to 1920 high is a
        // factor of 0.6, so the display named MainScreen is 864 x 1920.
        for (Display display : ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if ("MainScreen".equals(display.getName())) {
                display.getRealSize(recorded);
            }
        }
        assertEquals(new Point(864, 1920), recorded);
    }

    /** StartRecordScreen, and the system's capture screen grants it. */
    private void grantRecording() {
        // Depends on the system UI package and capture-screen resolve info registered earlier in
        // the test, so the start queues a request for a result.
        call("StartRecordScreen", "");
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent grant = new Intent();
        // The grant binder travels in the result under the projection extra key, as an IBinder.
        grant.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) new Projection());
        // Robolectric holds every app to Android 14's projection-callback rule; a device holds only
        // apps that target 34 or later, and this one targets 33.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Reports every behaviour change enabled except that one.
                return changeId != 269849258L;
            }
        });
        try {
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, grant);
        } finally {
            // Cleared in finally, so later tests get Robolectric's default even if delivering the
            // result throws.
            Compatibility.clearBehaviorChangeDelegate();
        }
        // Idled so the recording has started and its message is sent before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
