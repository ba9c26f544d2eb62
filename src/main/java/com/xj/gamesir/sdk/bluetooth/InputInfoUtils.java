/*
 * Reads the kernel's input device listing once, at construction, and turns each block into a
 * DeviceInfo stored in a map by deviceId. The raw text is kept as well. Blocks are runs of key
 * lines ended by a short line: each key line sets one field on the block's DeviceInfo, and the
 * block is stored when it ends. The list methods keep only devices with ABS data plus an MSC value
 * or the hci flag, and split them into Bluetooth or USB by the Sysfs path. getDeviceInfo matches
 * by vendor and product on API 19 and later, and by map key before that.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.os.Build;
import android.view.InputDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InputInfoUtils {
	/**
	 * Raw map whose keys are the boxed Integer deviceIds and whose values are DeviceInfo objects.
	 */
	private HashMap deviceMap;
	private String allInfoText;

	public InputInfoUtils()
	{
		deviceMap = new HashMap(); 
		// Parsing happens only here, so devices added or removed later are not seen until a new
		// instance is made.
		allInfoText=readDeviceInfo();
	}
	
	private String readDeviceInfo() {
		// Collects every line read, each ended with a newline. If an IOException stops the read,
		// the text read so far is still returned.
		StringBuffer all = new StringBuffer("");
		try {
			Runtime runtime = Runtime.getRuntime();
			// 得到输入设备信息
			Process proc = runtime.exec("cat /proc/bus/input/devices");
			InputStreamReader isr = new InputStreamReader(proc.getInputStream(), "utf8");
			BufferedReader br = new BufferedReader(isr);
			String line;
			// Gathers the fields of the current block until the ending line arrives.
			DeviceInfo newdev =new DeviceInfo();
			while ((line = br.readLine()) != null) {
				all.append(line+"\n");
				// A line shorter than 2 characters ends a block. A block is stored only if such a
				// line follows it.
				if (line.length() < 2) {
					// A block with exactly this name and an LED value set is dropped and not
					// stored.
					if (newdev.getName().equals("Usb Joystick Usb Joystick")&&newdev.getLED()!=-1) {
						newdev = new DeviceInfo();
						continue;
					}
					// num is one more than the number of stored devices that already have this
					// name. For example, the second device with a given name gets 2.
					int num=1;
					for (Object key : deviceMap.keySet()) {
						if(((DeviceInfo) deviceMap.get(key)).getName().equals(newdev.getName()))
						{
							num++;
						}
					}
					newdev.setNum(num);
					// A block whose deviceId is still -1 is not stored.
					if(newdev.getDeviceId()!=-1)
					{
						deviceMap.put(newdev.getDeviceId(), newdev);
					}
					
					// A fresh object is needed so the next block does not inherit fields from this
					// one.
					newdev = new DeviceInfo();
					
				} else {
					// The branches are tested in order and only the first match runs, so each line
					// sets at most one field.
					if(line.indexOf("Bus=")!=-1)
					{
						// The tokens after ": " are parsed as hex. For example, "Bus=0003
						// Vendor=1234 Product=00ff Version=0001" gives bus 3, vendor 4660, product
						// 255 and version 1.
						String[] id = line.split(": ");
						
						String[] idChild = (id)[1].split(" ");						
						if(idChild.length>0)
						{
							final int idINT = Integer.valueOf(idChild[0].split("=")[1], 16).intValue();
							newdev.setBus(idINT);
						}
						if(idChild.length>1)
						{
							final int vendor = Integer.valueOf(idChild[1].split("=")[1], 16)
									.intValue();
							newdev.setVendor(vendor);
						}
						if(idChild.length>2)
						{
							final int product = Integer.valueOf(idChild[2].split("=")[1], 16)
									.intValue();
							newdev.setProduct(product);
						}
						if(idChild.length>3)
						{
							final int version = Integer.valueOf(idChild[3].split("=")[1], 16)
									.intValue();
							newdev.setVersion(version);
						}
						
					}
					//查找Name
					else if(line.indexOf("Name=")!=-1)
					{
						try{
							// Takes the text between the first pair of double quotes; if there is
							// no quote, the catch leaves the name unchanged.
							String name=line.split("\"")[1];
							newdev.setName(name);
						}
						catch (Exception e) {
						}
						
					}
					//查找Phys
					else if(line.indexOf("Phys=")!=-1)
					{
						try{
							// Takes the text after the first '=' and up to any second '='.
							String phys=line.split("=")[1];
							newdev.setPhys(phys);
						}
						catch (Exception e) {
						}
					}
					//查找Sysfs
					else if(line.indexOf("Sysfs=")!=-1)
					{
						try{
							// Takes the digits after the last "/input", so ".../input/input7"
							// gives 7 and a deviceId of 8. A path containing neither "usb" nor
							// "bluetooth" leaves the device type unset.
							String sysfsId=line.substring(line.lastIndexOf("/input")+6);
							newdev.setDeviceId(Integer.valueOf(sysfsId).intValue()+1);
							if(line.indexOf("usb") != -1){
								newdev.setDeviceType(USB);
							}else if(line.indexOf("bluetooth") != -1){
								newdev.setDeviceType(BT);
							}
							
							if(line.toLowerCase().indexOf("hci")!=-1)
								newdev.setishcidev(true);
						}
						catch (Exception e) {
						}
							
					}
					//查找Uniq
					else if(line.indexOf("Uniq=")!=-1)
					{
						try{
							String uniq=line.split("=")[1];
							newdev.setUniq(uniq);
						}
						catch (Exception e) {
						}
					}
					//查找Handlers
					else if(line.indexOf("Handlers=")!=-1)
					{
						try{
							// Java's split drops trailing empty strings, so "Handlers=event3 js0 "
							// gives ["event3", "js0"].
							String[] handlers=(line.split("=")[1]).split(" ");
							newdev.setHandlers(handlers);
						}
						catch (Exception e) {
						}
					}
					//查找PROP
					else if(line.indexOf("PROP=")!=-1)
					{
						try{
							// Parsed as decimal, unlike LED. A value that fails to parse leaves
							// the field as it was.
							final int EV=Integer.valueOf(line.split("=")[1]);							
							newdev.setPROP(EV);
						}
						catch (Exception e) {
						}
					}
					//查找EV
					else if(line.indexOf("EV=")!=-1)
					{
						try{
							String EV=line.split("=")[1];
							
							newdev.setEV(EV);
						}
						catch (Exception e) {
						}
					}
					//查找KEY
					else if(line.indexOf("KEY=")!=-1)
					{
						try{
							// KEY and ABS stay as arrays of space-separated words rather than
							// numbers.
							String [] KEY=(line.split("=")[1]).split(" ");
							
							newdev.setKEY(KEY);
						}
						catch (Exception e) {
						}
					}
					//查找REL
					else if(line.indexOf("REL=")!=-1)
					{
						try{
							final int rel=Integer.valueOf(line.split("=")[1]);						
							newdev.setREL(rel);
						}
						catch (Exception e) {
						}
					}
					//查找ABS
					else if(line.indexOf("ABS=")!=-1)
					{
						try{
							String abs=line.split("=")[1];
							String[] arrABS = (abs.split(" "));
							newdev.setABS(arrABS);
						}
						catch (Exception e) {
						}
						
					}
					//查找MSC
					else if(line.indexOf("MSC=")!=-1)
					{
						try{
							// Parsed as decimal. getInputDeviceList treats an MSC of -1 as unset.
							final int msc=Integer.valueOf(line.split("=")[1]);							
							newdev.setMSC(msc);
						}
						catch (Exception e) {
						}
						
					}
					//查找LED
					else if(line.indexOf("LED=")!=-1)
					{
						try{
							// Parsed as hex, and the value is what the LED check at the block end
							// tests against -1.
							final int led=Integer.valueOf(line.split("=")[1],16);						
							newdev.setLED(led);
						}
						catch (Exception e) {
						}
					}

				}
			}
			br.close();
			proc.destroy();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return all.toString();

	}
	/**
	 * On API 19 and later the first map entry whose vendor and product match wins. The map's order
	 * is not defined, so with two devices of the same model either one may be returned.
	 */
	public DeviceInfo getDeviceInfo(int deviceId){
		// API 19 起按产品ID和厂商ID匹配设备
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
			// A device that has gone has no InputDevice and no info.
			InputDevice device = InputDevice.getDevice(deviceId);
			if (device == null) {
				return null;
			}
			int id=device.getProductId();
			int vid=device.getVendorId();
			for (Object key : deviceMap.keySet()) {
				if (id == ((DeviceInfo) deviceMap.get(key)).getProduct()&&vid==((DeviceInfo) deviceMap.get(key)).getVendor()) {
					return (DeviceInfo) deviceMap.get(key);
				}
			}
		}else{
			if (deviceMap.containsKey(deviceId)) {
				return (DeviceInfo) deviceMap.get(deviceId);
			}
		}
		
		return null;
	}
	
	public String getallinfoText(){
		return allInfoText;
	}
	public int getInputDeviceCount()
	{
		return getInputDeviceList().size();
	}
	/**
	 * A device is kept if it has ABS data and either an MSC value or the hci flag. The order
	 * follows the HashMap.
	 */
	public List getInputDeviceList() {
		Iterator iter = deviceMap.keySet().iterator();
		List<DeviceInfo> AllList = new ArrayList<DeviceInfo>();
		while (iter.hasNext()) {
			Object key = iter.next();
			if(((DeviceInfo) deviceMap.get(key)).getMSC() !=-1&&((DeviceInfo) deviceMap.get(key)).getABS()!=null)
				AllList.add((DeviceInfo) deviceMap.get(key));
            else if (((DeviceInfo) deviceMap.get(key)).getishcidev()&& ((DeviceInfo) deviceMap.get(key)).getABS()!=null)
                AllList.add((DeviceInfo) deviceMap.get(key));
		}
		
			return AllList;
		
	}
	
	/**
	 * An id that is not in the map returns "unKnown" rather than null.
	 */
	public String getDeviceName(int deviceId) {
		String deviceName = "";
		if (deviceMap.containsKey(deviceId)) {
			deviceName = ((DeviceInfo) deviceMap.get(deviceId)).getName();
		} else {
			deviceName = "unKnown";
		}
		return deviceName;
	}

	/**
	 * 手柄设备是否不在映射表里
	 */
	public boolean isNotFoundDevice(int deviceId) {
		return !deviceMap.containsKey(deviceId);
	}
	
	public int getBTInputDeviceCount()
	{
		return getBTInputDeviceList().size();
	}
	
	public int getUSBInputDeviceCount()
	{
		return getUSBInputDeviceList().size();
	}
	
	/**
	 * Built from the filtered list, so a Bluetooth device without ABS data never appears here.
	 */
	public List getBTInputDeviceList(){
		List btDevicesList = new ArrayList();
		List InputDeviceList = getInputDeviceList();
		for(DeviceInfo dev : (List<DeviceInfo>)InputDeviceList){
			if(dev.getDeviceType().equals(BT)){
				btDevicesList.add(dev);
			}
		}
		return btDevicesList;
	}
	
	public List getUSBInputDeviceList(){
		List usbDevicesList = new ArrayList();
		List InputDeviceList = getInputDeviceList();
		for(DeviceInfo dev : (List<DeviceInfo>)InputDeviceList){
			if(dev.getDeviceType().equals(USB)){
				usbDevicesList.add(dev);
			}
		}
		return usbDevicesList;
	}
	/**
	 * These strings are the values the Sysfs branch stores as the device type, and the BT and USB
	 * lists compare against them.
	 */
	public static final String USB = "USB";
	public static final String BT = "BlueTooth";
	public static String imsi = "001010000000000";
	public static String p = "0";
	public static String keyword = "电话";
	public static String tranlateKeyword = "%E7%94%B5%E8%AF%9D";
}
