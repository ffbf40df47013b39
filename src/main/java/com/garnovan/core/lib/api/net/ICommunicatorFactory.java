/*
 * Creates the ICommunicator instances that send CommonRequestPack requests.
 */
package com.garnovan.core.lib.api.net;

public interface ICommunicatorFactory
{
	ICommunicator createCommunicator();
}
