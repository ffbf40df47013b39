/*
 * Computes history totals in one pass over unified items. Trip items feed completed-trip count,
 * distance, duration, cost and the amounts paid per payment source, or the canceled-by-driver
 * count. Transaction items feed only card and voucher topup sums. After the loop, integer averages
 * and two derived sums are computed, then every local is copied into its final field.
 */
package com.garnovan.taxi.customer.core_impl.model;

import java.util.List;

public class LocalUnifiedHistoryStats {

	public final int completedTripsCount;

	public final int completedTripsTotalDistanceInMeters;

	public final int completedTripsTotalDurationInSec;

	public final long completedTripsTotalCost;

	public final long completedTripsTotalPaidFromTaxistarsAccount;

	public final long completedTripsTotalPaidFromDefPaymentInstrument;

	public final long completedTripsTotalPaidCash;

	public final long completedTripsTotalPaidEpayment;

	public final long completedTripsAverageCost;

	public final int completedTripsAverageDistanceInMeters;

	public final int completedTripsAverageDurationInSec;

	public final int canceledByDriverCount;

	public final long totalTopupFromVoucher;

	public final long totalTopupFromDefInstrument;

	public final long totalTopupFromGift;

	public final long totalPenalty;

	public final long totalTopupsAll;

	public LocalUnifiedHistoryStats(List<LocalUnifiedHistoryItem> pItems) {
		// Totals are built in locals because each final field can be assigned only once, at the
		// end of the constructor.
		int tCompletedTripsCount = 0;
		int tCompletedTripsTotalDistanceInMeters = 0;
		int tCompletedTripsTotalDurationInSec = 0;
		long tCompletedTripsTotalCost = 0;
		long tCompletedTripsTotalPaidFromTaxistarsAccount = 0;
		long tCompletedTripsTotalPaidFromDefPaymentInstrument = 0;
		long tCompletedTripsTotalPaidCash = 0;
		long tCompletedTripsTotalPaidEpayment = 0;
		long tCompletedTripsAverageCost = 0;
		int tCompletedTripsAverageDistanceInMeters = 0;
		int tCompletedTripsAverageDurationInSec = 0;
		int tCanceledByDriverCount = 0;
		long tTotalTopupFromVoucher = 0;
		long tTotalTopupFromDefInstrument = 0;
		long tTotalTopupFromGift = 0;
		long tTotalPenalty = 0;
		long tTotalTopupsAll = 0;

		for (int i = 0; i < pItems.size(); i++) {
			LocalUnifiedHistoryItem item = pItems.get(i);
			// An item with no trip is treated as a transaction, since each constructor sets
			// exactly one of the two.
			if (item.tripHistory != null) {
				// A trip that is not completed counts as canceled by driver, unless the customer
				// canceled it or did not come.
				if (!item.tripHistory.isCompleted) {
					if (!item.tripHistory.isCanceledByUser && !item.tripHistory.isNoClient)
						tCanceledByDriverCount++;
				} else {
					tCompletedTripsCount++;

					tCompletedTripsTotalDistanceInMeters += item.tripHistory.tripDistanceInMeters;
					tCompletedTripsTotalDurationInSec += item.tripHistory.tripDurationInSec;

					// The total amount paid counts as the trip cost used for the average below.
					tCompletedTripsTotalCost += item.tripHistory.moneyPayedTotal;

					tCompletedTripsTotalPaidFromTaxistarsAccount += item.tripHistory.moneyPayedFromTaxistarsAccount;

					tCompletedTripsTotalPaidFromDefPaymentInstrument += item.tripHistory.moneyPayedFromDefPaymentInstrument;

					tCompletedTripsTotalPaidCash += item.tripHistory.moneyPayedCash;
				}
			}

			else {
				// Only card and voucher topups are summed; every other transaction type falls
				// through without effect.
				switch (item.transaction.transactionType) {
				case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_CARD:
					tTotalTopupFromDefInstrument += item.transaction.getAmount();
					break;

				case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_VOUCHER:
					tTotalTopupFromVoucher += item.transaction.getAmount();
					break;
				}
			}
		}

		// Guards against division by zero when no trip completed, so the averages stay 0;
		// otherwise integer division truncates, e.g. total cost 1000 over 3 trips gives 333.
		if (tCompletedTripsCount != 0)
			tCompletedTripsAverageCost = tCompletedTripsTotalCost / tCompletedTripsCount;

		if (tCompletedTripsCount != 0)
			tCompletedTripsAverageDistanceInMeters = tCompletedTripsTotalDistanceInMeters / tCompletedTripsCount;

		if (tCompletedTripsCount != 0)
			tCompletedTripsAverageDurationInSec = tCompletedTripsTotalDurationInSec / tCompletedTripsCount;

		// Electronic payment is the account part plus the default instrument part, with cash left
		// out: 300 + 200 gives 500.
		tCompletedTripsTotalPaidEpayment = tCompletedTripsTotalPaidFromTaxistarsAccount
				+ tCompletedTripsTotalPaidFromDefPaymentInstrument;

		// The topup total counts voucher and card topups only.
		tTotalTopupsAll = tTotalTopupFromVoucher + tTotalTopupFromDefInstrument;

		completedTripsCount = tCompletedTripsCount;
		completedTripsTotalDistanceInMeters = tCompletedTripsTotalDistanceInMeters;
		completedTripsTotalDurationInSec = tCompletedTripsTotalDurationInSec;
		completedTripsTotalCost = tCompletedTripsTotalCost;
		completedTripsTotalPaidFromTaxistarsAccount = tCompletedTripsTotalPaidFromTaxistarsAccount;
		completedTripsTotalPaidFromDefPaymentInstrument = tCompletedTripsTotalPaidFromDefPaymentInstrument;
		completedTripsTotalPaidCash = tCompletedTripsTotalPaidCash;
		completedTripsTotalPaidEpayment = tCompletedTripsTotalPaidEpayment;
		completedTripsAverageCost = tCompletedTripsAverageCost;
		completedTripsAverageDistanceInMeters = tCompletedTripsAverageDistanceInMeters;
		completedTripsAverageDurationInSec = tCompletedTripsAverageDurationInSec;
		canceledByDriverCount = tCanceledByDriverCount;
		totalTopupFromVoucher = tTotalTopupFromVoucher;
		totalTopupFromDefInstrument = tTotalTopupFromDefInstrument;
		totalTopupFromGift = tTotalTopupFromGift;
		totalPenalty = tTotalPenalty;
		totalTopupsAll = tTotalTopupsAll;
	}

}
