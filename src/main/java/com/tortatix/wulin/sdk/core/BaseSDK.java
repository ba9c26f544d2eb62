/*
 * Gives each ISDK method a do-nothing default, so a channel-specific subclass overrides only what
 * its SDK supports. The one piece of state is the activity stored by initSDKAPI. Every other
 * method ignores its arguments, and none invokes a callback it is given. Queries return fixed
 * placeholders: empty strings for IDs and names, false for login, debug, identification and
 * game-center checks, -1 for the channel ID, "-1" for the media ID, 0 for VIP level and true for
 * isHasInit.
 */
package com.tortatix.wulin.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

public class BaseSDK implements ISDK
{
    /**
     * Public so subclasses and callers can reach it; null until initSDKAPI runs.
     */
    public Activity activity = null;

    @Override
    public void initSDKAPI(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * The lifecycle hooks from here on ignore completeCallback, so a caller that waits for
     * onComplete before continuing gets no signal from these defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onStart(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onRestart(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onResume(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onPause(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onStop(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onDestroy(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onNewIntent(Intent intent, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onAttachedToWindow(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onTrimMemory(int level, ISDKCompleteCallback completeCallback)
    {

    }

    /**
     * Each input hook here returns false, reporting the event as not consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent, ISDKCompleteCallback completeCallback)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback completeCallback)
    {
        return false;
    }

    /**
     * Takes an ISDKExitCallback instead of a completion callback; neither of its methods is
     * called, so the game gets no exit-view signal from this default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback completeCallback)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback completeCallback)
    {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback completeCallback)
    {
        return false;
    }

    @Override
    public void onDetachedFromWindow(ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void setDebug(boolean debug)
    {

    }

    /**
     * Neither init overload calls initCallback, so code waiting for onInitSucceed gets no signal,
     * even though isHasInit returns true.
     */
    @Override
    public void init(ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback)
    {

    }

    @Override
    public void init(int appID, String appKey, ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback)
    {

    }

    @Override
    public void login()
    {

    }

    @Override
    public void uploadGameLoginCorrect(String ip_port)
    {

    }

    /**
     * payCallback is never called, so the order receives no succeed, fail, cancel or unknown
     * result.
     */
    @Override
    public void pay(String extendJson, ISDKPayCallback payCallback)
    {

    }

    @Override
    public void submitCreateRoleUserinfo(String gameRoleInfo, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void submitFinishGuideUserinfo(String gameRoleInfo, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void submitEnterServerUserinfo(String gameRoleInfo, ISDKCompleteCallback completeCallback)
    {
    }

    @Override
    public void submitLevelUpUserinfo(String gameRoleInfo, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void submitExitServerUserinfo(String gameRoleInfo, ISDKCompleteCallback completeCallback)
    {

    }

    @Override
    public void logout()
    {

    }

    /**
     * The channel ID is -1, unlike the empty strings returned for the name fields.
     */
    @Override
    public int getChannelID()
    {
        return -1;
    }

    @Override
    public String getChannelName()
    {
        return "";
    }

    @Override
    public String getBIName()
    {
        return "";
    }

    @Override
    public String getAppUUID()
    {
        return "";
    }

    @Override
    public void logEvent(String event, HashMap kvs)
    {

    }

    @Override
    public boolean isHasLogin()
    {
        return false;
    }

    @Override
    public boolean isDebug()
    {
        return false;
    }

    @Override
    public String getUserId()
    {
        return "";
    }

    @Override
    public String getToken()
    {
        return "";
    }

    @Override
    public String getAdSource()
    {
        return "";
    }

    @Override
    public String getAdID()
    {
        return "";
    }

    /**
     * The media ID is the string "-1", not the empty string the other ID getters return.
     */
    @Override
    public String getMediaID()
    {
        return "-1";
    }


    @Override
    public void uploadGameLoginError(String ip_port, String code, String message) {

    }

    /**
     * Parameters are named channelID, function and url here but functionCode, params and
     * extDataJson in ISDK; they match only by position.
     */
    @Override
    public String callChannelApi(int channelID, String function, String url) {
        return "";
    }

    @Override
    public void openForum() {

    }

    @Override
    public boolean isFromGameCenter()
    {
        return false;
    }

    @Override
    public void launchGameCenter()
    {

    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public void startBindOrChangeBindPhone() {

    }

    @Override
    public void verifyPhoneState() {

    }

    @Override
    public void startScanCode() {

    }

    @Override
    public void openWebViewActivity(int screenOrientation, boolean isShowRefreshBtn, boolean isShowNextPreviousBtn, String url) {

    }

    @Override
    public void onRelease(ISDKCompleteCallback releaseCallback)
    {

    }

    /**
     * Reports initialised even though init does nothing, while isHasLogin reports no login.
     */
    @Override
    public boolean isHasInit() {
        return true;
    }

    @Override
    public boolean isHasIdentification() {
        return false;
    }

    @Override
    public void identify(boolean force, ISDKCompleteCallback identifyOrActivateCallback) {
    }

    /**
     * 0 is the value ISDK documents for channels without VIP levels.
     */
    @Override
    public int getVipLevel() { return 0; }

}
