/*
 * Fluent info-fragment contract: setting visible states and page factories returns the same
 * fragment.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

import com.garnovan.taxi.android.lib.ui.IFragment;

public interface IInfoFragment extends IFragment {

	IInfoFragment setVisibleStates(String ... states);
	IInfoFragment init(IInfoSubFragmentFactory ... facries);
	
}
