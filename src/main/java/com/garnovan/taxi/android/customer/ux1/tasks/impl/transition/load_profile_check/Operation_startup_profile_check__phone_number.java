/*
 * Decides whether the logged-in customer must verify a phone number, and drives that verification
 * in phases. `needToProvidePhone` computes a code on the UI thread from a dev flag, the user info
 * and configured account-creation timestamps. The codes are 0 (not needed), 1 (needed but
 * skippable) and 2 (needed). `execute` then uses `model.profileCheckInfo` to choose a step: show
 * the enter-phone screen, submit the number, or submit the received code. A verified result
 * updates the logged user info on the UI thread and then calls `profileCheckInfo.on_verified()`.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile_check;

import android.util.Pair;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_7_1_VerifyAccountEnterPhone;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_7_2_VerifyAccountConfirmPhoneViaCode;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

public class Operation_startup_profile_check__phone_number {
	
	

	/**
	 * Returns normally only when no phone is needed or a server step finished without a screen
	 * change. Otherwise it throws a screen transition or a `RuntimeException` for an unknown
	 * phase.
	 */
	public static void execute(SingletonsHolder singletonsHolder,	Transition_abstract_base transition, String tag) {
		
		
		StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;
		
		
		// Also refreshes `phoneNumberCheck_allowSkip` as a side effect, so it must run before the
		// phase checks.
		if (!needToProvidePhone(singletonsHolder)) {
			
			L.warn("[auth] [check_phone] " + tag + " - everything ok");
			
			return;
		}
		
		
		
		// Phases are tested in order 0, 1, 2, and the first match wins.
		if (model.profileCheckInfo.in_phase_0_enter_phone()) {
			L.warn("[auth] [check_phone] " + tag + " - need to enter phone");

			

			// [PHASE_0]
			throw AppTransitionExceptionForNewScreen.create(
					
					YLoginWizard_Step_7_1_VerifyAccountEnterPhone.class,
					
					null, 
					UIConstants.REPLACE_TOP_SCREEN_WITH_ANIMATION);
		}
		
		
		if (model.profileCheckInfo.in_phase_1_submit_phone()) {
			
			
			submitPhoneNumberToServer(singletonsHolder, transition);
			
			return;
		}
		

		if (model.profileCheckInfo.in_phase_2_submit_verificationCode()) {
			
			
			submitVerificationCodeToServer(singletonsHolder, transition);
			
			return;
		}
		
		
		// Reached only when none of the three phase predicates is true.
		throw new RuntimeException("unexpected case");
	}

	
	
	

	

	
	



	/**
	 * Asks the server to send a code to the number held in `profileCheckInfo`. If the response
	 * says the number is already verified, the user is marked verified and the method returns. If
	 * it reports success, it throws to the code-entry screen with flag 0. Any other result is
	 * logged and passed to `AppTransitionError.forPhoneNumberVerification`.
	 */
	private static void submitPhoneNumberToServer(SingletonsHolder singletonsHolder, Transition_abstract_base transition) {


		StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;
		
		
		
		// Updates the progress text before the blocking server call.
		transition.updateProgressDialogMessage(R.string.progress_message__verifying_phone_number);
		
		
		CustomerVerificationResponse respx = singletonsHolder.proxy
				.requestPhoneVerification(
						model.profileCheckInfo.phoneNumberCheck_countryCode,
						model.profileCheckInfo.phoneNumberCheck_phoneNumber);
		
		
		LocalMobileNumberVerificationResponse resp = new LocalMobileNumberVerificationResponse(respx);
		
		
		

		
		
		// Formats the country code and number from the response, not the values that were
		// submitted.
		final String displayNumber = U.formatPhone(resp.countryCode, resp.phoneNumber);
		
		// Checked before success, so an already-verified response is never sent to the code-entry
		// screen.
		if (resp.isAlreadyVerifiedForThisUser()) {
			
			L.warn("   ** strange case - already verified [" + resp.errorCode +"], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");

			logScreenEvent("already verified [" + resp.errorCode +"], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");
			
			setHasVerifiedMobileNumber(singletonsHolder, resp);
			

			return;
		}
		
		if (resp.isSuccessfullRegistration()) {
			logScreenEvent("success - phone [" + displayNumber + "], expect confirmation code - codeLength: [" + resp.verificationCodeLength + "]");
			
			
			throw AppTransitionExceptionForNewScreen.create(
					
					YLoginWizard_Step_7_2_VerifyAccountConfirmPhoneViaCode.class,
					
					null, 
					0);
		}
		
		

		logScreenEvent("error2 - errorCode [" + resp.errorCode + "], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");
		
		
		AppTransitionError.forPhoneNumberVerification(resp);
		
	}
	
	
	


	/**
	 * Same flow as number submission. The difference is that success also marks the number
	 * verified and returns instead of changing screen.
	 */
	private static void submitVerificationCodeToServer(SingletonsHolder singletonsHolder, Transition_abstract_base transition) {


		StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;

		
		
		transition.updateProgressDialogMessage(R.string.progress_message__verifying_confirmation_code);
		
		
		
		CustomerVerificationResponse respx = singletonsHolder.proxy.verifyPhoneNumber(
				model.profileCheckInfo.phoneNumberCheck_countryCode, 
				model.profileCheckInfo.phoneNumberCheck_phoneNumber, 
				model.profileCheckInfo.phoneNumberCheck_verificationCode);
		
		LocalMobileNumberVerificationResponse resp = new LocalMobileNumberVerificationResponse(respx);
		
		
		final String displayNumber = U.formatPhone(resp.countryCode, resp.phoneNumber);
		
		if (resp.isAlreadyVerifiedForThisUser()) {
			
			
			L.warn("   ** strange case - already verified [" + resp.errorCode +"], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");
			
			logScreenEvent("already verified [" + resp.errorCode +"], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");
			
			setHasVerifiedMobileNumber(singletonsHolder, resp);
			
			
			return;
		}
		
		
		if (resp.isSuccessfullRegistration()) {
			logScreenEvent("success - phone [" + displayNumber + "], mobile number validated");
			
			
			setHasVerifiedMobileNumber(singletonsHolder, resp);					
			
			return;
		}
		
		
		logScreenEvent("error2 - errorCode [" + resp.errorCode + "], phone [" + displayNumber + "], codeLength: [" + resp.verificationCodeLength + "]");
		
		
		AppTransitionError.forPhoneNumberVerification(resp);
		
		
	}
	
	
	/**
	 * Waits for the UI-thread update to finish, so the user info already shows the verified number
	 * before `on_verified` changes the check phase.
	 */
	private static void setHasVerifiedMobileNumber(
			final SingletonsHolder singletonsHolder,
			final LocalMobileNumberVerificationResponse resp
			) {
		
		U.postToUIThreadAndWait(new RunnableX() {
			public void runx() {

				LocalLoggedUserInfo loggedUserInfo = singletonsHolder.model.getLoggedUserInfo();

				loggedUserInfo.setHasVerifiedMobileNumber(true, resp.countryCode, resp.phoneNumber);
			}
		});
		
		singletonsHolder.model.startupAuthModel.profileCheckInfo.on_verified();
	}
	
	
	private static void logScreenEvent(String what) {
		
		L.warn("[transition] [check_phone_number] " + what);
	}



	
	
	
	

	

	
	/**
	 * Maps the code to a decision. 0 means false. 1 means false only if the user asked to skip. 2
	 * means true whatever was requested. For example, code 1 with `phoneNumberCheck_requestedSkip`
	 * set gives false, while code 2 with it set gives true.
	 */
	private static boolean needToProvidePhone(SingletonsHolder holder){
		StartupAuthTransitionModel model = holder.model.startupAuthModel;
		
		Pair<Integer, String> res = needToProvidePhoneImpl(holder);
		
		
		L.warn("[zz_needToProvidePhone] res: " + res.first + ", reason: " + res.second);
		
		
		// Recomputed on every call, so the skip option follows the latest code.
		model.profileCheckInfo.phoneNumberCheck_allowSkip = (res.first == 1);
		
		if (res.first == 0) {
			
			return false;
		}
		
		
		if (res.first == 1) {
			if (model.profileCheckInfo.phoneNumberCheck_requestedSkip) {
				return false;
			}
		}
		
		
		
		
		return true;
	}
	
	
	/**
	 * The holder carries the result out of the UI runnable. `get` runs after
	 * `postToUIThreadAndWait` has returned.
	 */
	private static Pair<Integer, String> needToProvidePhoneImpl(final SingletonsHolder singletonsHolder){
		
		
		final SyncedObjectHolder<Pair<Integer,String>> res =
				
				new SyncedObjectHolder<Pair<Integer,String>>();
		
		

		U.postToUIThreadAndWait(new RunnableX() {
			public void runx() {
				res.set(  needToProvidePhoneImplInUIThread(singletonsHolder)  );
			}
		});
		
		

		return res.get();
	}

	/**
	 * Checks run in a fixed order. The dev force flag gives 1 before any user data is read. Then a
	 * corporate user gives 0, a verified number gives 0, and "not required" gives 0. Only after
	 * that does the skip window decide between 1 and 2.
	 */
	private static Pair<Integer, String> needToProvidePhoneImplInUIThread(SingletonsHolder singletonsHolder) {
		

		if (DevConstants.forceRequirePhoneNumberOnStartup) {
			return new Pair<Integer, String>(1, "force needToProvidePhone");
		}
		

		LocalLoggedUserInfo userInfo = singletonsHolder.model.getLoggedUserInfo();
		
		
		if (userInfo.isCorporateUser()) {
			return new Pair<Integer, String>(0, "(userInfo.isCorporateUser())");
		}
		
		

		if (userInfo.hasVerifiedMobileNumber()) {
			return new Pair<Integer, String>(0, "(userInfo.hasVerifiedMobileNumber())");
		}
		

		long gmtTimeAccountCreated = userInfo.getTimeRegistered();
		
		boolean require_phone_on_login = should_require_phone_on_login(gmtTimeAccountCreated);
		
		
		
		if (!require_phone_on_login) {
			
			
			
			return new Pair<Integer, String>(0, "default");
		}

		
		boolean allowSkip = allow_skip_for_require_phone_on_login(gmtTimeAccountCreated);
		
		
		
		if (allowSkip){
			
			return new Pair<Integer, String>(1, "(require_phone_on_login: " + require_phone_on_login + ", allowSkip: " + allowSkip + ", gmtTimeAccountCreated: " + gmtTimeAccountCreated + ")");
		}
		
		
		return new Pair<Integer, String>(2, "(require_phone_on_login: " + require_phone_on_login + ", allowSkip: " + allowSkip + ", gmtTimeAccountCreated: " + gmtTimeAccountCreated + ")");
		
	}

	

	/**
	 * The dev flag wins. Otherwise the configured seconds are multiplied by `1000L`, so the
	 * product is a long. For example, 1,500,000,000 s becomes 1,500,000,000,000, and an account
	 * registered at 1,600,000,000,000 must provide a phone. A value of zero or less turns the rule
	 * off. An exactly equal time does not trigger it because the comparison is strict.
	 */
	public static boolean should_require_phone_on_login(long gmtTimeAccountCreated) {
		
		if (DevConstants.forceRequirePhoneNumberOnStartup) {
			return true;
		}
		

		long global__require_phone_on_login_if_account_created_after__stamp = (UIConfigData.global__require_phone_on_login_if_account_created_after__stamp_in_seconds*1000L);
		
		if (global__require_phone_on_login_if_account_created_after__stamp>0) {

			if (gmtTimeAccountCreated > global__require_phone_on_login_if_account_created_after__stamp) {
				
				return true;
			}
		}

		
		return false;
	}


	/**
	 * Skip is allowed if the account time falls after the "after" stamp or before the "before"
	 * stamp; either one is enough. A stamp of zero or less disables its half. For example, with
	 * after=0 and before=1,400,000,000 s, an account at 1,300,000,000,000 may skip. When both are
	 * disabled the result is false, which leads to code 2.
	 */
	public static boolean allow_skip_for_require_phone_on_login(long gmtTimeAccountCreated) {
		

		long global__require_phone_on_login_allow_skip_if_account_created_after__stamp = (UIConfigData.global__require_phone_on_login_allow_skip_if_account_created_after__stamp_in_seconds*1000L);
		
		long global__require_phone_on_login_allow_skip_if_account_created_before__stamp = (UIConfigData.global__require_phone_on_login_allow_skip_if_account_created_before__stamp_in_seconds*1000L);
		

		if (global__require_phone_on_login_allow_skip_if_account_created_after__stamp>0) {
			
			if (gmtTimeAccountCreated > global__require_phone_on_login_allow_skip_if_account_created_after__stamp) {
				
				return true;
			}
		}

		
		if (global__require_phone_on_login_allow_skip_if_account_created_before__stamp>0) {
			
			if (gmtTimeAccountCreated < global__require_phone_on_login_allow_skip_if_account_created_before__stamp) {
				
				return true;
			}
		}

		
		
		return false;
	}

	
	
}
