/*
 * Builds the side-menu tree for this UX as an array of MenuItemDefinition and hands it to callers
 * through the MenuItemsFactory interface. Each item gives an icon, a string resource, a code
 * string, a key, and either an action or a nested array of items. Some items also carry a payload
 * such as a payment operation or a report period. The tree has fourteen top-level entries in the
 * order written here. Six of them are sections with one level of children: promotions, payments,
 * trips, options, help and exit. The other eight act directly.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemsFactory;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsOperation;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

/**
 * Holds no state, so every call to getMenuItems starts from nothing.
 */
public final class MenuPageDefinition_ux4 implements MenuItemsFactory {

	@Override
	public MenuItemDefinition[] getMenuItems() {
		// Built anew on each call, so the report periods from TimeUtils, such as the current month
		// for the balance item, are computed at call time rather than once. Every key in the tree
		// is distinct, but the code strings repeat: all four help items use "201" and both exit
		// items use "41". The two scan entries share one label and icon but differ in key and
		// action. Two items give their action as a plain string instead of a ViewActions constant.
		// Only the promotions section passes an extra trailing string.
		MenuItemDefinition ALL_MENU_ITEMS[] = new MenuItemDefinition[] {

				new MenuItemDefinition(R.drawable.icon_menu2_register_voucher,R.string.menu_ux4_item__temp_configure_fresh_install_referral_code,  "17","temp_configure_fresh_install_referral_code", ViewActions.TEMP_CONFIGURE_INSTALL_REFERRAL_CODE),
				new MenuItemDefinition(R.drawable.icon_menu2_register_voucher,R.string.menu_ux4_item__temp_restart_in_welcome_mode, "17", "temp_restart_in_welcome_mode", ViewActions.TEMP_RESTART_IN_WELCOME_MODE),
				
				//-------------------------
				
				new MenuItemDefinition(R.drawable.icon_menu2_server_message, R.string.menu_ux1_item__server_message, "10", "server_message_pos_1", ViewActions.OPEN_SERVER_MENU_POS_1),

				//-------------------------
				
				new MenuItemDefinition(R.drawable.icon_menu2_register_voucher,R.string.menu_ux4_item__payments_register_any_promo_code,  "17","promo_enter_code", ViewActions.OPEN_PROMOTIONS_VIEW_5_ENTER_ANY_PROMO_CODE), // promo code / gift card to be entered here
				new MenuItemDefinition(R.drawable.icon_menu2_qr, R.string.menu_ux1_item__scan,  "14","options_scan_qr_code_1", ViewActions.OPEN_EXTERNAL_QR_SCAN),
				new MenuItemDefinition(R.drawable.icon_menu2_qr, R.string.menu_ux1_item__scan,  "15","options_scan_qr_code_2", ViewActions.SHOW_QR_SCAN_SCREEN),

				new MenuItemDefinition(R.drawable.icon_menu2_promotions_standard, R.string.menu_ux1_item__promotions, "15", "section_promotions", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_promotions_new, R.string.menu_ux1_item__server_message, "10", "server_message_pos_2", ViewActions.OPEN_SERVER_MENU_PROMO_POS_1),
						new MenuItemDefinition(R.drawable.icon_menu2_promotions_promo_codes,R.string.menu_ux4_item__promotions_promo_codes,  "17","promo_invite_friend", ViewActions.OPEN_PROMOTIONS_VIEW_3_INVITE_FRIEND),
				}, "DUMMY_GROUP_PROMOTIONS"),
				
				new MenuItemDefinition(R.drawable.icon_menu2_payments,R.string.menu_ux4_item__payments,  "20","section_payments", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_card,R.string.menu_ux4_item__payment_instruments,  "12","payments_instruments", ViewActions.SHOW_PAYMENT_INSTRUMENTS, new LocalPaymentInstrumentsOperation()), 
						new MenuItemDefinition(R.drawable.icon_menu2_payments_transactions,R.string.menu_ux4_item__x_payments_transactions,"21", "payments_transactions", 
								ViewActions.SHOW_HISTORY_TMP2, TimeUtils.calcPeriodInfoForFilter(LocalReportPeriod.PERIOD_LAST_10, LocalReportPeriod.FILTER_MODE_TRANSACTIONS_ONLY)),
						new MenuItemDefinition(R.drawable.icon_menu2_reports,R.string.menu_ux4_item__balance_statistics, "22", "payments_balance", ViewActions.SHOW_STATISTICS, TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH)), 
				}),
				
				new MenuItemDefinition(R.drawable.icon_menu2_trips,R.string.menu_ux4_item__trips,  "20","section_trips", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_history,R.string.menu_ux4_item__x_trips_history,"21", "trips_history", 
								ViewActions.SHOW_HISTORY, 
										TimeUtils.calcPeriodInfoForFilter(LocalReportPeriod.PERIOD_LAST_10, LocalReportPeriod.FILTER_MODE_TRIPS_ONLY)),
								
						new MenuItemDefinition(R.drawable.icon_menu2_favourite_addresses, R.string.menu_ux4_item__favourite_addresses, "23", "favourite_addresses", "SHOW_FAVOURITE_ADDRESSES"),

						new MenuItemDefinition(R.drawable.icon_menu2_favourite_drivers, R.string.menu_ux4_item__favourite_drivers, "24", "trips_favourite_drivers", ViewActions.SHOW_FAVOURITE_DRIVERS),
				}),
				
				new MenuItemDefinition(R.drawable.icon_menu2_options,R.string.menu_ux4_item__options,  "30","section_options", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_profile,R.string.menu_ux4_item__my_profile,  "31","options_profile", ViewActions.SHOW_TABS_MY_RPOFILE),

						new MenuItemDefinition(R.drawable.icon_menu2_about_app, R.string.menu_ux1_item__about_app, "32", "options_about", ViewActions.SHOW_ABOUT_APP_AND_TERMS),
				}),

				new MenuItemDefinition(R.drawable.icon_menu2_help,R.string.menu_ux4_item__help,  "30","section_help", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_help_support_ticket,R.string.menu_ux4_item__help_support_ticket,  "201","help_help", ViewActions.SHOW_SUBMIT_SUPPORT_TICKET, TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_LAST_10_TRIPS_ONLY)), 
						new MenuItemDefinition(R.drawable.icon_menu2_help_faq,R.string.menu_ux4_item__help_faq,  "201","help_faq", ViewActions.SHOW_FAQ),
						new MenuItemDefinition(R.drawable.icon_menu2_help_how_to,R.string.menu_ux4_item__help_how_to,  "201","help_how_to", ViewActions.SHOW_HELP), 
						new MenuItemDefinition(R.drawable.icon_menu2_help_whats_new,R.string.menu_ux4_item__help_whats_new,  "201","help_whats_new", "SHOW_WHATS_NEW"), 
				}),

				new MenuItemDefinition(R.drawable.icon_menu2_switch_to_corp_account, R.string.menu_ux1_item__switch_to_corporate_account, "51", "switch_to_corporate_account",  ViewActions.SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN),
				new MenuItemDefinition(R.drawable.icon_menu2_switch_to_personal_account,R.string.menu_ux1_item__switch_to_personal_account, "52", "switch_to_personal_account",  ViewActions.SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN),

				new MenuItemDefinition(R.drawable.icon_menu2_exit, R.string.menu_ux4_item__exit, "30", "section_exit", new MenuItemDefinition[] {
						new MenuItemDefinition(R.drawable.icon_menu2_exit_change_profile,R.string.menu_ux4_item__change_profile_x,  "41","logout", ViewActions.MENU_LOGOUT_REQUESTED),
						new MenuItemDefinition(R.drawable.icon_menu2_exit_shutdown,R.string.menu_ux4_item__shutdown,  "41","exit", ViewActions.MENU_EXIT_REQUESTED),
				}),
		};

		// Each caller gets its own array and item objects, so changing them does not affect later
		// calls.
		return ALL_MENU_ITEMS;
	}
}
