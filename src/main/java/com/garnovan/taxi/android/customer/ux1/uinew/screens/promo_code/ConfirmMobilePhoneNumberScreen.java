/*
 * Collects the SMS confirmation code for the phone number carried in the
 * LocalMobileNumberVerificationResponse passed in as the custom object, and submits it for
 * verification. The keyboard Done action and the screen's action button both go through doSubmit.
 * doSubmit checks the field is non-empty and exactly six characters after trimming, builds a
 * confirmation request from the screen data plus the code, and hands it to tasksHelper with a
 * callback. The callback shows an error dialog when the task fails and a response-specific dialog
 * when registration is unsuccessful. Otherwise, including the already-verified case, it hands the
 * response to ProtectedScreensHelper.onPhoneNumberValidated to advance. createView must run before
 * any submit or exit logging, since those read the views it looks up.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AA;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ConfirmMobilePhoneNumberScreen extends AbstractUXScreen {

	private TextView textViewSmsSentTo;
	private TextInputLayout paneleditTextConfirmationCode;
	private EditText editTextConfirmationCode;

	private int numberOfScreensToCloseOnCancel;
	private boolean isCalledFromAboutScreen;

	private LocalMobileNumberVerificationResponse screenData;

	public ConfirmMobilePhoneNumberScreen(SingletonsHolder singletonsHolder, Object custom) {
		super(singletonsHolder, R.layout.screen_confirm_mobile_phone_number);

		// The custom object must be a LocalMobileNumberVerificationResponse, or this cast throws
		// ClassCastException; createView then reads its countryCode and phoneNumber.
		this.screenData = (LocalMobileNumberVerificationResponse) custom;

		this.screenDebugPrefix = "screen_register_phone__phase2_confirm";
		this.logScreenExit = true;
		
		this.isCalledFromAboutScreen = ProtectedScreensHelper.isCalledFromAboutScreen();
		boolean isCalledFromAboutScreen = this.isCalledFromAboutScreen;
		this.numberOfScreensToCloseOnCancel = 2;
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_confirm_mobile_phone_number__title_allcaps);
		installActionButton(R.string.common_button_label__submit_allcaps);

		textViewSmsSentTo = (TextView) findById(R.id.textViewSmsSentTo);
		
		paneleditTextConfirmationCode = (TextInputLayout) findById(R.id.paneleditTextConfirmationCode);
		editTextConfirmationCode  = (EditText) findById(R.id.editTextConfirmationCode);
		editTextConfirmationCode.setOnEditorActionListener(onEditorActionListener);

		// The number shown comes from the earlier verification response, not from anything typed
		// on this screen.
		String userPhone = U.formatPhone(screenData.countryCode, screenData.phoneNumber);
		String textSentTo = U.formatString(R.string.screen_confirm_mobile_phone_number__message_0, userPhone);
		textViewSmsSentTo.setText(textSentTo);
		
		logScreenEvent("init_phone [" + userPhone + "]");
		aa_reportScreenInit();

		// With the development flag on, the field is prefilled with a fixed six-character value,
		// so the length check in doSubmit passes without typing.
		if(DevConstants.autoFillPromoCodeVerificationTextFields)
			editTextConfirmationCode.setText("123456");
	}

	@Override
	public void onLostScreenOwnership() {
		super.onLostScreenOwnership();
		// Hides the soft keyboard when another screen takes over, so it does not stay open over
		// the next screen.
		U.hideKeyboard();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
	private void implonClick(View view) {
	}

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			return implonEditorAction(view, actionId, event);
		}
	};
	/**
	 * Returns true only for IME_ACTION_DONE, marking the action as consumed; every other action
	 * returns false so the system handles it. Done from a view other than the code field is
	 * consumed without submitting.
	 */
	private boolean implonEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				if (view == editTextConfirmationCode) {
					doSubmit("keyboard");
				}
				break;
			default:
				return false;
		}

		return true;
	}

	private void doSubmit(String from) {
		U.hideKeyboard();
		// Clears any previous error first, so a corrected entry does not keep showing the old
		// message.
		EditTextValidator.resetErrorMessage(paneleditTextConfirmationCode);

		// Even if whitespace-only input passes this non-empty check, the trimmed length check
		// below rejects it.
		if(!EditTextValidator.processBeforeSubmit(editTextConfirmationCode, paneleditTextConfirmationCode, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common_error_hint__phone_confirmation_code_is_empty)) {
			logSubmitError(from, "empty editTextConfirmationCode [" + editTextConfirmationCode.getText().toString() + "]");
			return;
		}
		
		String originalCodeAsEntered = editTextConfirmationCode.getText().toString();
		String codeAsEntered = originalCodeAsEntered.trim();
		// Only the length is checked, not which characters are used. For example, " 123456 " trims
		// to six characters and is sent, while "12345" shows the invalid-code hint and stops here.
		if(codeAsEntered.length() != 6) {
			logSubmitError(from, "confirmation code not valid [" + codeAsEntered + "] original [" + originalCodeAsEntered + "]");
			paneleditTextConfirmationCode.setError(U.xgetString(R.string.common_error_hint__phone_confirmation_code_is_invalid));
			return;
		}

		logScreenEvent("submit [" + codeAsEntered + "]");
		// The request pairs the phone data from the earlier response with the trimmed code.
		LocalMobileNumberVerificationRequest request = LocalMobileNumberVerificationRequest.createConfirmationRequest(screenData, codeAsEntered);
		
		IFinishTaskCallback callBack = new IFinishTaskCallback<LocalMobileNumberVerificationResponse> () {
			@Override
			public void onTaskComplete(boolean failed, Throwable error, LocalMobileNumberVerificationResponse response) {
				verify_mobile_phone_number_implonTaskComplete(failed, error, response);
			} 
		};
		singletonsHolder.tasksHelper.verify_mobile_phone_number(request, callBack);
	}

	/**
	 * failed is checked first, before any field of result is read.
	 */
	private void verify_mobile_phone_number_implonTaskComplete(boolean failed, Throwable error, LocalMobileNumberVerificationResponse result) {
		
		if (failed) {
			logScreenEvent("error1 - x: " + error);
			singletonsHolder.dialogManager.showStandardErrorDialog(error);
			return;
		}

		String userPhone = U.formatPhone(result.countryCode, result.phoneNumber);
		// An already-verified number advances exactly like a success, but it is reported under its
		// own analytics event and logged as a warning.
		if(result.isAlreadyVerifiedForThisUser()) {
			AA.reportEvent(null, "promo", "phone_number_validated_case_20");
			
			L.warn("   ** strange case - already verified [" + result.errorCode + "], phone [" + userPhone + "], codeLength: [" + result.verificationCodeLength + "]");
			logScreenEvent("already verified [" + result.errorCode + "], phone [" + userPhone + "], codeLength: [" + result.verificationCodeLength + "]");

			ProtectedScreensHelper.onPhoneNumberValidated(singletonsHolder, result);
			return;
		}
		
		// Any other unsuccessful response shows a dialog chosen from the response, and the screen
		// stays open so the user can try again.
		if (!result.isSuccessfullRegistration()) {
			logScreenEvent("error2 - errorCode [" + result.errorCode + "], phone [" + userPhone + "], codeLength: [" + result.verificationCodeLength + "]");
			DialogContentV3Utils.showDialogForMobileNumberVerificationResponse(result, singletonsHolder.dialogManager, null);
			return;
		}

		logScreenEvent("success - phone [" + userPhone + "], mobile number validated");
		AA.reportEvent(null, "promo", "phone_number_validated");
		
		//advance
		ProtectedScreensHelper.onPhoneNumberValidated(singletonsHolder, result);
	}

	@Override
	protected void doOnAction() {
		// The action button shares doSubmit with the keyboard path; the "button" tag only
		// distinguishes the two in the logs.
		doSubmit("button");
	}

	@Override
	protected void logScreenExit(String message) {
		// The constructor sets logScreenExit to true, so exits log the current field text; this
		// needs the field from createView.
		if(logScreenExit) {
			logScreenEvent(message + " - editTextConfirmationCode [" + editTextConfirmationCode.getText().toString() + "]");
		}
	}
	
}
