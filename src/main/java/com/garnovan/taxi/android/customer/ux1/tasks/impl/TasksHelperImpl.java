/*
 * Gives the customer app's UI one entry point for server tasks and for a few screen flows. Most
 * public methods build a Task_ object that holds the shared singletonsHolder and the caller's
 * arguments, then call execute on it, passing any callback through unchanged. Order submission is
 * handled here directly: sendNewOrder stores the order and its wrapper in the model, writes
 * tracking log lines with distances and counters, and opens the in-order screen unless it is
 * resending. Other methods chain a task with UI steps, such as verification refreshes that lead
 * into ProtectedScreensHelper, venue-code scans that fill the order request, and account switches
 * that may restart the app. Most methods read the field set by init, so init has to run before
 * them.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.InvitationBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_PushedText;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderForVenuePack;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorSummary;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_home.MainAppDummyHolderScreen;
import com.garnovan.taxi.android.customer.ux1.x_home.MainAppUIScreen;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationRequestParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentTopupParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.core_impl.model.LocalServerSuggestionsRequest;
import com.garnovan.taxi.android.customer.ux1.Constants;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;

public class TasksHelperImpl implements ITasksHelper {

	/**
	 * Shared holder set by init and passed to every task. Nearly every method reads model,
	 * preferences, viewActionExecutor or dialogManager from it, so it stays null until init runs.
	 */
	protected SingletonsHolder singletonsHolder;

	@Override
	public void init(SingletonsHolder singletonsHolder) {
		this.singletonsHolder = singletonsHolder;
	}

	/**
	 * Static, so it is shared by every instance. It goes up on every sendNewOrder call, retries
	 * included, is never reset here, and shows as "global" in the tracking log.
	 */
	public static int staticTotalSendCounter = 0;
	
	/**
	 * Counts sends of the current order. A fresh send sets it to 1 and each resend adds one, so a
	 * send followed by two resends logs attempts 1, 2 and 3.
	 */
	public static int staticRetryAttemptCounter = 0;
	
	@Override
	public void resendLastOrder() { 
		
		// Reads back the wrapper that sendNewOrder saved with setSavedOrderForRetry. If that
		// wrapper is null, sendNewOrder still runs, with a null order.
		LocalOrderRequestWrapper lastWrapper = TaxiCustomerApplication00.getSingletonsHolder().model.getSavedOrderForRetry();
		
		// Flagged as a retry so the attempt counter goes up instead of resetting. The order screen
		// is skipped here.
		sendNewOrder(lastWrapper, true, true);
	}

	@Override
	public void sendNewOrder(LocalOrderRequestWrapper wrapper) {
		
		// A fresh send from the UI resets the attempt counter to 1 and opens the in-order screen.
		sendNewOrder(wrapper, false, false);
	}
	
	/**
	 * Shared path for fresh sends and resends. It stores the order in the model, writes tracking
	 * logs, and opens the in-order screen when skipOrderScreen is false. Logging steps that could
	 * throw are wrapped, so a failure there loses log detail but does not stop the order from
	 * being stored.
	 */
	private void sendNewOrder(LocalOrderRequestWrapper wrapper, boolean isRetry, boolean skipOrderScreen) {
		
		OrderRequestBean order = null;
		// A null wrapper leaves order null. The rest of the method then skips the order-specific
		// logging and stores null in the model.
		if (wrapper != null) {
			order = wrapper.order;
		}
		
		Model model = singletonsHolder.model;
		
		++staticTotalSendCounter;
		
		String retryDebugInfo; 
		// Picks the retry text for the log. A fresh send gives an empty string, and a second
		// resend gives "retry 3". The string is not used further in the code shown.
		if (isRetry == false) {
			
			staticRetryAttemptCounter = 1;
			retryDebugInfo = "";
		}
		else {
			
			++staticRetryAttemptCounter;
			retryDebugInfo = "retry " + staticRetryAttemptCounter;
		}
		
		// Stays "N/A" in the tracking log when there is no order.
		String service = "N/A";
		String distanceInfo = "";
		
		if (order == null) {
			
			U.logOrderEvent("[tasks] sendNewOrder: " + order);
		}
		else {
			
			U.logOrderEvent("[tasks] sendNewOrder: " + order + " [" + order.getStartAddressResolved() + " / " + order.getEndAddressResolved() + "]");
			
			U.logOrderEvent("[tasks] getOrderPreferences: ]" + order.getOrderPreferences() + "[, getNote: ]" + order.getNote() + "[, venue: [" + order.getVenueCode() + ", " + order.getIsVenueEndPoint() + "]");
			
			// String concatenation turns a null area service ID into "null" here, so the log still
			// shows a value.
			service = "" + order.getAreaServiceID();
			try {
				
				// Falls back to -1 when the order has no area service ID, so the coverage lookup
				// below receives a plain int and no null is unboxed.
				int areaServiceID = -1;
				if (order.getAreaServiceID() != null) {
					areaServiceID = order.getAreaServiceID();
				}
				// The service info is only checked for null. An unknown ID, say 5, makes the
				// logged service "5 / N/A".
				Object serviceInfo = model.getLocalServiceCoverageInfo().getService(areaServiceID);
				
				if (serviceInfo == null) {
					service += (" / N/A"); 
				}
			}
			catch (Throwable x) {
				
				L.warn("  ** x in sendNewOrder_1", x);
			}
			
			// Any exception here, such as a missing device location or start point, is caught and
			// logged. distanceInfo keeps whatever was appended before the failure.
			try {
				
				LocSourceBean deviceLocationLsb = model.getDeviceLocationLsb();
				LocationBean start = order.getStart();
				LocationBean end   = order.getEnd();
				
				distanceInfo = "";
				// d1 is measured from the device location to the pickup point. d2 below is
				// measured from pickup to destination and is only added when an end point exists.
				double distanceStart = U.distanceBetween(
						deviceLocationLsb.getLatitude(), deviceLocationLsb.getLongitude(), 
						start.getLatitude(),             start.getLongitude());
				
				// Appends d1 to distanceInfo, formatted by U.formatPointTwoDigits.
				distanceInfo += ", [d1: " + U.formatPointTwoDigits(distanceStart) + "]";
				
				if (end != null) {
					
					double distanceEnd = U.distanceBetween(
							start.getLatitude(), start.getLongitude(), 
							end.getLatitude(),   end.getLongitude());
					
					distanceInfo += ", [d2: " + U.formatPointTwoDigits(distanceEnd) + "]";
				}
			}
			catch (Throwable x) {
				
				L.warn("  ** x in sendNewOrder_2", x);
			}
		}
		
		// Runs before the two setters, so the order and the retry wrapper are stored on the model
		// after its cleanup.
		model.cleanupOnSendNewOrderFromUI();
		// The stored value is exactly this order, or null when the wrapper was null.
		model.setOrderToSendOnceOnS2DMConnect(order);
		// Saves the whole wrapper so resendLastOrder can replay it later.
		model.setSavedOrderForRetry(wrapper);
		
		// Appended to every tracking line so each one carries the login name and Android device
		// ID.
		String loginAndDeviceSuffix = " [login: " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "]"
		           + " [deviceId: " + U.getAndroidDeviceId() + "]";
		
		String omgtracking = "";
		{
			omgtracking += "[omgtracking] [order_enter] ";
			
			String cityDebugInfo = model.getLocalServiceCoverageInfo().getCityDebugInfoForProcess(1);
			
			omgtracking += cityDebugInfo;           
			omgtracking += " [service: " + service + "]";
			omgtracking += distanceInfo; 
			// For a second attempt after five sends in total, this adds " [attempt: 2, global:
			// 5]".
			omgtracking += " [attempt: " + staticRetryAttemptCounter + ", global: " + staticTotalSendCounter + "]"; 
			
			omgtracking += loginAndDeviceSuffix;
		}
		L.warn(omgtracking);
		
		{
			// The device location is logged on its own line, separate from the order's start and
			// end lines below.
			omgtracking = "[omgtracking] [order] device" + 
			              " - loc: " + model.getDeviceLocationLsb().getLatitude() + " " + model.getDeviceLocationLsb().getLongitude() + loginAndDeviceSuffix;
			L.warn(omgtracking);
		}
		
		// Start and end lines are written only when the order and the point exist, because each
		// getter is checked before its coordinates are read.
		if (order != null) {
			
			if (order.getStart() != null) {
				omgtracking = "[omgtracking] [order]  start" +  
							  " - loc: " + order.getStart().getLatitude() + " " + order.getStart().getLongitude() + " , address: " + order.getStartAddressResolved() + loginAndDeviceSuffix;
				L.warn(omgtracking);
			}
			if (order.getEnd() != null) {
				omgtracking = "[omgtracking] [order]    end" +  
						  " - loc: " + order.getEnd().getLatitude() + " " + order.getEnd().getLongitude() + " , address: " + order.getEndAddressResolved() + loginAndDeviceSuffix;
				L.warn(omgtracking);
			}
		}
		
		// Resends from resendLastOrder pass true, so the current screen stays as it is.
		if (skipOrderScreen == false) {
			openInOrderScreen(false);
		}
	}

	/**
	 * Tells the main screen to show its in-order view. If the main screen is not on top, it then
	 * runs the dummy-holder action with the remove-all-below flag to clear the screens above it.
	 * autoOpen is true only on the startup path.
	 */
	private void openInOrderScreen(boolean autoOpen) {
		
		MainAppUIScreen.theInstance.openInOrderScreen(autoOpen);
		
		// When the main screen is already on top, the clearing action is skipped.
		if (! MainAppUIScreen.theInstance.isTopLevel()) { 
			singletonsHolder.viewActionExecutor.executeAction( 
					new ViewAction(MainAppDummyHolderScreen.class), null,
					UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION);
		}
	}
	
	@Override
	public void autoOpenInOrderScreenOnStartup() {
		
		openInOrderScreen(true);
	}

	/**
	 * Runs the same clearing action as openInOrderScreen, but always, whatever is on top.
	 */
	@Override
	public void closeAllScreensAboveMainScreen() {
		
		singletonsHolder.viewActionExecutor.executeAction( 
				new ViewAction(MainAppDummyHolderScreen.class), null,
				UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION);
	}

	/**
	 * Like the other task delegates in this class, it creates the task with singletonsHolder and
	 * the arguments, then calls execute. The task decides when the callback runs.
	 */
	@Override
	public void delete_address(int addressID, IFinishTaskCallback<Object> callback) {
		
		Task_delete_address task = new Task_delete_address(singletonsHolder,
				addressID, callback);
		task.execute();
	}

	/**
	 * Takes no callback. Any result goes wherever the task puts it.
	 */
	@Override
	public void load_current_account_balance() {
		
		Task_load_current_account_balance task = new Task_load_current_account_balance(singletonsHolder);
		task.execute();
	}

	@Override
	public void change_password(String newPassword, IFinishTaskCallback<Object> callback) {
		
		Task_change_password task = new Task_change_password(singletonsHolder,
				newPassword, callback);
		task.execute();
	}

	@Override
	public void send_invitation(InvitationBean bean, IFinishTaskCallback<Object> callback) {
		
		Task_send_invitation task = new Task_send_invitation(singletonsHolder, bean, callback);
		task.execute();
	}

	@Override
	public void do_text_address_search(
			ResolveLocAddressRequest request, int refData,
			IFinishTaskCallback<Object> callback) {
		
		Task_do_text_address_search task = new Task_do_text_address_search(singletonsHolder,
				request, refData, callback);
		task.execute();
	}

	@Override
	public void cancel_order(Object orderID, IFinishTaskCallback<Object> callback) {
		
		Task_cancel_order task = new Task_cancel_order(singletonsHolder, orderID, callback);
		task.execute();
	}

	@Override
	public void change_driver(Object orderID, IFinishTaskCallback<Object> callback) {
		
		Task_change_driver task = new Task_change_driver(singletonsHolder, orderID, callback);
		task.execute();
	}

	@Override
	public void update_service_coverage_info() {
		
		Task_update_service_coverage_info task = new Task_update_service_coverage_info(singletonsHolder);
		task.execute();
	}

	/**
	 * coverageID is passed to the task as given, with no check here.
	 */
	@Override
	public void update_drivers_info(int coverageID) {
		
		Task_update_drivers_info task = new Task_update_drivers_info(singletonsHolder, coverageID);
		task.execute();
	}

	@Override
	public void update_order_rating(LocalUpdateOrderRatingRequest request, IFinishTaskCallback<Object> callback) {
		
		Task_update_order_rating task = new Task_update_order_rating(singletonsHolder, request, callback);
		task.execute();
	}

	@Override
	public void upload_user_profile_image(byte[] imageBytes, String requestImageFileName, IFinishTaskCallback<Object> callback) {
		
		Task_upload_user_profile_image task = new Task_upload_user_profile_image(singletonsHolder,
				imageBytes, requestImageFileName, callback);
		task.execute();
	}

	@Override
	public void acknowledgeDriverMessage(int messageId) {
		
		Task_acknowledge_driver_message task = new Task_acknowledge_driver_message(singletonsHolder, messageId);
		task.execute();
	}

	/**
	 * orderId and both positions go straight to the route task.
	 */
	@Override
	public void resolve_route(int orderId, SimpleLocation startPos, SimpleLocation endPos) {
		
		Task_resolve_route task = new Task_resolve_route(singletonsHolder, orderId, startPos, endPos);
		task.execute();
	}

	@Override
	public void register_promo_code(
			LocalPromoCodeRegistrationRequest request, IFinishTaskCallback<LocalPromoCodeRegistrationResponse> callback) {
		
		Task_register_promo_code task = new Task_register_promo_code(singletonsHolder, request, callback);
		task.execute();
	}

	@Override
	public void load_info_for_driver_tracking_code(
			String trackingCode, IFinishTaskCallback<Object> callback) {
		
		Task_info_for_driver_tracking_code task = new Task_info_for_driver_tracking_code(singletonsHolder, trackingCode, callback);
		task.execute();
	}

	@Override
	public void load_info_for_venue_code(
			String venueCode, IFinishTaskCallback<Object> callback) {
		
		Task_info_for_venue_code task = new Task_info_for_venue_code(singletonsHolder, venueCode, callback);
		task.execute();
	}

	@Override
	public void init_firebase_messaging(IFinishTaskCallback<Object> callback) {
		
		Task_init_firebase_messaging task = new Task_init_firebase_messaging(singletonsHolder, callback);
		task.execute();
	}

	@Override
	public void init_ex_server_config(IFinishTaskCallback<Object> callback) {
		
		Task_init_ex_server_config task = new Task_init_ex_server_config(singletonsHolder, callback);
		task.execute();
	}

	@Override
	public void dump_env_info(long timestampMillis) {
		
		Task_dump_env_info task = new Task_dump_env_info(singletonsHolder, timestampMillis);
		task.execute();
	}

	@Override
	public void load_history_report(LocalReportPeriod period, IFinishTaskCallback<Object> callback) {
		
		Task_load_history_report task = new Task_load_history_report(singletonsHolder, period, callback);
		task.execute();
	}

	@Override
	public void load_history_balance_report(LocalReportPeriod period, IFinishTaskCallback<Object> callback) {
		
		Task_load_history_balance_report task = new Task_load_history_balance_report(singletonsHolder, period, callback);
		task.execute();
	}
	
	/**
	 * With an alternate account, it switches preferences to that account and calls restartApp. The
	 * show-login action is posted to the UI thread in both cases, including after the restart
	 * call.
	 */
	public void switch_to_personal_account_main() {
		
		if (singletonsHolder.preferences.hasAltAccount()) {
			
			L.warn(" [z_switch account restart] from switch_to_personal");
			
			singletonsHolder.preferences.switchToAltAccount();
			
			U.restartApp("switch account");
		}
		
		U.postToUIThread(new RunnableX() {
			
			@Override
			public void runx() {
				
				// Gets the holder from the application when the runnable runs, not from the field
				// captured here.
				SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder(); 
				
				singletonsHolder.viewActionExecutor.executeAction("XX_SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN");
			}
		});
	}
	
	// XXX: copy-paste between switch_to_personal_account_main and switch_to_corp_account_main
	public void switch_to_corp_account_main() {
		
		if (singletonsHolder.preferences.hasAltAccount()) {
			
			L.warn(" [z_switch account restart] from switch_to_corp");
			
			singletonsHolder.preferences.switchToAltAccount();
			
			U.restartApp("switch account");
		}
		
		U.postToUIThread(new RunnableX() {
			
			@Override
			public void runx() {
				
				SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder(); 
				
				singletonsHolder.viewActionExecutor.executeAction("XX_SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN");
			}
		});
	}

	/**
	 * Opens the share dialog using the current MainActivityTmp instance.
	 */
	public void open_system_share_dialog() {
		
		U.shareText(MainActivityTmp.getInstance());
	}

	@Override
	public void load_driver_lists(IFinishTaskCallback<Object> callback) {
		
		Task_load_driver_lists task = new Task_load_driver_lists(singletonsHolder,
				callback);
		task.execute();
	}

	/**
	 * Runs Task_update_can_use_promotions with null as its second argument. The verification flows
	 * below call this first to refresh data before moving on.
	 */
	public void update_verify_data(IFinishTaskCallback<Object> callback) {
		
		Task_update_can_use_promotions task = new Task_update_can_use_promotions(singletonsHolder, null, callback);
		task.execute();
	}

	@Override
	public void update_driver_beloved_status(String driverID, int action,
			int updateType, int fromScreenType,
			IFinishTaskCallback<LocalDriversBelovedLists> callback) {
		
		Task_update_driver_beloved_status task = new Task_update_driver_beloved_status(singletonsHolder,
				driverID, action, updateType, fromScreenType, callback);
		task.execute();
	}

	@Override
	public void load_payment_instrument_vendors(IFinishTaskCallback<LocalPaymentInstrumentVendorSummary> callback) {
		
		Task_load_payment_instrument_vendors task = new Task_load_payment_instrument_vendors(singletonsHolder,
				callback);
		task.execute();
	}

	@Override
	public void load_payment_instruments(
			LocalPaymentInstrumentsOperation operation,
			IFinishTaskCallback<LocalPaymentInstrumentsSummary> callback) {
		
		Task_load_payment_instruments task = new Task_load_payment_instruments(singletonsHolder,
				operation, callback);
		task.execute();
	}

	@Override
	public void get_payment_instrument_registration_url(LocalPaymentInstrumentRegistrationRequestParams params, IFinishTaskCallback<LocalPaymentInstrumentRegistrationInfo> callback) {
		
		Task_get_payment_instrument_registration_url task = new Task_get_payment_instrument_registration_url(singletonsHolder,
				params, callback);
		task.execute();
	}

	@Override
	public void topup_from_payment_instrument(LocalPaymentInstrumentTopupParams params, IFinishTaskCallback<Object> callback) {
		
		Task_topup_from_payment_instrument task = new Task_topup_from_payment_instrument(singletonsHolder,
				params, callback);
		task.execute();
	}

	@Override
	public void load_corporate_limits(IFinishTaskCallback<LocalCorpLimitsSummary> callback) {
		
		Task_load_corporate_limits task = new Task_load_corporate_limits(singletonsHolder,
				callback);
		task.execute();
	}

	@Override
	public void load_terms_and_conditions(IFinishTaskCallback<Object> callback) {
		
		Task_load_terms_and_conditions task = new Task_load_terms_and_conditions(singletonsHolder,
				callback);
		task.execute();
	}

	/**
	 * Looks up the pushed text with this ID in the server config and returns silently when there
	 * is none. A text of type "open_on_start_once" has its ID saved under LAST_PUSH_TEXT_ID before
	 * the dialog is shown.
	 */
	public void open_server_menu_pos_1() {

		String pushTextID = "dialog_in_menu_pos_1";

		LocalConfig_PushedText pushedText = singletonsHolder.model.getLocalServerConfig().getPushedText(pushTextID);
		
		if (pushedText == null) {

			return;
		}
		
		if ("open_on_start_once".equals(pushedText.push_text_type)) {

			StaticPreferences.putString("LAST_PUSH_TEXT_ID", pushedText.push_text_id);
		}

		MainActivityTmp activity = MainActivityTmp.getInstance();
		
		// Uses the holder taken from the activity for both the dialog manager and the dialog call.
		SingletonsHolder holder = activity.getSingletonsHolder(); 
		DialogContentV3Utils.showExteralMessageDialog(holder.dialogManager, pushedText, holder);
	}

	/**
	 * Shows the promo webview for this pushed-text ID, or does nothing when the config has no such
	 * entry. The action is posted to the UI thread.
	 */
	public void open_server_menu_promo_pos_1() {
		
		String pushTextID = "webview_in_menu_promotion_pos_1";

		LocalConfig_PushedText pushedText = singletonsHolder.model.getLocalServerConfig().getPushedText(pushTextID);
		
		// Final copy so the anonymous Runnable can capture it.
		final LocalConfig_PushedText exText = pushedText; 
		
		if (exText == null) {

			return;
		}
		
		U.postToUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				MainActivityTmp activity = MainActivityTmp.getInstance();
				
				activity.getSingletonsHolder().viewActionExecutor.executeAction(ViewActions.SHOW_EXTERNAL_PROMO_WEBVIEW_INFO, exText);
			}
		});
	}
		
	/**
	 * Hands exit to U.exitRequested with a reason string and a log prefix.
	 */
	public void menu_exit_requested()  {
		
		U.exitRequested("menu - confirm exit", "[screen_home] menu - "); 
	}

	/**
	 * Hands logout to U.logoutRequested with the same screen log prefix as exit.
	 */
	public void profile_logout_requested()  {
		
		U.logoutRequested("profile - confirm logout", "[screen_home] menu - ");
	}

	@Override
	public void get_suggestions_for_start_point(InternalManagePOIPack pack, IFinishTaskCallback<Object> callback) {
		
		Task_get_suggestions_for_start_point task = new Task_get_suggestions_for_start_point(singletonsHolder,
				pack, callback);
		task.execute();
	}

	@Override
	public void get_suggestions_for_end_point(InternalManagePOIPack pack, IFinishTaskCallback<Object> callback) {
		
		Task_get_suggestions_for_end_point task = new Task_get_suggestions_for_end_point(singletonsHolder,
				pack, callback);
		task.execute();
	}

	@Override
	public void x_create_or_update_address(LocalPOI poi, IFinishTaskCallback<Object> callback) {
		
		Task_x_create_or_update_address task = new Task_x_create_or_update_address(singletonsHolder,
				poi, callback);
		task.execute();
	}

	@Override
	public void send_epayment_code(String epaymentCode, IFinishTaskCallback<Object> callback) {
		
		Task_send_epayment_code task = new Task_send_epayment_code(singletonsHolder,
				epaymentCode, callback);
		task.execute();
	}

	@Override
	public void verify_mobile_phone_number(LocalMobileNumberVerificationRequest request, IFinishTaskCallback<LocalMobileNumberVerificationResponse> callback) {
		
		Task_verify_mobile_phone_number task = new Task_verify_mobile_phone_number(singletonsHolder,
				request, callback);
		task.execute();
	}

	@Override
	public void fix_bad_pois_on_server() {
		
		Task_fix_bad_pois_on_server task = new Task_fix_bad_pois_on_server(singletonsHolder);
		task.execute();
	}

	/**
	 * Asks for the camera permission through PermissionsUtil. Only onHasPermission is overridden,
	 * and it starts the proxy activity with the QR scan request code. What happens on denial
	 * depends on PermissionsUtil, which gets the title and message strings for that case.
	 */
	public void open_qr_scan_activity() {

		PermissionsUtil.PermissionsUtilCallback callback = new PermissionsUtil.PermissionsUtilCallback() {
			
			@Override
			public void onHasPermission(int phase) {
				
				L.warn("open_qr_scan_activity - onHasPermission [phase: " + phase + "]");
				
				MainActivityTmp activity = MainActivityTmp.getInstance();
				activity.startProxyActivityForResult(Constants.request_code_scan_qr_code, null);
			}
		};
		PermissionsUtil.ensurePermissions(
				"android.permission.CAMERA", singletonsHolder, 
				U.ygetString(R.string.common_bad_permission_camera__title), U.ygetString(R.string.common_bad_permission_camera__message),
				callback);
	}
	
	public void on_menu__invite_friend() {
		
		on_common_verify_from_menu(UIConfigData.PROMO_UNLOCK_MODE_INVITE_FRIEND);
	}

	public void on_menu__enter_any_promo_code() {
		
		on_common_verify_from_menu(UIConfigData.PROMO_ENTER_ANY_PROMO_CODE);
	}
	
	/**
	 * Refreshes verification data before opening the protected screen for action_type. Only
	 * onComplete is overridden, so any other outcome is left to DefaultFinishTaskCallback.
	 */
	public void on_common_verify_from_menu(final int action_type) {
		
		update_verify_data(new DefaultFinishTaskCallback<Object>(singletonsHolder) {
			
			@Override
			public void onComplete(Object result) {
				
				ProtectedScreensHelper.on_common_verify_from_menu(TasksHelperImpl.this.singletonsHolder, action_type);
			}
		});
	}

	public void on_verify_step_done__payment_instrument() {
		
		on_verify_step_done__action_impl(true);
	}

	public void on_verify_step_done__common_action() {
		
		on_verify_step_done__action_impl(false);
	}

	/**
	 * Refreshes verification data, then continues into the common verify step. On failure the
	 * error is passed to ProtectedScreensHelper. In payment-instrument mode, a user with no
	 * registered instrument is ignored and nothing else happens.
	 */
	private void on_verify_step_done__action_impl(final boolean isfinishPaymentInstrumentRegistration) {
		
		update_verify_data(new IFinishTaskCallback<Object>() {
			
			@Override
			public void onTaskComplete(boolean failed, Throwable error, Object taskResult) {
				
				if (failed) {
					
					ProtectedScreensHelper.on_verify_step_done__common_action(singletonsHolder, error);
					return;
				}
				
				if (isfinishPaymentInstrumentRegistration) {
					
					// Read from the application-wide holder after the refresh, not from the field.
					if (TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().hasRegisteredPaymentInstrument() == false) {

						L.warn("ignoreIfnoRegisteredCard and !hasRegisteredCard - ignore");
						
						return;
					}
				}
				
				ProtectedScreensHelper.on_verify_step_done__common_action(singletonsHolder);
			}
		});
	}

	/**
	 * Goes straight to the common verify step on the UI thread, with no data refresh first.
	 */
	public void on_verify_step_done__common_action_direct() {
		
		U.postToUIThread(new RunnableX() {
			
			@Override
			public void runx() {
				
				ProtectedScreensHelper.on_verify_step_done__common_action(singletonsHolder);
			}
		});
	}

	@Override
	public void verify_startup_promo_code(String promoCode, IFinishTaskCallback<Object> callback) {
		
		Task_verify_startup_promo_code task = new Task_verify_startup_promo_code(singletonsHolder,
				promoCode, callback);
		task.execute();
	}
	
	/**
	 * Takes the referral code from the text after the last space in a string resource and trims
	 * it. If the string has no space, the code stays empty. Only a code of exactly 7 characters is
	 * accepted; for example, "... ABC1234" yields "ABC1234". Any other length is logged and
	 * ignored.
	 */
	public void configure_fresh_install_referral_code() {

		String msg = U.xgetString(R.string.menu_ux4_item__temp_configure_fresh_install_referral_code);
		String referralCode = ""; 
		
		int pos = msg.lastIndexOf(" ");
		if (pos != -1) {
			
			referralCode = msg.substring(pos).trim();
		}
		
		if (referralCode.length() != 7) { 
			
			L.warn("  ** setInstallSenderReferralCode - bad code [" + referralCode + "]");
			
			return;
		}
		
		L.warn("  ** setInstallSenderReferralCode - install code [" + referralCode + "]");
		
		// Must run before the code is set, because clean_startup_data also sets the install
		// referral code to an empty string.
		clean_startup_data();
		U.setInstallSenderReferralCode(referralCode);
		
		// Logs out and restarts with the new referral code stored, as on a fresh install.
		U.logoutAndRestartApp("simulate_install_referral_code", "simulate_install_referral_code");
	}

	/**
	 * Clears the saved startup state, then logs out and restarts, as for a new install.
	 */
	public void restart_in_welcome_mode() {
		
		clean_startup_data();
		
		U.logoutAndRestartApp("simulate_new_install", "simulate_new_install");
	}

	/**
	 * Resets the startup promo owner, the welcome-screen voucher, the home-screen processed flag,
	 * the install referral code and the skip-welcome flags.
	 */
	private void clean_startup_data() {
		
		AppPreferences.setStartupPromoCodesOwner("");
		AppPreferences.setTempStartupVoucherCodeFromWelcomeScreen("");
		
		AppPreferences.setAllStartupPromoCodesProcessedOnHomeScreen(false);
		
		U.setInstallSenderReferralCode("");
		
		AppPreferences.clearSkipWelcomeScreens();
	}

	@Override
	public void update_profile_info_for_pre_order_check(IFinishTaskCallback<LocalHistoryPack> callback) {
		
		Task_update_profile_info_for_pre_order_check task = new Task_update_profile_info_for_pre_order_check(singletonsHolder,
				callback);
		task.execute();
	}

	@Override
	public void get_local_history_pack_for_completed_status(IFinishTaskCallback<LocalHistoryPack> callback) {
		
		Task_get_local_history_pack_for_completed_status task = new Task_get_local_history_pack_for_completed_status(singletonsHolder,
				callback);
		task.execute();
	}

	/**
	 * Forwards the code to ProtectedScreensHelper after logging it.
	 */
	@Override
	public void process_external_promo_code_link(String code) {
		
		L.warn("  [zz_promo_code] process_external_promo_code_link - code: " + code);
		ProtectedScreensHelper.onScannedPromoCode(singletonsHolder, code);
	}
	
	/**
	 * Refused with an error dialog while an order is active. Otherwise it loads the venue info,
	 * shows an error dialog if the task fails, returns no pack, or the venue's area differs from
	 * the device's area, and fills the order request from the pack only when all checks pass.
	 */
	@Override
	public void process_scan_venue_code(final String venueCode) {

		if (AppStateHelper.isInOrder()) {
			
			L.warn(" [process_scan_venue_code] error: isInOrder");
			
			DialogContentV3Utils.showTopLevelErrorMessageDialog(singletonsHolder.dialogManager,
					R.string.dialog_common_error_title_allcaps, R.string.dialog_affiliate_program_error__in_order);
			
			return;
		}
		
		L.warn(" [process_scan_venue_code] enter - code: " + venueCode);
		
		load_info_for_venue_code(venueCode, new IFinishTaskCallback<Object>() {
			
			@Override
			public void onTaskComplete(boolean failed, Throwable error, Object taskResult) {
				
				if (failed) {
					
					L.warn(" [process_scan_venue_code] error - x: " + error);
					
					singletonsHolder.dialogManager.showStandardErrorDialog(error);
					return;
				}
				
				// Cast without a type check, so the task must deliver a LocalOrderForVenuePack or
				// null.
				LocalOrderForVenuePack pack = (LocalOrderForVenuePack) taskResult;
				if (pack == null) {
					
					L.warn(" [process_scan_venue_code] error: no_info_for_venue [code: " + venueCode + "]");
					
					DialogContentV3Utils.showTopLevelErrorMessageDialog(singletonsHolder.dialogManager,
							R.string.dialog_common_error_title_allcaps, R.string.dialog_affiliate_program_error__no_info_for_venue);
					return;
				}
				
				int deviceAreaID = singletonsHolder.model.getLocalServiceCoverageInfo().getAreaIdForProcessId(1);
				
				// Compares the device area for process 1 with the venue's area. Any difference is
				// treated as out of range.
				if (deviceAreaID != pack.venueInfo.getAreaId()) {
					
					L.warn(" [process_scan_venue_code] error: not_in_range [" + deviceAreaID + " / " + pack.venueInfo.getAreaId() + "]");
					
					DialogContentV3Utils.showTopLevelErrorMessageDialog(singletonsHolder.dialogManager,
							R.string.dialog_common_error_title_allcaps, R.string.dialog_affiliate_program_error__not_in_range);
					return;
				}
				
				L.warn(" [process_scan_venue_code] done - data: " + pack);
				
				process_scan_venue_code_phase_2(pack);
			}
		});
	}
	
	/**
	 * Writes the venue into the shared order request info. For an end-point venue, the device
	 * location becomes the first point, the venue the second, and the confirm screen opens.
	 * Otherwise the venue becomes the only point and address selection opens for the destination.
	 */
	private void process_scan_venue_code_phase_2(LocalOrderForVenuePack pack) {
		
		LocalOrderRequestInfo localOrderRequestInfo = singletonsHolder.model.getLocalOrderRequestInfo();
		
		if (pack.isVenueEndPoint) {
			
			// set end venue
			localOrderRequestInfo.setLocalVenueInfo(pack.venueInfo, true);
			localOrderRequestInfo.setFirstLab(pack.deviceLab);
			localOrderRequestInfo.setSecondLab(pack.venueLab);
			// The second point is turned on only in this branch. The start-venue branch turns it
			// off.
			localOrderRequestInfo.useSecondPoint(true);
			
			L.warn(" [process_scan_venue_code] detected isVenueEndPoint - open confirm screen");
			
			singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_CONFIRM_ORDER", null, 0);
		}
		else {
			
			// set start venue
			localOrderRequestInfo.setLocalVenueInfo(pack.venueInfo, false);
			localOrderRequestInfo.setFirstLab(pack.venueLab);
			localOrderRequestInfo.useSecondPoint(false);
			
			L.warn(" [process_scan_venue_code] detected !isVenueEndPoint - open select end point screen");
			
			// use user's current location for auto suggestions
			InternalManagePOIPack selectPack = new InternalManagePOIPack(pack.deviceLab, 17224);
			// The suggestions request is built from getFirstLab, which at this point is the venue
			// location set just above.
			selectPack.reqdata = new LocalServerSuggestionsRequest(localOrderRequestInfo.getFirstLab());
			
			// Marks the select-address screen as opened from the venue-code flow.
			selectPack.hack_is_ux4_affiliate_code_select_end_point_mode = true;
			
			singletonsHolder.viewActionExecutor.executeAction("SHOW_SELECT_ADDRESS", selectPack);
		}
	}

	@Override
	public void switch_to_personal_profile(IFinishTaskCallback<Object> callback) {
		
		// Replaces the startup auth model with one made for switching accounts, then shows the
		// startup background panel.
		singletonsHolder.model.startupAuthModel = StartupAuthTransitionModel.createForSwitchAccount();

		MainActivityTmp.getInstance().showPanelStartupScreensBackground();
		
		// The callback runs right away in this call, with success and no result, so it must not be
		// null.
		callback.onTaskComplete(false, null, null);
	}

}
