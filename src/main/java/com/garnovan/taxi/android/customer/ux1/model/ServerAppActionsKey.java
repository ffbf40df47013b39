/*
 * Wraps a single string value; validate throws AppServiceRequestFailed with the object-validation
 * error code when it is null, and toString prefixes the value with the class name.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class ServerAppActionsKey {

	public String value;

	// -------------------------------------------------------------------------------------------------------------------------------------

	public void validate() {
		// An empty string passes; only null is rejected.
		if (value == null) {
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(value == null)");
		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public String toString() {
		return String.format("[%s value: %s]", this.getClass().getSimpleName(), value);
	}

}
