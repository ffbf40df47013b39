/*
 * Declares the operations that callers can start without getting a return value, because every
 * method returns void. Most methods take an IFinishTaskCallback, so their outcome arrives later
 * through onTaskComplete. The callback's type argument fixes what completeObject carries; where it
 * is Object, the caller has to cast. Methods without a callback give the caller no completion
 * signal through their signature. init is the only method here that receives the SingletonsHolder,
 * the same holder DefaultFinishTaskCallback uses to show error dialogs.
 */
package com.garnovan.taxi.android.customer.ux1.api;

import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.easytaxi.services.mappmodel.client.InvitationBean;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorSummary;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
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

public interface ITasksHelper {

	/**
	 * No other method takes the holder as a parameter, so this call is the only point where this
	 * interface passes the holder in.
	 */
	public void init(final SingletonsHolder paramSingletonsHolder);

	public void fix_bad_pois_on_server();
	
	public void process_scan_venue_code(String paramVenueCode);
	
	public void dump_env_info(long paramTimeStamp);

	/**
	 * completeObject is typed Object here, so a caller that reads it must cast it to whatever the
	 * implementation passes.
	 */
	public void load_terms_and_conditions(final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	public void change_password(String paramCurrentPassword, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * Unlike most requests here, this takes no callback, so success or failure is not reported
	 * back through this call.
	 */
	public void sendNewOrder(final LocalOrderRequestWrapper paramRequest);

	public void update_drivers_info(final int paramInitMark);
	
	public void switch_to_personal_profile(final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	public void get_suggestions_for_start_point(final InternalManagePOIPack paramManagePoiPack, 
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	public void get_suggestions_for_end_point(final InternalManagePOIPack paramManagePoiPack, 
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	/**
	 * paramSearchMode is a plain int, so the signature does not limit which values callers may
	 * pass.
	 */
	public void do_text_address_search(final ResolveLocAddressRequest paramRequest, 
			final int paramSearchMode,
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	public void x_create_or_update_address(final LocalPOI paramLocalPOI, 
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);	
	
	/**
	 * Takes a bare int id instead of a LocalPOI, unlike x_create_or_update_address above.
	 */
	public void delete_address(int paramOmgmAdrId,
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void load_info_for_venue_code(String venueCode, 
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void load_info_for_driver_tracking_code(String driverTrackingCode, 
			final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	/**
	 * The callback is typed to LocalCorpLimitsSummary, so a successful completeObject needs no
	 * cast.
	 */
	public void load_corporate_limits(final IFinishTaskCallback<LocalCorpLimitsSummary> paramOnTaskFinishCallback);
	
	public void autoOpenInOrderScreenOnStartup();
	
	public void process_external_promo_code_link(String promoCode);

	public void resendLastOrder();
	
	public void closeAllScreensAboveMainScreen();
	
	public void init_firebase_messaging(final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void load_history_report(final LocalReportPeriod paramReportPeriod, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	public void send_invitation(final InvitationBean paramInvitation, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	/**
	 * The parameters are not final here, unlike most others; this has no effect on
	 * implementations, because final on interface parameters does not bind them.
	 */
	public void verify_mobile_phone_number(LocalMobileNumberVerificationRequest paramVerificationRequest,
	IFinishTaskCallback<LocalMobileNumberVerificationResponse> paramOnTaskFinishCallback);

	public void load_driver_lists(IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
	/**
	 * The callback is typed to LocalPaymentInstrumentRegistrationInfo, so the result type is
	 * checked at compile time rather than cast.
	 */
	public void get_payment_instrument_registration_url(LocalPaymentInstrumentRegistrationRequestParams paramRequestParams, 
	IFinishTaskCallback<LocalPaymentInstrumentRegistrationInfo> paramOnTaskFinishCallback);

	public void acknowledgeDriverMessage(int messageId);

	/**
	 * Takes a route id together with two points, and has no callback or return value through which
	 * a result could come back.
	 */
	public void resolve_route(int paramRouteId, SimpleLocation paramOriginPoint, SimpleLocation paramDestinationPoint);

	public void init_ex_server_config(final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void verify_startup_promo_code(String paramPromoCode, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void update_service_coverage_info();

	public void update_order_rating(final LocalUpdateOrderRatingRequest paramRequest, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * The callback carries a LocalPaymentInstrumentVendorSummary on completion.
	 */
	public void load_payment_instrument_vendors(final IFinishTaskCallback<LocalPaymentInstrumentVendorSummary> paramOnTaskFinishCallback);
	
	public void load_history_balance_report(final LocalReportPeriod paramReportPeriod, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * paramOperation goes in alongside a callback typed to LocalPaymentInstrumentsSummary, so one
	 * method serves whatever operations that type allows.
	 */
	public void load_payment_instruments(final LocalPaymentInstrumentsOperation paramOperation, final IFinishTaskCallback<LocalPaymentInstrumentsSummary> paramOnTaskFinishCallback);
	
	public void load_current_account_balance();
	
	public void topup_from_payment_instrument(final LocalPaymentInstrumentTopupParams paramTopupParams, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * Shares its LocalHistoryPack callback type with get_local_history_pack_for_completed_status,
	 * so one typed callback class can serve both.
	 */
	public void update_profile_info_for_pre_order_check(IFinishTaskCallback<LocalHistoryPack> paramOnTaskFinishCallback);

	/**
	 * Three int parameters follow the driver id with no type to tell them apart, so argument order
	 * must match this declaration exactly; the result comes back as LocalDriversBelovedLists.
	 */
	public void update_driver_beloved_status(String paramDriverId, int paramNewStatus, int paramExpCount, 
	int paramBlurMode, final IFinishTaskCallback<LocalDriversBelovedLists> paramOnTaskFinishCallback);
	
	public void get_local_history_pack_for_completed_status(final IFinishTaskCallback<LocalHistoryPack> paramOnTaskFinishCallback);

	/**
	 * paramObject is untyped, so the compiler cannot check what a caller passes; the same holds
	 * for change_driver.
	 */
	public void cancel_order(Object paramObject, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	public void change_driver(Object paramObject, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * The image goes in as raw bytes, with its type given as a separate string; the signature does
	 * not check that the two match.
	 */
	public void upload_user_profile_image(byte[] paramImageBytes, String paramImageType, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);

	/**
	 * Both the request and the callback result are typed, unlike most methods here, which complete
	 * with Object.
	 */
	public void register_promo_code(LocalPromoCodeRegistrationRequest paramRequest, 
			IFinishTaskCallback<LocalPromoCodeRegistrationResponse> paramOnTaskFinishCallback);
	
	public void send_epayment_code(String paramECode, final IFinishTaskCallback<Object> paramOnTaskFinishCallback);
	
}
