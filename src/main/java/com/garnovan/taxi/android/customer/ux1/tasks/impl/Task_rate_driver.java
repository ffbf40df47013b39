/*
 * Sends the user's rating for the driver of one order to the server, with no callback and no
 * result.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

class Task_rate_driver extends Task_abstract_base<Object> {

	private double rating;
	private int orderID;

	public Task_rate_driver(SingletonsHolder holder, int orderID, double rating) {
		// Uses the short constructor, so no finish callback is attached.
		super(holder);
		this.orderID = orderID;
		this.rating = rating;
	}

	@Override
	protected Object runTask() throws Exception {
		
		// send the new rate
// network
		proxy.proxiRateDriver(this.orderID, this.rating);
		
		// The outcome of the rating call is not reported; only an exception would surface.
		return null;
	}

}
