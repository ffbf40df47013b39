/*
 * Lazily created process-wide singleton that forwards every IConfigProvider call to whichever
 * provider was last installed, so callers can keep one fixed object while the real provider is
 * replaced. installConfigProvider must run before any other method: until then provider is null
 * and each forwarding call throws NullPointerException.
 */
package com.garnovan.taxi.customer.core_impl.config;

import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api_impl.IPAddressResolver;

public class ConfigProviderProxy implements IConfigProvider{

    private static ConfigProviderProxy instance;
    private IConfigProvider provider;

    /**
     * synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized ConfigProviderProxy getInstance(){
        if (instance == null){
            instance = new ConfigProviderProxy();
        }
        return instance;
    }

    public synchronized void installConfigProvider(IConfigProvider configProvder){
        // Replaces any earlier delegate; every later forwarded call goes to this one.
        this.provider = configProvder;
    }

    @Override
    public void setIpResolver(IPAddressResolver ipResolver) {
        provider.setIpResolver(ipResolver);
    }

    @Override
    public String getConfigServerName() {
        return provider.getConfigServerName();
    }

    @Override
    public String getConfigResolvedIP() {
        return provider.getConfigResolvedIP();
    }

    @Override
    public String getImageHostBaseAddres() {
        return provider.getImageHostBaseAddres();
    }

    @Override
    public String getResourcesBaseUrl() {
        return provider.getResourcesBaseUrl();
    }

    @Override
    public int getS2DMServicePort() {
        return provider.getS2DMServicePort();
    }

    @Override
    public String getS2DMServiceHost() {
        return provider.getS2DMServiceHost();
    }

    @Override
    public String getApiBase() {
        return provider.getApiBase();
    }
}
