/*
 * Keeps the device awake while the location discovery screen looks for a fix, with a time limit.
 * enableLocationFixWakeLock creates the wake lock on first use and acquires or releases it. On
 * enable it also posts a runnable that turns the lock off again 9 seconds later.
 * scheduleAutoWakeLockRelease and cancelAutoWakeLockRelease share the runnable field, so only the
 * latest timer stays pending.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

public class Helper_Phase4_LocationDiscovery_WakeLock {

	private PowerManager.WakeLock externalLocationFixWakeLock;

	private final YLoginWizard_Step_9_LocationDiscovery parentScreen;

	private final Context activityContext;

	public Helper_Phase4_LocationDiscovery_WakeLock(YLoginWizard_Step_9_LocationDiscovery parentScreen, Activity activityContext) {
		this.parentScreen = parentScreen;
		this.activityContext = activityContext;
	}

	/**
	 * Every call first cancels any pending auto release. Every enable schedules a new one, also
	 * when the lock is already held.
	 */
	void enableLocationFixWakeLock(boolean isEnabled, String reason) {
		// Cancelling first keeps at most one timer pending; for example, enabling at 0 s and again
		// at 5 s drops the first timer, so the release happens at 14 s.
		cancelAutoWakeLockRelease();
		try {
			if (externalLocationFixWakeLock == null) {
				PowerManager pm = (PowerManager) activityContext.getSystemService(Context.POWER_SERVICE);
				externalLocationFixWakeLock = deprecated_newWakeLock(pm);
			}
			String oldState = "[isHeld: " + externalLocationFixWakeLock.isHeld() + "]";
			String action = "none";
			if (isEnabled == true) {
				// The isHeld checks keep at most one acquire outstanding, so a single release
				// frees the lock.
				if (externalLocationFixWakeLock.isHeld() == false) {
					externalLocationFixWakeLock.acquire();
					action = "lock.acquire()";
				}
			} else {
				if (externalLocationFixWakeLock.isHeld() == true) {
					action = "lock.release()";
					externalLocationFixWakeLock.release();
				}
			}

			String newState = "[isHeld: " + externalLocationFixWakeLock.isHeld() + "]";

			logDebug_newapi_debug_buttons_wake_lock("[trackloc_ui] wake_lock - " + newState + ", action: " + action + ", req [isEnabled: " + isEnabled + ", reason: " + reason + "], was " + oldState);

			if (isEnabled == true) {
				scheduleAutoWakeLockRelease();
			}

		} catch (Throwable x) {
			// Any throwable is logged here and swallowed, so callers never see an exception from
			// this method.
			L.warn("    ** x in enableLocationFixWakeLock", x);
		}
	}

	private Runnable runnableAutoWakeLockRelease;

	void scheduleAutoWakeLockRelease() {
		logDebug_newapi_debug_buttons_wake_lock("[trackloc_ui] wake_lock - schedule auto release");
		runnableAutoWakeLockRelease = new Runnable() {

			@Override
			public void run() {
				// The field is cleared before the call, so the cancel at the start of
				// enableLocationFixWakeLock finds nothing to remove.
				runnableAutoWakeLockRelease = null;
				enableLocationFixWakeLock(false, "auto");
			}
		};
		TaxiCustomerApplication00.getHandler().postDelayed(runnableAutoWakeLockRelease, 9 * DateUtils.SECOND_IN_MILLIS);
	}

	void cancelAutoWakeLockRelease() {
		if (runnableAutoWakeLockRelease == null) {
			return;
		}
		logDebug_newapi_debug_buttons_wake_lock("[trackloc_ui] wake_lock - cancel auto release");
		TaxiCustomerApplication00.getHandler().removeCallbacks(runnableAutoWakeLockRelease);
		runnableAutoWakeLockRelease = null;
	}

	private PowerManager.WakeLock deprecated_newWakeLock(PowerManager pm) {
		// FULL_WAKE_LOCK keeps the CPU on and the screen at full brightness while the lock is
		// held.
		return pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "OMG");
	}

	private void logDebug_newapi_debug_buttons_wake_lock(String message) {
		// When this dev flag is true the messages are dropped; otherwise they are passed to
		// L.warn.
		if (DevConstants.config_log__disable_newapi_debug_buttons_wake_lock == true) {
			return;
		}
		L.warn(message);
	}

}
