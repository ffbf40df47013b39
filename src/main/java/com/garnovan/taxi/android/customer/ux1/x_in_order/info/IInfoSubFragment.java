/*
 * Page contract for the info pager; its view tag carries map centre and zoom hints.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

import com.garnovan.taxi.android.lib.ui.IFragment;

public interface IInfoSubFragment extends IFragment {

	boolean isSameView(Object viewTag);
	Object getViewTag();
	int getSubfragmentType();
	
} /* IInfoSubFragment */
