/*
 * Asks the server for driver information tied to a tracking code and hands the result to the
 * callback unchanged.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

class Task_info_for_driver_tracking_code extends Task_abstract_base<Object> {

	private String trackingId;

	public Task_info_for_driver_tracking_code(SingletonsHolder holder, String trackingId,
											  IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);

		this.trackingId = trackingId;
		
		//FIXME: change message, use separate constant for this task? 
		this.progresszOrderOffset= 3;
	}

	@Override
	protected Object runTask() throws Exception {

		// The result is returned as a plain Object; callers must cast it to whatever
		// proxiLoadDriverInfo produces.
		return proxy.proxiLoadDriverInfo(this.trackingId);

	}

}
