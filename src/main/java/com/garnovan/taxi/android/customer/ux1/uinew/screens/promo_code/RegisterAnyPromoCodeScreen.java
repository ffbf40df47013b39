/*
 * Lets the logged-in user enter a promo code, or submit one prefilled from a startup voucher, a
 * startup referral or a scanned code. Which of these applies is decided by
 * UIConfigData.global__feature_unlock_mode, read once in the constructor. createView builds a
 * VerifyInfoHolder from the logged user, then syncPanels picks either the code-entry panel or a
 * verifications-required panel. The entry panel appears in voucher mode or once every required
 * verification is done. There the alt action and keyboard Done submit the code; otherwise the main
 * action starts verification through ProtectedScreensHelper. The first time the screen gains
 * ownership, a prefilled code in a startup or scanned mode is submitted automatically if all
 * criteria are verified.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class RegisterAnyPromoCodeScreen extends AbstractUXScreen {

	private final boolean isStartupVoucherCode;
	private final boolean isStartupReferralCode;
	private final boolean isScannedPromoCode;
	
	private View panelEnterPromoCode;
	private View panelVerificationsRequired;

	private TextInputLayout paneleditTextPromoCode;
	protected EditText editTextPromoCode;

	private TextView textViewMessage1;
	
	private VerifyInfoHolder verifyInfoHolder;

	private boolean gotonGotScreenOwnership;

	public RegisterAnyPromoCodeScreen(SingletonsHolder singletonsHolder, Object custom) {
		super(singletonsHolder, R.layout.screen_register_any_promo_code);

		this.screenDebugPrefix = "screen_enter_any_promo_code";
		this.logScreenExit = true;
		
		// Each flag compares the same global mode value, so the mode is fixed for this screen's
		// lifetime even if the global changes later.
		this.isStartupVoucherCode = UIConfigData.global__feature_unlock_mode == UIConfigData.PROMO_STARTUP_VOUCHER_CODE;
		this.isStartupReferralCode = UIConfigData.global__feature_unlock_mode == UIConfigData.PROMO_STARTUP_REFERRAL_CODE;
		this.isScannedPromoCode = UIConfigData.global__feature_unlock_mode == UIConfigData.PROMO_SCANNED_PROMO_CODE;
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_register_any_promo_code__title_allcaps);

		// The holder must exist before syncPanels, which reads the done and required verification
		// counts from it.
		verifyInfoHolder = VerifyInfoHolder.createRegisterAnyPromoCodeHolder(model.getLoggedUserInfo());

		panelEnterPromoCode = findById(R.id.panelEnterPromoCode);
		panelVerificationsRequired = findById(R.id.panelVerificationsRequired);
		
		textViewMessage1 = (TextView) findById(R.id.textViewMessage1);
		textViewMessage1.setText(R.string.screen_register_any_promo_code__message_enter_code_1);
		
		paneleditTextPromoCode = (TextInputLayout) findById(R.id.paneleditTextPromoCode);
		
		editTextPromoCode = (EditText) findById(R.id.editTextPromoCode);
		// The AllCaps filter uppercases what is typed into the field.
		editTextPromoCode.setFilters(new InputFilter[] { new InputFilter.AllCaps()} );
		editTextPromoCode.setOnEditorActionListener(onEditorActionListener);
		
		// Runs after all views are looked up, because it writes text and visibility into them.
		syncPanels();

		logScreenEvent("init " + ProtectedScreensHelper.getVerificationStatus(singletonsHolder, verifyInfoHolder) + ProtectedScreensHelper.getCycleSuffix());
	}

	@Override
	public void onGotScreenOwnership() {
		super.onGotScreenOwnership();
		// This guard makes the automatic submit happen at most once per screen instance, even if
		// ownership is regained later, for example after a dialog closes.
		if(!gotonGotScreenOwnership) {
			gotonGotScreenOwnership = true;
			if(isStartupVoucherCode || isStartupReferralCode || isScannedPromoCode) {
				// In voucher mode the entry panel shows even when verifications are missing, so
				// this check keeps the automatic submit from running in that state.
				if(editTextPromoCode.getText().toString().trim().length() > 0) {
					if(verifyInfoHolder.allCriteriasVerified()) {
						doSubmit("auto");	
					}
				}
			}
		}
	}

	@Override
	public void onLostScreenOwnership() {
		super.onLostScreenOwnership();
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
	 * Same contract as the code field on the confirmation screen: only Done is consumed, and it
	 * submits only from the promo code field.
	 */
	private boolean implonEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				if (view == editTextPromoCode) {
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
		EditTextValidator.resetErrorMessage(paneleditTextPromoCode);

		String rawCodeAsEntered = editTextPromoCode.getText().toString();
		String codeAsEntered = rawCodeAsEntered.trim();

		// Only blankness is checked here; whitespace-only input counts as empty after trimming.
		// Format errors are left to the registration response.
		if(codeAsEntered.length() == 0) {
			paneleditTextPromoCode.setError(U.xgetString(R.string.common_error_hint__promo_code_is_empty));
			logScreenEvent("submit_error - empty [" + codeAsEntered + "] original [" + rawCodeAsEntered + "]");
			return;
		}

		// Only voucher mode uses the voucher request; referral, scanned and normal codes all go
		// through the general promo code request.
		LocalPromoCodeRegistrationRequest request = isStartupVoucherCode
				? LocalPromoCodeRegistrationRequest.requestForStartupVoucherCode(codeAsEntered)
				: LocalPromoCodeRegistrationRequest.requestForAnyPromoCode(codeAsEntered);
		
		// Only onComplete is overridden, so failures are handled by DefaultFinishTaskCallback,
		// which is given the singletons holder.
		DefaultFinishTaskCallback callBack = new DefaultFinishTaskCallback<LocalPromoCodeRegistrationResponse> (singletonsHolder) {
			@Override
			public void onComplete(LocalPromoCodeRegistrationResponse result) {
				register_promo_code_implonComplete(result);
			} 
		};
		singletonsHolder.tasksHelper.register_promo_code(request, callBack);
	}

	private void register_promo_code_implonComplete(LocalPromoCodeRegistrationResponse response) {

		// This label is used only for logging. A voucher response wins over a driver referral;
		// anything else is logged as client.
		String rt = response.isVoucherRegistrationResponse() ? "voucher" : response.isDriverReferralCode() ? "driver" : "client";
		logScreenEvent("register_any_promo_code [" + rt + "] - code: " + response.promoCode + ", status: " + response.getRegistrationStatusAsString());
		// On success, or for a driver referral code, the dialog action closes this screen.
		// Otherwise there is no listener, so the screen stays open for another try.
		IDialogActionListener listener = (response.isSuccessfullRegistration() || response.isDriverReferralCode()) ? new IDialogActionListener() {
			@Override
			public void onDialogAction(IDialogActionListener.ActionType actionType, Object... extras) {
				doOnBack("auto close screen");
			}
		} : null; 
		
		U.showDialogForPromoCodeRegistrationResponse(response, singletonsHolder.dialogManager, listener);
	}

	@Override
	protected void doOnAction() {
		// The main action button is installed only in the verifications-required branch of
		// syncPanels, so this path starts the verification flow instead of submitting.
		logScreenEvent("action - verify");
		ProtectedScreensHelper.startWithVerification(singletonsHolder, verifyInfoHolder);
	}

	@Override
	protected void doOnAltAction() {
		doSubmit("button");
	}

	private void syncPanels() {

		// The referral code is saved per logged-in user's email. It is read up front because both
		// branches below may show it.
		String savedReferralCode = AppPreferences.getSavedReferralCode(U.getLoggedUserEmail());
		
		int n = verifyInfoHolder.getNumberOfDoneVerifications();
		int N = verifyInfoHolder.getTotalNumberOfRequiredVerifications();
		// For example, with 1 of 2 verifications done the verification panel shows, unless in
		// voucher mode. With 0 required, 0 >= 0 shows the entry panel straight away.
		if(isStartupVoucherCode || n >= N) {
			if(isStartupVoucherCode) {
				
				textViewMessage1.setText(R.string.screen_register_any_promo_code__got_voucher_code_on_startup_message_1);

				String email = U.getLoggedUserEmail();
				String voucherCode = AppPreferences.getStartupVoucherCodeForAccount(email);
				editTextPromoCode.setText(voucherCode);
			}
			else if(isStartupReferralCode) {

				textViewMessage1.setText(R.string.screen_register_any_promo_code__got_referral_code_on_startup_submit_code_1);
				// iniciraj sa savedReferralCode
				editTextPromoCode.setText(savedReferralCode);
			}
			else if(isScannedPromoCode) {

				textViewMessage1.setText(R.string.screen_register_any_promo_code__got_scanned_code_submit_code_1);
				
				// iniciraj sa scannedPromoCode
				editTextPromoCode.setText(DevConstants.temp_hack_last_scanned_code);
			}
			else {
				//normalan flow
				textViewMessage1.setText(R.string.screen_register_any_promo_code__message_enter_code_1);
			}
			panelEnterPromoCode.setVisibility(View.VISIBLE);
			panelVerificationsRequired.setVisibility(View.GONE);
			installAltActionButton(R.string.common_button_label__submit_allcaps);

			// The development fixed code fills the field only when the mode-specific prefill left
			// it blank.
			if(DevConstants.autoFillPromoCodeVerificationTextFields) {
				if(editTextPromoCode.getText().toString().trim().length() == 0) {
					editTextPromoCode.setText("2KGYP4N");
				}
			}
		}
		else {
			installActionButton(R.string.screen_register_any_promo_code__button_need_verify_line_1_allcaps);
			panelEnterPromoCode.setVisibility(View.GONE);
			panelVerificationsRequired.setVisibility(View.VISIBLE);
			
			// These views are looked up only when the verifications-required panel is shown.
			TextView textViewReferralCode = (TextView) findById(R.id.textViewReferralCode);
			View pNomal = findById(R.id.panelVerificationRequiredNormal);
			View pStartup = findById(R.id.panelVerificationRequiredStartupReferralCode);

			// Startup referral and scanned codes both use the startup panel and show the waiting
			// code in textViewReferralCode. The scanned case also replaces the two explanatory
			// messages.
			if(isStartupReferralCode) {
				textViewReferralCode.setText(savedReferralCode);
				pNomal.setVisibility(View.GONE);
				pStartup.setVisibility(View.VISIBLE);
			}
			else if(isScannedPromoCode) {
				
				TextView textViewMessage21 = (TextView) findById(R.id.textViewMessage21);
				TextView textViewMessage22 = (TextView) findById(R.id.textViewMessage22);
				textViewMessage21.setText(R.string.screen_register_any_promo_code__got_scanned_code_message_1);
				textViewMessage22.setText(R.string.screen_register_any_promo_code__got_scanned_code_message_2);
				
				textViewReferralCode.setText(DevConstants.temp_hack_last_scanned_code);
				pNomal.setVisibility(View.GONE);
				pStartup.setVisibility(View.VISIBLE);
			}
			else {
				pNomal.setVisibility(View.VISIBLE);
				pStartup.setVisibility(View.GONE);
			}
		}
	}
}
