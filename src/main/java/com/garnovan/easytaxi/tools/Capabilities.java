package com.garnovan.easytaxi.tools;

/**
 * Capability codes exchanged with the server in comma separated lists; CLI_* are client
 * capabilities, DRV_* driver capabilities.
 */
public enum Capabilities
{
	CLI_EL_PAYMENT,
	DRV_EL_PAYMENT,
	DRV_EL_PAYMENT_ASSISTED_CODE,
	DRV_VOICE
}
