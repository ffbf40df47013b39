package com.garnovan.core.lib;

/**
 * GPS health seen in the NMEA stream: elapsedRealtime (ms) of creation, of the last sentence, of
 * the last one without coordinates and of the last medium / good fix; 0 means not seen yet.
 */
public abstract class LocSourceGPSHealth
{
	public abstract int getCreateRealtime();

	public abstract int getLastNmeaMessageRealtime();

	public abstract int getLastNmeaNullCoordsRealtime();

	public abstract int getLastNmeaMediumCoordsRealtime();

	public abstract int getLastNmeaGoodCoordsRealtime();
}
