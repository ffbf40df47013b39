/*
 * Tracks one trip price estimate from request to result and formats that result for display. It
 * starts as waiting, and the setStatus methods move it to loading, loaded, can't-calculate, error
 * or canceled. status, serverInfo and priceExpirationRealtime are volatile so one thread can write
 * them while another reads them. Every setter except setStatusLoaded clears serverInfo, so the
 * getters that dereference it only work in the loaded state. getPriceEstimationRequestBean builds
 * the server request from the immutable params.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.os.SystemClock;

import com.garnovan.core.lib.Route;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.PriceBean;
import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class LocalOrderPriceEstimation {

	/**
	 * Status codes are plain ints; strStatus turns them into names for getDebugInfo, and any other
	 * value prints as "unknown [n]".
	 */
	public static final int STATUS_WAITING = 291;
	public static final int STATUS_LOADING = 292;
	public static final int STATUS_LOADED = 293;
	public static final int STATUS_CANT_CALCULATE_PRICE = 294;
	public static final int STATUS_ERROR = 295;
	public static final int STATUS_CANCELED = 296;

	public final LocalPriceEstimationParams params;

	public volatile LocalOrderPriceEstimationServerInfo serverInfo;
	public volatile int status;
	/**
	 * Expiry on the SystemClock.elapsedRealtime clock, in milliseconds. It is -1 while loading or
	 * canceled and 0 before any setter runs.
	 */
	public volatile long priceExpirationRealtime;



	public LocalOrderPriceEstimation(LocalPriceEstimationParams params) {
		this.params = params;
		status = STATUS_WAITING;
	}

	public void setStatusLoading() {
		status = STATUS_LOADING;
		serverInfo = null;
		priceExpirationRealtime = -1;
	}

	public void setStatusCantCalculatePrice() {
		status = STATUS_CANT_CALCULATE_PRICE;
		serverInfo = null;
		// A can't-calculate answer goes stale after 30 s and an error (setStatusError) after 10 s,
		// which bounds how long those outcomes stand.
		priceExpirationRealtime = SystemClock.elapsedRealtime() + 30000;
	}

	public void setStatusError() {
		status = STATUS_ERROR;
		serverInfo = null;
		priceExpirationRealtime = SystemClock.elapsedRealtime() + 10000;
	}

	public void setStatusCanceled() {
		status = STATUS_CANCELED;
		serverInfo = null;
		priceExpirationRealtime = -1;
	}

	public void setStatusLoaded(LocalOrderPriceEstimationServerInfo serverInfo) {
		this.serverInfo = serverInfo;
		// Copied from serverInfo, which already holds a time at least as late as now or a
		// five-minute default.
		priceExpirationRealtime = serverInfo.priceExpirationRealtime;
		// Written last, so a thread that reads LOADED also sees the result and its expiry.
		status = STATUS_LOADED;
	}

	/**
	 * Canceled also counts as completed, so this is true for every status except waiting and
	 * loading.
	 */
	public boolean isCallToServerCompleted() {
		return status != STATUS_WAITING  &&  status != STATUS_LOADING;
	}

	public boolean isStatusCantCalculatePrice() {
		return status == STATUS_CANT_CALCULATE_PRICE;
	}

	public boolean isStatusError() {
		return status == STATUS_ERROR;
	}

	public boolean isEstimationAvailable() {
		return status == STATUS_LOADED;
	}

	/**
	 * serverInfo is null outside the loaded state, so this getter and the others below that read
	 * it will throw unless isEstimationAvailable() is true; only getEstimationRoute checks for
	 * null.
	 */
	public int getEstimationUncertainty() {
		return serverInfo.estimationUncertainty;
	}

	public long getEstimationPriceInCents() {
		return serverInfo.priceInCents;
	}

	public String strEstimatedPrice() {
		return serverInfo.strEstimatedPrice(params.isRequestForFixedPrice);
	}

	public String strEstimatedDistanceInKm() {
		return serverInfo.strEstimatedDistanceInKm();
	}

	public String strEstimatedDurationInMin() {
		return serverInfo.strEstimatedDurationInMin();
	}

	public Route getEstimationRoute() {
		return serverInfo == null ? null : serverInfo.route;
	}

	public PriceBean getFirstPriceBean() {
		return serverInfo.firstPriceBean;
	}

	public long getExpiresAfterMillis() {
		// Positive while the result is fresh and negative once it has expired; with the -1 expiry
		// of loading or canceled it is always negative.
		return priceExpirationRealtime - SystemClock.elapsedRealtime();
	}

	public String strExtendedEstimatedPrice() {
		if (!isEstimationAvailable())
			return "N/A";

		long estimationPriceInCents = getEstimationPriceInCents();
		// A negative price is the -1 that server info stores when the price list was empty or
		// missing.
		if (estimationPriceInCents < 0)
			return "N/A";

		if (params.isRequestForFixedPrice)
			return U.xformatPrice(estimationPriceInCents);
		else {
			int estimationUncertainty = getEstimationUncertainty();
						
			// Turns the uncertainty percentage into a range with truncating integer division. For
			// example, 1000 cents at 10 gives 900 and 1100, shown as "~min - max". At uncertainty
			// 0 both bounds equal 1000, so one "~" price is shown.
			long minPrice = getEstimationPriceInCents() * (100 - estimationUncertainty) / 100;
			long maxPrice = getEstimationPriceInCents() * (100 + estimationUncertainty) / 100;

			if (minPrice == maxPrice)
				return "~" + U.xformatPrice(minPrice);
			else
				return "~" + U.xformatPrice(minPrice) + " - " + U.xformatPrice(maxPrice); 
		}
	}

	public boolean isRequestForFixedPrice() {
		return params.isRequestForFixedPrice;
	}

	public OrderRequestBean getPriceEstimationRequestBean() {
		// Promille to factor, for example 1150 becomes 1.15f. The estimate request carries only
		// the service, the two points and this factor.
		float coefficient = (params.fareAlterCoeffInPromiles / 1000.0f);
		ServiceTariffParametersBean serviceTariffParametersBean = new ServiceTariffParametersBean();
		serviceTariffParametersBean.setPriceMultiplicationFactor(coefficient);
		OrderRequestBean orderRequestBean = new OrderRequestBean();
		orderRequestBean.setAreaServiceID(params.serviceId);
		orderRequestBean.setStart(new LocationBean(params.order_start_longitude, params.order_start_latitude));
		orderRequestBean.setEnd(new LocationBean(params.order_end_longitude, params.order_end_latitude));
		orderRequestBean.setServiceTariffParameters(serviceTariffParametersBean);
		return orderRequestBean;
	}

	private static String strStatus(int status) {
		switch (status) {
			case STATUS_WAITING: return "WAITING";
			case STATUS_LOADING: return "LOADING";
			case STATUS_LOADED: return "LOADED";
			case STATUS_CANT_CALCULATE_PRICE: return "CANT_CALCULATE_PRICE";
			case STATUS_ERROR: return "ERROR";
			case STATUS_CANCELED: return "CANCELED";
		}

		return "unknown [" + status + "]";
	}

	public String getDebugInfo() {
		String cst = "";

		cst += strStatus(status);

		// The price and format getters run only in the non-null branch, so debug output also works
		// for non-loaded states.
		String str = "status: " + cst + ", " +
					 "serverst: " + (serverInfo != null ?
									 "priceInCents: " + getEstimationPriceInCents() + ", " +
									 "uncertainty: " + getEstimationUncertainty() + ", " +
									 "strEstimatedPrice: " + strEstimatedPrice() + ", " + 
									 "strEstimatedDistanceInKm: " + strEstimatedDistanceInKm() + ", " +
									 "strEstimatedDurationInMin: " + strEstimatedDurationInMin()
									  	: "null");
		return str;
	}
}
