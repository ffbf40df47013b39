/*
 * Base for the in-order info panels: it takes the activity context, layout and shared model from
 * the singletons holder, builds its view lazily and attaches it to whatever host it is given.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info.subfragments;

import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoSubFragment;
import com.garnovan.taxi.android.lib.ui.BaseFragment;

abstract class AbstractInfoSubFragment extends BaseFragment implements IInfoSubFragment {
	
	protected SingletonsHolder singletonsHolder;
	protected Model model;
	
	public AbstractInfoSubFragment(SingletonsHolder singletonsHolder, int layoutId) {
		super(singletonsHolder.activityContext, layoutId);
		this.singletonsHolder = singletonsHolder;
		this.model = this.singletonsHolder.model;
	}
	
	@Override
	public void setHost(ViewGroup host) {
		super.setHost(host);
		if (view == null) {
			createView();
		}
		if (view.getParent() == null) {
			host.addView(view);
		}
    }
	
	@Override public Object getViewTag() { 
    	if (view==null) throw new RuntimeException("(view == null) in getViewTag()");
    	return view.getTag();
    }
	
	@Override public boolean isSameView(Object t) { 
    	return t == view;
    }
	  
}
