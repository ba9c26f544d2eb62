/*
 * Holds process-wide Bluetooth state behind a lazily created singleton and offers three ways to
 * reach a gamepad: classic discovery, HID or SPP connections to bonded devices whose names pass
 * the GamesirUtil checks, and a BLE scan that binds BluetoothBLeService to connect. The SPP path
 * hands a FoundDevice to GamesirService. connectToSpp runs a GamesirBTConnector and stores it
 * here, so forceDiscovery can cut its retries short. Connectors report back through
 * putDeviceToConnectedDevice and removeDeviceFromConnectedDevice, which keep a MAC-keyed set of
 * connected devices. The BLE path needs context and deviceAddress set before the service binding
 * completes, because onServiceConnected reads both.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.GamesirUnityInput;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothInstance {

	/**
	 * Return codes of doDiscovery, and so of startDiscovery and forceDiscovery.
	 */
	public static final int DISCOVERY_ADAPTER_NULL = 0;
	public static final int DISCOVERY_ALREADY_ONGOING = 1;
	public static final int DISCOVERY_STARTED = 2;
	public static final int DISCOVERY_RESTARTED = 3;
	/**
	 * Read only by the constructor, so it has an effect only when set before the first getInstance
	 * call.
	 */
	public static boolean forceOpenBluetooth = false;
	/**
	 * Looked up once at class load and null on a device without a Bluetooth adapter;
	 * doesBluetoothExist repeats the lookup.
	 */
	static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private static BluetoothInstance instance = null;
	/**
	 * Maps a MAC address to a placeholder value "1". Only the presence of a key matters, so it
	 * acts as a set of connected devices.
	 */
	private HashMap connectedDevices = new HashMap();
	private FoundDevice foundDevice;
	Context context; 

	/**
	 * Reports which case applied. With no adapter it returns 0. If a scan is running and
	 * forceRestart is false, it returns 1 and leaves the scan alone. If a scan is running and
	 * forceRestart is true, it cancels and restarts it and returns 3. Otherwise it starts a scan
	 * and returns 2.
	 */
	static private int doDiscovery(boolean forceRestart)
	{
		int result;
		if (adapter == null)
		{
			result = DISCOVERY_ADAPTER_NULL;
		} else
		{
			result = DISCOVERY_STARTED;
			if (adapter.isDiscovering())
			{
				if (forceRestart)
				{
					adapter.cancelDiscovery();
					result = DISCOVERY_RESTARTED;
				} else
				{
					return DISCOVERY_ALREADY_ONGOING;
				}
			}
			// The startDiscovery result is not checked, so 2 or 3 means a start was requested, not
			// that it succeeded.
			adapter.startDiscovery();
		}
		return result;
	}

	/**
	 * A missing adapter counts as already off and returns true. With keepDiscovery false, a
	 * running discovery is cancelled first; the result is whatever adapter.disable() returns.
	 */
	private boolean disableBluetooth(boolean keepDiscovery)
	{
		boolean result;
		if (adapter == null)
		{
			result = true;
		}
		else 
		{
			if (!keepDiscovery && adapter.isDiscovering())
			{
				adapter.cancelDiscovery();
			}
			result = adapter.disable();
		}
		return result;
	}

	/**
	 * Creates the singleton on the first call, which may also turn Bluetooth on.
	 */
	public static BluetoothInstance getInstance()
	{
		if(instance == null)
		{
			instance  = new BluetoothInstance();
		}
		return instance;
	}

	private BluetoothInstance()
	{
		// 如果指定支持自动打开蓝牙则自动打开
		if ((forceOpenBluetooth) && (!isOn()))
		{
			initBluetooth();
		}
	}

	/**
	 * Keeps context for onServiceConnected, which initializes the BLE service with it. On a device
	 * without BLE, only a toast is shown and no scan starts.
	 */
	public void autoConnectToGCM(Context context)
	{
		this.context =  context;
		LogUtil.d("GamesirListener","autoConnectToBLE  --- START");
		//判断系统是否支持ble
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			//不支持BLE 
			Toast.makeText(context, "该设备不支持GCM", Toast.LENGTH_SHORT).show();
		}else{
			scanLeDevice(context, true);
		}
	}

	/**
	 * Marks the session as HID and asks HidConncetUtil to connect every bonded device whose name
	 * passes the HID check. Discovery is forced afterwards in both branches, even when connections
	 * were requested.
	 */
	public void connectToHIDFromPairedDevices(Context context)
	{
		Log.e("test", "connectToHIDFromPairedDevices");
		setConnSPP(false);
		LogUtil.d("GamesirListener","connectToHIDFromPairedDevices  --- START");
		Set<BluetoothDevice> pairedDevices = getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			LogUtil.d("GamesirListener","pairedDevices.size() = " + pairedDevices.size());
			for (BluetoothDevice dev : pairedDevices)
			{
				if(GamesirUtil.checkHidDeviceName(dev.getName())  )
				{
					FoundDevice foundDevice = new FoundDevice(dev.getName(), dev);
					LogUtil.d("GamesirListener","connectToHIDFromPairedDevices-->connectToHID"  );
					connectToHid(context, foundDevice );
				}
			}
			forceDiscovery();
		}else
		{
			LogUtil.d("GamesirListener","pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}



	public void connectToHid( Context context, FoundDevice foundDevice )
	{
		HidConncetUtil util = new HidConncetUtil(context.getApplicationContext());
		util.connect(foundDevice.getBluetoothDevice());
	}

	/**
	 * Marks the session as SPP and starts GamesirService for each bonded device that passes the
	 * name check and is not in connectedDevices. Discovery is forced only when no such device was
	 * started; for example, two matching bonded pads that are both already connected still lead to
	 * forceDiscovery.
	 */
	public void connectToSPPFromPairedDevices(Context context)
	{
		setConnSPP(true);
		LogUtil.d("GamesirListener","1--> connectToSPPFromPairedDevices");
		boolean isSppPaired = false;
		Set<BluetoothDevice> pairedDevices = getBondedDevices();

		if (pairedDevices.size() > 0)
		{
			LogUtil.d("GamesirListener","pairedDevices.size() = " + pairedDevices.size());
			for (BluetoothDevice dev : pairedDevices)
			{
				if(GamesirUtil.checkHidDeviceName(dev.getName()))
				{
					FoundDevice foundDevice = new FoundDevice(dev.getName(), dev);
					if(isConnected(dev.getAddress()) == false)
					{
						LogUtil.d("GamesirListener","2--> connectToSPPFromPairedDevices--> startServiceConnectToSPP");
						startServiceConnectToSPP(context,  foundDevice );
						isSppPaired = true;
					}else{
						LogUtil.e("GamesirListener",dev.getAddress() + "  has connected");
					}
				}
			}
			if(isSppPaired == false)
			{
				forceDiscovery();
			}
		}else
		{
			LogUtil.d("GamesirListener","pairedDevices.size()< =0----forceDiscovery");
			forceDiscovery();
		}
	}

	public void startServiceConnectToSPP(Context context , FoundDevice  fd )
	{
		// GamesirService receives the device under the "SPP_DEVICE" extra.
		Intent intent = new Intent(context,GamesirService.class);
		intent.putExtra("SPP_DEVICE", fd);
		context.startService(intent);
	}

	public void connectToSpp(Context context , FoundDevice  fd )
	{
		LogUtil.d("GamesirListener","BluetoothInstance -->connectToSpp() id = " + Thread.currentThread().getId() );
		// Uses the standard Serial Port Profile UUID.
		GamesirBTConnector gamesirBTConnector = new GamesirBTConnector(fd, "00001101-0000-1000-8000-00805f9b34fb", context);
		// Stored on the singleton before execute, so a later forceDiscovery can stop its retries;
		// each call replaces the stored connector.
		BluetoothInstance.getInstance().setBTConnector(gamesirBTConnector);
		gamesirBTConnector.execute();
	}


	public void disConnectGCM( Context c ){

		this.context =  c;
		LogUtil.d("GamesirListener","----disBleConnect  ");
		// Needs bluetoothService, which is set only after serviceConnection has connected and is
		// cleared when the service disconnects.
		bluetoothService.disconnect();
	}

	public void disConnectSPP( Context c ){

		LogUtil.d("GamesirListener","dis--> 1 --> disConnectSPP");
		c.stopService(new Intent(c,GamesirService.class ));
	}


	/**
	 * When the static field is null, the default adapter is looked up again before answering.
	 */
	public boolean doesBluetoothExist()
	{
		if (adapter == null)
		{
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter != null;

	}

	/**
	 * Stops the stored connector's retries first, so a failing SPP attempt does not keep
	 * reconnecting while discovery restarts. Then it always restarts discovery: it returns 3 if a
	 * scan was running, 2 if none was, or 0 with no adapter.
	 */
	public int forceDiscovery()
	{
		if(null!= getBTConnector())
		{
			getBTConnector().stopRetryConnect();
		}
		return doDiscovery(true);
	}

	public GamesirBTConnector getBTConnector()
	{
		return btConnector;
	}

	/**
	 * These adapter pass-throughs assume a non-null adapter.
	 */
	public Set getBondedDevices()
	{
		return adapter.getBondedDevices();
	}

	public String getDeviceAddress()
	{
		return adapter.getAddress();
	}

	public BluetoothDevice getDeviceByMAC(String mac)
	{
		return adapter.getRemoteDevice(mac);
	}

	public String getDeviceName()
	{
		return adapter.getName();
	}

	public FoundDevice getFoundDevice()
	{
		return foundDevice;
	}

	/**
	 * Returns false without an adapter and true if Bluetooth is already on. Otherwise it returns
	 * the result of enable(), which only says whether turning on was started.
	 */
	public boolean initBluetooth()
	{
		if (!doesBluetoothExist())
		{
			return false;
		}
		else if (!adapter.isEnabled())
		{
			return adapter.enable();
		}
		else
		{
			return true;
		}
	}

	public boolean isConnSPP() {
		return connSPP;
	}


	public boolean isConnected( String mac )
	{
		if(connectedDevices.get(mac)!= null )
		{
			return true;
		}else{
			return false;
		}
	}

	public boolean isDiscovering()
	{
		return adapter.isDiscovering();
	}

	public boolean isOn()
	{
		return (adapter != null) && (adapter.isEnabled());
	}

	/**
	 * A MAC that is already present is left as is, so repeated connect reports have no further
	 * effect.
	 */
	public void putDeviceToConnectedDevice( String mac  )
	{
		LogUtil.d("GamesirListener","4--> putDeviceToConnectedDevice put macAddress " + mac );
		if(connectedDevices.get(mac)== null )
		{
			connectedDevices.put( mac,"1"  );
			LogUtil.d("GamesirListener","4--> putDeviceToConnectedDevice put macAddress " + mac + " ok");
		}
	}

	/**
	 * hashcode picks the gamepad slot in GamesirIndex; GamesirBTConnector passes the hash of the
	 * socket's input stream, or 0. The slot's input is zeroed and the slot removed even when mac
	 * was never recorded.
	 */
	public void removeDeviceFromConnectedDevice( String mac ,int hashcode )
	{
		LogUtil.d("GamesirListener","dis--> 4 --> removeDeviceFromConnectedDevice  mac = "+ mac + "  hashCode = " + hashcode);
		// The slot index is looked up here, before removeGamapadIndex drops it below, so this
		// order must stay.
		GamesirUnityInput.messgae(GamesirIndex.getGamapadIndex(hashcode), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,");
		if(connectedDevices.get(mac)!= null )
		{
			LogUtil.d("GamesirListener","dis--> 4 --> removeDeviceFromConnectedDevice  mac = "+ mac + "  hashCode = " + hashcode  + " OK");
			connectedDevices.remove( mac );
		}
		GamesirIndex.removeGamapadIndex(hashcode);
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected.
	 */
	BluetoothBLeService bluetoothService;
	/**
	 * Timer task that stops the LE scan registered with the callback it was given.
	 */
	class ScanStopTask extends TimerTask{

		private BluetoothAdapter.LeScanCallback callback;
		private Context c;

		public ScanStopTask(BluetoothAdapter.LeScanCallback callback, Context c) {
			this.callback = callback;
			this.c =c;
		}

		@Override
		public void run() {
			adapter.stopLeScan(callback);
		}


	}
	/**
	 * Does nothing below API 18, where the LE scan calls used here are unavailable. enable true
	 * starts a scan that a timer stops and broadcasts ACTION_BLE_SCAN_START. enable false stops
	 * the scan and broadcasts ACTION_BLE_SCAN_STOP.
	 */
	public void scanLeDevice(Context context,final boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Stopping needs the running scan's own callback. The top-level BleScanCallback connects
			// again through a bound service, so a gamepad connects again after a disconnect.
			BluetoothAdapter.LeScanCallback callback = enable || scanCallback == null
					? (scanCallback = new com.xj.gamesir.sdk.bluetooth.BleScanCallback(this)) : scanCallback;
			if (enable) {
				//提示新开发者：10s后自动停止搜索设备
				new Timer().schedule(new com.xj.gamesir.sdk.bluetooth.ScanStopTask(this, callback, context),10*1000);
				LogUtil.d("GamesirListener","autoConnectToBLE  --- startLeScan");
				adapter.startLeScan(callback);
				//发送一个扫描开始的广播
				context.sendBroadcast(new Intent("ACTION_BLE_SCAN_START"));

			} else {
				adapter.stopLeScan(callback);
				context.sendBroadcast(new Intent("ACTION_BLE_SCAN_STOP"));
			}
		}
	}



	/**
	 * Runs after the scan callback's bindService. It initializes the BLE service with context and
	 * connects to deviceAddress, so both must already be set.
	 */
	final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			//初始化蓝牙
			bluetoothService = ((BluetoothBLeService.LocalBinder)service).getBleService();
			if (!bluetoothService.initialize(context)) {
				Log.e("GamesirListener", "Unable to initialize Bluetooth");
			}else{
				Log.e("GamesirListener","connect to "+deviceAddress);
				bluetoothService.connect(deviceAddress);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

			bluetoothService = null;
		}
	};
	String deviceAddress;
	/**
	 * Set by the first matching scan result, so later results do not bind the service again.
	 */
	private boolean connectionPending = false;
	/**
	 * Callback of the latest scan started, kept so scanLeDevice(false) can stop that same scan.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback;

	private GamesirBTConnector btConnector;

	/**
	 * Reacts only to devices whose name passes the BLE check, and only to the first one while
	 * connectionPending is false.
	 */
	class BleScanCallback implements BluetoothAdapter.LeScanCallback {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();  //蓝牙名字
			String address = device.getAddress();  //MAC
			Log.d("GamesirListener","device: "+name+"  "+address);
			if(GamesirUtil.checkBleDeviceName(device.getName()))
				{
				if(connectionPending == false){
					connectionPending  = true;
					deviceAddress = address;
					LogUtil.e("GamesirListener","BLE device is found，then scanLeDevice(false), stop scanning");
					// GamesirService.context must already be set when a scan result arrives, because
					// stopping the scan and binding both use it.
					GamesirService.DEVICE_ADDRESS = deviceAddress;
					// The scan is stopped before binding, using the kept callback.
					scanLeDevice(GamesirService.context,false);
					Intent service = new Intent(GamesirService.context, BluetoothBLeService.class);
					boolean connectFlag = GamesirService.context.bindService(service,   serviceConnection, Context.BIND_AUTO_CREATE);
					if(connectFlag){
						LogUtil.e("GamesirListener","bindService  "+GamesirService.DEVICE_ADDRESS + " success");
					}else{
						LogUtil.e("GamesirListener","bindService " + GamesirService.DEVICE_ADDRESS + " fail");
						// A failed bind is tried once more, and that result is not checked.
						GamesirService.context.bindService(service,   serviceConnection, Context.BIND_AUTO_CREATE);
					}
				}else{
					LogUtil.e("GamesirListener","connectionPending = " + connectionPending);
				}
			}
		}

	}


	public void setBTConnector( GamesirBTConnector btConnector )
	{
		this.btConnector =  btConnector;
	}

	/**
	 * Whether the BLE service is bound; BleServiceConnection keeps it.
	 */
	public void setConnectState(boolean connectState) {
		this.connectState = connectState;
	}

	/**
	 * Cleared by ScanStopTask when a scan ends.
	 */
	public void setIsBleScanInProgress(boolean isBleScanInProgress) {
		this.isBleScanInProgress = isBleScanInProgress;
	}

	private boolean connectState = false;
	private boolean isBleScanInProgress = false;

	/**
	 * True after the SPP path starts, false after the HID path.
	 */
	public void setConnSPP(boolean connSPP) {
		this.connSPP = connSPP;
	}

	public void setDeviceName(String name)
	{
		adapter.setName(name);
	}

	public void setFoundDevice(FoundDevice foundDevice)
	{
		this.foundDevice = foundDevice;
	}

	public int startDiscovery()
	{
		return doDiscovery(false);
	}

	public boolean stopDiscovery()
	{
		doesBluetoothExist();
		return adapter.cancelDiscovery();
	}

	public boolean turnOffBluetooth()
	{
		return disableBluetooth(false);
	}

	public boolean turnOffBluetoothGracefully()
	{
		return disableBluetooth(true);
	}

	private boolean connSPP = false;

}
