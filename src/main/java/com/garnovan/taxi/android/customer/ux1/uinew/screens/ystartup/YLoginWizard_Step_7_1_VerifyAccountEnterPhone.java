/*
 * Asks for a phone number to verify the account, with a country-code spinner that supplies the
 * prefix. The Send button (alt action) and the keyboard's Done action both call doSubmit. doSubmit
 * checks that the field is non-empty, cleans and length-checks the number, stores the country code
 * and the number in startupAuthModel.profileCheckInfo, and runs the startup transition again
 * through doTransition_again. When profileCheckInfo allows skipping, a skip button records the
 * skip and runs the same transition. The spinner listener keeps selectedCountryCode and the prefix
 * label in step with the spinner. The hardware back key requests a logout.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.CountryCodeOption;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.CountryCodeSpinnerAdapter;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.PhoneNumberUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_7_1_VerifyAccountEnterPhone extends YLoginWizard_AbstractScreen {
	// screen_login_step_7_1_verify_account_enter_phone

	public YLoginWizard_Step_7_1_VerifyAccountEnterPhone(SingletonsHolder singletonsHolder, Object navigationOptionsAsIs) {
		super(singletonsHolder, R.layout.screen_login_step_7_1_verify_account_enter_phone);
		this.displayUserInfoPanel = true;
		this.screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_7_1_enter_phone");
		this.logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_login_ystep_9_location_discovery__title_allcaps, false);

		paneleditTextPhoneNumber = (TextInputLayout) findById(R.id.paneleditTextPhoneNumber);
		editTextPhoneNumber = (EditText) findById(R.id.editTextPhoneNumber);
		editTextPhoneNumber.setOnEditorActionListener(onEditorActionListener);

		spinnerCountryCodeSelector = (Spinner) findById(R.id.spinnerCountryCodeSelector);

		// init adapter
		spinnerAdapter = new CountryCodeSpinnerAdapter(singletonsHolder, this.model);

		// apply adapter
		spinnerCountryCodeSelector.setAdapter(spinnerAdapter);

		// install listener
		spinnerCountryCodeSelector.setOnItemSelectedListener(onItemSelectedListener);

		textViewCountryPrefix = (TextView) findById(R.id.textViewCountryPrefix);

		// The skip button is installed only when phoneNumberCheck_allowSkip is set; the Send
		// button is always installed.
		if (startupAuthModel.profileCheckInfo.phoneNumberCheck_allowSkip) {
			installActionButton(R.string.screen_login_ystep_7_1_verify_account_enter_phone__enter_phone_button_skip_label);
		}
		installAltActionButton(R.string.screen_login_ystep_7_1_verify_account_enter_phone__button_send_allcaps);

		if (DevConstants.autoFillPromoCodeVerificationTextFields) {
			editTextPhoneNumber.setText("870000000");
		}
	}

	@Override
	protected void doOnAction() {
		// The skip is recorded in profileCheckInfo before the transition runs again, so the
		// transition sees the skip.
		startupAuthModel.profileCheckInfo.action_skip();
		HelperStartupAuth.doTransition_again(singletonsHolder, null);
	}

	@Override
	protected void doOnAltAction() {
		doSubmit("button");
	}

	private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consummed = false;
		// Done is consumed for any view, but only the phone field starts a submit.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (v == editTextPhoneNumber) {
				doSubmit("keyboard");
			}
			consummed = true;
		}
		return consummed;
	}

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return handleEditorAction(v, actionId, event);
		}
	};

	private TextView textViewCountryPrefix;
	private EditText editTextPhoneNumber;
	private Spinner spinnerCountryCodeSelector;
	private CountryCodeSpinnerAdapter spinnerAdapter;
	private TextInputLayout paneleditTextPhoneNumber;

	private void doSubmit(String origin) {

		U.hideKeyboard();

		// Clears the previous error so that only this attempt's error can show.
		paneleditTextPhoneNumber.setError(null);
		if (!EditTextValidator.processBeforeSubmit(editTextPhoneNumber, paneleditTextPhoneNumber, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common_error_hint__phone_number_is_empty)) {
			logSubmitError(origin, "empty editTextPhoneNumber [" + editTextPhoneNumber.getText().toString() + "]");
			return;
		}

		final String phoneNumber = editTextPhoneNumber.getText().toString();
		// The number is trimmed and then cleaned. A null message from the length check means the
		// number is accepted.
		String trimmedPhoneNumber = PhoneNumberUtils.cleanPhoneNumber(phoneNumber.trim());
		String validationErrorMessage = PhoneNumberUtils.getDebugErrorMessageForPhoneNumberLength(trimmedPhoneNumber);
		if (validationErrorMessage != null) {
			logSubmitError(origin, "phone not valid [" + trimmedPhoneNumber + "] editTextPhoneNumber [" + phoneNumber + "] " + validationErrorMessage);
			// The user sees only the generic invalid-number hint; the detailed length message goes
			// only to the log.
			paneleditTextPhoneNumber.setError(U.xgetString(R.string.common_error_hint__phone_number_is_invalid));
			return;
		}

		// submit -- start
		logScreenEvent("submit [" + U.formatPhone(selectedCountryCode, trimmedPhoneNumber) + "] editTextPhoneNumber [" + phoneNumber + "] prefix " + getCurrentOptionDebugInfo());
		// selectedCountryCode is the spinner's last selected code, or "+359" if no selection
		// callback has run yet.
		startupAuthModel.profileCheckInfo.action_submit_phone(selectedCountryCode, trimmedPhoneNumber);
		HelperStartupAuth.doTransition_again(singletonsHolder, null);
		// submit -- end
	}

	private String getCurrentOptionDebugInfo() {
		// Debug text built from selectedCountryCode; it is appended to the submit and
		// prefix-change log lines.
		return "[hardcoded: " + selectedCountryCode + "]";
	}

	@Override
	public boolean onHardwareBackKey() {
		// Requests a logout and returns true as handled. The two intro steps return false instead.
		U.logoutRequested("verify_phone - confirm exit", "[" + screenDebugPrefix + "] onHardwareBackKey - ");
		return true;
	}

	/**
	 * Used as the prefix until syncPrefixFromCombo first runs.
	 */
	private String selectedCountryCode = "+359";

	/**
	 * Starts as "N/A", so it cannot match a real code and the first selection is logged.
	 */
	private String lastLoggedCountryPrefix = "N/A";

	private Spinner.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			handleItemSelected(parent, view, position, id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			handleNothingSelected(parent);
		}
	};

	/**
	 * Post-incremented, so the first selection produces "change_0", the next "change_1", and so
	 * on.
	 */
	private int change_counter;

	private void handleItemSelected(AdapterView<?> parent, View view, int position, long id) {
		syncPrefixFromCombo("change_" + change_counter++);
	}

	private void syncPrefixFromCombo(String originPrefix) {
		// Assumes every spinner item is a CountryCodeOption. The label shows the code in brackets,
		// for example "(+359)".
		CountryCodeOption option = (CountryCodeOption) spinnerCountryCodeSelector.getSelectedItem();
		selectedCountryCode = option.countryCode;
		textViewCountryPrefix.setText("(" + selectedCountryCode + ")");

		// Logging is skipped only for "change_0" when lastLoggedCountryPrefix already holds the
		// same code. For example, the first callback with "N/A" stored is logged and stores the
		// code, and every later "change_n" is logged. An "init" origin updates
		// lastLoggedCountryPrefix without logging.
		boolean alreadyLogged = originPrefix.equals("change_0") && lastLoggedCountryPrefix.equals(selectedCountryCode);
		if (!alreadyLogged) {
			lastLoggedCountryPrefix = selectedCountryCode;
			if (!originPrefix.equals("init")) {
				logScreenEvent("prefix_" + originPrefix + " " + getCurrentOptionDebugInfo());
			}
		}
	}

	private void handleNothingSelected(AdapterView<?> parent) {
	}

}
