/*
 * Lists the four payment kinds: cash, electronic, card terminal and unknown.
 */
package com.garnovan.taxi.customer.core_impl.model;

public enum PaymentTypes {
	
	CASH, 
	ELECTRONIC, 
	CARD_TERMINAL, 
	UNKNOWN
	
}
