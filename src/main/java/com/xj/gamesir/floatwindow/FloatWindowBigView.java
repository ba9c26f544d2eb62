/*
 * Builds, entirely in code, a 400×150 dp semi-transparent floating panel for choosing how a
 * gamepad connects: a 100 dp row of four equal-weight cells (GCM/BLE, HID, SPP, hide) split by 1
 * dp lines, a 1 dp divider, and a 50 dp title row with a tip text and a settings button. Cell
 * icons come from bundled PNG assets decoded through inputStream2Drawable, and every size goes
 * through dip2px. Each cell gets its own click listener, and the tip plus three connect labels are
 * handed to HidListUpdater via HidConncetUtil.getHidConncetList. updateConnectState rewrites those
 * labels from MyWindowManager's static connection flags.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;

import java.io.InputStream;

/**
 * 蓝牙手柄连接的悬浮界面，各个尺寸用dip2px算出来
 */
public class FloatWindowBigView extends LinearLayout {

	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * Kept so the constructor can open the PNG icons by file name from the app's assets.
	 */
	private AssetManager assets;

	/**
	 * Any exception while opening assets or building views is caught below, so a failure leaves
	 * the panel partly built instead of propagating; the streams are closed and Bluetooth is
	 * initialised either way.
	 */
	public FloatWindowBigView(final Context context) {
		super(context);
		assets = context.getAssets();
		View view = this;
		setOrientation(VERTICAL);
		// On a density-2.0 screen dip2px turns this 400×150 dp size into 800×300 px, which are
		// also the values viewWidth and viewHeight end up holding.
		LinearLayout.LayoutParams tRootParams = new LinearLayout.LayoutParams(
				dip2px(context, 400), dip2px(context, 150));
		// Declared outside the try so the close calls after it can reach them; any stream whose
		// open was never reached stays null.
		InputStream hidInputStream = null;
		InputStream sppInputStream = null;
		InputStream helpInputStream = null;
		InputStream hideInputStream = null;
		InputStream settingIconInputStream = null;

		try {
			hidInputStream = assets.open("gamesir_conn_hid.png");
			sppInputStream = assets.open("gamesir_conn_spp.png");
			helpInputStream = assets.open("gamesir_conn_help.png");
			hideInputStream = assets.open("gamesir_conn_hide.png");
			settingIconInputStream = assets
					.open("gamesir_bluetoothsetting.png");
			// The root's layout params must be set here because viewWidth and viewHeight are read
			// back from them after the try.
			view.setLayoutParams(tRootParams);
			GradientDrawable tBGDrawable = new GradientDrawable();
			tBGDrawable.setShape(GradientDrawable.RECTANGLE);
			// The leading C0 byte is the alpha, so the dark panel is about three-quarters opaque;
			// the 20 px corner radius matches the corners given to the outer cells' highlights.
			tBGDrawable.setColor(Color.parseColor("#C0211b1a"));
			tBGDrawable.setCornerRadius(20);
			tBGDrawable.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
			view.setBackground(tBGDrawable);
			LinearLayout.LayoutParams tConnectListLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context,
							100));
			LinearLayout tConnectListLayout = new LinearLayout(context);
			tConnectListLayout.setOrientation(LinearLayout.HORIZONTAL);
			tConnectListLayout.setGravity(Gravity.CENTER);

			GradientDrawable tSelectedDrawableLeft = new GradientDrawable();
			tSelectedDrawableLeft.setShape(GradientDrawable.RECTANGLE);
			// Radii come in x/y pairs clockwise from top-left, so only the top-left corner is
			// rounded here; the right variant below rounds only the top-right, letting the outer
			// cells follow the panel's rounded top corners.
			tSelectedDrawableLeft
					.setCornerRadii(new float[] { 20, 20, 0, 0, 0, 0, 0, 0 });
			tSelectedDrawableLeft.setColor(Color.parseColor("#FFFD8900"));

			// 背景
			GradientDrawable tSelectedDrawable = new GradientDrawable();
			tSelectedDrawable.setShape(GradientDrawable.RECTANGLE);
			tSelectedDrawable.setColor(Color.parseColor("#FFFD8900"));

			GradientDrawable tSelectedDrawableRight = new GradientDrawable();
			tSelectedDrawableRight.setShape(GradientDrawable.RECTANGLE);
			tSelectedDrawableRight
					.setCornerRadii(new float[] { 0, 0, 20, 20, 0, 0, 0, 0 });
			tSelectedDrawableRight.setColor(Color.parseColor("#FFFD8900"));

			// The orange highlight shows only while the cell is pressed, focused or selected; with
			// no other state added, nothing is drawn otherwise and the panel background shows
			// through.
			StateListDrawable tStateListDrawableHidLeft = new StateListDrawable();
			tStateListDrawableHidLeft.addState(
					new int[] { android.R.attr.state_pressed },
					tSelectedDrawableLeft);
			tStateListDrawableHidLeft.addState(
					new int[] { android.R.attr.state_focused },
					tSelectedDrawableLeft);
			tStateListDrawableHidLeft.addState(
					new int[] { android.R.attr.state_selected },
					tSelectedDrawableLeft);

			// HID and SPP are middle cells and so use the square-cornered highlight; each cell
			// gets its own StateListDrawable instance because a drawable tracks the state of the
			// one view it backs.
			StateListDrawable tStateListDrawableHid = new StateListDrawable();
			tStateListDrawableHid.addState(
					new int[] { android.R.attr.state_pressed },
					tSelectedDrawable);
			tStateListDrawableHid.addState(
					new int[] { android.R.attr.state_focused },
					tSelectedDrawable);
			tStateListDrawableHid.addState(
					new int[] { android.R.attr.state_selected },
					tSelectedDrawable);

			StateListDrawable tStateListDrawableSpp = new StateListDrawable();
			tStateListDrawableSpp.addState(
					new int[] { android.R.attr.state_pressed },
					tSelectedDrawable);
			tStateListDrawableSpp.addState(
					new int[] { android.R.attr.state_focused },
					tSelectedDrawable);
			tStateListDrawableSpp.addState(
					new int[] { android.R.attr.state_selected },
					tSelectedDrawable);

			StateListDrawable tStateListDrawableHideRight = new StateListDrawable();
			tStateListDrawableHideRight.addState(
					new int[] { android.R.attr.state_pressed },
					tSelectedDrawableRight);
			tStateListDrawableHideRight.addState(
					new int[] { android.R.attr.state_focused },
					tSelectedDrawableRight);
			tStateListDrawableHideRight.addState(
					new int[] { android.R.attr.state_selected },
					tSelectedDrawableRight);

			// This left cell acts as the GCM/BLE connect button: it is wired to
			// BleConnectClickListener below and its label is passed to HidListUpdater in the BLE
			// position.
			LinearLayout tHelpLayout = new LinearLayout(context);
			LinearLayout.LayoutParams tHelpLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			tHelpLayoutParams.weight = 1f;
			tHelpLayout.setGravity(Gravity.CENTER);
			tHelpLayout.setClickable(true);
			tHelpLayout.setOrientation(VERTICAL);
			tHelpLayout.setBackground(tStateListDrawableHidLeft);

			TextView tHelpTextView = new TextView(context);
			LinearLayout.LayoutParams tHelpTextViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tHelpTextView.setTextColor(0xFFFFFFFF);
			// Fixed ids 10001 to 10004 tag the HID, SPP, tip and BLE labels respectively so they
			// can be told apart by id.
			tHelpTextView.setId(10004);
			tHelpTextView.setText("连接");
			tHelpTextView.setGravity(Gravity.CENTER);

			ImageView tHelpImageView = new ImageView(context);
			LinearLayout.LayoutParams tHelpParams = new LinearLayout.LayoutParams(
					dip2px(context, 60), dip2px(context, 40));
			tHelpImageView
					.setBackground(inputStream2Drawable(helpInputStream));

			// Without Bluetooth LE hardware the cell is disabled, so the click listener set below
			// does not fire, and its label reads unsupported; with LE it gets the recommend badge
			// instead.
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				tHelpLayout.setEnabled(false);
				tHelpLayout.setGravity(Gravity.CENTER);
				tHelpTextView.setText("不支持GCM");
			} else {
				// "推荐"
				GradientDrawable tHelpRound = new GradientDrawable();
				tHelpRound.setShape(GradientDrawable.RECTANGLE);
				tHelpRound.setColor(Color.parseColor("#C0FF0000"));
				tHelpRound.setCornerRadius(20);
				TextView tHelpBadge = new TextView(context);
				LinearLayout.LayoutParams tHelpBadgeLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The badge sits at the top-right of the cell, and its -5 dp bottom margin pulls
				// the icon below it 5 dp upward so the badge adds less height to the stack.
				tHelpBadgeLayoutParams.gravity = Gravity.RIGHT
						| Gravity.TOP;
				tHelpBadgeLayoutParams.rightMargin = dip2px(context, 8);
				tHelpBadgeLayoutParams.topMargin = dip2px(context, 8);
				tHelpBadgeLayoutParams.bottomMargin = dip2px(context, -5);
				tHelpBadge.setTextColor(Color.WHITE);
				tHelpBadge.setText("推荐");
				tHelpBadge.setTextSize(10);
				tHelpBadge.setPadding(15, 3, 15, 3);
				tHelpBadge.setBackground(tHelpRound);

				// A cell with a badge uses horizontal centring only, so the badge stays at the top
				// instead of the whole stack being centred vertically.
				tHelpLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				tHelpLayout.addView(tHelpBadge, tHelpBadgeLayoutParams);
			}
			tHelpLayout.addView(tHelpImageView, tHelpParams);
			tHelpLayout.addView(tHelpTextView, tHelpTextViewLayoutParams);

			LinearLayout tHidLayout = new LinearLayout(context);
			LinearLayout.LayoutParams tHidLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			tHidLayoutParams.weight = 1f;
			// This gravity test is the exact negation of the badge test below, so only a cell that
			// shows a badge drops vertical centring.
			if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)
					|| !Config.getSupportHID() || !MyWindowManager.isHIDSupport) {
				tHidLayout.setGravity(Gravity.CENTER);
			} else {
				tHidLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			tHidLayout.setClickable(true);
			tHidLayout.setOrientation(VERTICAL);
			tHidLayout.setBackground(tStateListDrawableHid);

			TextView tHidTextView = new TextView(context);
			LinearLayout.LayoutParams tHidTextViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tHidTextView.setTextColor(0xFFFFFFFF);
			tHidTextView.setId(10001);
			tHidTextView.setText("连接");
			tHidTextView.setGravity(Gravity.CENTER);

			ImageView tHidImageView = new ImageView(context);
			LinearLayout.LayoutParams tHidParams = new LinearLayout.LayoutParams(
					dip2px(context, 60), dip2px(context, 40));
			tHidImageView.setBackground(inputStream2Drawable(hidInputStream));
			// Worked cases for the three badges: with LE, only the BLE cell gets one; without LE
			// and with both HID flags true, HID does; without LE and isHIDSupport false, SPP does;
			// without LE, isHIDSupport true but supportHID false, none of the three does.
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)
					&& Config.getSupportHID() && MyWindowManager.isHIDSupport) {
				// "推荐"
				GradientDrawable tHidRound = new GradientDrawable();
				tHidRound.setShape(GradientDrawable.RECTANGLE);
				tHidRound.setColor(Color.parseColor("#C0FF0000"));
				tHidRound.setCornerRadius(20);
				TextView tHidBadge = new TextView(context);
				LinearLayout.LayoutParams tHidBadgeLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tHidBadgeLayoutParams.gravity = Gravity.RIGHT
						| Gravity.TOP;
				tHidBadgeLayoutParams.rightMargin = dip2px(context, 8);
				tHidBadgeLayoutParams.topMargin = dip2px(context, 8);
				tHidBadgeLayoutParams.bottomMargin = dip2px(context, -5);
				tHidBadge.setTextColor(Color.WHITE);
				tHidBadge.setText("推荐");
				tHidBadge.setTextSize(10);
				tHidBadge.setPadding(15, 3, 15, 3);
				tHidBadge.setBackground(tHidRound);

				tHidLayout.addView(tHidBadge, tHidBadgeLayoutParams);
			}
			tHidLayout.addView(tHidImageView, tHidParams);
			tHidLayout.addView(tHidTextView, tHidTextViewLayoutParams);

			LinearLayout tSppLayout = new LinearLayout(context);
			LinearLayout.LayoutParams tSppLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			tSppLayoutParams.weight = 1f;
			// Again the negation of the SPP badge test that follows, which depends on
			// MyWindowManager.isHIDSupport alone and ignores Config's supportHID flag.
			if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)
					|| MyWindowManager.isHIDSupport) {
				tSppLayout.setGravity(Gravity.CENTER);
			} else {
				tSppLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			tSppLayout.setClickable(true);
			tSppLayout.setOrientation(VERTICAL);
			tSppLayout.setBackground(tStateListDrawableSpp);

			TextView tSppTextView = new TextView(context);
			LinearLayout.LayoutParams tSppTextViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tSppTextView.setTextColor(0xFFFFFFFF);
			tSppTextView.setId(10002);
			tSppTextView.setText("连接");
			tSppTextView.setGravity(Gravity.CENTER);

			ImageView tSppImageView = new ImageView(context);
			LinearLayout.LayoutParams tSppParams = new LinearLayout.LayoutParams(
					dip2px(context, 60), dip2px(context, 40));
			tSppImageView.setBackground(inputStream2Drawable(sppInputStream));
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)
					&& (!MyWindowManager.isHIDSupport)) {
				// "推荐"
				GradientDrawable tSppRound = new GradientDrawable();
				tSppRound.setShape(GradientDrawable.RECTANGLE);
				tSppRound.setColor(Color.parseColor("#C0FF0000"));
				tSppRound.setCornerRadius(20);
				TextView tSppBadge = new TextView(context);
				LinearLayout.LayoutParams tSppBadgeLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tSppBadgeLayoutParams.gravity = Gravity.RIGHT
						| Gravity.TOP;
				tSppBadgeLayoutParams.rightMargin = dip2px(context, 8);
				tSppBadgeLayoutParams.topMargin = dip2px(context, 8);
				tSppBadgeLayoutParams.bottomMargin = dip2px(context, -5);
				tSppBadge.setTextColor(Color.WHITE);
				tSppBadge.setText("推荐");
				tSppBadge.setTextSize(10);
				tSppBadge.setPadding(15, 3, 15, 3);
				tSppBadge.setBackground(tSppRound);

				tSppLayout.addView(tSppBadge, tSppBadgeLayoutParams);
			}
			tSppLayout.addView(tSppImageView, tSppParams);
			tSppLayout.addView(tSppTextView, tSppTextViewLayoutParams);

			// The hide cell has no id and no badge; as the rightmost cell it takes the
			// right-rounded highlight.
			LinearLayout tHideLayout = new LinearLayout(context);
			LinearLayout.LayoutParams tHideLayoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			tHideLayoutParams.weight = 1f;
			tHideLayout.setGravity(Gravity.CENTER);
			tHideLayout.setClickable(true);
			tHideLayout.setOrientation(VERTICAL);
			tHideLayout.setBackground(tStateListDrawableHideRight);

			TextView tHideTextView = new TextView(context);
			LinearLayout.LayoutParams tHideTextViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tHideTextView.setTextColor(0xFFFFFFFF);
			tHideTextView.setText("隐藏");
			tHideTextView.setGravity(Gravity.CENTER);

			ImageView tHideImageView = new ImageView(context);
			LinearLayout.LayoutParams tHideParams = new LinearLayout.LayoutParams(
					dip2px(context, 60), dip2px(context, 40));
			tHideImageView
					.setBackground(inputStream2Drawable(hideInputStream));

			tHideLayout.addView(tHideImageView, tHideParams);
			tHideLayout.addView(tHideTextView, tHideTextViewLayoutParams);

			// 标题
			RelativeLayout tTitleLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams tTitleLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 50));

			// A 16 dp settings button pinned to the right edge with a 10 dp margin and centred
			// vertically; its click goes to SettingsClickListener.
			ImageButton tImageButton = new ImageButton(context);
			RelativeLayout.LayoutParams tImageButtonParams = new RelativeLayout.LayoutParams(
					dip2px(context, 16), dip2px(context, 16));
			tImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tImageButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tImageButtonParams.rightMargin = dip2px(context, 10);
			tImageButton
					.setBackground(inputStream2Drawable(settingIconInputStream));
			tImageButton.setOnClickListener(new SettingsClickListener(this,
					context));
			tTitleLayout.addView(tImageButton, tImageButtonParams);

			TextView tTitleTextView = new TextView(context);
			// 提示 请在上方选择手柄连接模式
			tTitleTextView.setId(10003);
			// Default tip shown until updateConnectState replaces it with the connected device's
			// name and mode.
			tTitleTextView.setText("请在上方选择手柄连接模式");
			tTitleTextView.setTextColor(0xFFFFFFFF);
			tTitleTextView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams tTitleTextViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			tTitleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			tTitleLayout.addView(tTitleTextView, tTitleTextViewParams);

			// All three vertical dividers share one LayoutParams object; the colour's leading 38
			// byte is a low alpha, so they show as faint lines.
			View tVLine1 = new View(context);
			LinearLayout.LayoutParams tVlineParams = new LinearLayout.LayoutParams(
					dip2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
			tVLine1.setBackgroundColor(Color.parseColor("#38D9DED9"));
			tVLine1.setLayoutParams(tVlineParams);
			View tVLine2 = new View(context);
			tVLine2.setBackgroundColor(Color.parseColor("#38D9DED9"));
			tVLine2.setLayoutParams(tVlineParams);
			View tVLine3 = new View(context);
			tVLine3.setBackgroundColor(Color.parseColor("#38D9DED9"));
			tVLine3.setLayoutParams(tVlineParams);

			View tHLine = new View(context);
			LinearLayout.LayoutParams tHLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 1));
			tHLine.setBackgroundColor(Color.parseColor("#38D9DED9"));
			tHLine.setLayoutParams(tHLineParams);

			// Children go in display order: BLE, divider, HID, divider, SPP, divider, hide. Zero
			// width plus a weight of 1 each splits the row width left over after the 1 dp lines
			// into four equal cells.
			tConnectListLayout.addView(tHelpLayout, tHelpLayoutParams);
			tConnectListLayout.addView(tVLine1);
			tConnectListLayout.addView(tHidLayout, tHidLayoutParams);
			tConnectListLayout.addView(tVLine2);
			tConnectListLayout.addView(tSppLayout, tSppLayoutParams);
			tConnectListLayout.addView(tVLine3);
			tConnectListLayout.addView(tHideLayout, tHideLayoutParams);
			// The root then stacks the cell row, the horizontal divider and the title row from top
			// to bottom.
			addView(tConnectListLayout, tConnectListLayoutParams);
			addView(tHLine);
			addView(tTitleLayout, tTitleLayoutParams);

			// Listeners are attached only after every view is built, and each receives this panel
			// and the context.
			tHidLayout.setOnClickListener(new HidConnectClickListener(this,
					context));
			tSppLayout.setOnClickListener(new SppConnectClickListener(this,
					context));
			tHelpLayout.setOnClickListener(new BleConnectClickListener(this,
					context));
			tHideLayout.setOnClickListener(new HideClickListener(this, context));

			// Looks up the HID list with the application context; the result goes to
			// HidListUpdater along with the tip text and the HID, SPP and BLE labels, in that
			// argument order.
			HidConncetUtil hidConncetUtil = new HidConncetUtil(
					context.getApplicationContext());
			hidConncetUtil.getHidConncetList(new HidListUpdater(this,
					tTitleTextView, tHidTextView, tSppTextView, tHelpTextView,
					context));

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.toString());
		}
		// Static, so they hold the pixel size of the most recently built panel for every user of
		// the class.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		// Each close has its own try so that a stream left null because an earlier open threw, or
		// one that fails to close, does not stop the others; the NullPointerException from a null
		// stream is swallowed.
		try {
			hidInputStream.close();
		} catch (Exception e) {
		}
		try {
			sppInputStream.close();
		} catch (Exception e) {
		}
		try {
			helpInputStream.close();
		} catch (Exception e) {
		}
		try {
			hideInputStream.close();
		} catch (Exception e) {
		}
		try {
			settingIconInputStream.close();
		} catch (Exception e) {
		}
		// Runs after the panel is built, even when building it failed.
		BluetoothInstance.getInstance().initBluetooth();
	}

	/**
	 * 根据当前各模式的连接状态刷新按钮文字和提示文字
	 */
	void updateConnectState(TextView tipTextView, TextView hidTextView,
			TextView sppTextView, TextView bleTextView) {
		// Each label follows its own flag, so several can show connected at once; the HID label
		// reads as connected but never offers to disconnect, unlike SPP and BLE.
		if (MyWindowManager.isHIDConnnected) {
			hidTextView.setText("连接成功");
		} else {
			hidTextView.setText("连接");
		}
		if (MyWindowManager.isSPPConnnected) {
			sppTextView.setText("断开");
		} else {
			sppTextView.setText("连接");
		}
		// A connected BLE link is checked before the hardware test, so the unsupported text
		// appears only while BLE is not connected.
		if (MyWindowManager.isBLEConnnected) {
			bleTextView.setText("断开");
		} else if (!getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			bleTextView.setText("不支持GCM");
		} else {
			bleTextView.setText("连接");
		}
		// The tip checks run in order and each overwrites the last, giving priority USB, then SPP,
		// then HID, then BLE; with HID and SPP both connected the tip names SPP mode. If no flag
		// is set, the tip keeps its current text.
		if (MyWindowManager.isBLEConnnected) {
			tipTextView.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
		}
		if (MyWindowManager.isHIDConnnected) {
			tipTextView.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
		}
		if (MyWindowManager.isSPPConnnected) {
			tipTextView.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
		}
		if (MyWindowManager.isUSBConnnected) {
			tipTextView.setText(MyWindowManager.conn_dev_name + " 已连接");
		}
	}

	/**
	 * Scales dp by screen density and adds 0.5 before truncating so the result rounds: at density
	 * 1.5, 1 dp gives 2 px and 60 dp gives 90 px. For negative input the cast truncates toward
	 * zero, so -5 dp at density 2.0 gives -9.5, which becomes -9.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * BitmapFactory returns null when the stream cannot be decoded, and that null is passed
	 * straight on to bitmap2Drawable.
	 */
	public Bitmap InputStream2Bitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Reads the stream but leaves closing it to the caller; the constructor closes every stream
	 * after building the view.
	 */
	public Drawable inputStream2Drawable(InputStream inputStream) {
		return bitmap2Drawable(InputStream2Bitmap(inputStream));
	}
}
