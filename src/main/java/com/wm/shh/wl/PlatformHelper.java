/*
 * Bridges a Unity game and Android, answering string-named requests from the engine and pushing
 * results back to it. jniCall is the entry point: it maps a function name to a device, version,
 * brightness, time zone, screen-recording or config query, and returns the answer as a string. Its
 * CallPlatformInterface route takes a JSON request, finds the target method by reflection on this
 * class or on a module field of ModuleManager.INSTANCE, and returns its result wrapped in JSON.
 * Later results travel back through OnCallbackFromPlatform, which sends a JSON envelope to the
 * Unity object "Platform". One lazily created instance and a static activity are shared by all of
 * these, so init must run before most queries.
 */
package com.wm.shh.wl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelnotec.twwl.R;
import com.pelnotec.twwl.UnityPlayerActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.BrightnessUtils;
import com.tortatix.wulin.wxapi.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is reached through getInstance, and the activity it works with is static, so
 * the static helpers below and the instance methods read the same activity.
 */
@SuppressLint("NewApi")
public class PlatformHelper
{
    //运营渠道号
    public static final String EFUN_CHANNEL_ID="10001";
    //渠道名称
    public static final String EFUN_CHANNEL_NAME="efun_channel";
    /**
     * Passed as the sole argument to the reflective isFeatureSupport call in IsVivoScreen.
     */
    public static final int PUBLIC_VIVO = 32;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PlatformHelper instance = null;
    /**
     * Table loaded from the asset gamecommon.properties by initProperties; getValue checks it
     * before prop. It stays null until init has loaded it.
     */
    Properties gamecommonProp = null;
    /**
     * Table loaded from the asset config.properties; getValue falls back to it for keys missing
     * from gamecommonProp.
     */
    Properties prop = null;
	/**
	 * Set by init and read by the static helpers (ResetVersionCode, GetSafeAreaX) as well as the
	 * instance methods, so calls made before init see null.
	 */
	private static Activity activity = null;
	/**
	 * Holds the package versionName as a string; jniCall returns it unchanged for
	 * "getAndroidVersion".
	 */
	String versionCode;
    /**
     * versionCode split on dots; index 0, 1 and 2 feed getGameVersion, getProgramVersion and
     * getBuildVersion.
     */
    String[] version;
    private static final String TAG = "SDK";
    /**
     * Kept so ResetVersionCode can update the version of the strategy built by InitUserStrategy.
     */
    private static CrashReport.UserStrategy strategy = null;

    /**
     * Builds the crash-report user strategy with channel "unknow", the package versionName and the
     * package name, and also stores it in the static field so ResetVersionCode can change its
     * version later. If the package lookup throws, it returns null and the static field keeps its
     * old value, because the assignment comes after the lookup.
     */
    public static CrashReport.UserStrategy InitUserStrategy(Context context)
    {
        try{
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel("unknow");
            strategy.setAppVersion(packageinfo.versionName);
            strategy.setAppPackageName(context.getPackageName());
            return strategy;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    private PlatformHelper ()
    {
    }

    /**
     * Sends the new version to the crash reporter through the static activity, so init must have
     * run. The stored strategy is only updated when InitUserStrategy succeeded earlier.
     */
    public static void ResetVersionCode(String code)
    {
        CrashReport.setAppVersion(activity,code);
        if(strategy != null)
        {
            strategy.setAppVersion(code);
        }
    }

    /**
     * Tags later crash reports with uid; jniCall reaches it through "setBuglyUid" with the uid as
     * operate.
     */
    public static void setBuglyUid(String uid)
    {
        CrashReport.setUserId(activity, uid);
    }

    /**
     * Handed to reflective targets whenever a request names a _CALL_BACK_. In the implementation
     * below, every overload ends in the JSONObject one, so a result in any of these forms reaches
     * Unity the same way.
     */
    public interface PlatformCallBack{

        void onComplete();

        void onComplete(String paramJsonStr);

        void onComplete(Map<String, Object> paramMap);

        void onComplete(JSONObject paramJsonObj);
    }

    /**
     * Each completion sends an "OnInvokeCallBack" envelope to Unity whose _CALL_BACK_ field
     * carries callBackName, so the engine receives the name given in the original request along
     * with the result.
     */
    private PlatformCallBack CreatePlatformCallBack(final String callBackName){
        return new PlatformCallBack() {
            @Override
            public void onComplete(JSONObject param) {
                JSONObject custom = new JSONObject();
                try
                {
                    custom.put("_CALL_BACK_", callBackName);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, e.toString(),e);
                }
                // Passing true sets _USE_PLATFORM_PARAMS_ to true in the envelope; the public
                // OnCallbackFromPlatform overloads send false.
                OnCallbackFromPlatform("OnInvokeCallBack", param, custom, true);
            }

            @Override
            public void onComplete(Map<String, Object> param) {
                // A null map becomes an empty one, so Unity receives "{}" as _PARAMS_.
                param = (param == null ? new HashMap<String, Object>() : param);
                onComplete(new JSONObject(param));
            }

            @Override
            public void onComplete(String jsonStr) {
                JSONObject json = null;
                try {
                    // Text that is not a JSON object is logged and leaves json null. The
                    // JSONObject overload passes that null on, and the core sender then swaps in
                    // an empty object, so Unity still gets a callback with "{}" as _PARAMS_.
                    json = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                onComplete(json);
            }

            @Override
            public void onComplete() {
                onComplete(new JSONObject());
            }
        };
    }

    /**
     * Notification variants send "OnInvokeCallBackByNotification" with the name carried in
     * _NOTIFICATION_NAME_; every overload ends in the JSONObject one.
     */
    public void OnInvokeCallBackByNotification(String notiName){
        OnInvokeCallBackByNotification(notiName, new JSONObject());
    }

    public void OnInvokeCallBackByNotification(String notiName, String jsonStr){
        JSONObject json = null;
        try {
            // Same fallback as the callback: unparsable text reaches Unity as "{}" through the
            // null handling in the core sender.
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        OnInvokeCallBackByNotification(notiName, json);
    }

    public void OnInvokeCallBackByNotification(String notiName, Map<String, Object> param){
        param = (param == null ? new HashMap<String, Object>() : param);
        OnInvokeCallBackByNotification(notiName, new JSONObject(param));
    }

    /**
     * The name is placed in the envelope object itself, next to the fields that the core sender
     * adds.
     */
    public void OnInvokeCallBackByNotification(String notiName, JSONObject param){
        JSONObject custom = new JSONObject();
        try {
            custom.put("_NOTIFICATION_NAME_", notiName);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        OnCallbackFromPlatform("OnInvokeCallBackByNotification", param, custom, true);
    }

    /**
     * Sends an envelope with no extra platform fields and _USE_PLATFORM_PARAMS_ set to false.
     */
    public void OnCallbackFromPlatform(String functionName)
    {
        OnCallbackFromPlatform(functionName, new JSONObject());
    }

    public void OnCallbackFromPlatform(String functionName, String paramJsonStr)
    {
        // Unparsable text leaves json null, which the core sender turns into an empty object.
        JSONObject json = null; 
        try {
            json = new JSONObject(paramJsonStr);
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
        OnCallbackFromPlatform(functionName, json);
    }

    public void OnCallbackFromPlatform(String functionName, Map<String, Object> paramMap)
    {
        // A null map is replaced with an empty one, so the callback still fires with "{}" as
        // parameters.
        paramMap = (paramMap == null ? new HashMap<String, Object>() : paramMap);
        OnCallbackFromPlatform(functionName, new JSONObject(paramMap));
    }
    
    public void OnCallbackFromPlatform(String functionName, JSONObject JsonObj)
    {
        OnCallbackFromPlatform(functionName, JsonObj, null, false);
    }
    
    /**
     * Builds and sends the envelope. For name "Login" and params {"a":1} with no platformJson,
     * Unity receives {"_PARAMS_":"{\"a\":1}","_FUNC_NAME_":"Login","_USE_PLATFORM_PARAMS_":false}.
     * A platformJson passed in is changed in place, so keys the caller put there stay in the
     * message. A null name sends nothing.
     */
    private void OnCallbackFromPlatform(String functionName, JSONObject paramJson, JSONObject platformJson, boolean bUsePlatformParams)
    {
        if(functionName == null || functionName == "")
            return;        
        // Null arguments become empty objects so the puts and toString below have something to
        // work on.
        platformJson = (platformJson == null ? new JSONObject() : platformJson); 
        paramJson = (paramJson == null ? new JSONObject() : paramJson);
        
        try
        {
            String paramStr = paramJson.toString();
            paramStr = (paramStr == null ? "" : paramStr);             
            // The parameters go in as a JSON string, not a nested object, so the receiver has to
            // parse _PARAMS_ a second time.
            platformJson.put("_PARAMS_", paramStr);                     
            platformJson.put("_FUNC_NAME_", functionName);
            platformJson.put("_USE_PLATFORM_PARAMS_", bUsePlatformParams);
            
            Log.d(TAG,"Send message to Unity3D, " + platformJson.toString());
        }
        catch (Throwable t)
        {
            // A failure here is only logged. The send below still runs with whatever fields were
            // put before the failure.
            Log.e(TAG,t.toString(), t);
        }
        
        // Delivered to the method OnCallbackFromPlatform on the Unity GameObject named "Platform",
        // with the envelope as one string argument.
        UnityPlayer.UnitySendMessage("Platform","OnCallbackFromPlatform",platformJson.toString());
    }

    /**
     * Takes {"_FUNC_NAME_":name,"_PARAMS_":{...}} and an optional "_CALL_BACK_". For
     * {"_FUNC_NAME_":"checkPermission","_PARAMS_":{"permission":p}}, it calls this class's private
     * checkPermission(JSONObject), which returns "1" or "0", and answers {"_RESULT_":"1"} or
     * {"_RESULT_":"0"}. A missing _FUNC_NAME_ or _PARAMS_, or any failure in the lookup or the
     * target method, is logged and returns null.
     */
    public String CallPlatformInterface(String paramJsonStr, Object thisObj){
        String resultStr = null;
        try
        {
            JSONObject resultJson = new JSONObject();
            Log.d(TAG,"----CallPlatformInterface: paramJsonStr = " + paramJsonStr);
            // _PARAMS_ must be a JSON object; getJSONObject throws for a string or array, which
            // ends in the null result.
            JSONObject json = new JSONObject(paramJsonStr);
            String funcStr = json.getString("_FUNC_NAME_");
            String callBack = json.optString("_CALL_BACK_");
            JSONObject paramJson = json.getJSONObject("_PARAMS_");
            
            // A request naming this method itself gets an empty string back and is not dispatched
            // again.
            if(funcStr.equals("CallPlatformInterface"))
            {
                return "";
            }
                        
            if("OnCallbackFromPlatform".equals(funcStr))
            {
                // The whole request is reused as the envelope, so its own keys, such as
                // _CALL_BACK_, reach Unity. _FUNC_NAME_ and _PARAMS_ are overwritten, and the
                // caller gets "{}" back.
                OnCallbackFromPlatform(funcStr, paramJson, json, true);
                return resultJson.toString();
            }

            // A dotted name selects a module: "permissionModule.checkPermission" gives module
            // "permissionModule" and method "checkPermission". A plain name keeps thisObj. With
            // three or more parts only the last one is used and thisObj is not changed.
            String[] funcNames = funcStr.split("\\.");
            final String finalFun = funcNames[funcNames.length - 1];
            if(funcNames.length == 2){
                String moduleName = funcNames[0];
                try{
                    // The module is a declared field of ModuleManager.INSTANCE, read by
                    // reflection. A missing or null field is logged and the call goes on against
                    // the original thisObj.
                    Field field = ModuleManager.INSTANCE.getClass().getDeclaredField(moduleName);
                    field.setAccessible(true);
                    if(field.get(ModuleManager.INSTANCE) != null){
                        thisObj = field.get(ModuleManager.INSTANCE);
                    }else{
                        Log.e(TAG,"Get Module("+moduleName+") Failed so try execute the func("+ finalFun +") in " + thisObj.getClass().getSimpleName());
                    }
                }catch(Exception e){
                    Log.e(TAG,"Get Module("+moduleName+") Failed so try execute the func("+ finalFun +") in " + thisObj.getClass().getSimpleName());
                }

            }
            Method genericMethod;
            // optString returns "" when _CALL_BACK_ is absent, so the target must take
            // (JSONObject) when there is no callback and (JSONObject, PlatformCallBack) when there
            // is one. getDeclaredMethod looks only at methods declared on the object's own class.
            if(callBack.equals(""))
            {
                genericMethod = thisObj.getClass().getDeclaredMethod(finalFun,JSONObject.class);
            }else{
                genericMethod = thisObj.getClass().getDeclaredMethod(finalFun,JSONObject.class, PlatformCallBack.class);
            }

            if(genericMethod != null)
            {
                // Needed because the targets in this class, such as checkPermission and
                // GetAdChannel, are private.
                genericMethod.setAccessible(true);
                Object genericResult;
                if(callBack.equals("")){
                    genericResult = genericMethod.invoke(thisObj, paramJson);
                }else{
                    // The callback wraps the name from the request, so the target can finish later
                    // and Unity still matches the reply.
                    genericResult = genericMethod.invoke(thisObj, paramJson, CreatePlatformCallBack(callBack));
                }

                // Void targets, and targets that return null, leave the answer as "{}".
                if(genericResult != null)
                {
                    resultJson.put("_RESULT_",genericResult);
                }
            }
            else
            {
                Log.e(TAG,"has not func("+finalFun+") at " + thisObj.getClass().getSimpleName() + " call from " + "CallPlatformInterfaceWithReturnValue");
            }
            // Reached only on success; the catch below leaves resultStr null.
            resultStr = resultJson.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG,"CallPlatformInterface exception = " + thisObj.getClass().getName());
            Log.e(TAG,e.toString(), e);
        }
        return resultStr;
    }

	/**
	 * Dispatches on functionName, with operate as the argument for the branches that use one. An
	 * unknown name returns "Miss Match". Most branches go through the static activity or the
	 * loaded properties, so init must have run first.
	 */
	public static String jniCall(String functionName,String operate)
	{
		String result = "";
		Log.d(TAG, "----jniCall " + functionName + " " + operate);
		
		if("CallPlatformInterface".equals(functionName))
		{
			// The singleton is the default target, so plain names reach methods of this class and
			// dotted names reach ModuleManager modules.
			result = getInstance().CallPlatformInterface(operate, getInstance());
		}
        else if("getBattaryLevel".equals(functionName))
		{
			result = getInstance().getBattaryLevel();
		}
		else if("resetVersionCode".equals(functionName))
		{
		    ResetVersionCode(operate);
		    result = "";
		}
        else if("setBuglyUid".equals(functionName))
        {
            setBuglyUid(operate);
            result = "";
        }
        else if("getNetworkState".equals(functionName))
		{
			result = getInstance().getNetworkState();
		}
		else if("getDeviceUDID".equals(functionName))
		{
			result = getInstance().getDeviceUDID();
		}
		else if("getAndroidVersion".equals(functionName))
		{
			// Returns the cached versionName string from init as a whole, not one of its split
			// parts.
			result = getInstance().versionCode;
		}
		else if("getGameVersion".equals(functionName))
		{
			result = getInstance().getGameVersion();
		}
		else if("getProgramVersion".equals(functionName))
		{
			result = getInstance().getProgramVersion();
		}
		else if("getBuildVersion".equals(functionName))
		{
			result = getInstance().getBuildVersion();
		}
		else if("GetavailMem".equals(functionName))
		{
		    result = getInstance().GetavailMem();
		}
		else if("GetPss".equals(functionName))
		{
		    result = getInstance().GetPss();
		}
		else if("getBrightness".equals(functionName))
        {
            result = getInstance().getBrightness();
        }
        else if("getManualScreenBrightness".equals(functionName))
        {
            // The three brightness readings come straight from BrightnessUtils and are turned into
            // strings.
            result = String.valueOf(BrightnessUtils.getManualScreenBrightness(activity));
        }
        else if("getAutoScreenBrightness".equals(functionName))
        {
            result = String.valueOf(BrightnessUtils.getAutoScreenBrightness(activity));
        }
        else if("getAutoScreenBrightnessOrg".equals(functionName))
        {
            result = String.valueOf(BrightnessUtils.getAutoScreenBrightnessOrg(activity));
        }
        else if("setBrightness".equals(functionName))
		{
		    // setBrightness returns null, so this call gives the engine null rather than a string.
		    result = getInstance().setBrightness(operate);
		}
		else if("isAutoBrightness".equals(functionName))
		{
			result = getInstance().isAutoBrightness();
		}
		else if("updateBrightness".equals(functionName))
		{
			result = getInstance().updateBrightness(operate);
		}
		else if("getChannelId".equals(functionName))
		{
			result = getInstance().getChannelId();
		}
		else if("getChannelName".equals(functionName))
		{
			result = getInstance().getChannelName();
		}
		else if("getPhoneTail".equals(functionName))
		{
			result = getInstance().getPhoneTail();
		}
        else if("bindOrChangeBindPhone".equals(functionName))
        {
            result = getInstance().bindOrChangeBindPhone();
        }
        else if("verifyPhoneState".equals(functionName))
        {
            result = getInstance().verifyPhoneState();
        }
        else if("isEnableDebugMode".equals(functionName))
        {
            result = getInstance().isEnableDebugMode();
        }
        else if("isEnableUpdate".equals(functionName))
        {
            result = getInstance().isEnableUpdate();
        }
        else if("getAppUpdatePath".equals(functionName))
        {
            result = getInstance().getAppUpdatePath();
        }
        else if("getServerListPath".equals(functionName))
        {
            result = getInstance().getServerListPath();
        }
        else if("getResFolderPath".equals(functionName))
        {
            result = getInstance().getResFolderPath();
        }
        else if("isLogToScreen".equals(functionName))
        {
            result = getInstance().isLogToScreen();
        }
        else if("getCDNUrlList".equals(functionName))
        {
            result = getInstance().getCDNUrlList();
        }
        else if("getCDNIP".equals(functionName))
        {
            result = getInstance().getCDNIP();
        }
        else if("getNoticePath".equals(functionName))
        {
            result = getInstance().getNoticePath();
        }
        else if("getRechargeGroup".equals(functionName))
        {
            result = getInstance().getRechargeGroup();
        }
        else if("getServerStopTipPath".equals(functionName))
        {
            result = getInstance().getServerStopTipPath();
        }
        else if("GetMediaID".equals(functionName))
        {
            result = getInstance().GetMediaID();
        }
        else if("getResErrorTipPath".equals(functionName)) {
            result = getInstance().getResErrorTipPath();
        } else if ("reqSource".equals(functionName)){
            // reqSource(0) gives the processor text from the first line of /proc/cpuinfo;
            // reqSource(1) gives the value taken from the second line.
            result = getInstance().reqSource(0);

        } else if ("reqOption".equals(functionName)){
            result = getInstance().reqSource(1);

        } else if ("reqContent".equals(functionName)){
            result = android.os.Build.getRadioVersion();

        } else if ("reqSubType".equals(functionName)){
            result = android.os.Build.VERSION.RELEASE;

        } else if ("getModle".equals(functionName)){
            result = android.os.Build.MODEL;

        } else if ("getPhoneBrand".equals(functionName)){
            result = android.os.Build.BRAND;

        }
        else if("getValue".equalsIgnoreCase(functionName))
        {
            // Matched ignoring case, unlike the other names. A null or empty key gives "" without
            // touching the property tables.
            if(operate != null && !"".equals(operate))
            {
                result = getInstance().getValue(operate);
            }else
            {
                result = "";
            }
        }
        else if("isHasLogin".equals(functionName))
        {
        	result = getInstance().isHasLogin();  
        }
        else if("GetSafeAreaX".equals(functionName))
        {
        	result = GetSafeAreaX();
        }
        else if("GetSafeAreaY".equals(functionName))
        {
        	result = GetSafeAreaY();
        }
        else if("copyToPasteboard".equals(functionName))
        {
            // Copies operate to the clipboard; result stays "".
            getInstance().copyToPasteboard(operate);
        }
        else if("isFromGameCenter".equals(functionName))
        {
            result = getInstance().isFromGameCenter();
        }
        else if("launchGameCenter".equals(functionName))
        {
            result = getInstance().launchGameCenter();
        }
        else if("StartRecordScreen".equals(functionName))
        {
            result = getInstance().startRecordScreen();
        }
        else if("StopRecordScreen".equals(functionName))
        {
            result = getInstance().stopRecordScreen(operate);
        }
        else if("CancelRecordScreen".equals(functionName))
        {
            result = getInstance().cancelRecordScreen();
        }
        else if("IsSystemSupportScreenRecord".equals(functionName))
        {
            result = getInstance().isSystemSupportScreenRecord();
        }
        else if("IsScreenRecording".equals(functionName))
        {
            result = getInstance().isScreenRecording();
        }
        else if("GetDefaultTimeZone".equals(functionName))
        {
            result = TimeZone.getDefault().getID();
        }
        else if("GetTimeZoneOffset".equals(functionName))
        {
            // Offset in milliseconds at the current instant, including daylight saving;
            // "Asia/Tokyo" gives "32400000". An ID that TimeZone does not know is treated as GMT,
            // giving "0".
            TimeZone timezone = TimeZone.getTimeZone(operate);
            result = String.valueOf(timezone.getOffset(Calendar.getInstance().getTimeInMillis()));
        }
        else if("GetTimeZoneRawOffset".equals(functionName))
        {
            TimeZone timezone = TimeZone.getTimeZone(operate);
            // Standard offset only, without the daylight saving shift.
            result = String.valueOf(timezone.getRawOffset());
        }
        else if("IsDaylightTime".equals(functionName))
        {
            TimeZone timezone = TimeZone.getTimeZone(operate);
            // Says whether the zone observes daylight saving at all, not whether it is in effect
            // now.
            result = timezone.useDaylightTime()?"1":"0";
        }
		else
		{
            result = "Miss Match";
		}
		
		return result;
	}

    /**
     * Fixed answer; no device check is made.
     */
    private String isFromGameCenter()
    {
        return "0";
    }

    private String launchGameCenter()
    {
        return "";
    }

    /**
     * Reached by reflection through CallPlatformInterface, which is why it takes a JSONObject. It
     * needs a "permission" string key; without one the JSONException makes CallPlatformInterface
     * return null.
     */
    private String checkPermission(JSONObject paramJsonObj) throws JSONException {
        if(ModuleManager.INSTANCE.permissionModule.checkPermission(paramJsonObj.getString("permission")))
        {
            return "1";
        }
        return "0";
    }

    private String checkPermissions(JSONObject paramJsonObj) throws JSONException {
        // Needs a "permissions" array, which is turned into a String[] before the module checks
        // them all in one call.
        JSONArray perJsonArray = paramJsonObj.getJSONArray("permissions");
        String[] permissions = Util.jsonArrayToObjectArray(perJsonArray, String[].class);
        if(ModuleManager.INSTANCE.permissionModule.checkPermissions(permissions))
        {
            return "1";
        }
        return "0";
    }

    private String isHasIdentification(JSONObject paramJsonObj)
    {
        // Answers "1" or "0" from the flag of the SDK currently returned by CommonSDKManager.
        return CommonSDKManager.INSTANCE.getSDK().isHasIdentification() ? "1" : "0";
    }

    /**
     * This method and the next two are reflective targets that ignore their parameter and pass SDK
     * values through unchanged.
     */
    private String GetAdChannel(JSONObject paramJsonObj){
        return CommonSDKManager.INSTANCE.getSDK().getAdSource();
    }

    private String GetAdChannelInfo(JSONObject paramJsonObj){
        return CommonSDKManager.INSTANCE.getSDK().getAdID();
    }

    private String GetAppUDID(JSONObject paramJsonObj){
        return CommonSDKManager.INSTANCE.getSDK().getAppUUID();
    }

	private void copyToPasteboard(String str)
	{
		try
		{
			// Any failure, such as calling before init has set the activity, is printed and the
			// clipboard is left as it was.
			ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData textCd = ClipData.newPlainText("data",str);
			clipboard.setPrimaryClip(textCd);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first two lines of /proc/cpuinfo. A first line "Processor : AArch64 Processor rev
	 * 4" splits on whitespace into six words, and words from index 2 on are joined with a trailing
	 * space, giving "AArch64 Processor rev 4 ". From the second line only the third word is kept,
	 * e.g. "0" from "processor : 0". isOption picks index 0 or 1; after an IOException both
	 * entries stay "".
	 */
	private String reqSource(int isOption){
		String[] cpuInfo = {"",""};
		try {
			String path = "/proc/cpuinfo";
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8 * 1024);
			String[] words = reader.readLine().split("\\s+");
			for (int i = 2; i < words.length; i++) {
				cpuInfo[0] = cpuInfo[0] + words[i] + " ";
			}
			words = reader.readLine().split("\\s+");
			cpuInfo[1] = cpuInfo[1] + words[2];
			reader.close();
		} catch (IOException e) {
		}
		Log.e(TAG, "cpuinfo :" + cpuInfo[0] + " " + cpuInfo[1]);
		return cpuInfo[isOption];
	}

    /**
     * Like the other resource getters below, this returns a string resource of the app and needs
     * the activity set by init.
     */
    private String getResErrorTipPath()
    {
        Resources res = activity.getResources();
        return res.getString(R.string.getResErrorTipPath);
    }

    public String GetMediaID()
    {
        return "-1";
    }

	private String getServerStopTipPath()
	{
		Resources res = activity.getResources();
		return res.getString(R.string.getServerStopTipPath);
	}

	/**
	 * Fixed group number; jniCall returns it as "2".
	 */
	private String getRechargeGroup()
	{
		int group = 2;
		return String.valueOf(group);
	}

	public String isEnableDebugMode() {
        final Resources res = activity.getResources();
        return res.getString(R.string.isEnableDebugMode);

	}

	public String isEnableUpdate() {

		final Resources res = activity.getResources();
        return res.getString(R.string.isEnableUpdate);
	}

	/**
	 * Fixed empty answer, as are getServerListPath and getNoticePath.
	 */
	public String getAppUpdatePath() {

        return "";
	}

	public String getServerListPath() {
        return "";
	}

	public String getResFolderPath() {
		Resources res = activity.getResources();
        return res.getString(R.string.getResFolderPath);
	}

	public String isLogToScreen() {
		Resources res = activity.getResources();
        return res.getString(R.string.isLogToScreen);
	}

	public String getCDNUrlList() {
		Resources res = activity.getResources();
        return res.getString(R.string.getCDNUrlList);
	}

	public String getCDNIP() {
		Resources res = activity.getResources();
        return res.getString(R.string.getCDNIP);
	}

    public String getNoticePath() {
        return "";
    }

	/**
	 * True only when the system property returns exactly "1"; a missing property or a failed read
	 * (null) gives false.
	 */
	public static Boolean IsXioamiScrenn(){
		if("1".equals(getSystemProperty("ro.miui.notch"))){
			return true;
		}
		return false;
	}

	/**
	 * Looks up the platform's status bar height dimension by name. If the identifier is not found
	 * (0), the height is reported as 0 pixels.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Runs the getprop shell command and returns the first line it prints, or null if the line
	 * cannot be read. The process is destroyed in finally whether or not the read worked.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		java.lang.Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e(TAG, "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return line;
	}

	/**
	 * This calls the static isFeatureSupport(int) through reflection with PUBLIC_VIVO. Any
	 * failure, including the class being absent, returns false.
	 */
	public static Boolean IsVivoScreen(){
		// Any exception, for example when the class is not present, gives false, so this check is
		// safe to run on any device.
		try {
			//使用反射机制获得该对象的类
			Class<Object> classType;
			classType = (Class<Object>) Class.forName("android.util.FtFeature");
			Method method = classType.getDeclaredMethod("isFeatureSupport",new Class[]{int.class});//方法的参数
			//设置允许访问
			method.setAccessible(true);
			Boolean result = (Boolean)method.invoke(null,PUBLIC_VIVO);
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the class through the app's class loader and calls its static hasNotchInScreen. Every
	 * failure, from a missing class to any Throwable, returns false.
	 */
	public static Boolean IsHuaweiScreen(Context context){
		boolean ret = false;
		try{
			Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
			return ret;
		} catch (ClassNotFoundException e) {
			return ret;
		} catch (NoSuchMethodException e) {
			return ret;
		} catch (Exception e) {
			return ret;
		}catch (Throwable e) {
			return ret;
		}
	}

	/**
	 * True when the package manager reports the named system feature on this device.
	 */
	public static boolean IsOppoScreen(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * Checks run in order and the first match wins: the first two checks give "85", the next gives
	 * "60", and the property check gives the status bar height in pixels as text, for example
	 * "63". A device matching none gives "0".
	 */
	public static String GetSafeAreaX(){
		String x = "0";
		if(IsVivoScreen() || IsOppoScreen(activity)){
            Log.e(TAG,"Find Oppo :");
			x = "85" ;
		}else if(IsHuaweiScreen(activity)){
            Log.e(TAG,"Find HuaWei :");
			x = "60" ;
		} else if(IsXioamiScrenn()) {
            Log.e(TAG,"Find XiaoMi :");
			x = "" + getStatusBarHeight(activity) ;
		} else{
			x = "0" ;
		}
		return x;
	}

	/**
	 * Always "0"; no device check is made.
	 */
	public static String GetSafeAreaY(){
		String y = "0";
		return y;
	}

	/**
	 * This sets the static activity that most methods read, so it must run before they are called.
	 * It also caches versionName split on dots: "1.2.3" becomes ["1","2","3"], and loads the
	 * property tables that getValue reads.
	 */
	public void init(Activity activity)
    {        
        // Writes the shared static field, so static helpers such as GetSafeAreaX see this activity
        // after init.
        this.activity = activity;
        try 
        {
            PackageInfo packageinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // A null versionName becomes the text "null", so version becomes ["null"] and
            // getGameVersion returns "null".
            versionCode = String.valueOf(packageinfo.versionName);
            version = versionCode.split("\\.");
            Log.e(TAG, "version = " + versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the lookup fails, versionCode and version keep their previous values.
            Log.e(TAG, e.toString(), e);
        }
        // Properties are loaded after the version step, and still load if the package lookup
        // failed.
        initProperties();
    }

    /**
     * For "1.2", this gives "1", getProgramVersion gives "2", and getBuildVersion falls back to
     * "0" because there is no third part.
     */
    private String getGameVersion()
    {
    	return version.length > 0 ? version[0] : "0";
    }
    
    private String getProgramVersion()
    {
    	return version.length > 1 ? version[1] : "0";
    }

    private String getBuildVersion()
    {
    	return version.length > 2 ? version[2] : "0";
    }

    private String getDeviceUDID()
    {
    	return "";
    }

    private String GetavailMem()
    {
        // availMem is in bytes; shifting right by 10 gives kibibytes, so 2147483648 becomes
        // "2097152".
        ActivityManager am = (ActivityManager)activity.getSystemService(activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return String.valueOf(outInfo.availMem >> 10);
    }
    
    private String GetPss()
    {
        return String.valueOf(Debug.getPss());
    }
	
	/**
	 * Loads both asset files with java.util.Properties. If opening or parsing
	 * gamecommon.properties fails, config.properties is not read and prop keeps its previous
	 * value. Each stream is closed in finally only if it was opened.
	 */
	private void initProperties()
	{
        InputStream gamecommonStream = null;
        InputStream configStream = null;
		try 
		{
			AssetManager assetManager = activity.getResources().getAssets();
			String fileName = "gamecommon.properties";
			gamecommonStream = assetManager.open(fileName);
			Properties prop = new Properties();
			prop.load(gamecommonStream);
			gamecommonProp = prop;
			Log.d(TAG,gamecommonProp.toString());

			fileName = "config.properties";
			configStream = assetManager.open(fileName);
			prop = new Properties();
			prop.load(configStream);
			this.prop = prop;
			Log.d(TAG,this.prop.toString());
			
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
        }
		finally
		{
			if(gamecommonStream != null)
			{
				try
				{
					gamecommonStream.close();
				} 
				catch (IOException e) 
				{
		            e.printStackTrace();
		        }
			}
			if(configStream != null)
			{
				try
				{
					configStream.close();
				} 
				catch (IOException e) 
				{
		            e.printStackTrace();
		        }
			}
		}
	}
	
	/**
	 * Lazily creates the single instance; the same object is returned on every later call.
	 */
	public static PlatformHelper getInstance()
    {
        if(instance == null)
        {
        	instance = new PlatformHelper();        	
        } 
    
        return instance;
    }
	
	/**
	 * A key found in gamecommon.properties wins over the same key in config.properties. A key in
	 * neither returns null. Both tables must have been loaded by init.
	 */
	public String getValue(String key)
	{
		if(gamecommonProp.containsKey(key))
		{
			return gamecommonProp.getProperty(key);
		}
		
		return prop.getProperty(key);
	}

    public String getChannelId()
    {
        return EFUN_CHANNEL_ID;
    }

    public String getChannelName()
    {
    	return EFUN_CHANNEL_NAME;
    }
	
	public String isHasLogin()
	{
		return "";
	}
	
	public String getPhoneTail()
	{
		return "";
	}
    
    public String bindOrChangeBindPhone()
    {
        return "";
    }

    public String verifyPhoneState()
    {
        return "";
    }
        
	/**
	 * Ratio of the two counters kept on UnityPlayerActivity, computed in float: 45 and 100 give
	 * "0.45". With total 0 the text is "Infinity", or "NaN" when current is also 0.
	 */
	public String getBattaryLevel()
	{
		return String.valueOf((float)UnityPlayerActivity.current/UnityPlayerActivity.total);
	}
	
    /**
     * Codes returned: 0 no active network, 4 Wi-Fi or WiMAX, 1 to 3 for mobile connections through
     * getTelephonyType, and 5 for any other type.
     */
    public String getNetworkState()
    {        
        int net_state = 0;
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo info = connectMgr.getActiveNetworkInfo();        
        if (info == null) 
        {  
            net_state = 0;  
        } 
        else
        { 
            switch(info.getType())
            { 
                case ConnectivityManager.TYPE_WIFI:  
                    net_state = 4;                      
                break;
                case ConnectivityManager.TYPE_MOBILE:  
                    net_state = getTelephonyType(info.getSubtype());
                break;
                case ConnectivityManager.TYPE_WIMAX:  
                	net_state = 4;
                break;  
                // other mobile connection types
                case 2:
                case 3:
                case 4:
                case 5:
                    net_state = getTelephonyType(info.getSubtype());
                    break;
                default:
                    net_state = 5;
                    break;
            }
        }
        
        return "" + net_state; 
    }
    
    /**
     * EDGE, CDMA and GPRS give 1, LTE gives 3, and every other subtype, for example HSPA, gives
     * the default 2.
     */
    private int getTelephonyType(int type)
    {
        int rtType = 2;
        if(   type == TelephonyManager.NETWORK_TYPE_EDGE 
           || type == TelephonyManager.NETWORK_TYPE_CDMA
           || type == TelephonyManager.NETWORK_TYPE_GPRS
           )
        {
            rtType = 1;
        }
        else if(type == TelephonyManager.NETWORK_TYPE_LTE)
        {
            rtType = 3;
        }

        return rtType;
    }
	
    /**
     * Joins manufacturer and model with a dash, for example "maker-model".
     */
    public String getDeviceType()
	{
		String brand = Build.MANUFACTURER;
		String model = Build.MODEL;
		return brand + "-" + model;
	}
	
	public String getDeviceVersion()
	{
		return "Android_" + android.os.Build.VERSION.RELEASE;
	}


	/**
	 * Counts entries in /sys/devices/system/cpu whose whole name is "cpu" followed by exactly one
	 * digit: cpu0 to cpu7 give 8, while a name like "cpu10" does not match. Any exception returns
	 * 1.
	 */
	private int getNumCores() {

		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {

				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		} catch (Exception e) {
			// Default to returning 1 core
			return 1;
		}
	}

	/**
	 * Parses the first /proc/meminfo line, e.g. "MemTotal: 3809564 kB": the text between ':' and
	 * the first 'k' is trimmed to 3809564, and dividing by 1024 gives 3720 mebibytes.
	 */
	private int getTotalMem() {
		String path = "/proc/meminfo" ;
		String firstline = null ;
		int totalram = 0 ;
		BufferedReader  br = null;
		try{
			br = new BufferedReader (new FileReader(path), 8);
			String firstlinetemp = br.readLine();
			if ( firstlinetemp != null ) {
				firstline = firstlinetemp;
			}
		}catch  (FileNotFoundException ex) {
			Log.e(TAG, ex.toString(),ex);
		}catch (IOException ex) {
			Log.e(TAG, ex.toString(),ex);
		}finally{
			try {
				if ( br != null ) {
					br.close();
				}
			}catch (IOException e) {
				Log.e(TAG, e.toString(),e);
			}
		}
		int begin = firstline.indexOf (':');
		int end = firstline.indexOf('k');
		String totalram_str = firstline.substring(begin + 1 ,end).trim();
		totalram = Integer. parseInt (totalram_str);
		return totalram/1024;
	}


    /**
     * Returns "1" when there is at most one core or at most 512 MiB of total memory, "2" for
     * exactly two cores, and "0" otherwise. getTotalMem runs only when there is more than one
     * core, because || stops at the first true test.
     */
    public String shouldShowWarnning() {
		int numCores = getNumCores();
		if ( numCores <= 1 || getTotalMem() <= 512 ) {
			return "1";
		}else if ( numCores == 2 ) {
			return "2";
		}else {
			return "0";
		}
	}

    private String getMyUUID()
    {
    	return "";
    }
    
    String getLocalMacAddress()
    {
    	// Reads the current Wi-Fi connection info through the application context's WifiManager.
    	WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo info = wifi.getConnectionInfo(); 
	    return info.getMacAddress();
    }
    
	/**
	 * This and the next three helpers pass the static activity straight to BrightnessUtils.
	 */
	private int getScreenMode(){
		return BrightnessUtils.getScreenMode(activity);
	}


	private String getBrightness(){
		return String.valueOf(BrightnessUtils.getScreenBrightness(activity));
	}


	private void setScreenMode(int mode){
		BrightnessUtils.setScreenMode(activity,mode);
	}


	private void saveScreenBrightness(int brightness){
		BrightnessUtils.saveBrightness(activity,brightness);
	}


	/**
	 * param is "level,save": "128,1" applies 128 and saves it, while "0,0" applies 1 without
	 * saving because level 0 is raised to 1. The level is parsed as a float and truncated, so
	 * "0.7" also becomes 1. Any other comma count is logged and ignored. The work is posted to the
	 * UI thread, and the method returns null before it runs.
	 */
	private String setBrightness(final String param){
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				String[] params = param.split(",");
				if(params.length != 2){
					Log.e(TAG, "setBrightness error param , " + param);
				} else{
					Float aFloat = 0f;
					try {
						aFloat = Float.parseFloat(params[0]);
					}catch (Exception e){
						e.printStackTrace();
						return;
					}
					if(aFloat.intValue() == 0){
						aFloat = 1f;
					}
					BrightnessUtils.setBrightness(activity,aFloat.intValue());
					if(params[1].equals("1")){
						saveScreenBrightness(aFloat.intValue());
					}
				}
			}
		};
		activity.runOnUiThread(run);

		return null;
	}

	private String updateBrightness(final String type){
		final Runnable run = new Runnable() {
			@Override
			public void run() {

				// "0", "1" and "2" pick the current, manual or automatic brightness reading to
				// apply. Any other value does nothing.
				if(type.equals("0")){
					BrightnessUtils.setBrightness(activity,BrightnessUtils.getScreenBrightness(activity));
				}
				else if(type.equals("1")){
					BrightnessUtils.setBrightness(activity,BrightnessUtils.getManualScreenBrightness(activity));
				}
				else if(type.equals("2")){
					BrightnessUtils.setBrightness(activity,BrightnessUtils.getAutoScreenBrightness(activity));
				}
			}
		};
		// Posted to the UI thread; "" is returned at once, before the change is applied.
		activity.runOnUiThread(run);

		return "";

	}

	private String isAutoBrightness(){
		// "1" when BrightnessUtils reports automatic brightness, otherwise "0".
		return (BrightnessUtils.isAutoBrightness(activity)== true) ? "1":"0"; 
	}

	private String startRecordScreen(){
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				ScreenRecorder sr = ScreenRecorder.getInstance();
				if(sr != null)
				{
					sr.startScreenRecord();
				}
			}
		};
		// Starting is posted to the UI thread, while stop and cancel below run on the calling
		// thread.
		activity.runOnUiThread(run);

		return "";
	}

	private String stopRecordScreen(String param){
		ScreenRecorder sr = ScreenRecorder.getInstance();
		if(sr != null)
		{
			// operate "1" passes true to stop; any other value passes false.
			sr.stop(param.equals("1"));
		}
		return "";
	}

	private String cancelRecordScreen(){
		ScreenRecorder sr = ScreenRecorder.getInstance();
		if(sr != null)
		{
			sr.cancel();
		}
		return "";
	}

	private String isSystemSupportScreenRecord(){
		// With no recorder instance, this check and isScreenRecording answer "0".
		ScreenRecorder sr = ScreenRecorder.getInstance();
		if(sr != null)
		{
			return sr.isSystemSupportScreenRecord() == true ? "1" : "0";
		}
		return "0";
	}

	private String isScreenRecording(){
		ScreenRecorder sr = ScreenRecorder.getInstance();
		if(sr != null)
		{
			return sr.isRecording() == true ? "1" : "0";
		}
		return "0";
	}

}
