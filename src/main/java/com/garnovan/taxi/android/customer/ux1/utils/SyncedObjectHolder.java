/*
 * Holds one value; set and get both lock this holder, publishing writes across threads.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

public class SyncedObjectHolder<ObjectType> {
	private ObjectType object;

	public synchronized void set(ObjectType object) {
		this.object = object;
	}
	
	public synchronized ObjectType get() {
		return object;
	}
}
