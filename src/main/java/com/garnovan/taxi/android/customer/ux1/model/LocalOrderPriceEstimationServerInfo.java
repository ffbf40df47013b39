/*
 * Turns a server price list into fixed values for one estimate, using only the first PriceBean in
 * the list. From it the constructor takes the price, uncertainty, an expiry on the device uptime
 * clock and a route decoded from an encoded polyline. It also parses trip time and distance from
 * the bean's context key-value pairs. Missing or unparseable parts become -1, or a null route, and
 * the str methods print "N/A" for those.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.PriceBean;
import com.garnovan.easytaxi.services.mappmodel.PriceListBean;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.List;
import java.util.Map;

public class LocalOrderPriceEstimationServerInfo {

	public final long priceInCents;
	public final int estimationUncertainty;
	public final long priceExpirationRealtime;
	public final PriceBean firstPriceBean;

	public final int durationInSeconds;
	public final int distanceInMeters;
	public final Route route;

	public LocalOrderPriceEstimationServerInfo(PriceListBean priceListBean) {
		this.firstPriceBean = calculateFirstPriceBean(priceListBean);

		if (firstPriceBean == null) {
			priceInCents = -1;
			durationInSeconds = -1;
			distanceInMeters = -1;
			estimationUncertainty = 0;
			// Even with no price, the expiry is set five minutes ahead by the null branch of
			// calculateExpirationRealtime.
			priceExpirationRealtime = calculateExpirationRealtime(firstPriceBean);
			route = null;
			return;
		}

		priceInCents = firstPriceBean.getPrice();

		Map<String,String> map = U.tempDecodeEstimationContextIntoKeyValuePairs(firstPriceBean.getMeasurableContext());
		double timeInTripInMin = decodeDoubleValue(map, "TIME_IN_TRIP");
		double distanceInKm = decodeDoubleValue(map, "DISTANCE");

		// The context gives minutes and kilometres; 12.5 min becomes 750 s and 3.2 km becomes 3200
		// m, with the cast truncating. A missing value stays -1.
		durationInSeconds = (timeInTripInMin >= 0) ? (int)(timeInTripInMin * 60) : -1;
		distanceInMeters = (distanceInKm >= 0) ? (int)(distanceInKm * 1000) : -1;

		this.estimationUncertainty = firstPriceBean.getUncertanty();
		priceExpirationRealtime = calculateExpirationRealtime(firstPriceBean);
		route = calculateRoute(firstPriceBean);
	}

	/**
	 * The price must be strictly positive, while a duration or distance of zero still counts as
	 * valid.
	 */
	public boolean hasValidEstimationsForPriceAndKmAndMin() {
		return  priceInCents > 0  &&  
				durationInSeconds >= 0  &&
				distanceInMeters >= 0;

	}

	public String strEstimatedPrice(boolean isRequestForFixedPrice) {
		if (priceInCents < 0)
			return "N/A";
		
		if (isRequestForFixedPrice == true)
			return String.format("%d.%02d", priceInCents / 100, priceInCents % 100);								
		else
			return String.format("~%d.%02d", priceInCents / 100, priceInCents % 100);
	}

	public String strEstimatedDistanceInKm() {
		if (distanceInMeters < 0) return "N/A";
		// Rounds to the nearest 100 m with a 0.1 km floor. 1249 becomes 1299 and prints "~1.2",
		// 1250 becomes 1300 and prints "~1.3", and 20 becomes 70, is raised to 100 and prints
		// "~0.1".
		int distanceInMeters2 = distanceInMeters + 50;
		if (distanceInMeters2 < 100) distanceInMeters2 = 100;
		return String.format("~%d.%01d", distanceInMeters2 / 1000, (distanceInMeters2 % 1000) / 100);		
	}

	public String strEstimatedDurationInMin() {
		if (durationInSeconds < 0) return "N/A";
		// Rounds to the nearest minute with a one-minute floor. 89 s prints "~1", 90 s becomes 120
		// and prints "~2", and 10 s is raised to 60 and prints "~1".
		int durationInSeconds2 = durationInSeconds + 30;
		if (durationInSeconds2 < 60) durationInSeconds2 = 60;
		return String.format("~%d", durationInSeconds2 / 60);
	}

	private static PriceBean calculateFirstPriceBean(PriceListBean priceListBean) {
		if (priceListBean == null)
			return null;

		List<PriceBean> priceList = priceListBean.getPriceList();
		if (priceList == null  ||  priceList.size() == 0)
			return null;

		return priceList.get(0);
	}
	
	private static long calculateExpirationRealtime(PriceBean priceBean) {
		long elapsedRealtime = SystemClock.elapsedRealtime(); 
		
		if (priceBean == null)
			return elapsedRealtime + 300000;
		
		// Converts the server TTL to the device uptime clock. An expiry already in the past is
		// logged and replaced by five minutes from now, as when there is no bean.
		long exRealtime = U.convertServerGMTTimeToDeviceRealtime(priceBean.getTtl()); 
		if (exRealtime < elapsedRealtime) {
			U.warnUnexpectedCase("(exRealtime < SystemClock.elapsedRealtime()) [" + exRealtime + " / " + elapsedRealtime + "] [" + priceBean.getTtl() + " / " + System.currentTimeMillis() + "]");
			exRealtime = elapsedRealtime + 300000;
		}
		
		return exRealtime;
	}

	private static Route calculateRoute(PriceBean priceBean) {
		Route route;

		try {
			// Any Throwable from decoding is logged and yields a null route, which
			// getEstimationRoute passes on; the Route gets the name "<unknown>" and -1.
			List<SimpleLocation> routePolyline = PolylineEncoding.decode(priceBean.getEncodedPolyline());
			route = new Route(routePolyline, "<unknown>", -1);
		} catch (Throwable th) {
			L.warn("  * x in calculateRoute", th);
			route = null;
		}


		return route;
	}

	private static double decodeDoubleValue(Map<String,String> map, String key) {
		try {
			// A missing key makes map.get return null, and parseDouble then throws
			// NullPointerException; this and any other parse failure return -1.0, which callers
			// read as unknown.
			return Double.parseDouble(map.get(key));
		} catch (Throwable th) {
			L.warn("  * x in decodeDoubleValue - map: " + map + ", key: " + key, th);
			return -1.0;
		}
	}
}
