/*
 * Runtime exception for a network failure: the message is "network_error / " plus the cause's
 * text, and getInternalReason returns the cause.
 */
package com.garnovan.core.lib.api.exceptions;

public class AppNetworkException extends AppRuntimeException {
	private static final long serialVersionUID = 1L;
	private Throwable internalReason;
	public AppNetworkException(Throwable internalReason) {
		super("network_error / " + internalReason);
		this.internalReason = internalReason;
	}
	public Throwable getInternalReason() {
		return internalReason;
	}
}
