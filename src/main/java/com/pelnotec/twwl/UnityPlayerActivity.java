/*
 * Hosts the Unity player as the whole content view of an Android activity and forwards lifecycle,
 * permission, activity-result, configuration and input callbacks to the player, EfunSDK, FairySdk
 * and the shared ModuleManager singleton. Native events travel back to Unity as UnitySendMessage
 * calls to a "Platform" object: screen recording outcomes, sprite actions, matched questions, back
 * presses and brightness setting changes. Battery level and scale land in static fields. onCreate
 * must run first because it creates mUnityPlayer and mScreenRecorder, which later callbacks
 * dereference. initSprite is called separately and sizes and places the sprite window from the
 * real screen size.
 */
package com.pelnotec.twwl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.efun.sdk.entrance.EfunSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.UserStrategy;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.tortatix.fairy.sdk.FairyConfiguration;
import com.tortatix.fairy.sdk.FairySdk;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;
import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class UnityPlayerActivity extends Activity
{
	/**
	 * Screen-pixel position set by initSprite: the left edge of the scaled background plus the
	 * button column width, and its top edge plus the title height.
	 */
	public int xCordinate;
	public int yCordinate;
	
    protected UnityPlayer mUnityPlayer;
    
	/**
	 * Created and registered for battery-changed broadcasts in onCreate and unregistered in
	 * onDestroy.
	 */
	private BatteryReceiver receiver = null;
    private String TAG = "UnityPlayerActivity";
    /**
     * Brightness setting URIs watched by mBrightnessObserver; onChange compares the changed URI
     * against these three to name the kind of change.
     */
    private final Uri BRIGHTNESS_MODE_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri BRIGHTNESS_ADJ_URI =
            Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * Stops repeated onStart calls from registering the observer twice, and stops onStop from
     * unregistering it when it is not registered.
     */
    private boolean isRegisteredOberver = false;

    
	/**
	 * Request codes exposed for result routing; onActivityResult hands every result to EfunSDK,
	 * mScreenRecorder and ModuleManager without checking the code here.
	 */
	public static final int START_ALBUM_REQUESTCODE = 100;
	public static final int CAMERA_WITH_DATA = 200;
	private static final int CROP_RESULT_CODE = 300;
	public static final int RECORD_SCREEN_CODE = 400;
	/**
	 * File name under the app's internal files directory; each saveBitmap call overwrites it.
	 */
	public static String TMP_PATH = "head.jpg";
    /**
     * Last battery level and scale from BatteryReceiver, both 0 until the first broadcast; level
     * over scale is the charge fraction, e.g. 45 of 100.
     */
    public static int current;
    public static int total;
    
    private ScreenRecorder mScreenRecorder = null;

    /**
     * gameId and LHChannelId are passed to FairyConfiguration in initSprite.
     */
    private final int gameId = 1;
	private final int LHChannelId = 2;
	private final int OtherChannelId = 3;//免费渠道

	/**
	 * Sprite window size in screen pixels, set by initSprite and passed to setSize.
	 */
	private int viewWidth;
	private int viewHeight;

	/**
	 * Layout sizes in the game's logical units; initSprite multiplies them by the pixels-per-unit
	 * factor to get screen pixels.
	 */
	private final float bgWidth = 1041;
	private final float bgHeight = 591;
	private final float btnWidth = 245;
	private final float titleHeight = 47;

	/**
	 * Logical size of the sprite window's backdrop, scaled into viewWidth and viewHeight.
	 */
	private final float bgForSpriteWidth = 782;
	private final float bgForSpriteHeight = 528;
	
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ModuleManager.INSTANCE.onTrimMemory(level);
    }

    /**
     * Runtime permission results exist from API 23; the superclass handles them first, then
     * ModuleManager.
     */
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "UnityPlayerActivity.onRequestPermissionsResult requestCode:" + requestCode + " permissions" + permissions + " grantResults:" + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Each screen recorder outcome is relayed to the Unity object Platform under a method of the
     * same name, with the recorder's string as the argument.
     */
    private ScreenRecorder.ScreenRecordCallback mScreenRecordCallBack
            = new ScreenRecorder.ScreenRecordCallback() {
        @Override
        public void OnScreenRecordStopSuccess(String szVideoPath) {
            UnityPlayer.UnitySendMessage("Platform","OnScreenRecordStopSuccess", szVideoPath);
        }

        @Override
        public void OnScreenRecordStopFail(String szFailString) {
            UnityPlayer.UnitySendMessage("Platform","OnScreenRecordStopFail", szFailString);
        }

        @Override
        public void OnScreenRecordStartSuccess(String szSuccessString) {
            UnityPlayer.UnitySendMessage("Platform","OnScreenRecordStartSuccess", szSuccessString);
        }

        @Override
        public void OnScreenRecordStartFail(String szFailString) {
            UnityPlayer.UnitySendMessage("Platform","OnScreenRecordStartFail", szFailString);
        }

        @Override
        public void OnScreenRecordError(String szErrorString) {
            UnityPlayer.UnitySendMessage("Platform","OnScreenRecordError", szErrorString);
        }

		@Override
		public void OnScreenRecordCancelSuccess(String szSuccessString) {
			UnityPlayer.UnitySendMessage("Platform","OnScreenRecordCancelSuccess", szSuccessString);
		}

		@Override
		public void OnScreenRecordCancelFail(String szFailString) {
			UnityPlayer.UnitySendMessage("Platform","OnScreenRecordCancelFail", szFailString);
		}
	};
    
    /**
     * Order matters here: ModuleManager receives the activity first and crash reporting starts
     * before the rest of setup, while requestWindowFeature must precede super.onCreate and
     * setContentView because window features cannot be requested once content exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.e("ONxxx", "onCreate : this = " + this);
    	ModuleManager.INSTANCE.initApi(this);

        //初始化Bugly崩溃上报
        Context context = this.getApplicationContext();
        // When PlatformHelper returns no strategy, crash reporting is started without one.
        UserStrategy strategy = PlatformHelper.InitUserStrategy(context);
        if (strategy != null) {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        } else {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	// Keeps the screen on while this window is visible; the RGBX_8888 format gives a 32-bit
    	// surface.
    	getWindow().setFlags(
	        	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	        	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFormat(PixelFormat.RGBX_8888);
   		SDKService mSDKService=new SDKService();
        mSDKService.init(this);
        // The player must exist before setContentView and before callbacks such as onResume and
        // onWindowFocusChanged, which dereference it.
        mUnityPlayer = new UnityPlayer(this);
        
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest battery state at
        // once and current and total fill in without waiting for a change.
        registerReceiver(receiver, filter);

        /*GCloudVoice 设置context*/
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        /*录屏*/
		mScreenRecorder = new ScreenRecorder(this);
		// The callback is attached right after construction so recorder results arriving through
		// onActivityResult reach Unity.
		mScreenRecorder.setCallBack(mScreenRecordCallBack);
        // ModuleManager.onCreate runs last, after the player and recorder exist.
        ModuleManager.INSTANCE.onCreate(savedInstanceState);
    }
  
    /**
     * 精灵
     */
	@SuppressLint("NewApi")
    public void initSprite() {
        /*屏幕相关*/
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics, available from API 17, includes the system bars; older devices fall back
		// to getMetrics, which excludes them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Swaps so width is the long side, because the sprite is laid out for landscape whatever
		// the current orientation.
		if(screenWidth < screenHeight) {
			int tmp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tmp;
		}
		
		float whRate = (float)screenWidth/screenHeight;
		float logicHeight = 640;
		// Screens narrower than about 16:9 use a taller logical height; 1920x1080 gives 1.777 and
		// keeps 640, while 2048x1536 gives 1.333 and takes 850.
		if(whRate < 1.7) {
			logicHeight = 850;
		}
		// Logical width keeps the screen's aspect ratio, so screenWidth/logicWidth equals
		// screenHeight/logicHeight and both axes share one pixels-per-unit factor; for 1920x1080
		// at 640, logicWidth is about 1137.8 and the factor is 1.6875.
		float logicWidth = screenWidth*(logicHeight/screenHeight);
		// For 1920x1080, viewWidth is 782*1.6875 = 1319.6, truncated to 1319, and viewHeight is
		// 528*1.6875 = 891.
		viewWidth = (int)(bgForSpriteWidth*(screenWidth/logicWidth));
		viewHeight = (int)(bgForSpriteHeight*(screenHeight/logicHeight));
		float bgActualWid = bgWidth*(screenWidth/logicWidth);
		float bgActualHgt= bgHeight*(screenHeight/logicHeight);
		float btnActualWid = btnWidth*(screenWidth/logicWidth);
		float titleActualHgt= titleHeight*(screenHeight/logicHeight);
		
		
		// Centres the background, then steps right past the button column and down past the title;
		// for 1920x1080 the background is about 1756.7x997.3, so x = 81.7 + 413.4 = 495 and y =
		// 41.3 + 79.3 = 120 after truncation.
		xCordinate = (int)(((screenWidth - bgActualWid)/2)+btnActualWid);
		yCordinate = (int)(((screenHeight - bgActualHgt)/2)+titleActualHgt);



		// The sprite window is fixed to sensor landscape at the computed size; action and
		// matched-question events go to the Unity object Platform, while the loaded and invisible
		// callbacks do nothing.
		FairyConfiguration.Builder builder = new FairyConfiguration.Builder(this);
		FairyConfiguration configuration = builder.setGameId(gameId).setChannelId(LHChannelId).setServer("http://fairy.example").
				setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).setSize(viewWidth, viewHeight)
				.setLocale(Locale.SIMPLIFIED_CHINESE).
				setOnFairyWindowLoadedListener(new FairySdk.OnFairyWindowLoadedListener() {
					@Override
					public void onFairyLoadCompleted() {
					}
				}).
				setOnFairyWindowInvisibleListener(new FairySdk.OnFairyWindowInvisibleListener() {
					@Override
					public void onWindowInvisible(boolean b) {
					}
				}).
				setActionListener(new FairySdk.ActionListener() {
					@Override
					public void onActionInvoke(String actionStr) {
						UnityPlayer.UnitySendMessage("Platform","OnSpriteAction", actionStr);
					}}).
				setQuestionMatchedListener(new FairySdk.QuestionMatchedListener() {
					@Override
					public void onQuestionMatched(String s) {
						Log.i("Fairy", "Right Question : " + s);
						UnityPlayer.UnitySendMessage("Platform","OnSendAccurateKeyword", s);
					}
				}).build();
		// Hands the configuration to the FairySdk singleton that onPause, onConfigurationChanged
		// and onDestroy later use.
		FairySdk.getInstance().init(configuration);

        Log.i("Fairy","orientation is : "+Integer.toString(getResources().getConfiguration().orientation));

    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value, or null
     * when the query yields no cursor or no rows.
     */
    public String getImagePath(Uri mUri){
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(mUri, filePathColumn, null, null, null);
		String path = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.getString(columnIndex);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

    /**
     * Delegates URI-to-path resolution to RealPathFromUriUtils with this activity as context.
     */
    public String getFilePath(Uri uri){
        String path = RealPathFromUriUtils.getPath(this, uri);
        return path;
    }

	/**
	 * Queries every column and returns the one at index 1 of the first row; which column that is
	 * depends on the provider behind the URI.
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException
	{
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaches EfunSDK, the screen recorder and ModuleManager in that order
		// whatever the request code, so each must pick out its own codes.
		Log.e("ONxxx", "onActivityResult run resCode = " + resultCode + ", reqcode = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		EfunSDK.getInstance().onActivityResult(UnityPlayerActivity.this, requestCode, resultCode, data);
		mScreenRecorder.onActivityResult(requestCode, resultCode, data);
        ModuleManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
	}

    //传入bitmap，保存成256*256的png
    @SuppressLint("SdCardPath") 
	public void saveBitmap(Bitmap photo) {
		Log.e("--------", "保存图片" + this.getFilesDir().getAbsolutePath());
		// The target path is fixed, so each call replaces the previous image.
		File f = new File(this.getFilesDir().getAbsolutePath() , TMP_PATH);
		
		
        if (f.exists()) {
           f.delete();
        }
        // try-with-resources closes the stream even when compression throws; errors are printed
        // and swallowed, so callers get no failure signal.
        try (FileOutputStream out = new FileOutputStream(f)) {
           // Scales to 256x256 with filtering, ignoring aspect ratio; PNG is lossless, so the
           // quality value of 100 has no effect.
           Bitmap newBitmap = Bitmap.createScaledBitmap(photo, 256, 256, true);
           newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
           out.flush();
           // createScaledBitmap can return the input itself when no scaling is needed, so only a
           // distinct copy is recycled and the caller's bitmap stays usable.
           if(newBitmap != photo) {
               if(newBitmap != null && !newBitmap.isRecycled())
                  newBitmap.recycle();
           }
            Log.i(TAG, "\u5df2\u7ecf\u4fdd\u5b58");
        } catch (FileNotFoundException e1) {
           e1.printStackTrace();
        } catch (IOException e1) {
           e1.printStackTrace();
        }
    }
 
    /**
     * Pairs with onStop: brightness changes are reported only while the activity is started.
     */
    @Override 
    protected void onStart() { 
        Log.e("ONxxx", "onStart run");
        super.onStart(); 
        registerBrightnessObserver();
        ModuleManager.INSTANCE.onStart();
    } 
 
    @Override 
    protected void onRestart() {
    	Log.e("ONxxx", "onReStart run");
    	super.onRestart(); 
 
        // Restart is forwarded to EfunSDK, then ModuleManager.
        EfunSDK.getInstance().onRestart(UnityPlayerActivity.this);
        ModuleManager.INSTANCE.onRestart();
    } 
    
    /**
     * Tears down the battery receiver, recorder, EfunSDK, FairySdk and the Unity player in that
     * order, with ModuleManager last; quit is skipped if no player was created.
     */
    protected void onDestroy()
    {
    	Log.e("ONxxx", "onDestroy run");
        super.onDestroy();
        unregisterReceiver(receiver);
		mScreenRecorder.onDestroy();
        EfunSDK.getInstance().onDestroy(UnityPlayerActivity.this);
        FairySdk.getInstance().destroy();
    	if (mUnityPlayer != null) {
    		mUnityPlayer.quit();
    	}
        ModuleManager.INSTANCE.onDestroy();
    }

    protected void onPause()
    {
    	Log.e("ONxxx", "onPause run");
        super.onPause();
      //Call the callback method of onPause() of the Efun SDK
        EfunSDK.getInstance().onPause(UnityPlayerActivity.this);
        Log.i("Fairy","Unity Ready To Pause!");
        // While the sprite window is showing the player keeps running, so the game is not paused
        // behind it; otherwise the player pauses.
        if(!FairySdk.getInstance().isShowing() && mUnityPlayer != null)
        {
            Log.i("Fairy","Unity Pause!");
            mUnityPlayer.pause();
        }
        ModuleManager.INSTANCE.onPause();
    }

    protected void onResume()
    {
    	Log.e("ONxxx", "onResume run");
        super.onResume();
        EfunSDK.getInstance().onResume(UnityPlayerActivity.this);     
        // Resumes the player every time, including when onPause skipped pausing it because the
        // sprite was showing.
        mUnityPlayer.resume();
        ModuleManager.INSTANCE.onResume();
    }
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	mUnityPlayer.lowMemory();
    }

    protected void onStop()
    {
        Log.i("Fairy","Unity Ready To Stop!");
    	Log.e("ONxxx", "onStop run");
    	super.onStop();

        // Removes the brightness observer registered in onStart.
        unregisterBrightnessObserver();
        EfunSDK.getInstance().onStop(UnityPlayerActivity.this);
        ModuleManager.INSTANCE.onStop();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.e("ONxxx", "onConfigurationChanged : config = " + newConfig);
    	super.onConfigurationChanged(newConfig);
    	// The player, the sprite SDK and ModuleManager each receive the new configuration, so
    	// orientation and size changes reach all three.
    	mUnityPlayer.configurationChanged(newConfig);
        FairySdk.getInstance().onConfigurationChanged(newConfig);
        ModuleManager.INSTANCE.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onWindowFocusChanged(boolean focus) {
    	Log.e("ONxxx", "onWindowFocusChanged : foucus = " + focus);
    	super.onWindowFocusChanged(focus);
    	mUnityPlayer.windowFocusChanged(focus);
        ModuleManager.INSTANCE.onWindowFocusChanged(focus);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// Only ACTION_MULTIPLE events, which carry repeated keys or character strings, go straight
    	// to Unity here; other key events reach onKeyDown and onKeyUp, which inject them too.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
    		return mUnityPlayer.injectEvent(event);
    	}
    	return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	Log.e("ONxxx", "onKeyUp : keyCode = " + keyCode + ", keyEvent = " + event);
    	return mUnityPlayer.injectEvent(event);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.e("ONxxx", "onKeyDown : keyCode = " + keyCode + ", keyEvent = " + event);
    	if (mUnityPlayer == null) {
    		return super.onKeyDown(keyCode, event);
    	} else {
    	    // Back notifies the Unity object Platform through OnBackPressed and is then injected
    	    // like any other key; super is not called, so the activity's default back handling is
    	    // bypassed while the player exists.
    	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	        Log.e("ONxxx", "onBackPressed");
    	        UnityPlayer.UnitySendMessage("Platform",
				   "OnBackPressed", "");
    	        return mUnityPlayer.injectEvent(event);
    	    } else {
    	        return mUnityPlayer.injectEvent(event);
    	    }
    	}
    }
    /**
     * Touch and generic motion events go to the Unity player, whose return value tells the
     * framework whether it consumed them.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	Log.e("ONxxx", "onTouchEvent : event = " + event);
    	return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event)
    {
    	Log.e("ONxxx", "onGenericMotionEvent : event = " + event);
    	return mUnityPlayer.injectEvent(event);
    }
    //监听电池变化的广播接收器
    private class BatteryReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// level and scale are the standard battery extras; level counts up to scale, e.g. 80
    		// of 100.
    		current = intent.getExtras().getInt("level");
    		total = intent.getExtras().getInt("scale");
    	}
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
	    Log.e("ONxxx", "onNewIntent : this = " + this);
	    super.onNewIntent(intent);
        // Only ModuleManager sees the new intent; getIntent keeps returning the original because
        // setIntent is not called.
        ModuleManager.INSTANCE.onNewIntent(intent);
	}

    @Override
   	public void onAttachedToWindow() {
   	    Log.e("ONxxx", "onAttachedToWindow run");
   		super.onAttachedToWindow();
        // Window attach and detach reach ModuleManager after the superclass runs.
        ModuleManager.INSTANCE.onAttachedToWindow();
	}
	
	@Override
	public void onDetachedFromWindow() {
	    Log.e("ONxxx", "onDetachedFromWindow run this : " + this);
		super.onDetachedFromWindow();
		ModuleManager.INSTANCE.onDetachedFromWindow();
	}

	public void onSaveInstanceState(Bundle state) {
        Log.e(TAG, "onSaveInstanceState run this : " + this);
        super.onSaveInstanceState(state);
        // ModuleManager receives the same Bundle the platform saves into and later restores from
        // in onRestoreInstanceState.
        ModuleManager.INSTANCE.onSaveInstanceState(state);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(TAG, "onRestoreInstanceState run this : " + this);
        super.onRestoreInstanceState(savedInstanceState);
        ModuleManager.INSTANCE.onRestoreInstanceState(savedInstanceState);
    }

    protected void registerBrightnessObserver() {
        try {
            if (!isRegisteredOberver) {
                Log.d(TAG, "register BrightnessObserver");
                ContentResolver cr = UnityPlayerActivity.this.getContentResolver();
                // Unregistering first clears any earlier registration of the same observer before
                // the three URIs are added without descendants.
                cr.unregisterContentObserver(mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_URI, false, mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightnessObserver);
                isRegisteredOberver = true;
            }
        } catch (Throwable throwable) {
            // On any Throwable the flag stays false, so the next onStart tries again.
            Log.d(TAG, "register BrightnessObserver error! " + throwable);
        }
    }
    
    protected void unregisterBrightnessObserver() {
        try {
            if (isRegisteredOberver) {
                Log.d(TAG, "unregister BrightnessObserver");
                ContentResolver cr = UnityPlayerActivity.this.getContentResolver();
                cr.unregisterContentObserver(mBrightnessObserver);
                // The flag is cleared only after the unregister call returns; a failure is logged
                // and leaves it set.
                isRegisteredOberver = false;
            }
        } catch (Throwable throwable) {
            Log.d(TAG, "unregister BrightnessObserver error! " + throwable);
        }
    }
    
    /**
     * The Handler binds to the thread that builds the activity, the main thread, so onChange runs
     * there.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Older platforms call this one-argument form; the null URI makes such changes report
            // as other.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Changes this observer caused itself are ignored; the URI picks the reported type
            // mode, manul or auto, and other when it is null or unmatched.
            if (!selfChange) {
                String type = "other";
                if (BRIGHTNESS_MODE_URI.equals(uri)) {
                    type = "mode";
                } else if (BRIGHTNESS_URI.equals(uri)) {
                    type = "manul";
                } else if (BRIGHTNESS_ADJ_URI.equals(uri)) {
                    type = "auto";
                }
                UnityPlayer.UnitySendMessage("Platform",
    				   "OnScreenBrightnessChange", type);
            }
        }

    };
}
