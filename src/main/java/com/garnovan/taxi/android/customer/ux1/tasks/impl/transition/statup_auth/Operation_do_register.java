/*
 * Registers a new account from the details collected in the startup-auth model and moves the
 * wizard on. execute sets the progress message, builds a registration bean through
 * createCustomerRegistrationBean, sends it through the proxy and wraps the reply in a
 * LocalRegistrationSummary. A non-OK summary becomes a registration AppTransitionError. Success is
 * reported by throwing a new-screen exception for the registration 'Done' screen instead of
 * returning. Caught failures are logged and passed to AppRuntimeException.throwRuntimeException.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.LocalRegistrationSummary;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_4_2_RegisterTaxistarsAccount_Done;

/**
 * <code>Operation_do_register</code> class.
 *
 */
public class Operation_do_register {

	
	
	//=================================================================================================================
	/**
	 * Executes request to register taxistars account and navigates to next screen
	 * 
	 * @param singletonsHolder - application singletons
	 * @param responder - reference to transition responder
	 * 
	 */
	public static void execute(final SingletonsHolder singletonsHolder, Transition_abstract_base responder) {

		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;

		// The message is set before the blocking network call so the dialog shows what it is
		// waiting for.
		responder.updateProgressDialogMessage(R.string.progress_message__account_registration);

		LocalRegistrationSummary res = null;

		try {

			logScreenEvent("[auth] taxistars register req [email: " + model.getTransientEmail() + "]");
			
				// The bean is kept in a local so its contents can be logged when the server
				// refuses it.
				final CustomerRegistrationBean regBean = createCustomerRegistrationBean(singletonsHolder);
				final ResponseBean resp = singletonsHolder.proxy.proxiRegisterTaxistarsAccount(regBean);
				
				res = new LocalRegistrationSummary(resp);
				
				// A refusal is only logged here. The error is raised after the try block so that
				// the Throwable handler below does not catch and rewrap it.
				if(!res.is_OK()){
					logScreenEvent("(!ResponseBean.OK.equals(resp.getReasonEx()))");
					logScreenEvent("zz getResponse [" + resp.getResponse() + "], getReasonEx [" + resp.getReasonEx() + "], regBean [" + regBean + "]");
				} 

		} catch (final Throwable x) {
			// A network failure logs only the email; any other failure also logs the throwable
			// itself.
			if(x instanceof AppNetworkException) {
				logScreenEvent("[auth] taxistars register error - network error for [email: " 
								+ model.getTransientEmail() + "]");
			} else {
				logScreenEvent("[auth] taxistars register error - x for [email: " 
						+ model.getTransientEmail() + "]: "+ x);
			}
			AppRuntimeException.throwRuntimeException(x);
		}

		// The raw response, not the summary, is handed to forRegistrationError, so the error can
		// carry the server's reason.
		if (!res.is_OK()) {

			logScreenEvent("[auth] taxistars register error - (!res.is_OK()) for [email: " 
					+ model.getTransientEmail()
					+ "] [error: " + res.getResponseReason() + "]");


			throw AppTransitionError.forRegistrationError(res.response);
		}

		logScreenEvent("[auth] taxistars register approved [email: " + model.getTransientEmail() + "]");

		// operation has completed successfully - show 'Done' screen
		throw AppTransitionExceptionForNewScreen.create(
				YLoginWizard_Step_4_2_RegisterTaxistarsAccount_Done.class, null, 
				UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES);		
	}
	//=================================================================================================================

	
	
	public static CustomerRegistrationBean createCustomerRegistrationBean(SingletonsHolder singletonsHolder) {
		// Copies the email, password and names from the model, and sends the distributor code
		// found for new accounts in the promo-code field.
		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel; 
		final CustomerRegistrationBean regBean = new CustomerRegistrationBean();


		regBean.setEmail(model.getTransientEmail());
		regBean.setPromoCode(model.envInfo.distributorCodeForNewAccount);
		
		
		regBean.setPassword(model.register.password);
		regBean.setFirstName(model.register.firstName);
		regBean.setLastName(model.register.lastName);
		
		
		return regBean;
	}
	
	

	private static void logScreenEvent(final String msg) {
		L.warn("[transition] [do_register] " + msg);
	}
	
}
