/*
 * Abstract unchecked base for the app's exceptions that keeps its own cause, which getCause
 * returns. throwRuntimeException always throws: app exceptions are rethrown unchanged and any
 * other throwable is wrapped in AppUnknownException.
 */
package com.garnovan.core.lib.api.exceptions;

public abstract class AppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	protected Throwable cause = null;
	protected AppRuntimeException(){
		
	}
	protected AppRuntimeException(String desc){
		super(desc);
	}
	protected AppRuntimeException(String desc, Throwable cause){
		super(desc);
		this.cause = cause;
	}
	@Override
	public Throwable getCause() {
		return cause;
	}
	public static void throwRuntimeException(Throwable x) throws AppRuntimeException{
		if (x instanceof AppRuntimeException){
			throw (AppRuntimeException)x;
		} else {
			throw new AppUnknownException(x);
		}
	}
}
