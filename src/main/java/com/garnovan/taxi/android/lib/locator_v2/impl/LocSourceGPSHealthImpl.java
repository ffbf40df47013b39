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
	public long getCreateRealtime() {
		return createRealtime;
	}

	@Override
	public long getLastNmeaMessageRealtime() {
		return lastNmeaMessageRealtime;
	}

	@Override
	public long getLastNmeaNullCoordsRealtime() {
		return lastNmeaNullCoordsRealtime;
	}

	@Override
	public long getLastNmeaMediumCoordsRealtime() {
		return lastNmeaMediumCoordsRealtime;
	}

	@Override
	public long getLastNmeaGoodCoordsRealtime() {
		return lastNmeaGoodCoordsRealtime;
	}
}
