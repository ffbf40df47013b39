/*
 * Receives one task result: an error flag, its cause, and the typed success value.
 */
package com.garnovan.taxi.android.customer.ux1.api;

public interface IFinishTaskCallback<CompleteType> {
	
	public void onTaskComplete(boolean hasError, Throwable error, CompleteType completeObject);
	
}
