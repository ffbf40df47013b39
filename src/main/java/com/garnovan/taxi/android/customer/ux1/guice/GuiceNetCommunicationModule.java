/*
 * Wires network access: a single-thread ticker, the client login type, a communicator from
 * UIConfigData's factory, a route generator over that communicator, and a config provider reached
 * through ConfigProviderProxy. ServiceProxy is assembled from the communicator and the config
 * provider and also answers ServiceProxyMain requests.
 */
package com.garnovan.taxi.android.customer.ux1.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api.IRouteGenerator;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.s2dm.S2DMLoginType;
import com.garnovan.core.lib.api.ticker.ITicker;
import com.garnovan.core.lib.api_impl.IPAddressResolver;
import com.garnovan.core.lib.api_impl.geo.xroutegenerator.XRouteGenerator;
import com.garnovan.core.lib.api_impl.ticker.SingleThreadTicker;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.customer.core_impl.config.ConfigProviderProxy;
import com.garnovan.taxi.customer.core_impl.config.CustomerConfigProvider;
import com.garnovan.taxi.customer.core_impl.service_proxy.ServiceProxyMain;

public class GuiceNetCommunicationModule extends AbstractModule {

	public GuiceNetCommunicationModule() {

	}

	@Override
	protected void configure() {
		bind(ITicker.class).to(SingleThreadTicker.class).in(Scopes.SINGLETON);
		bind(S2DMLoginType.class).toInstance(S2DMLoginType.CLIENT);
	}

	@Provides
	@Singleton
	public ICommunicator getCommunicator(IConfigProvider configProvider) {
		return UIConfigData.communicatorFactory.createCommunicator();
	}

	@Provides
	@Singleton
	public IRouteGenerator getRouteGenerator(ICommunicator comm) {
		return new XRouteGenerator(comm);
	}

	@Provides
	@Singleton
	public IPAddressResolver getIPAddressResolver() {
		// Server name and port are read from DevConstants when the singleton is first built.
		return new IPAddressResolver(DevConstants.env_server_name, DevConstants.env_server_port);
	}

	@Provides
	@Singleton
	public IConfigProvider getConfigProvider(IPAddressResolver ipres) {
		IConfigProvider res = new CustomerConfigProvider();
		res.setIpResolver(ipres);

		// The concrete provider is installed into the process-wide ConfigProviderProxy and the
		// proxy is returned, so every injected IConfigProvider call goes through the proxy to this
		// CustomerConfigProvider.
		ConfigProviderProxy proxy = ConfigProviderProxy.getInstance();
		proxy.installConfigProvider(res);

		return proxy;
	}


	@Provides
	@Singleton
	public ServiceProxy getServiceProxy(ICommunicator comm, IConfigProvider configProvider) {
		ServiceProxy res = new ServiceProxy();
		res.setComm(comm);
		res.setConfigProvider(configProvider);

		return res;
	}

	/**
	 * Requests for ServiceProxyMain are answered with the single ServiceProxy.
	 */
	@Provides
	public ServiceProxyMain getServiceProxyMain(ServiceProxy serviceProxy) {
		return serviceProxy;
	}
}
