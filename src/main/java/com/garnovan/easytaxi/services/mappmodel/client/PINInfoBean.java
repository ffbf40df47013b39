/*
 * Holds one stored payment method as a mutable bean with boxed fields, so any value may be null
 * until set. The four-argument constructor fills only id, name, expiry and type; bank, country,
 * issuer and the default flag stay null until their setters run.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class PINInfoBean {
	private String bank;
	private String country;
	private Long expires;
	private String id;
	private Boolean isDefault;
	private String issuer;
	private String name;
	private Integer type;

	public PINInfoBean(){		
	}
	
	/**
	 * Maps differently named parameters onto fields: pinNumber becomes id, paymentMethodName
	 * becomes name, expirationDate becomes expires and paymentType becomes type.
	 */
	public PINInfoBean(String pinNumber, String paymentMethodName, Long expirationDate, Integer paymentType){	
		this.id=pinNumber;
		this.name=paymentMethodName;
		this.expires=expirationDate;
		this.type=paymentType;
	}
	

	public String getBank() {
		return bank;
	}

	public String getCountry() {
		return country;
	}

	public Long getExpires() {
		return expires;
	}

	public String getId() {
		return id;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getName() {
		return name;
	}

	public Integer getType() {
		return type;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setExpires(Long expires) {
		this.expires = expires;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return "PINInfoBean [id=" + id + ", name=" + name + ", expires=" + expires + ", type=" + type + ", issuer=" + issuer + "]";
	}


}
