package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_auth;

import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalRegistrationSummary;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;

/**
 * <code>Operation_verify_distributor_code_for_registration</code> class.
 *
 */
public class Operation_verify_distributor_code_for_registration {




	//=================================================================================================================
	/**
	 * Executes AUTH-contex specific veryfications for the code for new customer account
	 *
	 * @param singletonsHolder - application singletons
	 * @param startupAuthModel - holds application StartUp model
	 *
	 */
	public static void execute(final SingletonsHolder singletonsHolder,
							   final StartupAuthTransitionModel startupAuthModel) {

		// if was already validated
		if(startupAuthModel.envInfo.isDistributorCodeVerified != null) {
			// isDistributorCodeVerified is a nullable flag. Null means not checked yet, and any
			// non-null value skips the check. This method only ever sets it to true.
			return;
		}

		if(startupAuthModel.envInfo.distributorCodeForNewAccount == null) {
			// no code to validate - there is nothing to do
			return;
		}

		final ResponseBean resAPI = singletonsHolder.proxy
				.proxiCheckDistributorRegistrationState(startupAuthModel.envInfo.distributorCodeForNewAccount);
		final LocalRegistrationSummary res = new LocalRegistrationSummary(resAPI);

		if (!res.is_OK()) {
			// On rejection the flag stays null, so the next call queries the server again.
			throw AppTransitionError.forRegistrationError(res.response);
		}

		startupAuthModel.envInfo.isDistributorCodeVerified = true;
	}
	//=================================================================================================================
}
