/*
 * Describes one area service for a client: its identity and name, two corner LocationBean points,
 * a call-center number, tariff data in three forms, a meta-info flag set and a list of named
 * parameters. It is a mutable bean filled through setters after the no-argument constructor, and
 * nothing ties the separate tariff fields together or checks them.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.TariffOrderBean;

import java.util.ArrayList;
import java.util.List;

public class AreaServiceMBean {

	/**
	 * Starts null, unlike serviceParameters, so callers must check it before iterating.
	 */
	private List<AreaServiceTariffMBean> areaServiceTariff;
	/**
	 * Default number, kept until a setter call replaces it.
	 */
	private String callCenterNumber = "+15550100000";
	/**
	 * Corner points as named by the fields; nothing here checks that bottom-left lies below and
	 * left of top-right.
	 */
	private LocationBean mbrBottomLeft;
	private LocationBean mbrTopRight;
	private String serviceDescription;
	private Integer serviceID;
	private String serviceName;
	private TariffOrderBean tariff;
	private TariffDescriptionBean tariffDescription;
	private AreaServiceMetaInfoMBean metaInfo;
	/**
	 * Starts as an empty ArrayList, but setServiceParameters stores whatever it is given,
	 * including null.
	 */
	private List<AreaServiceParametersMBean> serviceParameters = new ArrayList<AreaServiceParametersMBean>();

	public AreaServiceMBean() {
	}

	public List<AreaServiceTariffMBean> getAreaServiceTariff() {
		return areaServiceTariff;
	}

	public String getCallCenterNumber() {
		return callCenterNumber;
	}

	public LocationBean getMbrBottomLeft() {
		return mbrBottomLeft;
	}

	public LocationBean getMbrTopRight() {
		return mbrTopRight;
	}

	public AreaServiceMetaInfoMBean getMetaInfo() {
		return metaInfo;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public Integer getServiceID() {
		return serviceID;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Returns the live list, so adding to it changes this bean's parameters directly.
	 */
	public List<AreaServiceParametersMBean> getServiceParameters() {
		return serviceParameters;
	}

	public TariffOrderBean getTariff() {
		return tariff;
	}

	public TariffDescriptionBean getTariffDescription() {
		return tariffDescription;
	}

	public void setAreaServiceTariff(List<AreaServiceTariffMBean> areaServiceTariff) {
		this.areaServiceTariff = areaServiceTariff;
	}

	public void setCallCenterNumber(String callCenterNumber) {
		this.callCenterNumber = callCenterNumber;
	}

	public void setMbrBottomLeft(LocationBean mbrBottomLeft) {
		this.mbrBottomLeft = mbrBottomLeft;
	}

	public void setMbrTopRight(LocationBean mbrTopRight) {
		this.mbrTopRight = mbrTopRight;
	}

	public void setMetaInfo(AreaServiceMetaInfoMBean metaInfo) {
		this.metaInfo = metaInfo;
	}

	public void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public void setServiceID(Integer serviceID) {
		this.serviceID = serviceID;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setServiceParameters(List<AreaServiceParametersMBean> serviceParameters) {
		this.serviceParameters = serviceParameters;
	}

	public void setTariff(TariffOrderBean tariff) {
		this.tariff = tariff;
	}

	public void setTariffDescription(TariffDescriptionBean tariffDescription) {
		this.tariffDescription = tariffDescription;
	}

	/**
	 * Prints only the name, description and parameter list; other fields have to be read through
	 * their getters.
	 */
	@Override
	public String toString() {
		return "AreaServiceMBean [serviceName=" + serviceName + ", serviceDescription=" + serviceDescription
				+ ", serviceParameters=" + serviceParameters + "]";
	}
}
