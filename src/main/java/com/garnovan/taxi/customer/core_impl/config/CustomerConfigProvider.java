/*
 * Builds server addresses for the customer app from an injected IPAddressResolver. The API, image
 * host and resources bases are http URLs over the resolver's current IP and port, while the S2DM
 * port comes from DevConstants. setIpResolver must be called before any getter, since each one
 * dereferences ipResolver.
 */
package com.garnovan.taxi.customer.core_impl.config;

import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api_impl.IPAddressResolver;
import com.garnovan.core.lib.utils.DevConstants;

public class CustomerConfigProvider implements IConfigProvider{

    private IPAddressResolver ipResolver;
    

    @Override
    public void setIpResolver(IPAddressResolver ipResolver) {
        this.ipResolver = ipResolver;
    }

    @Override
    public String getConfigServerName() {
        return ipResolver.getServerName();
    }

    @Override
    public String getConfigResolvedIP() {
        return ipResolver.getCachedResolvedIp();
    }

    @Override
    public String getApiBase() {
        // IP and port are read on every call, so a change in the resolver shows up in the next
        // URL; only this base ends with a slash.
        return "http://"+ipResolver.getIP()+":"+ipResolver.getPort()+"/EasyTaxi/api/";
    }

    @Override
    public String getImageHostBaseAddres() {
        return "http://"+ipResolver.getIP()+":"+ipResolver.getPort()+"/EasyTaxi";
    }

    @Override
    public String getResourcesBaseUrl() {
        return "http://"+ipResolver.getIP()+":"+ipResolver.getPort()+"/EasyTaxiResources";
    }

    @Override
    public String getS2DMServiceHost() {
        return ipResolver.getIP();
    }

    @Override
    public int getS2DMServicePort() {
        // The only value here that does not come from the resolver.
        return DevConstants.s2dmServicePort;
    }

}
