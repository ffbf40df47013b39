package com.garnovan.taxi.android.lib.resolver_v2;

import com.garnovan.core.lib.IExModule;
import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;

/**
 * Address / location resolver, loadable as an external module.
 */
public interface IAddressLocResolveProvider extends IExModule {

	/**
	 * Returns the bean at once; it is filled in later and the listener is called when done.
	 */
	LocAddressBean asyncResolve(ResolveLocAddressRequest request, IAddressLocResolveListener listener);
}
