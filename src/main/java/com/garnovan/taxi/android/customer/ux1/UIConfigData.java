/*
 * Process-wide UI configuration held in public static fields: factories, activity and service
 * classes, help and FAQ array resource ids, promo-flow codes, and feature switches and thresholds.
 * Nothing in this class reads or writes these fields itself. Each field starts from its
 * initializer or, where none is given, from the language default of 0, false or null until
 * something assigns it.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.api.net.ICommunicatorFactory;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemsFactory;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress.OrderInProgressMainSubScreenFactory;

public class UIConfigData {

    public static int common_editText_paddingInDp = 8;

    public static boolean config_hide_terms_and_conditions = false;

    /**
     * Both factories start null, so a read before any assignment yields null.
     */
    public static MenuItemsFactory menu_factory = null;
    public static ICommunicatorFactory communicatorFactory = null;

    /**
     * These help resource ids have no initializer, so each reads 0 until assigned.
     */
    public static int help_normal_array_pages_resourceId;
    public static int help_normal_array_headers_resourceId;
    public static int help_normal_array_footers_resourceId;
    public static int help_normal_array_images_resourceId;

    public static int help_corporate_array_pages_resourceId;
    public static int help_corporate_array_headers_resourceId;
    public static int help_corporate_array_footers_resourceId;
    public static int help_corporate_array_images_resourceId;

    /**
     * The FAQ array ids likewise read 0 until set.
     */
    public static int  faq_normal_array__questions;
    public static int  faq_normal_array__answers;

    public static int  faq_corporate_array__questions;
    public static int  faq_corporate_array__answers;

    public static OrderInProgressMainSubScreenFactory inOrderMainSubScreenFactory = null;

    /**
     * Unlike every other field here, the promo and phone-update codes are static final int
     * constants, so the compiler copies their values into the code that uses them. Changing one
     * means that code must be recompiled.
     */
    public static final int PROMO_ENTER_ANY_PROMO_CODE = 4325;
    public static final int PROMO_SCANNED_PROMO_CODE = 4326;

    public static final int PROMO_STARTUP_REFERRAL_CODE = 4323;
    public static final int PROMO_STARTUP_VOUCHER_CODE = 4324;
    public static final int PROMO_UNLOCK_MODE_INVITE_FRIEND = 4321;
    public static final int MANUAL_UPDATE_PHONE_FROM_ABOUT_TABS = 4342;

    public static Class<?> uxconfig_class_HomeScreen = null;
    public static Class<?> uxconfig_class_TaxiCustomerActivityMain = null;
    public static Class<?> uxconfig_class_TaxiCustomerService = null;
    public static Class<?> uxconfig_class_TaxiCustomerActivityExternalProxy = null;

    public static Class<?> defPanelClass = null;

    /**
     * The global__ fields are volatile, so a write on one thread is seen by reads on others.
     * Volatile does not make compound updates atomic, such as incrementing
     * global__feature_unlock_mode_cycleCounter.
     */
    public static volatile boolean global__feature_unlock_mode_calledFromMenu = false;
    public static volatile int global__feature_unlock_mode = 0;
    public static volatile String global__feature_unlock_mode_debugst = null;
    public static volatile int global__feature_unlock_mode_cycleCounter = 0;

    /**
     * The units are in the names: this default is 24 hours, and the referral countdown below
     * starts at 14 days.
     */
    public static volatile int global__startup_auto_voucher_code_workflow_limit__in_hours = 24; // limit okreslajacy, kiedy stosujemy workflow

    public static volatile int global__account_can_use_referral_code_countdown_start__in_days = 14; // okreslamy, ile (liczac od stworzenia konta) mamy jeszcze czasu na sosowanie kodu referral code, zeby dostac za niego grancie

    public static volatile boolean global__disable_pre_order_new_users_protection = false;
    public static volatile boolean global__disable_pre_order_canceled_protection = false;
    public static volatile boolean global__disable_post_order_canceled_protection = false;
    /**
     * These three canceled-order limits have no initializer, so they read 0 until assigned.
     */
    public static volatile int global__order_canceled_protection_count_for_level_1_warning;
    public static volatile int global__order_canceled_protection_count_for_level_2_warning;
    public static volatile int global__order_canceled_protection_block_time_in_minutes;

    public static volatile boolean global__disable_register_referral_code_workflow = false;

    /**
     * The three web view URLs have no initializer and read null until assigned.
     */
    public static volatile String global__webview_url_support_screen;
    public static volatile String global__webview_url_balance_error_more_info_screen;
    public static volatile String global__webview_url_register_corp_account_screen;

    public static volatile boolean global__cycle_exit_from_card_registration_workflow = false;

    public static volatile boolean global__disable_qr_scan_for_dirver_referral_codes = false;

    /**
     * Unlike the volatile fields around them, these two config_ flags are not volatile, so the
     * language does not guarantee that a write on one thread becomes visible to another.
     */
    public static boolean config_hide_epayments_from_statistics_screen = false;
    public static boolean config_ux3_allow_single_point_orders = false;

    public static volatile boolean global__disable_invite_friend_workflow = false;

    public static volatile boolean global__disable_in_order_screen_share_trip_button = false;

    public static volatile boolean global__enable_christmas_snow_effect = false;
    public static volatile boolean global__enable_christmas_buttons_skin = false;

    public static volatile boolean global__skin_zarezan__enable = false;

    /**
     * The stamps are in seconds, as the names say; with no initializer, each starts at 0.
     */
    public static volatile long global__require_phone_on_login_if_account_created_after__stamp_in_seconds;
    public static volatile long global__require_phone_on_login_allow_skip_if_account_created_before__stamp_in_seconds;
    public static volatile long global__require_phone_on_login_allow_skip_if_account_created_after__stamp_in_seconds;

    public static volatile long global__require_card_on_login_if_account_created_after__stamp_in_seconds;
    public static volatile long global__require_card_on_login_allow_skip_if_account_created_before__stamp_in_seconds;
    public static volatile long global__require_card_on_login_allow_skip_if_account_created_after__stamp_in_seconds;

    public static volatile boolean global__require_card_on_login_if_balance_is_bad;

    public static volatile boolean global__disable_driver_order_info_screen_auto_close;

    public static volatile boolean global__phone_number_validation__enable_country_code_selector = false;
    /**
     * The digit bounds start at 0 until assigned.
     */
    public static volatile int global__phone_number_validation__min_digits;
    public static volatile int global__phone_number_validation__max_digits;

    /**
     * Null until a Throwable is assigned.
     */
    public static volatile Throwable global__exception_during_reload_of_locked_data = null;
}
