package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for payment instruments listing.
 */
public class PaymentInstrumentsListAdapter extends BaseAdapter {

	/**
	 * Listener to handle actions in adapter.
	 */
	public static interface AdapterListener {

		/** Triggered when popup selection button pressed. */
		public void popupButtonPressed(int i, LocalPaymentInstrumentInfo t, View wholeListItemView);

	}

	//
	// Internals
	//
	private AdapterListener listener;
	/**
	 * Starts empty, not null. reload must not pass null, because getCount, getItem and getView use
	 * the list without a check.
	 */
	private List<LocalPaymentInstrumentInfo> data = new ArrayList<LocalPaymentInstrumentInfo>();
	/**
	 * -1 means no row is highlighted for the popup.
	 */
	private int popupPos = -1;

	/**
	 * Handler
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			implonClick(v);
		}
	};

	/**
	 * Constructor
	 */
	PaymentInstrumentsListAdapter(AdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Internal data.
	 */
	public List<LocalPaymentInstrumentInfo> getData() {
		// Returns the internal list itself. Changes made through it need notifyDataSetChanged to
		// show.
		return data;
	}

	void setPopupPos(int popupPos) {
		this.popupPos = popupPos;
		notifyDataSetChanged();
	}

	public void reload(List<LocalPaymentInstrumentInfo> data) {
		// The list is stored as given, not copied.
		this.data = data;
		notifyDataSetChanged();
	}

	//
	// BaseAdapter
	//

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public LocalPaymentInstrumentInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Create or reuse
		ViewHolder holder;
		if (convertView == null) {

			// Inflate
			convertView = LayoutInflater.from(TaxiCustomerApplication00.getApplication()).inflate(
					R.layout.screen_payment_instruments_list_item, null);
			holder = new ViewHolder(convertView);

			// Set holder and return view
			convertView.setTag(holder);

			// Set buttons handler
			holder.panelPopupButton.setTag(holder);
			// The listener is attached only when a row is inflated. The holder is the button tag,
			// so a click reads the holder's pos and info, which getView overwrites on every bind.
			holder.panelPopupButton.setOnClickListener(onClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Get data
		LocalPaymentInstrumentInfo paymentInstrument = data.get(position);

		// Setup buttons
		holder.info = paymentInstrument;
		// A recycled holder still holds the previous row's values until these are reassigned.
		holder.pos = position;

		// Fill-in data
		fillViewData(holder, convertView, paymentInstrument, position, popupPos);

		return convertView;
	}

	/**
	 * Called internally to fill in (re-fill) view data.
	 */
	public void fillViewData(ViewHolder holder, View view, LocalPaymentInstrumentInfo paymentInstrument,
			int position, int popupPos2) {
		
		// Logo / icon
		int iconRes = ViewHelperCommon.getIconForPaymentInstrument(paymentInstrument);
		holder.imageViewInstrumentType.setImageResource(iconRes);

		// Expires
		String expires;
		// A stamp of 0 or less shows no expiry text.
		if (paymentInstrument.expiresGMTStamp>0) {
			// Formatted as month and two-digit year, e.g. "07/26".
			expires = U.formatDateTimeInAppTz(paymentInstrument.expiresGMTStamp, "MM/yy");
		}
		else {
			expires = "";
		}

		// Name and expire info
		holder.textViewInstrumentName.setText(paymentInstrument.name);
		holder.textViewInstrumentExpireInfo.setText(expires);
		
		// Style / selection / tapping
		if (position==popupPos2) {

			// Highlight tapped
			view.setBackgroundResource(R.drawable.common_open_list_popup_button_bg1);

		}
		else {
			// The popup highlight above takes precedence over the green default background. The
			// default marker icon below is still shown either way.
			if (paymentInstrument.isDefault) {
				
				// Selected
				view.setBackgroundResource(R.drawable.common_list_item_bg_green_checked);
			}
			else {
				
				// Non-selcted
				view.setBackgroundResource(R.drawable.common_list_item_row_bgr);
			}
		}
		
		// Default instrument marker
		if (paymentInstrument.isDefault) {
			
			// Display icon
			holder.imageViewInstrumentSelected.setVisibility(View.VISIBLE);
		}
		else {
			
			// Hide icon
			holder.imageViewInstrumentSelected.setVisibility(View.GONE);
		}

	}

	/**
	 * Handle button pressed.
	 */
	private void implonClick(View v) {

		// Extract details
		ViewHolder holder = (ViewHolder) v.getTag();

		// Proxify
		listener.popupButtonPressed(holder.pos, holder.info, holder.wholeListItemView);
	}

	/**
	 * View holder.
	 */
	public static class ViewHolder {

		//
		// Dynamic section
		//

		// Just remember position
		public int pos;

		// Remember info data as we use single instance for tapping in standard list and single button handler,
		// so currently used instrument info data should be remembered for usage in popup.
		public LocalPaymentInstrumentInfo info;

		//
		// Static section
		//

		// Root view
		public View wholeListItemView;

		public ImageView imageViewInstrumentType;
		public TextView textViewInstrumentType;
		public TextView textViewInstrumentName;
		public TextView textViewInstrumentExpireInfo;
		public TextView textViewInstrumentAdded;
		public ImageView imageViewInstrumentSelected;

		public View panelPopupButton;

		public ViewHolder(View view) {
			this.wholeListItemView = view;

			textViewInstrumentName = (TextView) V.findById(view, R.id.textViewInstrumentName);
			textViewInstrumentType = (TextView) V.findById(view, R.id.textViewInstrumentType);
			textViewInstrumentExpireInfo = (TextView) V.findById(view, R.id.textViewInstrumentExpireInfo);
			textViewInstrumentAdded = (TextView) V.findById(view, R.id.textViewInstrumentAdded);
			imageViewInstrumentSelected = (ImageView) V.findById(view, R.id.imageViewInstrumentSelected);
			imageViewInstrumentType = (ImageView) V.findById(view, R.id.imageViewInstrumentType);
			panelPopupButton = V.findById(view, R.id.panelPopupButton);
		}

	}

	/**
	 * Returns the index of the first default instrument. It returns -2 for null data, -1 for an
	 * empty list and -3 when no entry is default.
	 */
	public int getDefaultInstrumentIndex() {
		if (data==null) return -2;
		else {
			if (data.size()==0) return -1;
			else {
				for (int i=0; i<data.size(); i++) {
					if (data.get(i).isDefault) {
						return i;
					}
				}
				return -3;
			}
		}
	}
	
}
