/*
 * Links one operator ID, null until set, with a list of the distributor identifiers that cover it.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.LinkedList;
import java.util.List;

/**
 * Service coverage: operator and covering distributors.
 *
 */
public class ServiceCoverage {
	private Integer operatorID = null;
	private List<String> coveringDistributors = new LinkedList<String>();

	public ServiceCoverage() {
	}

	/**
	 * Appends to the current list, keeping duplicates, and returns that list's add result; after
	 * setCoveringDistributors(null) it throws NullPointerException.
	 */
	public boolean add(String e) {
		return coveringDistributors.add(e);
	}

	public List<String> getCoveringDistributors() {
		return coveringDistributors;
	}

	public Integer getOperatorID() {
		return operatorID;
	}

	public void setCoveringDistributors(List<String> coveringDistributors) {
		this.coveringDistributors = coveringDistributors;
	}

	public void setOperatorID(Integer operatorID) {
		this.operatorID = operatorID;
	}

	@Override
	public String toString() {
		return "ServiceCoverage [operatorID=" + operatorID + ", coveringDistributors=" + coveringDistributors + "]";
	}

}
