/*
 * Counts tile downloads both in total and per URL, bumping each counter from the start, success
 * and error callbacks while holding the class lock. Entries for each URL are created on first use
 * by any of those callbacks. dumpEnvInfo logs a one-line summary of the global counters only when
 * the developer flag is set, deriving the in-progress figure from the other counts.
 */
package com.mapbox.old_mapboxsdk.util;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.util.HashMap;

public class TileDownloadsStats {

	public static HashMap<String,SingleTileStats> stats = new HashMap<String, SingleTileStats>();
	
	// global stats 
	private static int counterStarted = 0;
	private static int counterCompletedOk = 0;
	/**
	 * Error counts bucketed by completion phase, so only phases 0 to 3 are accepted.
	 */
	private static int[] counterCompletedErrors = new int[4];
	private static int counterCompletedError = 0;
	private static int counterCompletedTotalPngSize = 0;
	
	public static synchronized void onTileDownloadStarted(String url){
		counterStarted ++;
		
		SingleTileStats singleTileStats = getSingleTileStats(url);
		singleTileStats.counterStarted ++;

	}
	
	public static synchronized void onTileDownloadCompletedOk(String url, int pngSize){
		counterCompletedOk ++;
		counterCompletedTotalPngSize += pngSize;

		SingleTileStats singleTileStats = getSingleTileStats(url);
		singleTileStats.counterCompletedOk ++;
		singleTileStats.counterCompletedTotalPngSize += pngSize;

		flushStats();
	}
	
	public static synchronized void onTileDownloadCompletedError(String url, int phaseOfComplete){
		// A phase of 4 or more throws before any counter changes, leaving the totals untouched.
		if (phaseOfComplete >=counterCompletedErrors.length){
			throw new RuntimeException("(lastGoodPhase > counterCompletedErrors.length) ["
					+phaseOfComplete+" / "
					+counterCompletedErrors.length
					+"]");
		}
		
		counterCompletedErrors[phaseOfComplete]++;
		counterCompletedError++;
		
		SingleTileStats singleTileStats = getSingleTileStats(url);
		singleTileStats.counterCompletedError ++;
		flushStats();
	}
	
	
	/**
	 * Called only from the synchronized callbacks; the same class lock is re-entered, so lookup
	 * and insert happen atomically.
	 */
	private static synchronized SingleTileStats getSingleTileStats(String url) {
		SingleTileStats singleTileStats = stats.get(url);
		
		if (singleTileStats==null){
			singleTileStats = new SingleTileStats(url);
			stats.put(url, singleTileStats);
		}
		return singleTileStats;
	}
	
	
	public static void dumpEnvInfo(){
		if (!DevConstants.log_config_dumpTileDownloadsStats){
			return;
		}
		
		// Example: 10 started, 6 ok and 1 error give 3 still in progress.
		int counterInProgress = counterStarted - (counterCompletedOk+counterCompletedError);
		
		L.warn("[TileDownloadsStats]"
				+" started: "+counterStarted
				+", completed: "+counterCompletedOk
				+", size: "+ counterCompletedTotalPngSize
				+", errors: ["+counterCompletedErrors[0]+" / "+counterCompletedErrors[1]+" / "+counterCompletedErrors[2]+" / "+counterCompletedErrors[3]+"]"
				+" , in progress: " +counterInProgress
				+", diff urls: "+stats.size()
				);
	}
	
	
	public static void flushStats(){
	}
	
	
	
}
