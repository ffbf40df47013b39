/*
 * Creates a new sub-fragment each time a pager page is instantiated.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

public interface IInfoSubFragmentFactory {
	IInfoSubFragment create();
} /* IInfoSubFragmentFactory */
