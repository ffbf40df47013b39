/*
 * Supplies the server addresses the app uses: config server name and resolved IP, API, image and
 * resource bases, and S2DM host and port.
 */
package com.garnovan.core.lib.api;

import com.garnovan.core.lib.api_impl.IPAddressResolver;

public interface IConfigProvider
{
	void setIpResolver(IPAddressResolver ipResolver);

	String getConfigServerName();

	String getConfigResolvedIP();

	String getApiBase();

	String getImageHostBaseAddres();

	String getResourcesBaseUrl();

	String getS2DMServiceHost();

	int getS2DMServicePort();
}
