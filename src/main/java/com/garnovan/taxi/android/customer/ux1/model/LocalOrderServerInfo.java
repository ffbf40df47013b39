/*
 * Keeps the customer app's local view of a single taxi order: its id, pickup and drop-off points,
 * route, fixed price, area service data, car and ETA, live taxi position, payment results,
 * end-screen status and the dispatched driver. installOrderResponse is the main entry point: it
 * checks the order id, stores the server response, then rebuilds the order fields, the car and ETA
 * copies and the driver object from it, in that order. Most accessors call
 * Model.checkIsInUIThread, and the class itself has no locking. The driver accessors near the end
 * delegate to the dispatchedDriver object. The taxi-near check compares the taxi position with the
 * pickup point.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;
import com.garnovan.easytaxi.services.mappmodel.client.CarInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderPaymentInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.x_in_order.states.ClientOrderStateUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;

/**
 * @note this class is not thread safe
 */
public class LocalOrderServerInfo {
	public static final int TRIP_ENDED_SCREEN_MODE_CANCEL_EL_PAYMENT = 98322;
	public static final int TRIP_ENDED_SCREEN_MODE_END_TRIP = 98321;
	public static final int TRIP_ENDED_SCREEN_MODE_ERROR = 98323;
	public static final int TRIP_ENDED_SCREEN_MODE_PROCESSING_EPAYMENT = 98324;

	/**
	 * -1 means no order id yet; while it is -1 both install methods accept any id, and after that
	 * only the same id.
	 */
	private int orderId = -1;
	private POIBean firstPOI;
	private POIBean secondPOI;
	private String addressFrom;
	private String addressTo;
	/**
	 * Only setRoute stores a route; recalcOrderParameters asks for route resolution only while
	 * this is still null.
	 */
	private Route route;
	private LocalOrderFixedPriceInfo orderFixedPriceInfo;
	private LocalAreaServiceInfo localAreaServiceInfo;
	private LocalAreaServiceMetaInfoMBean localServiceMetaInfo;
	
	private OrderResponseBean orderResponse;
	private CarInfoBean theCar;
	/**
	 * Null when the response carried no ETA; getOriginalEta turns that into -1. theAtaDiff stays 0
	 * until a response is installed.
	 */
	private Integer theEta;
	private long theAtaDiff;

	/**
	 * Never null: the constructor creates it, and each later assignment (installOrderId,
	 * recalcDriverParameters, resetDispatchedDriver) creates a new object, so the delegating
	 * driver accessors can call it directly.
	 */
	private LocalOrderDispatchedDriverInfo dispatchedDriver;

	public LocalOrderServerInfo() {
		this.dispatchedDriver = new LocalOrderDispatchedDriverInfo();
	}

	public int getOrderId() {
		return orderId;
	}

	public POIBean getFirstPOI() {
		return firstPOI;
	}

	public POIBean getSecondPOI() {
		return secondPOI;
	}

	public String getAddressFrom() {
		return addressFrom;
	}

	public String getAddressTo() {
		return addressTo;
	}

	public Route getRoute() {
		Model.checkIsInUIThread();
		return route;
	}

	public void setRoute(Route route) {
		Model.checkIsInUIThread();
		this.route = route;
	}

	public LocalOrderFixedPriceInfo getOrderFixedPriceInfo() {
		return orderFixedPriceInfo;
	}
	
	public long getOrderFixedPrice() {
		// Returns -1 when the response had no usable fixed-price parameters, otherwise the stored
		// priceInCents.
		return orderFixedPriceInfo != null ? orderFixedPriceInfo.priceInCents : -1;
	}

	public LocalAreaServiceInfo getLocalAreaServiceInfo() {
		return localAreaServiceInfo;
	}
	
	public LocalAreaServiceMetaInfoMBean getLocalServiceMetaInfo() {
		return localServiceMetaInfo;
	}

	/**
	 * Installs the id, then replaces the driver object when its current personal ID is non-empty
	 * and differs from the one given. A driver with an empty ID is kept as it is.
	 */
	public void installOrderId(int orderId, String dispatchedDrvierPersonalID) {
		Model.checkIsInUIThread();
		
		// For example, stored 12 and given 12 passes; given 13 logs a warning and throws before
		// any field changes.
		if (this.orderId != -1 && this.orderId != orderId) {
			L.warn("LocalOrderServerInfo.installOrderId - bad ids [" + this.orderId + " / " + orderId + "]");
			throw new RuntimeException("LocalOrderServerInfo.installOrderId - bad ids [" + this.orderId + " / " + orderId + "]");
		}

		this.orderId = orderId;
		
		{
			String dp1 = "";
			
			if (dispatchedDriver != null) {
				dp1 = dispatchedDriver.getDriverPersonalID();
			}
			
			// Example: current ID "A" and given "B" gives a new driver built from "B"; current ""
			// keeps the existing object whatever is given.
			if (dp1.length() > 0 && (!dp1.equals(dispatchedDrvierPersonalID))) {
				L.warn("    ** LocalOrderServerInfo.installOrderId - reset driver info [" + dp1 + " / " + dispatchedDrvierPersonalID + "]");
				dispatchedDriver = new LocalOrderDispatchedDriverInfo(dispatchedDrvierPersonalID);
			}
		}
	}

	/**
	 * The response and its order ID must be non-null because the ID is unboxed. The response and
	 * id are stored before the recalculation steps, since all three read this.orderResponse and
	 * route resolution passes orderId.
	 */
	public void installOrderResponse(OrderResponseBean orderResponse) {
		Model.checkIsInUIThread();

		if ((this.orderId != -1) && (this.orderId != orderResponse.getOrderID().intValue())) {
			L.warn("LocalOrderServerInfo.installOrderResponse - bad ids [" + this.orderId + " / " + orderResponse.getOrderID() + "]");
			throw new RuntimeException("LocalOrderServerInfo.installOrderResponse - bad ids [" + this.orderId + " / " + orderResponse.getOrderID() + "]");
		}
		this.orderResponse = orderResponse;
		this.orderId = this.orderResponse.getOrderID().intValue();
		
		recalcOrderParameters();
		recalcOrderParameters2();
		recalcDriverParameters();
	}
	
	private void recalcOrderParameters2() {
		// These copies are what getOriginalEta, getOriginalAtaDiff, getCarModel and
		// getCarRegistrationNumber read.
		theCar = orderResponse.getCar();
		theEta = orderResponse.getEta();
		theAtaDiff = orderResponse.getAtaDiff();
	}

	public int getOriginalEta() {
		// -1 stands for "no ETA in the response".
		if (theEta == null) {
			return -1;
		}
		return theEta.intValue();
	}
	
	public long getOriginalAtaDiff() {
		return theAtaDiff;
	}
	
	public String getCarModel() {
		// Null until a response with a car has been installed.
		if (theCar == null) {
			return null;
		}
		return theCar.getCarModel();
	}
	
	public String getCarRegistrationNumber() {
		if (theCar == null) {
			return null;
		}
		return theCar.getCarRegistrationNumber();
	}

	private void recalcOrderParameters() {
		// Clears every derived field first, so values from an earlier response don't survive when
		// the new one lacks them. The response's request must be non-null.
		this.firstPOI = null;
		this.secondPOI = null;
		this.addressFrom = null;
		this.addressTo = null;
		this.localAreaServiceInfo = null;
		this.localServiceMetaInfo = null;
		this.orderFixedPriceInfo = null;

		// The point is built even if the resolved address is null, so addressFrom can be null
		// while firstPOI is set. The same holds for the end point below.
		if (orderResponse.getRequest().getStart() != null) {
			this.addressFrom = orderResponse.getRequest().getStartAddressResolved();
			this.firstPOI = locationBeanToPOIBean(orderResponse.getRequest().getStart(), orderResponse.getRequest().getStartAddressResolved());
		}

		if (orderResponse.getRequest().getEnd() != null) {
			this.addressTo = orderResponse.getRequest().getEndAddressResolved();
			this.secondPOI = locationBeanToPOIBean(orderResponse.getRequest().getEnd(), orderResponse.getRequest().getEndAddressResolved());
		}

		// The route is requested only when none is stored yet and both points exist; this call
		// does not store a route itself.
		if (route == null) {
			if ((firstPOI != null) && (secondPOI != null)) {
				SimpleLocation loc1 = new SimpleLocation(firstPOI.getLocation().getLatitude(), firstPOI.getLocation().getLongitude());
				SimpleLocation loc2 = new SimpleLocation(secondPOI.getLocation().getLatitude(), secondPOI.getLocation().getLongitude());

				TaxiCustomerApplication00.getSingletonsHolder().tasksHelper.resolve_route(orderId, loc1, loc2);
			}
		}

		ServiceTariffParametersBean serviceTariffParameters = orderResponse.getRequest().getServiceTariffParameters();
		// The fixed price is built only when the tariff parameters, the fixed price and the
		// measurable context are all present; otherwise getOrderFixedPrice returns -1.
		if ((serviceTariffParameters != null) && (serviceTariffParameters.getFixedPrice() != null) && (serviceTariffParameters.getMeasurableContext() != null)) {
			orderFixedPriceInfo = new LocalOrderFixedPriceInfo(serviceTariffParameters);
		}
		
		{
			if (orderResponse.getAreaService() != null) {
				localAreaServiceInfo = new LocalAreaServiceInfo(orderResponse.getAreaService());
			}
		}

		{
			// The meta info needs the area service as well, so allowReconfigureService is false
			// whenever the response has no area service.
			if (orderResponse.getAreaService() != null && orderResponse.getAreaService().getMetaInfo() != null) {
				localServiceMetaInfo = new LocalAreaServiceMetaInfoMBean(orderResponse.getAreaService().getMetaInfo());
			}
		}
		
	}
	
	/**
	 * Driver info is ignored unless the mapped local state has a dispatched driver. The driver
	 * object is replaced only on a personal-ID change or when it holds no server driver info yet,
	 * so per-driver data such as the loaded picture stays across repeated responses.
	 */
	private void recalcDriverParameters() {
		DriverInfoBean driverInfo = orderResponse.getDriverInfo();
		// The server state is first mapped to a local state id. If that local state has no
		// dispatched driver, the response's driver info is dropped, and the driver object is reset
		// to an empty one below.
		if (!ClientOrderStateUtils.stateHasDispatchedDriver(ClientOrderStateUtils.getLocalStateIdForServerStateId(orderResponse.getOrderState()))) {
			driverInfo = null;
		}
		if (driverInfo == null) {
			dispatchedDriver = new LocalOrderDispatchedDriverInfo();
		} else {
			// The object is rebuilt when it has no local driver info yet or the personal ID
			// changed. The same ID with existing info keeps the object.
			if (dispatchedDriver.getLocalDriverInfo() == null || !dispatchedDriver.getDriverPersonalID().equals(driverInfo.getDriverPersonalID())) {
				dispatchedDriver = new LocalOrderDispatchedDriverInfo(driverInfo);
			}
		}

		// Capabilities are trimmed, so " abc " becomes "abc", or they are null when absent. They
		// are applied on every response, even when the driver object is kept.
		String origCapabilities = (orderResponse != null && orderResponse.getDriverCapabilities() != null)
				? orderResponse.getDriverCapabilities().trim()
				: null;
		dispatchedDriver.recalcDriverCapabilities(origCapabilities);
	}

	private POIBean locationBeanToPOIBean(LocationBean location, String address) {
		// Wraps a server location and its resolved address in a new POIBean.
		POIBean poi = new POIBean();
		poi.setLocation(location);
		poi.setAddress(address);
		return poi;
	}

	public boolean hasInstalledOrderResponse() {
		Model.checkIsInUIThread();
		// Stays true after the first response, because nothing here clears orderResponse.
		return orderResponse != null;
	}

	private SimpleLocation taxiPosition;
	/**
	 * taxiPositionCounter counts every setTaxiPosition call, null included.
	 * damageTaxiPositionCounter counts only the shifted non-null positions.
	 */
	private int taxiPositionCounter;
	private int damageTaxiPositionCounter;

	public SimpleLocation getTaxiPosition() {
		Model.checkIsInUIThread();
		return taxiPosition;
	}

	public int getTaxiPositionCounter() {
		Model.checkIsInUIThread();
		return taxiPositionCounter;
	}

	public void setTaxiPosition(SimpleLocation taxiPosition) {
		Model.checkIsInUIThread();

		// Dev-only shift that shrinks with each update. At counter 1: min1=6, then 15-6=9, mult
		// 0.6, so latitude moves by 0.00132 and longitude by 0.00264. From counter 10 on, min1 is
		// capped at 15, giving 0 and no shift.
		if (DevConstants.damageTaxiPosition) {
			if (taxiPosition != null) {
				damageTaxiPositionCounter++;
				int min1 = damageTaxiPositionCounter + 5;
				int max1 = 15;
				min1 = min1 > max1 ? max1 : min1;
				min1 = max1 - min1;
				float mult1 = (float) min1 / (float) max1;
				double diffLat = 0.0022 * mult1;
				double diffLon = 0.0044 * mult1;
				taxiPosition = new SimpleLocation(taxiPosition.latitude + diffLat, taxiPosition.longitude + diffLon);
			}
		}

		this.taxiPosition = taxiPosition;

		// Incremented even when the position is null.
		taxiPositionCounter++;
	}
	
	private PaymentTypes paymentType;
	private long actualTotalPayment;
	private long actualEPayment;
	private long actualCashPayment;
	
	private long ePaymentFromAccount;
	private long ePaymentFromPIN;
	private int ePaymentFromPINStatus;
	private int typeOfPINUsed;
	private String cardIssuer;

	/**
	 * Stores each value as given; no check ties the total to the e-payment and cash parts.
	 */
	public void setActualPaymentInfo(
			PaymentTypes paymentType,
			long actualTotalPayment,
			long actualEPayment,
			long actualCashPayment,
			long ePaymentFromAccount,
			long ePaymentFromPIN,
			int ePaymentFromPINStatus,
			int typeOfPINUsed,
			String cardIssuer) {

		Model.checkIsInUIThread();

		this.paymentType = paymentType;
		this.actualTotalPayment = actualTotalPayment;
		this.actualEPayment = actualEPayment;
		this.actualCashPayment = actualCashPayment;
		this.ePaymentFromAccount = ePaymentFromAccount;
		this.ePaymentFromPIN = ePaymentFromPIN;
		this.ePaymentFromPINStatus = ePaymentFromPINStatus;
		this.typeOfPINUsed = typeOfPINUsed;
		this.cardIssuer = cardIssuer;
	}

	public PaymentTypes getOrderPaymentType() {
		Model.checkIsInUIThread();
		return paymentType;
	}

	private long processingTransactionPrice;

	public void setProcessingTransactionPrice(long processingTransactionPrice) {
		Model.checkIsInUIThread();
		this.processingTransactionPrice = processingTransactionPrice;
	}

	public long getProcessingTransactionPrice() {
		Model.checkIsInUIThread();
		return processingTransactionPrice;
	}

	private String endScreenPaymentStatus = "TRIP_ENDED";
	/**
	 * Starts at 100 and increases on every set, even when the same status is set again.
	 */
	private int endScreenPaymentStatusCounter = 100;

	public void setEndScreenPaymentStatus(String endScreenPaymentStatus) {
		Model.checkIsInUIThread();
		this.endScreenPaymentStatus = endScreenPaymentStatus;
		endScreenPaymentStatusCounter++;
	}

	public String getEndScreenPaymentStatus() {
		Model.checkIsInUIThread();
		return endScreenPaymentStatus;
	}

	public int getEndScreenPaymentStatusCounter() {
		Model.checkIsInUIThread();
		return endScreenPaymentStatusCounter;
	}

	private int delayToDisplayInDialog;

	public void setOrderTaxiDelayToDisplayInDialog(int delayToDisplayInDialog) {
		Model.checkIsInUIThread();
		this.delayToDisplayInDialog = delayToDisplayInDialog;
	}

	public int getOrderTaxiDelayToDisplayInDialog() {
		Model.checkIsInUIThread();
		return delayToDisplayInDialog;
	}

	public LocalOrderDispatchedDriverInfo getDispatchedDriverInfo() {
		return dispatchedDriver;
	}

	/**
	 * Installs an empty driver; picture and capabilities held on the old object are not carried
	 * over by this class.
	 */
	public void resetDispatchedDriver() {
		dispatchedDriver = new LocalOrderDispatchedDriverInfo();
	}

	public void setDriverPicture(Object drawable) {
		// The picture lives on the current driver object, so replacing that object leaves it
		// behind.
		dispatchedDriver.setDriverPicture(drawable);
	}

	public String getDriverPictureUrl() {
		return dispatchedDriver.getDriverPictureUrl();
	}

	public Object getDriverPicture() {
		return dispatchedDriver.getDriverPicture();
	}

	public boolean driverHasVoiceCapabilities() {
		return dispatchedDriver.driverHasVoiceCapabilities();
	}

	public boolean driverCanUseEpayment() {
		return dispatchedDriver.driverCanUseEpayment();
	}

	public boolean driverCanAcceptAutoEpaymentCode() {
		return dispatchedDriver.driverCanAcceptAutoEpaymentCode();
	}

	public String driverOriginalCapabilities() {
		return dispatchedDriver.driverOriginalCapabilities();
	}
	
	public LocalDriverInfo getLocalDriverInfo() {
		return dispatchedDriver.getLocalDriverInfo();
	}
	
	private OrderPaymentInfoBean orderPaymentInfo;
	
	public void setPaymentInfo(OrderPaymentInfoBean paymentInfo) {
		Model.checkIsInUIThread();
		orderPaymentInfo = paymentInfo;
	}
	
	public OrderPaymentInfoBean getOrderPaymentInfo() {
		Model.checkIsInUIThread();
		return orderPaymentInfo;
	}
	
	public long getActualTotalPayment() {
		Model.checkIsInUIThread();
		return actualTotalPayment;
	}

	public long getActualEPayment() {
		Model.checkIsInUIThread();
		return actualEPayment;
	}

	public long getActualCashPayment() {
		Model.checkIsInUIThread();
		return actualCashPayment;
	}
	

	public long getePaymentFromAccount() {
		Model.checkIsInUIThread();
		return ePaymentFromAccount;
	}

	public long getePaymentFromPIN() {
		Model.checkIsInUIThread();
		return ePaymentFromPIN;
	}

	public int getePaymentFromPINStatus() {
		Model.checkIsInUIThread();
		return ePaymentFromPINStatus;
	}

	public int gettypeOfPINUsed() {
		Model.checkIsInUIThread();
		return typeOfPINUsed;
	}

	public String getcardIssuer() {
		Model.checkIsInUIThread();
		return cardIssuer;
	}
	
	private boolean wasTaxiNearNotificationPlayed = true; // default to not play during screen launch
	private int wasTaxiNearNotificationPlayedCounter;
	
	/**
	 * Uses hysteresis. The notice is armed when the taxi is farther than 600 from the pickup and
	 * fires once below 300, then stays off until the taxi is farther than 600 again. Example: 700
	 * arms, 450 does nothing, 250 returns a string with counter 1, 200 returns null, 650 arms
	 * again, and 280 fires with counter 2. A non-null result means the notice fires.
	 */
	public String checkTaxiNearNotification(SingletonsHolder shp) {
		Model.checkIsInUIThread();

		final int MAX_DIST_1 = 300;
		final int MAX_DIST_2 = 600;

		// With no position, no pickup point or no pickup location, the armed state is left
		// unchanged and null is returned.
		if (taxiPosition == null) {
			return null;
		}

		if (firstPOI == null) {
			L.warn("(firstPOI == null) in checkTaxiNearNotification");
			return null;
		}

		LocationBean loc = firstPOI.getLocation();
		
		if (loc == null) {
			L.warn("(loc == null) in checkTaxiNearNotification");
			return null;
		}

		float distance = shp.commonHelper.distanceBetween(taxiPosition.getLatitude(), taxiPosition.getLongitude(), loc.getLatitude(), loc.getLongitude());
		
		// Exactly 600 does not arm, and exactly 300 below does not fire.
		if (distance > MAX_DIST_2) {
			wasTaxiNearNotificationPlayed = false;
		}
		
		if (!wasTaxiNearNotificationPlayed) {
			if (distance < MAX_DIST_1) {
				wasTaxiNearNotificationPlayed = true;
				wasTaxiNearNotificationPlayedCounter++;

				return "notification [" + "counter: " + wasTaxiNearNotificationPlayedCounter 
						+ ", distance: " + distance 
						+ ", taxiPosition: " + (taxiPosition.getLatitude() + " / " + taxiPosition.getLongitude())
						+ ", loc: " + (loc.getLatitude() + " / " + loc.getLongitude())
						+ "]";
			}
		}

		return null;
	}
	
	public String getOrderResponsePrice() {
		if (orderResponse == null) {
			return null;
		}
		// String concatenation turns a null price into the text "null".
		return "" + orderResponse.getPrice();
	}
	
	/**
	 * The three different markers show which link in the response, request and service id chain
	 * was missing.
	 */
	public String getServiceId() {
		if (orderResponse == null) {
			return "null1";
		}
		if (orderResponse.getRequest() == null) {
			return "null2";
		}
		if (orderResponse.getRequest().getAreaServiceID() == null) {
			return "null3";
		}
		return "" + orderResponse.getRequest().getAreaServiceID();
	}

	public String getOrderTrackingLink() {
		if (orderResponse == null) {
			return null;
		}
		// Gives the text "null" when the response exists but has no tracking link.
		return "" + orderResponse.getOrderTrackingLink();
	}
	
	public boolean allowReconfigureService() {
		// True only when the area service meta info exists and has non-null facOptions.
		if (localServiceMetaInfo == null) {
			return false;
		}
		return (localServiceMetaInfo.facOptions != null);
	}
	
}
