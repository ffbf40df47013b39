/*
 * Static facade for screen, event and timing analytics whose tracker id comes from DevConstants,
 * and which stays silent when that id is empty. Each report may first set the tracker's screen
 * name. That name sticks on the tracker, so later hits passed a null screenCode carry the last
 * screen set. The helper's methods are synchronized so that setting the screen name and sending
 * the hit stay paired across threads. reportAppCreated is the call that starts a fresh session.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garnovan.core.lib.utils.DevConstants;

public class AA {

    public static void init() {
        helper = AAGoogleAnalyticsHelperImpl.createHelper();
    }

    public static void reportAppCreated() {
        if (helper != null) {
            helper.reportAppCreated();
        }
    }

    public static void reportScreenInit(String screenCode) {
        if (helper != null) {
            helper.reportScreenInit(screenCode);
        }
    }

    public static void reportEvent(String screenCode, String category, String action) {
        if (helper != null) {
            helper.reportEvent(screenCode, category, action);
        }
    }

    public static void reportEventWithValue(String screenCode, String category, String action, long value) {
        if (helper != null) {
            helper.reportEventWithValue(screenCode, category, action, value);
        }
    }

    public static void reportTimingEvent(String screenCode, String category, String label, long value) {
        if (helper != null) {
            helper.reportTimingEvent(screenCode, category, label, value);
        }
    }

    private static class AAGoogleAnalyticsHelperImpl {
        private static AAGoogleAnalyticsHelperImpl createHelper() {
            // A true enableLogonServerSelector picks the dev tracker id; false picks the
            // production id.
            String trackerId = (DevConstants.enableLogonServerSelector) ? (DevConstants.googleAnalyticsDevTrackerId) : (DevConstants.googleAnalyticsProductionTrackerId);
            // An empty id yields a null helper, so the facade's null checks turn every report into
            // a no-op.
            if (trackerId.length() == 0) {
                return null;
            }
            return new AAGoogleAnalyticsHelperImpl(trackerId);
        }

        private AAGoogleAnalyticsHelperImpl(String trackerId) {
            tracker = GoogleAnalytics.getInstance(TaxiCustomerApplication00.getApplication()).newTracker(trackerId);
        }

        synchronized void reportAppCreated() {
            setScreenName("startup");
            // A negative timeout turns off the SDK's automatic session handling, so the
            // setNewSession hit below is what starts the session.
            tracker.setSessionTimeout(-1L);
            HitBuilders.ScreenViewBuilder eventbuilder = new HitBuilders.ScreenViewBuilder().setNewSession();
            tracker.send(eventbuilder.build());
        }

        synchronized void reportScreenInit(String screenCode) {
            setScreenName(screenCode);
            HitBuilders.ScreenViewBuilder eventbuilder = new HitBuilders.ScreenViewBuilder();
            tracker.send(eventbuilder.build());
            logg("reportScreenInit [" + screenCode + "]");
        }

        synchronized void reportEvent(String screenCode, String category, String action) {
            // A null screenCode keeps the previous screen name rather than clearing it.
            if (screenCode != null) {
                setScreenName(screenCode);
            }
            HitBuilders.EventBuilder eventbuilder = (new HitBuilders.EventBuilder()).setCategory(category).setAction(action);
            tracker.send(eventbuilder.build());

            logg("reportEvent [" + lastScreenName + "][" + category + "][" + action + "]");
        }

        synchronized void reportEventWithValue(String screenCode, String category, String action, long value) {
            if (screenCode != null) {
                setScreenName(screenCode);
            }
            HitBuilders.EventBuilder eventbuilder = (new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setValue(value);
            tracker.send(eventbuilder.build());

            logg("reportEvent [" + lastScreenName + "][" + category + "][" + action + "][" + value + "]");
        }

        synchronized void reportTimingEvent(String screenCode, String category, String label, long value) {
            if (screenCode != null) {
                setScreenName(screenCode);
            }
            // A timing hit carries category, label and value; no timing variable is set here.
            HitBuilders.TimingBuilder eventbuilder = (new HitBuilders.TimingBuilder()).setCategory(category).setLabel(label).setValue(value);
            tracker.send(eventbuilder.build());

            logg("reportEvent [" + lastScreenName + "][" + category + "][" + label + "][" + value + "]");
        }

        /**
         * Keeps lastScreenName equal to the tracker's screen name, because the log lines read the
         * field rather than the tracker.
         */
        private void setScreenName(String screenCode) {
            lastScreenName = screenCode;
            tracker.setScreenName(screenCode);
        }

        /**
         * The body is empty, so the messages the callers build are not written anywhere.
         */
        private static void logg(String message) {
        }

        private Tracker tracker;
        private String lastScreenName;
    }

    /**
     * Null when init() has not run or the selected tracker id is empty.
     */
    private static AAGoogleAnalyticsHelperImpl helper;

}
