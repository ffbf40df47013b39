/*
 * Package-private layer between ModelOrder and ModelCore that keeps the stats center location in a
 * plain field, with no thread check.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.SimpleLocation;

abstract class ModelMap extends ModelOrder {

	public static final String MY_POSSITION = "my_possition";
	public static final String LAST_RESOLVED_ADDRESS = "last_resolved_address";

	private SimpleLocation statsCenterPos;

	public ModelMap() {
		super();
	}

	public SimpleLocation getStatsCenterPos() {
		return statsCenterPos;
	}

	public void setStatsCenterPos(SimpleLocation pStatsCenterPos) {
		statsCenterPos = pStatsCenterPos;
	}

}
