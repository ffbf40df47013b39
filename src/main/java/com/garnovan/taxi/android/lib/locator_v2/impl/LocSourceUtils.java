/*
 * Static helpers shared by the locator implementation. They turn an Android Location into a
 * LocSourceBeanImpl with a source code and a fallback accuracy, post work to the handler supplied
 * at init, and probe Google Play services availability. They also format status codes, two-decimal
 * numbers and millisecond durations as short strings. application and handler stay null until init
 * runs, which happens through LocSourceProviderImpl.init, so the posting and Play-services methods
 * depend on that call.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnovan.core.lib.utils.L;

class LocSourceUtils {
    private static Application application;
    private static Handler handler;
    /**
     * Records the result of the latest checkGooglePlayServices call, and is 9 when that check
     * threw.
     */
    public static volatile int lastGooglePlayServicesStatus;

    LocSourceUtils() {
    }

    static void init(Application taxiLibApp, Handler mainHandler) {
        application = taxiLibApp;
        handler = mainHandler;
    }

    /**
     * The source code is chosen from the provider name and defaults to 36. "network" gives 33 when
     * the networkLocationType extra is "wifi" and 32 for "cell", and stays 36 otherwise. "gps"
     * gives 34 and "fused" gives 35.
     */
    public static void fillLocDetails(LocSourceBeanImpl lsb, Location androidLoc, int sourceType, int locReliabilityType) {
        double accuracy = androidLoc.getAccuracy();
        boolean hasAccuracy = androidLoc.hasAccuracy();
        long time = androidLoc.getTime();
        int lsbSource = 36;
        String androidProvider = androidLoc.getProvider();
        if ("network".equals(androidProvider)) {
            Bundle eBundle = androidLoc.getExtras();
            if (eBundle != null) {
                // Appending through a StringBuilder turns a missing extra into the text "null",
                // which matches neither label and keeps the default code.
                StringBuilder sb = new StringBuilder();
                sb.append("");
                Object networkLocationType = eBundle.get("networkLocationType");
                sb.append(networkLocationType);
                String slt = sb.toString();
                if ("wifi".equals(slt)) {
                    lsbSource = 33;
                } else if ("cell".equals(slt)) {
                    lsbSource = 32;
                }
            }
        } else {
            if ("gps".equals(androidProvider)) {
                lsbSource = 34;
            }
            if ("fused".equals(androidProvider)) {
                lsbSource = 35;
            }
        }
        // missing or implausible accuracy gets a pessimistic default
        if (accuracy < 0.01d || !hasAccuracy) {
            // GPS fixes fall back to 345 and all other sources to 3456. For example, a GPS fix
            // reporting accuracy 0 is stored with 345.
            if (lsbSource == 34) {
                accuracy = 345.0d;
            } else {
                accuracy = 3456.0d;
            }
        }
        lsb.setDetails(accuracy, sourceType, lsbSource, time, locReliabilityType);
    }

    public static boolean isMainUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Both post methods use the handler passed to init.
     */
    public static void postToUIThreadDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public static void postToUIThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Only status 0 counts as available. If the check throws, status 9 is stored, which
     * playServicesStatusToString labels SERVICE_INVALID.
     */
    public static boolean checkGooglePlayServices() {
        int status;
        try {
            status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(application);
        } catch (Throwable t) {
            L.warn("    * x in isGooglePlayServicesAvailable", t);
            status = 9;
        }
        lastGooglePlayServicesStatus = status;
        return status == 0;
    }

    /**
     * Returns the label followed by the raw code, for example 2 becomes
     * "SERVICE_VERSION_UPDATE_REQUIRED [2]" and 7 becomes "<unknown> [7]".
     */
    public static String playServicesStatusToString(int playServicesStatus) {
        switch (playServicesStatus) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("SUCCESS [");
                sb.append(playServicesStatus);
                sb.append("]");
                return sb.toString();
            case 1:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("SERVICE_MISSING [");
                sb2.append(playServicesStatus);
                sb2.append("]");

                return sb2.toString();
            case 2:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("SERVICE_VERSION_UPDATE_REQUIRED [");
                sb3.append(playServicesStatus);
                sb3.append("]");

                return sb3.toString();
            case 3:
                StringBuilder sb4 = new StringBuilder();
                sb4.append("SERVICE_DISABLED [");
                sb4.append(playServicesStatus);
                sb4.append("]");

                return sb4.toString();
            case 9:
                StringBuilder sb8 = new StringBuilder();
                sb8.append("SERVICE_INVALID [");
                sb8.append(playServicesStatus);
                sb8.append("]");

                return sb8.toString();
            default:
                StringBuilder sb9 = new StringBuilder();
                sb9.append("<unknown> [");
                sb9.append(playServicesStatus);
                sb9.append("]");

                return sb9.toString();
        }
    }

    /**
     * For example, 2 becomes "CAUSE_NETWORK_LOST [2]" and any unlisted cause becomes "<unknown>
     * [n]".
     */
    public static String connectionSuspendedCauseToString(int cause) {
        switch(cause) {
            case 1:
                return "CAUSE_SERVICE_DISCONNECTED" + " [" + cause + "]";
            case 2:
                return "CAUSE_NETWORK_LOST" + " [" + cause + "]";
            default:
                return "<unknown>" + " [" + cause + "]";
        }
    }

    /**
     * Truncates toward zero rather than rounding, and zero-pads the fraction. For example, 7.5
     * gives 750 hundredths and "7.50", and -0.07 gives "-0.07".
     */
    public static StringBuffer formatPointTwoDigits(double value) {
        StringBuffer writeTo = new StringBuffer();
        double dvalue = value;
        if (dvalue < 0.0d) {
            writeTo.append("-");
            dvalue = -dvalue;
        }
        int hundredths = (int) (dvalue * 100.0d);
        long pointPart = hundredths % 100;
        writeTo.append((long) (hundredths / 100));
        writeTo.append(".");
        if (pointPart < 10) {
            writeTo.append("0");
        }
        writeTo.append(pointPart);
        return writeTo;
    }

    public static String formatTime(long timeMs) {
        return formatTime(timeMs, true);
    }

    // shortened drops the last millisecond digit
    public static String formatTime(long timeMs, boolean shortened) {
        // The fraction is padded to three digits, so dropping the last character always removes
        // the millisecond digit. For example, 1234 becomes "1.234" then "1.23", 5 becomes "0.00",
        // and -61050 becomes "-61.05".
        StringBuffer writeTo = new StringBuffer();
        long timeMsInner = timeMs;
        if (timeMsInner < 0) {
            writeTo.append("-");
            timeMsInner = -timeMsInner;
        }
        long fractionalSec = timeMsInner % 1000;
        writeTo.append(timeMsInner / 1000);
        writeTo.append(".");
        if (fractionalSec < 10) {
            writeTo.append("00");
        } else if (fractionalSec < 100) {
            writeTo.append("0");
        }
        writeTo.append(fractionalSec);
        String timeStr = writeTo.toString();
        if (shortened) {
            return timeStr.substring(0, timeStr.length() - 1);
        }
        return timeStr;
    }
}
