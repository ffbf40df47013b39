package com.garnovan.core.lib;

/**
 * GPS health seen in the NMEA stream: elapsedRealtime (ms) of creation, of the last sentence, of
 * the last one without coordinates and of the last medium / good fix; 0 means not seen yet.
 */
public abstract class LocSourceGPSHealth
{
	public abstract long getCreateRealtime();

	public abstract long getLastNmeaMessageRealtime();

	public abstract long getLastNmeaNullCoordsRealtime();

	public abstract long getLastNmeaMediumCoordsRealtime();

	public abstract long getLastNmeaGoodCoordsRealtime();
}
