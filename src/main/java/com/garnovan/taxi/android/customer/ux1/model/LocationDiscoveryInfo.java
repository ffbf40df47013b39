package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.utils.U;

/**
 * State of one start-up location discovery flow (created by StartupAuthTransitionModel). It counts
 * the attempts, keeps a short event history for the debug log, remembers why the activity was
 * left (pauseMode) and runs the provider status monitor from the first attempt until exit.
 */
public class LocationDiscoveryInfo {

	/**
	 * Why the activity is paused: a system dialog (AUTO) or the system settings screen (MANUAL),
	 * for location settings or for the location permission. Null when not waiting for either.
	 */
	public enum PAUSE_MODE {
		SETTINGS_AUTO,
		SETTINGS_MANUAL,
		PERMISSIONS_AUTO,
		PERMISSIONS_MANUAL
	}

	public volatile PAUSE_MODE pauseMode;

	/** True while a discovery attempt is running. */
	public volatile boolean isInsideSend;

	/** Number of attempts so far, as text for the logs. */
	public volatile String doStepCounter = "0";

	public final long screenDisplayRealtime = SystemClock.elapsedRealtime();

	public volatile long lastDoStepStartRealtime;

	private int stepCounter;
	private final StringBuilder history = new StringBuilder();
	private Helper_Phase4_LocationDiscovery_Monitor monitor;

	public boolean isActivityPaused() {
		MainActivityTmp activity = MainActivityTmp.getInstance();
		return (activity != null) && activity.isPaused();
	}

	public synchronized void appendToHistory(String shortEventDescription) {
		if (history.length() > 0) {
			history.append(',');
		}
		history.append(shortEventDescription);
	}

	public synchronized void debugTrackloc(String trackStep, String trackEventText) {
		L.warn("[trackloc] [" + trackStep + "] " + trackEventText + " [history: " + history + "]");
	}

	public synchronized void on_step() {
		stepCounter++;
		doStepCounter = String.valueOf(stepCounter);
		lastDoStepStartRealtime = SystemClock.elapsedRealtime();
		appendToHistory("s" + stepCounter);
		if (monitor == null) {
			monitor = new Helper_Phase4_LocationDiscovery_Monitor(this,
					TaxiCustomerApplication00.getSingletonsHolder().locSourceProvider);
			monitor.start();
		}
	}

	public synchronized void on_exit(LocSourceBean baseLocation) {
		if (monitor != null) {
			monitor.stop();
			monitor = null;
		}
		appendToHistory("ok");
		debugTrackloc("***exit***", "[steps: " + doStepCounter + "] [time: "
				+ U.formatTime(SystemClock.elapsedRealtime() - screenDisplayRealtime) + "] location: " + baseLocation);
	}

	public void on_permissions_fixed() {
		if (pauseMode == PAUSE_MODE.PERMISSIONS_AUTO || pauseMode == PAUSE_MODE.PERMISSIONS_MANUAL) {
			pauseMode = null;
			appendToHistory("pf");
		}
	}

	public void onActivityResumed() {
		pauseMode = null;
	}

	public void onAction_NO_LOCATION_PROVIDERS() {
		appendToHistory("a_np");
	}

	public void onAction_BAD_PERMISSIONS_MANUAL() {
		appendToHistory("a_pm");
		pauseMode = PAUSE_MODE.PERMISSIONS_MANUAL;
	}

	public void onAction_BAD_SETTINGS_MANUAL() {
		appendToHistory("a_sm");
		pauseMode = PAUSE_MODE.SETTINGS_MANUAL;
	}

	public void onAction_BAD_PERMISSIONS_AUTO() {
		appendToHistory("a_pa");
	}

	public void onAction_BAD_SETTINGS_AUTO() {
		appendToHistory("a_sa");
	}

	public void onAction_NO_LOCATION() {
		appendToHistory("a_nl");
	}

	public void onAction_EXCEPTION() {
		appendToHistory("a_x");
	}
}
