/*
 * Shows the trip a support ticket is about and loads a support web form whose query string carries
 * that trip's details and the user's account data. The constructor takes the first trip of a
 * LocalHistoryPack as the current one and picks a log prefix from the pack type. createView
 * chooses between the no-trip panels and a disabled one-row trip list. onPreGotScreenOwnership
 * then loads either the plain support url or one built by prepareWebViewUrl. When the screen is
 * opened from the menu, its action button opens the trip selector, which returns the pick through
 * the static hack_external_selected_tripInfo.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;
import android.widget.ListView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.HistoryScreenListAdapter;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SubmitSupportTicketScreen extends WebViewScreen {

	private ListView listMain;
	private HistoryScreenListAdapter adapter;
	
	private View panelInfoWhenUserHasTrips;
	private View panelInfoWhenUserHasTripsPart1;
	private View panelInfoWhenUserHasTripsPart2;
	private View panelInfoWhenUserDoesNotHaveTrips;
	
	/**
	 * Static hand-off from the trip selector; it is cleared on the next ownership, so a pick is
	 * applied only once.
	 */
	static public LocalTripHistoryInfo hack_external_selected_tripInfo;
	private LocalTripHistoryInfo tripInfo;
	private LocalHistoryPack screenData;
	
	/**
	 * Set only when the screen is opened from the menu with no trips; when it is non-null,
	 * onPreGotScreenOwnership loads it and ignores any trip selection.
	 */
	private String forceUrlForLoad;
	
	/**
	 * Trip whose form was last loaded; it is compared by reference so that a return to the screen
	 * without a new trip does not reload the form.
	 */
	private LocalTripHistoryInfo lastDisplayedTripInfo;		
			
	public SubmitSupportTicketScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_submit_support_ticket);
		screenData = (LocalHistoryPack) data;
		// The first entry of last10Trips is the default trip; an empty list leaves tripInfo null,
		// which createView treats as the no-trip case.
		if(screenData.last10Trips.size() > 0) {
			tripInfo = screenData.last10Trips.get(0);
		}
		
		// Loading on show is turned off because the url is loaded from onPreGotScreenOwnership,
		// once the trip is known.
		autoLoadUrlInShow = false;
		
		if(screenData.type == LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU) {
			screenDebugPrefix = "screen_support_ticket__from_menu";
		} else if(screenData.type == LocalHistoryPack.TYPE_ORDER_COMPLETED_WITH_LOW_RATING) {
			screenDebugPrefix = "screen_support_ticket__from_order_low_rating";
		} else if(screenData.type == LocalHistoryPack.TYPE_ORDER_CANCELED_TROLL_PROTECTION) {
			screenDebugPrefix = "screen_support_ticket__from_troll_protection";
		} else if(screenData.type == LocalHistoryPack.TYPE_ORDER_NOT_DONE_COMMON) {
			screenDebugPrefix = "screen_support_ticket__from_order_not_done";
		} else {
			screenDebugPrefix = "screen_support_ticket__from_unknown";
		}
		logScreenExit = true;
		jsLogPrefix = "support_ticket";
	}
	
	
	@Override
	protected void createView() {
		super.createView();
		
		setScreenTitle(R.string.screen_submit_support_ticket__title_allcaps);
		
		panelInfoWhenUserHasTrips = findById(R.id.panelInfoWhenUserHasTrips);
		panelInfoWhenUserHasTripsPart1 = findById(R.id.panelInfoWhenUserHasTripsPart1);
		panelInfoWhenUserHasTripsPart2 = findById(R.id.panelInfoWhenUserHasTripsPart2);
		panelInfoWhenUserDoesNotHaveTrips = findById(R.id.panelInfoWhenUserDoesNotHaveTrips);
		
		// With no trip, the adapter and list stay unset. When no trip has been picked,
		// onPreGotScreenOwnership finds tripInfo and lastDisplayedTripInfo both null and returns
		// before using them; in the menu case it loads forceUrlForLoad first.
		if(tripInfo == null) {
			logScreenEvent("init [<no trip>]");
			
			if(screenData.type == LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU) {
				
				// opened from the menu without any trip
				
				panelInfoWhenUserHasTrips.setVisibility(View.VISIBLE);
				panelInfoWhenUserHasTripsPart1.setVisibility(View.GONE);
				panelInfoWhenUserHasTripsPart2.setVisibility(View.GONE);
				panelInfoWhenUserDoesNotHaveTrips.setVisibility(View.GONE);

				// just load base support url,
				forceUrlForLoad = getBaseSupportUrl();
			} else {
				// Opened from an order flow with no trip, only the no-trips panel is shown and no
				// page is loaded.
				panelInfoWhenUserHasTrips.setVisibility(View.GONE);
				panelInfoWhenUserDoesNotHaveTrips.setVisibility(View.VISIBLE);				
			}
			
			return;
		}
		
		// ---- the case when we have last trip

		panelInfoWhenUserHasTrips.setVisibility(View.VISIBLE);
		panelInfoWhenUserDoesNotHaveTrips.setVisibility(View.GONE);
		
		adapter = new HistoryScreenListAdapter(singletonsHolder, null);
		
		listMain = (ListView) findById(R.id.listMain);
		listMain.setAdapter(adapter);
		// Disabled so the single row shows the trip but does not respond to taps.
		listMain.setEnabled(false);
		
		// Only a ticket opened from the menu can switch to another trip; order-flow tickets stay
		// tied to their trip.
		if(screenData.type == LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU) {
			installActionButton(R.string.screen_submit_support_ticket__button_select_allcaps);
		}
		
		logScreenEvent("init");
	}
	
	@Override
	public void onPreGotScreenOwnership() {
		if(forceUrlForLoad != null) {
			// opened from the menu without any trip
			loadUrlInNewWebView(forceUrlForLoad);
			return;
		}				
		
		// The field is read and cleared before the comparison, so a pick is consumed even when it
		// matches the trip already shown.
		LocalTripHistoryInfo defender = hack_external_selected_tripInfo;
		hack_external_selected_tripInfo = null;
		if(defender != null) {
			// trip picked on the selector screen replaces the current one,
			// the ticket url is updated below
			this.tripInfo = defender;
		}
		
		// Reference comparison: returning from the selector without a pick leaves tripInfo equal
		// to lastDisplayedTripInfo, so neither the list nor the form is reloaded.
		if(lastDisplayedTripInfo == tripInfo) {
			
			if(tripInfo == null) {
				logScreenEvent("view <nothing>");				
			} else {
				logScreenEvent("view same trip [" + tripInfo.getOrderID() + "]");				
			}

			return;
		}
		
		lastDisplayedTripInfo = tripInfo;
		
		if(defender != null) {			
			logScreenEvent("view other trip [" + tripInfo.getOrderID() + "]");						
		} else {
			logScreenEvent("view last trip [" + tripInfo.getOrderID() + "]");			
		}
		
		// The adapter always holds exactly one row, the current trip.
		final List<LocalUnifiedHistoryItem> list = new ArrayList<LocalUnifiedHistoryItem>();
		list.add(new LocalUnifiedHistoryItem(tripInfo));
		adapter.reload(list);
				
		final String webViewUrl = prepareWebViewUrl(tripInfo);
		loadUrlInNewWebView(webViewUrl);		
	}	
	
	@Override
	protected void doOnAction() {
		logScreenEvent("doOnAction");
		showTripForTicketSelectorScreen();
	}
	
	private void showTripForTicketSelectorScreen() {		
		singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_SELECT_TRIP_FOR_SUPPORT_TICKET, screenData);
	}
	
	private String prepareWebViewUrl(LocalTripHistoryInfo tripInfo) {
		// The account email and full phone number become the mail and phoneNumber query values.
		final String loggedUserAccount = model.getLoggedUserInfo().getEmail();
		final String loggedUserPhone = model.getLoggedUserInfo().getFullPhoneNumber();
		model.getLoggedUserInfo().hasVerifiedMobileNumber();
		
		final String hiddenLoggedUsername = TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername();		
		L.warn("[omgtracking_webview] [support_ticket] [" + DevConstants.env_app_lang + "] [order_id: " + tripInfo.getOrderID() + "] " + hiddenLoggedUsername);
		
		final String distance = U.formatDistanceInMeters(tripInfo.tripDistanceInMeters);
		
		// When driver info is missing, both name and alias are empty, so the driver value is built
		// from just " / ".
		final String driverName = tripInfo.getDriverInfoBean() != null ? tripInfo.getDriverInfoBean().getDriverName() : "";
		final String driverAlias = tripInfo.getDriverInfoBean() != null ? tripInfo.getDriverInfoBean().getDriverAlias() : "";
		
		final String rootUlrSupport = getBaseSupportUrl();
		
		// Query keys passed to the support page; each value goes through jsurlEncode.
		final String paramOrderID = "ord";						// 1. order ID / date time
		final String paramAddr1 = "aAddr";						// 2. Start Address
		final String paramAddr2 = "bAddr";						// 3. Dest Address
		final String paramDist = "dist";						// 4. Trip Distance
		final String paramTaxiCompany = "tCom";					// 5. taxi company
		final String paramCarDetails = "aNum";					// 6. car number
		final String paramDriverDetails = "drvrWNum";			// 7. driver name and alias
		final String paramLoggedUserAccount = "mail";
		final String paramBillAmount = "bill";
		final String paramLoggedUserPhone = "phoneNumber";			// logged user phone number
				
		
		// The order id and date time are joined into one value, separated by " / ".
		final String paramValOrderID = jsurlEncode(tripInfo.getOrderID() + " / " + tripInfo.getDateTime());
		final String paramValAddr1 = jsurlEncode(tripInfo.getStartAddress());
		final String paramValAddr2 = jsurlEncode(tripInfo.getDestAddress());
		final String paramValDist = jsurlEncode(distance);
		final String paramValTaxiCompany = jsurlEncode(tripInfo.getTaxiCompanyName());
		final String paramValCarDetails = jsurlEncode(tripInfo.getCarNumber());
		final String paramValDriverDetails = jsurlEncode(driverName + " / " + driverAlias);
		final String paramValLoggedUserAccount = jsurlEncode(loggedUserAccount);
		// The bill is an empty string when the trip has no price; otherwise it is formatted with
		// its currency.
		final String paramValBillAmount = jsurlEncode(tripInfo.getPrice() != null ? ViewHelperCommon.formatPriceWithCurrency(tripInfo) : "");
		final String paramValLoggedUserPhone = jsurlEncode(loggedUserPhone);
		
		final StringBuilder sb = new StringBuilder();
		// Keys are appended in a fixed order: ord comes right after "?", and every later key is
		// prefixed with "&".
		sb.append(rootUlrSupport);
		sb.append("?");
		sb.append(paramOrderID).append("=").append(paramValOrderID);
		sb.append("&").append(paramAddr1).append("=").append(paramValAddr1);
		sb.append("&").append(paramAddr2).append("=").append(paramValAddr2);
		sb.append("&").append(paramDist).append("=").append(paramValDist);
		sb.append("&").append(paramTaxiCompany).append("=").append(paramValTaxiCompany);
		sb.append("&").append(paramCarDetails).append("=").append(paramValCarDetails);
		sb.append("&").append(paramDriverDetails).append("=").append(paramValDriverDetails);
		
		sb.append("&").append(paramLoggedUserAccount).append("=").append(paramValLoggedUserAccount);
		sb.append("&").append(paramBillAmount).append("=").append(paramValBillAmount);
		sb.append("&").append(paramLoggedUserPhone).append("=").append(paramValLoggedUserPhone);
		
		return sb.toString();
	}

	
	/**
	 * The configured support path is made absolute; if buildAbsoluteUrl returns null, a fixed
	 * default path is used instead.
	 */
	private String getBaseSupportUrl() {
		String rootUlrSupport = buildAbsoluteUrl( UIConfigData.global__webview_url_support_screen );
		if(rootUlrSupport == null) {
			// fall back to the default support page path
			rootUlrSupport = buildAbsoluteUrl( "/EasyTaxiResources/customerwebinfo/customerForms/custRedirect.html" );
		}
		
		return rootUlrSupport;
	}
	
	
	/**
	 * nullToNA runs first, so urlEncode never gets null; after encoding, any "+" is rewritten as
	 * "%20".
	 */
	private static String jsurlEncode(String src) {
		String encoded = ViewHelperCommon.nullToNA(src); 
		encoded = U.urlEncode(encoded);
		encoded = encoded.replace("+", "%20");
		return encoded;
	}
}
