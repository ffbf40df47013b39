/*
 * Reports whether the network and GPS location providers exist and are switched on, packed into
 * one integer: GPS mode times 10 plus network mode, where 0 is on, 1 is off and 9 is missing.
 * getStatusForLocationProviders builds that code, or returns 6600 when location permission is not
 * granted. The other helpers decode the code, name it and classify it. The system LocationManager
 * is fetched once and cached in a static field shared by every provider query.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;

public class LocationUtils {
    /**
     * Provider modes are single digits, so two of them fit in one two-digit status; 9 keeps
     * missing distinct from off.
     */
    public static final int MODE_PROVIDER_ON         = 0;
    public static final int MODE_PROVIDER_OFF        = 1;
    // Missing != OFF
    public static final int MODE_PROVIDER_MISSING = 9;

    // status = GPS mode * 10 + NETWORK mode
    public static final int STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_ON           = MODE_PROVIDER_ON      * 10 + MODE_PROVIDER_ON;   // 0
    public static final int STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_OFF          = MODE_PROVIDER_ON      * 10 + MODE_PROVIDER_OFF;  // 1
    /**
     * The unlabelled values work out to 9 here and to 19, 90 and 91 below.
     */
    public static final int STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_MISSING      = MODE_PROVIDER_ON      * 10 + MODE_PROVIDER_MISSING;
    public static final int STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_ON          = MODE_PROVIDER_OFF     * 10 + MODE_PROVIDER_ON;   // 10
    public static final int STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_OFF         = MODE_PROVIDER_OFF     * 10 + MODE_PROVIDER_OFF;  // 11
    public static final int STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_MISSING     = MODE_PROVIDER_OFF     * 10 + MODE_PROVIDER_MISSING;
    public static final int STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_ON      = MODE_PROVIDER_MISSING * 10 + MODE_PROVIDER_ON;
    public static final int STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_OFF     = MODE_PROVIDER_MISSING * 10 + MODE_PROVIDER_OFF;
    public static final int STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_MISSING = MODE_PROVIDER_MISSING * 10 + MODE_PROVIDER_MISSING; // 99

    /**
     * This lies outside the 0..99 range of provider codes, so it cannot be mistaken for a provider
     * combination.
     */
    public static final int STATUS_NO_PERMISSION_TO_ACCESS_LOCATION = 6600;

    /**
     * Cached after first use; the application object must be available when the first provider
     * query runs.
     */
    private static LocationManager theLocationManager;

    private static LocationManager getLocationManager() {
        // lazy initialization
        if (theLocationManager == null) {
            theLocationManager =
                    (LocationManager) OmgApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }
        return theLocationManager;
    }

    //#####################################################################################
    // utilities
    //#####################################################################################

    // NETWORK
    public static int getProviderModeForStatus_Network(int status) {
        // The units digit holds the network mode; for example, 19 % 10 = 9 (missing). For 6600
        // this gives 0, which reads as network on, so callers must test for the no-permission code
        // first.
        int mode = status % 10;
        if ((mode == MODE_PROVIDER_ON) || (mode == MODE_PROVIDER_OFF) || (mode == MODE_PROVIDER_MISSING)) {
            return mode;
        } else {
            L.warn("  * unexpected mode [" + mode + "] instatus [" + status + "]");
            // A units digit other than 0, 1 or 9 is logged and treated as missing rather than
            // thrown.
            return MODE_PROVIDER_MISSING;
        }
    }

    // GPS
    public static int getProviderModeForStatus_GPS(int status) {
        // Integer division gives the tens digit; for example, 19 / 10 = 1 (off). For 6600 it gives
        // 660, which fails the check and falls back to missing.
        int mode = status / 10;
        if ((mode == MODE_PROVIDER_ON) || (mode == MODE_PROVIDER_OFF) || (mode == MODE_PROVIDER_MISSING)) {
            return mode;
        } else {
            L.warn("  * unexpected mode [" + mode + "] instatus [" + status + "]");
            return MODE_PROVIDER_MISSING;
        }
    }

    //#####################################################################################
    // main
    //#####################################################################################

    public static int getStatusForLocationProviders() {
        // Without permission no provider is queried, and 6600 is returned instead of a provider
        // combination.
        if (!PermissionsUtil.hasPermissionForLocationAccess()) {
            return STATUS_NO_PERMISSION_TO_ACCESS_LOCATION;
        } else {
            // We have permission
            int status = 0;
            // NETWORK
            if (!isProviderSupported(LocationManager.NETWORK_PROVIDER)) {
                // status += MODE_PROVIDER_MISSING (9)
                status += MODE_PROVIDER_MISSING;
            } else {
                // Provider is supported - check enabled/disabled
                if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // status += MODE_PROVIDER_ON (0)
                    status += MODE_PROVIDER_ON;
                } else {
                    // status += MODE_PROVIDER_OFF (1)
                    status += MODE_PROVIDER_OFF;
                }
            }
            // GPS
            if (!isProviderSupported(LocationManager.GPS_PROVIDER)) {
                // status += MODE_PROVIDER_MISSING (9) * 10
                status += (10 * MODE_PROVIDER_MISSING);
            } else {
                // Provider is supported - check enabled/disabled
                if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // status += MODE_PROVIDER_ON (0) * 10
                    status += (10 * MODE_PROVIDER_ON);
                } else {
                    // status += MODE_PROVIDER_OFF (1) * 10
                    status += (10 * MODE_PROVIDER_OFF);
                }
            }
            // For example, a network provider that is supported but disabled (+1) plus a GPS
            // provider that is supported and enabled (+0) gives 1, GPS_ON__NETWORK_OFF. Each
            // provider is checked for existence before its on/off state, because a missing
            // provider counts as 9 rather than off.
            return status;
        }
    }

    public static boolean isProviderSupported(String provider) {
        // getProvider returns null for a provider the LocationManager does not know, and that null
        // is what marks the provider missing.
        LocationProvider locProvider = getLocationManager().getProvider(provider);
        return (locProvider != null);
    }

    public static boolean isProviderEnabled(String provider) {
        return getLocationManager().isProviderEnabled(provider);
    }

    /**
     * Only the nine provider combinations are covered; 6600 and any other value throw, so check
     * for the no-permission code before calling this.
     */
    public static String statusToString(int status) {
        switch (status) {
            case STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_ON:
                return "GPS_ON__NETWORK_ON";
            case STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_OFF:
                return "GPS_ON__NETWORK_OFF";
            case STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_MISSING:
                return "GPS_ON__NETWORK_MISSING";
            case STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_ON:
                return "GPS_OFF__NETWORK_ON";
            case STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_OFF:
                return "GPS_OFF__NETWORK_OFF";
            case STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_MISSING:
                return "GPS_OFF__NETWORK_MISSING";
            case STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_ON:
                return "GPS_MISSING__NETWORK_ON";
            case STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_OFF:
                return "GPS_MISSING__NETWORK_OFF";
            case STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_MISSING:
                return "GPS_MISSING__NETWORK_MISSING";
            default:
                throw new RuntimeException("  ** unexpected status [" + status + "]");
        }
    }

    public static boolean areProvidersUsableForStatus(int status) {
        if (status == STATUS_NO_PERMISSION_TO_ACCESS_LOCATION) {
            return false;
        } else {
            // Usable means no provider is off and at least one is on: both on, or one on and the
            // other missing. GPS on with network off (1), GPS off with network on (10), and both
            // missing (99) all return false.
            if ((status == STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_ON)
                    || (status == STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_MISSING)
                    || (status == STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_ON)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True when either digit is 9; 6600 matches none of these and returns false.
     */
    public static boolean isSomeProviderMissing(int status) {
        if ((status == STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_MISSING)
                || (status == STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_ON)
                || (status == STATUS_LOCATION_PROVIDERS__GPS_MISSING__NETWORK_OFF)
                || (status == STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_MISSING)
                || (status == STATUS_LOCATION_PROVIDERS__GPS_OFF__NETWORK_MISSING)) {
            return true;
        } else {
            return false;
        }
    }
}
