/*
 * Keeps one process-wide Google Play services location client and forwards high-accuracy fused
 * location updates to a single registered listener. getGoogleAPIClientHelper creates the instance
 * and calls start, which builds the client and begins a reconnect loop on the UI thread. Every 5
 * seconds that loop calls connect, but only when Play services pass the check and the client is
 * neither connected nor connecting. Updates are requested in onConnected if a listener is already
 * set, or in setLocationListener if the client is already connected, so registration order does
 * not matter. Clearing the listener removes the updates, and the disconnect and failure callbacks
 * switch on rate-limited debug logging.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceSettingsListener;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;

/**
 * Supports:
 * 	- setLocationListener for GoogleApiClient.getLastLocation and FusedLocationApi.requestLocationUpdates
 *
 */
public class GoogleAPIClientHelper implements 
			com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
			com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener 
		{


	/**
	 * Set by a disconnect, a connection failure or a failed Play services check, and cleared in
	 * onConnected; while it is false, logd prints nothing.
	 */
	private static boolean logAfterDisconnect;
	
	
    /**
     * Supplies the id that tags log lines; the constructor is private and is called only from the
     * synchronized factory.
     */
    private static volatile int idCounter = 0;

    private static GoogleAPIClientHelper helper = null; 
    
    
    private final Context ctx;
    private volatile GoogleApiClient googleApiClient;
    
    private volatile long lastStartedTime;
    private volatile boolean isStartedOnce;
    private volatile int id;
    
	/**
	 * The exact listener object passed to requestLocationUpdates, kept so that
	 * stopMonitorForLocation can remove it after the listener field has been set to null.
	 */
	private LocationListener lastLocationListenerForLocationUpdates = null;

	private volatile LocationListenerEx listener = null;
	
	
	private volatile LocationSettingsRequest locationSettingsRequest;


	private int debugNo;
	private int debugNoCounter = 0;

    
    /**
     * The helper calls this overload only for the last known location, with source 12, which
     * ImplConstants lists as approx lkl; fused updates arrive through the inherited one-argument
     * method.
     */
    public static interface LocationListenerEx extends LocationListener {
		void onLocationChanged(Location location, int source);
    }
    
    
	/**
	 * Lazily creates and starts the single instance; later calls return it and ignore their
	 * Context, so the Context of the first caller is kept.
	 */
	public static synchronized GoogleAPIClientHelper getGoogleAPIClientHelper(Context ctx) {
		if (helper == null) {
			helper = new GoogleAPIClientHelper(ctx);
			helper.start();
		}
		return helper;
	}

    
	
    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    private GoogleAPIClientHelper(Context ctx) {
        super();
        this.ctx = ctx;
        
        id = idCounter++;
    }
    
	/** listeners/callers will get initial last known location if present */
	private volatile boolean sendLKLOnStart;
    /**
     * Takes effect on the next startMonitorForLocation, that is, on the next connect or the next
     * listener registration.
     */
    public void sendLKLOnStart(boolean aenabled) {
        this.sendLKLOnStart = aenabled;
    }


	/**
	 * Only setting a listener when none is set, or clearing one that is set, is allowed: a
	 * non-null listener over an existing one throws, and so does null when none is set. Requires
	 * start to have built the client first, because it calls googleApiClient.isConnected.
	 */
	public void setLocationListener(LocationListenerEx alistener) {
		if (alistener != null && listener != null) {
			throw new RuntimeException("(alistener != null && listener != null)");
		}
		if (alistener == null && listener == null) {
			throw new RuntimeException("(alistener == null && listener == null)");
		}
		this.listener = alistener;
		
        if (listener != null && googleApiClient.isConnected()) {

        	//this code runs if followers subscribe after onConnected event
        	
            startMonitorForLocation();
        }

        if (listener == null) {
            stopMonitorForLocation();
        }
	}
    

	/**
	 * Must run while the client is connected; a null or failed request status is only logged and
	 * is not retried.
	 */
	private void startMonitorForLocation() {
		LocationRequest locationRequest = buildLocationRequest();
		
		{
			PendingResult<Status> requestResult = 
					LocationServices.FusedLocationApi.requestLocationUpdates(
														googleApiClient, 
														locationRequest, 
														listener);

			lastLocationListenerForLocationUpdates = listener;
			
			requestResult.setResultCallback(new ResultCallback<Status>() {

				@Override
				public void onResult(Status status) {

					if (status == null) {
						L.warn("   [xprovid_p_" + id + "]  ->  onResult: " + status);
						
					} else if (!status.isSuccess()) {
						L.warn("   [xprovid_p_" + id + "]  ->  onResult: [" +
								"isSuccess: " 			+ status.isSuccess() +
								", isInterrupted: "		+ status.isInterrupted() +
								", isCanceled: "		+ status.isCanceled() +
								", getStatusCode: "		+ status.getStatusCode() +
								", getStatusMessage: " 	+ status.getStatusMessage() +
								"]"
						);
					}
				}
			});
		}
	
		
		if (sendLKLOnStart) {
			final Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			
			// The runnable reads listener again because setLocationListener(null) may have run in
			// between, and it drops a null last location.
			LocSourceUtils.postToUIThread(new Runnable() {
				@Override
				public void run() {
					if (loc != null && listener != null) {
						listener.onLocationChanged(loc, 12);
					}
				}
			});
		}
	}
    
    
	/**
	 * Does nothing if no updates were requested; errors from the removal are logged and swallowed,
	 * and the saved listener is cleared in either case.
	 */
	private void stopMonitorForLocation() {
		
		if (lastLocationListenerForLocationUpdates != null) {
			
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						googleApiClient, 
						lastLocationListenerForLocationUpdates);
			} catch (Throwable e) {
				L.warn("   ** xx in closeLocationClient - case 1", e);
			}
		
			lastLocationListenerForLocationUpdates = null;
		}
	}

    
    /**
     * A second call throws inside the try, so it is only logged and the existing client stays in
     * place.
     */
    public void start() {
    	try {
            {
            	if (isStartedOnce) {
            		throw new RuntimeException("GoogleAPIClientHelper.start - cannot start more then once");
            	}
            	isStartedOnce = true;
            	lastStartedTime = System.currentTimeMillis();;
            }
            
    		googleApiClient = (new GoogleApiClient.Builder(ctx))
    				.addConnectionCallbacks(this)
        	        .addOnConnectionFailedListener(this)
        	        .addApi(LocationServices.API)
        	        .build();
    		
            // check every 5 sec and connect if needed
            doReconnect();

    	
    	} catch (Throwable e) {
    		L.warn("x in GoogleAPIClientHelper.start", e);
    	}
	}
    
    
    /**
     * Always reschedules itself 5 seconds later on the UI thread, whatever the state. Example:
     * when the client is idle and Play services are available, the pass logs 202 and calls
     * connect; while the client is connecting or connected, the pass only logs 301 or 302.
     */
    private void doReconnect() {
    	boolean checkGooglePlayServices = LocSourceUtils.checkGooglePlayServices();
    	
    	String playServicesStatus1 = LocSourceUtils.playServicesStatusToString(LocSourceUtils.lastGooglePlayServicesStatus);
    	
    	boolean isConnecting = googleApiClient.isConnecting();
    	boolean isConnected = googleApiClient.isConnected();
    	String debugInfo1 = "(isConnecting: " + isConnecting + ", isConnected: " + isConnected + ", playServicesStatus: " + playServicesStatus1 + ")";
    	
    	// Turns on logging once when Play services are unavailable and the client is down, so
    	// later passes log 203.
    	if (!checkGooglePlayServices && !isConnected && !logAfterDisconnect) {
    		logAfterDisconnect = true;
        	logd(299, "** (!checkGooglePlayServices && !isConnected) - status: " + debugInfo1);
    	}
    	
    	if (isConnecting) {
    		logd(301, "** check - ignore301 - status: " + debugInfo1);
    		
    	} else if (isConnected) {
    		logd(302, "** check - ignore302 - status: " + debugInfo1);
    		
    	} else {
    		if (checkGooglePlayServices) {
        		logd(202, "** check - call googleApiClient.connect - status: " + debugInfo1);
    			googleApiClient.connect();
    			
    		} else {
        		logd(203, "** check - ignore22 - status: " + debugInfo1);
    		}
    	}
    	
		LocSourceUtils.postToUIThreadDelayed(new Runnable() {
			@Override
			public void run() {
				doReconnect();
			}
		}, 5 * 1000);
    }
    
    
    /**
     * Only logs; recovery relies on the next doReconnect pass calling connect again.
     */
    @Override
	public void onConnectionFailed(ConnectionResult cause) {
        L.warn("    ** onConnectionFailed - res: " + cause);
        
    	logAfterDisconnect = true;
    	logd(401, "*** onConnectionFailed - res: " + cause);
	}

    
	@Override
	public void onConnectionSuspended(int cause1) {
		logAfterDisconnect = true;
		logd(200, "** onConnectionSuspended - cause: " + LocSourceUtils.connectionSuspendedCauseToString(cause1));
	}

    

    @Override
    public void onConnected(Bundle connectionHint) {
    	try {
    		onConnectedImpl(connectionHint);
        } catch (Throwable e) {
        	L.warn("  ** x in GoogleAPIClientHelper.onConnected", e);
        }
    }
    
    
    /**
     * Resetting debugNo to -1 makes the first number logged after a future disconnect start with a
     * fresh counter; logging is switched off until then.
     */
    private void onConnectedImpl(Bundle connectionHint) {

    	logd(211, "** onConnected");
    	
    	logAfterDisconnect = false;
    	debugNo = -1;
    	
        if (this.listener != null) {
            startMonitorForLocation();
        }
	}

	
	/**
	 * Delivers a result at most once: a null result becomes STATUS_UNKNOWN, and the listener is
	 * cleared after the call, so a second report only logs a warning.
	 */
	private void reportSourceSettingsResult(LocSourceSettingsResult ares) {
		
		if (ares == null) {
			ares = new LocSourceSettingsResult(LocSourceSettingsResult.STATUS_UNKNOWN, null);
		}
		
		if (sourceSettingsListener == null) {
			L.warn("    ** (sourceSettingsListener == null)", new Throwable());
			return;
		}
		
		sourceSettingsListener.onSettingsResolved(ares);
		sourceSettingsListener = null;
	}
    
    
    private ILocSourceSettingsListener sourceSettingsListener;
    
    
	/**
	 * High accuracy with a nominal 5 s interval, while accepting updates as often as every 1 s
	 * when they are available.
	 */
	public static LocationRequest buildLocationRequest() {
		return LocationRequest
				.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(5 * 1000)
				.setFastestInterval(1 * 1000)
				;
	}
    

	/** logs only after a disconnect; repeated messages with the same number are limited */
	private void logd(int adebugNo, String asttr) {
		// Example: six calls in a row with 301 log counters 0 to 5; the seventh finds the counter
		// at 6 and is dropped until a different number resets the counter to 0.
		if (!logAfterDisconnect) return;
		
        if (debugNo == adebugNo && debugNoCounter > 5) {
            return;
        }

        if (debugNo != adebugNo) {
        	debugNoCounter = 0;
        }
        debugNo = adebugNo;
        
        L.warn("   [yprovid_p_" + id + "] " + asttr + " (counter: " + debugNoCounter + ")");

        debugNoCounter++;
	}
    
}
