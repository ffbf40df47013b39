/*
 * Shows a mixed history list in an Android list view, where each entry carries either a trip
 * record or a money transaction. reload swaps in the backing list and asks the view to redraw.
 * getView then picks one of two row layouts by checking whether the entry's trip is non-null, and
 * getItemViewType reports the same split, so a recycled row always comes back with the layout it
 * was built with. Each row builder keeps its view lookups in a holder stored in the row's tag and
 * resets texts, icons and visibility on every bind, so values from a recycled row are overwritten.
 * Image loading goes through the shared image fetcher, and taps on a driver photo are forwarded to
 * the listener given at construction.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTransactionInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryItem;

import java.util.ArrayList;
import java.util.List;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class HistoryScreenListAdapter extends BaseAdapter {

	/**
	 * Implemented by the owning screen; it is only wired to rows whose trip has driver info, and
	 * only when a non-null listener was passed to the constructor.
	 */
	public static interface HistoryScreenListAdapterListener {
		/**
		 * This method will be called when user will click on the driver's photo on the history screen.
		 *
		 * @param driverInfoBean
		 */
		public abstract void onClickOnDriverPhoto(LocalDriverInfo driverInfoBean);
	}

	/**
	 * Created once from the holder's activity context and reused for every inflation.
	 */
	private LayoutInflater inflater;
	private SingletonsHolder singletonsHolder;
	private HistoryScreenListAdapterListener adapterListener;
	/**
	 * Starts empty so the list view can query the adapter before the first reload.
	 */
	private List<LocalUnifiedHistoryItem> listData = new ArrayList<LocalUnifiedHistoryItem>();

	/**
	 * The listener may be null; in that case no photo click handler is ever attached.
	 */
	public HistoryScreenListAdapter(SingletonsHolder singletonsHolder, HistoryScreenListAdapterListener adapterListener) {
		this.singletonsHolder = singletonsHolder;
		this.adapterListener = adapterListener;
		this.inflater = LayoutInflater.from(this.singletonsHolder.activityContext);
	}

	/**
	 * The given list is kept by reference, not copied, and must not be null because getCount calls
	 * size() on it.
	 */
	public void reload(List<LocalUnifiedHistoryItem> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	/**
	 * Returns 0 for trip rows and 1 for transaction rows. This must follow the same test as
	 * getView and stay below getViewTypeCount, or the list view could hand a row of the wrong
	 * layout to a builder.
	 */
	@Override
	public int getItemViewType(int position) {
		return (listData.get(position).tripHistory != null) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public LocalUnifiedHistoryItem getItem(int position) {
		return listData.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable across reloads.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (listData.get(position).tripHistory != null) {
			return getViewForTripHistoryItem(position, convertView, parent);
		} else {
			return getViewForTransactionItem(position, convertView, parent);
		}
	}

	/**
	 * Caches the child views of a trip row so that rebinding a recycled row skips the lookups.
	 */
	private static class ViewHolderTrip {
		private View panelDriverPhoto;
		private TextView textViewTitle;
		private TextView textViewPrice;
		private TextView textViewDateTime;
		private TextView textViewStartAddress;
		private ImageView imageViewBelovedStatus;
		private ImageView imageViewDriverPicture;
		private ImageView imageViewRatingBarWarning;
		private ImageView imageViewNonCompletedIndicator; // show semaphore for uncompleted orders
		private View progressBarDriverPicture;
		private ImageView imageViewPayedFromTaxistarsAccount;
		private ImageView imageViewPayedFromDefPaymentInstrument;
		private ImageView imageViewPayedPayedCash;

		private ViewHolderTrip(View view) {

			panelDriverPhoto = V.findById(view, R.id.panelDriverPhoto);
			textViewTitle = (TextView) V.findById(view, R.id.textViewTitle);
			textViewPrice = (TextView) V.findById(view, R.id.textViewPrice);
			textViewDateTime = (TextView) V.findById(view, R.id.textViewDateTime);
			textViewStartAddress = (TextView) V.findById(view, R.id.textViewStartAddress);
			imageViewBelovedStatus = (ImageView) V.findById(view, R.id.imageViewBelovedStatus);
			imageViewDriverPicture = (ImageView) V.findById(view, R.id.imageViewDriverPicture);
			imageViewRatingBarWarning = (ImageView) V.findById(view, R.id.imageViewRatingBarWarning);
			imageViewNonCompletedIndicator = (ImageView) V.findById(view, R.id.imageViewNonCompletedIndicator);
			progressBarDriverPicture = V.findById(view, R.id.progressBarDriverPicture);

			imageViewPayedFromTaxistarsAccount = (ImageView) V.findById(view, R.id.imageViewPayedFromTaxistarsAccount);
			imageViewPayedFromDefPaymentInstrument = (ImageView) V.findById(view, R.id.imageViewPayedFromDefPaymentInstrument);
			imageViewPayedPayedCash = (ImageView) V.findById(view, R.id.imageViewPayedPayedCash);

			// The side offset panels are made visible once at inflation and are not touched again
			// on rebinds.
			View leftOffsetPanel = V.findById(view, R.id.panelLeftOffset);
			View rightOffsetPanel = V.findById(view, R.id.panelRightOffset);
			leftOffsetPanel.setVisibility(View.VISIBLE);
			rightOffsetPanel.setVisibility(View.VISIBLE);

		}
	}

	private View getViewForTripHistoryItem(int position, View convertView, ViewGroup parent) {

		View resultView = null;

		ViewHolderTrip viewHolderTrip;
		// Inflates a fresh row only when no recycled view is offered; otherwise the holder is read
		// back from the tag set here.
		if (convertView == null) {
			resultView = inflater.inflate(R.layout.screen_history__trip_list_item, parent, false);
			viewHolderTrip = new ViewHolderTrip(resultView);
			resultView.setTag(viewHolderTrip);
			viewHolderTrip.panelDriverPhoto.setTag(viewHolderTrip);
		} else {
			// The cast holds because the view type split guarantees that convertView was built by
			// this method.
			viewHolderTrip = (ViewHolderTrip) convertView.getTag();
			resultView = convertView;
		}

		// Not null here, since getView routes only entries with a trip to this method.
		final LocalTripHistoryInfo tripHistoryItem = listData.get(position).tripHistory;
		final LocalDriverInfo driverInfoBean = tripHistoryItem.getDriverInfoBean();

		String dateTime = tripHistoryItem.getDateTime();
		String address = tripHistoryItem.getStartAddress();

		// A null or any other status compares false, so such trips count as not completed and show
		// the indicator set further down.
		boolean completed = "COMPLETED".equals(tripHistoryItem.getOrderStatus());

		// Defaults to an empty string so a recycled row drops the previous trip's price when this
		// trip has none.
		String price = "";
		if (tripHistoryItem.getPrice() != null) {
			price = ViewHelperCommon.formatPriceWithCurrency(tripHistoryItem);
		}

		viewHolderTrip.textViewTitle.setText(R.string.screen_history__item_title_trip);
		viewHolderTrip.textViewDateTime.setText(dateTime);
		viewHolderTrip.textViewStartAddress.setText(address);
		viewHolderTrip.textViewPrice.setText(price);

		// A negative rating shows the warning icon; zero or any positive rating hides it.
		if (tripHistoryItem.getOrderRating() < 0) {
			viewHolderTrip.imageViewRatingBarWarning.setVisibility(View.VISIBLE);
		} else {
			viewHolderTrip.imageViewRatingBarWarning.setVisibility(View.GONE);
		}

		if (driverInfoBean != null) {
			int beloveStatus = driverInfoBean.getBelovedStatus();
			int iconResourceId = ViewHelperCommon.getIconForBeloveStatus(beloveStatus);

			// The icon is always set and made visible first, then hidden again when the status is
			// NONE.
			viewHolderTrip.imageViewBelovedStatus.setVisibility(View.VISIBLE);
			viewHolderTrip.imageViewBelovedStatus.setImageResource(iconResourceId);

			if (beloveStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_NONE) {
				viewHolderTrip.imageViewBelovedStatus.setVisibility(View.GONE);
			}

			// DRIVER'S PHOTO
			String url = U.getDrivePhotoAbsoluteURL(driverInfoBean);
			// The same placeholder drawable is passed for both drawable arguments, together with
			// the row's progress bar view.
			singletonsHolder.imageFetcher.load150pxImage(url, viewHolderTrip.imageViewDriverPicture, R.drawable.icon_profile_noimage,
					R.drawable.icon_profile_noimage, viewHolderTrip.progressBarDriverPicture);
			// The click handler captures this row's driver, and each rebind replaces the handler
			// left over from the row's previous use.
			if (adapterListener != null) {
				viewHolderTrip.panelDriverPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapterListener.onClickOnDriverPhoto(driverInfoBean);
					}
				});
			}
		} else {
			// With no driver, the row shows the placeholder image, drops any earlier click handler
			// and stops reacting to taps.
			viewHolderTrip.imageViewBelovedStatus.setVisibility(View.GONE);
			viewHolderTrip.imageViewDriverPicture.setImageResource(R.drawable.icon_profile_noimage);
			viewHolderTrip.panelDriverPhoto.setOnClickListener(null);
			viewHolderTrip.panelDriverPhoto.setClickable(false);
		}

		// Completed trips hide the indicator; every other status shows it.
		if (completed) {
			viewHolderTrip.imageViewNonCompletedIndicator.setVisibility(View.GONE);
		} else {
			viewHolderTrip.imageViewNonCompletedIndicator.setVisibility(View.VISIBLE);
		}

		if (tripHistoryItem.moneyPayedFromTaxistarsAccount > 0) {
			viewHolderTrip.imageViewPayedFromTaxistarsAccount.setVisibility(View.VISIBLE);
		} else {
			viewHolderTrip.imageViewPayedFromTaxistarsAccount.setVisibility(View.GONE);
		}

		if (tripHistoryItem.moneyPayedFromDefPaymentInstrument > 0) {
			viewHolderTrip.imageViewPayedFromDefPaymentInstrument.setVisibility(View.VISIBLE);
		} else {
			viewHolderTrip.imageViewPayedFromDefPaymentInstrument.setVisibility(View.GONE);
		}

		if (tripHistoryItem.moneyPayedCash > 0) {
			viewHolderTrip.imageViewPayedPayedCash.setVisibility(View.VISIBLE);
		} else {
			viewHolderTrip.imageViewPayedPayedCash.setVisibility(View.GONE);
		}

		// payment method icons are always hidden
		viewHolderTrip.imageViewPayedFromTaxistarsAccount.setVisibility(View.GONE);
		viewHolderTrip.imageViewPayedFromDefPaymentInstrument.setVisibility(View.GONE);
		viewHolderTrip.imageViewPayedPayedCash.setVisibility(View.GONE);

		return resultView;
	}

	/**
	 * Caches the child views of a transaction row, just as ViewHolderTrip does for trip rows.
	 */
	private static class ViewHolderTransaction {
		private TextView textViewTransactionDate;
		private TextView textViewTransactionDesc;
		private TextView textViewTransactionAdvertisingInfo;
		private TextView textViewTransactionPrice;
		private ImageView imageViewTransactionLogo;
		private View progressBarTransactionLogo;

		private ViewHolderTransaction(View view) {
			textViewTransactionDate = (TextView) V.findById(view, R.id.textViewTransactionDate);
			textViewTransactionDesc = (TextView) V.findById(view, R.id.textViewTransactionDesc);
			textViewTransactionAdvertisingInfo = (TextView) V.findById(view, R.id.textViewTransactionAdvertisingInfo);
			textViewTransactionPrice = (TextView) V.findById(view, R.id.textViewTransactionPrice);
			imageViewTransactionLogo = (ImageView) V.findById(view, R.id.imageViewTransactionLogo);
			progressBarTransactionLogo = V.findById(view, R.id.progressBarTransactionLogo);
			View leftOffsetPanel = V.findById(view, R.id.panelLeftOffset);
			View rightOffsetPanel = V.findById(view, R.id.panelRightOffset);
			leftOffsetPanel.setVisibility(View.VISIBLE);
			rightOffsetPanel.setVisibility(View.VISIBLE);
		}
	}

	private View getViewForTransactionItem(int position, View convertView, ViewGroup parent) {

		// Uses the same inflate-or-reuse pattern as the trip builder, relying on getItemViewType
		// to supply only transaction rows as convertView.
		View resultView = null;
		ViewHolderTransaction viewHolderTransaction;
		if (convertView == null) {
			resultView = inflater.inflate(R.layout.screen_history__transaction_item, parent, false);
			viewHolderTransaction = new ViewHolderTransaction(resultView);
			resultView.setTag(viewHolderTransaction);
		} else {
			viewHolderTransaction = (ViewHolderTransaction) convertView.getTag();
			resultView = convertView;
		}

		// Entries without a trip are expected to carry a transaction, since getView routes them
		// here.
		final LocalTransactionInfo transactionBean = listData.get(position).transaction;

		int transactionType = transactionBean.transactionType;
		int transactionTextResourceId = getTextResourceIdForTransactionType(transactionType);
		// Formats the signed amount through the shared currency helper.
		String transactionPrice = U.formatCurrencyText(transactionBean.getAmount());

		// The creation time is shown in the app's time zone as day.month.year followed by 24-hour
		// hours and minutes.
		String transactionDate = U.formatDateTimeInAppTz(transactionBean.getCreateTimeGMT(), "dd.MM.yyyy HH:mm");
		// A null advertising text becomes empty, so a recycled row does not keep the previous
		// entry's text.
		String transactionAdvertisingInfo = ViewHelperCommon.nullToEmpty(transactionBean.getAdvertisingInfo());

		// The generic type text is set first so that the checks below can overwrite it; swapping
		// this order would undo those overrides.
		viewHolderTransaction.textViewTransactionDesc.setText(transactionTextResourceId);
		viewHolderTransaction.textViewTransactionDate.setText(transactionDate);
		viewHolderTransaction.textViewTransactionAdvertisingInfo.setText(transactionAdvertisingInfo);
		viewHolderTransaction.textViewTransactionPrice.setText(transactionPrice);

		String transactionDesc = ViewHelperCommon.nullToEmpty(transactionBean.getDescription());

		// for these types the description sent by the server replaces the generic text
		if (transactionBean.transactionType == ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_GIFT && transactionDesc.length() > 0) {
			viewHolderTransaction.textViewTransactionDesc.setText(transactionDesc);
		}
		// For example, a gift entry whose description is empty fails the length check and keeps
		// the generic gift text.
		if (transactionBean.transactionType == ServiceConstantsCore.TRANSACTION_TYPE_MASTERCARD_BONUS && transactionDesc.length() > 0) {
			viewHolderTransaction.textViewTransactionDesc.setText(transactionDesc);
		}
		// no advertising info shown for this type
		if (transactionBean.transactionType == ServiceConstantsCore.TRANSACTION_TYPE_UNKNOWN) {
			// This runs after the advertising text was already set above and blanks it for
			// unknown-type entries.
			viewHolderTransaction.textViewTransactionAdvertisingInfo.setText("");
		}

		String logoUrl = transactionBean.getIssuerLogoUrl();
		// Passes a transparent one-pixel drawable and the unknown-history icon as the two drawable
		// arguments, along with the logo's progress bar.
		singletonsHolder.imageFetcher.load150pxImage(logoUrl, viewHolderTransaction.imageViewTransactionLogo, R.drawable.zz_transparent_1_1_px,
				R.drawable.icon_history_unknown, viewHolderTransaction.progressBarTransactionLogo);
		return resultView;
	}

	/**
	 * Maps each known transaction type constant to its description string. It is public and static
	 * so that code outside the adapter can reuse the same mapping. Any other code logs a warning
	 * that includes the value in brackets and returns the unknown-type string, so the method never
	 * fails on unexpected input.
	 */
	public static int getTextResourceIdForTransactionType(int transactionType) {
		int transactionTextResourceId;
		switch (transactionType) {
			case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_VOUCHER:
				transactionTextResourceId = R.string.transaction_type__topup_voucher;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_CARD:
				transactionTextResourceId = R.string.transaction_type__topup_card;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_BONUS:
				transactionTextResourceId = R.string.transaction_type__topup_bonus;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_GIFT:
				transactionTextResourceId = R.string.transaction_type__topup_gift;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_MASTERCARD_BONUS:
				transactionTextResourceId = R.string.transaction_type__mastercard_bonus;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_REFFERAL_BONUS:
				transactionTextResourceId = R.string.transaction_type__referral_bonus;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_ORDER_FEE:
				transactionTextResourceId = R.string.transaction_type__ORDER_FEE;
				break;
			case ServiceConstantsCore.TRANSACTION_TYPE_PENALTY:
				transactionTextResourceId = R.string.transaction_type__PENALTY;
				break;
			default:
				L.warn(" ** unexpected type in getTextResourceIdForTransactionType [" + transactionType + "]");
				transactionTextResourceId = R.string.transaction_type__unknown;
		}
		return transactionTextResourceId;
	}

}
