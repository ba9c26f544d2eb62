/*
 * Holds process-wide gamepad SDK settings as static members: preference key names, a default JSON
 * list of known controllers, icon position codes and service base addresses, plus mutable flags
 * for HID support, connect-icon display and icon location that other classes read and the setters
 * change.
 */
package com.xj.gamesir.floatwindow;

public class Config {
	public static final String SDK_VERSION = "2";
	/**
	 * Starts false; FloatWindowBigView reads it through getSupportHID, and the HID cell can be
	 * recommended only when this and MyWindowManager.isHIDSupport are both true.
	 */
	private static boolean supportHID = false;
	public static final String GAMESIR_ISFIRST = "gamesir_isFirst";
	public static final String GAMESIR_LASTTIME = "gamesir_lastTime";
	public static final String GAMESIR_CONFIG = "gamesir_config";
	public static final String GAMESIR_GAMESIRLIST = "gamesir_gamesirlist";
	/**
	 * JSON array of controller entries, each with a driveName, a display keyName and vid/pid as
	 * hex strings; some driveNames repeat with different vid/pid pairs, and the pair 05ac/046f
	 * appears under two names.
	 */
	public static final String GAMESIR_GAMESIRLIST_DEFAULT = "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]";

	public static final String GAMESIR_SUPPORTHID = "gamesir_supportHID";
	public static final String GAMESIR_FORBIDDEN = "gamesir_forbidden";
	
	/**
	 * Codes 1 to 8 cover the four corners and the midpoints of the four edges; no code stands for
	 * the screen centre.
	 */
	public static final int ICON_LOCATION_TOP_LEFT=1;
	public static final int ICON_LOCATION_TOP_CENTER=2;
	public static final int ICON_LOCATION_TOP_RIGHT=3;
	public static final int ICON_LOCATION_CENTER_LEFT=4;
	public static final int ICON_LOCATION_CENTER_RIGHT=5;
	public static final int ICON_LOCATION_BOTTOM_LEFT=6;
	public static final int ICON_LOCATION_BOTTOM_CENTER=7;
	public static final int ICON_LOCATION_BOTTOM_RIGHT=8;//位置
	/**
	 * Public and non-final, so any class can reassign it; it defaults to 5, the middle of the
	 * right edge.
	 */
	public static int ICON_LOCATION=ICON_LOCATION_CENTER_RIGHT;

	public static boolean displayConnectIcon = true;

	public static final String SERVER_URL = "https://client.gamepad-service.example/clientapi/";
	public static final String SERVER_HELP_URL = "http://www.gamepad-service.example/help/sdk/";

	public static boolean getSupportHID() {
		return supportHID;
	}

	public static void setDisplayConnectIcon(boolean displayConnectIcon) {
		Config.displayConnectIcon = displayConnectIcon;
	}

	public static void setSupportHID(boolean supportHID) {
		Config.supportHID = supportHID;
	}

}
