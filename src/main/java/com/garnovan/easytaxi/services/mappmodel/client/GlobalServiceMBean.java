/*
 * Describes a service by id, name, description, area id and area name, plus a list of
 * GlobalServiceParametersMBean entries. Identity rests on serviceID alone: equals and hashCode
 * both key on it, so two beans with the same id match in sets and maps whatever their other fields
 * hold.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.ArrayList;
import java.util.List;

public class GlobalServiceMBean {

	private Integer serviceID;

	private String serviceName;

	private String serviceDescription;
	private Integer serviceAreaID;
	private String serviceAreaName;
	/**
	 * The list starts empty rather than null, so a new instance can be iterated at once;
	 * setServiceParameters replaces the reference and can set it to null.
	 */
	private List<GlobalServiceParametersMBean> serviceParameters = new ArrayList<GlobalServiceParametersMBean>();
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		if(obj == this) {
			return true;
		}
		// Equality needs the other bean's serviceID to be non-null and equal to this one's; for
		// example ids 7 and 7 match, while two distinct beans whose ids are both null do not,
		// since only the same instance matches then.
		if(obj instanceof GlobalServiceMBean) {
			Integer otherID = ((GlobalServiceMBean) obj).getServiceID();
			return otherID != null && otherID.equals(serviceID);
		}
		return false;
		
	}

	public Integer getServiceAreaID() {
		return serviceAreaID;
	}

	public String getServiceAreaName() {
		return serviceAreaName;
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

	public List<GlobalServiceParametersMBean> getServiceParameters() {
		return serviceParameters;
	}

	@Override
	public int hashCode() {
		// With a null serviceID the identity hash is used, which agrees with equals treating
		// id-less beans as equal only to themselves.
		if (this.serviceID != null)
			return this.serviceID.hashCode();
		return super.hashCode();
	}

	public void setServiceAreaID(Integer serviceAreaID) {
		this.serviceAreaID = serviceAreaID;
	}

	public void setServiceAreaName(String serviceAreaName) {
		this.serviceAreaName = serviceAreaName;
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

	public void setServiceParameters(
			List<GlobalServiceParametersMBean> serviceParameters) {
		this.serviceParameters = serviceParameters;
	}

	@Override
	public String toString() {
		return "GlobalServiceMBean [serviceID=" + serviceID + ", serviceName="
				+ serviceName + ", serviceDescription=" + serviceDescription
				+ ", serviceAreaID=" + serviceAreaID + ", serviceAreaName="
				+ serviceAreaName + ", serviceParameters=" + serviceParameters
				+ "]";
	}

}
