/*
 * Immutable pair of a status code and an opaque extra object; the status is usually one of the
 * four STATUS_ constants, but any int is accepted.
 */
package com.garnovan.taxi.android.lib.locator_v2;

public class LocSourceSettingsResult {

	public static final int STATUS_SETTINGS_OK                      = 3001;
	public static final int STATUS_RESOLUTION_REQUIRED              = 3002;
	public static final int STATUS_SETTINGS_CHANGE_UNAVAILABLE      = 3003;
	public static final int STATUS_UNKNOWN                          = 3004;

	
	public final int status;
	/**
	 * Stored with no type check and may be null, as in the STATUS_UNKNOWN default that the helper
	 * builds for a null report.
	 */
	public final Object xinfo;
	
	
	public LocSourceSettingsResult(int status, Object xinfo) {
		super();
		this.status = status;
		this.xinfo = xinfo;
	}
	
	
	@Override
	public String toString() {
		return "LocSourceSettingsResult [" + status + ", " + xinfo + "]";
	}

}
