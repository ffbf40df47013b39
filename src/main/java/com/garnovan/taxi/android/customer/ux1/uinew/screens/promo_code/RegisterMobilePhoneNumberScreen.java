/*
 * Collects a mobile phone number and a country calling code, then submits them for verification.
 * createView fills the form from the logged user's profile and picks the matching spinner entry
 * through installDefaultCountryCode. syncPrefixFromCombo then copies the chosen code into
 * selectedCountryCode and lastLoggedCountryPrefix, which submission and logging read. Both submit
 * paths, the keyboard Done action and the action button, run doSubmit. It validates the number,
 * sends a registration request through tasksHelper, and routes the response to one of three
 * outcomes. The spinner adapter must be installed before the selection and sync steps, because
 * both read the spinner's items.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AA;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.PhoneNumberUtils;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class RegisterMobilePhoneNumberScreen extends AbstractUXScreen {

    private EditText editTextPhoneNumber;
    private Spinner spinnerCountryCodeSelector;
    private CountryCodeSpinnerAdapter spinnerAdapter;
    private TextView textViewCountryPrefix;
    private TextInputLayout paneleditTextPhoneNumber;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            implonClick(v);
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return implonEditorAction(v, actionId, event);
        }
    };
    /**
     * The code sent in the request. Only syncPrefixFromCombo sets it, so it stays null until
     * createView runs the "init" sync.
     */
    private String selectedCountryCode;
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            implonItemSelected(parent, view, position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            implonNothingSelected(parent);
        }
    };
    /**
     * Counts spinner selection callbacks. The first callback is tagged "change_0", which
     * syncPrefixFromCombo treats specially.
     */
    private int change_counter;
    /**
     * Last code copied from the spinner. It starts as "N/A" and is used to skip a repeated
     * change_0 log and to format the number in exit logs.
     */
    private String lastLoggedCountryPrefix = "N/A";
    private boolean isCalledFromAboutScreen;
    private int numberOfScreensToCloseOnCancel;

    public RegisterMobilePhoneNumberScreen(SingletonsHolder singletonsHolder, Object initData) {
        super(singletonsHolder, R.layout.screen_register_mobile_phone_number);
        screenDebugPrefix = "screen_register_phone__phase1_enter";
        logScreenExit = true;
        // Read once at construction; createView uses it to choose between the update title and the
        // register title.
        isCalledFromAboutScreen = ProtectedScreensHelper.isCalledFromAboutScreen();
        numberOfScreensToCloseOnCancel = 1;
    }

    @Override
    protected void createView() {
        super.createView();
        if (isCalledFromAboutScreen) {
            setScreenTitle(R.string.screen_register_mobile_phone_number__title_update_number_allcaps);
        }
        else {
            setScreenTitle(R.string.screen_register_mobile_phone_number__title_allcaps);
        }

        installActionButton(R.string.common_button_label__submit_allcaps);
        paneleditTextPhoneNumber = (TextInputLayout)findById(R.id.paneleditTextPhoneNumber);
        editTextPhoneNumber = (EditText)findById(R.id.editTextPhoneNumber);
        editTextPhoneNumber.setOnEditorActionListener(onEditorActionListener);

        spinnerCountryCodeSelector = (Spinner)findById(R.id.spinnerCountryCodeSelector);
        // The adapter's items are the options that installDefaultCountryCode scans and that
        // syncPrefixFromCombo casts to CountryCodeOption.
        spinnerAdapter = new CountryCodeSpinnerAdapter(singletonsHolder, model);
        spinnerCountryCodeSelector.setAdapter(spinnerAdapter);
        spinnerCountryCodeSelector.setOnItemSelectedListener(onItemSelectedListener);
        textViewCountryPrefix = (TextView)findById(R.id.textViewCountryPrefix);

        String fullPhoneNumber = model.getLoggedUserInfo().getFullPhoneNumber();
        String CountryCode = model.getLoggedUserInfo().getCountryCode();
        String phoneNumber = model.getLoggedUserInfo().getPhoneNumber();
        // Cleaned the same way doSubmit cleans input, so the prefilled value matches what would be
        // submitted.
        phoneNumber = PhoneNumberUtils.cleanPhoneNumber(phoneNumber);
        // without a country selector only numbers from the default country are prefilled
        if (!UIConfigData.global__phone_number_validation__enable_country_code_selector &&
                !KnownCountryCodes.DEFAULT_COUNTRY__CODE().equals(CountryCode)){
            CountryCode = "";
            phoneNumber = "";
        }
        // An empty code falls back to the default country. If no item matches, the spinner keeps
        // whatever selection it already had.
        installDefaultCountryCode(CountryCode);
        // The "init" reason sets selectedCountryCode and lastLoggedCountryPrefix without writing a
        // prefix log line.
        syncPrefixFromCombo("init");
        editTextPhoneNumber.setText(phoneNumber);


        String currentLoggedPhone = U.formatPhone(lastLoggedCountryPrefix, phoneNumber);
        String defaultPrefixForComboBox = U.formatPhone("+359", phoneNumber);

        // Tags the init log with "[DIFF] " only when the rebuilt number matches neither the
        // profile's full number nor the number formatted with the fixed "+359" prefix.
        String diff = "";
        if (!currentLoggedPhone.equals(fullPhoneNumber) &&
                !currentLoggedPhone.equals(defaultPrefixForComboBox)) {
            diff = "[DIFF] ";
        }

        logScreenEvent("enter [" + UIConfigData.global__feature_unlock_mode_debugst + "]");
        logScreenEvent(diff + "init_phone [" + currentLoggedPhone + "] " +
                "[profile: " + model.getLoggedUserInfo().getFullPhoneNumber() + "] " +
                                        "prefix " + getCurrentOptionDebugInfo());

        View panelCountryPrefixSelector = findById(R.id.panelCountryPrefixSelector);
        View panelNoCountryPrefixSelector = findById(R.id.panelNoCountryPrefixSelector);
        // The same flag that controls prefilling also chooses which of the two prefix panels is
        // visible.
        if (UIConfigData.global__phone_number_validation__enable_country_code_selector) {
            panelCountryPrefixSelector.setVisibility(View.VISIBLE);
            panelNoCountryPrefixSelector.setVisibility(View.GONE);
        }
        else {
            panelCountryPrefixSelector.setVisibility(View.GONE);
            panelNoCountryPrefixSelector.setVisibility(View.VISIBLE);
        }

        // This runs after the init log, so the log still shows the profile value, not the
        // filled-in text.
        if (DevConstants.autoFillPromoCodeVerificationTextFields) {
            editTextPhoneNumber.setText("870000000");
        }

        aa_reportScreenInit();
    }

    @Override
    public void onGotScreenOwnership() {
        super.onGotScreenOwnership();
        logScreenEvent("view");
    }

    @Override
    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();
        // Hides the keyboard whenever another screen takes over, so it does not stay open over
        // that screen.
        U.hideKeyboard();
    }

    @SuppressWarnings("UnusedParameters")
    private void implonClick(View v) {

    }

    private boolean implonEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done is consumed even from another view, though only the phone field submits. Other
        // actions return false so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v == editTextPhoneNumber) {
                doSubmit("keyboard");
            }
            return true;
        }
        return false;
    }

    private void doSubmit(String path) {
        U.hideKeyboard();

        // Clears the previous error first, so a corrected entry does not keep showing an old
        // message.
        EditTextValidator.resetErrorMessage(paneleditTextPhoneNumber);
        if (!EditTextValidator.processBeforeSubmit(
                editTextPhoneNumber, paneleditTextPhoneNumber, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common_error_hint__phone_number_is_empty)) {
            logSubmitError(path, "empty editTextPhoneNumber [" + editTextPhoneNumber.getText().toString() + "]");
            return;
        }

        String phoneNumber = editTextPhoneNumber.getText().toString();
        // The length check runs on the trimmed and cleaned number. A non-null code means the
        // number is invalid. That code goes only to the log, while the user sees the generic
        // invalid-number hint.
        String normalizedPhoneNumber = PhoneNumberUtils.cleanPhoneNumber(phoneNumber.trim());
        String errorMessageCode = PhoneNumberUtils.getDebugErrorMessageForPhoneNumberLength(normalizedPhoneNumber);
        if (errorMessageCode != null) {
            logSubmitError(path, "phone not valid [" + normalizedPhoneNumber + "] " +
                    "editTextPhoneNumber [" + phoneNumber + "] " + errorMessageCode);
            paneleditTextPhoneNumber.setError(U.xgetString(R.string.common_error_hint__phone_number_is_invalid));
            return;
        }

        logScreenEvent("submit [" + U.formatPhone(selectedCountryCode, normalizedPhoneNumber) + "] " +
            "editTextPhoneNumber [" + phoneNumber + "] prefix " + getCurrentOptionDebugInfo());
        // Uses the code last synced from the spinner together with the cleaned number, not the raw
        // field text.
        LocalMobileNumberVerificationRequest request =
                LocalMobileNumberVerificationRequest.createRegistrationRequest(
                        selectedCountryCode, normalizedPhoneNumber
                );
        IFinishTaskCallback callback = new IFinishTaskCallback<LocalMobileNumberVerificationResponse>() {
            @Override
            public void onTaskComplete(boolean hasError, Throwable x, LocalMobileNumberVerificationResponse data) {
                verify_mobile_phone_number_implonTaskComplete(hasError, x, data);
            }
        };
        // The result arrives through the callback above and is handled by
        // verify_mobile_phone_number_implonTaskComplete.
        singletonsHolder.tasksHelper.verify_mobile_phone_number(request, callback);
    }

    /**
     * Checks run in order. An error shows a dialog built from the throwable. Otherwise "already
     * verified" is tested first and skips code confirmation. A failed registration gets a
     * response-specific dialog. Success opens the confirm-number action with the response.
     */
    private void verify_mobile_phone_number_implonTaskComplete(boolean hasError, Throwable x, LocalMobileNumberVerificationResponse data) {
        if (hasError) {
            logScreenEvent("error1 - x: " + x);
            singletonsHolder.dialogManager.showStandardErrorDialog(x);
        }
        else {
            String fullPhoneNumber = U.formatPhone(data.countryCode, data.phoneNumber);
            if (data.isAlreadyVerifiedForThisUser()) {
                AA.reportEvent(null, "promo", "phone_number_validated_case_10");
                L.warn("   ** strange case - already verified [" + data.errorCode + "], " +
                        "phone [" + fullPhoneNumber + "], codeLength: [" + data.verificationCodeLength + "]");
                logScreenEvent("already verified [" + data.errorCode + "], " +
                        "phone [" + fullPhoneNumber + "], codeLength: [" + data.verificationCodeLength + "]");
                // The number is treated as validated straight away, so no confirmation code is
                // requested.
                ProtectedScreensHelper.onPhoneNumberValidated(singletonsHolder, data);
            }
            else if (!data.isSuccessfullRegistration()) {
                logScreenEvent("error2 - " +
                        "errorCode [" + data.errorCode + "], " +
                        "phone [" + fullPhoneNumber + "], codeLength: [" + data.verificationCodeLength + "]");
                DialogContentV3Utils.showDialogForMobileNumberVerificationResponse(
                        data, singletonsHolder.dialogManager, null);
            }
            else {
                logScreenEvent("success - phone [" + fullPhoneNumber + "], expect confirmation code - " +
                        "codeLength: [" + data.verificationCodeLength + "]");
                singletonsHolder.viewActionExecutor.executeAction(
                        ViewActions.SHOW_CONFIRM_MOBILE_NUMBER, data);
            }
        }
    }

    /**
     * Requires a selected spinner item, since the option is cast and dereferenced. The visible
     * prefix always updates. Example: init selects code A and stores A as last. A later change_0
     * callback with A returns before logging. change_1 with A still logs "prefix_change_1".
     */
    private void syncPrefixFromCombo(String reason) {
        CountryCodeOption option = (CountryCodeOption)spinnerCountryCodeSelector.getSelectedItem();
        selectedCountryCode = option.countryCode;
        textViewCountryPrefix.setText("(" + selectedCountryCode + ")");
        if ("change_0".equals(reason)) {
            if (lastLoggedCountryPrefix.equals(selectedCountryCode)) {
                return;
            }
        }

        lastLoggedCountryPrefix = selectedCountryCode;
        if (!"init".equals(reason)) {
            logScreenEvent("prefix_" + reason + " " + getCurrentOptionDebugInfo());
        }
    }

    /**
     * Builds the debug text from the spinner's current position and country name, combined with
     * the stored selectedCountryCode.
     */
    private String getCurrentOptionDebugInfo() {
        int position = spinnerCountryCodeSelector.getSelectedItemPosition();
        CountryCodeOption option = (CountryCodeOption)spinnerCountryCodeSelector.getSelectedItem();
        return "[pos: " + position + ", code: " + selectedCountryCode +
                    " / " + option.countryName + "]";
    }

    /**
     * The first matching item wins; the loop stops at it.
     */
    private void installDefaultCountryCode(String countryCode) {
        if (countryCode.length() == 0) {
            countryCode = KnownCountryCodes.DEFAULT_COUNTRY__CODE();
        }
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            CountryCodeOption item = spinnerAdapter.getItem(i);
            if (countryCode.equals(item.countryCode)) {
                spinnerCountryCodeSelector.setSelection(i);
                break;
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void implonItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Post-increment: the first call passes "change_0" and leaves the counter at 1.
        syncPrefixFromCombo("change_" + change_counter++);
    }

    @SuppressWarnings("UnusedParameters")
    private void implonNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void doOnAction() {
        // The action button installed in createView ends up here, tagged "button".
        doSubmit("button");
    }

    @Override
    protected void logScreenExit(String reason) {
        if (logScreenExit) {
            // Formats the number with lastLoggedCountryPrefix, which can differ from
            // selectedCountryCode after a skipped change_0.
            logScreenEvent(reason + " - phone [" + U.formatPhone(lastLoggedCountryPrefix, editTextPhoneNumber.getText().toString().trim()) + "] " +
                    "editTextPhoneNumber [" + editTextPhoneNumber.getText().toString() + "] prefix " + getCurrentOptionDebugInfo());
        }
    }
}
