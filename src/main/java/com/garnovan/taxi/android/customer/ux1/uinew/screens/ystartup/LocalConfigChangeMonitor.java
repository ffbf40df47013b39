/*
 * Polls a location-related condition on the application handler every 317 ms between start and
 * stop, and calls onTimerDiffTriggered once isConfigStillTheSame has reported a difference for at
 * least MAX_TIME_TO_WAIT milliseconds. start also registers the monitor with the MainActivityTmp
 * singleton as location provider monitor and as permission result handler, and stop clears both
 * registrations and cancels the pending poll. Subclasses choose what to compare, how long a change
 * must last, and what to do with each callback.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.os.SystemClock;

import com.garnovan.taxi.android.customer.ux1.MainActivityCheckSettings;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

public abstract class LocalConfigChangeMonitor implements MainActivityCheckSettings.LocationProviderMonitor,
		MainActivityCheckSettings.ActivityRequestPermissionsResultHandler {

	protected final YLoginWizard_Step_9_LocationDiscovery parentScreen;
	/**
	 * Debounce time in milliseconds; the default 3000 is overwritten in subclass constructors
	 * (7000 for settings, 500 for permissions).
	 */
	protected long MAX_TIME_TO_WAIT = 3000;

	public LocalConfigChangeMonitor(YLoginWizard_Step_9_LocationDiscovery parentScreen) {
		this.parentScreen = parentScreen;
	}

	public void start() {
		MainActivityTmp.getInstance().setLocationProviderMonitor(this);
		MainActivityTmp.getInstance().setActivityRequestPermissionsResultHandler(this);

		// The first check runs 317 ms after start.
		rescheduleMonitorOnTime();
	}

	public void stop() {
		MainActivityTmp.getInstance().setLocationProviderMonitor(null);
		MainActivityTmp.getInstance().setActivityRequestPermissionsResultHandler(null);

		stopMonitorOnTime();
	}

	// ----------------------------------------------------------------
	// main workflow method
	// ----------------------------------------------------------------

	private void onMonitorOnTime() {

		// Rescheduling comes first so polling continues through every early return below; only
		// stop ends the loop.
		rescheduleMonitorOnTime();

		// ignore while the activity is paused
		if (parentScreen.isActivityPaused()) {
			return;
		}

		if (isConfigStillTheSame()) {
			// Any tick that sees the original state restarts the debounce, so a change must hold
			// without a break to trigger.
			diffDetectedRealtime = 0L; // no change, reset
			return;
		}

		long now_ms = SystemClock.elapsedRealtime();
		if (diffDetectedRealtime == 0L) {
			diffDetectedRealtime = now_ms;
		}

		// trigger only once the change has lasted MAX_TIME_TO_WAIT
		if (now_ms - diffDetectedRealtime < MAX_TIME_TO_WAIT) {
			return;
		}

		// diffDetectedRealtime is not cleared here, so while the condition keeps differing, each
		// later tick calls onTimerDiffTriggered again.
		onTimerDiffTriggered();
	}

	// ----------------------------------------------------------------
	// support methods
	// ----------------------------------------------------------------

	private long diffDetectedRealtime;
	/**
	 * Only the most recently posted runnable is kept; earlier ones have already run, so removing
	 * this one stops the loop.
	 */
	private Runnable lastMonitorOnTimeRunnable;

	private void rescheduleMonitorOnTime() {
		this.lastMonitorOnTimeRunnable = new Runnable() {
			@Override
			public void run() {

				onMonitorOnTime();
			}
		};

		// Posts to the shared application handler, so the check and the subclass callbacks run on
		// that handler's thread.
		TaxiCustomerApplication00.getHandler().postDelayed(this.lastMonitorOnTimeRunnable, 317);
	}

	private void stopMonitorOnTime() {
		// Allows stop to be called twice or before start without touching the handler.
		if (this.lastMonitorOnTimeRunnable == null) {
			return;
		}

		TaxiCustomerApplication00.getHandler().removeCallbacks(this.lastMonitorOnTimeRunnable);
		this.lastMonitorOnTimeRunnable = null;
	}

	// ----------------------------------------------------------------
	// monitor-specific methods
	// ----------------------------------------------------------------

	protected abstract boolean isConfigStillTheSame();

	protected abstract void onTimerDiffTriggered();

	// ---------------------------------------------------------------------------------
	// Wrappers for parentScreen methods
	// ---------------------------------------------------------------------------------

	protected void appendToHistory(String shortEventDescription) {
		parentScreen.appendToHistory(shortEventDescription);
	}

	protected void logScreenEvent(String trackEventText) {
		parentScreen.logScreenEvent(trackEventText);
	}

	protected void debugTrackloc(String trackStep, String trackEventText) {
		parentScreen.debugTrackloc(trackStep, trackEventText);
	}
}
