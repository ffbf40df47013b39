/*
 * Holds the vendor array that LocalPaymentInstrumentVendorInfo.extract builds once from the
 * discovery list at construction.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryBean;

import java.util.List;

public class LocalPaymentInstrumentVendorSummary {
	
	public final LocalPaymentInstrumentVendorInfo[] vendors;
	
	public LocalPaymentInstrumentVendorSummary(List<PINDiscoveryBean> resp) {
		vendors = LocalPaymentInstrumentVendorInfo.extract(resp);
	}
	
}
