package com.garnovan.core.lib.api.s2dm;

/**
 * Which side logs in to S2DM; it picks the prefix of the login password.
 */
public enum S2DMLoginType
{
	CLIENT, DRIVER
}
