package com.garnovan.taxi.android.lib.resolver_v2;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;

/**
 * Called on the resolve thread when a request is resolved, or dropped for a newer one.
 */
public interface IAddressLocResolveListener {

	void onResolveDone(ResolveLocAddressRequest request, LocAddressBean result);
}
