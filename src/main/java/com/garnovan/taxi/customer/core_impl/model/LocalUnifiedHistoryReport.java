/*
 * Builds a history report for one period from server trip and transaction beans. The constructor
 * passes both arrays to extract, which wraps every bean, merges the two kinds, sorts them newest
 * first, trims the list to the limit and returns it unmodifiable. The type field is always 100,
 * the value of TYPE_SEND_TICKET_FROM_MENU.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalUnifiedHistoryReport {

	public static final int TYPE_SEND_TICKET_FROM_MENU = 100;

	public final int type;

	public final LocalReportPeriod period;

	public final List<LocalUnifiedHistoryItem> reportItems;

	public LocalUnifiedHistoryReport(LocalReportPeriod pPeriod, TripHistoryBean[] pAllItems,
			TransactionBean[] pAllTxItems, int itemsLimit) {
		period = pPeriod;
		reportItems = LocalUnifiedHistoryReport.extract(pAllItems, pAllTxItems, itemsLimit);
		type = 100;
	}

	public String getReportName() {
		return period.reportName;
	}

	public static List<LocalUnifiedHistoryItem> extract(List<LocalTripHistoryInfo> pTripHistories) {
		return LocalUnifiedHistoryItem.extract(pTripHistories);
	}

	public static List<LocalUnifiedHistoryItem> extract(TripHistoryBean[] pAllItems, TransactionBean[] pAllTxItems,
			int itemsLimit) {
		ArrayList<LocalUnifiedHistoryItem> result = new ArrayList<LocalUnifiedHistoryItem>();

		for (int i = 0; i < pAllItems.length; i++) {
			LocalUnifiedHistoryItem item = new LocalUnifiedHistoryItem(new LocalTripHistoryInfo(pAllItems[i], false));
			result.add(item);
		}

		for (int i = 0; i < pAllTxItems.length; i++) {
			LocalUnifiedHistoryItem item = new LocalUnifiedHistoryItem(new LocalTransactionInfo(pAllTxItems[i]));
			result.add(item);
		}

		// Sorting must come before trimming so that removing from the tail drops the oldest items.
		Collections.sort(result);

		// A limit of zero or less keeps everything; with 7 items and a limit of 5, the two oldest
		// are removed.
		if (itemsLimit > 0) {
			while (result.size() > itemsLimit)
				result.remove(result.size() - 1);
		}

		// Callers get a read-only list and cannot add or remove items.
		return Collections.unmodifiableList(result);
	}

}
