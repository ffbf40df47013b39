/*
 * The HTTP verbs a request can be sent with.
 */
package com.garnovan.core.lib.api.net;

public enum RequestMethod
{
	GET, POST, PUT, DELETE
}
