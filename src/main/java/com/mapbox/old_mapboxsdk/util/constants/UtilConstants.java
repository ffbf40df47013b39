/*
 * Holds a runtime-settable global debug flag and a fixed GPS wait time.
 */
package com.mapbox.old_mapboxsdk.util.constants;

public class UtilConstants {

	public static boolean DEBUGMODE = false;
	public static final long GPS_WAIT_TIME = 20000;
	
	
	public static void setDebugMode(boolean debug){
		DEBUGMODE = debug;
	}
	
	
}
