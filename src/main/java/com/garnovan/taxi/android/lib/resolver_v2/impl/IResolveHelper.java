package com.garnovan.taxi.android.lib.resolver_v2.impl;

/**
 * One resolve strategy; fills in the given bean synchronously.
 */
public interface IResolveHelper {

	void resolveLab(LocAddressBeanImpl lab);
}
