/*
 * Periodically logs location-discovery diagnostics for a LocationDiscoveryInfo screen. start
 * records the start time and begins a self-reposting handler loop at 273 ms intervals; each tick
 * decides whether to log and, at most every 10 seconds, writes provider status, screen state, the
 * step counter and source counters through the screen's debugTrackloc. stop cancels the pending
 * tick, and both calls do nothing when DevConstants disables the new location settings API.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;

public class Helper_Phase4_LocationDiscovery_Monitor {

	private final LocationDiscoveryInfo parentScreen;
	private final ILocSourceProvider locSourceProvider;

	private long startTime;
	private long lastCheckTime;

	private Runnable lastMonitorOnTimeRunnable;


	public Helper_Phase4_LocationDiscovery_Monitor(LocationDiscoveryInfo parentScreen, ILocSourceProvider locSourceProvider) {
		super();
		this.parentScreen = parentScreen;
		this.locSourceProvider = locSourceProvider;
	}

	public long getStartTime() {
		return startTime;
	}

	public void start() {
		if (DevConstants.config_disableNewLocSettingsAPI) { return; }

		this.startTime = SystemClock.elapsedRealtime();
		// Setting lastCheckTime to the start time means the first log line appears only after 10
		// seconds.
		this.lastCheckTime = SystemClock.elapsedRealtime();

		rescheduleMonitorOnTime();
	}

	public void stop() {
		if (DevConstants.config_disableNewLocSettingsAPI) { return; }

		stopMonitorOnTime();
	}

	private void onMonitorOnTime() {
		// Rescheduling before any early return keeps the loop alive while logging is skipped; only
		// stop ends it.
		rescheduleMonitorOnTime();

		long diffStart = SystemClock.elapsedRealtime() - startTime;
		long diffLastCheck = SystemClock.elapsedRealtime() - lastCheckTime;

		if ((parentScreen.isActivityPaused()) && (diffStart > 180 * 1000)) {
			return; // stop logging while paused once more than 3 minutes have passed since start
		}

		if (diffLastCheck < 10 * 1000) {
			return; // log at most once every 10 seconds
		}

		// Provider status is queried, and lastCheckTime advanced, only when a log line is actually
		// due.
		int status = LocationUtils.getStatusForLocationProviders();

		lastCheckTime = SystemClock.elapsedRealtime();

		// msgTip lists every state that applies, while prefixTip picks one by precedence: settings
		// auto, settings manual, permissions, inside send, paused. For example a paused screen
		// inside a send gives msgTip "paused task" and prefix **mon[tsk].
		String msgTip = "";
		if (parentScreen.isActivityPaused()) { msgTip += "paused"; }
		if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_AUTO) { msgTip += " newdialog"; }
		if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_MANUAL) { msgTip += " settings"; }
		if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.PERMISSIONS_MANUAL) { msgTip += " permissions"; }
		if (parentScreen.isInsideSend) { msgTip += " task"; }
		msgTip = msgTip.trim();

		String prefixTip = "**mon[   ]";
		if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_AUTO) { prefixTip = "**mon[a_s]"; }
		else if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_MANUAL) { prefixTip = "**mon[m_s]"; }
		else if (parentScreen.pauseMode == LocationDiscoveryInfo.PAUSE_MODE.PERMISSIONS_MANUAL) { prefixTip = "**mon[a_p]"; }
		else if (parentScreen.isInsideSend) { prefixTip = "**mon[tsk]"; }
		else if (parentScreen.isActivityPaused()) { prefixTip = "**mon[pau]"; }

		if (!DevConstants.config_log__disable_newapi_debug_monitor) {
			parentScreen.debugTrackloc(prefixTip, "[" + msgTip + "] [status: " + status + "] "
				+ "[steps: " + parentScreen.doStepCounter + "]"
				+ ", counters: " + locSourceProvider.getCountersDebugInfo()
				+ " [diffStart: " + diffStart + "]");
		}
	}


	private void rescheduleMonitorOnTime() {
		lastMonitorOnTimeRunnable = new Runnable() {
			@Override
			public void run() {
				onMonitorOnTime();
			}
		};
		// Each tick posts a new runnable and keeps only the latest reference, which
		// stopMonitorOnTime needs in order to cancel it.
		TaxiCustomerApplication00.getHandler().postDelayed(lastMonitorOnTimeRunnable, 273);
	}


	private void stopMonitorOnTime() {
		// Lets stop be called twice, or before start, without removing a null callback.
		if (lastMonitorOnTimeRunnable == null) { return; }
		TaxiCustomerApplication00.getHandler().removeCallbacks(lastMonitorOnTimeRunnable);
		lastMonitorOnTimeRunnable = null;
	}


}
