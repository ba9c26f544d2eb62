/*
 * Small draggable floating icon that shows whether a controller is connected and opens the big
 * window on tap. The constructor sizes a 30 dp icon, stores its pixel size in static fields that
 * MyWindowManager reads for the window params, and starts a HID list query whose listener receives
 * this view. Touches move the window through the params given by setParams. On release, a short
 * move counts as a tap and swaps to the big window, and a longer one snaps the icon toward a
 * screen edge.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;

import java.io.IOException;
import java.io.InputStream;

public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float posX;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float posY;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float downRawX;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float downRawY;

	/**
	 * 记录手指按下时在小悬浮窗上的横坐标的值
	 */
	private float touchOffsetX;

	/**
	 * 记录手指按下时在小悬浮窗上的纵坐标的值
	 */
	private float touchOffsetY;

	/**
	 * 悬浮窗上的图标
	 */
	private ImageView iconView;

	private AssetManager assets;

	public FloatWindowSmallView(final Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		assets = context.getAssets();
		iconView = new ImageView(context);
		iconView.setLayoutParams(
				new LinearLayout.LayoutParams(dip2px(context, 30), dip2px(context, 30)));
		// Picks the connected or disconnected image from the current state. When Bluetooth is off,
		// the image is picked again below after the input device list is refreshed.
		setIconBitmap();
		// MyWindowManager.createSmallWindow reads these statics for the window size. For example,
		// at density 2.0 each is (int)(30*2+0.5) = 60 pixels.
		viewWidth = iconView.getLayoutParams().width;
		viewHeight = iconView.getLayoutParams().height;
		addView(iconView);

		HidConncetUtil hidUtil = new HidConncetUtil(context.getApplicationContext());
		hidUtil.getHidConncetList(new SmallViewHidListListener(this, context));

		if (!BluetoothInstance.getInstance().isOn()) {
			InputDeviceUtil.updateInputDeviceList(context);
			setIconBitmap();
		}

	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateLayoutPosition() {
		// Subtracting the finger's offset inside the view keeps the same point of the icon under
		// the finger, so the icon does not jump to put its corner there.
		layoutParams.x = (int) (posX - touchOffsetX);
		layoutParams.y = (int) (posY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 30 dp at density
	 * 2.625 is 78.75, plus 0.5 gives 79.25, which truncates to 79.
	 */
	public int dip2px(Context context, float dipValue) {
		float m = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 手指按下时记录必要数据
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				// Seeding the current position with the down point means a tap with no ACTION_MOVE
				// compares equal and counts as a click.
				posX = event.getRawX();
				posY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移动的时候更新小悬浮窗的位置
				posX = event.getRawX();
				posY = event.getRawY();
				updateLayoutPosition();
				break;
			case MotionEvent.ACTION_UP:
				// 如果手指离开屏幕时，按下位置与当前位置在横纵方向上都相差不足15像素，则视为触发了单击事件。
				if (Math.abs(downRawX - posX) < 15
						&& Math.abs(downRawY - posY) < 15) {
					MyWindowManager.createBigWindow(getContext());
					MyWindowManager.removeSmallWindow(getContext());
				} else {
					// 松手后贴靠屏幕左右边缘，靠近上下边缘时改为贴靠上下边缘
					posX = event.getRawX();

					int temDis = 0;

					// A release at or right of the horizontal middle sets x to the display width,
					// and a release left of it sets x to 0.
					if (posX >= MyWindowManager.getWindowManager(getContext()).getDefaultDisplay()
							.getWidth() / 2) {
						temDis =
								MyWindowManager.getWindowManager(getContext()).getDefaultDisplay()
										.getWidth();
						posX = temDis;
					} else {
						temDis = 0;
						posX = temDis;
					}

					// Within viewHeight + 30 pixels of the bottom or top, y snaps to that edge and
					// x goes back to the raw release point. For example, with a 60 pixel icon on a
					// 1920 pixel high display, a release at y 1840 is 80 from the bottom, within
					// 90, so y becomes 1920.
					if (MyWindowManager.getWindowManager(getContext()).getDefaultDisplay()
							.getHeight() - posY
							<= viewHeight + 30) {
						temDis =
								MyWindowManager.getWindowManager(getContext()).getDefaultDisplay()
										.getHeight();
						posX = event.getRawX();
						posY = temDis;
					} else if (posY <= viewHeight + 30) {
						posY = 0;
						posX = event.getRawX();
					}

					updateLayoutPosition();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Opens both asset streams on every call and decodes one of them, chosen by
	 * MyWindowManager.isHandleConnected. If decoding yields no bitmap, the current image stays.
	 */
	public void setIconBitmap() {
		Bitmap bitmap = null;
		InputStream isConn = null;
		InputStream isDisConn = null;
		try {
			isConn = assets.open("gamesir_icon_conn.png");
			isDisConn = assets.open("gamesir_icon_disconn.png");
			if (MyWindowManager.isHandleConnected()) {
				bitmap = BitmapFactory.decodeStream(isConn);
			} else {
				bitmap = BitmapFactory.decodeStream(isDisConn);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (iconView != null && bitmap != null) {
			iconView.setImageBitmap(bitmap);
		}

		try {
			isConn.close();
			isDisConn.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 *
	 * @param params 小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Must be called before the first drag, because updateLayoutPosition writes into these
		// params. MyWindowManager passes its shared smallParams here.
		layoutParams = params;
	}
}
