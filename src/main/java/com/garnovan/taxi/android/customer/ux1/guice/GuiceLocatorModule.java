/*
 * Chooses the location source and address resolver implementations: each provider first asks the
 * application's exModulesManager for a replacement and falls back to the built-in implementation
 * when that returns null. Both results are singletons, so the choice is made once per injector.
 */
package com.garnovan.taxi.android.customer.ux1.guice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.lib.locator_v2.impl.LocSourceProviderImpl;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;
import com.garnovan.taxi.android.lib.resolver_v2.impl.AddressLocResolveProviderImpl;

public class GuiceLocatorModule extends AbstractModule {

	public GuiceLocatorModule() {

	}

	@Override
	protected void configure() {

	}

	@Provides
	@Singleton
	public ILocSourceProvider getLocSourceBeanProvider(Context context) {
		ILocSourceProvider res = TaxiCustomerApplication00.exModulesManager.getExLocSourceProvider();
		if (res == null) {
			 res = new LocSourceProviderImpl();
		}
		// The location provider is initialised with the application and its handler whichever
		// implementation was picked; the address resolver provider below makes no such init call.
		res.init(OmgApplication.getApplication(), OmgApplication.getHandler());
		return res;
	}

	@Provides
	@Singleton
	public IAddressLocResolveProvider getAddressLocResolveProvider(Context context) {
		IAddressLocResolveProvider res = TaxiCustomerApplication00.exModulesManager.getExAddressLocResolveProvider();
		if (res == null) {
			res = new AddressLocResolveProviderImpl();
		}
		return res;
	}

}
