/*
 * Binds a list of LocalDriverInfo entries to ListView rows, reusing row views through a ViewHolder
 * that caches each row's child views. Each bound row shows the company, the driver name, a rating
 * with its vote count, the date the favourite status was set, and a photo loaded through the
 * shared image fetcher. Clicks on the photo panel or the popup button go to the AdapterListener
 * with the row's current position, driver and row view, which are read back from the holder stored
 * in the clicked view's tag. The owning screen pushes new data with reload and marks the row whose
 * popup is open with setPopupPos, and both calls redraw the list.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavDriversListAdapter extends BaseAdapter {

	/**
	 * Callbacks for the two clickable areas of a row; the position and driver passed are the ones
	 * most recently bound to that row.
	 */
	public static interface AdapterListener {	
		public void onClickOnDriverPhoto(int pos, LocalDriverInfo driverInfo, View wholeListItemView);
		public void popupButtonPressed(int pos, LocalDriverInfo driverInfo, View wholeListItemView);
	}
	
	private LayoutInflater inflater;
	private SingletonsHolder singletonsHolder;
	private AdapterListener listener;
	
	private List<LocalDriverInfo> listData = new ArrayList<LocalDriverInfo>();
	/**
	 * Position of the row drawn with the open-popup background; -1 matches no position, so no row
	 * is highlighted.
	 */
	private int popupPos = -1; 

	FavDriversListAdapter(SingletonsHolder singletonsHolder, AdapterListener listener) {
		this.singletonsHolder = singletonsHolder;
		this.listener = listener;
		inflater = LayoutInflater.from(this.singletonsHolder.activityContext);
	}

	void setPopupPos(int popupPos) {
		this.popupPos = popupPos;
		notifyDataSetChanged();
	}
	
	void reload(LocalDriverInfo[] values) {
		// The array's items are copied into a new list, so later writes to the caller's array do
		// not change what the adapter shows.
		this.listData = new ArrayList<LocalDriverInfo>(Arrays.asList(values));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public LocalDriverInfo getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it is not tied to a driver and changes when reload
		// reorders the data.
		return position;
	}

	@Override
	public View getView(int position, View reuseableView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// Listeners and holder tags are attached only when a row is inflated; recycled rows keep
		// them, and only the bound data below changes.
		if (reuseableView == null) {
			reuseableView = inflater.inflate(R.layout.beloved_drivers_list_item, null);
			viewHolder = new ViewHolder(reuseableView);
			reuseableView.setTag(viewHolder);
			// The holder also goes on both clickable panels, so implonClick can find the row's
			// data from the clicked child alone.
			viewHolder.panelDriverPhoto.setTag(viewHolder);
			viewHolder.panelDriverPhoto.setOnClickListener(onClickListener);
			viewHolder.panelPopupButton.setTag(viewHolder);
			viewHolder.panelPopupButton.setOnClickListener(onClickListener);
		} else {
			viewHolder = (ViewHolder) reuseableView.getTag();
		}

		final LocalDriverInfo info = listData.get(position);
		// pos and info must be rewritten on every bind, because a recycled row may previously have
		// shown another driver.
		viewHolder.info = info;
		viewHolder.pos = position;
		
		// highlight the row whose popup is open
		if (position == popupPos) {
			reuseableView.setBackgroundResource(R.drawable.common_open_list_popup_button_bg1);
		} else {
			// The normal background has to be set again because a recycled view may still carry
			// the highlight from another position.
			reuseableView.setBackgroundResource(R.drawable.common_list_item_row_bgr);
		}

		final String url = U.getDrivePhotoAbsoluteURL(info);
		
		singletonsHolder.imageFetcher.load150pxImage(url, viewHolder.imageViewDriverPicture, R.drawable.icon_profile_noimage, R.drawable.icon_profile_noimage, viewHolder.progressBarDriverPicture);
		
		float rating = info.getAverageRating();
		// The negated test also catches NaN, since NaN >= 0 is false; a rating of -1 or NaN is
		// drawn as 0 stars.
		if (!(rating >= 0)) {
			rating = 0;
		}

		// Concatenating with the empty string always yields a String, even when the getter returns
		// null, which then shows as the text null.
		String driverName = "" + info.getDriverName();

		String votesString = "" + info.getVotesCount();
		votesString = ViewHelperCommon.formatTwoComponentString(votesString, R.string.common_label__votes);
		// For example, a vote count of 12 is first combined with the votes label by
		// formatTwoComponentString and then wrapped in parentheses.
		votesString = "(" + votesString + ")";

		// The time the driver got the favourite status is rendered in the app's time zone as
		// day.month.year.
		String myDateStr = U.formatDateTimeInAppTz(info.getFavouriteStatusTimeGMT(), "dd.MM.yyyy");
		
		String eventDateString = ViewHelperCommon.formatTwoComponentString(R.string.common_label__added, myDateStr);
		
		viewHolder.textViewTaxiCompanyName.setText(""+info.getTaxiCompanyName());
		viewHolder.textViewDriverName.setText(driverName);
		viewHolder.textViewEventDate.setText(eventDateString);	
		viewHolder.textViewRatingVotesInfo.setText(votesString);
		viewHolder.ratingBarDriver.setRating(rating);

		ViewGroup.LayoutParams params = viewHolder.ratingBarDriver.getLayoutParams();
		// The rating bar is forced to the minimum height of the rating drawable on every bind.
		params.height = U.deprecated_getDrawable(TaxiCustomerApplication00.getContext(), R.drawable.rating_icon_pancake_0).getMinimumHeight();
		viewHolder.ratingBarDriver.setLayoutParams(params);

		return reuseableView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
	
	private void implonClick(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// The clicked view's id selects the callback; a click on any other view with this listener
		// does nothing.
		if (view.getId() == R.id.panelDriverPhoto) {
			listener.onClickOnDriverPhoto(viewHolder.pos, viewHolder.info, viewHolder.wholeListItemView);
		} else if (view.getId() == R.id.panelPopupButton) {
			listener.popupButtonPressed(viewHolder.pos, viewHolder.info, viewHolder.wholeListItemView);
		}
	}
	
	/**
	 * Holds the row's child views, found once at inflation, plus the position and driver last
	 * bound to the row.
	 */
	private static class ViewHolder {

		private int pos;
		private LocalDriverInfo info;
		private View wholeListItemView;
		
   	 	private TextView textViewTaxiCompanyName;
        private TextView textViewDriverName;
        private TextView textViewEventDate;
        private TextView textViewRatingVotesInfo;
        
        private View panelDriverPhoto;
        private View panelPopupButton;

    	private ImageView imageViewDriverPicture;
        private View progressBarDriverPicture;
        
        private RatingBar ratingBarDriver;

		public ViewHolder(View wholeListItemView) {
			this.wholeListItemView = wholeListItemView;
			
			textViewTaxiCompanyName = (TextView) V.findById(wholeListItemView, R.id.textViewTaxiCompanyName);
			textViewDriverName = (TextView) V.findById(wholeListItemView, R.id.textViewDriverName);
			textViewEventDate = (TextView) V.findById(wholeListItemView, R.id.textViewEventDate);
			textViewRatingVotesInfo =(TextView) V.findById(wholeListItemView, R.id.textViewRatingVotesInfo);
	        panelDriverPhoto = V.findById(wholeListItemView, R.id.panelDriverPhoto);
	        ratingBarDriver = (RatingBar) V.findById(wholeListItemView, R.id.ratingBarDriver);
	    	imageViewDriverPicture = (ImageView) V.findById(wholeListItemView, R.id.imageViewDriverPicture);
	        progressBarDriverPicture = V.findById(wholeListItemView, R.id.progressBarDriverPicture);
	        panelPopupButton = V.findById(wholeListItemView, R.id.panelPopupButton);
		}
	}

}
