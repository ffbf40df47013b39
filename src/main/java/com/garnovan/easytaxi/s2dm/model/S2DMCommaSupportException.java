package com.garnovan.easytaxi.s2dm.model;

/**
 * Thrown by an S2DM line codec when a value cannot be written into the comma separated data
 * field of a message.
 */
public class S2DMCommaSupportException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public S2DMCommaSupportException(String message)
	{
		super(message);
	}
}
