/*
 * Performs an optional change to the user's payment instruments, either selecting a default or
 * removing one, and then always reloads the summary. The reloaded instruments are written into the
 * logged user info on the UI thread. When at least one instrument is registered, the order
 * request's e-payment preference is switched on. The fresh summary is returned to the callback.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

class Task_load_payment_instruments extends Task_abstract_base<LocalPaymentInstrumentsSummary> {

	private final LocalPaymentInstrumentsOperation request;

	public Task_load_payment_instruments(SingletonsHolder holder,
			LocalPaymentInstrumentsOperation operation,
			IFinishTaskCallback<LocalPaymentInstrumentsSummary> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
		
		// A null operation is replaced by a default one, so the task just reloads the summary.
		this.request = (operation == null) 
				? new LocalPaymentInstrumentsOperation()
				: operation;
	}

	@Override
	protected LocalPaymentInstrumentsSummary runTask() throws Exception {		

// network
		// 1036: select default instrument, 1037: remove instrument
		if (this.request.type == LocalPaymentInstrumentsOperation.TYPE_SELECT_DEFAULT) {
			proxy.selectDefaultPaymentInstrument(this.request.instrumentId);
			
		} else if (this.request.type == LocalPaymentInstrumentsOperation.TYPE_REMOVE) {
			proxy.removePaymentInstrument(this.request.instrumentId);
			
		}
		
		// The reload comes after the change, so the returned summary already reflects the select
		// or remove.
		final LocalPaymentInstrumentsSummary data = proxy.getPaymentInstrumentsSummary();
		
		// The count is computed on the worker thread, before the UI-thread update runs.
		final int registeredCardsCount = data.getNumberOfPaymentInstruments(); 

		U.postToUIThreadAndWait(new RunnableX() {
					@Override
					public void runx() {
						model.getLoggedUserInfo().setPaymentInstruments(data.instruments);
			
						// The preference is only ever switched on here; zero instruments leaves it
						// as it was.
						if (registeredCardsCount > 0) {
							model.getLocalOrderRequestInfo().set_pref_epayment(true);
						}
					}
				});
		
		return data;
	}

}
