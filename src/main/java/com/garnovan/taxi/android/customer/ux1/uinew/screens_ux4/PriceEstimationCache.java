/*
 * Keeps one price estimation per parameter hash in a process-wide static map, with all access
 * synchronized on the class. getPriceEstimation looks up the hash through findExistingEstimation,
 * which evicts completed entries whose expiry has gone negative. On a miss it creates a pending
 * entry and hands it to the lazily created provider, which fills it asynchronously. reset drops
 * every entry.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalPriceEstimationParams;
import com.garnovan.taxi.android.customer.ux1.price_estimation.IPriceEstimationProvider;
import com.garnovan.taxi.android.customer.ux1.price_estimation.impl.PriceEstimationProviderImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link #getPriceEstimation(LocalPriceEstimationParams)} returns an estimated price
 * for given <code>params</code>, reusing a cached one unless it has expired. A new
 * estimation is requested asynchronously from the {@link IPriceEstimationProvider}.
 * With <code>reCheckInCaseProblem</code>, errors or failed estimations are requested again.
 */
public class PriceEstimationCache {

	private static Map<String, LocalOrderPriceEstimation> map = new HashMap<String, LocalOrderPriceEstimation>();
	private static IPriceEstimationProvider priceEstimationProvider;

	public static synchronized LocalOrderPriceEstimation getPriceEstimation(LocalPriceEstimationParams params) {
		return getPriceEstimation(params, false);
	}

	public static synchronized LocalOrderPriceEstimation getPriceEstimation(
			LocalPriceEstimationParams priceEstimationParams, boolean reCheckInCaseProblem) {
		String priceEstimationHash = priceEstimationParams.calcEstimationHash();
		LocalOrderPriceEstimation estimation = findExistingEstimation(priceEstimationHash);
		if (reCheckInCaseProblem
				&& (estimation != null && (estimation.isStatusError() || estimation.isStatusCantCalculatePrice()))) {
			estimation = null;
		}

		if (estimation == null) {
			estimation = new LocalOrderPriceEstimation(priceEstimationParams);
			// The entry is stored before the asynchronous request starts, so later callers with
			// the same hash receive this pending object instead of starting another request; with
			// reCheckInCaseProblem it replaces the failed entry under the same key.
			map.put(priceEstimationHash, estimation);

			getEstimationProvider().asyncEstimate(estimation);
		}

		return estimation;
	}

	private static synchronized LocalOrderPriceEstimation findExistingEstimation(String priceEstimationHash) {
		LocalOrderPriceEstimation estimation = map.get(priceEstimationHash);

		if (estimation == null) {
			return null;
		}

		// Entries still waiting for the server are returned whatever their expiry; only a
		// completed entry with getExpiresAfterMillis below zero is removed and treated as missing.
		if (estimation.isCallToServerCompleted() && estimation.getExpiresAfterMillis() < 0) {
			map.remove(priceEstimationHash);
			return null;
		} else {
			return estimation;
		}
	}

	private static synchronized IPriceEstimationProvider getEstimationProvider() {
		if (priceEstimationProvider == null) {
			priceEstimationProvider = new PriceEstimationProviderImpl();
		}

		return priceEstimationProvider;
	}

	public static synchronized void reset() {
		map.clear();
	}
}
