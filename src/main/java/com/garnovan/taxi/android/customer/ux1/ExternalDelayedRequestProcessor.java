package com.garnovan.taxi.android.customer.ux1;

/**
 * Told by ExternalCommunicationManager that the result of an external activity it started is
 * ready in the model.
 */
public interface ExternalDelayedRequestProcessor
{
	void onNewExternalDelayedRequest();
}
