/*
 * Interface for a message connection service that takes a context, an endpoint config and an
 * IS2DMMessageHandler, and offers connect, disconnect and send.
 */
package com.garnovan.core.lib.api.s2dm;

import com.garnovan.core.lib.api.IConfigProvider;

/** 
 * interface for S2DM service implementation
 */
public interface S2DMService {


	public void init(Object context);

	public void setEndPointConfig(IConfigProvider config);

	public void setListener(IS2DMMessageHandler m);

	public void s2dm_connect(String reason);

	public void s2dm_disconnect();

	public void sendMessage(String msg);

}
