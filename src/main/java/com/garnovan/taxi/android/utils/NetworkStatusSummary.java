/*
 * Immutable result of NetworkMonitorHelper.getNetworkStatus, holding one active-network type code
 * and two status codes, one for Wi-Fi and one for mobile, together with the int constants those
 * codes take.
 */
package com.garnovan.taxi.android.utils;

public class NetworkStatusSummary {
	
	private final int activeNetworkType;
	
	private final int wifiNetworkStatus;
	private final int mobileNetworkStatus;
	
	/**
	 * Active-type codes use 20 to 23 and status codes use 30 to 38 plus 99, so a code from one
	 * group cannot be mistaken for one from the other.
	 */
	public static final int ACTIVE_NETWORK_TYPE_NONE = 20;

	public static final int ACTIVE_NETWORK_TYPE_WIFI = 21;
	public static final int ACTIVE_NETWORK_TYPE_MOBILE = 22;
	public static final int ACTIVE_NETWORK_TYPE_UNKNOWN = 23;

	// 30 .. 39 - disabled, enabled, connected, more detailed connected details
	public static final int NETWORK_STATUS_DISABLED = 30;
	public static final int NETWORK_STATUS_ENABLED = 31;
	public static final int NETWORK_STATUS_CONNECTED = 32;
	public static final int NETWORK_STATUS_CONNECTING = 33;
	public static final int NETWORK_STATUS_SUSPENDED = 34;
	public static final int NETWORK_STATUS_BLOCKED = 35;
	public static final int NETWORK_STATUS_DISCONNECTED = 36;
	public static final int NETWORK_STATUS_DISCONNECTING = 37;
	public static final int NETWORK_STATUS_FAILED = 38;
	
	/**
	 * The fallback for null NetworkInfo, unrecognized detailed states and caught exceptions in the
	 * helper.
	 */
	public static final int NETWORK_STATUS_UNKNOWN = 99;
	
	
	/**
	 * Stores the three codes as given, with no range check.
	 */
	public NetworkStatusSummary(int activeNetworkType, int wifiNetworkStatus,
			int mobileNetworkStatus) {
		super();
		this.activeNetworkType = activeNetworkType;
		this.wifiNetworkStatus = wifiNetworkStatus;
		this.mobileNetworkStatus = mobileNetworkStatus;
	}

	public int getActiveNetworkType() {
		return activeNetworkType;
	}

	public int getWifiNetworkStatus() {
		return wifiNetworkStatus;
	}

	public int getMobileNetworkStatus() {
		return mobileNetworkStatus;
	}
	
	
}
