/*
 * Shared integer and string constants: process kinds, activity and permission request codes,
 * social-login result codes, subfragment types, change-driver limits and login-wizard modes.
 * ServiceConstantsCore is also inherited.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class Constants implements ServiceConstantsCore {

    /**
     * Process identifiers take the values 101 to 103.
     */
    public static final int PROCESS_UNKNOWN = 103;
    public static final int PROCESS_CORE = 102;
    public static final int PROCESS_OTHER_DEFAULT = 101;

    public static final int request_code_compatible_google_login = 20000;
    /**
     * Shares the value 20000 with request_code_compatible_google_login.
     */
    public static final int request_code_compatible_facebook_login = 20000;
    public static final int request_code_ancient_google_login = 20001;
    public static final int request_code_facebook_login = 20002;
    public static final int request_code_google_token_id_login = 20111;
    public static final int request_code_register_payment_instrument = 20303;
    public static final int request_code_profile_image_upload = 20505;
    public static final int request_code_new_data_url = 20606;
    public static final int callback_deep_link = 20707;
    public static final int request_code_scan_qr_code = 20404;
    public static final int request_code_update_google_play_services = 20909;
    public static final int request_code_open_any_url = 20910;
    public static final int request_code_restart_main_activity = 20999;
    public static final int request_new_location_settings_api = 21000;

    // request-code range reserved for the Facebook SDK
    public static final int activity_code_facebook_sdk_min = 12000;
    public static final int activity_code_facebook_sdk_max = 12100;
    /**
     * Codes 101 and 102 lie inside this 100 to 110 range, while 111 (everything OK) sits just
     * above it.
     */
    public static final int ERROR_google_login_proxy_min = 100;
    public static final int ERROR_google_login_proxy_max = 110;
    public final static int ERROR_SOCIAL_LOGIN_EVERYTHING_OK = 111;
    public final static int ERROR_google_login_proxy_activity_canceled = 101;
    /**
     * The value 180009 lies outside the 100 to 110 proxy range.
     */
    public static final int ERROR_google_login_canceled = 180_009;
    public static final int ERROR_google_login_bad_data = 102;
    /**
     * An alias that equals ERROR_google_login_bad_data, which is 102.
     */
    public final static int ERROR_google_login_child_activity_canceled = ERROR_google_login_bad_data;

    public static final int request_permissions__common = 21101;

    /**
     * Subfragment types run from 91230 (none) to 91233.
     */
    public static final int PANCAKE_SUBFRAGMENT_TYPE_NONE = 91230;
    public static final int PANCAKE_SUBFRAGMENT_TYPE_TIME = 91231;
    public static final int PANCAKE_SUBFRAGMENT_TYPE_ORDER_INFO = 91232;
    public static final int PANCAKE_SUBFRAGMENT_TYPE_DRIVER_INFO = 91233;


    public static final String data_url = "data_url";
    /**
     * 90000 milliseconds, which is 90 seconds.
     */
    public static final int MAX_MILLIS_CHANGE_DRIVER = 90_000;
    public static final int MAX_DRIVERS_COUNT_FOR_CHANGE_DRIVER = 4;

    public static final int LOGIN_WIZARD_MODE_STARTUP = 21001;
    public static final int LOGIN_WIZARD_MODE_SWITCH_TO_OTHER_ACCOUNT_TYPE = 21002;

    /**
     * A string key, not a numeric code.
     */
    public static final String system_requestCode = "_system_requestCode";
}
