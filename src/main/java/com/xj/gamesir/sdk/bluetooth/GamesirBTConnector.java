/*
 * Connects to a classic Bluetooth gamepad over RFCOMM on the AsyncTask's background thread. Once
 * connected, it passes the socket's input stream to a GamesirDataParser thread, broadcasts
 * ACTION_SPP_CONNECTED and records the MAC in BluetoothInstance. Failed attempts are retried up to
 * three times before discovery is forced, and BluetoothInstance.forceDiscovery can cut this short
 * through stopRetryConnect. closeConnectionWithHost undoes this: it stops the parser, closes the
 * socket, broadcasts ACTION_SPP_DISCONNECTED and frees the device's gamepad slot. Hidden socket
 * factories are reached through reflection.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * AsyncTask that opens an RFCOMM socket to the device and starts a GamesirDataParser thread on its
 * input stream. Each connector keeps its own socket and dataParser; connected is static and shared
 * by every connector.
 */
public class GamesirBTConnector extends AsyncTask<Void, Void, Void>{

	public final static int HIDP_CONTROL_CHANNEL = 0x0011;
	/**
	 * Resolved once at class load. getMethod finds only public methods, and any lookup failure
	 * leaves null, which the matching create method reports as NoSuchMethodException.
	 */
	private final static Method insecureRfcommMethod = findMethod(BluetoothDevice.class, "createInsecureRfcommSocket", int.class);
	private BluetoothSocket socket;
	public static final int HIDP_INTERRUPT_CHANNEL = 0x0013;
	private final static Method rfcommMethod = findMethod(BluetoothDevice.class, "createRfcommSocket", int.class);
	/**
	 * A non-public constructor, opened with setAccessible; null when the platform lacks it.
	 */
	private final static Constructor l2capConstructor = findConstructor(BluetoothSocket.class, int.class, int.class, boolean.class, boolean.class, BluetoothDevice.class, int.class, ParcelUuid.class);
	private final BluetoothDevice bluetoothDevice;
	private UUID uuid;
	private FoundDevice foundDevice;
	private GamesirDataParser  dataParser;

	public OutputStream outputStream;
	/**
	 * Static, so one connector's close clears it for every connector.
	 */
	private static boolean connected = false;

	/**
	 * Counts failures since the last success or give-up; a count above 3 ends the retry loop.
	 */
	private int retryCount = 0 ;
	private Context context;
	/**
	 * Checked only in doInBackground, before the first attempt.
	 */
	private boolean terminated = false;


	public GamesirBTConnector(FoundDevice foundDevice, String uuid,  Context context)
	{
		this.foundDevice = foundDevice;
		this.bluetoothDevice = foundDevice.getBluetoothDevice();
		this.uuid = UUID.fromString(uuid);
		this.context =  context;
	}

	/**
	 * Swallows every lookup or access failure and returns null.
	 */
	private static Constructor findConstructor(Class clazz, Class<?>... parameterTypes) {
		try {
			Constructor ctor = clazz.getDeclaredConstructor(parameterTypes);
			if (!ctor.isAccessible())
				ctor.setAccessible(true);
			return ctor;
		} catch (Exception e) {
		}

		return null;
	}

	private static Method findMethod(Class clazz, String method, Class<?>... parameterTypes) {
		Method result = null;
		try {
			result = clazz.getMethod(method, parameterTypes);
		} catch (Exception e) {
		}
		return result;
	}
	public static boolean isConnected(){
		return connected;
	}
	/**
	 * A null argument fails when it is unboxed.
	 */
	public static void setConnected(Boolean isConnected ){
		connected = isConnected;
	}
	
	/**
	 * Does nothing below API 7 (ECLAIR_MR1). Retries are recursive on the same thread: failures
	 * one to three each call again, so one call makes at most four attempts. The fourth failure
	 * forces discovery if no connection is flagged, then resets retryCount.
	 */
	protected void L2cap_spp_connect_process()
	{
	    Log.e("GamesirListener","L2cap_spp_connect_process  id = " + Thread.currentThread().getId());
		 int oSVersion = Build.VERSION.SDK_INT;
		 
		 try {
			 
			 if(oSVersion>=Build.VERSION_CODES.ECLAIR_MR1)
			 {
				   socket =  bluetoothDevice.createRfcommSocketToServiceRecord(this.uuid);
		           try {
		        	   // If the service-record connect fails, the socket is closed and channel 1
		        	   // is tried through the reflected createRfcommSocket; a failure there goes
		        	   // to the outer catch.
		        	   socket.connect();
		           } catch (Exception e) {
		        	    socket.close();
		        	    socket =  createRfcommSocket(1);
			            socket.connect();
		           }
		           
		           // The first connected device stays the singleton's FoundDevice; later ones do
		           // not replace it.
		           if(BluetoothInstance.getInstance().getFoundDevice() == null){
		        	   BluetoothInstance.getInstance().setFoundDevice(foundDevice);
 		           }
		           
					// Failures from here on are swallowed, so a socket that connected but whose
					// parser setup failed is neither retried nor recorded as connected.
					try {
						dataParser = new GamesirDataParser(foundDevice.getBluetoothDevice(), socket.getInputStream(), context);
					  //开启一个线程来运行dataParser runnable 
					  new Thread(dataParser).start();
					
					  LogUtil.d("GamesirListener","3--> GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_CONNECTED");
					  Intent intent = new Intent();
					  intent.setAction("ACTION_SPP_CONNECTED");
					  intent.putExtra(BluetoothDevice.EXTRA_DEVICE, foundDevice.getBluetoothDevice());
					  context.sendBroadcast(intent);
					  
					  BluetoothInstance.getInstance().putDeviceToConnectedDevice(foundDevice.getBluetoothDevice().getAddress());
					} catch (Exception e) {
										
					}
					retryCount = 0;
			 }
			 
			
		} catch (Exception e) {
		
			e.printStackTrace();
			// The failed socket is closed before the next attempt opens another.
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException closeError) {
			}
			retryCount++;
			if(retryCount<=3)
			{
				Log.e("GamesirListener", "retry --> "+retryCount+"  connect error  \t" + e.toString() + "  Threadid = " + Thread.currentThread().getId());
				L2cap_spp_connect_process();
			}else
			{
				if(!connected)
				{
					//启动discovery
					BluetoothInstance.getInstance().forceDiscovery();
				}
				retryCount = 0;
			}
		
		}
	}

	/**
	 * The input stream's hash is taken before closing, because it is passed to
	 * removeDeviceFromConnectedDevice to find the gamepad slot. It stays 0 when there is no socket
	 * or the stream cannot be read.
	 */
	public void closeConnectionWithHost(){
		int hashCode = 0;
		if(null!=dataParser) {
			dataParser.terminateStopDriver();
		}
		try {
			if(socket != null )
			{
				hashCode =	socket.getInputStream().hashCode();
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
		try {
			if(socket != null )
			{ 
				socket.close();  
				setConnected(false);
			}
		} catch (IOException e) {
			Log.e("GamesirListener","closeConnectionWithHost " + e.toString());
		}finally{
			Log.e("GamesirListener","dis--> 3 --> GamesirBTConnector SEND BroadcastReceiver ACTION_SPP_DISCONNECTED");
			Intent disintent = new Intent();
			disintent.setAction("ACTION_SPP_DISCONNECTED");
			disintent.putExtra(BluetoothDevice.EXTRA_DEVICE, foundDevice.getBluetoothDevice());
			context.sendBroadcast(disintent);
			BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(foundDevice.getBluetoothDevice().getAddress(), hashCode);
		}
	}



	/**
	 * Builds an L2CAP socket through the hidden BluetoothSocket constructor. It differs from
	 * createL2capSocket only in passing false for both boolean arguments instead of true.
	 */
	public BluetoothSocket createInsecureL2capSocket(int channel) throws Exception {
		if (l2capConstructor == null)
			throw new NoSuchMethodException("new BluetoothSocket");
		try {
			return (BluetoothSocket) l2capConstructor.newInstance(BluetoothSocket.TYPE_L2CAP, -1, false, false, bluetoothDevice, channel, null);
		} catch (InvocationTargetException e) {
			// Rethrows the underlying Exception so callers see the real failure; a cause that is
			// an Error stays wrapped.
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			else
				throw e;
		}
	}

	/**
	 * Same as createRfcommSocket, but through the reflected createInsecureRfcommSocket.
	 */
	public BluetoothSocket createInsecureRfcommSocket(int channel) throws Exception {
		if (insecureRfcommMethod == null)
			throw new NoSuchMethodException("createInsecureRfcommSocket");
		try {
			return (BluetoothSocket) insecureRfcommMethod.invoke(bluetoothDevice, channel);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			else
				throw e;
		}
	}


	public BluetoothSocket createL2capSocket(int channel) throws Exception {
		if (l2capConstructor == null)
			throw new NoSuchMethodException("new BluetoothSocket");
		try {
			return (BluetoothSocket) l2capConstructor.newInstance(BluetoothSocket.TYPE_L2CAP, -1, true, true, bluetoothDevice, channel, null);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			else
				throw e;
		}
	}

	//下面方法负责创建一个基于SPP协议的BluetoothSocket
	public BluetoothSocket createRfcommSocket(int channel) throws Exception {
		// channel is passed straight to the reflected call; L2cap_spp_connect_process uses 1.
		if (rfcommMethod == null)
			throw new NoSuchMethodException("createRfcommSocket");
		try {
			return (BluetoothSocket) rfcommMethod.invoke(bluetoothDevice, channel);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception) e.getCause();
			else
				throw e;
		}
	}


	@Override
	protected Void doInBackground(Void... params) {
		LogUtil.d("GamesirListener","GamesirBTConnector -->doInBackground() id = " + Thread.currentThread().getId()  );
		if(terminated ==false )
		{
			L2cap_spp_connect_process();
		}
		return null;
	}


	public BluetoothSocket getSocket()
	{
		return socket;
	}

	/**
	 * Setting 4 puts the count past the limit of 3. The next failure raises it to 5, so no retry
	 * follows and discovery may be forced instead.
	 */
	public void stopRetryConnect()
	{
		retryCount = 4;
	}

	/**
	 * Prevents a connect only if called before the task runs.
	 */
	public void terminateConnectionAttempts()
	{
		terminated = true;
	}




}
