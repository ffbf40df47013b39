/*
 * Authorization failure that carries its reason in the message, plus a volatile
 * is_login_after_register flag that callers can set.
 */
package com.garnovan.core.lib.api.exceptions;

public class AppUnauthorizedException extends AppRuntimeException {
	private static final long serialVersionUID = 1L;
	public AppUnauthorizedException(String internalReason) {
		super("not_autorized" + internalReason);
	}
	public volatile boolean is_login_after_register;
}
