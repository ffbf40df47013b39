/*
 * Holds the service info and pricing state for the post-order screen. The current multiplication
 * factor starts equal to the original and is volatile, so a change made on one thread is seen by
 * others, while the original stays final.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class InfoHolderForPostOrderScreen {

	public final LocalAreaServiceInfo serviceInfo;
	public final int originalPriceMultiplicationFactorInPromiles;
	public boolean isFixedPriceMode;

	public volatile int priceMultiplicationFactorInPromiles;

	public InfoHolderForPostOrderScreen(LocalAreaServiceInfo serviceInfo,
		int originalPriceMultiplicationFactorInPromiles, boolean isFixedPriceMode) {
		super();
		this.serviceInfo = serviceInfo;
		this.originalPriceMultiplicationFactorInPromiles = originalPriceMultiplicationFactorInPromiles;
		this.isFixedPriceMode = isFixedPriceMode;

		this.priceMultiplicationFactorInPromiles = originalPriceMultiplicationFactorInPromiles;
	}

}
