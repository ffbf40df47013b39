/*
 * Runs the last-trips download at startup, with no progress message and no callback, and logs and
 * ignores any failure so startup is not interrupted.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

public class Task_load_last_trips_in_background extends Task_abstract_base<Object> {

	private final Helper_last_trips helper;

	public Task_load_last_trips_in_background(SingletonsHolder holder) {
		// The cast selects the constructor that takes a callback, even though null is passed.
		super(holder, 0, (IFinishTaskCallback<Object>) null);
		
		this.helper = new Helper_last_trips(holder, "from startup_background");
	}

	@Override
	protected Object runTask() throws Exception {

		try {

// network
			helper.download_last_trips_if_needed();

		} catch (Throwable x) {
// Every Throwable is caught, so runTask always returns null.
L.warn("  x in Task_load_last_trips_in_background", x);
		}
		return null;
	}
	
}
