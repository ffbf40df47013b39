/*
 * Abstract base that gives subclasses a HashMap of attributes, where put replaces the old value,
 * and a current state id that is "unknown" until set.
 */
package com.garnovan.core.lib.api_impl;

import java.util.HashMap;

public abstract class ModelStateContext {
	protected HashMap<Object, Object> context = new HashMap<Object, Object>();
	
	protected void context_setAttribute(Object key, Object o){
		context.put(key, o);
	}

	protected Object context_getAttribute(Object key){
		return context.get(key);
	}

	private String curStateId = "unknown";

	public void setCurrentStateId(String currentStateId) {
		this.curStateId = currentStateId;
	}

	public String getCurrentStateId() {
		return curStateId;
	}
}
