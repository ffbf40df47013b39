/*
 * Supplies one shared Model instance to the Guice injector; the provider is singleton-scoped, so
 * every injection point receives the same object.
 */
package com.garnovan.taxi.android.customer.ux1.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.garnovan.taxi.android.customer.ux1.model.Model;

public class GuiceCustomerModelModule extends AbstractModule {

	@Override
	protected void configure() {

	}
	
	@Provides
	@Singleton
	public Model getModel() {
		return new Model();
	}
	
}
