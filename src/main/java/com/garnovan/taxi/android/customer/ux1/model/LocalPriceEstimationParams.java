package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;

/**
 * Describes input parameters for price estimation process.
 */
public class LocalPriceEstimationParams {

	/**
	 * Service ID, this field is needed to keep track of
	 * different service areas and their prices estimations.
	 */
	public final int serviceId;

	/**
	 * Latitude for the starting point
	 */
	public final double order_start_latitude;

	/**
	 * Longitude for the starting point
	 */
	public final double order_start_longitude;

	/**
	 * Latitude for the end point
	 */
	public final double order_end_latitude;

	/**
	 * Longitude for the end point
	 */
	public final double order_end_longitude;

	/**
	 * Fare Alter Coefficient in Promiles (Default value - 1).
	 */
	public final int fareAlterCoeffInPromiles;

	/**
	 * Order is the request for a fixed price and only fixed price.
	 */
	public final boolean isRequestForFixedPrice;

	private LocalPriceEstimationParams(final int serviceID, final double order_start_latitude, final double order_start_longitude,
			final double order_end_latitude, final double order_end_longitude, final int fareAlterCoeffInPromiles,
			final boolean isRequestForFixedPrice) {
		super();
		this.serviceId = serviceID;
		this.order_start_latitude = order_start_latitude;
		this.order_start_longitude = order_start_longitude;
		this.order_end_latitude = order_end_latitude;
		this.order_end_longitude = order_end_longitude;
		this.fareAlterCoeffInPromiles = fareAlterCoeffInPromiles;
		this.isRequestForFixedPrice = isRequestForFixedPrice;
	}

	/**
	 * Factory method for creating LocalPriceEstimationParams instances from OrderRequestBean instances.
	 */
	public static LocalPriceEstimationParams createForOrderRequestBean(final OrderRequestBean earlyOrderReq) {
		// Returns null when the request or either endpoint is missing, so callers must handle a
		// null result.
		if (earlyOrderReq == null || earlyOrderReq.getStart() == null || earlyOrderReq.getEnd() == null) {
			return null;
		} else {
			// Requests built from an order always use coefficient 1 and no fixed-price request.
			return new LocalPriceEstimationParams(earlyOrderReq.getAreaServiceID(), earlyOrderReq.getStart().getLatitude(), earlyOrderReq
					.getStart().getLongitude(), earlyOrderReq.getEnd().getLatitude(), earlyOrderReq.getEnd().getLongitude(), 1, false);
		}
	}

	/**
	 * Factory method for creating LocalPriceEstimationParams instances from on-main-home-screen.
	 * 
	 * @param service
	 *            specific service to be used for request.
	 * @param startAddr
	 *            start-address.
	 * @param endAddr
	 *            end-address.
	 * @param fareAlterCoeffInPromiles
	 *            Fare Alter Coefficient in Promiles (Default value - 1). <br>
	 * @param isRequestForFixedPrice
	 *            Order is the request for a fixed price and only fixed price. <br>
	 */
	public static LocalPriceEstimationParams createForHomeScreen(final LocalAreaServiceInfo service, final LocAddressBean startAddr, final LocAddressBean endAddr, final int fareAlterCoeffInPromiles, final boolean isRequestForFixedPrice) {
		// Nothing here is null-checked, so a null service or address throws NullPointerException.
		return new LocalPriceEstimationParams(service.getServiceId(), //
				startAddr.getLatitude(), startAddr.getLongitude(), //
				endAddr.getLatitude(), endAddr.getLongitude(), //
				fareAlterCoeffInPromiles, isRequestForFixedPrice);
	}

	/**
	 * Factory method for creating LocalPriceEstimationParams instances from ConfigureOrder-Screen.
	 */
	public static LocalPriceEstimationParams createForConfigureOrder(final LocalAreaServiceInfo service, final LocAddressBean modelOrderFrom, final LocAddressBean modelOrderTo) {
		if (modelOrderFrom == null || modelOrderTo == null) {
			return null;
		} else {
			// Only the addresses are null-checked; a null service still throws
			// NullPointerException.
			return new LocalPriceEstimationParams(service.getServiceId(), //
					modelOrderFrom.getLatitude(), modelOrderFrom.getLongitude(), //
					modelOrderTo.getLatitude(), modelOrderTo.getLongitude(), //
					1, false);
		}
	}

	/**
	 * Keeps the service and coordinates of orig and replaces only the coefficient and the
	 * fixed-price flag. A null orig gives null.
	 */
	public static LocalPriceEstimationParams createModifiedEstimationParams(final LocalPriceEstimationParams orig, final int fareAlterCoeffInPromilesNew, final boolean isRequestForFixedPriceNew) {
		if (orig == null) {
			return null;
		} else {
			return new LocalPriceEstimationParams(orig.serviceId, //
					orig.order_start_latitude, orig.order_start_longitude, //
					orig.order_end_latitude, orig.order_end_longitude, //
					fareAlterCoeffInPromilesNew, isRequestForFixedPriceNew);
		}
	}

	/**
	 * This method is used to formulate a unique 'hash' of estimation params. It is useful for tracking changes of estimation params and actions that must be done when parameters
	 * change.
	 */
	public String calcEstimationHash() {
		// Doubles are appended in Double.toString form. For example, service 7, start 52.5/13.4,
		// end 52.52/13.41, coefficient 1 and no fixed price give
		// "serviceId_7_start_52.5_13.4_end_52.52_13.41_1_false". A change in any field changes the
		// string.
		final StringBuilder sb = new StringBuilder();

		sb.append("serviceId");
		sb.append("_");
		sb.append(this.serviceId);

		sb.append("_");

		sb.append("start");
		sb.append("_");
		sb.append(this.order_start_latitude);
		sb.append("_");
		sb.append(this.order_start_longitude);

		sb.append("_");

		sb.append("end");
		sb.append("_");
		sb.append(this.order_end_latitude);
		sb.append("_");
		sb.append(this.order_end_longitude);

		// The coefficient and the flag carry no label, so only their position tells them apart.
		// Keep this order, or hashes made before and after a change will never match.
		sb.append("_");
		sb.append(this.fareAlterCoeffInPromiles);
		sb.append("_");
		sb.append(this.isRequestForFixedPrice);
		
		return sb.toString();
	}
	
}
