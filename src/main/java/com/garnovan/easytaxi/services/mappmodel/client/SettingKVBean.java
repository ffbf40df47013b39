/*
 * A key-value pair whose setters check lengths: the key must be 1 to 250 characters, the value
 * null or at most 255.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Simple KV bean.
 *
 */
public class SettingKVBean {
	
	String key;
	String value;
	
	public SettingKVBean(){		
	}
	
	/**
	 * Goes through the setters so the same checks apply; the no-arg constructor instead leaves key
	 * null with no check.
	 */
	public SettingKVBean(String key, String value) {
		super();
		setKey(key);
		setValue(value);
	}
	
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		if(key==null || key.isEmpty() || key.length()>250){
			throw new IllegalArgumentException("Bad key");
		}
		this.key = key;
	}


	public void setValue(String value) {
		if(value!=null && value.length()>255){
			throw new IllegalArgumentException("Bad value");
		}
		this.value = value;
	}


	@Override
	public String toString() {
		return "SettingKVBean [key=" + key + ", value=" + value + "]";
	}
	
}
