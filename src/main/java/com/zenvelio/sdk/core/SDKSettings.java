package com.zenvelio.sdk.core;

import android.location.Location;

/**
 * The SDK's switches, set through AdService and read by each new ad request.
 */
public class SDKSettings {

	private static boolean debugMode = false;
	private static boolean locationEnabled = true;
	private static Location location = null;
	/**
	 * -1 sends the coordinates as they are.
	 */
	private static int locationDecimalDigits = -1;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public static boolean getLocationEnabled() {
		return locationEnabled;
	}

	public static Location getLocation() {
		return location;
	}

	public static void setLocation(Location value) {
		location = value;
	}

	public static int getLocationDecimalDigits() {
		return locationDecimalDigits;
	}
}
