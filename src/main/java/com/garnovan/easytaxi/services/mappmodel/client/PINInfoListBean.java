/*
 * Wraps a list of PINInfoBean entries, starting from an empty ArrayList.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.ArrayList;
import java.util.List;

public class PINInfoListBean {
	private List<PINInfoBean> pinList=new ArrayList<PINInfoBean>();

	public PINInfoListBean() {
	}
	
	/**
	 * Keeps the given list itself, so later addPinInfo calls append to the caller's list; passing
	 * null makes addPinInfo throw.
	 */
	public PINInfoListBean(List<PINInfoBean> pinInfoList) {
		pinList=pinInfoList;
	}
	
	public void addPinInfo(PINInfoBean pinInfoBean){
		pinList.add(pinInfoBean);		
	}
	
	public List<PINInfoBean> getPinList() {
		return pinList;
	}

	public void setPinList(List<PINInfoBean> pinList) {
		this.pinList = pinList;
	}
	@Override
	public String toString() {
		return "PINInfoListBean [pinList=" + pinList + "]";
	}
	
}
