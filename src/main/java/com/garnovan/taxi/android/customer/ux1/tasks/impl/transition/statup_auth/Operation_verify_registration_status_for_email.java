/*
 * Decides whether the email in the startup-auth model already belongs to an account. It sends a
 * registration request built from placeholder values and reads how the server refuses it. A null
 * email, or an OK reply, is treated as an unexpected case through U.throwUnexpectedCase. An
 * already-registered reply returns true, which sends the caller to login. An invalid-promo-code
 * reply returns false, which means registration, and any other reply becomes a registration
 * AppTransitionError.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalRegistrationSummary;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.U;

/**
 * <code>Operation_verify_registration_status_for_email</code> class.
 *
 */
public class Operation_verify_registration_status_for_email {
	
	
	
	//=================================================================================================================
	/**
	 * Executes request to define - if provided email is already registered for taxistars account or not.
	 * 
	 * 
	 * @param singletonsHolder - application singletons
	 * @param responder - reference to transition responder
	 * 
	 * @return true if provided email is already registered for taxistars account (false otherwise)
	 * 
	 */
	public static boolean execute(final SingletonsHolder singletonsHolder, Transition_abstract_base responder) {

		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;

		// The email is the only real field in the probe, so it must be present before any request
		// is made.
		if(model.getTransientEmail() == null) {
			U.throwUnexpectedCase("(startupAuthModel.getTransientEmail() == null)");
		}


		responder.updateProgressDialogMessage(R.string.progress_message__verifying_email);

		final CustomerRegistrationBean regBean = createDummyRegistrationBean(model.getTransientEmail());
		final ResponseBean resAPI = singletonsHolder.proxy.proxiRegisterTaxistarsAccount(regBean);

		final LocalRegistrationSummary res = new LocalRegistrationSummary(resAPI);



		// The probe carries a placeholder password, names and promo code, so it is never expected
		// to be accepted.
		if (res.is_OK()) {
			U.throwUnexpectedCase("(res.is_OK())");
		}

		if (res.is_ALREADY_REGISTERED()) {
			return true; // <-- LOGIN
		}

		// This reply is read as the email not being registered yet, so the caller takes the
		// registration path.
		if(res.is_INVALID_PROMO_CODE()) {
			return false;
		}

		// ERROR
		throw AppTransitionError.forRegistrationError(res.response);
	}
	//=================================================================================================================

	
	

	private static CustomerRegistrationBean createDummyRegistrationBean(final String email) {
		final CustomerRegistrationBean regBean = new CustomerRegistrationBean();


		regBean.setEmail(email);

		// The same placeholder string fills every field except the email.
		final String DUMMY_DATA = "analyze_account";
		regBean.setPassword(DUMMY_DATA);
		regBean.setPromoCode(DUMMY_DATA);
		regBean.setFirstName(DUMMY_DATA);
		regBean.setLastName(DUMMY_DATA);


		return regBean;
	}
	
	
	
	private static void logScreenEvent(final String msg) {
		L.warn("[transition] [do_register] " + msg);
	}

	

}
