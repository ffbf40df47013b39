/*
 * Holds the mutable state of an order being composed and shares it between screens. That state
 * covers the pickup and drop-off addresses, the selected service, an optional venue, preference
 * flags, a note, per-service fare coefficients and temporary price estimates. getServerRequestBean
 * assembles it into an OrderRequestBean. Tariff parameters come from the fixed-price contract's
 * first PriceBean when one is set, and otherwise from the effective fare coefficient. Nothing is
 * null-checked here: lab1 must be set, lab2 too when the second point is used, and selectedService
 * when there is no venue or a coefficient is read or set.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.ServiceTariffParametersBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.easytaxi.tools.OrderPreferences;

import java.util.HashMap;
import java.util.Map;

public class LocalOrderRequestInfo {
	private LocalAreaServiceInfo selectedService;
	private LocAddressBean lab1; 
	private LocAddressBean lab2;
	private LocalVenueInfo venueInfo;
	private boolean isVenueEndPoint;
	private LocalPriceEstimationParams tempEstimationParamsForTariffInfoScreen;
	private boolean wasDisplayedOnHomeScreenOnce;
	private Object localUX4ServiceSelectorItem;
	private LocalOrderPriceEstimation tempPriceEstimationForRenderRoute;
	private LocalOrderPriceEstimation fixedPriceContractToSubmit;
	/**
	 * Fare coefficient in promilles keyed by service id, so each service keeps its own value when
	 * the selection changes.
	 */
	private Map<Integer,Integer> fareAlterCoeffInPromilesMap = new HashMap<Integer,Integer>();

	/**
	 * When false, getServerRequestBean sends no end point and switchPointsForVenueOrder throws.
	 */
	private boolean useSecondPoint = false;

	private boolean pref_seat_capacity = false;
	private boolean pref_cargo_space = false;
	private boolean pref_epayment = false;

	private String orderMessage;

	public LocalOrderRequestInfo() {
	}

	public String getResolvedAddressForPointA() {
		return lab1.getProcessedResolvedAddress();
	}

	public String getResolvedAddressForPointB() {
		return lab2.getProcessedResolvedAddress();
	}

	public void setSelectedService(LocalAreaServiceInfo selectedService) {
		this.selectedService = selectedService;
	}

	public LocalAreaServiceInfo getSelectedService() {
		return selectedService;
	}

	public LocAddressBean getFirstLab() {
		return lab1;
	}

	public void setFirstLab(LocAddressBean lab) {
		this.lab1 = lab;
	}

	public void setSecondLab(LocAddressBean lab) {
		this.lab2 = lab;
	}

	public LocAddressBean getSecondLab() {
		return lab2;
	}

	public void setDisplayedOnHomeScreenOnce(boolean wasDisplayedOnHomeScreenOnce) {
		this.wasDisplayedOnHomeScreenOnce = wasDisplayedOnHomeScreenOnce;
	}

	public boolean wasDisplayedOnHomeScreenOnce() {
		return wasDisplayedOnHomeScreenOnce;
	}

	public void useSecondPoint(boolean useSecondPoint) {
		this.useSecondPoint = useSecondPoint;
	}

	public boolean useSecondPoint() {
		return useSecondPoint;
	}

	public void setSelectedUX4MetaService(Object localUX4ServicesMetaSelectorItem) {
		this.localUX4ServiceSelectorItem = localUX4ServicesMetaSelectorItem;
	}

	public Object getSelectedUX4MetaService() {
		return localUX4ServiceSelectorItem;
	}

	public void setOrderMessage(String orderMessage) {
		this.orderMessage = orderMessage;
	}

	public String getOrderMessage() {
		// Lazily replaces null with "", so the note put into the request is never null.
		if (orderMessage == null)
			orderMessage = "";

		return orderMessage;
	}

	public void set_pref_seat_capacity (boolean value) { pref_seat_capacity = value; }
	public boolean get_pref_seat_capacity () { return pref_seat_capacity; }
	public void set_pref_cargo_space (boolean value) { pref_cargo_space = value; }
	public boolean get_pref_cargo_space () { return pref_cargo_space; }
	public void set_pref_epayment (boolean value) { pref_epayment = value; }
	public boolean get_pref_epayment () { return pref_epayment; }

	public void setLocalVenueInfo(LocalVenueInfo localVenueInfo, boolean isVenueEndPoint) {
		this.venueInfo = localVenueInfo;
		this.isVenueEndPoint = isVenueEndPoint;
	}

	public LocalVenueInfo getLocalVenueInfo() {
		return venueInfo;
	}

	public void setTempPriceEstimationParamsForTariffInfoScreen(LocalPriceEstimationParams params) {
		this.tempEstimationParamsForTariffInfoScreen = params;
	}

	public LocalPriceEstimationParams getTempPriceEstimationParamsForTariffInfoScreen() {
		return tempEstimationParamsForTariffInfoScreen;
	}

	public void setTempPriceEstimationForRenderRoute(LocalOrderPriceEstimation localPriceEstimation) {
		this.tempPriceEstimationForRenderRoute = localPriceEstimation;
	}

	public LocalOrderPriceEstimation getTempPriceEstimationForRenderRoute() {
		return tempPriceEstimationForRenderRoute;
	}

	public void setFixedPriceContractToSubmit(LocalOrderPriceEstimation priceEstimationForSubmit) {
		this.fixedPriceContractToSubmit = priceEstimationForSubmit;
	}

	public LocalOrderPriceEstimation getFixedPriceContractToSubmit() {
		return fixedPriceContractToSubmit;
	}

	public boolean isVenueEndPoint() {
		return isVenueEndPoint;
	}

	/**
	 * The second point must be in use or a RuntimeException is thrown. The venue flag is flipped
	 * only when a venue is set, so the venue stays with the same address after the swap.
	 */
	public void switchPointsForVenueOrder() {
		if (!useSecondPoint)
			throw new RuntimeException("(!useSecondPoint)");

		LocAddressBean temp = lab1;
		lab1 = lab2;
		lab2 = temp;

		if (venueInfo != null)
			isVenueEndPoint = !isVenueEndPoint;
	}

	private String buildOrderPreferencesStringForServer() {
		String str = "";

		if (get_pref_seat_capacity() == true)
			str += "|" + OrderPreferences.CAR_SEATING_CAPACITY.getLabel() + ",true";

		if (get_pref_cargo_space() == true)
			str += "|" + OrderPreferences.CAR_CARGO_SPACE.getLabel() + ",true";

		if (get_pref_epayment() == true)
			str += "|" + OrderPreferences.EL_PAYMENT_SUPPORT.getLabel() + ",true";

		// Each set flag adds "|label,true" and the leading "|" is then dropped. Seat capacity plus
		// e-payment gives "seatLabel,true|epayLabel,true", and no flags gives "".
		return (str.length() > 0) ? str.substring(1) : str;
	}

	public OrderRequestBean getServerRequestBean() {
		final LocAddressBean lab1 = getFirstLab();
		final LocAddressBean lab2 = getSecondLab();
		final boolean useSecondPoint = useSecondPoint();

		OrderRequestBean orderRequestBean = new OrderRequestBean();

		orderRequestBean.setStart(new LocationBean(lab1.getLongitude(), lab1.getLatitude()));
		orderRequestBean.setStartAddressResolved(lab1.getProcessedResolvedAddress());

		if (useSecondPoint) {
			orderRequestBean.setEnd(new LocationBean(lab2.getLongitude(), lab2.getLatitude()));
			orderRequestBean.setEndAddressResolved(lab2.getProcessedResolvedAddress());
		}

		orderRequestBean.setServiceParameters(null);
		orderRequestBean.setNote(getOrderMessage());
		orderRequestBean.setOrderPreferences(buildOrderPreferencesStringForServer());

		final LocalVenueInfo venueInfo = getLocalVenueInfo();
		// With a venue, the venue supplies the service id, and the venue code and end-point flag
		// are sent only for non-corporate accounts. Without one, the selected service supplies the
		// id and both venue fields are set to null explicitly.
		if (venueInfo != null) {
			orderRequestBean.setAreaServiceID(venueInfo.getServiceId());
        if (!DevConstants.isCorporateAccount) {
				orderRequestBean.setVenueCode(venueInfo.getVenueCode());
			    orderRequestBean.setIsVenueEndPoint(isVenueEndPoint);
			}
		}
		else {
			orderRequestBean.setAreaServiceID(getSelectedService().getServiceId());
			orderRequestBean.setVenueCode(null);
			orderRequestBean.setIsVenueEndPoint(null);
		}

		orderRequestBean.setServiceTariffParameters(createServiceTariffParametersBean());

		return orderRequestBean;
	}

	private ServiceTariffParametersBean createServiceTariffParametersBean() {
		// Read once into a local so the null check and the use see the same reference.
		LocalOrderPriceEstimation fixedPriceContractToSubmit = this.fixedPriceContractToSubmit;
		if (fixedPriceContractToSubmit != null)
			return ServiceTariffParametersBean.from(fixedPriceContractToSubmit.getFirstPriceBean());
		else {
			ServiceTariffParametersBean serviceTariffParametersBean = new ServiceTariffParametersBean();
			serviceTariffParametersBean.setPriceMultiplicationFactor(getEffectiveFareAlterCoeffAsFloat());
			return serviceTariffParametersBean;
		}
	}

	public void setFareAlterCoeffInPromiles(int value) {
		// selectedService must be set; the value is stored unchecked, and range checking happens
		// in getEffectiveFareAlterCoeffInPromiles.
		fareAlterCoeffInPromilesMap.put(selectedService.getServiceId(), value);
	}

	public int getEffectiveFareAlterCoeffInPromiles() {
		LocalFACOptions localFACOptions = selectedService.getFACOptions();
		Integer temp = fareAlterCoeffInPromilesMap.get(selectedService.getServiceId());
		// Falls back to the service default when there is no stored value or it lies outside
		// min..max. With min 800, max 2000 and default 1000, a stored 2500 becomes 1000. The
		// result is written back, so this getter also changes the map.
		int effectiveValue = (temp != null) ? temp : localFACOptions.defValueInPromiles;

		if (effectiveValue < localFACOptions.minValueInPromiles  ||  effectiveValue > localFACOptions.maxValueInPromiles)
			effectiveValue = localFACOptions.defValueInPromiles;

		fareAlterCoeffInPromilesMap.put(selectedService.getServiceId(), effectiveValue);

		return effectiveValue;
	}

	public float getEffectiveFareAlterCoeffAsFloat() {
		// Promille to factor, for example 1150 becomes 1.15f.
		return getEffectiveFareAlterCoeffInPromiles() / 1000.0f;
	}
}
