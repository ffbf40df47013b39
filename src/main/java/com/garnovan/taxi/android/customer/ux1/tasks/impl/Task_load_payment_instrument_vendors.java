/*
 * Fetches the list of payment instrument vendors and wraps its registrations in a
 * LocalPaymentInstrumentVendorSummary for the callback.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryListBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorSummary;

class Task_load_payment_instrument_vendors extends Task_abstract_base<LocalPaymentInstrumentVendorSummary> {


	public Task_load_payment_instrument_vendors(SingletonsHolder holder,
			IFinishTaskCallback<LocalPaymentInstrumentVendorSummary> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
	}

	@Override
	protected LocalPaymentInstrumentVendorSummary runTask() throws Exception {		

// network
		PINDiscoveryListBean vendorList = proxy.getPaymentInstrumentVendors();
		
		// Only the registrations from the discovery list are kept.
		return new LocalPaymentInstrumentVendorSummary(vendorList.getPinRegistrations());
	}

}
