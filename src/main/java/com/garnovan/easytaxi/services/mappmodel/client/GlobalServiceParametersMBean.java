/*
 * Holds one named Boolean parameter tied to a service by serviceID; every field is a boxed type,
 * so each is null until set.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class GlobalServiceParametersMBean {

	private String name;

	private Integer serviceID;

	/**
	 * value is a Boolean object, so besides true and false it can be null.
	 */
	private Boolean value;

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

	public void setServiceID(Integer serviceID) {
		this.serviceID = serviceID;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "GlobalServiceParametersMBean [name=" + name + ", serviceID="
				+ serviceID + ", value=" + value + "]";
	}

}
