/*
 * Requests a password reset for the email held in the startup-auth model, then moves the wizard to
 * the reset 'Done' screen. execute shows a progress message, wraps the email in a SingleValueBean
 * and sends it through the proxy. The reply is not inspected, so any call that returns without
 * throwing counts as success. Failures are logged as network or other errors and handed to
 * AppRuntimeException.throwRuntimeException. Navigation is done by throwing a new-screen
 * exception, so execute does not return normally when the reset call succeeds.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.SingleValueBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_3_2_ResetTaxistarsPassword_Done;

/**
 * <code>Operation_do_reset_password</code> class.
 *
 */
public class Operation_do_reset_password  {
	
	//=================================================================================================================
	/**
	 * Executes request to reset account password and navigates to next screen
	 * 
	 * @param singletonsHolder - application singletons
	 * @param responder - reference to transition responder
	 * 
	 */
	public static void execute(final SingletonsHolder singletonsHolder, Transition_abstract_base responder) {

		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;

		responder.updateProgressDialogMessage(R.string.progress_message__requesting_password_reset);


		try {
			
			logScreenEvent("[auth] taxistars password reset req [email: " + model.getTransientEmail() + "]");

			final SingleValueBean email = new SingleValueBean(model.getTransientEmail());

				singletonsHolder.proxy.proxiResetPassword(email);

		} catch (final Throwable x) {
			
			// A network error logs just the email; any other throwable is appended to the log line
			// as well.
			if(x instanceof AppNetworkException) {
				logScreenEvent("[auth] taxistars password reset error - network error for [email: " 
								+ model.getTransientEmail() + "]");
			} else {
				logScreenEvent("[auth] taxistars password reset error - x for [email: " 
						+ model.getTransientEmail() + "]: "+ x);
			}
			
			AppRuntimeException.throwRuntimeException(x);
		}

		// operation has completed successfully - show 'Done' screen
		throw AppTransitionExceptionForNewScreen.create(
				YLoginWizard_Step_3_2_ResetTaxistarsPassword_Done.class, null, 
				UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES);		
	}
	//=================================================================================================================

	
	
	

	private static void logScreenEvent(final String msg) {
		// Every message goes out at warn level with the "[do_reset_pass]" prefix, so this
		// operation's lines can be told apart in the log.
		L.warn("[transition] [do_reset_pass] " + msg);
	}

	
}
