package com.garnovan.core.lib.api;

public interface ICoreHelper
{
	/** Milliseconds since boot, unaffected by wall clock changes. */
	long elapsedRealtime();

	/** Distance in meters. */
	float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude);
}
