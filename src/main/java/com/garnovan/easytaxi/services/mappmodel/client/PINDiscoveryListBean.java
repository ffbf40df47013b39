/*
 * Wraps a list of PINDiscoveryBean entries in a single bean.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.ArrayList;
import java.util.List;

public class PINDiscoveryListBean {
	
	/**
	 * The list starts empty, not null; the one-argument constructor and the setter store whatever
	 * list they are given, null included, as the same reference.
	 */
	private List<PINDiscoveryBean> pinRegistrations = new ArrayList<PINDiscoveryBean>();

	public PINDiscoveryListBean() {}
	
	public PINDiscoveryListBean(List<PINDiscoveryBean> pinRegistrations) {
		super();
		this.pinRegistrations = pinRegistrations;
	}

	public List<PINDiscoveryBean> getPinRegistrations() {
		return pinRegistrations;
	}

	public void setPinRegistrations(List<PINDiscoveryBean> pinRegistrations) {
		this.pinRegistrations = pinRegistrations;
	}

	@Override
	public String toString() {
		return "PINDiscoveryListBean [pinRegistrations=" + pinRegistrations
				+ "]";
	}
			
	
}
