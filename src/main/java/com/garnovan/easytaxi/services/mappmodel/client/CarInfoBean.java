/*
 * Plain holder for three strings describing a car, read and written through getters and setters
 * with no validation; every field starts null, and toString prints "null" for any field not yet
 * set.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class CarInfoBean {
	private String carAlias;
	private String carModel;
	private String carRegistrationNumber;
	

	
	public String getCarAlias() {
		return carAlias;
	}
	public String getCarModel() {
		return carModel;
	}
	public String getCarRegistrationNumber() {
		return carRegistrationNumber;
	}
	public void setCarAlias(String carAlias) {
		this.carAlias = carAlias;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public void setCarRegistrationNumber(String carRegistrationNumber) {
		this.carRegistrationNumber = carRegistrationNumber;
	}


	@Override
	public String toString() {
			return "CarInfoBean [carAlias=" + carAlias + ", carModel=" + carModel + ", carRegistrationNumber=" + carRegistrationNumber + "]";
	}	
	
}
