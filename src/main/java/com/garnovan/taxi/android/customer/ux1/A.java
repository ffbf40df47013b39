/*
 * Static facade that sends welcome, navigation and common events to a Google Analytics tracker;
 * every report call is silently dropped until init() has built the helper. The helper creates one
 * Tracker with a fixed tracker id and the screen name "Core". Each report method then sends an
 * event hit whose category is fixed per method group ("ZWelcome", "ZNavigation" or "ZCommon"),
 * with the caller's action and optional label.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class A {

    /**
     * Each call builds a new helper and a new tracker, replacing any earlier one.
     */
    public static void init() {
        helper = new GoogleAnalyticsHelperImpl();
    }

    public static void reportWelcomeEvent(String action) {
        if (helper != null) {
            helper.reportWelcomeEvent(action);
        }
    }

    public static void reportWelcomeEvent(String action, String label) {
        if (helper != null) {
            helper.reportWelcomeEvent(action, label);
        }
    }

    public static void reportNavigationEvent(String action) {
        if (helper != null) {
            helper.reportNavigationEvent(action);
        }
    }

    public static void reportCommonEvent(String action) {
        if (helper != null) {
            helper.reportCommonEvent(action);
        }
    }

    public static void reportCommonEvent(String action, String label) {
        if (helper != null) {
            helper.reportCommonEvent(action, label);
        }
    }

    private static class GoogleAnalyticsHelperImpl {
        GoogleAnalyticsHelperImpl() {
            tracker = GoogleAnalytics.getInstance(TaxiCustomerApplication00.getApplication()).newTracker("UA-00000000-0");
            tracker.setScreenName("Core");
        }

        public void reportWelcomeEvent(String s) {
            report("ZWelcome", s);
        }

        public void reportWelcomeEvent(String s, String s2) {
            report("ZWelcome", s, s2);
        }

        public void reportCommonEvent(String s) {
            report("ZCommon", s);
        }

        public void reportCommonEvent(String s, String s2) {
            report("ZCommon", s, s2);
        }

        public void reportNavigationEvent(String s) {
            report("ZNavigation", s);
        }

        /**
         * Sends a category plus action event; the three-argument overload below also sets a label.
         */
        private void report(String s, String s2) {
            HitBuilders.EventBuilder eventbuilder = (new HitBuilders.EventBuilder()).setCategory(s).setAction(s2);
            tracker.send(eventbuilder.build());
        }

        private void report(String s, String s2, String s3) {
            HitBuilders.EventBuilder eventbuilder = (new HitBuilders.EventBuilder()).setCategory(s).setAction(s2).setLabel(s3);
            tracker.send(eventbuilder.build());
        }

        private Tracker tracker;
    }

    /**
     * Stays null until init(), and each public method checks it, so reports made before init() do
     * nothing.
     */
    private static GoogleAnalyticsHelperImpl helper;

}
