package com.garnovan.core.lib.api.net;

public interface ICommunicator
{
	/** Sends the request and fills pack.r; failures are thrown as AppRuntimeException subclasses. */
	void doProcessRequest(CommonRequestPack pack);

	void setCredentials(String loginType, String username, String password);

	boolean hasSessionCookie();

	void dumpCommunicatonStats(String indent);
}
