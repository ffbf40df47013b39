/*
 * Response object that gathers several separately filled results into one, each kept in its own
 * field with its own getter and setter. Nothing ties the fields together, and any of them may be
 * null. Setters store the references they are given, so a caller who later changes a list passed
 * in also changes what the matching getter returns.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.AccountBalanceBeanV2;

import java.util.List;

/**
 * This stands for a combined response from more than one service
 * For now it has the next services combined
 * CustomerInfoBean
 * AccountBalanceBeanV2
 * OrderResponseBean
 * AppVersionBean
 * PINInfoListBean
 */
public class CombinedInfoBean {
	
	private CustomerInfoBean customerInfo;
	private AccountBalanceBeanV2 balance;
	private OrderResponseBean activeOrder;
	private AppVersionBean version;
	private PINInfoListBean pins;
	/**
	 * Kept apart from lastTripsStatus, and nothing here keeps the two lists the same length or in
	 * the same order.
	 */
	private List<TripHistoryBean> lastTrips;
	private List<TripStatusBean> lastTripsStatus;
	/**
	 * Held as a raw String; nothing in this class parses or checks its content.
	 */
	private String srvCfg2Content;
	private List<OrderTemplateBean> templates;
	private List<POIBean> pois;
	
	
	/**
	 * Leaves every field null, so a consumer must handle any part that was never set.
	 */
	public CombinedInfoBean() {
		
	}

	public OrderResponseBean getActiveOrder() {
		return activeOrder;
	}

	public AccountBalanceBeanV2 getBalance() {
		return balance;
	}

	public CustomerInfoBean getCustomerInfo() {
		return customerInfo;
	}

	public List<TripHistoryBean> getLastTrips() {
		return lastTrips;
	}
	
	public List<TripStatusBean> getLastTripsStatus() {
		return lastTripsStatus;
	}
	
	public PINInfoListBean getPins() {
		return pins;
	}

	public List<POIBean> getPois() {
		return pois;
	}	
	
	public String getSrvCfg2Content() {
		return srvCfg2Content;
	}

	public List<OrderTemplateBean> getTemplates() {
		return templates;
	}

	public AppVersionBean getVersion() {
		return version;
	}

	public void setActiveOrder(OrderResponseBean activeOrder) {
		this.activeOrder = activeOrder;
	}

	public void setBalance(AccountBalanceBeanV2 balance) {
		this.balance = balance;
	}

	public void setCustomerInfo(CustomerInfoBean customerInfo) {
		this.customerInfo = customerInfo;
	}

	public void setLastTrips(List<TripHistoryBean> lastTrips) {
		this.lastTrips = lastTrips;
	}
	
	public void setLastTripsStatus(List<TripStatusBean> lastTripsStatus){
		this.lastTripsStatus = lastTripsStatus;
	}
	
	public void setPins(PINInfoListBean pins) {
		this.pins = pins;
	}

	public void setPois(List<POIBean> pois) {
		this.pois = pois;
	}

	
	public void setSrvCfg2Content(String srvCfg2Content) {
		this.srvCfg2Content = srvCfg2Content;
	}

	public void setTemplates(List<OrderTemplateBean> templates) {
		this.templates = templates;
	}

	public void setVersion(AppVersionBean version) {
		this.version = version;
	}

	
}
