/*
 * Wraps either one trip record or one money transaction so both kinds can share a single history
 * list. Each constructor sets exactly one of the two references and copies its creation time into
 * createTimeGMT. Ordering uses only that time, newest first. extract wraps a list of trips in
 * order.
 */
package com.garnovan.taxi.customer.core_impl.model;

import java.util.ArrayList;
import java.util.List;

public class LocalUnifiedHistoryItem implements Comparable<LocalUnifiedHistoryItem> {

	public final LocalTransactionInfo transaction;

	public LocalTripHistoryInfo tripHistory;

	public final long createTimeGMT;

	public LocalUnifiedHistoryItem(LocalTripHistoryInfo pTripHistory) {
		tripHistory = pTripHistory;
		transaction = null;
		createTimeGMT = tripHistory.getCreateTimeGMT();
	}

	public LocalUnifiedHistoryItem(LocalTransactionInfo pTransactionHistory) {
		tripHistory = null;
		transaction = pTransactionHistory;
		createTimeGMT = transaction.createTimeGMT;
	}

	// Newest items first
	@Override
	public int compareTo(LocalUnifiedHistoryItem pOther) {
		// Negating the difference puts larger (newer) times first: this=200, other=100 gives -100,
		// so this item sorts before the other.
		long compareValue = -(createTimeGMT - pOther.createTimeGMT);

		// Returns only the sign, since casting the long difference to int could cut off its high
		// bits.
		if (compareValue < 0)
			return -1;
		else if (compareValue > 0)
			return 1;
		else
			return 0;
	}

	public static List<LocalUnifiedHistoryItem> extract(List<LocalTripHistoryInfo> pTripHistories) {
		ArrayList<LocalUnifiedHistoryItem> result = new ArrayList<LocalUnifiedHistoryItem>();
		for (int i = 0; i < pTripHistories.size(); i++) {
			LocalUnifiedHistoryItem item = new LocalUnifiedHistoryItem(pTripHistories.get(i));
			result.add(item);
		}
		return result;
	}
}
