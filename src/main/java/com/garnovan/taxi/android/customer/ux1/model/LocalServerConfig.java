/*
 * Turns a raw ServerConfig into the app-side configuration for one language. The constructor
 * copies the per-feature arrays through the extract helpers and defaults the card top-up amounts.
 * It also writes many server flags and limits into static UIConfigData fields, plus one
 * DevConstants field, clamping limits that are out of range; because those fields are static, the
 * values from the newest instance are what the rest of the app reads. Distributor lookups match
 * the app's own distributor codes from DevConstants against the server's operator list, and cache
 * the combined list on first use. setOperatorIdForNewRegistrations controls which distributor
 * getDefaultDistributor returns.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;

import java.util.ArrayList;

public class LocalServerConfig {

	public static final String DEFAULT_LANGUAGE = "default";
	public static final String ALL_PLATFORMS = "all";
	public static final String ANDROID_PLATFORM = "android";

	public static final String ACCOUNT_TYPE_NORMAL = "normal";
	public static final String ACCOUNT_TYPE_CORPORATE = "corporate";

	public static final String COMMON_ANY = "any";
    public static final String CONSTANT_TRUE = "true";

	public static final String PUSH_TEXT_TYPE_open_on_start_once = "open_on_start_once";
	public static final String PUSH_TEXT_TYPE_open_on_start_always = "open_on_start_always";
	public static final String PUSH_TEXT_TYPE_dialog_in_menu_pos_1 = "dialog_in_menu_pos_1";
	public static final String PUSH_TEXT_TYPE_webview_in_menu_promotion_pos_1 = "webview_in_menu_promotion_pos_1";

    // when null, the first distributor is used as the default one
	private Integer operatorIdForNewRegistrations;

	public static final String ANY_DISTRIBUTOR_CODE = "any_distributor_code";

	/**
	 * Builds an instance from a default ServerConfig, run through validate() first, with an empty
	 * language. The constructor then also pushes that config's flags into the static UIConfigData
	 * fields.
	 */
	public static LocalServerConfig createEmptyLocalServerConfig() {
		ServerConfig emptyConfig = new ServerConfig();
		emptyConfig.validate();
		return new LocalServerConfig(emptyConfig, "");
	}

	public final boolean global_hint_for_rate_in_google_play_v1;

	public final LocalConfig_UX4_service_config[] ux4_services_config;
	public final LocalConfig_TileSource[] tile_sources;
	public final LocalConfig_PushedText[] pushed_texts;
	/**
	 * Never null or empty, because the constructor falls back to DEF_TOPUP_AMOUNTS when the server
	 * sends no amounts.
	 */
	public final long[] card_topup_amounts;
	/**
	 * Fallback top-up amounts; this same array object is handed out as card_topup_amounts, so a
	 * write through either name changes both.
	 */
	private static long[] DEF_TOPUP_AMOUNTS = {1000, 2000, 5000};

	/**
	 * Kept as received from the server and searched by getRegistrationPromoCodeValue.
	 */
	private final ServerConfig._RegistrationPromoCode[] global_valid_registration_promo_codes;

	/**
	 * Operators from the server config; getDistributorInfo matches app distributor codes against
	 * them, and getCurrencyCodeForOperatorId scans them by operator id.
	 */
	private final ArrayList<LocalDistributorInfo> distributors;

	/**
	 * Lazy result of getAllDistributorsInfoImpl, filled on the first getAllDistributorsInfo call
	 * and reused for the life of this instance.
	 */
	private ArrayList<LocalDistributorInfo> cachedAllDistributors;

	public LocalServerConfig(ServerConfig serverConfig, String language) {

		this.global_hint_for_rate_in_google_play_v1 = serverConfig.global_hint_for_rate_in_google_play_v1;

		this.ux4_services_config = LocalConfig_UX4_service_config.extract(serverConfig.services_config_ux4_v3, language);

		this.tile_sources = LocalConfig_TileSource.extract(serverConfig.tile_sources);

		this.pushed_texts = LocalConfig_PushedText.extract(serverConfig.pushed_texts);

		// A null or zero-length server array falls back to the defaults, so an empty array yields
		// {1000, 2000, 5000}.
		this.card_topup_amounts = (serverConfig.global_card_topup_amounts == null) ||
			(serverConfig.global_card_topup_amounts.length <= 0) ? DEF_TOPUP_AMOUNTS : serverConfig.global_card_topup_amounts;
		this.global_valid_registration_promo_codes = serverConfig.global_valid_registration_promo_codes;

		// evaluate feature flags
        UIConfigData.global__webview_url_support_screen = serverConfig.global__webview_url_support_screen_v2;
        UIConfigData.global__webview_url_balance_error_more_info_screen = serverConfig.global__webview_url_balance_error_more_info_screen_v2;

		// Must run after the server value is copied above, because in the ux3 environment it
		// replaces the support screen URL with a fixed resource path.
		if (DevConstants.env_is_ux3) {
			UIConfigData.global__webview_url_support_screen = "/EasyTaxiResources/customerwebinfo/To4nite/custRedirect.html";
		}

        UIConfigData.global__webview_url_register_corp_account_screen = serverConfig.global__webview_url_register_corp_account_screen_v2;

		UIConfigData.global__phone_number_validation__enable_country_code_selector = serverConfig.global__phone_number_validation__enable_country_code_selector;
        UIConfigData.global__phone_number_validation__min_digits = serverConfig.global__phone_number_validation__min_digits;
        UIConfigData.global__phone_number_validation__max_digits = serverConfig.global__phone_number_validation__max_digits;

        UIConfigData.global__disable_pre_order_new_users_protection =
                serverConfig.global__disable_pre_order_new_users_protection;
        UIConfigData.global__disable_pre_order_canceled_protection =
                serverConfig.global__disable_pre_order_canceled_protection;
        UIConfigData.global__disable_post_order_canceled_protection =
                serverConfig.global__disable_post_order_canceled_protection;

        UIConfigData.global__disable_invite_friend_workflow = serverConfig.global__disable_invite_friend_workflow;
        UIConfigData.global__disable_register_referral_code_workflow = serverConfig.global__disable_register_referral_code_workflow;
        UIConfigData.global__disable_in_order_screen_share_trip_button = serverConfig.global__disable_in_order_screen_share_trip_button;

        UIConfigData.global__skin_zarezan__enable = serverConfig.global__skin_zarezan__enable;
        UIConfigData.global__enable_christmas_buttons_skin = serverConfig.global__enable_christmas_buttons_skin;
        UIConfigData.global__enable_christmas_snow_effect = serverConfig.global__enable_christmas_snow_effect;

        UIConfigData.global__disable_driver_order_info_screen_auto_close = serverConfig.global__disable_driver_order_info_screen_auto_close;

        // The only flag written into DevConstants rather than UIConfigData.
        DevConstants.global__disable_post_to_ui_thread_and_wait_fix = serverConfig.global__disable_post_to_ui_thread_and_wait_fix;

        UIConfigData.global__order_canceled_protection_count_for_level_1_warning = serverConfig.global__order_canceled_protection_count_for_level_1_warning;
		UIConfigData.global__order_canceled_protection_count_for_level_2_warning = serverConfig.global__order_canceled_protection_count_for_level_2_warning;
		UIConfigData.global__order_canceled_protection_block_time_in_minutes = serverConfig.global__order_canceled_protection_block_time_in_minutes;

        UIConfigData.global__account_can_use_referral_code_countdown_start__in_days = serverConfig.global__account_can_use_referral_code_countdown_start__in_days;
        UIConfigData.global__startup_auto_voucher_code_workflow_limit__in_hours = serverConfig.global__startup_auto_voucher_code_workflow_limit__in_hours;

        // adjust limits:
		if (UIConfigData.global__order_canceled_protection_count_for_level_1_warning <= 0) {
			// A zero or negative level 1 threshold becomes 3.
			UIConfigData.global__order_canceled_protection_count_for_level_1_warning = 3;
		}

		// Keeps level 2 at or above level 1, and runs after the level 1 fix so it compares against
		// the corrected value. Example: the server sends 0 and 2, level 1 becomes 3, then 2 < 3 so
		// level 2 becomes 4. Equal values such as 5 and 5 are left unchanged.
		if (UIConfigData.global__order_canceled_protection_count_for_level_2_warning < UIConfigData.global__order_canceled_protection_count_for_level_1_warning) {
			UIConfigData.global__order_canceled_protection_count_for_level_2_warning = UIConfigData.global__order_canceled_protection_count_for_level_1_warning + 1;
		}

		// A block time below one minute falls back to 30 minutes.
		if (UIConfigData.global__order_canceled_protection_block_time_in_minutes < 1) {
			UIConfigData.global__order_canceled_protection_block_time_in_minutes = 30;
        }

        // Values outside 1..100 inclusive reset to 14, so both 0 and 101 become 14.
        if ((UIConfigData.global__account_can_use_referral_code_countdown_start__in_days < 1) || (UIConfigData.global__account_can_use_referral_code_countdown_start__in_days > 100)) {
            UIConfigData.global__account_can_use_referral_code_countdown_start__in_days = 14;
        }

        // A limit below one hour falls back to 24 hours.
        if (UIConfigData.global__startup_auto_voucher_code_workflow_limit__in_hours < 1) {
            UIConfigData.global__startup_auto_voucher_code_workflow_limit__in_hours = 24;
        }

		// Read later by getDistributorInfo and getCurrencyCodeForOperatorId.
		this.distributors = LocalDistributorInfo.extract(serverConfig.global_operators);

		UIConfigData.global__disable_qr_scan_for_dirver_referral_codes = serverConfig.global__disable_qr_scan_for_dirver_referral_codes;

		UIConfigData.global__require_card_on_login_if_balance_is_bad = serverConfig.global__require_card_on_login_if_balance_is_bad;
        UIConfigData.global__require_card_on_login_if_account_created_after__stamp_in_seconds = serverConfig.global__require_card_on_login_if_account_created_after__stamp_in_seconds;
        UIConfigData.global__require_card_on_login_allow_skip_if_account_created_after__stamp_in_seconds = serverConfig.global__require_card_on_login_allow_skip_if_account_created_after__stamp_in_seconds;
        UIConfigData.global__require_card_on_login_allow_skip_if_account_created_before__stamp_in_seconds = serverConfig.global__require_card_on_login_allow_skip_if_account_created_before__stamp_in_seconds;

        UIConfigData.global__require_phone_on_login_if_account_created_after__stamp_in_seconds = serverConfig.global__require_phone_on_login_if_account_created_after__stamp_in_seconds;
        UIConfigData.global__require_phone_on_login_allow_skip_if_account_created_after__stamp_in_seconds = serverConfig.global__require_phone_on_login_allow_skip_if_account_created_after__stamp_in_seconds;
        UIConfigData.global__require_phone_on_login_allow_skip_if_account_created_before__stamp_in_seconds = serverConfig.global__require_phone_on_login_allow_skip_if_account_created_before__stamp_in_seconds;
	}

	public LocalConfig_TileSource getTileSourceConfig() {
		return LocalConfig_TileSource.getTileSourceConfig(this.tile_sources);
	}

	public LocalConfig_PushedText getPushedText(String type) {
		return LocalConfig_PushedText.getPushedText(this.pushed_texts, type);
	}

	/**
	 * Delegates to getUX4_service_configImpl, which looks up processId in ux4_services_config.
	 */
	public LocalConfig_UX4_service_config getUX4_service_config(int processId) {
		return getUX4_service_configImpl(processId);
	}

	public LocalConfig_UX4_service_config getUX4_service_configImpl(int processId) {
		return LocalConfig_UX4_service_config.getUX4_service_config(this.ux4_services_config, processId);
	}

	/**
	 * Matches the code against the server's list without regard to case and returns the value of
	 * the first match, or -1 when nothing matches. Example: "abc" matches a stored "ABC".
	 */
	public int getRegistrationPromoCodeValue(String currentPromoCode) {
		for (int idx = 0; idx < this.global_valid_registration_promo_codes.length; ++idx) {
			if (!currentPromoCode.equalsIgnoreCase(this.global_valid_registration_promo_codes[idx].code)) {continue;}
			return this.global_valid_registration_promo_codes[idx].value;
		}
		return -1;
	}

	/**
	 * Only getDefaultDistributor reads this value; passing null brings back the first-distributor
	 * default.
	 */
	public void setOperatorIdForNewRegistrations(Integer operatorId) {
		this.operatorIdForNewRegistrations = operatorId;
	}

	/**
	 * Searches the server operators in order by distributorPromoCode. A code missing from the list
	 * still gets an entry from createDummyDistributorInfo, so this method does not return null.
	 */
	private LocalDistributorInfo getDistributorInfo(String distributorCode) {
		LocalDistributorInfo dinfo = null;
		// try the baked in one
		for (int idx = 0; idx < this.distributors.size(); ++idx) {
			dinfo = this.distributors.get(idx);
			if (distributorCode.equals(dinfo.distributorPromoCode)) {
				// found a match
				return dinfo;
			}
		}
		// no match in the list, create a dummy
		return LocalDistributorInfo.createDummyDistributorInfo(distributorCode);
	}
	/**
	 * Returns the same cached list object on every call; because distributors is final, the cache
	 * cannot go stale within one instance.
	 */
	public ArrayList<LocalDistributorInfo> getAllDistributorsInfo() {
		if (this.cachedAllDistributors == null) {
			this.cachedAllDistributors = this.getAllDistributorsInfoImpl();
		}
		return this.cachedAllDistributors;
	}
	/**
	 * Searches the combined list in DevConstants code order and returns the distributor code of
	 * the first entry with a matching operator id, or null when none matches.
	 */
	public String getAppDistributorCodeForOperatorId(int operatorId) {
		ArrayList<LocalDistributorInfo> all = this.getAllDistributorsInfo();
		for (LocalDistributorInfo crt : all) {
			if (operatorId == crt.operator_id) {
				return crt.distributorPromoCode;
			}
		}
		return null;
	}
	/**
	 * Builds one entry per code from DevConstants.get_env_app_distributor_promo_codes, in that
	 * order, so index 0 belongs to the first listed code.
	 */
	private ArrayList<LocalDistributorInfo> getAllDistributorsInfoImpl() {
		ArrayList<LocalDistributorInfo> all = new ArrayList<LocalDistributorInfo>();
		String[] codes = DevConstants.get_env_app_distributor_promo_codes();
		for (int idx = 0; idx < codes.length; ++idx) {
			all.add(this.getDistributorInfo(codes[idx]));
		}
		return all;
	}

	/**
	 * Prefers the entry whose operator_id equals operatorIdForNewRegistrations. When that field is
	 * null or matches no entry, falls back to index 0, which needs at least one app distributor
	 * code.
	 */
	public LocalDistributorInfo getDefaultDistributor() {
		ArrayList<LocalDistributorInfo> all = this.getAllDistributorsInfo();
		if (this.operatorIdForNewRegistrations != null) {
            for (LocalDistributorInfo crt : all) {
                if (crt.operator_id == this.operatorIdForNewRegistrations) {
                    return crt;
                }
            }
		}
		// unknown operator ID
		return all.get(0);
	}

	/**
	 * Unlike the lookups above, this scans the server operator list directly, so it can match
	 * operators that have no app distributor code; a null id returns null.
	 */
	public String getCurrencyCodeForOperatorId(Integer operatorId) {
		// return null if not found
		if (operatorId != null) {
			for (LocalDistributorInfo crt : this.distributors) {
				if (crt.operator_id == operatorId) {
					return crt.currency_code;
				}
			}
		}
		return null;
	}
}
