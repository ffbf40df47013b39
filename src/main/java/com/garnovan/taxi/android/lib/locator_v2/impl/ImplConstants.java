/*
 * Holds static version settings for the location module. getExModuleVisualVersionInfo joins a
 * fixed label, the module version code, the app version, the literal 124 and the publisher code
 * with " / " separators.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;

/*
 * 11 / approx dl
 * 12 / approx lkl
 * 
 * 21 / def
 * 22 / gplay
 * 23 / android
 * 
 * 31 / def
 * 32 / cell
 * 33 / wifi
 * 34 / gps
 * 35 / fused
 * 36 / unknown
 */
class ImplConstants {

	public static int env_version_code_ILocSourceProvider = 14;
	
	
	public static boolean disableNmeaParser = true;
	
	public static int getExModuleVersionCode() {
		return ImplConstants.env_version_code_ILocSourceProvider;
	}
	

	public static String getExModuleVisualVersionInfo() {
		return "def" + " / " + getExModuleVersionCode() +
				" / " + DevConstants.env_app_version +
				" / " + 124 +
				" / " + DevConstants.env_app_publisher_code;
	}

}
