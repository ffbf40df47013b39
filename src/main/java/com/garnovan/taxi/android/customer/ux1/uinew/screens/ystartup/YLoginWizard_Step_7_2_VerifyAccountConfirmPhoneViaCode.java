/*
 * Shows the phone number the SMS code was sent to and collects the code the user types. The action
 * button and the keyboard Done key both call doSubmit. doSubmit clears any earlier error, requires
 * a non-empty field, trims the text and demands exactly six characters. It then stores the code in
 * the startup auth model's profile check info and asks HelperStartupAuth to run the next
 * transition. createView must run before any submit, because it binds the three view fields and
 * the editor listener that doSubmit uses.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_7_2_VerifyAccountConfirmPhoneViaCode extends YLoginWizard_AbstractScreen {

    /**
     * The second argument is never read; the phone number comes from startupAuthModel instead.
     */
    public YLoginWizard_Step_7_2_VerifyAccountConfirmPhoneViaCode(
            SingletonsHolder singletonsHolder, Object notUsed1) {

        super(singletonsHolder, R.layout.screen_login_step_7_2_verify_account_confirm_phone_via_code);
        displayUserInfoPanel = true;
        screenDebugPrefix = startupAuthModel.getScreenDebugPrefix("_step_7_2_confirm_phone");
        logScreenExit = true;
    }

    @Override
    protected void createView() {
        super.createView();

        setScreenTitle((String) null);

        textViewSmsSentTo = (TextView) findById(R.id.textViewSmsSentTo);
        paneleditTextConfirmationCode = (TextInputLayout) findById(R.id.paneleditTextConfirmationCode);
        editTextConfirmationCode = (EditText) findById(R.id.editTextConfirmationCode);
        editTextConfirmationCode.setOnEditorActionListener(onEditorActionListener);

        // The country code and number are read from the profile check info, so that data must be
        // filled before this view is created; the formatted number is both shown and logged.
        String phone = U.formatPhone(startupAuthModel.profileCheckInfo.phoneNumberCheck_countryCode,
                startupAuthModel.profileCheckInfo.phoneNumberCheck_phoneNumber);
        String smsText = U.formatString(R.string.screen_confirm_mobile_phone_number__message_0, phone);
        textViewSmsSentTo.setText(smsText);

        installActionButton(R.string.screen_login_ystep_7_2_verify_account_confirm_phone__button_send_allcaps);

        logScreenEvent("init_phone [" + phone + "]");

        // When the flag is set, the field is prefilled with a six-character value that passes the
        // length check in doSubmit.
        if (DevConstants.autoFillPromoCodeVerificationTextFields) {
            editTextConfirmationCode.setText("123456");
        }
    }

    @Override
    protected void doOnAction() {
        doSubmit("button");
    }

    /**
     * Only the Done action is consumed, and it returns true even when another view sent it, but it
     * submits only for the code field. Any other action returns false, so the default editor
     * handling still runs.
     */
    private boolean implonEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v == editTextConfirmationCode) {
                doSubmit("keyboard");
            }
            return true;
        }
        return false;
    }

    private void doSubmit(String flow) {

        U.hideKeyboard();

        // Clearing the old error first means an error message stays only when this attempt fails.
        paneleditTextConfirmationCode.setError(null);

        if (!EditTextValidator.processBeforeSubmit(editTextConfirmationCode, paneleditTextConfirmationCode,
                EditTextValidator.VALIDATE_NON_EMPTY,
                R.string.common_error_hint__phone_confirmation_code_is_empty)) {

            logSubmitError(flow, "empty editTextConfirmationCode [" + editTextConfirmationCode.getText().toString() + "]");
            return;
        }

        String confirmationCodeOrig = editTextConfirmationCode.getText().toString();
        // Only outer whitespace is removed. For example, "12345 " trims to length 5 and is logged
        // with original length 6, so the invalid-code error is shown; an inner space still counts
        // toward the six.
        String confirmationCode = confirmationCodeOrig.trim();

        if (!(confirmationCode.length() == 6)) {

            logSubmitError(flow, "confirmation code not valid [length: " + confirmationCode.length()
                    + "] original [length: " + confirmationCodeOrig.length() + "]");
            paneleditTextConfirmationCode.setError(U.xgetString(R.string.common_error_hint__phone_confirmation_code_is_invalid));
            return;
        }

        logScreenEvent("submit [length: " + confirmationCode.length() + "]");

        startupAuthModel.profileCheckInfo.action_submit_verificationCode(confirmationCode);

        // Passing null means this transition is given no error callback, unlike the retry callback
        // that doStep in the location screen supplies.
        HelperStartupAuth.doTransition_again(singletonsHolder, null);
    }

    private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return implonEditorAction(v, actionId, event);
        }
    };

    private TextView textViewSmsSentTo;
    private TextInputLayout paneleditTextConfirmationCode;
    private EditText editTextConfirmationCode;
}
