/*
 * Wraps a throwable in an unchecked app exception whose message is "unknown_exception_" plus the
 * throwable's text, and keeps that throwable for getInternalReason.
 */
package com.garnovan.core.lib.api.exceptions;

public class AppUnknownException extends AppRuntimeException{
	private static final long serialVersionUID = 1L;
	private Throwable internalReason;
	public AppUnknownException(Throwable internalReason) {
		super("unknown_exception_" + internalReason);
		this.internalReason = internalReason;
	}
	public Throwable getInternalReason() {
		return internalReason;
	}
}
