/*
 * Holds address items with coordinates and a distance; getDisplayText picks the first translated
 * address for English and the short address otherwise.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import java.util.ArrayList;

public class ServerResponse_AroundMe {

	public static class _Item {
		public String formattedAddressShort;
		public String formattedAddress;
		public ArrayList<String> formattedAddressTrans = new ArrayList<String>();
		public ArrayList<String> xformattedAddressTrans = new ArrayList<String>();
		public double latitude;
		public double longitide;
		public double distance;

		public String getDisplayText(String lang) {
			// Any other language, a null lang, or an empty translation list falls back to
			// formattedAddressShort, which may itself be null.
			if ("en".equals(lang)) {
				if (this.formattedAddressTrans.size() > 0) {
					return this.formattedAddressTrans.get(0);
				}
			}
			return this.formattedAddressShort;
		}
	}
}
