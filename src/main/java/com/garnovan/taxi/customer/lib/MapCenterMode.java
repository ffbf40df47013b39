/*
 * Six constants, with no fields or behavior, that select a map centering mode.
 */
package com.garnovan.taxi.customer.lib;

public enum MapCenterMode
{
	NONE,
	DRIVER,
	CLIENT,
	ORDER_START_TO_END,
	ORDER_START_TO_DRIVER,
	ORDER_START,
};
