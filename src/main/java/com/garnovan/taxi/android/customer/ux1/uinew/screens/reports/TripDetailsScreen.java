/*
 * Shows the details of one past taxi trip (order, addresses, distance, duration, driver, rating
 * and payment split) and lets the customer change the trip rating or the driver's beloved status.
 * The constructor takes the trip; createView copies it into curData, and updateView fills every
 * panel from curData each time the screen gains ownership. A rating dialog or a beloved-status
 * change produces new trip data, which installTripHistoryInfo stores, writes back into the parent
 * history array or list (shared by reference with the screen that opened this one) and then
 * redraws through updateView.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingResponse;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopup;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopupActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.BelovedStatusChangeHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryItem;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.List;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

/**
 * Holds the shown trip in curData and its driver in driverInfo; driverInfo may be null, and the
 * driver, rating and popup code depends on that.
 */
public class TripDetailsScreen extends AbstractUXScreen {

	private ImageButton buttonBelovedAction;
	private ImageButton buttonRating;
	private View panelDriverPhoto;
	private LocalTripHistoryInfo curData;
	private LocalDriverInfo driverInfo;
	/**
	 * Parent history collections taken from the trip object; either may be null, and
	 * installTripHistoryInfo only patches the ones present.
	 */
	private LocalTripHistoryInfo[] parentHistoryData;
	private List<LocalUnifiedHistoryItem> xparentHistoryData;
	private RatingBar ratingBarDriver;
	/**
	 * The trip passed in at construction; it is never reassigned, while curData is replaced after
	 * each update.
	 */
	private LocalTripHistoryInfo screenData;
	
	
	public TripDetailsScreen(SingletonsHolder singletonsHolder, Object user_context) {
		super(singletonsHolder, R.layout.screen_trip_details);
		// user_context must be a LocalTripHistoryInfo, otherwise this cast throws
		// ClassCastException.
		screenData = (LocalTripHistoryInfo) user_context;
		screenDebugPrefix = "screen_trip_details";
		logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();
		
		setScreenTitle(R.string.screen_trip_details__title_allcaps);
		
		// curData starts as the constructor's trip and is swapped out later by
		// installTripHistoryInfo.
		curData = screenData;
		driverInfo = curData.getDriverInfoBean();
		
		L.warn("[" + screenDebugPrefix + "] init - id: [" + curData.getOrderID() + "]");
	}
	
	@Override
	public void showView() {
		super.showView();
	}

	@Override
	public void onPreGotScreenOwnership() {
		// The views are re-bound and re-filled each time this screen takes ownership, not only
		// once after creation.
		updateView();
	}
	
	public void updateView() {
		// The parent collections are always read from the original screenData, not from curData,
		// so they keep pointing at the opener's data after updates.
		parentHistoryData = screenData.parentHistoryData;
		xparentHistoryData = screenData.xparentHistoryData;
		
		ratingBarDriver = (RatingBar) view.findViewById(R.id.ratingBarDriver);
		
		buttonBelovedAction = (ImageButton) V.findById(view, R.id.buttonBelovedAction);
		buttonRating = (ImageButton) V.findById(view, R.id.buttonRating);
		// Both buttons share one click listener; protectedimplonClick tells them apart by
		// comparing the view against these fields.
		buttonBelovedAction.setOnClickListener(protectedonClickListener);
		buttonRating.setOnClickListener(protectedonClickListener);
		
		// fix layout
		ViewGroup.LayoutParams lparas = ratingBarDriver.getLayoutParams();
		// The bar's height is pinned to the minimum height of one rating icon drawable.
		lparas.height = U.deprecated_getDrawable(singletonsHolder.activityContext, R.drawable.rating_icon_pancake_1).getMinimumHeight();
	    ratingBarDriver.setLayoutParams(lparas);
		
	    //
	    // ----------------------------------------------------------------------------------------------------
		//
		syncUIVisiblePanels();
		syncUIOrderInfo();
		syncUIDriverInfo();
		syncUIRating();
		syncUIPaymentInfo();
	}

	
	//
	// ----------------------------------------------------------------------------------------------------
	//
	
	private void syncUIVisiblePanels() {
        // Chooses a view-state key from the order status and driver presence;
        // U.adjustViewVisibilityBasedOnViewMode turns this key into panel visibility.
        boolean hasDriver = driverInfo != null;
        
		String orderStatus = curData.getOrderStatus();
		boolean isCompleted = "COMPLETED".equals(orderStatus);
        // NO_CLIENT is put in the same group as a cancel by the driver, so both use the "other_*"
        // states.
        boolean isCancelledByDriver = "CANCELED_BY_DRIVER".equals(orderStatus) || "NO_CLIENT".equals(orderStatus);
        boolean isCancelledByCustomer = "CANCELED_BY_CUSTOMER".equals(orderStatus);
        boolean isFailed = "FAILED".equals(orderStatus);
        String viewState ="unknown";

        if (isCompleted) {
    		viewState = hasDriver ? "completed_with_driver" : "completed_without_driver";
    	} else if (isCancelledByDriver || isCancelledByCustomer) {
    		viewState = hasDriver ? "other_with_driver" : "other_without_driver";
        } else if (isFailed) {
        	viewState = "failed";
        }
        else {
        	// An unrecognised status is logged and the view state stays "unknown".
        	L.warn(" ** unknown orderStatus in fillTripDetailsPanel [" + orderStatus + "] [" + curData + "]");
        }
	    
	    U.adjustViewVisibilityBasedOnViewMode(view, curData, viewState);
	}
	
	private void syncUIOrderInfo() {
		String orderInfo = curData.getOrderID() + " / " + curData.getDateTime(); 
		String distanceInfo = U.formatDistanceInMeters(curData.tripDistanceInMeters);
		// Seconds are converted to milliseconds for the formatter, e.g. 125 s becomes 125000 ms.
		String durationInfo = U.formatTimeToHourMinSec(curData.tripDurationInSec * 1000);
		
		int iconsDorOrderInfoImg = R.drawable.icon_trip_num;
		// Trips not flagged as completed get the fail icon in place of the trip-number icon.
		if (!curData.isCompleted) {
			iconsDorOrderInfoImg = R.drawable.icon_fail;
		}
		
		((ImageView)view.findViewById(R.id.imageViewOrderInfo)).setImageResource(iconsDorOrderInfoImg);
		((TextView)view.findViewById(R.id.textViewOrderInfo)).setText(orderInfo);
		((TextView)view.findViewById(R.id.textViewStartAddress)).setText(ViewHelperCommon.nullToNA(curData.getStartAddress()));
		((TextView)view.findViewById(R.id.textViewDestAddress)).setText(ViewHelperCommon.nullToNA(curData.getDestAddress()));
		((TextView)view.findViewById(R.id.textViewTaxiCompanyName)).setText(ViewHelperCommon.nullToNA(curData.getTaxiCompanyName()));
		((TextView)view.findViewById(R.id.textViewCarNumber)).setText(ViewHelperCommon.nullToNA(curData.getCarNumber()));

		((TextView)view.findViewById(R.id.textViewDistanceInfo)).setText(distanceInfo);		
		((TextView)view.findViewById(R.id.textViewDurationInfo)).setText(durationInfo);
	}

	/**
	 * With no driver the method returns before any driver view is looked up, so panelDriverPhoto
	 * stays unset and never matches a click.
	 */
	private void syncUIDriverInfo() {
		if (driverInfo == null) {
			return;
		}
		
		panelDriverPhoto = V.findById(view, R.id.panelDriverPhoto);
		panelDriverPhoto.setOnClickListener(protectedonClickListener);
		
		ImageView imageViewDriverPicture = (ImageView) V.findById(view, R.id.imageViewDriverPicture);
		ImageView imageViewDriverStatus = (ImageView) V.findById(view, R.id.imageViewDriverStatus);
		View progressBarDriverPicture = V.findById(view, R.id.progressBarDriverPicture);
		
		TextView textViewDriverName = (TextView) V.findById(view, R.id.textViewDriverName);
		TextView textViewDriverAlias = (TextView) V.findById(view, R.id.textViewDriverAlias);
		
		String driverName = "" + driverInfo.getDriverName();
		String driverAlias = "# " + driverInfo.getDriverAlias();
		
		textViewDriverName.setText(driverName);
		textViewDriverAlias.setText(driverAlias);
		
		// The status icon is hidden for the "no beloved list" constant and shown with the matching
		// icon for any other status.
		int driverStatus = driverInfo.getBelovedStatus();
		// 501: driver is in no beloved list
		if (driverStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_NONE) {
			imageViewDriverStatus.setVisibility(View.GONE);
		} else {
			imageViewDriverStatus.setImageResource(ViewHelperCommon.getIconForBeloveStatus(driverStatus));
			imageViewDriverStatus.setVisibility(View.VISIBLE);
		}

		// The picture URL is the configured image host plus the driver's relative path; when there
		// is no path, null goes to the loader, and the same no-image drawable is given for both
		// fallback slots.
		String urlForImage = driverInfo.getImageURL() == null ? null : singletonsHolder.configProvider.getImageHostBaseAddres() + driverInfo.getImageURL();
		singletonsHolder.imageFetcher.load150pxImage(urlForImage, imageViewDriverPicture, R.drawable.icon_profile_noimage, R.drawable.icon_profile_noimage, progressBarDriverPicture);
	}
	
	/**
	 * Skipped without a driver, since the vote count and average come from driverInfo.
	 */
	private void syncUIRating() {
		if (driverInfo == null) {
			return;
		}
		
		TextView textViewVotesInfo = (TextView) V.findById(view, R.id.textViewVotesInfo);
		ImageView imageViewRatingBarWarning = (ImageView) V.findById(view, R.id.imageViewRatingBarWarning);
		
		float orderRating = curData.getOrderRating();
		// A negative order rating is drawn as zero stars, and the check at 212 also shows the
		// warning icon for it.
		if (orderRating < 0) {
			ratingBarDriver.setRating(0f);
		} else {
			ratingBarDriver.setRating(orderRating);
		}

		String driverRating = "N/A";
		// A negative driver average is shown as "N/A"; otherwise it is formatted with two digits.
		if (driverInfo.getAverageRating() >= 0) {
			driverRating = "" + U.formatPointTwoDigits(driverInfo.getAverageRating());
		}
		
		String ratingInfo = ViewHelperCommon.formatFourComponentString("" + driverInfo.getVotesCount(), R.string.common_label__votes, "" + driverRating, R.string.common_label__average_rating);
		textViewVotesInfo.setText(ratingInfo);
		
		if (orderRating < 0) {
			imageViewRatingBarWarning.setVisibility(View.VISIBLE);
		} else {
			imageViewRatingBarWarning.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks up to two payment rows. The account amount, if above zero, goes first, and card (or
	 * else cash) goes second. With no account payment only one row is filled: card, then card
	 * terminal, then cash. Cash is the fallback even when its amount is zero. Example: account 5
	 * and card 3 give account first and card second, while card 3 alone gives one card row.
	 */
	private void syncUIPaymentInfo() {
		String payedTextFirst;
		String payedTextSecond = "";
		int payedIconFirst;
		// -1 marks "no second row"; only the branches at 230 and 233 set a real drawable ID.
		int payedIconSecond = -1;

		if (curData.moneyPayedFromTaxistarsAccount > 0) {
			payedTextFirst = U.formatCurrencyText(curData.moneyPayedFromTaxistarsAccount);
			payedIconFirst = R.drawable.icon_epay_type_mini_taxistars;
			if (curData.moneyPayedFromDefPaymentInstrument > 0) {
				payedTextSecond = U.formatCurrencyText(curData.moneyPayedFromDefPaymentInstrument);
				payedIconSecond = R.drawable.icon_epay_type_mini_epaybg_card;
			} else if (curData.moneyPayedCash > 0) {
				payedTextSecond = U.formatCurrencyText(curData.moneyPayedCash);
				payedIconSecond = R.drawable.icon_epay_type_mini_cash;
			}
		} else {
			if (curData.moneyPayedFromDefPaymentInstrument > 0) {
				payedTextFirst = U.formatCurrencyText(curData.moneyPayedFromDefPaymentInstrument);
				payedIconFirst = R.drawable.icon_epay_type_mini_epaybg_card;
			} else if (curData.moneyPayedWithCardTerminal > 0) {
				payedTextFirst = U.formatCurrencyText(curData.moneyPayedWithCardTerminal);
				payedIconFirst = R.drawable.icon_epay_type_mini_pos;
			} else {
				payedTextFirst = U.formatCurrencyText(curData.moneyPayedCash);
				payedIconFirst = R.drawable.icon_epay_type_mini_cash;
			}
		}

		ImageView imWalletCode1 = (ImageView) V.findById(view, R.id.imageViewPayedFirst);
		TextView textCodeMoney1 = (TextView) V.findById(view, R.id.textViewPayedFirst);
		ImageView imWalletCode2 = (ImageView) V.findById(view, R.id.imageViewPayedSecond);
		TextView textCodeMoney2 = (TextView) V.findById(view, R.id.textViewPayedSecond);

		imWalletCode1.setImageResource(payedIconFirst);
		textCodeMoney1.setText(payedTextFirst);

		// The second row is shown only when a drawable ID was assigned, and hidden otherwise, so a
		// redraw after new data does not leave a stale row.
		if (payedIconSecond > 0) {
			imWalletCode2.setVisibility(View.VISIBLE);
			textCodeMoney2.setVisibility(View.VISIBLE);
			imWalletCode2.setImageResource(payedIconSecond);
			textCodeMoney2.setText(payedTextSecond);
		} else {
			imWalletCode2.setVisibility(View.GONE);
			textCodeMoney2.setVisibility(View.GONE);
		}
	}
	
	
	//
	// ----------------------------------------------------------------------------------------------------
	//
	
	@Override
	protected void protectedimplonClick(View clickedView) {
		if (clickedView == buttonBelovedAction) {
			showPopupDriverAction();
		} else if (clickedView == buttonRating) {
			// The dialog receives "-1" for an unrated order, otherwise the rating as text, e.g.
			// "4.0".
			String current = curData.getOrderRating() < 0 ? "-1" : ("" + curData.getOrderRating());
			singletonsHolder.dialogManager.showDialog(rating_dialogActionListener, DialogType.UPDATE_DRIVER_RATING, curData.getOrderID(), current);
		} else if (clickedView == panelDriverPhoto) {
			// The photo panel can only be clicked when a driver exists, so driverInfo is non-null
			// here.
			singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_DRIVER_DETAILS, driverInfo);
		}
	}	

	// ---------------------------------------------------------------------
	
	private IDialogActionListener rating_dialogActionListener = new IDialogActionListener() { @Override public void onDialogAction(IDialogActionListener.ActionType actionType, Object... params) {
		rating_implonDialogAction(actionType, params);
	}};
	
	private void rating_implonDialogAction(IDialogActionListener.ActionType actionType, Object... params) {
		// Backing out of the dialog sends nothing.
		if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
			return;
		}
		
		// The dialog returns the order ID and the chosen rating as its first two params; both are
		// parsed from their text form, and non-numeric text throws NumberFormatException.
		int orderID = Integer.parseInt("" + params[0]);
		float rating = Float.parseFloat("" + params[1]);
		// 73141: command id of the update order rating request
		LocalUpdateOrderRatingRequest request = new LocalUpdateOrderRatingRequest(LocalUpdateOrderRatingRequest.MODE_UPDATE_RATING, orderID, rating);
		
		// The request runs through the shared tasks helper, and its result comes back through
		// update_order_rating_taskCallback.
		singletonsHolder.tasksHelper.update_order_rating(request , update_order_rating_taskCallback);
	}
	
	private IFinishTaskCallback<Object> update_order_rating_taskCallback = new IFinishTaskCallback<Object>() { @Override public void onTaskComplete(boolean success, Throwable ex, Object resultValue) {
		update_order_rating_implonTaskComplete(success, ex, resultValue);
	}};
	
	private void update_order_rating_implonTaskComplete(boolean success, Throwable ex, Object resultValue) {
		if (success) {
			singletonsHolder.dialogManager.showStandardErrorDialog(ex);		
		} else {
			LocalUpdateOrderRatingResponse resp = (LocalUpdateOrderRatingResponse) resultValue;
			LocalTripHistoryInfo newdata = resp.thisTrip;
			if (newdata == null) {
				L.warn(" * (newdata == null) in update_order_rating_implonTaskComplete");
				return;
			}
			installTripHistoryInfo(newdata);
		}
	}

	// ---------------------------------------------------------------------
	
	
	public void showPopupDriverAction() {
		View siblingView = V.findById(view, R.id.panelDriverInfo);
		// The popup's actions depend on the driver's current beloved status; this path is reached
		// only from buttonBelovedAction and reads driverInfo directly.
		CommonPopupActionUIInfo popupData[] = AllUIActions.getActionsForFavStatus(driverInfo.getBelovedStatus());
		DefaultPopup popup = new DefaultPopup(ctx, popupActionListener, popupData);
		popup.showPopup(siblingView);
	}	

	// ------- simple popup handler -------
	private DefaultPopupActionListener popupActionListener = new DefaultPopupActionListener() { 
		@Override public void onPopupShown() { implonPopupShown(); }
		@Override public void onPopupDismissed() { implonPopupDismissed(); }
		@Override public void onPopupItemSelected(CommonPopupActionUIInfo actionInfo) { implonPopupItemSelected(actionInfo); }
	};
	private void implonPopupShown() {}
	private void implonPopupDismissed() {}
	private void implonPopupItemSelected(CommonPopupActionUIInfo actionInfo) {
		executeAction(actionInfo);
	}

	private void executeAction(CommonPopupActionUIInfo actionInfo) {
		BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener() {
			@Override public void onDriverStatusChanged(LocalDriversBelovedLists newDriverStatus, int statusCode) {
				implonDriverStatusChanged(newDriverStatus, statusCode);
			}
		};
		// The helper is given the driver and the selected action's ID and reports the outcome to
		// implonDriverStatusChanged.
		new BelovedStatusChangeHelper(singletonsHolder, driverInfo, actionInfo.actionId, listener, 101).execute();
	}
	
	private void implonDriverStatusChanged(LocalDriversBelovedLists newDriverStatus, int statusCode) {
		String finalStatus = newDriverStatus.newDriverStatus.driverStatus;
		// xx is the same object as curData, so setting the status here changes the shown trip's
		// own driver bean before it is reinstalled.
		LocalTripHistoryInfo xx = curData;
		xx.getDriverInfoBean().setServerDriverFavouriteStatus(finalStatus);
		// Reinstalling copies the updated driver bean to every other trip of the same driver in
		// the parent collections and redraws the screen.
		installTripHistoryInfo(xx);
		// statusCode is used as a string resource ID for the toast text.
		singletonsHolder.showToast.ShowToastWithStringID(singletonsHolder.application, statusCode);
	}

	// ---------------------------------------------------------------------
	
	private void installTripHistoryInfo(LocalTripHistoryInfo newTripHistoryInfo) {
		curData = newTripHistoryInfo;
		driverInfo = curData.getDriverInfoBean();

		if (parentHistoryData != null) {
			installTripHistoryInfoInParentHistoryData1();
		}
		if (xparentHistoryData != null) {
			installTripHistoryInfoInParentHistoryData2();
		}
		updateView();
	}
	
	private void installTripHistoryInfoInParentHistoryData1() {
		String curID = curData.getOrderID();
		String curPersonalID = driverInfo == null ? "N/A" : driverInfo.getDriverPersonalID();
		
		// The entry with the same order ID is replaced by the new trip object. Any other entry
		// whose driver has the same personal ID is given the shared driverInfo bean, so a status
		// change shows on all of that driver's trips.
		for (int i = 0; i < parentHistoryData.length; ++i) {
			LocalTripHistoryInfo xinfo = parentHistoryData[i];
			if (curID.equals(xinfo.getOrderID())) {
				parentHistoryData[i] = curData;
			} else {
				if (xinfo.getDriverInfoBean() != null && curPersonalID.equals(xinfo.getDriverInfoBean().getDriverPersonalID())) {
					xinfo.setDriverInfoBean(driverInfo);
				}
			}
		}
	}

	private void installTripHistoryInfoInParentHistoryData2() {
		String curID = curData.getOrderID();
		String curPersonalID = driverInfo == null ? "N/A" : driverInfo.getDriverPersonalID();
		
		// Same patching as the array version, but only list items that carry a trip history are
		// checked; other items are left alone.
		for (int i = 0; i < xparentHistoryData.size(); ++i) {
			LocalUnifiedHistoryItem uhitem = xparentHistoryData.get(i);
			if (uhitem.tripHistory != null) {
				LocalTripHistoryInfo xinfo = uhitem.tripHistory;
				if (curID.equals(xinfo.getOrderID())) {
					// The item itself is changed in place, so the list's size and order stay as
					// they were.
					uhitem.tripHistory = curData;
				} else {
					if (xinfo.getDriverInfoBean() != null && curPersonalID.equals(xinfo.getDriverInfoBean().getDriverPersonalID())) {
						xinfo.setDriverInfoBean(driverInfo);
					}
				}
			}
		}
	}


}
