/*
 * Holds one string, set by the constructor and read by getValue; the empty constructor leaves it
 * null.
 */
package com.garnovan.easytaxi.services.mappmodel;

public class SingleValueBean {
	private String value;

	public SingleValueBean() {
	}

	public SingleValueBean(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "SingleValueBean [value=" + value + "]";
	}
}
