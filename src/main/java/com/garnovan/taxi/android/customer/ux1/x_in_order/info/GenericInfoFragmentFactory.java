/*
 * Builds the info fragment for three in-order states. Each builder differs only in the state
 * string given to setVisibleStates. Each gets the same two pages, driver info first and order info
 * second, which is the pager order. Every builder follows the same sequence: construct, set
 * visible states, install page factories, then attach the host, so the fragment is fully
 * configured before it gets a host.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info;

import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.subfragments.DriverInfoSubFragment;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.subfragments.OrderInfoSubFragment;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class GenericInfoFragmentFactory {

	public static IInfoFragment createDrivingToClientInfoFragment(SingletonsHolder singletonsHolder, ViewGroup host, InOrderScreen inOrderScreen) {
		IInfoFragment ret;
		
		ret = new GenericInfoFragment(singletonsHolder);
		ret.setVisibleStates("TAXI_ORDER_DRIVING_TO_CLIENT");
		// Factory order sets page order: driver info is page 0 and order info is page 1. Both
		// factories share the same screen and holder.
		ret.init(
				new DriverInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
				,new OrderInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
				);
		ret.setHost(host);

		return ret ;
	}

	public static IInfoFragment createStartInfoFragment(
			SingletonsHolder singletonsHolder, ViewGroup host, InOrderScreen inOrderScreen) {
		IInfoFragment ret;
		
		ret = new GenericInfoFragment(singletonsHolder);
		ret.setVisibleStates("TAXI_ORDER_ON_START");
		ret.init(
				new DriverInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
				,new OrderInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
			);
		ret.setHost(host);

		return ret ;
	}
	
	public static IInfoFragment createTravellingInfoFragment(SingletonsHolder singletonsHolder,
			ViewGroup host, InOrderScreen inOrderScreen) {
		IInfoFragment ret;
		
		ret = new GenericInfoFragment(singletonsHolder);
		ret.setVisibleStates("TAXI_ORDER_TRAVELLING");
		ret.init(
				new DriverInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
				,new OrderInfoSubFragment.Factory(singletonsHolder, inOrderScreen)
			);
		ret.setHost(host);

		return ret ;
	}	

}
