package com.garnovan.taxi.android.customer.ux1.ex_modules;

import android.app.Application;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;

import java.util.ArrayList;

/**
 * Loads the locally installed external modules at start-up and installs newer ones requested by
 * the server. A getter returns null when no module of that kind is loaded.
 */
public interface IExModulesManager
{
	void init(Application app);

	void setSingletonsHolder(SingletonsHolder holder);

	ILocSourceProvider getExLocSourceProvider();

	IAddressLocResolveProvider getExAddressLocResolveProvider();

	void processLoadExModuleServerRequests(ArrayList<ExModuleServerReq> list);
}
