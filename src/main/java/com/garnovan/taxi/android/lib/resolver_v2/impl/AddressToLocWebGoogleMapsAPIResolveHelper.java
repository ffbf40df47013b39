package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.LocAddressBean;

/**
 * Keeps one resolve mode per instance, direct or proxy. The mode chosen by a fallback stays in
 * force for later calls.
 */
class AddressToLocWebGoogleMapsAPIResolveHelper implements IResolveHelper {

	// true -> use proxy
	// false -> use direct connection.
	// Becomes true when the direct connection fails with status -22.
	// Becomes false again (and connects directly) when the proxy
	// connection fails.
	private boolean isUsingProxy;
	private IResolveHelper helperDirect;
	private IResolveHelper helperProxy;

	AddressToLocWebGoogleMapsAPIResolveHelper() {
		helperDirect = new AddressToLocWebGoogleMapsAPIResolveHelperProxy(0);
		helperProxy = new AddressToLocWebGoogleMapsAPIResolveHelperProxy(1);
	}

	public IResolveHelper getCurrentHelper() {
		if (isUsingProxy) {
			return helperProxy;
		} else {
			return helperDirect;
		}
	}
	
	@Override
	public void resolveLab(LocAddressBeanImpl lab) {
		// 1st attempt - with current method
		LocAddressBeanImpl lab2 = new LocAddressBeanImpl(lab);
		getCurrentHelper().resolveLab(lab2);
		
		// try again and switch to other method, if first attempt had problems
		if ( (!isUsingProxy && lab2.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT) ||
			 (isUsingProxy && lab2.getResolveStatus() < 0)) {
			// At most one retry per call. If the second attempt also fails, the flipped mode still
			// stays for the next call.
			isUsingProxy = !isUsingProxy;
			lab2 = new LocAddressBeanImpl(lab);
			getCurrentHelper().resolveLab(lab2);
		}
		
		// Only the last attempt's copy is copied back, so a failed first attempt leaves nothing in
		// lab.
		lab.copyResolvedInfo(lab2);
		lab.allResultsTempList = lab2.allResultsTempList;
	}
}
