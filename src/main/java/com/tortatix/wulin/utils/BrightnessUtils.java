/*
 * Reads and changes screen brightness at two levels: the system-wide settings, and an override
 * that applies only to one activity's window. getScreenBrightness reports a 0-255 value either
 * way, picking between the manual brightness setting and the auto-adjust setting. The auto-adjust
 * setting is read on a -1..1 scale and mapped onto 0-255. setBrightness touches only the window,
 * while setScreenMode and saveBrightness write system settings. Exceptions are caught and logged,
 * so a failed read returns a default (false, 0 or manual mode) and a failed write is silently
 * dropped.
 */
package com.tortatix.wulin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessUtils {
	private static final String TAG = BrightnessUtils.class.getSimpleName();
	/**
	 * 是否开启自动亮度
	 */
	public static boolean isAutoBrightness(Activity activity) {
		boolean automicBrightness = false;
		try {
			// If the mode setting is missing, the result stays false and the caller treats
			// brightness as manual.
			automicBrightness = Settings.System.getInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}
	/**
	 * 获取屏幕的亮度
	 */
	public static int getScreenBrightness(Activity activity) {
		// Both branches return a value on the same 0-255 scale, so callers need not know the mode.
		return isAutoBrightness(activity)?getAutoScreenBrightness(activity):getManualScreenBrightness(activity);
	}
	public static int getManualScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// Any failure leaves the result at 0.
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
	/**
	 * 自动调节亮度值:0-255
	 */
	public static int getAutoScreenBrightness(Activity activity) {
		float nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = getAutoScreenBrightnessOrg(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Maps -1..1 linearly onto 0..255, and the int cast truncates: -1 gives 0, 0 gives 127.5
		// then 127, and 1 gives 255.
		float fValue = ((nowBrightnessValue + 1) / 2) * 255 ;
		
		Log.d(TAG, "Converted Value: " + fValue);
		return (int)fValue;
	}
	/**
	 * 自动调节亮度
	 */
	public static float getAutoScreenBrightnessOrg(Activity activity) {
		float nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// The auto-adjust value is a float, and the key may not exist on a device, in which
			// case getFloat throws SettingNotFoundException.
			nowBrightnessValue = Settings.System.getFloat(
					resolver, "screen_auto_brightness_adj");
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG , "SettingNotFoundException : screen_auto_brightness_adj");
			// Fallback that turns the manual 0-255 value into the -1..1 scale, so 0 gives -1, 255
			// gives 1 and 128 gives about 0.004.
			nowBrightnessValue = getManualScreenBrightness(activity) * 2f / 255.0f - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG , "AutoBrightness Value:" + nowBrightnessValue);
		return nowBrightnessValue;
	}
	/**
	 * 设置亮度值：0-255
	 */
	public static void setBrightness(Activity activity, int brightness) {
		try{
			// Only the upper bound is clamped here; negative values are handled by the override
			// check below.
			if(brightness > 255){
				brightness = 255;
			}
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			// A negative input clears this window's override so the system brightness applies.
			// Otherwise 128 gives about 0.502.
			lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness * (1f / 255f);
			Log.d(TAG, "set lp.screenBrightness = " + lp.screenBrightness);
			// Changed layout params take effect only once they are set back on the window.
			activity.getWindow().setAttributes(lp);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**停止自动亮度*/
	public static void stopAutoBrightness(Activity activity) {
		// Only the system mode changes; any brightness override already set on this window stays
		// in force.
		setScreenMode(activity,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	/**开启自动亮度*/
	public static void startAutoBrightness(final Activity activity) {
		// Clears this window's override first, so the automatic system brightness is not hidden by
		// an earlier manual setBrightness call.
		setBrightness(activity, -1);
		setScreenMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

	}
	/**
	 * *-亮度的模式 SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1为自动调节屏幕亮度
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0为手动调节屏幕亮度 -*
	 */
	public static void setScreenMode(Activity activity, int Mode) {
		try {
			// Mode 1 is automatic and 0 is manual.
			Settings.System.putInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得当前屏幕的模式
	 * 
	 * @param activity
	 */
	public static int getScreenMode(Activity activity) {
		// Reads as the manual mode when the setting cannot be read.
		int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		try {
			screenMode = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
		}
		return screenMode;
	}

	/**
	 * 保存亮度值：0-255
	 */
	public static void saveBrightness(Activity activity, int brightness) {
		try{
			// 设置的时候记得要判断当前的模式。如果是自动调节模式，那么久先要将其改为手动模式，再进行设置
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			// The value is written without clamping to 0-255.
			Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);//屏幕亮度
			// Tells content observers registered on the brightness URI that the value changed.
			activity.getContentResolver().notifyChange(uri, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
