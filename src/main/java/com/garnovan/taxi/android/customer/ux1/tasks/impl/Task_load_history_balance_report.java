/*
 * Builds a combined history and balance result for one report period. Trips and transactions are
 * fetched either as the last 10 or 50 records or for the period's GMT time range, and are merged
 * into a LocalUnifiedHistoryReport. Next comes the same corporate-or-personal balance load as the
 * account balance task, which is pushed into the logged user info on the UI thread. The report and
 * both balance values are returned together in a LocalHistoryBalance.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryBalance;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryReport;

class Task_load_history_balance_report extends Task_abstract_base<Object> {

	private final LocalReportPeriod period;
	
	public Task_load_history_balance_report(SingletonsHolder holder, LocalReportPeriod period,
			IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_default_message, cb);
		this.period = period;
	}

	@Override
	protected Object runTask() throws Exception {
// network
		TripHistoryBean[] trips;
		TransactionBean[] transactions;
		
		// 80190: last 10 records, 80191: last 50 records, otherwise a time period
		final int maxRecords;
		if (period.type == LocalReportPeriod.PERIOD_LAST_10) {
			maxRecords = 10;
			trips = proxy.proxiGetLastTrips(maxRecords);
			transactions = proxy.proxiGetTransactionReportByLastCount(maxRecords);
		} else if (period.type == LocalReportPeriod.PERIOD_LAST_50) {
			maxRecords = 50;
			trips = proxy.proxiGetLastTrips(maxRecords);
			transactions = proxy.proxiGetTransactionReportByLastCount(maxRecords);
		} else {
			maxRecords = -1;
			trips = proxy.proxiGetTripsReportForPeriod(period.fromStampGMT,
					period.toStampGMT);
			transactions = proxy.proxiGetTransactionReport(period.fromStampGMT, 
					period.toStampGMT);
		}
		
		// The report is built before the balance calls, so a failure in those calls discards an
		// already loaded report.
		LocalUnifiedHistoryReport report = new LocalUnifiedHistoryReport(
				period, trips, transactions, maxRecords);
		
		final LocalAccountBalanceInfo balanceInfo;
		final LocalCorpLimitsSummary corpLimits;
		// Only one of balanceInfo and corpLimits is loaded; the other stays null, both in the
		// model and in the returned result.
		if (DevConstants.isCorporateAccount) {
			corpLimits = proxy.proxiLoadCorporateProfile();
			balanceInfo = null;
		} else {
			balanceInfo = proxy.proxiGetAccountBalance();
			corpLimits = null;
		}
	
		// Waits for the UI-thread update, so the model and profile view are current before the
		// callback gets the result.
		U.postToUIThreadAndWait(new RunnableX() {
					@Override
					public void runx() {
						model.getLoggedUserInfo().setBalanceInfo(balanceInfo);
						model.getLoggedUserInfo().setCorpLimits(corpLimits);
			
						singletonsHolder.activityProxy.updateProfileInfo();
					}
				});
		
		
		return new LocalHistoryBalance(report, balanceInfo, corpLimits);

	}

}
