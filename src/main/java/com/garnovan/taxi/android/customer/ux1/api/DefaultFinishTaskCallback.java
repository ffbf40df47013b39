/*
 * Routes one task completion report to one of two hooks: an error shows the standard error dialog
 * through the holder's dialog manager, and success calls onComplete, which does nothing unless a
 * subclass overrides it.
 */
package com.garnovan.taxi.android.customer.ux1.api;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

public class DefaultFinishTaskCallback<CompleteType> implements IFinishTaskCallback<CompleteType> {

	private SingletonsHolder singletonsHolder;
	
	public DefaultFinishTaskCallback(SingletonsHolder singletonsHolder) {
		this.singletonsHolder = singletonsHolder;
	}
	
	@Override
	public void onTaskComplete(boolean hasError, Throwable error, CompleteType completeObject) 
	{
		// Only the flag picks the branch, so error is ignored on success and completeObject is
		// ignored on failure.
		if (hasError) {
			onError(error);
		} else {
			onComplete(completeObject);
		}
	}
	
	protected void onError(Throwable error) {
		singletonsHolder.dialogManager.showStandardErrorDialog(error);
	}
		
	protected void onComplete(CompleteType completeObject) {
		// to be extended
	}
	
}
