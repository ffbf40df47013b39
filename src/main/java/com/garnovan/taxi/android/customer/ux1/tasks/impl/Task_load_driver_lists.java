/*
 * Loads the user's favourite and blacklisted drivers with two sequential server calls and wraps
 * them in a LocalDriversBelovedLists.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;

class Task_load_driver_lists extends Task_abstract_base<Object> {


	public Task_load_driver_lists(SingletonsHolder holder, IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
	}

	@Override
	protected Object runTask() throws Exception {		

// network
		DriverInfoBean[] driversFavlist = proxy.proxiLoadDriverListFavlist();
		// Runs only after the favourites call returns; an exception there skips this request.
		DriverInfoBean[] driversBlacklist = proxy.proxiLoadDriverListBlacklist();
		
		// The first constructor argument is passed as null; only the two fetched arrays are
		// supplied.
		return new LocalDriversBelovedLists(null, driversFavlist, driversBlacklist);
	}

}
