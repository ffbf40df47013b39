package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_2_1_EnterAccountPassword;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_4_1_RegisterTaxistarsAccount;

/**
 * <code>Operation_startup_auth</code> class.
 *
 */
public class Operation_startup_auth {
	
	//=================================================================================================================
	/**
	 * Executes transition operation AUTH
	 *   - Verifies if provided email if already registered for taxistars account
	 *       - Moves to Login path if is already registered (Login - Step 2)
	 *       - Moves to Register path otherwise (Register - Step 2)
	 * 
	 * @param singletonsHolder - application singletons
	 * @param responder - reference to transition responder
	 * 
	 */
	public static void execute(final SingletonsHolder singletonsHolder, Transition_abstract_base responder) {

		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;		

		// Server errors other than "registered" or "not registered" are thrown inside this call.
		// Only those two outcomes reach the branch below.
		final boolean isAccountAlreadyExist =
				Operation_verify_registration_status_for_email.execute(singletonsHolder, responder);

		if (isAccountAlreadyExist) {
			// Both branches end in a throw. Navigation happens through the exception, not through
			// a return.
			processLogin();
		} else {
			processRegistration(singletonsHolder);
		}
	}
	//=================================================================================================================

	

	//=================================================================================================================
	/**
	 * Processes account login via taxistars email - moves to the account password screen
	 * 
	 */
	private static void processLogin() {
		throw AppTransitionExceptionForNewScreen.create(
				YLoginWizard_Step_2_1_EnterAccountPassword.class);		
	}
	//=================================================================================================================
	


	//=================================================================================================================
	/**
	 * Processes account registration via taxistars email
	 * 
	 * @param singletonsHolder - application singletons
	 * 
	 */
	private static void processRegistration(final SingletonsHolder singletonsHolder) {

		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;


		// Alt-channel-only accounts cannot register here unless this is a corporate build. A
		// screen addressed by string key is shown instead of a screen class.
		if (model.checkViaAltChannelOnly() && !DevConstants.isCorporateAccount) {
			throw AppTransitionExceptionForNewScreen.create(
					"XX_SHOW_SWITCH_TO_CORP_ACCOUNT_REGISTER", null, 0);
		}
		


		// This call throws when the server rejects the code. It returns quietly when there is no
		// code or the code was checked before, hence the null test after it.
		Operation_verify_distributor_code_for_registration.execute(singletonsHolder, model);
		if( model.envInfo.distributorCodeForNewAccount != null ) {
			// distributor code is known - go straight to the registration screen
			throw AppTransitionExceptionForNewScreen.create(
					YLoginWizard_Step_4_1_RegisterTaxistarsAccount.class);		
			
		}




		// This must run before the phase-switch throw below, since nothing after that throw
		// executes.
		model.locdiscovery_for_register();

		// no distributor code - continue with location discovery
		throw AppTransitionExceptionForNextTransition.create(StartupAuthTransitionModel.PHASE.LOCATION_DISCOVERY);

	}
	//=================================================================================================================

	

}
