/*
 * Watches the combined location provider status for a change from the value captured when the
 * monitor was created. The parent location discovery screen runs doStep again when a provider is
 * enabled, when the activity resumes with a different status, or when a change has lasted 7000 ms.
 * Provider disable events and pauses are only appended to the history, and permission results are
 * ignored. Every callback except onActivityPaused first checks that this object is still the
 * parent's current monitor, so a replaced monitor cannot move the wizard.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.model.LocationDiscoveryInfo;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;

public class LocalConfigChangeMonitor__forLocationSettings extends LocalConfigChangeMonitor {

	/**
	 * Provider status seen when the settings error was shown; every later comparison is made
	 * against this value.
	 */
	private final int startLocProvidersStatus;

	LocalConfigChangeMonitor__forLocationSettings(YLoginWizard_Step_9_LocationDiscovery parentScreen, int startLocProvidersStatus) {

		super(parentScreen);

		this.startLocProvidersStatus = startLocProvidersStatus;

		// A longer wait than the base default, so a change of provider status must hold for seven
		// seconds before the timer path calls doStep.
		this.MAX_TIME_TO_WAIT = 7000;
	}

	// ----------------------------------------------------------------
	// location provider events
	// ----------------------------------------------------------------

	@Override
	public void onProviderEnabled(String provider) {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			// Logs with a new Throwable so the stack of the stray call appears in the warning.
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		// ignore while the activity is paused
		if (parentScreen.isActivityPaused()) {
			return;
		}

		appendToHistory("pe" + YLoginWizard_Step_9_LocationDiscovery.getShortName(provider));

		logScreenEvent("   implonProviderEnabled/settings - call doStep");
		// Any enabled provider re-runs the step at once, without waiting for the timer debounce.
		parentScreen.doStep(); // forward

	}

	@Override
	public void onProviderDisabled(String provider) {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		// ignore while the activity is paused
		if (parentScreen.isActivityPaused()) {
			return;
		}

		appendToHistory("pd" + YLoginWizard_Step_9_LocationDiscovery.getShortName(provider));
	}

	// ----------------------------------------------------------------
	// for context (Screens/Activities.) change events
	// ----------------------------------------------------------------

	@Override
	public void onActivityPaused() {

		appendToHistory("ap");
	}

	@Override
	public void onActivityResumed() {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		// mode check
		String trackStep = " *resume* ";
		String trackEventText = "unknown";

		// This check and the next one both read the same mode; in SETTINGS_AUTO the last response
		// from the resolution dialog is recorded before it is cleared below.
		if (parentScreen.pauseMode() == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_AUTO) {

			appendToHistory("NU" + DevConstants.hack_lastResponseFromNewDialog);

		}

		if (parentScreen.pauseMode() == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_AUTO) {

			// Maps the dialog response to a short tracking code: "ok" to ar_new_y, "cancel" to
			// ar_new_n, and anything else, including null, to ar_new_??_ followed by the value.
			trackStep = "ok".equals(DevConstants.hack_lastResponseFromNewDialog) ? "  ar_new_y" :
					"cancel".equals(DevConstants.hack_lastResponseFromNewDialog) ? "  ar_new_n" :
							"  ar_new_??_" + DevConstants.hack_lastResponseFromNewDialog;
			trackEventText = "newdialog_" + DevConstants.hack_lastResponseFromNewDialog;
		}

		if (parentScreen.pauseMode() == LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_MANUAL) {

			trackStep = "    ar_set";
			trackEventText = "settings";
		}

		// Cleared so a later resume does not report the same dialog response twice.
		DevConstants.hack_lastResponseFromNewDialog = null;

		int locProvidersStatus = LocationUtils.getStatusForLocationProviders();

		appendToHistory("ar" + locProvidersStatus + "_");

		debugTrackloc(trackStep, "from " + trackEventText);

		// The parent is notified on every resume that passes the monitor check, before the status
		// is compared, so it runs even when doStep is skipped.
		parentScreen.onActivityResumed_from_LocalConfigChangeMonitor__forLocationSettings();

		// An unchanged provider status means the user returned without fixing anything, so the
		// error screen stays as it is.
		if (startLocProvidersStatus == locProvidersStatus) {

			logScreenEvent(
					"   implonActivityResumed/settings for [" +
					startLocProvidersStatus +
					" / " +
					locProvidersStatus +
					"] (ignore)");
			return; // ignore!
		}

		logScreenEvent(
				"   implonActivityResumed/settings for [" +
				startLocProvidersStatus +
				" / " +
				locProvidersStatus +
				"] - call doStep");
		parentScreen.doStep(); // forward
	}

	// ----------------------------------------------------------------
	// permission results
	// ----------------------------------------------------------------

	@Override
	public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// EMPTY
	}

	// ----------------------------------------------------------------
	// monitor
	// ----------------------------------------------------------------

	@Override
	protected boolean isConfigStillTheSame() {
		int locProvidersStatus = LocationUtils.getStatusForLocationProviders();

		// Equality with the start value counts as no change, so any status other than the start
		// value starts the debounce in the base class.
		return startLocProvidersStatus == locProvidersStatus;
	}

	@Override
	protected void onTimerDiffTriggered() {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		int locProvidersStatus = LocationUtils.getStatusForLocationProviders();

		appendToHistory("t");
		logScreenEvent(
				"   implonMonitorOnTimeTriggered/settings for [" +
				startLocProvidersStatus +
				" / " +
				locProvidersStatus +
				"] - call doStep");
		// The status is read again here only for the log line; doStep runs whatever the value now
		// is.
		parentScreen.doStep(); // forward
	}
}
