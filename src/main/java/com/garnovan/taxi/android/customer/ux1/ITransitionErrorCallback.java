/*
 * Single-method callback that is handed a transition error and returns a boolean.
 */
package com.garnovan.taxi.android.customer.ux1;

public interface ITransitionErrorCallback
{
	boolean onTransitionError(final Throwable x);
}
