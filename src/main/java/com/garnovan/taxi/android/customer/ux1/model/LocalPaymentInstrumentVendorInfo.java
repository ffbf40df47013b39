/*
 * Describes the payment-instrument vendor choices offered to the user, each with a type code, logo
 * and name resources, a payment instance id and a source prototype. Two static prototypes carry
 * instance id -1 and point source at themselves. extract copies them for a discovered payment
 * instance, and typeToString tells the copies apart by source reference.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryBean;
import com.garnovan.taxi.android.customer.ux1.R;

import java.util.ArrayList;
import java.util.List;

public class LocalPaymentInstrumentVendorInfo {
	
	public static final int VENDOR_DIRECT_CARD_REGISTRATION = 66301;
	public static final int VENDOR_EPAYBG = 66302;
	
	public static final LocalPaymentInstrumentVendorInfo EPAYBG_TYPE_CARD = 
		new LocalPaymentInstrumentVendorInfo(
				VENDOR_DIRECT_CARD_REGISTRATION, 
				R.drawable.icon_epay_vendor_card, 
				R.string.payment_instrument_vendor_type__card);
	public static final LocalPaymentInstrumentVendorInfo EPAYBG_TYPE_PORTAL = 
		new LocalPaymentInstrumentVendorInfo(
				VENDOR_EPAYBG, 
				R.drawable.icon_epay_vendor_epaybg, 
				R.string.payment_instrument_vendor_type__epaybg);

	
	public final int type;
	public final int logoResourceId;
	public final int vendorNameResourceId;
	public final int paymentInstanceID;
	/**
	 * The prototype this object was copied from, or the object itself for prototypes; typeToString
	 * compares it by reference.
	 */
	public final LocalPaymentInstrumentVendorInfo source;
	
	public LocalPaymentInstrumentVendorInfo(int type, int logoResourceId, int vendorNameResourceId) {
		this.source = this;
		this.type = type;
		this.logoResourceId = logoResourceId;
		this.vendorNameResourceId = vendorNameResourceId;
		this.paymentInstanceID = -1;
	}
	
	/**
	 * Copies the display fields from the prototype and attaches the discovered instance id.
	 */
	public LocalPaymentInstrumentVendorInfo(LocalPaymentInstrumentVendorInfo source, int paymentInstanceID) {
		this.source = source;
		this.type = source.type;
		this.logoResourceId = source.logoResourceId;
		this.vendorNameResourceId = source.vendorNameResourceId;
		this.paymentInstanceID = paymentInstanceID;
	}
	
	/**
	 * Only "easypaybg" entries are used. The first one yields a card vendor, then a portal vendor,
	 * both sharing its instance id. Later "easypaybg" entries and any other payment system are
	 * only logged. Example: [easypaybg 7, other 3, easypaybg 9] gives two vendors with id 7. An
	 * empty or unmatched list gives an empty array and a warning.
	 */
	public static LocalPaymentInstrumentVendorInfo[] extract(List<PINDiscoveryBean> data) {
		List<LocalPaymentInstrumentVendorInfo> vendors = new ArrayList<LocalPaymentInstrumentVendorInfo>();
		for (int i = 0; i < data.size(); i++) {
			PINDiscoveryBean item = data.get(i);

			if ("easypaybg".equals(item.getPaymentSystem())) {
				if (vendors.size() == 0) {
					vendors.add(new LocalPaymentInstrumentVendorInfo(EPAYBG_TYPE_CARD, item.getPaymentInstanceID()));
					vendors.add(new LocalPaymentInstrumentVendorInfo(EPAYBG_TYPE_PORTAL, item.getPaymentInstanceID()));
				} else {
					L.warn(" LocalPaymentInstrumentVendorInfo[] too many easypaybg instances [" + (item.getPaymentSystem() + " / " + item.getPaymentInstanceID()) + "]");
				}
			} else {
				L.warn(" LocalPaymentInstrumentVendorInfo[] extract - unknown getPaymentSystem [" + (item.getPaymentSystem() + " / " + item.getPaymentInstanceID()) + "]");
			}
		}
		if (vendors.size() == 0) {
			L.warn(" LocalPaymentInstrumentVendorInfo[] (data.size() == 0)");
		}
		return vendors.toArray(new LocalPaymentInstrumentVendorInfo[vendors.size()]);
	}
	
	/**
	 * Any object built with the three-argument constructor, other than the two prototypes, reports
	 * "unknown" with its type.
	 */
	public static String typeToString(LocalPaymentInstrumentVendorInfo item) {
		return 
			item.source == LocalPaymentInstrumentVendorInfo.EPAYBG_TYPE_CARD ? "epay_card"
			: (item.source == LocalPaymentInstrumentVendorInfo.EPAYBG_TYPE_PORTAL ? "epay_micro" : "unknown [" + item.type + "]");
	}
}
