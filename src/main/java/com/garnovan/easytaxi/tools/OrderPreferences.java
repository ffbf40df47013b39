package com.garnovan.easytaxi.tools;

/**
 * Order preferences; the label is the key sent to the server in "label,true|..." lists.
 */
public enum OrderPreferences
{
	CAR_SEATING_CAPACITY,
	CAR_CARGO_SPACE,
	EL_PAYMENT_SUPPORT;

	public String getLabel()
	{
		return name();
	}
}
