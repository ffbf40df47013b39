/*
 * Fetches the corporate profile from the server and passes the resulting limits summary, typed as
 * LocalCorpLimitsSummary, to the callback under the default progress message.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;

class Task_load_corporate_limits extends Task_abstract_base<LocalCorpLimitsSummary> {


	public Task_load_corporate_limits(SingletonsHolder holder,
									  IFinishTaskCallback<LocalCorpLimitsSummary> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
	}

	@Override
	protected LocalCorpLimitsSummary runTask() throws Exception {		

// network
		return proxy.proxiLoadCorporateProfile();
	}

}
