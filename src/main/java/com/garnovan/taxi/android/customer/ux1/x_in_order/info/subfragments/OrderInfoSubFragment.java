/*
 * Shows the order's pickup and destination addresses, fixed price and route distance in the
 * in-order info panel, and sends taps on it to the parent screen's service-info action. showView
 * fills every field from the shared model. refresh only retries the distance, which stays 'N/A'
 * until the model has a route and is then written once. The nested factory builds instances with
 * the order-details layout.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info.subfragments;

import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoSubFragment;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoSubFragmentFactory;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class OrderInfoSubFragment extends AbstractInfoSubFragment {
		
	public OrderInfoSubFragment(SingletonsHolder singletonsHolder, int layoutId, InOrderScreen parentScreen) {
		super(singletonsHolder, layoutId);
		this.parentScreen = parentScreen;
	}
	
	private final InOrderScreen parentScreen;

	private View.OnClickListener onClickListener = new View.OnClickListener() { public void onClick(View v) { implonClick(v); } };  

	/**
	 * True once a route distance has been written; showView resets it so each showing writes the
	 * distance anew.
	 */
	public boolean isRouteDistanceDisplyed;
	
    @Override protected void createView() {
    	super.createView();
    	
    	view.setOnClickListener(onClickListener);
	}
    
    @Override public void showView() {
    	super.showView();
    	
    	// Resetting the flag and text before showDistance means a showing with no route yet leaves
    	// 'N/A' in place.
    	isRouteDistanceDisplyed = false;
    	((TextView)view.findViewById(R.id.txtInfoOrderDistance)).setText("N/A");
    	updateFixedPrice();
    	
    	fillFromToFields();
    	showDistance();
    }
    	
    @Override public void refresh() {
    	super.refresh();
    	
    	showDistance();
    }
    
    private void fillFromToFields() {
    	String addrTxt = model.getLocalOrderServerInfo().getAddressFrom();
    	String addrTxtTo = model.getLocalOrderServerInfo().getAddressTo();
    	
    	// Null or blank addresses, e.g. "  ", are shown as 'N/A'.
    	if (addrTxt == null || addrTxt.trim().equals("")) { addrTxt = "N/A"; } 
    	if (addrTxtTo == null || addrTxtTo.trim().equals("")) { addrTxtTo = "N/A"; }
    	
    	((TextView)view.findViewById(R.id.txtInfoOrderFrom)).setText(addrTxt);
    	((TextView)view.findViewById(R.id.txtInfoOrderTo)).setText(addrTxtTo);
    }
    
    private void updateFixedPrice() {
    	long fixedPrice = model.getLocalOrderServerInfo().getOrderFixedPrice();
    	TextView fixedPriceTextView = (TextView) V.findById(view, R.id.textViewFixedPrice);
    	// A price of zero or below hides the field; e.g. 0 means no fixed price is shown.
    	if (fixedPrice > 0) {
    		fixedPriceTextView.setText(U.formatCurrencyText(fixedPrice));
    		fixedPriceTextView.setVisibility(View.VISIBLE);
    	} else {
    		fixedPriceTextView.setVisibility(View.GONE);
    	}
    }
    
    private void showDistance() {
    	// Once a distance is written, later refreshes do nothing, so a route that changes
    	// afterwards is not shown until the next showView.
    	if (isRouteDistanceDisplyed) return;
    	
    	if (model.getLocalOrderServerInfo().getRoute() != null) {
			// Distance value followed by the kilometre abbreviation from resources.
			String str = model.getLocalOrderServerInfo().getRoute().getDistance() + U.ygetString(R.string.common_abbreviation_distance_kilometers);
			((TextView)view.findViewById(R.id.txtInfoOrderDistance)).setText(str);
			isRouteDistanceDisplyed = true;
		}
		
    }
    
    private void implonClick(View v) {
    	// Only taps on the panel itself trigger the action.
    	if (v==view) {
    		L.warn("[screen_in_order] action - show__service_info");
			parentScreen.onShowServiceInfo(v);
		}
	}
    
    @Override public int getSubfragmentType() {
    	return Constants.PANCAKE_SUBFRAGMENT_TYPE_ORDER_INFO;
    }
    
    public static class Factory implements IInfoSubFragmentFactory {
    	private final SingletonsHolder singletonsHolder;
    	private final InOrderScreen parentScreen;
    	
    	public Factory(SingletonsHolder singletonsHolder, InOrderScreen parentScreen) {
    		this.singletonsHolder = singletonsHolder;
    		this.parentScreen = parentScreen;
    	}

    	@Override
        public IInfoSubFragment create() {
            return new OrderInfoSubFragment(singletonsHolder, R.layout.pancake__common_order_details, parentScreen);
        }   
    }
}
