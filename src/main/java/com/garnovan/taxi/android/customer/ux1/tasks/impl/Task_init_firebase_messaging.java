/*
 * Starts push-message registration with the activity context on a worker thread, using no progress
 * message and returning nothing.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.PushMessagesUtils;

class Task_init_firebase_messaging extends Task_abstract_base<Object> {

	public Task_init_firebase_messaging(SingletonsHolder holder, IFinishTaskCallback<Object> cb) {
		super(holder, 0, cb);
	}

	@Override
	protected Object runTask() throws Exception {	

// network:
		PushMessagesUtils.initGoogleCloudMessaging(singletonsHolder.activityContext);
		
		// There is no catch, so an exception from the initialisation reaches the base class
		// instead of being swallowed.
		return null;
	}

}
