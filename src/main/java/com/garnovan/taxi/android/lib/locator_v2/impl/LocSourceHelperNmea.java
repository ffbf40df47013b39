/*
 * Follows GPS health by feeding NMEA sentences to a LocSourceGPSHealthImpl. start() creates the
 * health object unless ImplConstants.disableNmeaParser is set, and stop() clears it. Each sentence
 * that reaches nmeaListener goes through implonNmeaReceived to LocSourceNmeaUtils.processNmeaLine,
 * together with the health object. getLocSourceGPSHealth returns null before start, after stop, or
 * when parsing is disabled.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

/**
 * LocSourceHelperNmea - this class implements NMEA Loc Source
 */
public class LocSourceHelperNmea {

    private Context ctx;

    private LocationManager locationManager;
    private LocSourceGPSHealthImpl locSourceGPSHealth;

    /**
     * Only the context is kept; the listener argument is not stored.
     */
    public LocSourceHelperNmea(Context ctx, LocSourceProviderImpl locSourceListener) {
        this.ctx = ctx;

        id = idCounter++;
        if (id < 0)
            L.log("[provid___" + id + "] new");
    }

    private boolean isStartedOnce;
    private boolean isWorking;
	private int id;

	public void start() {
		try {
            // preconditions
            if (isWorking)
                throw new RuntimeException("LocSourceHelperGooglePlay.start - already working");
            if (isStartedOnce)
                throw new RuntimeException("LocSourceHelperGooglePlay.start - cannot start more then once");

            // The flags are set before the disable check, so with parsing disabled the helper
            // still counts as started and working.
            isStartedOnce = true;
            isWorking = true;

            if (ImplConstants.disableNmeaParser)
                return;

            locSourceGPSHealth = new LocSourceGPSHealthImpl();
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperNmea.start", x);
        }
	}

    public void stop() {
        try {
            // preconditions
            if (!isWorking)
                throw new RuntimeException("LocSourceHelperGooglePlay.stop - not working");

            isWorking = false;

            if (ImplConstants.disableNmeaParser)
                return;

            locationManager = null;
            // Dropping the health object makes the getter return null from now on.
            locSourceGPSHealth = null;
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperNmea.stop", x);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            implonNmeaReceived(timestamp, nmea);
        }
    };

    private void implonNmeaReceived(long timestamp, String nmeaStr) {
        // Sentences that arrive after stop() are ignored.
        if (!isWorking)
            return;

        if (DevConstants.dumpNmeaRawIncomingLines) {
            // Carriage returns and newlines become spaces, so each sentence fits on one log line.
            L.log("  [onNmeaReceived] " + nmeaStr.replace('\n', ' ').replace('\r', ' ').trim() + ", " + timestamp);
        }
        LocSourceNmeaUtils.processNmeaLine(locSourceGPSHealth, nmeaStr);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public LocSourceGPSHealthImpl getLocSourceGPSHealth() {
        return locSourceGPSHealth;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static int idCounter;

}
