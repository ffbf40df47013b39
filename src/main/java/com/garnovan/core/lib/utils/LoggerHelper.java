/*
 * Logging back end that L forwards each call to; L.installHelper swaps it.
 */
package com.garnovan.core.lib.utils;

public interface LoggerHelper
{
	void log(String msg);

	void log(String msg, Throwable x);

	void warn(String msg);

	void warn(String msg, Throwable x);

	void registerThread(String name);
}
