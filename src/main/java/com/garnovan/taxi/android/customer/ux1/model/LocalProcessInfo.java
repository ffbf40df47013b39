/*
 * Wraps a GlobalServiceMBean and reads its service ID, city area ID and area name, replacing
 * missing values with fallbacks, next to an array of LocalAreaServiceInfo entries that stays null
 * until setLocalServices is called.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.GlobalServiceMBean;

/**
 * Local representation of process info.
 */
public class LocalProcessInfo {
	
	private GlobalServiceMBean originalBean;
	
	private LocalAreaServiceInfo[] services = null;
	
	public LocalProcessInfo(GlobalServiceMBean originalBean) {
		this.originalBean = originalBean;
	}
	
	public void setLocalServices(LocalAreaServiceInfo[] local_services) {
		this.services = local_services;
	}
	
	public LocalAreaServiceInfo[] getLocalServices() {
		return this.services;
	}
	
	public int getProcessId() {
		return originalBean.getServiceID();
	}
	
	public int getCityAreaId() {
		Integer oo = originalBean.getServiceAreaID();
		// A null area ID is reported as -1, so callers test for -1 instead of null.
		if (oo == null) {
			return -1;
		} else {
			return oo;
		}
	}
	
	/**
	 * Returns the markers "<null>" or "<empty>" in place of a missing or zero-length name, so the
	 * result is never null or empty.
	 */
	public String getCityAreaName() {
		final String s = originalBean.getServiceAreaName();
        if (s == null) {
		    return "<null>";
        } else if (s.length() == 0) {
            return "<empty>";
        } else {
            return s;
        }
	}
}
