/*
 * Holds one named boolean parameter of an area service, together with the service ID it belongs
 * to, as a mutable bean.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AreaServiceParametersMBean {
	private String name;
	/**
	 * Boxed Boolean, so a parameter may be unset (null) as well as true or false.
	 */
	private Boolean value;
	private Integer serviceID;
	
	public String getName() {
		return name;
	}

	public Integer getServiceID() {
		return serviceID;
	}

	public Boolean getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The argument name differs from the field only in case; the value is stored in serviceID.
	 */
	public void setServiceID(Integer serviceid) {
		this.serviceID = serviceid;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "AreaServiceParametersMBean [name=" + name + ", value="
				+ value + ", serviceID=" + serviceID + "]";
	}		
}
