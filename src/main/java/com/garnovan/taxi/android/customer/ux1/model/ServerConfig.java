/*
 * Carries the server-supplied app configuration: arrays of service, tile-source, pushed-text,
 * product-placement and operator entries, plus many global flags, limits, timestamps and web-view
 * addresses. validate runs over the filled-in fields, replaces each null array with an empty one
 * and then lets each element normalize itself. Most element validators pass their strings through
 * cleanValue, which trims them and turns blank text into null, so readers can test for null
 * instead of empty text. Service entries throw RuntimeException on a negative id or a missing name
 * or icon, and operator entries hand their fields to ValidationUtils.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class ServerConfig {

	public _UX4_service_config[] services_config_ux4_v3;

	public _TileSource[] tile_sources;

	public _PushedText[] pushed_texts;

	public _ProductPlacement[] product_placement;

	// Account referral
	public _RegistrationPromoCode[] global_valid_registration_promo_codes;
	public _GlobalOperatorInfo[] global_operators;
	public boolean global__disable_register_referral_code_workflow;
	public boolean global__disable_qr_scan_for_dirver_referral_codes;
	public boolean global__disable_invite_friend_workflow;
	public boolean global__disable_post_order_canceled_protection;
	public boolean global__disable_pre_order_canceled_protection;
	public int global__order_canceled_protection_count_for_level_1_warning;
	public int global__order_canceled_protection_count_for_level_2_warning;
	public int global__order_canceled_protection_block_time_in_minutes;
	public long global__require_phone_on_login_allow_skip_if_account_created_after__stamp_in_seconds;
	public long global__require_phone_on_login_allow_skip_if_account_created_before__stamp_in_seconds;
	public long global__require_phone_on_login_if_account_created_after__stamp_in_seconds;
	public boolean global__require_card_on_login_if_balance_is_bad;
	public long global__require_card_on_login_if_account_created_after__stamp_in_seconds;
	public long global__require_card_on_login_allow_skip_if_account_created_after__stamp_in_seconds;
	public long global__require_card_on_login_allow_skip_if_account_created_before__stamp_in_seconds;
	public int global__startup_auto_voucher_code_workflow_limit__in_hours;
	public boolean global__disable_pre_order_new_users_protection;

	public long[] global_card_topup_amounts;
	public String global__webview_url_register_corp_account_screen_v2;
	public String global__webview_url_support_screen_v2;
	public String global__webview_url_balance_error_more_info_screen_v2;

	public int global__account_can_use_referral_code_countdown_start__in_days;
	public int global__phone_number_validation__min_digits;
	public int global__phone_number_validation__max_digits;

	public boolean global__phone_number_validation__enable_country_code_selector;
	public boolean global__disable_driver_order_info_screen_auto_close;
	public boolean global__enable_christmas_buttons_skin;
	public boolean global__enable_christmas_snow_effect;

	public boolean global__skin_zarezan__enable;

	public boolean global__disable_post_to_ui_thread_and_wait_fix;
	public boolean global__disable_in_order_screen_share_trip_button;
	
	public boolean global_hint_for_rate_in_google_play_v1;
	
	/**
	 * Each array is defaulted before its loop, so neither the loop nor later readers dereference a
	 * null array; a null element inside an array still throws NullPointerException when its
	 * validate is called.
	 */
	public void validate() {
		if (services_config_ux4_v3 == null) {
			services_config_ux4_v3 = new _UX4_service_config[0];
		}
		for (int i = 0; i < services_config_ux4_v3.length; i++) {
			services_config_ux4_v3[i].validate();
		}

		if (tile_sources == null) {
			tile_sources = new _TileSource[0];
		}
		for (int i = 0; i < tile_sources.length; i++) {
			tile_sources[i].validate();
		}

		if (pushed_texts == null) {
			pushed_texts = new _PushedText[0];
		}
		for (int i = 0; i < pushed_texts.length; i++) {
			pushed_texts[i].validate();
		}

		if (product_placement == null) {
			product_placement = new _ProductPlacement[0];
		}
		for (int i = 0; i < product_placement.length; i++) {
			product_placement[i].validate();
		}

		// Registration promo codes are only defaulted to an empty array; their elements get no
		// check.
		if (global_valid_registration_promo_codes == null) {
			global_valid_registration_promo_codes = new _RegistrationPromoCode[0];
		}
		if (global_operators == null) {
			global_operators = new _GlobalOperatorInfo[0];
		}
		for (int i = 0; i < global_operators.length; i++) {
			global_operators[i].validate();
		}
	}

	// Trims the value; blank values become null
	private static String cleanValue(String value) {
		// Example: "  en " becomes "en", "   " becomes null, and null stays null. Callers must
		// store the result back, as every caller here does, because strings are immutable.
		if (value != null) {
			value = value.trim();
			if (value.length() == 0) {
				value = null;
			}
		}
		return value;
	}

	/**
	 * Every field is only normalized through cleanValue; nothing here throws.
	 */
	public static class _ProductPlacement {
		public String ID;
		public String platform;
		public String app_distributor_code;
		public String show;

		public void validate() {
			this.ID = cleanValue(this.ID);
			this.platform = cleanValue(this.platform);
			this.app_distributor_code = cleanValue(this.app_distributor_code);
			this.show = cleanValue(this.show);
		}
	}

	/**
	 * Declared without static, so each instance belongs to an enclosing ServerConfig instance;
	 * validate still calls the static cleanValue.
	 */
	public class _UX4_service_config {
		public String platform;
		public int service_id;
		public String service_name;
		public String lang;
		public int weight;
		public boolean enable_group_for_corp_users;
		public boolean enforce_fixed_price;

		public String panel_1_home__text;
		public String panel_2_confirm_order__text;
		public String panel_3_preferences_group_text;
		public String panel_4_tariff_info__text;
		public String panel_5_home_tarrif_type__text;
		public int service_group_id;
		public String service_icon;
		public boolean service_icon_disable_color_filter;

		public void validate() {
			// Name and icon are cleaned before the id checks, so whitespace-only values count as
			// missing below.
			this.platform = cleanValue(this.platform);
			this.lang = cleanValue(this.lang);
			this.service_icon = cleanValue(this.service_icon);
			this.service_name = cleanValue(this.service_name);

			this.panel_1_home__text = cleanValue(this.panel_1_home__text);
			this.panel_2_confirm_order__text = cleanValue(this.panel_2_confirm_order__text);
			this.panel_3_preferences_group_text = cleanValue(this.panel_3_preferences_group_text);
			this.panel_4_tariff_info__text = cleanValue(this.panel_4_tariff_info__text);
			this.panel_5_home_tarrif_type__text = cleanValue(this.panel_5_home_tarrif_type__text);

			// Example: service_id 0 passes with no name or icon, service_id 5 with service_name "
			// " throws "bad service_name [null]", and service_id -1 throws before any name check.
			if (service_id < 0) {
				throw new RuntimeException("bad service_id [" + this.service_id + "]");
			}
			if (service_id > 0) {
				// The message always ends in [null], because this branch runs only when the field
				// is null.
				if (this.service_name == null) {
					throw new RuntimeException("bad service_name [" + this.service_name + "]");
				}
				if (this.service_icon == null) {
					throw new RuntimeException("bad service_icon [" + this.service_icon + "]");
				}
			}

		}
	}

	/**
	 * Only the four string fields are cleaned. Zoom levels, platform, lang and build bounds are
	 * kept as received, and the boxed Integer fields are null when never set.
	 */
	public static class _TileSource {
		public String app_distributor_code;
		public String source_code;
		public String source_url;
		public String source_tile_format;
		public Integer min_zoom_level;
		public Integer max_zoom_level;
		public String platform;
		public String lang;
		public Integer app_min_build;
		public Integer app_max_build;

		public void validate() {
			this.app_distributor_code = cleanValue(this.app_distributor_code);
			this.source_code = cleanValue(this.source_code);
			this.source_url = cleanValue(this.source_url);
			this.source_tile_format = cleanValue(this.source_tile_format);
		}

		public String toString() {
			// Platform, lang and the build bounds are left out of this text.
			return "ServerConfig._TileSource [" + app_distributor_code + " / " + source_code + " / " + source_url + " / " + source_tile_format + " / " + min_zoom_level + " / " + max_zoom_level;
		}
	}

	public static class _RegistrationPromoCode {
		public String code;
		public int value;
	}

	/**
	 * validate cleans all twelve string fields and defaults service_ids to an empty array, so
	 * readers can loop over it without a null test; the boolean and the build bounds are left as
	 * received.
	 */
	public static class _PushedText {
		public String app_distributor_code;
		public String platform;
		public String account_type;

		public String lang;
		public String push_text_type;
		public String push_text_id;
		public String menu_name;
		public String text_title;
		public String text_body;
		public String text_button_back;

		public String text_button_action;
		public String url_button_action;
		public boolean open_url_in_web_view;

		public int[] service_ids;

		public Integer app_min_build;
		public Integer app_max_build;

		public void validate() {
			this.app_distributor_code = cleanValue(this.app_distributor_code);
			this.platform = cleanValue(this.platform);
			this.account_type = cleanValue(this.account_type);
			this.lang = cleanValue(this.lang);
			this.push_text_type = cleanValue(this.push_text_type);
			this.push_text_id = cleanValue(this.push_text_id);
			this.menu_name = cleanValue(this.menu_name);
			this.text_title = cleanValue(this.text_title);

			this.text_body = cleanValue(this.text_body);
			this.text_button_back = cleanValue(this.text_button_back);
			this.text_button_action = cleanValue(this.text_button_action);
			this.url_button_action = cleanValue(this.url_button_action);

			if (this.service_ids == null) {
				this.service_ids = new int[0];
			}
		}
	}

	/**
	 * Unlike the other entries, each field here goes to ValidationUtils together with its field
	 * name and class name. The returned values replace id and the four text fields;
	 * distributor_promo_codes is only passed in, not reassigned.
	 */
	public static class _GlobalOperatorInfo {
		public int id;
		public String country_code;
		public String country_name;
		public String currency_code;
		public String language_code;
		public String[] distributor_promo_codes;

		public void validate() {
			this.id = ValidationUtils.validatePositiveInt(this.id, "id", "GlobalOperatorInfo");
			this.country_code = ValidationUtils.validateNonEmptyText(this.country_code, "country_code", "GlobalOperatorInfo");
			this.country_name = ValidationUtils.validateNonEmptyText(this.country_name, "country_name", "GlobalOperatorInfo");
			this.currency_code = ValidationUtils.validateNonEmptyText(this.currency_code, "currency_code", "GlobalOperatorInfo");
			this.language_code = ValidationUtils.validateNonEmptyText(this.language_code, "language_code", "GlobalOperatorInfo");
			ValidationUtils.validateNonNullObject(this.distributor_promo_codes, "distributor_promo_codes", "GlobalOperatorInfo");
		}
	}
}
