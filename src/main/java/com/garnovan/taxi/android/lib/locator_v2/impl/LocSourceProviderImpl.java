/*
 * Merges location fixes from several helper sources (Android API, Google Play, NMEA) into one
 * current best fix, and passes each accepted fix to a single listener. start and stop are counted
 * by multuStartCounter. Only the first start builds and starts the helpers, and only the matching
 * final stop tears them down. Extra calls are logged and ignored. Each helper is handed this
 * provider. Fixes arrive through onNewLocSourceBean, which drops zero coordinates, ranks the
 * candidate against curLsb with isBetterLocation and, if it wins, swaps it in and notifies the
 * listener. init must run before start so that ctx and the LocSourceUtils handler are set.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.LocSourceGPSHealth;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceListener;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceSettingsListener;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;

public class LocSourceProviderImpl implements ILocSourceProvider {

    /**
     * Seeded with the default start coordinates, so getLocSourceBean never returns null. The first
     * real fix is ranked against this seed.
     */
    private volatile LocSourceBeanImpl curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude,
            DevConstants.defStartLongitude);
    /**
     * Passed to the Android API and Google Play helpers and cleared at the end of the first
     * effective start, so later restarts pass false.
     */
    private volatile boolean sendLKLOnStart = true;

    private volatile LocSourceHelperAndroidAPI androidApiHelper;
    private volatile LocSourceHelperGooglePlay googlePlayHelper;
    private volatile LocSourceHelperNmea nmeaHelper;
    private volatile LocSourceHelperSettings settingsHelper;

    private volatile ILocSourceListener locationWithSourceProviderListener;

    private volatile boolean isStarted = false;
    /**
     * Depth of unmatched start calls. Because start only refuses once the value is above 3, it can
     * reach 4.
     */
    private volatile int multuStartCounter = 0;

    /**
     * Static, so shared by every instance. The two LLL counters are reset on each effective start,
     * while the other two keep counting for the life of the process.
     */
    private static volatile int counterAllDetectedLsb = 0;
    private static volatile int counterAcceptedLsb = 0;
    private static volatile int counterLLLAllDetectedLsb = 0;
    private static volatile int counterLLLAcceptedLsb = 0;

    /**
     * Stack traces and "counter / wall-clock" labels of the last effective start and stop, dumped
     * when an unbalanced start or stop is detected.
     */
    private volatile Throwable lastStartX;
    private volatile String lastStartXDebug;
    private volatile Throwable lastStopX;
    private volatile String lastStopXDebug;

    /**
     * Set to 5 by a zero-coordinate fix. Because of the post-decrement in onNewLocSourceBean, the
     * next five non-zero fixes log a "restored" warning.
     */
    private int restoreCounter = 0;
    private Context ctx;

    public int getExModuleVersionCode() {
        return ImplConstants.getExModuleVersionCode();
    }

    public String getExModuleVisualVersionInfo() {
        return ImplConstants.getExModuleVisualVersionInfo();
    }

    /**
     * Stores the context that start hands to every helper, and gives LocSourceUtils the
     * application and handler it uses for posting and Play-services checks.
     */
    public void init(Application ctx, Handler handl) {
        this.ctx = ctx;
        LocSourceUtils.init(ctx, handl);
    }

    public LocSourceGPSHealth getLocSourceGPSHealth() {
        // Copies the volatile field once, so a concurrent stop that nulls it cannot slip in
        // between the check and the call. Returns null when not started.
        LocSourceHelperNmea helperNmea = this.nmeaHelper;
        if (helperNmea == null) {
            return null;
        }
        return helperNmea.getLocSourceGPSHealth();
    }

    /**
     * Produces text such as "[alltime: 10, accepted: 4] [last: 3, accepted: 1] [multuStartCounter:
     * 1, isStarted: true]".
     */
    public String getCountersDebugInfo() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("[alltime: ");
        sb2.append(counterAllDetectedLsb);
        sb2.append(", accepted: ");
        sb2.append(counterAcceptedLsb);
        sb2.append("]");

        sb2.append(" [last: ");
        sb2.append(counterLLLAllDetectedLsb);
        sb2.append(", accepted: ");
        sb2.append(counterLLLAcceptedLsb);
        sb2.append("]");

        sb2.append(" [multuStartCounter: ");
        sb2.append(multuStartCounter);
        sb2.append(", isStarted: ");
        sb2.append(isStarted);
        sb2.append("]");
        return sb2.toString();
    }

    public String getLocSourceDebugInfo() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(" location: ");
        sb2.append(this.curLsb.getDebugString2());
        return sb2.toString();
    }

    /**
     * Each field is the age of a realtime stamp, and a stamp of zero or less prints N/A. For
     * example, a stamp of 5000 with now at 8250 gives 3250 ms, which formatTime renders as "3.25".
     */
    private String buildGPSHealthStatus() {
        StringBuilder sb2 = new StringBuilder();
        LocSourceGPSHealth locSourceGPSHealth = getLocSourceGPSHealth();

        if (locSourceGPSHealth == null) {
            sb2.append("");
            sb2.append("N/A");
            return sb2.toString();
        }
        sb2.append("");
        sb2.append("good: ");

        long curTime = SystemClock.elapsedRealtime();

        if (locSourceGPSHealth.getLastNmeaGoodCoordsRealtime() > 0) {
            long fix = curTime - locSourceGPSHealth.getLastNmeaGoodCoordsRealtime();
            sb2.append(LocSourceUtils.formatTime(fix));
        } else {
            sb2.append("N/A");
        }
        sb2.append(", med: ");
        if (locSourceGPSHealth.getLastNmeaMediumCoordsRealtime() > 0) {
            long fix = curTime - locSourceGPSHealth.getLastNmeaMediumCoordsRealtime();
            sb2.append(LocSourceUtils.formatTime(fix));
        } else {
            sb2.append("N/A");
        }
        sb2.append(", none: ");
        if (locSourceGPSHealth.getLastNmeaNullCoordsRealtime() > 0) {
            long fix = curTime - locSourceGPSHealth.getLastNmeaNullCoordsRealtime();
            sb2.append(LocSourceUtils.formatTime(fix));
        } else {
            sb2.append("N/A");
        }

        sb2.append(", newest: ");
        if (locSourceGPSHealth.getLastNmeaMessageRealtime() > 0) {
            long fix = curTime - locSourceGPSHealth.getLastNmeaMessageRealtime();
            sb2.append(LocSourceUtils.formatTime(fix));
        } else {
            sb2.append("N/A");
        }

        sb2.append(", oldest: ");
        if (locSourceGPSHealth.getCreateRealtime() > 0) {
            long fix = curTime - locSourceGPSHealth.getCreateRealtime();
            sb2.append(LocSourceUtils.formatTime(fix));
        } else {
            sb2.append("N/A");
        }

        return sb2.toString();
    }

    public void start() {
        // Refuses further starts once four are outstanding, logging the last start and stop traces
        // so the unbalanced caller can be found.
        if (this.multuStartCounter > 3) {
            L.warn("  ** (multuStartCounter > 3) in LocSourceProviderImpl.start [" + this.multuStartCounter + "]", new Throwable());
            L.warn("  ** lastStartX: " + this.lastStartXDebug, this.lastStartX);
            L.warn("  ** lastStopX: " + this.lastStopXDebug, this.lastStopX);
            return;
        }
        this.multuStartCounter++;

        // Only the transition from 0 to 1 does real work. Nested starts just raise the count so
        // that stops can unwind it.
        if (this.multuStartCounter > 1) {
            if (DevConstants.dumpLocSourceNewLocLog) {
                loggBasic("[loc_combined] ignore start for multuStartCounter: " + this.multuStartCounter);
            }
            return;
        }

        this.isStarted = true;

        if (DevConstants.dumpLocSourceNewLocLog) {
            loggBasic("[loc_combined] start");
        }
        this.lastStartX = new Throwable();
        this.lastStartXDebug = this.multuStartCounter + " / " + System.currentTimeMillis();

        // Resets the per-session pair that getCountersDebugInfo reports under "last".
        LocSourceProviderImpl.counterLLLAllDetectedLsb = 0;
        LocSourceProviderImpl.counterLLLAcceptedLsb = 0;

        // Helpers are created fresh on every effective start because stop nulls them.
        this.androidApiHelper = new LocSourceHelperAndroidAPI(this.ctx, this, this.sendLKLOnStart);
        this.androidApiHelper.start();

        this.googlePlayHelper = new LocSourceHelperGooglePlay(this.ctx, this, this.sendLKLOnStart);
        this.googlePlayHelper.start();

        this.nmeaHelper = new LocSourceHelperNmea(this.ctx, this);
        this.nmeaHelper.start();

        // The settings helper is created once and never cleared by stop, so
        // analyzeLocationSettings and resolveLocationSettingsResult keep working after a stop.
        if (this.settingsHelper == null) {
            this.settingsHelper = new LocSourceHelperSettings(this.ctx);
        }

        this.sendLKLOnStart = false;
    }

    public void stop() {
        // An unmatched stop is logged and ignored, so the counter never goes below zero.
        if (this.multuStartCounter <= 0) {
            L.warn("  ** (multuStartCounter <= 0) in LocSourceProviderImpl.stop [" + this.multuStartCounter + "]", new Throwable());
            L.warn("  ** lastStartX: " + this.lastStartXDebug, this.lastStartX);
            L.warn("  ** lastStopX: " + this.lastStopXDebug, this.lastStopX);
            return;
        }
        this.multuStartCounter--;

        // Helpers keep running until every earlier start has been matched by a stop.
        if (this.multuStartCounter > 0) {
            if (DevConstants.dumpLocSourceNewLocLog) {
                loggBasic("[loc_combined] ignore stop for multuStartCounter: " + this.multuStartCounter);
            }
            return;
        }

        this.isStarted = false;

        if (DevConstants.dumpLocSourceNewLocLog) {
            loggBasic("[loc_combined] stop");
        }
        this.lastStopX = new Throwable();
        this.lastStopXDebug = this.multuStartCounter + " / " + System.currentTimeMillis();

        // Each helper is stopped and then nulled, so getLocSourceGPSHealth returns null afterwards
        // and the next start rebuilds all three.
        if (this.androidApiHelper != null) {
            this.androidApiHelper.stop();
            this.androidApiHelper = null;
        }

        if (this.googlePlayHelper != null) {
            this.googlePlayHelper.stop();
            this.googlePlayHelper = null;
        }

        if (this.nmeaHelper != null) {
            this.nmeaHelper.stop();
            this.nmeaHelper = null;
        }
    }

    /**
     * Synchronized with onNewLocSourceBean, so a reader never sees curLsb in the middle of an
     * accept, including before setIdDebugInfo runs.
     */
    public synchronized LocSourceBean getLocSourceBean() {
        return this.curLsb;
    }

    public synchronized void onNewLocSourceBean(LocSourceBeanImpl lsb) {
        counterAllDetectedLsb++;
        counterLLLAllDetectedLsb++;

        if (DevConstants.dumpLocSourceDetailsLog) {
            loggDetails("[loc_combined] [" + counterAllDetectedLsb + "] onNewLocSourceBean enter: " + lsb.getDebugString2());
        }

        // A fix at exactly (0, 0) is rejected before ranking. curLsb is left untouched and the
        // listener is not called.
        if (lsb.getLatitude() == 0.0 && lsb.getLongitude() == 0.0) {
            L.warn("   * onNewLocSourceBean - error [" + getCountersDebugInfo() + "] bad coordinates for: " + lsb + ", curLsb: " + this.curLsb, new Throwable());
            this.restoreCounter = 5;
            return;
        }

        if (this.restoreCounter-- > 0) {
            L.warn("   * onNewLocSourceBean - restored [" + getCountersDebugInfo() + "] - lsb: " + lsb);
        }

        // The reason string read in the log lines below is the one set by this same ranking call.
        if (isBetterLocation(this.curLsb, lsb)) {
            if (DevConstants.dumpLocSourceDetailsLog) {
                loggDetails("[loc_combined] [" + counterAllDetectedLsb + "] onNewLocSourceBean  save: " + lsb.getDebugString2() + ", reason: " + reasonFromBetterImpl);
            }
            this.curLsb = lsb;
            counterAcceptedLsb++;
            counterLLLAcceptedLsb++;
            // Tags the accepted bean with the running accepted count, which the debug strings
            // show.
            this.curLsb.setIdDebugInfo("" + counterAcceptedLsb);

            if (this.locationWithSourceProviderListener != null) {
                if (DevConstants.dumpLocSourceNewLocLog) {
                    loggBasic("[loc_combined] onNewLocSourceBean [all: " + counterAllDetectedLsb + ", accepted: " + counterAcceptedLsb + "] => " + lsb.getDebugString2() + ", reason: " + reasonFromBetterImpl);
                }
                // The listener receives the same object that is now stored as curLsb.
                this.locationWithSourceProviderListener.onNewLocSourceBean(this.curLsb);
            }

        } else {
            if (DevConstants.dumpLocSourceNewLocLog) {
                loggBasic("[loc_combined] onNewLocSourceBean ignore [all: " + counterAllDetectedLsb + ", accepted: " + counterAcceptedLsb + "] => " + lsb.getDebugString2() + ", reason: " + reasonFromBetterImpl);
            }
            if (DevConstants.dumpLocSourceDetailsLog) {
                loggDetails("[loc_combined] [" + counterAllDetectedLsb + "] onNewLocSourceBean ignor: " + lsb.getDebugString2() + ", reason: " + reasonFromBetterImpl);
            }
        }
    }

    /**
     * Provider events are forwarded unchanged and dropped when no listener is set.
     */
    public void onProviderEnabled(String provider) {
        if (this.locationWithSourceProviderListener != null) {
            this.locationWithSourceProviderListener.onProviderEnabled(provider);
        }
    }

    public void onProviderDisabled(String provider) {
        if (this.locationWithSourceProviderListener != null) {
            this.locationWithSourceProviderListener.onProviderDisabled(provider);
        }
    }

    public void setLocSourceBeanProviderListener(ILocSourceListener locationWithSourceProviderListener) {
        this.locationWithSourceProviderListener = locationWithSourceProviderListener;
    }

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Holds the rule that decided the most recent ranking. onNewLocSourceBean reads it right after
     * the call, while still holding its lock.
     */
    private static String reasonFromBetterImpl;

    private static boolean isBetterLocation(LocSourceBean currentBestLocation, LocSourceBean lsb) {
        return isBetterLocationImpl(currentBestLocation, lsb);
    }

    /**
     * Applies rules in a fixed order, with the first match winning: reliability type, then time
     * gap, then accuracy, then same-source freshness. A null candidate throws, and a null current
     * always loses.
     */
    private static boolean isBetterLocationImpl(LocSourceBean currentBestLocation, LocSourceBean lsb) {
        reasonFromBetterImpl = "N/A";

        if (lsb == null) {
            throw new RuntimeException("(lsb == null) in isBetterLocationImpl");
        }

        if (currentBestLocation == null) {
            reasonFromBetterImpl = "(currentBestLocation == null)";
            return true;
        }

        // reliability types: 11 = DL, 12 = LKL, 13 = RL
        if (currentBestLocation.getLocReliabilityType() == 11 && lsb.getLocReliabilityType() != 11) {
            reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_DL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_DL)";
            return true;
        }

        // A current LKL fix yields to any non-LKL candidate, including a DL one, since the DL rule
        // has already been checked above.
        if (currentBestLocation.getLocReliabilityType() == 12 && lsb.getLocReliabilityType() != 12) {
            reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_LKL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_LKL)";
            return true;
        }

        // A current RL fix can only be replaced by another RL fix. Any other candidate is rejected
        // here, before time or accuracy are looked at.
        if (currentBestLocation.getLocReliabilityType() == 13 && lsb.getLocReliabilityType() != 13) {
            reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_RL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_RL)";
            return false;
        }

        // Uses source timestamps. For example, a candidate stamped 150000 ms after the current fix
        // is significantly newer and wins regardless of accuracy, while one 150000 ms older loses
        // outright.
        long timeDelta = lsb.getTimeSource() - currentBestLocation.getTimeSource();
        boolean isNewer = timeDelta > 0L;
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        if (DevConstants.dumpLocSourceDetailsLog) {
            loggDetails("[loc_combined]     check timeDelta: " + timeDelta + " (isNewer: " + isNewer + ", isSignificantlyNewer: " + isSignificantlyNewer + ", isSignificantlyOlder: " + isSignificantlyOlder + ")");
        }
        if (isSignificantlyNewer) {
            reasonFromBetterImpl = "(isSignificantlyNewer)";
            return true;
        }

        if (isSignificantlyOlder) {
            reasonFromBetterImpl = "(isSignificantlyOlder)";
            return false;
        }

        boolean isFromSameSource = lsb.getLocSource() == currentBestLocation.getLocSource();


        // A negative candidate accuracy counts as 0, so it beats any positive current accuracy.
        // For example, 10 against 25 gives a delta of -15, which wins as more accurate.
        double accuracyDelta = (lsb.getAccuracy() < 0.0D ? 0.0D : lsb.getAccuracy()) - currentBestLocation.getAccuracy();
        boolean isMoreAccurate = accuracyDelta < 0.0D;
        // Treats deltas below 0.01 as equal accuracy, so an equally accurate candidate only wins
        // if it is newer.
        boolean isSameAccurate = accuracyDelta - 0.01D < 0.0D;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200.0D;
        if (DevConstants.dumpLocSourceDetailsLog) {
            loggDetails("[loc_combined]     check isMoreAccurate: " + isMoreAccurate + ", isFromSameSource: " + isFromSameSource + ", isNewer: " + isNewer);
        }
        if (isMoreAccurate) {
            reasonFromBetterImpl = "(isMoreAccurate)";
            return true;
        }

        if (isSameAccurate && isNewer) {
            reasonFromBetterImpl = "(isSameAccurate && isNewer)";
            return true;
        }
        // A newer fix from the same source is accepted unless it is more than 200 worse. For
        // example, 150 against 50 (delta 100) is accepted, while 300 against 50 (delta 250) falls
        // through to "default".
        if (isFromSameSource && isNewer && !isSignificantlyLessAccurate) {
            reasonFromBetterImpl = "(isFromSameSource && isNewer && !isSignificantlyLessAccurate)";
            return true;
        }
        reasonFromBetterImpl = "default";
        return false;
    }

    /**
     * Blocks the calling thread for up to five 100 ms sleeps, waiting for start to create
     * settingsHelper. If the helper already exists, the loop exits at once, timeStart stays 0 and
     * nothing is logged.
     */
    @Override
    public void analyzeLocationSettings(ILocSourceSettingsListener listener) {
        int max = 5;
        boolean needSleep = false;
        long timeStart = 0;
        for (int q = 0; q < max; q++) {
            if (this.settingsHelper != null) {
                needSleep = true;
                break;
            }
            if (timeStart == 0) {
                timeStart = SystemClock.elapsedRealtime();
            }
            UC.sleep(100L);
        }
        if (timeStart > 0) {
            long fix = SystemClock.elapsedRealtime() - timeStart;
            L.warn("    ** main.analyzeLocationSettings [LocSourceProviderImpl] - wait [" + needSleep + " / " + fix + "]");
        }
        // If start has still not run, the listener is answered synchronously with STATUS_UNKNOWN
        // and no extra data.
        if (this.settingsHelper == null) {
            L.warn("    ** main.analyzeLocationSettings - (helperLocSourceHelperSettings == null) - exit");
            listener.onSettingsResolved(new LocSourceSettingsResult(LocSourceSettingsResult.STATUS_UNKNOWN, null));
            return;
        }
        this.settingsHelper.analyzeLocationSettings(listener);
    }

    @Override
    public void resolveLocationSettingsResult(LocSourceSettingsResult result, Activity curActivity, int requestCode) {
        // Before the first start there is no settings helper, so the request is only logged and
        // the caller gets no result.
        if (this.settingsHelper == null) {
            L.warn("main_checkLocationSettings - (helperLocSourceHelperSettings == null) - exit");
            return;
        }
        this.settingsHelper.resolveLocationSettingsResult(result, curActivity, requestCode);
    }

    /**
     * Both log helpers write at warn level, tagged basic or details, and are gated by the
     * DevConstants dump flags at each call site.
     */
    private static void loggBasic(String mess) {
        L.warn("[trackloc] [basic] " + mess);
    }

    private static void loggDetails(String mess) {
        L.warn("[trackloc] [details] " + mess);
    }

    @Override
    public String getExModuleCode() {
        // The module code is the fully qualified name of the interface this class implements.
        return "com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider";
    }
}
