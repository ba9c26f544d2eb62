/*
 * Defines the contract between the game and a channel SDK. It covers activity lifecycle and input
 * forwarding, initialisation, login and logout, payment, role-event reports, account and
 * advertising queries, phone binding, identity checks and a few channel features. Most operations
 * report back through the nested callback interfaces rather than return values. Lifecycle hooks
 * take an ISDKCompleteCallback so an implementation can signal when it is finished. BaseSDK
 * supplies empty defaults for the whole interface.
 */
package com.tortatix.wulin.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * SDK标准接口
 */
 public interface ISDK
{
    /**
     * Receives the host activity; BaseSDK keeps it in its public activity field.
     */
    public void initSDKAPI(Activity activity);

    /**
     * @return true 已经初始化
     */
    boolean isHasInit();

    /**
     * @return false 未进行过实名认证
     */
    boolean isHasIdentification();

    /**
     * A single no-argument completion signal, shared by the lifecycle hooks, the role submissions,
     * identify and onRelease.
     */
    public interface ISDKCompleteCallback
    {
        void onComplete();
    }

    /**
     * Each payment outcome carries the order ID; the failed and unknown outcomes also carry a
     * message.
     */
    public interface ISDKPayCallback
    {
        void onPaySucceed(String orderID);

        void onPayFailed(String orderID, String errorMsg);

        void onPayCancelled(String orderID);

        void onPayUnkown(String orderID, String errorMsg);
    }

    public interface ISDKInitCallback
    {
        void onInitSucceed();

        void onInitFailed(String errorMsg);
    }

    /**
     * A successful login delivers the channel user ID and token, which getUserId and getToken also
     * expose.
     */
    public interface ISDKLoginCallback
    {
        void onLoginSucceed(String userID, String token);

        void onLoginFailed(String errorMsg);

        void onLoginCancelled();
    }

    public interface ISDKLogoutCallback
    {
        void onLogoutSucceed();

        void onLogoutFailed(String errorMsg);
    }

    /**
     * One hook per Activity callback of the same name, each taking a completion callback alongside
     * the original arguments.
     */
    public void onCreate(Bundle savedInstanceState, ISDKCompleteCallback completeCallback);

    public void onStart(ISDKCompleteCallback completeCallback);

    public void onRestart(ISDKCompleteCallback completeCallback);

    public void onResume(ISDKCompleteCallback completeCallback);

    public void onPause(ISDKCompleteCallback completeCallback);

    public void onStop(ISDKCompleteCallback completeCallback);

    public void onDestroy(ISDKCompleteCallback completeCallback);

    public void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback completeCallback);

    public void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback completeCallback);

    public void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback completeCallback);

    public void onNewIntent(Intent intent, ISDKCompleteCallback completeCallback);

    public void onAttachedToWindow(ISDKCompleteCallback completeCallback);

    public void onTrimMemory(int level, ISDKCompleteCallback completeCallback);

    /**
     * The input hooks return a boolean; BaseSDK returns false from each.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent, ISDKCompleteCallback completeCallback);

    public boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback completeCallback);

    /**
     * Unlike the other input hooks, onKeyDown takes an ISDKExitCallback, whose two methods signal
     * whether the channel shows its own exit view.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback completeCallback);

    public boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback completeCallback);

    public boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback completeCallback);

    public void onDetachedFromWindow(ISDKCompleteCallback completeCallback);

    public void onSaveInstanceState(Bundle outState, ISDKCompleteCallback completeCallback);

    public void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback completeCallback);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback completeCallback);

    /**
     * 设置是否调式环境
     * @param debug
     */
    public void setDebug(boolean debug);

    /**
     * 框架初始化
     * @param initCallback
     * @param loginCallback
     * @param logoutCallback
     */
    public void init(int bsAppID,String bsAppKey,ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback);

    /**
     * 框架初始化
     * @param initCallback
     * @param loginCallback
     * @param logoutCallback
     */
    public void init(ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback);

	/**
     * 登陆
     */
    public void login();

    /**
     * 游戏登录输出正确日志
     */
    public void uploadGameLoginCorrect(String ip_port);
    /**
     * 游戏登录失败输出错误日志
     */
    public void uploadGameLoginError(String ip_port, String error_code, String error_msg);

    /**
     * 支付
     * @param extendData
     * @param payCallback
     */
    public void pay(String extendData, ISDKPayCallback payCallback);

    /**
     * 提交创建角色的信息
     * @param gameRoleData
     * @param completeCallback
     */
    public void submitCreateRoleUserinfo(String gameRoleData, ISDKCompleteCallback completeCallback);

    /**
     * Reports finishing the guide, using the same role-data string as the other submit methods.
     */
    public void submitFinishGuideUserinfo(String gameRoleData, ISDKCompleteCallback completeCallback);

    /**
     * 提交登陆游戏所有角色的信息
     * @param gameRoleData
     * @param completeCallback
     */
    public void submitEnterServerUserinfo(String gameRoleData, ISDKCompleteCallback completeCallback);

    /**
     * 提交升级信息
     * @param gameRoleData
     * @param completeCallback
     */
    public void submitLevelUpUserinfo(String gameRoleData, ISDKCompleteCallback completeCallback);

    /**
     * 退出服务器
     * @param gameRoleData
     * @param completeCallback
     */
    public void submitExitServerUserinfo(String gameRoleData, ISDKCompleteCallback completeCallback);

    /**
     * 登出
     */
    public void logout();

    /**
     * 获得平台ID
     * @return
     */
    public int getChannelID();

    /**
     * 获得平台名称
     * @return
     */
    public String getChannelName();

    /**
     * 获得BI名称
     * @return
     */
    public String getBIName();

    /**
     * 获得应用UUID
     * @return
     */
    public String getAppUUID();

    /**
     * 是否有登录态
     */
    public boolean isHasLogin();

    /**
     * 是否调试环境
     * @return
     */
    public boolean isDebug();

    /**
     * 获取平台UID
     * @return
     */
    public String getUserId();

    /**
     * 获取平台token
     * @return
     */
    public String getToken();

    /**
     * 获取广告来源
     * @return
     */
    public String getAdSource();

    /**
     * 获取广告ID
     * @return
     */
    public String getAdID();

    /**
     * 获取媒体公司ID
     * @return
     */
    public String getMediaID();


    /**
     * Passed to onKeyDown so an implementation can tell the game which side provides the exit
     * view.
     */
    public interface ISDKExitCallback {
        void onGameHasExitView();   // 游戏沒有退出界面
        void onChannelHasExitView();  //渠道具有退出界面，可自行确定是否需要自己的退出界面
    }




    /**
     * Takes a raw HashMap, so key and value types are not checked by the compiler; BaseSDK ignores
     * the call.
     */
    public void logEvent(String event, HashMap kvs);

    /**
     * 事件
     * @param functionCode
     * @param params
     * @param extDataJson
     */
    public String callChannelApi(int functionCode, String params, String extDataJson);


    public void openForum();

    /**
     * 是否来自GameCenter(游戏中心)
     * @return
     */
    boolean isFromGameCenter();

    /**
     *  启动游戏中心
     */
     void launchGameCenter();



    /**
     *  获取绑定的手机号
     */
     String getPhone();


    /**
     *  认证 或 重新认证
     * @param force 强制立即认证
     * @param identifyOrActivateCallback 回调
     */
    void identify(boolean force, ISDKCompleteCallback identifyOrActivateCallback);

    /**
     *  绑定 或重新绑定手机号
     */
    void startBindOrChangeBindPhone();

    /**
     *  认证手机绑定情况
     */
    void verifyPhoneState();


    void startScanCode();

    /**
     * Takes the screen orientation and flags for showing refresh and previous/next buttons along
     * with the URL; BaseSDK ignores it.
     */
    void openWebViewActivity(int screenOrientation,boolean isShowRefreshBtn, boolean isShowNextPreviousBtn, String webUrl);


    /**
     * 获取VIP等级，如不支持，则返回为0
     */
    public int getVipLevel();

    /**
     * 退出APP时的回调
     * @param releaseCallback
     */
    public void onRelease(ISDKCompleteCallback releaseCallback);

}
