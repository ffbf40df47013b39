/*
 * Watches for location permission being granted while the wizard shows a missing-permission error.
 * It moves the parent location discovery screen on with doStep when the activity resumes with
 * permission granted, when a permission request result arrives, or when the timer sees the
 * permission granted for 500 ms. Provider enable and disable events are ignored. Every callback
 * except onActivityPaused first checks that this object is still the parent's current monitor.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.app.Activity;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.model.LocationDiscoveryInfo;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;

public class LocalConfigChangeMonitor__forMissingPermission extends LocalConfigChangeMonitor {

	/**
	 * Stored in the constructor but not read by any method of this class.
	 */
	private final Activity activityContext;

	LocalConfigChangeMonitor__forMissingPermission(YLoginWizard_Step_9_LocationDiscovery parentScreen, Activity activityContext) {

		super(parentScreen);

		this.activityContext = activityContext;

		// Short wait, because a granted permission is a one-way change with no need to smooth out
		// flicker.
		this.MAX_TIME_TO_WAIT = 500;
	}

	// ----------------------------------------------------------------
	// for context (Screens/Activities.) change events
	// ----------------------------------------------------------------

	@Override
	public void onActivityPaused() {

		appendToHistory("6ap7");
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

		// Only the manual mode gets a specific tracking label; other pause modes keep the defaults
		// set above.
		if (parentScreen.pauseMode() == LocationDiscoveryInfo.PAUSE_MODE.PERMISSIONS_MANUAL) {
			trackStep = "    ar_set";
			trackEventText = "settings";
		}

		boolean permissionsFormStatus = PermissionsUtil.hasPermissionForLocationAccess();

		appendToHistory("6ar_" + permissionsFormStatus + "7_");
		debugTrackloc(trackStep, "from " + trackEventText);

		// The parent is notified on every resume that passes the monitor check, before the
		// permission result decides whether doStep runs.
		parentScreen.onActivityResumed_from_LocalConfigChangeMonitor__forPermissions();

		// Returning without permission leaves the error screen as it is.
		if (!permissionsFormStatus) {
			logScreenEvent(
					"   implonActivityResumed/permissions for [" +
					permissionsFormStatus +
					"] (ignore)");
			return; // ignore!
		}

		logScreenEvent(
				"   implonActivityResumed/permissions for [" +
				permissionsFormStatus +
				"] - call doStep");
		parentScreen.doStep(); // forward
	}

	// ----------------------------------------------------------------
	// permission results
	// ----------------------------------------------------------------

	@Override
	public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		// The asked-once flag is saved before the paused check, so a result that arrives while
		// paused is still recorded even though doStep is skipped.
		AppPreferences.setAskedForLocationPermissionOnce(true);

		// ignore while the activity is paused
		if (parentScreen.isActivityPaused()) {
			return;
		}

		appendToHistory("6oarpr7");

		logScreenEvent("   implonActivityRequestPermissionsResult/permissions - call doStep");
		// doStep runs whether the request was granted or denied; the next step is expected to read
		// the permission state itself.
		parentScreen.doStep(); // forward
	}

	// ----------------------------------------------------------------
	// monitor
	// ----------------------------------------------------------------

	@Override
	protected boolean isConfigStillTheSame() {
		boolean permissionsFormStatus = PermissionsUtil.hasPermissionForLocationAccess();

		// we detect change from false -> true (and not from true -> true)
		return !permissionsFormStatus;
	}

	@Override
	protected void onTimerDiffTriggered() {

		// defensive
		if (parentScreen.localConfigChangeMonitor != this) {
			L.warn("   **** (parentScreen.localConfigChangeMonitor != this)", new Throwable());
			return;
		}

		// Read again here so that a permission revoked during the wait does not advance the
		// wizard.
		boolean permissionsFormStatus = PermissionsUtil.hasPermissionForLocationAccess();
		if (!permissionsFormStatus) {
			logScreenEvent(
					"   implonMonitorOnTimeTriggered/permissions for [" +
					permissionsFormStatus +
					"] (ignore)");
			return; // ignore!
		}

		appendToHistory("6t7");
		logScreenEvent(
				"   implonMonitorOnTimeTriggered/permissions for [" +
				permissionsFormStatus +
				"] - call doStep");
		parentScreen.doStep(); // forward
	}

	// ----------------------------------------------------------------
	// location provider events, not used by this monitor
	// ----------------------------------------------------------------

	@Override
	public void onProviderEnabled(String provider) {

		// no impl
	}

	@Override
	public void onProviderDisabled(String provider) {

		// no impl
	}
}
