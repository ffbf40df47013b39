/*
 * Extracts the fixed price, estimated trip distance and duration, and fare alteration coefficient
 * from a server tariff bean, and formats distance and duration as approximate strings. A missing
 * price, distance or duration is stored as -1, which the formatters show as "N/A".
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.Map;

public class LocalOrderFixedPriceInfo {
	public final long priceInCents;
	public final int distanceInMeters;
	public final int durationInSeconds;
	public final int fareAlterCoeffInPromiles;

	private final ServiceTariffParametersBean serverInfo;

	public LocalOrderFixedPriceInfo(ServiceTariffParametersBean info) {
		this.serverInfo = info;

		this.priceInCents = this.serverInfo.getFixedPrice() != null ? this.serverInfo.getFixedPrice().longValue() : -1;

		Map<String, String> map = U.tempDecodeEstimationContextIntoKeyValuePairs(this.serverInfo.getMeasurableContext());
		// Context values are read as minutes and kilometres, then converted to seconds and metres
		// with truncation.
		double durationInMin = decodeDoubleValue(map, "TIME_IN_TRIP");
		double distanceInKm = decodeDoubleValue(map, "DISTANCE");
		this.durationInSeconds = durationInMin >= 0 ? (int) (durationInMin * 60.0) : -1;
		this.distanceInMeters = distanceInKm >= 0 ? (int) (distanceInKm * 1000.0) : -1;
		this.fareAlterCoeffInPromiles = U.fareAlterCoeffToPromiles(this.serverInfo.getPriceMultiplicationFactor().floatValue());

	}

	/**
	 * Any parse failure, including a missing key, logs a warning and returns -1.
	 */
	private static double decodeDoubleValue(Map<String, String> map, String key) {
		double v = -1;
		try {
			v = Double.parseDouble(map.get(key));
		} catch (Throwable t) {
			L.warn("  * x in decodeDoubleValue - map: " + map + ", key: " + key, t);
		}
		return v;
	}

	public String strEstimatedDistanceInKm() {
		if (this.distanceInMeters < 0) {
			return "N/A";
		}
		// Adding 50 m rounds to the nearest tenth of a km, with a floor of 0.1. Example: 1249 m
		// becomes 1299 and shows "~1.2"; 30 m shows "~0.1".
		int distance = this.distanceInMeters + 50;
		if (distance < 100) {
			distance = 100;
		}

		int numPart = distance / 1000;
		int fracPart = distance % 1000;
		fracPart = fracPart / 100;

		return String.format("~%d.%01d", numPart, fracPart);
	}

	public String strEstimatedDurationInMin() {
		if (this.durationInSeconds < 0) {
			return "N/A";
		}
		// Adding 30 s rounds to the nearest minute, with a floor of 1. Example: 89 s becomes 119
		// and shows "~1", while 90 s becomes 120 and shows "~2".
		int durationInSeconds = this.durationInSeconds + 30;
		if (durationInSeconds < 60) {
			durationInSeconds = 60;
		}

		return String.format("~%d", durationInSeconds / 60);
	}
}
