/*
 * Holds one shared set of navigation identifiers: plain String keys, and ViewAction objects built
 * from an id string, from a screen class, or through createBackgroundAction from an operation
 * name, an optional input type and a screen class. Every member is public, static and final.
 * Members are created once, in textual order, when the class initializes, so all callers share the
 * same instances. Some fields alias earlier ones rather than creating new objects. Other pairs are
 * built from identical arguments yet remain distinct objects. The class declares no methods and
 * only holds these values.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.PaymentInstrumentVendorsScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.PaymentInstrumentsScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.ScanQRCodeScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.TopupFromPaymentInstrumentScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.TransactionDetailsScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.demo.HelpScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.DriverDetailsScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.ExternalPromoWebViewScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.FaqScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.SelectTripForSupportTicketScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.ServerAppActionScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.SubmitSupportTicketScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.TabsAboutAppScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.TabsMyProfileScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.TermsAndConditionsWebViewScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.ConfirmMobilePhoneNumberScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.NeedOneEpaymentInfoScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.RegisterAnyPromoCodeScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.RegisterMobilePhoneNumberScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.ShareReferralCodeInviteViaEmailScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.ShareReferralCodeMoreInfoWebViewScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code.ShareReferralCodeScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.FavDriversScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.HistoryScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.StatisticsBalanceScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.reports.TripDetailsScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderVoiceMessagesScreen;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public class ViewActions {

	/**
	 * Each String key from here through SHOW_WHATS_NEW equals its own field name. Being
	 * compile-time constants, they are copied into the classes that use them, so changing a value
	 * means recompiling those classes too.
	 */
	public static final String DUMMY_GROUP_PROMOTIONS = "DUMMY_GROUP_PROMOTIONS";
	public static final String SHOW_HOME = "SHOW_HOME";
	public static final String SHOW_SELECT_ADDRESS = "SHOW_SELECT_ADDRESS";
	public static final String SHOW_CONFIGURE_ORDER_MESSAGE = "SHOW_CONFIGURE_ORDER_MESSAGE";
	public static final String SHOW_FAVOURITE_ADDRESSES = "SHOW_FAVOURITE_ADDRESSES";

	/**
	 * These keys are plain strings, unlike the ViewAction fields below, so nothing in this class
	 * ties them to a screen class or an operation.
	 */
	public static final String SHOW_UX3_END_POINT_WIZARD = "SHOW_UX3_END_POINT_WIZARD";
	public static final String SHOW_UX3_CONFIGURE_ORDER = "SHOW_UX3_CONFIGURE_ORDER";
	public static final String SHOW_UX3_UPDATE_ORDER_START_POINT = "SHOW_UX3_UPDATE_ORDER_START_POINT";
	public static final String SHOW_UX3_UPDATE_ORDER_END_POINT = "SHOW_UX3_UPDATE_ORDER_END_POINT";

	public static final String SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_START_POINT = "SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_START_POINT";
	public static final String SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_END_POINT = "SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_END_POINT";
	public static final String SHOW_UX4_LOCATION_SEARCH_TYPE_LOCAL_DATA_ONLY = "SHOW_UX4_LOCATION_SEARCH_TYPE_LOCAL_DATA_ONLY";
	public static final String SHOW_UX4_CONFIGURE_ORDER_PREFERENCES = "SHOW_UX4_CONFIGURE_ORDER_PREFERENCES";
	public static final String SHOW_UX4_CONFIRM_ORDER = "SHOW_UX4_CONFIRM_ORDER";

	public static final String SHOW_TEMPLATE_UPDATE = "SHOW_TEMPLATE_UPDATE";

	public static final String SHOW_SCREEN_IN_ORDER_TARIFF_INFO = "SHOW_SCREEN_IN_ORDER_TARIFF_INFO";
	public static final String SHOW_SCREEN_POST_ORDER_RECONFIGURE_SERVICE = "SHOW_SCREEN_POST_ORDER_RECONFIGURE_SERVICE";

	public static final String SHOW_SCREEN_BEFORE_LOGIN = "SHOW_SCREEN_BEFORE_LOGIN";
	public static final String SHOW_SCREEN_FOR_LOGIN = "SHOW_SCREEN_FOR_LOGIN";

	/**
	 * These XX_ keys are separate String values whose text differs from the ids of
	 * SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN and SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN further down.
	 */
	public static final String XX_SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN = "XX_SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN";
	public static final String XX_SHOW_SWITCH_TO_CORP_ACCOUNT_LOGIN = "XX_SHOW_SWITCH_TO_CORP_ACCOUNT_LOGIN";
	public static final String XX_SHOW_SWITCH_TO_CORP_ACCOUNT_REGISTER = "XX_SHOW_SWITCH_TO_CORP_ACCOUNT_REGISTER";
	public static final String XX_SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN = "XX_SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN";

	public static final String SHOW_WHATS_NEW = "SHOW_WHATS_NEW";

	/**
	 * ViewAction fields from here on are not compile-time constants. Each is built once during
	 * class initialization and shared by every user of the field. This one is built from an id
	 * string alone.
	 */
	public static final ViewAction TEMP_CONFIGURE_INSTALL_REFERRAL_CODE = new ViewAction("configure_fresh_install_referral_code");

	public static final ViewAction TEMP_RESTART_IN_WELCOME_MODE = new ViewAction("restart_in_welcome_mode");
	
	public static final ViewAction OPEN_SERVER_MENU_POS_1 = new ViewAction("open_server_menu_pos_1");

	public static final ViewAction OPEN_SERVER_MENU_PROMO_POS_1 = new ViewAction("open_server_menu_promo_pos_1");

	public static final ViewAction MENU_EXIT_REQUESTED = new ViewAction("menu_exit_requested");

	/**
	 * The id "profile_logout_requested" does not follow the field name's MENU_ prefix.
	 */
	public static final ViewAction MENU_LOGOUT_REQUESTED = new ViewAction("profile_logout_requested");

	/**
	 * Three-argument background form: an operation name, the type of its input (a report period
	 * here), and the screen class it leads to.
	 */
	public static final ViewAction SHOW_HISTORY = ViewAction.createBackgroundAction("load_history_report", LocalReportPeriod.class, HistoryScreen.class);
	
	/**
	 * Built from exactly the same arguments as SHOW_HISTORY, yet it is a distinct object, so an
	 * identity check (==) tells the two apart. Whether equals() does depends on ViewAction.
	 */
	public static final ViewAction SHOW_HISTORY_TMP2 = ViewAction.createBackgroundAction("load_history_report", LocalReportPeriod.class, HistoryScreen.class);
	
	public static final ViewAction SHOW_STATISTICS = ViewAction.createBackgroundAction("load_history_balance_report", LocalReportPeriod.class, StatisticsBalanceScreen.class);

	/**
	 * Same arguments as SHOW_STATISTICS, but a separate instance, so a reference comparison
	 * against one never matches the other.
	 */
	public static final ViewAction SHOW_STATISTICS_NO_EPAYMENTS = ViewAction.createBackgroundAction("load_history_balance_report", LocalReportPeriod.class, StatisticsBalanceScreen.class);

	/**
	 * Constructed from a screen class only, with no operation name, unlike the background actions.
	 */
	public static final ViewAction SHOW_QR_SCAN_SCREEN = new ViewAction(ScanQRCodeScreen.class);

	/**
	 * Uses LocalPaymentInstrumentsOperation rather than LocalReportPeriod as the operation's input
	 * type.
	 */
	public static final ViewAction SHOW_PAYMENT_INSTRUMENTS = ViewAction.createBackgroundAction("load_payment_instruments", LocalPaymentInstrumentsOperation.class, PaymentInstrumentsScreen.class);
			
	public static final ViewAction OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND = new ViewAction("on_menu__invite_friend");

	public static final ViewAction OPEN_PROMOTIONS_VIEW_5_ENTER_ANY_PROMO_CODE = new ViewAction("on_menu__enter_any_promo_code");

	public static final ViewAction OPEN_EXTERNAL_QR_SCAN = new ViewAction("open_qr_scan_activity");
	
	public static final ViewAction ON_VERIFY_STEP_DONE__PAYMENT_INSTRUMENT = new ViewAction("on_verify_step_done__payment_instrument");

	public static final ViewAction ON_VERIFY_STEP_DONE__COMMON_ACTION = new ViewAction("on_verify_step_done__common_action");

	public static final ViewAction ON_VERIFY_STEP_DONE__COMMON_ACTION_DIRECT = new ViewAction("on_verify_step_done__common_action_direct");
	
	public static final ViewAction SHOW_SCREEN_PROMOTIONS_INVITE_FRIEND = new ViewAction(ShareReferralCodeScreen.class);
	
	public static final ViewAction SHOW_SCREEN_ENTER_ANY_PROMO_CODE = new ViewAction(RegisterAnyPromoCodeScreen.class);

	/**
	 * An alias, not a new object: it references the very same instance as
	 * SHOW_SCREEN_ENTER_ANY_PROMO_CODE, so == between them is true. It must stay below that field,
	 * because Java rejects this forward reference at compile time.
	 */
	public static final ViewAction SHOW_SCREEN_STARTUP_REFERRAL_CODE = SHOW_SCREEN_ENTER_ANY_PROMO_CODE;

	/**
	 * Chains through the alias above, so this field, SHOW_SCREEN_STARTUP_REFERRAL_CODE and
	 * SHOW_SCREEN_ENTER_ANY_PROMO_CODE all hold one instance.
	 */
	public static final ViewAction SHOW_SCREEN_STARTUP_VOUCHER_CODE = SHOW_SCREEN_STARTUP_REFERRAL_CODE;

	public static final ViewAction SHOW_SCREEN_INFO_NEED_ONE_EPAYMENT = new ViewAction(NeedOneEpaymentInfoScreen.class);

	/**
	 * Two-argument background form: an operation name and a screen class, with no input type.
	 * SHOW_REGISTER_PAYINSTRUMENT and SHOW_SUBMIT_SUPPORT_TICKET use the same form.
	 */
	public static final ViewAction SHOW_FAVOURITE_DRIVERS = ViewAction.createBackgroundAction("load_driver_lists", FavDriversScreen.class);

	public static final ViewAction SHOW_ABOUT_APP_AND_TERMS = new ViewAction(TabsAboutAppScreen.class);

	public static final ViewAction SHOW_TERMS_ONLY = new ViewAction(TermsAndConditionsWebViewScreen.class);
	
	public static final ViewAction SHOW_TABS_MY_RPOFILE = new ViewAction(TabsMyProfileScreen.class);

	public static final ViewAction SHOW_REGISTER_MOBILE_NUMBER = new ViewAction(RegisterMobilePhoneNumberScreen.class);

	public static final ViewAction SHOW_CONFIRM_MOBILE_NUMBER = new ViewAction(ConfirmMobilePhoneNumberScreen.class);

	public static final ViewAction SHOW_SEND_INVITATION_VIA_EMAIL_DIALOG = new ViewAction(ShareReferralCodeInviteViaEmailScreen.class);
	public static final ViewAction SHOW_INVITE_FRIEND_MORE_INFO_WEB_VIEW = new ViewAction(ShareReferralCodeMoreInfoWebViewScreen.class);

	public static final ViewAction DISPLAY_TRIP_DETAILS = new ViewAction(TripDetailsScreen.class);

    public static final ViewAction SHOW_EXTERNAL_PROMO_WEBVIEW_INFO = new ViewAction(ExternalPromoWebViewScreen.class);

	public static final ViewAction SHOW_REGISTER_PAYINSTRUMENT = ViewAction.createBackgroundAction("load_payment_instrument_vendors", PaymentInstrumentVendorsScreen.class);
	
	public static final ViewAction SHOW_TOPUP_FROM_PAYINSTRUMENT = new ViewAction(TopupFromPaymentInstrumentScreen.class);

	public static final ViewAction SHOW_TRANSACTION_DETAILS = new ViewAction(TransactionDetailsScreen.class);

	public static final ViewAction SHOW_DRIVER_DETAILS = new ViewAction(DriverDetailsScreen.class);
	
	public static final ViewAction SHOW_HELP = new ViewAction(HelpScreen.class);

	public static final ViewAction SHOW_FAQ = new ViewAction(FaqScreen.class);

	/**
	 * The id ends in _main, in line with the MAIN suffix of the field name.
	 */
	public static final ViewAction SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN = new ViewAction("switch_to_corp_account_main");

	/**
	 * Its id is "switch_to_personal_account_main"; the id is not derived from the field name.
	 */
	public static final ViewAction SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN = new ViewAction("switch_to_personal_account_main");

	/**
	 * Two-argument background action whose operation name asks for the local history pack for the
	 * completed status before the ticket screen.
	 */
	public static final ViewAction SHOW_SUBMIT_SUPPORT_TICKET = ViewAction.createBackgroundAction(
			"get_local_history_pack_for_completed_status",
			SubmitSupportTicketScreen.class);
	/**
	 * Plain screen-class action with no background operation, unlike SHOW_SUBMIT_SUPPORT_TICKET
	 * just above.
	 */
	public static final ViewAction SHOW_SELECT_TRIP_FOR_SUPPORT_TICKET = new ViewAction(SelectTripForSupportTicketScreen.class);

	public static final ViewAction SHOW_IN_ORDER_VOICE_MESSAGES_SCREEN = new ViewAction(InOrderVoiceMessagesScreen.class);

	/**
	 * Like the other screen-class actions, this one is built once at class load and shared. A new
	 * action is added as another public static final field initialized in place.
	 */
	public static final ViewAction SHOW_SERVER_APP_ACTION = new ViewAction(ServerAppActionScreen.class);
}
