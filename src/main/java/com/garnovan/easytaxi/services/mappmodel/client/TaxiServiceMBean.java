/*
 * Groups one global service description with a list of per-area service descriptions into a single
 * object; both are stored as passed, with no copy and no null check.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.List;

public class TaxiServiceMBean {
	
	private GlobalServiceMBean globalService;
	private List<AreaServiceMBean> areaServiceList;
	
	public TaxiServiceMBean(){		
	}
	
	/**
	 * The global service comes first, then the area list; the no-arg constructor leaves both null.
	 */
	public TaxiServiceMBean(GlobalServiceMBean globalService,List<AreaServiceMBean> areaServiceList){			
		this.globalService=globalService;
		this.areaServiceList=areaServiceList;
	}
	
	public List<AreaServiceMBean> getAreaServiceList() {
		return areaServiceList;
	}

	public GlobalServiceMBean getGlobalService() {
		return globalService;
	}

	public void setAreaServiceList(List<AreaServiceMBean> areaServiceList) {
		this.areaServiceList = areaServiceList;
	}

	public void setGlobalService(GlobalServiceMBean globalService) {
		this.globalService = globalService;
	}
	
	@Override
	public String toString() {
		return "TaxiServiceMBean [globalService=" + globalService + ", areaServiceList=" + areaServiceList + "]";
	}
}
