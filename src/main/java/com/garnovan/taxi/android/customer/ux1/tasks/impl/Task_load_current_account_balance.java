/*
 * Refreshes the logged-in user's money information without a callback. Corporate accounts load the
 * corporate limits, and all other accounts load the account balance. The logged user info is then
 * updated on the UI thread and the profile view is refreshed.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;

class Task_load_current_account_balance extends Task_abstract_base<Object> {

	public Task_load_current_account_balance(SingletonsHolder holder) {
		// Uses the short constructor, so no finish callback is attached.
		super(holder);
	}
	
	@Override
	protected Object runTask() throws Exception {		

// network
		final LocalAccountBalanceInfo balanceInfo;
		final LocalCorpLimitsSummary corpLimits;
		// Exactly one of the two values is loaded, and the other stays null.
		if (DevConstants.isCorporateAccount) {
			corpLimits = proxy.proxiLoadCorporateProfile();
			balanceInfo = null;
		} else {
			balanceInfo = proxy.proxiGetAccountBalance();
			corpLimits = null;
		}
		
		// The model is only touched on the UI thread. This call waits until that runs, so the
		// model is updated before runTask returns. The null value clears the field for the other
		// account type.
		U.postToUIThreadAndWait(new RunnableX() {
					@Override
					public void runx() {
						model.getLoggedUserInfo().setBalanceInfo(balanceInfo);
						model.getLoggedUserInfo().setCorpLimits(corpLimits);
			
						singletonsHolder.activityProxy.updateProfileInfo();
					}
				});
		
		return null;
	}

}
