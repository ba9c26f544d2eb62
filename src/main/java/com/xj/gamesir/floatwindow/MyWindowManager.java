/*
 * Static holder for the two floating windows and for the controller connection flags that the
 * other float window classes read and set. At most one small and one big view exist at a time:
 * each create method does nothing while its view field is set, and each remove method clears that
 * field, so isWindowShowing follows the fields. The small window's params survive removal, while
 * the big window's params are rebuilt each time. The WindowManager is fetched once, from the first
 * context given, and then reused.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.LogUtil;

/**
 * 悬浮窗管理类
 */
public class MyWindowManager {

	/**
	 * 小悬浮窗的实例
	 */
	private static FloatWindowSmallView smallView;

	/**
	 * 大悬浮窗的实例
	 */
	private static FloatWindowBigView bigView;

	/**
	 * 小悬浮窗的参数
	 */
	private static LayoutParams smallParams;

	/**
	 * 大悬浮窗的参数
	 */
	private static LayoutParams bigParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager windowManager;

	/**
	 * Stays empty until HidListUpdater finds a HID device whose name matches.
	 */
	public static String conn_dev_name = "";

	/*
	 * 蓝牙连接状态
	 * */
	public static boolean isBLEConnnected = false;
	public static boolean isSPPConnnected = false;
	public static boolean isHIDConnnected = false;
	public static boolean isHIDSupport = true;
	public static boolean isUSBConnnected = false;

	/**
	 * 创建一个大悬浮窗
	 *
	 * @param context 上下文
	 */
	public static void createBigWindow(Context context) {
		// Any exception while building or adding the big window is caught and logged instead of
		// being thrown.
		try {
			WindowManager windowManager = getWindowManager(context);
			int windowWidth = windowManager.getDefaultDisplay().getWidth();
			int windowHeight = windowManager.getDefaultDisplay().getHeight();
			if (bigView == null) {
				bigView = new FloatWindowBigView(context);
				bigParams = new LayoutParams();
				// Centres the big window. For example, on a 1080 pixel wide display with a 600
				// pixel wide view, x = 540 - 300 = 240.
				bigParams.x = windowWidth / 2 - FloatWindowBigView.viewWidth / 2;
				bigParams.y = windowHeight / 2 - FloatWindowBigView.viewHeight / 2;
				// API 18 and below use TYPE_PHONE, 19 to 25 TYPE_TOAST, and 26 on, where apps may no
				// longer add toast windows, TYPE_APPLICATION_OVERLAY.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					bigParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bigParams.type = LayoutParams.TYPE_PHONE;
				} else {
					bigParams.type = LayoutParams.TYPE_TOAST;
				}
				bigParams.format = PixelFormat.RGBA_8888;
				// Not focusable, so key input stays with the app below. Not touch modal, so
				// touches outside the window pass to the windows behind it.
				bigParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// Left-top gravity makes x and y offsets from the screen's top-left corner.
				bigParams.gravity = Gravity.LEFT | Gravity.TOP;
				bigParams.width = FloatWindowBigView.viewWidth;
				bigParams.height = FloatWindowBigView.viewHeight;
				windowManager.addView(bigView, bigParams);
			}
		} catch (Exception e) {
			LogUtil.d("GamesirListener", "createBigWindow error  " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 创建一个小悬浮窗。初始位置由Config.ICON_LOCATION决定。
	 *
	 * @param context 上下文
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (smallView == null) {
			smallView = new FloatWindowSmallView(context);
			// Params are built only once, so a small window created again after removal reappears
			// where it was last dragged rather than at Config.ICON_LOCATION.
			if (smallParams == null) {
				smallParams = new LayoutParams();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					smallParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					smallParams.type = LayoutParams.TYPE_PHONE;
				} else {
					smallParams.type = LayoutParams.TYPE_TOAST;
				}
				smallParams.format = PixelFormat.RGBA_8888;
				smallParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_NOT_TOUCH_MODAL;
				smallParams.gravity = Gravity.LEFT | Gravity.TOP;
				// These statics were just set by the FloatWindowSmallView constructor above.
				smallParams.width = FloatWindowSmallView.viewWidth;
				smallParams.height = FloatWindowSmallView.viewHeight;
				// setWindowParamsXY writes into smallParams, so it can only run after the object
				// exists.
				setWindowParamsXY(Config.ICON_LOCATION, screenWidth, screenHeight);
			}
			// The view gets this same params object, so the positions it sets while dragging are
			// kept here for the next creation.
			smallView.setParams(smallParams);
			windowManager.addView(smallView, smallParams);
		}
	}

	/**
	 * 将大悬浮窗从屏幕上移除。
	 *
	 * @param context 上下文
	 */
	public static void removeBigWindow(Context context) {
		if (bigView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigView);
			// Clearing the field lets the next createBigWindow build a new view and lets
			// isWindowShowing become false.
			bigView = null;
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context 上下文
	 */
	public static void removeSmallWindow(Context context) {
		if (smallView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallView);
			smallView = null;
		}
	}

	/**
	 * 更新小悬浮窗的图标
	 */
	public static void updateConnIcon() {
		if (smallView != null) {
			// Nothing happens while only the big window is up; the small view picks its image when
			// it is created.
			smallView.setIconBitmap();
		}
	}

	/**
	 * 更新SPP连接状态
	 */
	public static void updateSppStatus(String status) {
		if (bigView != null) {
			// The status rows are looked up by fixed view ids: 10001 for HID, 10002 for SPP, 10003
			// for the log and 10004 for BLE. The big view's TextViews are expected to carry these
			// ids.
			TextView sppStatusTextView = (TextView) bigView.findViewById(10002);
			sppStatusTextView.setText(status);
		}
	}

	/**
	 * 更新BLE连接状态
	 */
	public static void updateBleStatus(String status) {
		if (bigView != null) {
			TextView bleStatusTextView = (TextView) bigView.findViewById(10004);
			bleStatusTextView.setText(status);
		}
	}

	/**
	 * 更新HID连接状态
	 */
	public static void updateHidStatus(String status) {

		Log.e("test", "updateHidStatus " + status);

		if (bigView != null) {
			TextView hidStatusTextView = (TextView) bigView.findViewById(10001);
			hidStatusTextView.setText(status);
		}
	}

	/**
	 * 更新连接日志
	 */
	public static void updateConnLog(String status) {
		if (bigView != null) {
			TextView connIDTextView = (TextView) bigView.findViewById(10003);
			connIDTextView.setText(status);
		}
	}

	/**
	 * 是否有悬浮窗显示在屏幕上。
	 *
	 * @return 有悬浮窗显示在屏幕上返回true，没有的话返回false。
	 */

	public static boolean isWindowShowing() {
		return smallView != null || bigView != null;
	}


	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 *
	 * @param context 上下文
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	public static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	public static boolean isHandleConnected() {
		// True when any of the four link kinds is flagged. The small icon uses this to choose its
		// connected image.
		return isBLEConnected() || isHIDConnnected || isSPPConnnected || isUSBConnnected;
	}

	public static boolean isBLEConnected() {
		return isBLEConnnected;
	}

	/**
	 * 设置窗口的位置
	 */
	public static void setWindowParamsXY(int icoLocation, int screenWidth, int screenHeight) {
		// Locations map to a 3x3 grid without its centre: 1, 2 and 3 run along the top, 4 and 5
		// are the left and right middles, and 6, 7 and 8 run along the bottom. Any other value
		// also gives the right middle, like 5. smallParams must already exist when this is called.
		switch (icoLocation) {
			case 1:
				smallParams.x = 0;
				smallParams.y = 0;
				break;
			case 4:
				smallParams.x = 0;
				smallParams.y = screenHeight / 2;
				break;
			case 6:
				smallParams.x = 0;
				smallParams.y = screenHeight;
				break;
			case 3:
				smallParams.x = screenWidth;
				smallParams.y = 0;
				break;
			case 5:
				smallParams.x = screenWidth;
				smallParams.y = screenHeight / 2;
				break;
			case 8:
				smallParams.x = screenWidth;
				smallParams.y = screenHeight;
				break;
			case 2:
				smallParams.x = screenWidth / 2;
				smallParams.y = 0;
				break;
			case 7:
				smallParams.x = screenWidth / 2;
				smallParams.y = screenHeight;
				break;
			default:
				smallParams.x = screenWidth;
				smallParams.y = screenHeight / 2;
				break;
		}
	}
}
