package com.garnovan.core.lib;

/**
 * App data attached to a LocAddressBean.
 */
public interface ILocAddressBeanExternalData
{
	/** The server name of the POI the address comes from, "" if none. */
	String getServerPOIName();
}
