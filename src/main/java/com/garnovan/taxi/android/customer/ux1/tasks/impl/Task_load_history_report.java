/*
 * Loads trip and transaction history for one report period into a LocalUnifiedHistoryReport. The
 * period type chooses between a trips-only last-10 query, last-10 or last-50 record counts, or a
 * GMT time range. Outside the trips-only case, the period's shouldLoadTrips and
 * shouldLoadTransactions flags decide which of the two lists are fetched.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryReport;

class Task_load_history_report extends Task_abstract_base<Object> {

	private final LocalReportPeriod period;
	
	public Task_load_history_report(SingletonsHolder holder, LocalReportPeriod period,
			IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
		this.period = period;
	}

	@Override
	protected Object runTask() throws Exception {		

// network
		TripHistoryBean[] trips = new TripHistoryBean[0];
		TransactionBean[] transactions = new TransactionBean[0];
		
		// 80196: trips only, 80190: last 10, 80191: last 50, otherwise a time period
		final int maxRecords;
		// The trips-only case ignores the shouldLoad flags and never fetches transactions, leaving
		// that array empty.
		if (period.type == LocalReportPeriod.PERIOD_LAST_10_TRIPS_ONLY) {
			maxRecords = 10;
			trips = proxy.proxiGetLastTrips(maxRecords);
		} else if (period.type == LocalReportPeriod.PERIOD_LAST_10) {
			maxRecords = 10;
			if (period.shouldLoadTrips()) {
				trips = proxy.proxiGetLastTrips(maxRecords);
			}
			if (period.shouldLoadTransactions()) {
				transactions = proxy.proxiGetTransactionReportByLastCount(maxRecords);
			}
		} else if (period.type == LocalReportPeriod.PERIOD_LAST_50) {
			maxRecords = 50;
			if (period.shouldLoadTrips()) {
				trips = proxy.proxiGetLastTrips(maxRecords);
			}
			if (period.shouldLoadTransactions()) {
				transactions = proxy.proxiGetTransactionReportByLastCount(maxRecords);
			}
		} else {
			// -1 marks a time-range report and tells the report that no record limit applies.
			maxRecords = -1;
			if (period.shouldLoadTrips()) {
				trips = proxy.proxiGetTripsReportForPeriod(period.fromStampGMT, 
						period.toStampGMT);
			}
			if (period.shouldLoadTransactions()) {
				transactions = proxy.proxiGetTransactionReport(period.fromStampGMT, 
						period.toStampGMT);
			}
		}
		
		return new LocalUnifiedHistoryReport(period, trips, transactions, maxRecords);
	}
	
	
}
