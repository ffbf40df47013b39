/*
 * Turns fixes delivered by GoogleAPIClientHelper into LocSourceBeanImpl beans for a
 * LocSourceProviderImpl. start() fetches the helper for the context, optionally asks it to send
 * last-known locations, and registers this as its listener; stop() detaches by setting the
 * listener to null. Plain updates arrive as type 13 through onLocationChanged(loc), while the
 * helper can call the two-argument form directly with other types. That method filters fixes and
 * forwards them.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

/**
 * LocSourceHelperGooglePlay - This class implements Loc Source via Google Play LocationClient
 */
public class LocSourceHelperGooglePlay implements LocationListener, GoogleAPIClientHelper.LocationListenerEx {

    private final LocSourceProviderImpl locSourceListener;
    private final Context ctx;

    /**
     * Nothing is registered until start(); sendLKLOnStart is passed on to the helper at that
     * point.
     */
    public LocSourceHelperGooglePlay(Context ctx, LocSourceProviderImpl locSourceListener, boolean sendLKLOnStart) {
        this.ctx = ctx;
        this.locSourceListener = locSourceListener;
        this.sendLKLOnStart = sendLKLOnStart;

        id = idCounter++;
        curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude, DevConstants.defStartLongitude);
	}

    /**
     * Fields are volatile because the helper can reach this object from callbacks as well as
     * through start and stop.
     */
    private volatile boolean isStartedOnce;
    private volatile boolean isWorking;
    private volatile boolean sendLKLOnStart;
	private volatile int id;
    private volatile GoogleAPIClientHelper googleAPIClientHelper;
    private volatile boolean inrequestLocationUpdates;

	public void start() {
		try {
            // preconditions
            if (isWorking)
                throw new RuntimeException("LocSourceHelperGooglePlay.start - already working");
            // As with the other helpers, an instance starts only once; the exceptions are caught
            // and logged below.
            if (isStartedOnce)
                throw new RuntimeException("LocSourceHelperGooglePlay.start - cannot start more then once");

            isStartedOnce = true;
            isWorking = true;

            lastStartedTime = System.currentTimeMillis();

            googleAPIClientHelper = GoogleAPIClientHelper.getGoogleAPIClientHelper(ctx);
            // Asked for only when the flag is true, so this helper never sends the helper a false
            // value.
            if (this.sendLKLOnStart)
                googleAPIClientHelper.sendLKLOnStart(this.sendLKLOnStart);
            googleAPIClientHelper.setLocationListener(this);

        } catch (Throwable x) {
            L.warn("x in LocSourceHelperGooglePlay.start", x);
        }
	}

    public void stop() {
        try {
            // preconditions
            if (!isWorking)
                throw new RuntimeException("LocSourceHelperGooglePlay.stop - not working");

            isWorking = false;

            // Detaches without releasing the helper itself. Fixes that still arrive are dropped by
            // the isWorking check.
            googleAPIClientHelper.setLocationListener(null);
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperGooglePlay.stop", x);
        }
    }

    private volatile long lastStartedTime;

	@Override
	public void onLocationChanged(Location loc) {
        // 13 - real location update
        onLocationChanged(loc, 13);
    }

    @Override
    public void onLocationChanged(Location loc, int locType) {
        // events may come after we stopped
        if (!isWorking)
            return;

        if (!LocSourceUtils.isMainUIThread()) // sanity check - let's believe on this, we'll see at runtime
            throw new RuntimeException("LocSourceHelperGooglePlay.onLocationChanged - (!isMainUIThread())");

        // 12 - last known location, accepted only while reliability type is 11
        if (locType == 12 && curLsb.getLocReliabilityType() != 11)
            return;

        curLsb = new LocSourceBeanImpl(loc.getLatitude(), loc.getLongitude());
        if (DevConstants.useDummyLocation)
            curLsb = new LocSourceBeanImpl(DevConstants.dummyLocationLatitude, DevConstants.dummyLocationLongitude);
        // The code 22 here takes the place of the 23 used by the LocationManager path.
        LocSourceUtils.fillLocDetails(curLsb, loc, 22, locType);

        boolean isLocTypeOk = true;
        if (DevConstants.ignoreLocSourceLastKnownLocations && locType == 12)
            isLocTypeOk = false;

        boolean isRealOk = true;
        if (DevConstants.ignoreLocSourceRealLocations && locType == 13)
            isRealOk = false;

        boolean isGPOk = true;
        if (DevConstants.ignoreLocSourceGooglePlay)
            isGPOk = false;

        // When ignoreLocSourceGooglePlay is set, every fix is dropped, but curLsb has still been
        // replaced.
        boolean isAllOk = isGPOk && isLocTypeOk && isRealOk;
        if (!isAllOk)
            return;

        if (null != this.locSourceListener)
            this.locSourceListener.onNewLocSourceBean(curLsb);
    }

    private volatile LocSourceBeanImpl curLsb;

    private static volatile int idCounter;

    // -----------------------------------------------------------------------------------------------------------------

    private int debugNoCounter;
    private int debugNo;

    private static boolean logAfterDisconnect;

    /**
     * Logs only when the static logAfterDisconnect is set. At most six lines in a row are written
     * for the same no (counter 0 through 5), and a different no resets the counter.
     */
    private void logd(int no, String str) {
        if (!logAfterDisconnect)
            return;
        if (debugNo == no && debugNoCounter>5)
            return;
        if (debugNo != no)
            debugNoCounter = 0;
        debugNo = no;
        str = "   [xprovid_p_" + id +"] " + str + " (counter: " + debugNoCounter + ")";
        L.warn(str);
        debugNoCounter++;
    }

}
