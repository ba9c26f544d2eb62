/*
 * Keeps the floating window in step with the app from a service: onCreate starts a Timer that runs
 * IconUpdateTask every 200 ms, while openDialog, closeDialog and unbinding post OpenDialogTask,
 * CloseDialogTask or UnbindDialogTask to a Handler instead of running them directly.
 * isAppOnForeground reports whether this app's process is visible or in the foreground.
 */
package com.xj.gamesir.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;

public class FloatWindowService extends Service {

	private MyBinder mBinder = new MyBinder(this);

	/**
	 * 用于在线程中创建或移除悬浮窗。
	 */
	Handler handler = new Handler();

	/**
	 * 定时器，定时进行检测当前应该创建还是移除悬浮窗。
	 */
	private Timer timer;

	/**
	 * 获取ActivityManager
	 */
	ActivityManager activityManager;

	/**
	 * 判断本应用是否处于前台
	 */
	boolean isAppOnForeground() {
		// Before Lollipop it checks the single top task's package; later versions scan running
		// processes for one named after this package and accept only visible or foreground
		// importance, moving on to the next entry otherwise.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
			if (topActivity != null && getPackageName().equals(topActivity.getPackageName())) {
				return true;
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
					.getRunningAppProcesses();
			if (runningAppProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
					if (info.processName.equals(getPackageName())) {
						int importance = info.importance;
						if (importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
								&& importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							continue;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	public void closeDialog() {
		handler.post(new CloseDialogTask(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder != null ? mBinder : null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (timer == null) {
			timer = new Timer();
			// No initial delay, then every 200 ms at a fixed rate on the Timer's own thread; the
			// null check keeps a repeated call from starting a second timer.
			timer.scheduleAtFixedRate(new IconUpdateTask(this), 0, 200);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field lets onCreate's null check build a fresh timer if the service is
		// created again.
		timer.cancel();
		timer = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		handler.post(new UnbindDialogTask(this));
		return super.onUnbind(intent);
	}

	public void openDialog() {
		handler.post(new OpenDialogTask(this));
	}

}
