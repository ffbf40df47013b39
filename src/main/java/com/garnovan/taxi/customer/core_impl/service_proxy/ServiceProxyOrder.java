/*
 * Builds the taxi order calls: price, create, read, cancel, position, driver change and rating,
 * nearby-driver data, payment code and venue info. Each path is relative and goes through a
 * processRequest overload with scopeCustomer false, so the base appends the random and device-id
 * parameters after the query strings built here. The price and create calls both append the same
 * environment parameters from DevConstants.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.PriceListBean;
import com.garnovan.easytaxi.services.mappmodel.client.AddressLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.DriverLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.FreeDriversBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderPaymentInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.VenueClientBean;

public class ServiceProxyOrder extends ServiceProxyReports {

	/**
	 * priceCalculation picks the mode: true sends "calculate" and false sends "estimate". The
	 * order bean goes as a POST body, and the server answers with a PriceListBean.
	 */
	public PriceListBean proxiGetPriceEstimationForOrder(OrderRequestBean bean2send, boolean priceCalculation) {
		return processRequest("customer/services/taxi/order/price" //
				+ "?mode=" + urlEncode(priceCalculation ? "calculate" : "estimate") //
				+ "&capabilities=" + urlEncode(DevConstants.env_capabilities) //
				+ "&branding_code=" + urlEncode(DevConstants.env_branding_code) //
				+ "&app_version=" + urlEncode(DevConstants.env_app_version) //
				+ "&app_build=" + urlEncode("124") //
				+ "&app_lang=" + urlEncode(DevConstants.env_app_lang) //
				, RequestMethod.POST, bean2send, PriceListBean.class);
	}

	public void proxiCreateOrder(OrderRequestBean bean2send) {
		// The note is rewritten on the caller's own bean before sending, so the caller keeps the
		// filtered note whether or not the request succeeds.
		bean2send.setNote(UC.clearCharactersNotSupportedByMySQLutf8(bean2send.getNote()));
		processRequest("customer/services/taxi/order" //
				+ "?capabilities=" + urlEncode(DevConstants.env_capabilities) //
				+ "&branding_code=" + urlEncode(DevConstants.env_branding_code) //
				+ "&app_version=" + urlEncode(DevConstants.env_app_version) //
				+ "&app_build=" + urlEncode("124") //
				+ "&app_lang=" + urlEncode(DevConstants.env_app_lang) //
				, RequestMethod.PUT, bean2send, null);
	}

	public OrderResponseBean proxiGetOrder() {
		// GET on the same path that proxiCreateOrder PUTs to and proxiCancelOrder DELETEs.
		return processRequest("customer/services/taxi/order", RequestMethod.GET, null, OrderResponseBean.class);
	}


	public OrderPaymentInfoBean proxiGetOrderPaymentInfo(){
		return processRequest("customer/services/taxi/order/paymentInfo", RequestMethod.GET, null, OrderPaymentInfoBean.class);
	}
	
	public void proxiCancelOrder() {
		processRequest("customer/services/taxi/order", RequestMethod.DELETE, null, null);
	}
	
	/**
	 * Same DELETE as proxiCancelOrder, with clearAllOrders=true added.
	 */
	public void proxiClearAllOrders(){
		processRequest("customer/services/taxi/order?clearAllOrders=true", RequestMethod.DELETE, null, null);
	}

	public AddressLocationBean[] proxiGetSuggestionsForEndPoint(double lat, double lng) {
		// Each coordinate is turned into a string and then encoded, so 42.5 is sent as "42.5".
		return processRequest("customer/services/taxi/order/endPoints" //
				+ "?latitude=" + urlEncode("" + lat) //
				+ "&longitude=" + urlEncode("" + lng) //
				, RequestMethod.GET, null, AddressLocationBean[].class);
	}

	public void proxiUpdatePosition(SimpleLocation coordinates) {
		// The SimpleLocation itself is the POST body, and no result is read.
		processRequest("customer/services/taxi/order/position", RequestMethod.POST, coordinates, null);
	}

	public void proxiChangeDriver() {
		processRequest("customer/services/taxi/order/changeDriver", RequestMethod.POST, null, null);
	}

	public void proxiRateDriver(Integer orderId, double testRateInFeedbackDialog) {
		// The rating is written as a double, so 4 becomes "ratingValue=4.0". A null orderId is
		// concatenated as the text "null".
		processRequest("customer/services/taxi/order/rate?ratingValue=" + testRateInFeedbackDialog + "&orderID=" + orderId, RequestMethod.GET, null, null);
	}

	public FreeDriversBean proxiGetFreeDriversStats(int areaServiceId, double lat, double lng) {
		// When DevConstants.updateDriversStatsDelays is set, the call sleeps 500 ms plus
		// UC.randomInt(1000) before the request. When updateDriversStatsErrors is set, it throws a
		// RuntimeException whenever UC.randomInt(2) returns 0.
		if (DevConstants.updateDriversStatsDelays) {
			UC.sleep(500 + UC.randomInt(1000));
		}
		if (DevConstants.updateDriversStatsErrors) {
			if (0 == UC.randomInt(2)) {
				throw new RuntimeException("dummy error");
			}
		}
		// areaServiceID is added for any non-zero id, unlike geocoding, which needs a positive
		// one. The method name is passed as the cache-control key.
		return processRequest("customer/services/taxi/order/freedrivers" // 
				+ "?longitude=" + lng // 
				+ "&latitude=" + lat // 
				+ (areaServiceId != 0 ? "&areaServiceID=" + areaServiceId : ""), RequestMethod.GET, null, FreeDriversBean.class, "proxiGetFreeDriversStats");
	}

	public DriverLocationBean[] proxiGetDriversInArea(int areaServiceId, double lat, double lng) {
		if (DevConstants.updateDriversStatsDelays) {
			UC.sleep(500 + UC.randomInt(1000));
		}
		if (DevConstants.updateDriversStatsErrors) {
			if (0 == UC.randomInt(2)) {
				throw new RuntimeException("dummy error");
			}
		}

		// Same checks and area rule as the stats call, with latitude first and its own method name
		// as the cache-control key.
		return processRequest("customer/services/taxi/order/nearbydrivers" // 
				+ "?latitude=" + lat // 
				+ "&longitude=" + lng // 
				+ (areaServiceId != 0 ? "&areaServiceID=" + areaServiceId : ""), RequestMethod.GET, null, DriverLocationBean[].class, "proxiGetDriversInArea");
	}

	public void proxiSendEpaymentCode(String paymentCode) {
		// Concatenating with "" turns a null code into the text "null" before it is encoded.
		processRequest("customer/services/taxi/order/paymentCode?code=" + urlEncode("" + paymentCode), RequestMethod.GET, null, null);
	}

	public VenueClientBean proxiLoadVenueInfo(String venueCode) {
		// The method name serves as the cache-control key, as with the driver calls.
		return processRequest("customer/services/venueInfo?venueCode=" + urlEncode(venueCode), RequestMethod.GET, null, VenueClientBean.class, "proxiLoadVenueInfo");
	}

}
