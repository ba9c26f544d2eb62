/*
 * Robolectric tests drive the gamepad SDK through a started game activity, playing the phone, the
 * user and the gamepad, and check what the SDK shows and what it sends. launch resets the SDK's
 * static state before each test. Phone events arrive as broadcasts or shadow callbacks, and the
 * main looper is drained after each one. Work the SDK does on other threads or timers is awaited
 * by polling with waitFor. The icon and connection window are found among the shadow window
 * manager's views, and game messages and log lines are read back through GameShellTest.
 */
package com.xj.gamesir.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotec.twwl.GameShellTest;
import com.pelnotec.twwl.UnityPlayerActivity;
import com.xj.gamesir.floatwindow.Config;
import com.xj.gamesir.floatwindow.FloatWindowBigView;
import com.xj.gamesir.floatwindow.FloatWindowService;
import com.xj.gamesir.floatwindow.FloatWindowSmallView;
import com.xj.gamesir.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.bluetooth.ble.SampleGattAttributes;

import clientapi.ClientApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The gamepad SDK as the game starts it, on a running UnityPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

    /**
     * View ids of the connection window's text views, read through text(): the HID tile's label,
     * the SPP tile's label, the shared log line and the GCM tile's label.
     */
    static final int HID_LABEL = 10001, SPP_LABEL = 10002, LOG_LINE = 10003, GCM_LABEL = 10004;

    /**
     * Rebuilt by launch for every test. floatService is set to null by a test that has already
     * destroyed it, so stopTimer does not destroy it a second time.
     */
    UnityPlayerActivity activity;
    Application app;
    BluetoothAdapter adapter;
    ServiceController<FloatWindowService> floatService;
    InputInterceptor interceptor;

    /** The HID host profile of the phone: it records the gamepads it is asked to connect. */
    public static class HidHost implements BluetoothProfile {
        /**
         * Every device passed to connect, in call order and duplicates kept, so tests can assert
         * exactly which gamepads the SDK tried to connect and how often.
         */
        final List<BluetoothDevice> asked = new ArrayList<>();

        public boolean connect(BluetoothDevice device) {
            asked.add(device);
            return true;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            // The host reports no device as connected, whatever connect has recorded, so the SDK
            // never sees a gamepad as already linked through this profile.
            return new ArrayList<>();
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return STATE_DISCONNECTED;
        }

        @Override
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        @Override
        public void onServiceConnected(android.os.IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }
    }

    @Before
    public void launch() throws Exception {
        // setup() runs the activity through create, start and resume, so the game is already
        // running before the SDK is built below.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        app = activity.getApplication();
        // The SDK keeps its state in statics; each test starts from a fresh phone.
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Points the SDK's static adapter at the Robolectric default adapter, because the adapter
        // held in the static from an earlier test would belong to a previous shadow environment.
        BluetoothInstance.adapter = adapter;
        BluetoothInstance.getInstance().setConnSPP(false);
        BluetoothInstance.getInstance().bluetoothService = null;
        // The window manager keeps its views, layout params and manager in private statics. They
        // are cleared by reflection so a view left over from an earlier test cannot be mistaken
        // for a new one.
        for (String name : new String[] {"smallView", "bigView", "smallParams", "windowManager"}) {
            Field field = MyWindowManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The four connection flags drive the icon's connected picture. They are cleared so the
        // icon starts out disconnected.
        MyWindowManager.isHIDConnnected = MyWindowManager.isSPPConnnected = MyWindowManager.isBLEConnnected = MyWindowManager.isUSBConnnected = false;
        // The service's timer starts here, before the game would start it: the icon waits for the test.
        Config.displayConnectIcon = false;
        // Center-right is the default position. iconAndWindowFollowTheGameAndTheUser changes it to
        // top-left, and the static would otherwise carry that into later tests.
        Config.ICON_LOCATION = Config.ICON_LOCATION_CENTER_RIGHT;
        GamesirUnityInput.updateDataFinished = false;
        floatService = Robolectric.buildService(FloatWindowService.class).create();
        // Makes bindService for FloatWindowService hand back the binder of the service created
        // just above, so interceptor.bindService can be compared with floatService.get().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(activity, FloatWindowService.class),
                floatService.get().onBind(new Intent()));
        interceptor = new InputInterceptor(activity);
        interceptor.onStart();
        // Set back to true only after onStart, so the service's timer can show the icon from here
        // on, once a test calls startFolatWindow.
        Config.displayConnectIcon = true;
    }

    @After
    public void stopTimer() {
        if (floatService != null) {
            // Destroying the service ends its timer, so the timer cannot keep adding windows while
            // a later test runs.
            floatService.destroy();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 5000, condition);
    }

    /**
     * Polls in real time rather than looper time, because the SDK's timers and network checks run
     * on their own threads. Each round drains the main looper first so posted UI work is visible,
     * then sleeps 20 ms. For example, with the default 5000 ms and a condition that never holds,
     * about 250 rounds run before the test fails with the given description.
     */
    static void waitFor(String what, long millis, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of silently ending the wait
                // early.
                throw new AssertionError(e);
            }
        }
        fail("waited in vain for " + what);
    }

    WindowManager windowManager() {
        return (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    <T extends View> T window(Class<T> kind) {
        // Returns the first view of the given class in the order the shadow holds them, or null
        // when none is shown. That null is how tests check that a window has gone.
        ShadowWindowManagerImpl shown = Shadow.extract(windowManager());
        for (View view : shown.getViews()) {
            if (kind.isInstance(view)) {
                return kind.cast(view);
            }
        }
        return null;
    }

    static BluetoothDevice device(String address, String name, int bondState) {
        // Builds a remote device through the shadow, so its name and bond state can be set before
        // the SDK reads them.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // Receivers run on the main looper, so draining it here makes the broadcast's effects
        // visible to the assertion that follows.
        idle();
    }

    static Intent about(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    FloatWindowBigView openBigWindow() {
        // Binds the float service and shows the icon, then opens the connection window. Each step
        // posts to the main looper, so the looper is drained after each one.
        interceptor.startFolatWindow(activity);
        idle();
        interceptor.openWindow();
        idle();
        return window(FloatWindowBigView.class);
    }

    /** The connection window's tiles, in order: GCM, HID, SPP, hide. */
    static View tile(FloatWindowBigView big, int index) {
        // The tiles sit at every other child of the window's first child, so index n is child 2n.
        // For example, the hide tile, index 3, is child 6.
        return ((ViewGroup) big.getChildAt(0)).getChildAt(2 * index);
    }

    static String text(View big, int id) {
        return ((TextView) big.findViewById(id)).getText().toString();
    }

    /** The icon shows the connected picture (48 px) or the disconnected one (44 px). */
    boolean iconShowsConnected() {
        // The icon's picture is the first child of the small view. Its bitmap width tells the two
        // pictures apart: 48 means connected and 44 means disconnected.
        ImageView icon = (ImageView) window(FloatWindowSmallView.class).getChildAt(0);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48;
    }

    @Test
    public void startReadsNamesRegistersTheReceiverAndChecksPackageSupport() {
        // These names are read when the activity-built interceptor is constructed in launch.
        assertEquals("com.pelnotec.twwl", InputInterceptor.packageName);
        assertEquals("1.5.16", InputInterceptor.versionName);
        assertEquals("twwl", InputInterceptor.appName);
        // Asked the vendor (no answer here), and the SDK is not left waiting.
        waitFor("the package-support check", () -> GamesirUnityInput.updateDataFinished);
        // The check finished without storing a time of last answer, since no server answered it.
        assertFalse(activity.getSharedPreferences(Config.GAMESIR_CONFIG, 0).contains(Config.GAMESIR_LASTTIME));
        BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
        broadcast(about(BluetoothDevice.ACTION_ACL_CONNECTED, pad));
        assertTrue(InputInterceptor.gamesirHidConnected);
        // OnDestory unregisters the receiver. The disconnect that follows therefore leaves the
        // flag true, which shows the SDK no longer hears Bluetooth broadcasts.
        interceptor.OnDestory();
        broadcast(about(BluetoothDevice.ACTION_ACL_DISCONNECTED, pad));
        assertTrue(InputInterceptor.gamesirHidConnected);
    }

    @Test
    public void aRecentStoredAnswerIsUsedWithoutAsking() {
        // A stored answer that is not the first one, dated now, with HID support, the forbidden
        // flag set and a one-entry gamepad list. Together these let the constructor use it instead
        // of asking the server.
        activity.getSharedPreferences(Config.GAMESIR_CONFIG, 0).edit().putBoolean(Config.GAMESIR_ISFIRST, false)
                .putLong(Config.GAMESIR_LASTTIME, System.currentTimeMillis()).putBoolean(Config.GAMESIR_SUPPORTHID, true)
                .putInt(Config.GAMESIR_FORBIDDEN, 1).putString(Config.GAMESIR_GAMESIRLIST, "[{\"driveName\":\"Pad-X\"}]").commit();
        GamesirUnityInput.updateDataFinished = false;
        new InputInterceptor(activity);
        // The flag is already true right after construction, with no waitFor, so the stored answer
        // was applied synchronously.
        assertTrue(GamesirUnityInput.updateDataFinished);
        assertTrue(Config.getSupportHID());
        // Only names in the stored list pass. The built-in G3s name and null are rejected once a
        // list is stored.
        assertTrue(GamesirUtil.checkHidDeviceName("Pad-X"));
        assertFalse(GamesirUtil.checkHidDeviceName("GameSir-G3s"));
        assertFalse(GamesirUtil.checkHidDeviceName(null));
        // A forbidden package: the gamepads' states stay away from the game.
        GamesirUnityInput.messgae(0, "1,2,");
        assertTrue(GameShellTest.messages().isEmpty());
    }

    @Test
    public void iconAndWindowFollowTheGameAndTheUser() {
        // Top-left places the icon at 0,0, which the asserts below check.
        interceptor.setIconLocation(Config.ICON_LOCATION_TOP_LEFT);
        interceptor.startFolatWindow(activity);
        idle();
        assertSame(floatService.get(), interceptor.bindService);
        // The icon comes from the service's timer thread, so it is awaited rather than expected
        // right after idle().
        waitFor("the icon", () -> window(FloatWindowSmallView.class) != null);
        FloatWindowSmallView icon = window(FloatWindowSmallView.class);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) icon.getLayoutParams();
        // Apps may no longer add toast windows: the icon and the window are overlays.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place.type);
        assertEquals(0, place.x);
        assertEquals(0, place.y);
        assertFalse(iconShowsConnected());
        interceptor.setHiddenConnectIcon();
        waitFor("the icon to go", () -> window(FloatWindowSmallView.class) == null);
        interceptor.setDisplayConnectIcon();
        waitFor("the icon to come back", () -> window(FloatWindowSmallView.class) != null);
        icon = window(FloatWindowSmallView.class);
        place = (WindowManager.LayoutParams) icon.getLayoutParams();
        // A drag moves the icon; the release snaps it to the nearer side.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 150);
        assertEquals(55, place.x);
        assertEquals(145, place.y);
        // On release, x snaps to the left edge. The -5 equals the shift minus the 60 px finger
        // position, while y keeps 145.
        touch(icon, MotionEvent.ACTION_UP, 60, 150);
        assertEquals(-5, place.x);
        assertEquals(145, place.y);
        // A tap opens the connection window.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 8, 8);
        FloatWindowBigView big = window(FloatWindowBigView.class);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) big.getLayoutParams()).type);
        assertNull(window(FloatWindowSmallView.class));
        // The first ImageButton in the window's tree opens the system Bluetooth settings.
        ImageButton settings = findFirst(big, ImageButton.class);
        settings.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The hide tile closes the window and puts the icon back at once, with no wait needed.
        tile(big, 3).performClick();
        assertNull(window(FloatWindowBigView.class));
        assertNotNull(window(FloatWindowSmallView.class));
        interceptor.openWindow();
        idle();
        assertNotNull(window(FloatWindowBigView.class));
        assertNull(window(FloatWindowSmallView.class));
        interceptor.closeWindow();
        idle();
        assertNull(window(FloatWindowBigView.class));
        waitFor("the icon after closing", () -> window(FloatWindowSmallView.class) != null);
        // The app leaves the front: the windows go.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses holds this same process object. The importance changed below therefore
        // takes effect without another call, and the service's timer sees each state on its next
        // round.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        waitFor("the windows to go", () -> !MyWindowManager.isWindowShowing());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        waitFor("the icon in front", () -> window(FloatWindowSmallView.class) != null);
        interceptor.stopFolatWindow(activity);
        // stopFolatWindow unbinds exactly one connection, the one startFolatWindow made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        floatService.unbind().destroy();
        floatService = null;
        idle();
        // With the service destroyed, no window is left showing.
        assertFalse(MyWindowManager.isWindowShowing());
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and meta state is 0. The icon reacts only to the
        // action and the coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The gamepad the next started SPP service was given. */
    BluetoothDevice nextSppDevice() {
        // Consumes started-service intents until it reaches the SPP service, skipping any others.
        // It returns null once the queue is empty, so each call gives the next SPP start.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (GamesirService.class.getName().equals(started.getComponent().getClassName())) {
                return ((FoundDevice) started.getParcelableExtra("SPP_DEVICE")).getBluetoothDevice();
            }
        }
        return null;
    }

    static <T extends View> T findFirst(View root, Class<T> kind) {
        // A depth-first search that checks the root before its children, in child order.
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hidTileConnectsPairedGamepadsAndFoundOnesArePairedThenConnected() throws Exception {
        FloatWindowBigView big = openBigWindow();
        View hid = tile(big, 1);
        // With Bluetooth off, the first click on the HID tile turns the adapter on and does
        // nothing else that the host would record.
        shadowOf(adapter).setEnabled(false);
        hid.performClick();
        assertTrue(adapter.isEnabled());
        HidHost host = new HidHost();
        // Registers the recording host under the profile id the SDK uses to ask for the HID host
        // proxy.
        shadowOf(adapter).setProfileProxy(HidConncetUtil.getInputDeviceHiddenConstant(), host);
        BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(pad, device("00:11:22:33:44:66", "Headset", BluetoothDevice.BOND_BONDED)));
        // Of the two bonded devices, only the gamepad name passes the SDK's filter. The headset is
        // not connected, and discovery starts for new gamepads.
        hid.performClick();
        idle();
        assertEquals(List.of(pad), host.asked);
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = device("00:11:22:33:44:77", "Gamesir-G2", BluetoothDevice.BOND_NONE);
        // The found gamepad is unbonded, so the SDK starts bonding it. setCreatedBond makes that
        // call succeed.
        shadowOf(found).setCreatedBond(true);
        broadcast(about(BluetoothDevice.ACTION_FOUND, found));
        assertEquals("Gamesir-G2 正在绑定...", text(big, LOG_LINE));
        // The change from bonding to bonded makes the SDK ask the host to connect the newly paired
        // gamepad.
        broadcast(about(BluetoothDevice.ACTION_BOND_STATE_CHANGED, found).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        idle();
        assertEquals(List.of(pad, found), host.asked);
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        // Found again while already bonded, the gamepad is connected directly. The list shows a
        // duplicate entry rather than a second bonding.
        broadcast(about(BluetoothDevice.ACTION_FOUND, found));
        assertEquals(List.of(pad, found, found), host.asked);
        // Chosen SPP mode: a bonded gamepad goes to the SPP service instead.
        tile(big, 2).performClick();
        assertEquals(pad, nextSppDevice());
        broadcast(about(BluetoothDevice.ACTION_FOUND, found));
        assertEquals(found, nextSppDevice());

        // Answers this package as HID-capable. It stays up until the usage report that follows a
        // connection has been logged, and is stopped even if an assertion fails.
        ClientApiServer vendor = new ClientApiServer(443, Map.of("com.pelnotec.twwl", List.of("hid")));
        try {
            broadcast(about(BluetoothDevice.ACTION_ACL_CONNECTED, pad));
            assertEquals("连接成功", text(big, HID_LABEL));
            assertEquals("GameSir-G3s HID模式连接成功", text(big, LOG_LINE));
            assertTrue(InputInterceptor.gamesirHidConnected);
            waitFor("the usage report", () -> GameShellTest.logs("GamesirListener").contains("report usage = 1"));
        } finally {
            vendor.stop();
        }
        interceptor.closeWindow();
        waitFor("the icon", () -> window(FloatWindowSmallView.class) != null);
        assertTrue(iconShowsConnected());
        // A link loss clears the HID flag and turns the icon back to its disconnected picture
        // without the window being opened.
        broadcast(about(BluetoothDevice.ACTION_ACL_DISCONNECTED, pad));
        assertFalse(InputInterceptor.gamesirHidConnected);
        assertFalse(iconShowsConnected());
        big = openBigWindow();
        assertEquals("连接", text(big, HID_LABEL));
    }

    @Test
    public void sppGcmScanAndUsbBroadcastsUpdateTheWindow() {
        FloatWindowBigView big = openBigWindow();
        BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
        // SPP and BLE events arrive as plain action broadcasts carrying either the device or just
        // its name.
        broadcast(about("ACTION_SPP_CONNECTED", pad));
        assertEquals("断开", text(big, SPP_LABEL));
        assertEquals("GameSir-G3s SPP模式连接成功", text(big, LOG_LINE));
        assertTrue(InputInterceptor.gamesirSppConnected);
        broadcast(about("ACTION_SPP_DISCONNECTED", pad));
        assertEquals("连接", text(big, SPP_LABEL));
        assertEquals("GameSir-G3s SPP模式断开连接", text(big, LOG_LINE));
        broadcast(new Intent("ACTION_BLE_SCAN_START"));
        assertEquals("正在搜索GCM设备...", text(big, LOG_LINE));
        broadcast(new Intent("ACTION_BLE_SCAN_STOP"));
        assertEquals("搜索GCM设备结束", text(big, LOG_LINE));
        broadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s_BLE"));
        assertEquals("断开", text(big, GCM_LABEL));
        assertEquals("Gamesir-G3s_BLE GCM模式连接成功", text(big, LOG_LINE));
        assertTrue(InputInterceptor.gamesirBLEConnected);
        // A scan ending after a successful connection leaves the connection message on the log
        // line.
        broadcast(new Intent("ACTION_BLE_SCAN_STOP"));
        assertEquals("Gamesir-G3s_BLE GCM模式连接成功", text(big, LOG_LINE));
        broadcast(new Intent("ACTION_BLE_DISCONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s_BLE"));
        assertEquals("连接", text(big, GCM_LABEL));
        assertEquals("Gamesir-G3s_BLE GCM模式断开连接", text(big, LOG_LINE));
        assertFalse(InputInterceptor.gamesirBLEConnected);

        ShadowInputManager input = Shadow.extract(app.getSystemService(InputManager.class));
        // Only external input devices with gamepad or joystick sources count as USB gamepads. The
        // attach broadcast makes the SDK look them up and log the name.
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Usb Joystick Usb Joystick").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        broadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        assertEquals("Usb Joystick Usb Joystick 已连接", text(big, LOG_LINE));
        assertTrue(MyWindowManager.isUSBConnnected);
        // The device leaves the input manager before the detach broadcast, because the SDK finds
        // which gamepad left by rescanning.
        input.removeInputDevice(7);
        broadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        assertEquals("Usb Joystick Usb Joystick 断开连接", text(big, LOG_LINE));
        assertFalse(MyWindowManager.isUSBConnnected);
    }

    @Test
    public void aBluetoothGamepadIsNotTakenForAWiredOneWhenAUsbGamepadComesAndGoes() {
        FloatWindowBigView big = openBigWindow();
        BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(pad));
        broadcast(about(BluetoothDevice.ACTION_ACL_CONNECTED, pad));
        ShadowInputManager input = Shadow.extract(app.getSystemService(InputManager.class));
        int sources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        // The Bluetooth pad also shows up as an external gamepad input device, id 8, beside the
        // USB one, id 7.
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(8).setName("GameSir-G3s").setExternal(true).setSources(sources).build());
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Usb Joystick Usb Joystick").setExternal(true).setSources(sources).build());
        broadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        input.removeInputDevice(7);
        // Only the USB device is reported gone. After the Bluetooth pad's own disconnect, the icon
        // shows disconnected, so the pad was never counted as a wired gamepad that was still
        // present.
        broadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        assertEquals("Usb Joystick Usb Joystick 断开连接", text(big, LOG_LINE));
        broadcast(about(BluetoothDevice.ACTION_ACL_DISCONNECTED, pad));
        interceptor.closeWindow();
        waitFor("the icon", () -> window(FloatWindowSmallView.class) != null);
        assertFalse(iconShowsConnected());
    }

    /** The state with value i at index i, as the game gets it. */
    static final String COUNTING = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
    /**
     * The state the SDK sends for a gamepad that has gone, 24 zeros in the same comma-terminated
     * form as COUNTING.
     */
    static final String ZEROS = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,";

    /**
     * The 24 raw state bytes that the game should receive as COUNTING.
     */
    static byte[] counting() {
        byte[] state = new byte[24];
        for (int i = 0; i < state.length; i++) {
            state[i] = (byte) i;
        }
        return state;
    }

    @Test
    public void sppGamepadStatesReachTheGameUntilItIsDisconnected() throws Exception {
        // A server entry for SPP lets the session report usage once the SPP link is up.
        ClientApiServer vendor = new ClientApiServer(443, Map.of("com.pelnotec.twwl", List.of("spp")));
        try {
            FloatWindowBigView big = openBigWindow();
            BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
            shadowOf(adapter).setBondedDevices(Set.of(pad));
            tile(big, 2).performClick();
            // The service is built with the very intent the tile sent, so it receives the gamepad
            // chosen by the SDK.
            ServiceController<GamesirService> spp = Robolectric.buildService(GamesirService.class, sppServiceStart()).create().startCommand(0, 1);
            waitFor("the SPP link", () -> InputInterceptor.gamesirSppConnected);
            assertEquals("断开", text(big, SPP_LABEL));
            assertEquals("GameSir-G3s SPP模式连接成功", text(big, LOG_LINE));
            waitFor("the usage report", () -> GameShellTest.logs("GamesirListener").contains("report usage = 1"));
            // Bytes written here become what the SDK reads from the gamepad's RFCOMM socket.
            PipedOutputStream gamepad = shadowOf(BluetoothInstance.getInstance().getBTConnector().getSocket()).getInputStreamFeeder();
            // A byte 7 and the frame header come first, followed by the 24-byte state. The state
            // is expected to reach the game as gamepad 0's COUNTING line.
            gamepad.write(new byte[] {7, (byte) GamesirDataParser.FRAME_HEADER});
            gamepad.write(counting());
            gamepad.flush();
            waitFor("the state", () -> GameShellTest.messages().contains("Gamesir OnGamepadState 0:" + COUNTING));
            // A second click on the SPP tile stops the service. Destroying it then ends the link,
            // which makes the SDK send the zero state and forget the address.
            tile(big, 2).performClick();
            assertEquals(GamesirService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            spp.destroy();
            waitFor("the SPP link to go", () -> !InputInterceptor.gamesirSppConnected);
            assertEquals("GameSir-G3s SPP模式断开连接", text(big, LOG_LINE));
            assertTrue(GameShellTest.messages().contains("Gamesir OnGamepadState 0:" + ZEROS));
            assertFalse(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
        } finally {
            vendor.stop();
        }
    }

    /** The intent that started the SPP service. */
    Intent sppServiceStart() {
        // Consumes started intents until the SPP service's start. It does not stop on an empty
        // queue, so it is called only after a tile click has started that service.
        for (Intent started = shadowOf(app).getNextStartedService(); ; started = shadowOf(app).getNextStartedService()) {
            if (GamesirService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
    }

    @Test
    public void anSppConnectThatFailsRetriesThreeTimesThenRestartsDiscovery() throws Exception {
        FloatWindowBigView big = openBigWindow();
        BluetoothDevice pad = device("00:11:22:33:44:55", "GameSir-G3s", BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(pad));
        tile(big, 2).performClick();
        // The service-record socket refuses (closed) and, with Bluetooth gone off, so does channel 1.
        pad.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildService(GamesirService.class, sppServiceStart()).create().startCommand(0, 1);
        waitFor("discovery", adapter::isDiscovering);
        List<String> logs = GameShellTest.logs("GamesirListener");
        // One first attempt plus three retries gives four connect-process lines and three retry
        // lines, after which discovery is restarted.
        assertEquals(4, logs.stream().filter(line -> line.startsWith("L2cap_spp_connect_process")).count());
        assertEquals(3, logs.stream().filter(line -> line.startsWith("retry --> ")).count());
        assertFalse(InputInterceptor.gamesirSppConnected);
    }

    /**
     * Set by bindableBleService and connectGcm for the GCM helpers. bindableBleService must run
     * first, because connectGcm scans for gcmPad.
     */
    private BluetoothDevice gcmPad;
    private BluetoothGattCharacteristic gcmHandle;

    /** The GCM tile tapped while the gamepad advertises: scanned, bound, connected; its GATT client. */
    private BluetoothGatt connectGcm(FloatWindowBigView big) {
        tile(big, 0).performClick();
        idle();
        assertEquals("正在搜索GCM设备...", text(big, LOG_LINE));
        BluetoothGattService gamepadService = new BluetoothGattService(UUID.fromString(SampleGattAttributes.GAMESIR_BLE_SERVICE_UUID_STR), 0);
        // Only the handle characteristic gets the client configuration descriptor, so
        // notifications can be enabled on it alone.
        gcmHandle = characteristic(gamepadService, SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_HANDLE_UUID_STR);
        gcmHandle.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0));
        characteristic(gamepadService, SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_CONTROL_UUID_STR);
        characteristic(gamepadService, SampleGattAttributes.GAMESIR_BLE_CHARACTERISTICS_DEVICEINFO_UUID_STR);
        // Delivers the advertisement to the SDK's single scan callback. -40 is the signal
        // strength, and the scan record is empty.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(gcmPad, -40, new byte[0]);
        idle();
        // Finding the gamepad ends the scan before the GATT connection is made.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(gcmPad).getBluetoothGatts();
        // The last GATT client is used because a reconnect opens a new one, and the earlier
        // clients stay in the list.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        assertFalse(shadowOf(gatt).isClosed());
        shadowOf(gatt).addDiscoverableService(gamepadService);
        shadowOf(gatt).allowCharacteristicNotification(gcmHandle);
        // The connection change starts service discovery. The service and notification permission
        // are in place before it, so discovery finds them.
        shadowOf(gcmPad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals("断开", text(big, GCM_LABEL));
        assertEquals("GameSir-G3s_BLE GCM模式连接成功", text(big, LOG_LINE));
        assertTrue(InputInterceptor.gamesirBLEConnected);
        // Services discovered and prepared: Alert reaches the gamepad through the write queue.
        waitFor("the alert", () -> Arrays.equals(new byte[] {1}, shadowOf(gatt).getLatestWrittenBytes()));
        return gatt;
    }

    private ServiceController<BluetoothBLeService> bindableBleService() {
        // Declaring Bluetooth LE support lets the SDK bind its BLE service and scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<BluetoothBLeService> ble = Robolectric.buildService(BluetoothBLeService.class).create();
        // Binding BluetoothBLeService returns this created service, so GATT callbacks reach the
        // SDK's code.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothBLeService.class), ble.get().onBind(new Intent()));
        gcmPad = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(gcmPad).setName("GameSir-G3s_BLE");
        return ble;
    }

    private void disconnectGcm(FloatWindowBigView big) {
        // Tapping the connected GCM tile disconnects. The simulated change then completes the link
        // loss that the SDK waits for.
        tile(big, 0).performClick();
        shadowOf(gcmPad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("连接", text(big, GCM_LABEL));
        assertFalse(InputInterceptor.gamesirBLEConnected);
    }

    @Test
    public void gcmGamepadConnectsOverGattAndItsStatesReachTheGame() {
        FloatWindowBigView big = openBigWindow();
        ServiceController<BluetoothBLeService> ble = bindableBleService();
        BluetoothGatt gatt = connectGcm(big);
        gcmHandle.setValue(counting());
        // A notification with the counting state reaches the game as gamepad 0's COUNTING line.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, gcmHandle);
        idle();
        int index = GameShellTest.messages().indexOf("Gamesir OnGamepadState 0:" + COUNTING);
        assertTrue(index >= 0);
        // A read of the same characteristic sends the same state again, as the very next game
        // message.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, gcmHandle, BluetoothGatt.GATT_SUCCESS);
        idle();
        assertEquals("Gamesir OnGamepadState 0:" + COUNTING, GameShellTest.messages().get(index + 1));
        disconnectGcm(big);
        ble.destroy();
    }

    @Test
    public void aGcmGamepadConnectsAgainAfterADisconnect() {
        FloatWindowBigView big = openBigWindow();
        bindableBleService();
        connectGcm(big);
        disconnectGcm(big);
        // The second connection uses a new GATT client, and notifications on it still reach the
        // game.
        BluetoothGatt again = connectGcm(big);
        gcmHandle.setValue(counting());
        shadowOf(again).getGattCallback().onCharacteristicChanged(again, gcmHandle);
        idle();
        assertTrue(GameShellTest.messages().contains("Gamesir OnGamepadState 0:" + COUNTING));
    }

    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        // Every characteristic gets read, write and notify properties and read and write
        // permissions, so the SDK can use any of them in either direction.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void aGcmScanThatFindsNothingEndsAfterTenSeconds() {
        FloatWindowBigView big = openBigWindow();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        tile(big, 0).performClick();
        idle();
        // One scan is running. Nothing answers it, so only the SDK's timeout can stop it.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        long started = System.currentTimeMillis();
        // An earlier test's scan timer may still end its own scan: this one waits for its own.
        waitFor("the scan's end", 12000, () -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // More than 9 seconds passed before the scan stopped, which fits the SDK's ten-second
        // timeout and not an early stop.
        assertTrue(System.currentTimeMillis() - started > 9000);
        idle();
        // The looper is drained so the scan's end reaches the log line.
        assertEquals("搜索GCM设备结束", text(big, LOG_LINE));
    }

    /** A start of the SDK while the vendor's stand-in serves the given table. */
    void startAskingTheVendor(Map<String, List<String>> supported) throws Exception {
        // The server is stopped even when the wait fails, so port 443 is free for the next start.
        ClientApiServer vendor = new ClientApiServer(443, supported);
        try {
            GamesirUnityInput.updateDataFinished = false;
            // A new interceptor checks package support again, now against the table given to the
            // server.
            new InputInterceptor(activity);
            waitFor("the answer", () -> GamesirUnityInput.updateDataFinished);
        } finally {
            vendor.stop();
        }
    }

    @Test
    public void theVendorAnswersPackageSupport() throws Exception {
        // The check started in launch is left to finish first, so its answer cannot overwrite the
        // one fetched below.
        waitFor("the first check", () -> GamesirUnityInput.updateDataFinished);
        SharedPreferences stored = activity.getSharedPreferences(Config.GAMESIR_CONFIG, 0);
        // Listing spp and hid for this package gives HID support, the forbidden flag 0 and a
        // stored answer marked as not the first.
        startAskingTheVendor(Map.of("com.pelnotec.twwl", List.of("spp", "hid")));
        assertTrue(stored.getBoolean(Config.GAMESIR_SUPPORTHID, false));
        assertTrue(Config.getSupportHID());
        assertEquals(0, stored.getInt(Config.GAMESIR_FORBIDDEN, -1));
        assertFalse(stored.getBoolean(Config.GAMESIR_ISFIRST, true));
        // A gamepad that only the fresh answer lists counts in the session that fetched it.
        FloatWindowBigView big = openBigWindow();
        // A bonding attempt that falls back from bonding to none is logged as a failure for this
        // newly listed name.
        broadcast(about(BluetoothDevice.ACTION_BOND_STATE_CHANGED, device("00:11:22:33:44:77", "Gamesir-T1", BluetoothDevice.BOND_NONE))
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertEquals("Gamesir-T1 绑定失败", text(big, LOG_LINE));
        // With the forbidden flag 0, a state sent for gamepad 1 reaches the game as its own
        // message.
        GamesirUnityInput.messgae(1, ZEROS);
        assertEquals(List.of("Gamesir OnGamepadState 1:" + ZEROS), GameShellTest.messages());

        stored.edit().clear().commit();
        // Cleared storage forces a fresh check. A table without this package sets the forbidden
        // flag to 1, so the next state is dropped and the message count stays at 1.
        startAskingTheVendor(Map.of());
        assertEquals(1, stored.getInt(Config.GAMESIR_FORBIDDEN, -1));
        GamesirUnityInput.messgae(1, COUNTING);
        assertEquals(1, GameShellTest.messages().size());
    }

    @Test
    public void buttonEventsNameEachSingleButton() {
        ButtonEvent event = new ButtonEvent();
        String[] names = {"BUTTON_UP", "BUTTON_DOWN", "BUTTON_LEFT", "BUTTON_RIGHT", "BUTTON_SELECT", "BUTTON_START", "BUTTON_A",
                "BUTTON_B", "BUTTON_X", "BUTTON_Y", "BUTTON_L1", "BUTTON_R1", "BUTTON_L2", "BUTTON_R2", "BUTTON_THUMBL", "BUTTON_THUMBR",
                "BUTTON_C", "BUTTON_Z"};
        for (int bit = 0; bit < names.length; bit++) {
            // Bits 0 to 17 each name one button, in the order of the names array.
            assertEquals(names[bit], event.getKeyCodeStr(1 << bit));
        }
        // 3 sets two buttons, and bit 18 is past the last named button. Neither names a single
        // button, so both give "NON_".
        assertEquals("NON_", event.getKeyCodeStr(3));
        assertEquals("NON_", event.getKeyCodeStr(1 << 18));
    }
}
