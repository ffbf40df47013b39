/*
 * Drives the error part of the login wizard's template panel. The constructor looks up the error
 * views once, inside the panel found on the parent screen. Each public show method then records an
 * ERROR_MODE, calls reset to hide every error element and make the panel visible, fills the title
 * and message views, and asks the parent screen to install one action button with a chosen label.
 * The parent can read the last mode back through getErrorMode. History and tracking calls go to
 * the parent screen through thin wrappers.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.ErrorTextsUtils;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalStartupDiscoveryResponse;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;

public class Helper_YLoginWizard_AbstractScreen_UI {

	// ------------------------------------------------------------------------------------
	// references
	// ------------------------------------------------------------------------------------

	private final YLoginWizard_AbstractScreen parentScreen;
	private final Context activityContext;
	/**
	 * Template panel found by R.id.panelTemplateView on the parent screen; every error view below
	 * is looked up inside it, and reset makes it visible.
	 */
	private final View view;

	// attributes for error screen

	private View panelErrorInfo;
	private View panelLocationProvidersStatus;
	private TextView textViewErrorTitle;
	private TextView textViewErrorMessagePre1;
	private TextView textViewErrorMessagePre2;
	private TextView textViewErrorMessagePost1;
	private TextView textViewGPSProviderPrefix;
	private TextView textViewGPSProviderStatus;
	private TextView textViewNetworkProviderPrefix;
	private TextView textViewNetworkProviderStatus;

	// ------------------------------------------------------------------------------------
	// process scenario internals
	// ------------------------------------------------------------------------------------

	/**
	 * Error currently shown on the screen.
	 */
	private ERROR_MODE errorMode;

	// ------------------------------------------------------------------------------------
	// Constructor and generic methods
	// ------------------------------------------------------------------------------------

	public Helper_YLoginWizard_AbstractScreen_UI(YLoginWizard_AbstractScreen parentScreen, Activity mainActivity) {

		this.parentScreen = parentScreen;
		this.activityContext = mainActivity;
		// parentScreen must be assigned first because the panel lookup goes through it, and init
		// must run only after view is set.
		this.view = this.parentScreen.findById(R.id.panelTemplateView);

		init();
	}

	private void init() {

		// --------------------- Location discovery sub-view panels and element -----------------

		this.panelErrorInfo = V.findById(view, R.id.panelErrorInfo);
		this.panelLocationProvidersStatus = V.findById(view, R.id.panelLocationProvidersStatus);
		// The casts assume the layout declares these ids as TextView widgets; any other widget
		// type fails here with a ClassCastException.
		this.textViewErrorTitle = (TextView) V.findById(view, R.id.textViewErrorTitle);
		this.textViewErrorMessagePre1 = (TextView) V.findById(view, R.id.textViewErrorMessagePre1);
		this.textViewErrorMessagePre2 = (TextView) V.findById(view, R.id.textViewErrorMessagePre2);
		this.textViewErrorMessagePost1 = (TextView) V.findById(view, R.id.textViewErrorMessagePost1);
		this.textViewGPSProviderPrefix = (TextView) V.findById(view, R.id.textViewGPSProviderPrefix);
		this.textViewGPSProviderStatus = (TextView) V.findById(view, R.id.textViewGPSProviderStatus);
		this.textViewNetworkProviderPrefix = (TextView) V.findById(view, R.id.textViewNetworkProviderPrefix);
		this.textViewNetworkProviderStatus = (TextView) V.findById(view, R.id.textViewNetworkProviderStatus);

		reset();

		// reset makes the panel visible, so it is hidden again afterwards; the panel stays hidden
		// until one of the show methods runs.
		this.view.setVisibility(View.GONE);
	}

	/**
	 * UI mode constants.
	 */
	public enum ERROR_MODE {
		/**
		 * no permission for location access - automatic resolution offered
		 */
		BAD_PERMISSIONS_AUTO,

		/**
		 * no permission for location access - manual resolution by the user
		 */
		BAD_PERMISSIONS_MANUAL,

		/**
		 * no location providers available
		 */
		NO_LOCATION_PROVIDERS,

		/**
		 * some location providers not enabled - automatic resolution offered
		 */
		BAD_SETTINGS_AUTO,

		/**
		 * some location providers not enabled - manual resolution by the user
		 */
		BAD_SETTINGS_MANUAL,

		/**
		 * no location available yet
		 */
		NO_LOCATION,

		/**
		 * for exceptions
		 */
		EXCEPTION,
	}

	/**
	 * Brings the error area to a known base state before each show method fills it: every optional
	 * element is hidden, then the panel and the first pre-message are made visible, so text from
	 * the previous mode can never stay on screen.
	 */
	private void reset() {
		this.panelErrorInfo.setVisibility(View.GONE);
		this.textViewErrorTitle.setVisibility(View.GONE);
		this.textViewErrorMessagePre1.setVisibility(View.GONE);
		this.textViewErrorMessagePre2.setVisibility(View.GONE);
		this.panelLocationProvidersStatus.setVisibility(View.GONE);
		this.textViewErrorMessagePost1.setVisibility(View.GONE);

		this.view.setVisibility(View.VISIBLE);
		// The first pre-message is visible by default; the no-provider and exception modes hide it
		// again right after calling reset.
		this.textViewErrorMessagePre1.setVisibility(View.VISIBLE);
	}

	/**
	 * Showing any single element also reveals the shared error info container, so callers never
	 * toggle panelErrorInfo themselves.
	 */
	private void showErrorText(TextView element, String finalText) {
		this.panelErrorInfo.setVisibility(View.VISIBLE);
		element.setVisibility(View.VISIBLE);
		element.setText(finalText);
	}

	// ---------------------------------------------------------------------------------
	// Support methods
	// ---------------------------------------------------------------------------------

	public ERROR_MODE getErrorMode() {
		// Stays null until the first show method has run, because the field is never initialised.
		return this.errorMode;
	}

	/**
	 * The flag picks both the mode (AUTO or MANUAL) and the matching message and button label; the
	 * title is the same in both cases.
	 */
	public void showErrorForPermissionsProblem(boolean automaticLocationPermissionsResolution) {

		if (automaticLocationPermissionsResolution) {
			errorMode = ERROR_MODE.BAD_PERMISSIONS_AUTO;
		} else {
			errorMode = ERROR_MODE.BAD_PERMISSIONS_MANUAL;
		}

		reset();

		this.showErrorText(this.textViewErrorTitle, U.xgetString(R.string.screen_location_discovery__common_error_title));

		// ** MESSAGE TEXT **

		if (automaticLocationPermissionsResolution) {
			this.showErrorText(
					this.textViewErrorMessagePre2,
					U.xgetString(R.string.screen_location_discovery__no_location_permission__auto_message));

			// ** BUTTONS **

			parentScreen.installActionButton(R.string.screen_location_discovery__no_location_permission__auto_all_caps);
		} else {
			this.showErrorText(
					this.textViewErrorMessagePre2,
					U.xgetString(R.string.screen_location_discovery__no_location_permission__manual_message));

			// ** BUTTONS **

			parentScreen.installActionButton(R.string.screen_location_discovery__no_location_permission__manual_all_caps);
		}
	}

	/**
	 * Indicates that there is no location access because no location provider is available.
	 */
	public void showFatalErrorForNoLocationProviders() {

		errorMode = ERROR_MODE.NO_LOCATION_PROVIDERS;
		reset();

		// Undoes the default visibility that reset just gave the first pre-message; this screen
		// shows only a title, one message and the exit button.
		this.textViewErrorMessagePre1.setVisibility(View.GONE);

		// ** MESSAGE TEXT **

		this.showErrorText(
				this.textViewErrorTitle,
				U.xgetString(R.string.splash_error__no_location_providers__title_allcaps));

		this.showErrorText(
				this.textViewErrorMessagePre2,
				U.xgetString(R.string.splash_error__no_location_providers__message_1));

		// ** BUTTONS **

		parentScreen.installActionButton(R.string.common_button_label__exit_allcaps);

	}

	public void showErrorForLocationProviderSettingsError(
			LocalStartupDiscoveryResponse locationSettingsCompatibilityError) {

		// -- process data --

		// 0: GPS on and network on
		if (locationSettingsCompatibilityError.locProvidersStatus == 0) {
			// Callers must not pass a response whose status is 0 (both providers on); there is no
			// settings problem to display then, and the call fails instead of drawing the screen.
			throw new RuntimeException("(locProvidersStatus == LocationUtils.STATUS_LOCATION_PROVIDERS__GPS_ON__NETWORK_ON)");
		}

		// Automatic resolution is chosen only when a settings result exists and its status equals
		// STATUS_RESOLUTION_REQUIRED; a null result or any other status leads to the manual mode.
		boolean locSourceSettingsResult_resolutionRequired =
				locationSettingsCompatibilityError.locSourceSettingsResult != null &&
						locationSettingsCompatibilityError.locSourceSettingsResult.status == LocSourceSettingsResult.STATUS_RESOLUTION_REQUIRED;

		boolean allow_new_system_dialog_to_enable_location = locSourceSettingsResult_resolutionRequired;

		if (allow_new_system_dialog_to_enable_location) {
			errorMode = ERROR_MODE.BAD_SETTINGS_AUTO;
		} else {
			errorMode = ERROR_MODE.BAD_SETTINGS_MANUAL;
		}

		// -- ui --

		reset();

		// The provider status block is shown only in this mode; reset hides it for every other
		// error.
		this.panelLocationProvidersStatus.setVisibility(View.VISIBLE);

		// Each provider's prefix and status labels appear only when the derived mode is 1
		// (disabled); for any other value both labels are hidden.
		installLocationProviderModeInLabel(
				this.textViewGPSProviderPrefix,
				this.textViewGPSProviderStatus,
				LocationUtils.getProviderModeForStatus_GPS(locationSettingsCompatibilityError.locProvidersStatus));

		installLocationProviderModeInLabel(
				this.textViewNetworkProviderPrefix,
				this.textViewNetworkProviderStatus,
				LocationUtils.getProviderModeForStatus_Network(locationSettingsCompatibilityError.locProvidersStatus));

		// ** MESSAGE TEXT **

		this.showErrorText(this.textViewErrorTitle, U.xgetString(R.string.screen_location_discovery__common_error_title));

		this.showErrorText(
				this.textViewErrorMessagePre2,
				U.xgetString(R.string.splash_error__some_location_providers_not_enabled__x_message_1));

		if (allow_new_system_dialog_to_enable_location) {

			this.showErrorText(
					this.textViewErrorMessagePost1,
					U.xgetString(R.string.screen_location_discovery__some_location_providers_not_enabled__auto_message));

			// ** BUTTONS **

			parentScreen.installActionButton(R.string.screen_location_discovery__some_location_providers_not_enabled__auto_fix_all_caps);
		} else {

			// The null and non-null branches only differ in what they record; both end with the
			// same manual message and button.
			if (locationSettingsCompatibilityError.locSourceSettingsResult == null) {

				L.warn("   ** (value.locSourceSettingsResult == null) in displayNewLocationSettingsAPIDialog");
				appendToHistory("NO_RESULT");
				debugTrackloc("*NO_RESULT", "non-supported result [" + locationSettingsCompatibilityError.locSourceSettingsResult + "]");
			} else {

				// Records the provider status and the result status together; for example,
				// provider status 3 with result status 7 appends "x3_status_7".
				appendToHistory("x" + locationSettingsCompatibilityError.locProvidersStatus + "_" + "status_" + locationSettingsCompatibilityError.locSourceSettingsResult.status);

				debugTrackloc("****IGNORE", "non-supported status [" + locationSettingsCompatibilityError.locSourceSettingsResult.status + "]");
			}

			this.showErrorText(
					this.textViewErrorMessagePost1,
					U.xgetString(R.string.screen_location_discovery__some_location_providers_not_enabled__manual_message));

			// ** BUTTONS **

			parentScreen.installActionButton(R.string.screen_location_discovery__some_location_providers_not_enabled__auto_manual_all_caps);
		}
	}

	/**
	 * No location is available yet, so the error screen shows info and only a "Retry" button.
	 */
	public void showErrorWithRetryForNoLocation() {

		errorMode = ERROR_MODE.NO_LOCATION;
		reset();

		// ** MESSAGE TEXT **

		this.showErrorText(
				this.textViewErrorTitle,
				U.xgetString(R.string.splash_error__no_location_available_yet__title_allcaps));

		this.showErrorText(
				this.textViewErrorMessagePre2,
				U.xgetString(R.string.splash_error__no_location_available_yet__message_1));

		// ** BUTTONS **

		parentScreen.installActionButton(R.string.common_button_label__retry_allcaps);
	}

	/**
	 * Technical error - shows the texts for the given exception and a "Retry" button.
	 */
	public void syncUIForErrorWithRetry(Throwable exceptionToDisplay) {

		// Used for technical failures; the texts come from the exception rather than from fixed
		// string resources.
		errorMode = ERROR_MODE.EXCEPTION;
		reset();

		// Hidden for the same reason as in the no-provider screen: only the title and the message
		// derived from the exception are shown.
		this.textViewErrorMessagePre1.setVisibility(View.GONE);

		ErrorTextsUtils.VisualErrorTexts visTexts = ErrorTextsUtils.getVisualTextsForStandardException(exceptionToDisplay);

		// The title and message from ErrorTextsUtils are passed to setText as plain strings, so
		// any markup they contain is displayed literally.
		showErrorText(this.textViewErrorTitle, visTexts.titleRawHtml);
		showErrorText(this.textViewErrorMessagePre2, visTexts.messageRawHtml);

		// ** BUTTONS **

		parentScreen.installActionButton(R.string.common_button_label__retry_allcaps);
	}

	// -----------------------------------------------------------------------------------------
	// Utils
	// -----------------------------------------------------------------------------------------

	// provider mode: 0 = enabled, 1 = disabled, other = not available
	private static void installLocationProviderModeInLabel(TextView textPrefix, TextView textStatus, int providerMode) {

		// Labels are shown only for a disabled provider (mode 1); an enabled or unavailable
		// provider hides both labels and leaves the status text unchanged.
		if (providerMode != 1) {
			textPrefix.setVisibility(View.GONE);
			textStatus.setVisibility(View.GONE);
			return;
		}

		textPrefix.setVisibility(View.VISIBLE);
		textStatus.setVisibility(View.VISIBLE);

		if (providerMode == 0) {

			textStatus.setText(R.string.common_label__status_enabled_allcaps);
			textStatus.setTextColor(Color.parseColor("#00ff00"));

		} else if (providerMode == 1) {

			textStatus.setText(R.string.common_label__status_disabled_allcaps);
			textStatus.setTextColor(Color.parseColor("#ff0000"));

		} else {

			textStatus.setText(R.string.common_label__status_not_available);
			textStatus.setTextColor(Color.parseColor("#808080"));
		}
	}

	// ---------------------------------------------------------------------------------
	// Wrappers for parentScreen methods
	// ---------------------------------------------------------------------------------

	protected void appendToHistory(String shortEventDescription) {
		// Forwards to the parent screen so the history stays in one place shared by this helper
		// and the parent screen.
		parentScreen.appendToHistory(shortEventDescription);
	}

	protected void logScreenEvent(String trackEventText) {
		parentScreen.logScreenEvent(trackEventText);
	}

	protected void debugTrackloc(String trackStep, String trackEventText) {
		parentScreen.debugTrackloc(trackStep, trackEventText);
	}
}
