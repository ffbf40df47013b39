/*
 * Records startup milestones as SystemClock.elapsedRealtime stamps in shared static volatile
 * fields, passes named events to AA, and summarizes everything in dump. Each phase (login, profile
 * load, location discovery) keeps an enter counter, its first and latest enter times, and a done
 * time. This lets dump separate the total time across retries from the time of the last attempt.
 * The on* hooks must be called in startup order, with dump after the home screen, for the
 * differences to mean durations. Any phase never recorded keeps a zero stamp, which then distorts
 * dump's numbers.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AA;

public class StartupEventsHelper {
	
    /**
     * Stamps are elapsedRealtime milliseconds, which are meaningful only as differences; zero
     * means the event was not recorded.
     */
    public volatile static long timeAppCreated;

    public volatile static long timeActivityCreated;

    public volatile static long timeLoginTaskFirstEnter;
    public volatile static long timeLoginTaskEnter;
    public volatile static long timeLoginWithUserAndPassEnter;
    public volatile static long timeLoginTaskDone;
    /**
     * Incremented on every login enter. dump treats exactly one as the normal case; any other
     * value adds the counters to the reported event names.
     */
    public volatile static int timeLoginTaskEnterCounter;

    public volatile static long timeLoadProfileTaskFirstEnter;
    public volatile static long timeLoadProfileTaskEnter;
    public volatile static long timeLoadProfileTaskDone;
    public volatile static int timeLoadProfileTaskEnterCounter;

    public volatile static long timeDiscoverLocationTaskFirstEnter;
    public volatile static long timeDiscoverLocationTaskEnter;
    public volatile static long timeDiscoverLocationTaskDone;
    public volatile static int timeDiscoverLocationTaskEnterCounter;

    public volatile static long timeDisplayHomeScreenDone;
    
    public volatile static boolean isLoginWithSavedAccount;
    
    public volatile static boolean wasWelcomeScreenDisplayed;
    public volatile static boolean wasLoginScreenDisplayed;

    public static void onAppCreated() {
		timeAppCreated = SystemClock.elapsedRealtime();
	}
	
    public static void onActivityCreated() {
    	timeActivityCreated = SystemClock.elapsedRealtime();
    	AA.reportAppCreated();
    	AA.reportEvent("startup", "startup", "startup_10_created");
    }
	
    public static void onLoginTaskEnter() {
    	timeLoginTaskEnterCounter++;
    	timeLoginTaskEnter = SystemClock.elapsedRealtime();
    	// Zero doubles as "not yet entered", so only the first enter sets the first-enter time and
    	// reports its event; retries only refresh timeLoginTaskEnter.
    	if (timeLoginTaskFirstEnter == 0) {
    		timeLoginTaskFirstEnter = timeLoginTaskEnter;
    		AA.reportEvent("startup", "startup", "startup_21_login_first_enter");
    	}
	}
	
    public static void onLoginWithUserAndPassEnter() {
    	timeLoginWithUserAndPassEnter = SystemClock.elapsedRealtime();
	}
	
    public static void onLoginTaskDone() {
    	timeLoginTaskDone = SystemClock.elapsedRealtime();
    	AA.reportEvent("startup", "startup", "startup_22_login_done");
	}
	
    public static void onLoginWithSavedAccount() {
    	isLoginWithSavedAccount = true;
	}
	
    /**
     * Does nothing, so isLoginWithSavedAccount stays true after an error.
     */
    public static void onLoginWithSavedAccountError() {
	}

    public static void onLoadProfileTaskEnter() {
    	timeLoadProfileTaskEnterCounter++;
    	timeLoadProfileTaskEnter = SystemClock.elapsedRealtime();
    	if (timeLoadProfileTaskFirstEnter == 0) {
    		timeLoadProfileTaskFirstEnter = timeLoadProfileTaskEnter;
    		AA.reportEvent("startup", "startup", "startup_31_load_profile_first_enter");
    	}
	}
	
    public static void onLoadProfileTaskDone() {
    	timeLoadProfileTaskDone = SystemClock.elapsedRealtime();
    	AA.reportEvent("startup", "startup", "startup_32_load_profile_done");
	}
	
	// user in an order - no discover required - no need to track discover tasks activities rather than set them to (elapsedRealtime)
    public static void onIgnoreDiscoverLocationBecauseUserIsInOrder() {
    	// All three discover stamps get the same instant, so dump reports zero discover time and
    	// measures the home-screen gap from here. The counter stays 0, so dump still appends its
    	// counters suffix. A later real enter would not report a first-enter event.
    	timeDiscoverLocationTaskDone = timeDiscoverLocationTaskEnter = timeDiscoverLocationTaskFirstEnter = SystemClock.elapsedRealtime();
		AA.reportEvent("startup", "startup", "startup_40_discover_location_ignore_because_in_order");
	}
	
    public static void onDiscoverLocationTaskEnter() {
    	timeDiscoverLocationTaskEnterCounter++;
    	timeDiscoverLocationTaskEnter = SystemClock.elapsedRealtime();
    	if (timeDiscoverLocationTaskFirstEnter == 0) {
    		timeDiscoverLocationTaskFirstEnter = timeDiscoverLocationTaskEnter;
    		AA.reportEvent("startup", "startup", "startup_41_discover_location_first_enter");
    	}
	}

    public static void onDiscoverLocationTaskDone() {
    	timeDiscoverLocationTaskDone = SystemClock.elapsedRealtime();
    	AA.reportEvent("startup", "startup", "startup_42_discover_location_done");
	}
	
    public static void onHomeScreenDisplayed() {
    	timeDisplayHomeScreenDone = SystemClock.elapsedRealtime();
    	
    	AA.reportEvent("startup", "startup", "startup_50_home_screen_displayed");
	}

    public static void onWelcomeScreenDisplayed() {
    	wasWelcomeScreenDisplayed = true;
	}
	
    public static void onLoginScreenDisplayed() {
    	wasLoginScreenDisplayed = true;
	}
	
    public static void dump() {
    	// Each dt_ value is a difference of two recorded stamps. If one side was never set it is
    	// 0, and the result becomes the raw stamp or its negative rather than a duration.
    	final long dt_total_login = timeLoginTaskDone - timeLoginTaskFirstEnter;
    	final long dt_login = timeLoginTaskDone - timeLoginTaskEnter;
    	final long dt_login_with_user_pass = timeLoginTaskDone - timeLoginWithUserAndPassEnter;
    	// The plus values are the gaps between one phase finishing and the next phase first
    	// starting.
    	final long dt_plus_profile_load = timeLoadProfileTaskFirstEnter - timeLoginTaskDone;
    	final long dt_total_profile_load = timeLoadProfileTaskDone - timeLoadProfileTaskFirstEnter;
    	final long dt_profile_load = timeLoadProfileTaskDone - timeLoadProfileTaskEnter;
    	final long dt_plus_location_discover = timeDiscoverLocationTaskFirstEnter - timeLoadProfileTaskDone;
    	final long dt_total_location_discover = timeDiscoverLocationTaskDone - timeDiscoverLocationTaskFirstEnter;
    	final long dt_location_discover = timeDiscoverLocationTaskDone - timeDiscoverLocationTaskEnter;
    	final long dt_plus_display_home_screen = timeDisplayHomeScreenDone - timeDiscoverLocationTaskDone;
    	
    	final long nowEnter = SystemClock.elapsedRealtime();
    	// Elapsed times up to now: from app creation, from activity creation and from the first
    	// login enter. The log prints them in reverse order after "created:".
    	final long dt_w_total = nowEnter - timeAppCreated;
    	final long dt_w_casr = nowEnter - timeActivityCreated;
    	final long dt_w_cfirstr = nowEnter - timeLoginTaskFirstEnter;
    	
    	L.warn("[yy_startup_stats_home] " + ("" +
    			(StartupEventsHelper.wasWelcomeScreenDisplayed ? "[welcome]" : "") +
    			(StartupEventsHelper.wasLoginScreenDisplayed ? "[login]" : "") +
    			" login: ["
    			+ timeLoginTaskEnterCounter + "] ["
    			+ U.formatTime(dt_login) + " / " + U.formatTime(dt_login_with_user_pass) + "] plus ["
    			+ U.formatTime(dt_plus_profile_load) + "] profile: ["
    			+ timeLoadProfileTaskEnterCounter + "] ["
    			+ U.formatTime(dt_total_profile_load) + (timeLoadProfileTaskEnterCounter == 1 ? "" : (" / " + U.formatTime(dt_profile_load))) + "] plus ["
    			+ U.formatTime(dt_plus_location_discover) + "] location: ["
    			+ timeDiscoverLocationTaskEnterCounter + "] ["
    			+ U.formatTime(dt_total_location_discover) + (timeDiscoverLocationTaskEnterCounter == 1 ? "" : (" / " + U.formatTime(dt_location_discover))) + "] plus ["
    			+ U.formatTime(dt_plus_display_home_screen) + "] created: ["
    			+ U.formatTime(dt_w_cfirstr) + " / " + U.formatTime(dt_w_casr) + " / " + U.formatTime(dt_w_total) + "]"));
    	
    	// The suffix is empty when each phase was entered exactly once. Counts of 2, 1 and 0 give
    	// "_2_1_0", producing names such as stats_home_2_1_0_t_total_sec, so runs with retries
    	// report under separate event names.
    	final String counters = ((timeLoginTaskEnterCounter == 1 && timeLoadProfileTaskEnterCounter == 1 && timeDiscoverLocationTaskEnterCounter == 1)
    			? "" : ("_" + timeLoginTaskEnterCounter
						+ "_" + timeLoadProfileTaskEnterCounter
						+ "_" + timeDiscoverLocationTaskEnterCounter));
    	
    	// Integer division truncates to whole seconds, so 2999 ms reports 2. The total is measured
    	// from the first login enter, not from app creation.
    	AA.reportTimingEvent("startup", "startup", "stats_home" + counters + "_t_total_sec", dt_w_cfirstr / 1000);
    	AA.reportTimingEvent("startup", "startup", "stats_home" + counters + "_t_login_sec", dt_total_login / 1000);
    	AA.reportTimingEvent("startup", "startup", "stats_home" + counters + "_t_load_profile_sec", dt_total_profile_load / 1000);
    	AA.reportTimingEvent("startup", "startup", "stats_home" + counters + "_t_discover_location_sec", dt_total_location_discover / 1000);
    	
    	// Pre-login time, from activity creation to the first login enter, is reported only when
    	// login did not use a saved account.
    	if (!StartupEventsHelper.isLoginWithSavedAccount) {
	    	AA.reportTimingEvent("startup", "startup", "stats_home" + counters + "_t_pre_login_sec", (timeLoginTaskFirstEnter - timeActivityCreated) / 1000);
    	}
    }
}
