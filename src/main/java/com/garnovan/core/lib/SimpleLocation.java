package com.garnovan.core.lib;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

/**
 * A location taking the latitude first (unlike the LocationBean constructor).
 */
public class SimpleLocation extends LocationBean
{
	public SimpleLocation(double latitude, double longitude)
	{
		super(longitude, latitude);
	}
}
