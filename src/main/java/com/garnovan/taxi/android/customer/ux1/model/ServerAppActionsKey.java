package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;

public class ServerAppActionsKey {

	public String value;

	// -------------------------------------------------------------------------------------------------------------------------------------

	public void validate() {
		if (value == null) {
			throw new AppServiceRequestFailed(7002, "(value == null)");
		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public String toString() {
		// For this class the output looks like "[ServerAppActionsKey value: abc]"; a null value
		// prints as "null".
		return String.format("[%s value: %s]", this.getClass().getSimpleName(), value);
	}

}
