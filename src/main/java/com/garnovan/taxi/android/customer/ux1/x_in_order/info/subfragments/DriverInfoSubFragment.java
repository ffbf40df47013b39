/*
 * Shows the assigned driver's name, car registration number, average rating, e-payment icon and
 * photo in the in-order info panel, reading them from the shared model on each refresh. createView
 * finds the child views and installs one click listener. refresh must run after createView,
 * because both update methods use those views. Clicks on the panel or the photo both go to the
 * parent screen's driver-info action, and the nested factory builds instances with the driver-info
 * layout.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.info.subfragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoSubFragment;
import com.garnovan.taxi.android.customer.ux1.x_in_order.info.IInfoSubFragmentFactory;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class DriverInfoSubFragment extends AbstractInfoSubFragment {
	
	private final InOrderScreen parentScreen;
	
	public DriverInfoSubFragment(SingletonsHolder singletonsHolder, int layoutId, InOrderScreen parentScreen) {
		super(singletonsHolder, layoutId);
		this.parentScreen = parentScreen;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() { public void onClick(View v) { implonClick(v); } };  
	
	private ImageView imageViewDriverPicture;
	private RatingBar driverRating;
	private View progressBarDriverPicture;

	/**
	 * Last picture URL sent to the image fetcher; it starts non-null so a first refresh with a
	 * null URL still calls the fetcher, which then shows the no-image drawable.
	 */
	private String lastLoadUrl = "asdf";

	/**
	 * Field initializers run after the superclass constructor, so singletonsHolder is already set
	 * here.
	 */
	private final IDialogManager dialogManager = singletonsHolder.dialogManager;
	
	@Override protected void createView() {
    	super.createView();
    	
    	view.setOnClickListener(onClickListener);
    	
    	imageViewDriverPicture = (ImageView)view.findViewById(R.id.imageViewDriverPicture);
    	driverRating = (RatingBar)view.findViewById(R.id.ratingDriver);
    	progressBarDriverPicture = view.findViewById(R.id.progressBarDriverPicture);
    	
    	imageViewDriverPicture.setOnClickListener(onClickListener);
    	
    	ViewGroup.LayoutParams lp = driverRating.getLayoutParams();
    	// Sizes the rating bar to the minimum height of the rating icon drawable.
    	lp.height = U.deprecated_getDrawable(ctx, R.drawable.rating_icon_pancake_1).getMinimumHeight();
    	driverRating.setLayoutParams(lp);
	}
	
    /**
     * Refreshes text and rating first, then the picture; both read the model again on each call.
     */
    @Override public void refresh() {
    	super.refresh();
    	
    	updateDriverDetails();
		updateDriverPicture();
    }
    
    private void updateDriverDetails() {
    	// The e-payment icon's visibility follows a developer flag; its image is chosen further
    	// down from whether the driver can take e-payment.
    	if (!DevConstants.hideEpaymentStatusIcon) {
  			((ImageView)view.findViewById(R.id.imageViewEpaymentAccepted)).setVisibility(View.VISIBLE);
  		} else {
  			((ImageView)view.findViewById(R.id.imageViewEpaymentAccepted)).setVisibility(View.GONE);
  		}

    	LocalOrderServerInfo localOrderServerInfo = model.getLocalOrderServerInfo();
    	LocalDriverInfo localDriverInfo = model.getLocalOrderServerInfo().getLocalDriverInfo(); 
    	
    	// Defaults shown when no driver is assigned yet: empty name and number, zero stars.
    	String driverName = "";
    	float driverRatingValue = 0;
    	String carRegistrationNumber = "";
    	
		if (localDriverInfo != null) {
			driverName = localDriverInfo.getDriverName();
			carRegistrationNumber = localOrderServerInfo.getCarRegistrationNumber();
			
			driverRatingValue = localDriverInfo.getAverageRating();
			
			if (driverName == null) driverName = "";
			if (carRegistrationNumber == null) carRegistrationNumber = "";
			
			// A negative average, e.g. -1, is shown as 2.5 stars instead of an empty bar.
			if ( driverRatingValue<0 ) {
				driverRatingValue = 2.5f;
			}
		}

    	((TextView)view.findViewById(R.id.txtDriverName)).setText(driverName);
  		((TextView)view.findViewById(R.id.txtDriverNameCarNumber)).setText(carRegistrationNumber);
		driverRating.setRating(driverRatingValue);

		// EPAYMENT notification
		if (model.getLocalOrderServerInfo().driverCanUseEpayment()) {
			((ImageView)view.findViewById(R.id.imageViewEpaymentAccepted)).setImageResource(R.drawable.icon_driver_info_epayment_accepted);
		} else {
			((ImageView)view.findViewById(R.id.imageViewEpaymentAccepted)).setImageResource(R.drawable.icon_driver_info_epayment_not_accepted);
		}
    }
    
	private void updateDriverPicture() {       
       String url = null;
       if (model.getLocalOrderServerInfo()!=null) {
    	   url = model.getLocalOrderServerInfo().getDriverPictureUrl();
       }
       
       // Skips reloading when the URL is unchanged, including two null URLs in a row; e.g. the
       // same URL on every refresh loads the picture once.
       if (lastLoadUrl==null && url==null) return;
       if (lastLoadUrl!=null && lastLoadUrl.equals(url)) return;
       lastLoadUrl = url;
		 
       singletonsHolder.imageFetcher.load150pxImage(url, imageViewDriverPicture, 
  				R.drawable.icon_profile_noimage,
  				R.drawable.icon_profile_noimage, 
  				progressBarDriverPicture);
    }

	private void implonClick(View v) {
		// The panel and the picture lead to the same action; any other view is ignored.
		if (v==view) {
			L.warn("[screen_in_order] action - show_driver_info");
			parentScreen.onShowOrderDriverInfo(v);
		} else if (v==imageViewDriverPicture) {
			L.warn("[screen_in_order] action - show_driver_info");
			parentScreen.onShowOrderDriverInfo(v);
		}
	}
	
    @Override public int getSubfragmentType() {
    	return Constants.PANCAKE_SUBFRAGMENT_TYPE_DRIVER_INFO;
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
            return new DriverInfoSubFragment(singletonsHolder, R.layout.pancake__common_driver_info, parentScreen);
        }   
    }

}
