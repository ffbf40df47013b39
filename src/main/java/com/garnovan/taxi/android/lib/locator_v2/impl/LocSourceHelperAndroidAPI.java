/*
 * Turns Android LocationManager updates into LocSourceBeanImpl beans and passes them to a
 * LocSourceProviderImpl. start() registers this object as the listener for the GPS and network
 * providers, and it can post each provider's last-known fix to the UI thread. Real updates enter
 * through onLocationChanged(Location) with type 13, and last-known fixes through
 * onLocationChangedLKL with type 12. Both reach the private onLocationChanged(loc, locType), which
 * builds curLsb, filters it by DevConstants flags and forwards it. An instance runs through start
 * and stop once only, and provider failures are logged along with a dump of provider state.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.util.List;

/**
 * LocSourceHelperAndroidAPI - This class implements Loc Source via Android API (via LocationManager)
 */
public class LocSourceHelperAndroidAPI implements LocationListener {

    /**
     * Gets accepted beans and provider enable/disable events; when null, fixes are still built and
     * filtered but nothing is forwarded.
     */
    private LocSourceProviderImpl locSourceListener;
    private Context ctx;
    private LocationManager locationManager;

    /**
     * Construction registers nothing; start() must be called. sendLastKnownLocation decides
     * whether start() posts the providers' cached fixes.
     */
    public LocSourceHelperAndroidAPI(Context ctx, LocSourceProviderImpl locSourceListener, boolean sendLastKnownLocation) {
        this.ctx = ctx;
        this.locSourceListener = locSourceListener;
        this.sendLKLOnStart = sendLastKnownLocation;

        // Each instance takes the next value of the static idCounter, which shows up in the
        // provider-event log lines.
        id = idCounter++;
        if (id < 0)
            L.log("[provid_a_" + id + "] new");

        // Seeds curLsb with the default coordinates so it is non-null before any fix arrives.
        curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude, DevConstants.defStartLongitude);
    }

    /**
     * isStartedOnce is never cleared, so once an instance has stopped it cannot start again; a
     * second start() is rejected and logged, and a new instance is needed.
     */
    private boolean isStartedOnce;
    private boolean isWorking;
    private boolean sendLKLOnStart;
	private int id;

	public void start() {
		// Every exception, including the precondition RuntimeExceptions below, is caught by the
		// outer catch and logged, so start() never throws to its caller.
		try {
            // preconditions
            if (isWorking)
                throw new RuntimeException("LocSourceHelperAndroidAPI.start - already working");
            if (isStartedOnce)
                throw new RuntimeException("LocSourceHelperAndroidAPI.start - cannot start more then once");

            // Both flags are set before any registration, so callbacks that arrive during
            // registration already pass the isWorking check.
            isStartedOnce = true;
            isWorking = true;

            // Used by the delays of scenarios 4 and 24 and by the elapsed-time value in the
            // provider-event logs.
            lastStartedTime = System.currentTimeMillis();

            // Kept in a field because stop() and the diagnostic dump need the same manager.
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // now, starting the sensors

            boolean isGPSProviderSupported = true;
            // The flag starts out true, so if getProvider itself throws, the failure is logged as
            // unexpected with its stack trace and the last-known lookup below is still attempted.
            try {
                isGPSProviderSupported = null != locationManager.getProvider(LocationManager.GPS_PROVIDER);
                // Updates are requested no more often than every 1000 ms and 1 metre, and they are
                // delivered to this listener.
                if (isGPSProviderSupported)
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            } catch (Throwable x) {
                // on some devices or Android issues we may have exception here
                // if provider is really supported, then it's bad issue :(
                if (!isGPSProviderSupported)
                    L.warn("xx [expected] in locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER) - x: " + x);
                else
                    L.warn("     xx in locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER)", x);

                // Logs every provider and its enabled state to help diagnose the failure.
                dumpAllProviders();
            }

            // Handled the same way as GPS, and on its own, so a GPS failure never stops network
            // registration.
            boolean isNetworkProviderSupported = true;
            try {
                isNetworkProviderSupported = null != locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                if (isNetworkProviderSupported)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            } catch (Throwable x) {
                // on some devices or Android issues we may have exception here
                // if provider is really supported, then it's bad issue :(
                if (!isNetworkProviderSupported)
                    L.warn("xx [expected] in locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER) - x: " + x);
                else
                    L.warn("      xx in locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER) - x: ", x);

                dumpAllProviders();
            }

            // Warns when at least one of the two providers is missing; start() carries on with
            // whichever one exists.
            if (!isGPSProviderSupported || !isNetworkProviderSupported)
                L.warn(" * [zLocSourceHelperAndroidAPI] limited location providers support: [isGPSProviderSupported: " + isGPSProviderSupported + ", isNetworkProviderSupported: " + isNetworkProviderSupported + "]");

            // Cached fixes are read only for providers that were found, and each read has its own
            // try, so one failure doesn't block the other.
            Location lastKnownLocationFromGPS = null;
            if (isGPSProviderSupported) {
                try {
                    lastKnownLocationFromGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Throwable x) {
                    L.warn("x in locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)", x);
                    dumpAllProviders();
                }
            }
            Location lastKnownLocationFromNetwork = null;
            if (isNetworkProviderSupported) {
                try {
                    lastKnownLocationFromNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Throwable x) {
                    L.warn("x in locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)", x);
                    dumpAllProviders();
                }
            }
            // Final copies, so the anonymous Runnable can capture them.
            final Location lastGpsLocation = lastKnownLocationFromGPS;
            final Location lastNetworkLocation = lastKnownLocationFromNetwork;

            if (sendLKLOnStart) {
                // Posting puts the cached fixes through the same main-thread path as live updates.
                // GPS goes first and network second, so when both arrive undelayed and both pass,
                // the network fix is the one left in curLsb.
                LocSourceUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != lastGpsLocation)
                            onLocationChangedLKL(lastGpsLocation);
                        if (null != lastNetworkLocation)
                            onLocationChangedLKL(lastNetworkLocation);
                    }
                });
            }
        } catch (Throwable x) {
            // Catches both the precondition violations and any failure in setup.
            L.warn("x in LocSourceHelperAndroidAPI.start", x);
        }
	}

    // 12 - last known location
    private void onLocationChangedLKL(final Location loc) {
        // In scenario 3 last-known fixes are delivered 5000 ms later, and in scenario 23 20000 ms
        // later. A delayed fix still meets the isWorking check, so it is dropped if stop() runs
        // first.
        if (DevConstants.dummyDiscoveryScenario == 3) {
            LocSourceUtils.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(loc, 12);
                }
            }, 5000);
            return;
        }
        if (DevConstants.dummyDiscoveryScenario == 23) {
            LocSourceUtils.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(loc, 12);
                }
            }, 20000);
            return;
        }
        onLocationChanged(loc, 12);
    }

    /**
     * Stopping twice, or before start, throws inside the try, and the exception is only logged.
     */
    public void stop() {
        try {
            // preconditions
            if (!isWorking)
                throw new RuntimeException("LocSourceHelperAndroidAPI.stop - not working");

            // Cleared first, so any callbacks or posted runnables still pending return early.
            isWorking = false;

            // Unregisters both providers with one call, since the same listener was used for each.
            locationManager.removeUpdates(this);
            // After this, isProviderOnlineDebug reports "(locationManager == null)".
            locationManager = null;
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperAndroidAPI.stop", x);
        }
    }

    /**
     * Set in start(). Stays 0 before start, so the elapsed times logged then are since the epoch.
     */
    private long lastStartedTime;

	@Override
	public void onLocationChanged(Location loc) {
        // simulating firmware behaviour
        if (DevConstants.dummyDiscoveryScenario == 4) {
            // Scenario 4 drops real updates for the first 7000 ms after start. A fix at 6999 ms is
            // discarded and one at 7000 ms goes through; scenario 24 does the same up to 25000 ms.
            if (System.currentTimeMillis() - lastStartedTime < 7000)
                return;
        }
        if (DevConstants.dummyDiscoveryScenario == 24) {
            if (System.currentTimeMillis() - lastStartedTime < 25000)
                return;
        }
        // 13 - real location update
        onLocationChanged(loc, 13);
    }

    /**
     * The most recently built bean. It is replaced before filtering, so it may hold a fix that was
     * never forwarded.
     */
    private LocSourceBeanImpl curLsb;

    /**
     * Common path for both fix types: isWorking gate, thread check, scenario filters, bean
     * construction, source filters, then forwarding.
     */
    private void onLocationChanged(Location loc, int locType) {
        // events may come after we stopped
        if (!isWorking)
            return;

        // Not caught here, so the RuntimeException reaches whatever delivered the fix: the
        // platform callback or the posted runnable.
        if (!LocSourceUtils.isMainUIThread()) // sanity check - let's believe on this, we'll see at runtime
            throw new RuntimeException("LocSourceHelperAndroidAPI.onLocationChanged - (!isMainUIThread())");

        // debugging consistency
        if (DevConstants.dummyDiscoveryScenario == 1)
            return;
        // Scenario 1 has already dropped everything. Scenarios 2, 3 and 23 let only last-known
        // fixes (12) through.
        if (DevConstants.dummyDiscoveryScenario == 2 && locType != 12)
            return;
        if (DevConstants.dummyDiscoveryScenario == 3 && locType != 12)
            return;
        if (DevConstants.dummyDiscoveryScenario == 23 && locType != 12)
            return;

        // Takes the coordinates from the fix, or the dummy pair when useDummyLocation is set. loc,
        // the code 23 and locType are then passed to fillLocDetails, and getLocSource is read only
        // after that call.
        curLsb = new LocSourceBeanImpl(loc.getLatitude(), loc.getLongitude());
        if (DevConstants.useDummyLocation)
            curLsb = new LocSourceBeanImpl(DevConstants.dummyLocationLatitude, DevConstants.dummyLocationLongitude);
        LocSourceUtils.fillLocDetails(curLsb, loc, 23, locType);

        // sub-provider sources: network (32, 33) and GPS (34)
        boolean isSubProvidersOk = false;
        // Starts false, so any source other than 32, 33 or 34 is rejected. For example, source 34
        // passes only while ignoreLocSourceAndroidApiGPS is false.
        if (!DevConstants.ignoreLocSourceAndroidApiNetwork && curLsb.getLocSource() == 32)
            isSubProvidersOk = true;
        if (!DevConstants.ignoreLocSourceAndroidApiNetwork && curLsb.getLocSource() == 33)
            isSubProvidersOk = true;
        if (!DevConstants.ignoreLocSourceAndroidApiGPS && curLsb.getLocSource() == 34)
            isSubProvidersOk = true;

        boolean isLocTypeOk = true;
        if (DevConstants.ignoreLocSourceLastKnownLocations && locType == 12)
            isLocTypeOk = false;

        boolean isRealOk = true;
        if (DevConstants.ignoreLocSourceRealLocations && locType == 13)
            isRealOk = false;

        // All three checks must hold; any single ignore flag is enough to keep the bean from the
        // listener.
        boolean isAllOk = isSubProvidersOk && isLocTypeOk && isRealOk;
        if (!isAllOk)
            return;

        if (null != this.locSourceListener)
            this.locSourceListener.onNewLocSourceBean(curLsb);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
        // Logs the provider name, the instance id and the ms since start, then forwards the event
        // even if this helper has stopped.
        L.warn ("[zLocSourceHelperAndroidAPI] onProviderDisabled [provider: " + provider + "] [id: " + id + "] [time: " + (System.currentTimeMillis() - lastStartedTime) + "]");

        if (null != this.locSourceListener)
            this.locSourceListener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
        L.warn ("[zLocSourceHelperAndroidAPI] onProviderEnabled [provider: " + provider + "] [id: " + id + "] [time: " + (System.currentTimeMillis() - lastStartedTime) + "]");

        if (null != this.locSourceListener)
            this.locSourceListener.onProviderEnabled(provider);
	}

    /**
     * @param status - LocationProvider.OUT_OF_SERVICE, LocationProvider.TEMPORARILY_UNAVAILABLE, LocationProvider.AVAILABLE
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Maps a LocationProvider status to its name and appends the number, e.g. AVAILABLE gives
     * "AVAILABLE (2)". An unknown value such as 7 gives "?? (7) (7)", because the default branch
     * already holds the number.
     */
    public static String providerEventToString(int status) {
        String str = "??";

        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                str = "OUT_OF_SERVICE";
        		break;
        	case LocationProvider.TEMPORARILY_UNAVAILABLE:
                str = "TEMPORARILY_UNAVAILABLE";
        		break;
        	case LocationProvider.AVAILABLE:
                str = "AVAILABLE";
        		break;
        	default:
                str = "?? (" + status + ")";
        		break;
        }

        str += " (" + status + ")";
        return str;
    }

    /**
     * Wraps the dump so no diagnostic failure can escape into start().
     */
    private void dumpAllProviders() {
        try {
            dumpAllProvidersImpl();
        } catch (Throwable x) {
            L.warn("x in dumpAllProviders", x);
        }
    }

    /**
     * Builds one log line: the provider names, then each name with isProviderEnabled, then the raw
     * getProvider results for GPS and network. Each query has its own try, so a failure is written
     * inline and the rest still run.
     */
    private void dumpAllProvidersImpl() {
        String dumpAllProviders = "";

        dumpAllProviders += " getAllProviders1 [";
        try {
            List<String> allProviders1 = locationManager.getAllProviders();
            for (String provider : allProviders1) {
                dumpAllProviders = dumpAllProviders + " " + provider;
            }
        } catch (Throwable x) {
            dumpAllProviders = dumpAllProviders + " getAllProviders1 - x: " + x;
        }
        dumpAllProviders = dumpAllProviders + "]";
        dumpAllProviders = dumpAllProviders + " getAllProviders2 [";
        try {
            List<String> allProviders2 = locationManager.getAllProviders();
            for (String provider : allProviders2) {
                dumpAllProviders = dumpAllProviders + " " + provider;
                dumpAllProviders = dumpAllProviders + " => " + locationManager.isProviderEnabled(provider);
            }
        } catch (Throwable x) {
            dumpAllProviders = dumpAllProviders + " getAllProviders2 - x: " + x;
        }
        dumpAllProviders = dumpAllProviders + "]";

        dumpAllProviders += ", getProvider(GPS_PROVIDER): ";
        try {
            dumpAllProviders = dumpAllProviders + locationManager.getProvider(LocationManager.GPS_PROVIDER);
        } catch (Throwable x) {
            dumpAllProviders = dumpAllProviders + " - x: " + x;
        }

        dumpAllProviders += ", getProvider(NETWORK_PROVIDER): ";
        try {
            dumpAllProviders = dumpAllProviders + locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable x) {
            dumpAllProviders = dumpAllProviders + " - x: " + x;
        }

        dumpAllProviders = "[loc_utils_dump] dumpAllProviders: " + dumpAllProviders;
        L.warn(dumpAllProviders);

        // The per-provider summaries are logged as separate lines after the combined dump.
        L.warn("[loc_utils_dump] isProviderOnlineDebug_GPS: " + this.isProviderOnlineDebug_GPS());
        L.warn("[loc_utils_dump] isProviderOnlineDebug_Network: " + this.isProviderOnlineDebug_Network());
    }

    private String isProviderOnlineDebug_GPS() {
        return isProviderOnlineDebug(LocationManager.GPS_PROVIDER);
    }

    private String isProviderOnlineDebug_Network() {
        return isProviderOnlineDebug(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns "true" only when the provider exists and is enabled, followed by the details. On an
     * exception, whatever the flag already held is returned with the exception text added.
     */
    private String isProviderOnlineDebug(String providername) {
        boolean isAvailableDebug = false;
        String dumpProviderInfo = "";

        try {
            // Guards the calls made after stop(), when the field is null.
            if (locationManager == null) {
                dumpProviderInfo += " (locationManager == null)";
                isAvailableDebug = false;
                return isAvailableDebug + " " + dumpProviderInfo;
            }
            // Both conditions are needed: a provider that doesn't exist counts as offline whatever
            // its enabled state.
            isAvailableDebug = locationManager.getProvider(providername) != null
                    && locationManager.isProviderEnabled(providername);

            dumpProviderInfo += " ([" + providername + "] - supported: " + (locationManager.getProvider(providername) != null);
            dumpProviderInfo += ", enabled: " + locationManager.isProviderEnabled(providername);
            dumpProviderInfo += ")";

        } catch (Throwable x) {
            L.warn("x in isProviderOnline", x);
            dumpProviderInfo += ", x: " + x;
        }

        // dont need this normally, but int debug it coul dbe helpful
        return isAvailableDebug + " " + dumpProviderInfo;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static int idCounter;

}
