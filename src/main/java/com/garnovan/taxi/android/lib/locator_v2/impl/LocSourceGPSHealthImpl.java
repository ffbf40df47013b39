package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.LocSourceGPSHealth;

/**
 * GPS health from the NMEA stream: elapsedRealtime of creation and of the last sentence, the last
 * sentence without coordinates, and the last medium / good fix. 0 means not seen yet.
 */
public class LocSourceGPSHealthImpl extends LocSourceGPSHealth {

	long createRealtime = SystemClock.elapsedRealtime();
	long lastNmeaMessageRealtime;
	long lastNmeaNullCoordsRealtime;
	long lastNmeaMediumCoordsRealtime;
	long lastNmeaGoodCoordsRealtime;

	@Override
	public int getCreateRealtime() {
		return (int) createRealtime;
	}

	@Override
	public int getLastNmeaMessageRealtime() {
		return (int) lastNmeaMessageRealtime;
	}

	@Override
	public int getLastNmeaNullCoordsRealtime() {
		return (int) lastNmeaNullCoordsRealtime;
	}

	@Override
	public int getLastNmeaMediumCoordsRealtime() {
		return (int) lastNmeaMediumCoordsRealtime;
	}

	@Override
	public int getLastNmeaGoodCoordsRealtime() {
		return (int) lastNmeaGoodCoordsRealtime;
	}
}
