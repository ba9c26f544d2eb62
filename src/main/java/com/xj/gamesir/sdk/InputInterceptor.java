/*
 * Ties a host app to the controller SDK. The constructor records app identity in static fields,
 * loads or refreshes the cached package-support answer, and prepares a broadcast receiver that is
 * handed this listener and whose filter covers USB, Bluetooth, SPP and BLE actions. The device
 * callbacks filter by name with GamesirUtil.checkHidDeviceName, drive pairing and connecting
 * through HidConncetUtil and BluetoothInstance, and update MyWindowManager state and the static
 * connection flags. The caller must call onStart to register the receiver before OnDestory removes
 * it; the float window is bound and unbound separately with startFolatWindow and stopFolatWindow.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.xj.gamesir.floatwindow.Config;
import com.xj.gamesir.floatwindow.FloatWindowService;
import com.xj.gamesir.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirService;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;
import com.xj.gamesir.sdk.receiver.BluetoothBroadcastReceiver;

public class InputInterceptor implements OnBluetoothListener {
    /**
     * Process-wide flags set and cleared by the connection callbacks below; the BLE flag is not
     * written anywhere in this class.
     */
    public static boolean gamesirBLEConnected = false;
    public static boolean gamesirHidConnected = false;
    public static boolean gamesirSppConnected = false;
    /**
     * Static, so they hold the values from the most recently built instance; versionName keeps its
     * previous value when the package lookup fails.
     */
    public static String packageName = "";
    public static String versionName = "";
    public static String appName = "";
    public FloatWindowService bindService;
    /**
     * Guards stopFolatWindow against unbinding twice; this class only ever clears it.
     */
    boolean bound = false;
    public Context mContext;
    private HidConncetUtil hidConnectUtil;
    private BluetoothBroadcastReceiver bluetoothReceiver;
    private IntentFilter receiverFilter;

    public InputInterceptor(Context context) {
        this.mContext = context;
        packageName = this.mContext.getPackageName();
        try {
            versionName = this.mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appName = getApplicationName();
        // The application context outlives whatever context, such as an activity, was passed in.
        GamesirService.context = this.mContext.getApplicationContext();
        // Runs before any Bluetooth object or receiver exists, so the cached HID flag, forbidden
        // state and device list are already loaded.
        checkPackageSupport();
        BluetoothInstance.getInstance();
        this.hidConnectUtil = new HidConncetUtil(this.mContext.getApplicationContext());
        // Built here but not registered; no broadcast reaches it until onStart.
        this.bluetoothReceiver = new BluetoothBroadcastReceiver(this);
        this.receiverFilter = new IntentFilter();
        this.receiverFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        this.receiverFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        this.receiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.receiverFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        this.receiverFilter.addAction(BluetoothDevice.ACTION_FOUND);
        this.receiverFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.receiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.receiverFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.receiverFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The last six actions are plain strings rather than platform constants, so only
        // broadcasts sent with exactly these action names match.
        this.receiverFilter.addAction("ACTION_SPP_CONNECTED");
        this.receiverFilter.addAction("ACTION_SPP_DISCONNECTED");
        this.receiverFilter.addAction("ACTION_BLE_CONNECTED");
        this.receiverFilter.addAction("ACTION_BLE_DISCONNECTED");
        this.receiverFilter.addAction("ACTION_BLE_SCAN_START");
        this.receiverFilter.addAction("ACTION_BLE_SCAN_STOP");
    }

    /**
     * Takes the stored package-support answer (HID support, forbidden, device list) and asks the
     * vendor again when there is none yet or it is a day old.
     */
    private void checkPackageSupport() {
        SharedPreferences sp = this.mContext.getSharedPreferences(Config.GAMESIR_CONFIG, Context.MODE_PRIVATE);
        Config.setSupportHID(sp.getBoolean(Config.GAMESIR_SUPPORTHID, false));
        // A stored forbidden value of 1 turns package support off; any other value, including the
        // default 0, turns it on.
        GamesirUnityInput.setPackageNameSupport(sp.getInt(Config.GAMESIR_FORBIDDEN, 0) != 1);
        GamesirUtil.setGamesirList(sp.getString(Config.GAMESIR_GAMESIRLIST, Config.GAMESIR_GAMESIRLIST_DEFAULT));
        // Example: with the last fetch stored 25 hours ago the difference is 90,000,000 ms, above
        // 86,400,000, so the task runs; at 23 hours it does not. A missing LASTTIME reads as 0,
        // which also exceeds the limit.
        if (sp.getBoolean(Config.GAMESIR_ISFIRST, true)
                || System.currentTimeMillis() - sp.getLong(Config.GAMESIR_LASTTIME, 0) > 24 * 60 * 60 * 1000L) {
            new PackageSupportTask(GamesirUnityInput.postParams("package_support"), sp).execute();
        } else {
            // No task will run to set this flag, so it is set here; otherwise it would stay false.
            GamesirUnityInput.updateDataFinished = true;
        }
    }

    public void OnDestory() {
        // The platform throws IllegalArgumentException if onStart was never called, since the
        // receiver was then never registered.
        this.mContext.unregisterReceiver(this.bluetoothReceiver);
    }

    public void closeWindow() {
        if (this.bindService != null) {
            this.bindService.closeDialog();
        }
    }

    public String getApplicationName() {
        try {
            // If the lookup fails, applicationInfo stays null and the label call is left to the
            // outer catch, which answers an empty string for any exception, including a failed
            // cast.
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = this.mContext.getApplicationContext().getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(this.mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBondedFaild(BluetoothDevice device) {
        LogUtil.e("GamesirListener", "InputInterceptor-->onBondedFaild  " + device.getName());
        // Every device callback applies this same name filter; devices that fail it are logged but
        // otherwise ignored.
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " 绑定失败");
        }
    }

    @Override
    public void onBondedSuccess(BluetoothDevice device) {
        LogUtil.d("GamesirListener", "InputInterceptor-->onBondedSuccess  " + device.getName());
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            // The event carries the found device into BluetoothInstance; its state is set but not
            // read in this method.
            StateEvent event = new StateEvent();
            event.setState(4);
            event.setFoundDevice(new FoundDevice(device.getName(), device));
            // Only one connection path is taken: SPP when BluetoothInstance reports it, otherwise
            // HID.
            if (BluetoothInstance.getInstance().isConnSPP()) {
                BluetoothInstance.getInstance().startServiceConnectToSPP(this.mContext, event.getFoundDevice());
            } else {
                BluetoothInstance.getInstance().connectToHid(this.mContext, event.getFoundDevice());
            }
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        LogUtil.d("GamesirListener", "InputInterceptor onDeviceFound " + device.getName() + "  bondState = " + device.getBondState());
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog("发现设备 " + device.getName());
            // BOND_BONDING matches neither branch, so nothing is done for it here.
            if (BluetoothDevice.BOND_NONE == device.getBondState()) {
                LogUtil.d("GamesirListener", "InputInterceptor onDeviceFound --> hidConncetUtil.pair");
                MyWindowManager.updateConnLog(device.getName() + " 正在绑定...");
                this.hidConnectUtil.pair(device);
            } else if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                LogUtil.d("GamesirListener", "InputInterceptor onDeviceFound --> onBonded(bluetoothdevice)");
                MyWindowManager.updateConnLog(device.getName() + " 绑定成功");
                onBondedSuccess(device);
            }
        }
    }

    @Override
    public void onHidConnected(BluetoothDevice device) {
        LogUtil.d("GamesirListener", "InputInterceptor-->onHidConnected STATE_HID_CONNECTED ");
        Log.e("test", "onHidConnected");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            // Window flag and device name are stored before the icon refresh, so updateConnIcon
            // runs after the new state is in place.
            MyWindowManager.isHIDConnnected = true;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateHidStatus("连接成功");
            MyWindowManager.updateConnLog(device.getName() + " HID模式连接成功");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = true;
            // Sent on each HID connect callback, tagged with the device name and the phone model.
            GamesirUnityInput.report_usage(device.getName(), Build.MODEL, "hid_model");
        }
    }

    @Override
    public void onHidDisConnected(BluetoothDevice device) {
        LogUtil.e("GamesirListener", "InputInterceptor-->onHidDisConnected STATE_HID_DISCONNECTED ");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " HID模式断开连接");
            MyWindowManager.isHIDConnnected = false;
            // Keeps the name of the device that just left; otherwise mirrors onHidConnected step
            // for step, with the flags cleared and no usage report.
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateHidStatus("连接");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = false;
        }
    }

    @Override
    public void onSPPConnected(BluetoothDevice device) {
        LogUtil.d("GamesirListener", "6--> InputInterceptor-->onSPPConnected");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " SPP模式连接成功");
            MyWindowManager.isSPPConnnected = true;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateSppStatus("断开");
            MyWindowManager.updateConnIcon();
            gamesirSppConnected = true;
            // Same report as the HID path, with its own tag so the two modes can be told apart.
            GamesirUnityInput.report_usage(device.getName(), Build.MODEL, "spp_model1");
        }
    }

    @Override
    public void onSPPDisConnected(BluetoothDevice device) {
        LogUtil.e("GamesirListener", "dis--> 7--> InputInterceptor-->onSPPDisConnected");
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " SPP模式断开连接");
            MyWindowManager.isSPPConnnected = false;
            MyWindowManager.conn_dev_name = device.getName();
            MyWindowManager.updateSppStatus("连接");
            MyWindowManager.updateConnIcon();
            // Clears only the SPP flags; HID state is left as it was.
            gamesirSppConnected = false;
        }
    }

    @Override
    public void onSearchOver() {
        LogUtil.e("GamesirListener", "InputInterceptor-->onSearchOver ");
        MyWindowManager.updateConnLog("搜索设备结束...");
    }

    @Override
    public void onSearchStart() {
        LogUtil.e("GamesirListener", "InputInterceptor-->onSearchStart");
        MyWindowManager.updateConnLog("搜索设备开始...");
    }

    public void onStart() {
        // The only place the receiver is registered, so it must come before OnDestory.
        this.mContext.registerReceiver(this.bluetoothReceiver, this.receiverFilter);
    }

    @Override
    public void onUnBonded(BluetoothDevice device) {
        LogUtil.e("GamesirListener", "InputInterceptor-->onUnBonded   " + device.getName());
        if (GamesirUtil.checkHidDeviceName(device.getName())) {
            MyWindowManager.updateConnLog(device.getName() + " 解绑成功");
        }
    }

    public void openWindow() {
        if (this.bindService != null) {
            this.bindService.openDialog();
        }
    }

    public void setDisplayConnectIcon() {
        // Only writes the Config flag; the window itself is not told here.
        Config.setDisplayConnectIcon(true);
    }

    public void setHiddenConnectIcon() {
        Config.setDisplayConnectIcon(false);
    }

    public void setIconLocation(int location) {
        // Writes the shared Config field directly, with no range check.
        Config.ICON_LOCATION = location;
    }

    public void startFolatWindow(Context c) {
        // BIND_AUTO_CREATE starts FloatWindowService if it is not running; results arrive on
        // serviceConnection, and this method does not set bound itself.
        c.bindService(new Intent(c, FloatWindowService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopFolatWindow(Context c) {
        // Does nothing while bound is false, so a repeated call cannot unbind twice.
        if (this.bound) {
            c.unbindService(this.serviceConnection);
            this.bound = false;
        }
    }

    /**
     * Field initialisers run before the constructor body, so this connection exists from the start
     * despite being declared last; it receives this instance.
     */
    private ServiceConnection serviceConnection = new GcmModeClickListener(this);
}
