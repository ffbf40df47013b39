package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.VenueClientBean;

/**
 * Venue (affiliate) data read from a scanned venue code. The coordinates arrive as text and are
 * parsed once here.
 */
public class LocalVenueInfo {

	private final VenueClientBean bean;
	private final double latitude;
	private final double longitude;

	public LocalVenueInfo(VenueClientBean bean) {
		this.bean = bean;
		this.latitude = Double.parseDouble(bean.getLat().trim());
		this.longitude = Double.parseDouble(bean.getLon().trim());
	}

	public String getVenueCode() {
		return bean.getCode();
	}

	public String getVenueName() {
		return bean.getVenueName();
	}

	public String getVenueDescription() {
		return bean.getVenueDescription();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Integer getServiceId() {
		return bean.getAreaServiceID();
	}

	public int getAreaId() {
		return (bean.getServiceAreaID() == null) ? -1 : bean.getServiceAreaID();
	}

	public String getLogoUrl() {
		return bean.getLogo();
	}

	/**
	 * A logo path starting with "/" lives on the API server; null or blank means no logo.
	 */
	public String getLogoAbsoluteUrl() {
		String logo = bean.getLogo();
		if (logo == null || logo.trim().length() == 0) {
			return null;
		}
		logo = logo.trim();
		if (logo.startsWith("/")) {
			return "http://" + DevConstants.env_server_name + ":" + DevConstants.env_server_port + logo;
		}
		return logo;
	}
}
