/*
 * Integer codes that classify failures. The local codes sit in the 7000s plus 9991. Server codes
 * are 416 and the range 420–449, which holds the four named codes. There are also extended codes
 * 4000–4099 and the ranges 3000–3999 and 2000–2999. KnownOwnServerErrors tests the named server
 * codes before the 420–449 range, so a code added inside that range is tagged "_maybe" unless a
 * rule names it.
 */
package com.garnovan.core.lib.api_impl.net;

/**
 * Interface fields are compile-time constants, and javac inlines them into the classes that read
 * them, so changing a value requires recompiling those classes.
 */
public interface ServiceConstantsBase {
		
	public static final int LOCAL_SERVICE_ERROR__NULL_OBJECT                                   = 7000;
	public static final int LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON                          = 7001;
	public static final int LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR                       = 7002;
	public static final int LOCAL_SERVICE_ERROR__OBJECT_VERIFY_ENCRYPT_ERROR                   = 7007;
	public static final int LOCAL_SERVICE_ERROR__EXTERNAL_TEXT                                 = 7021;
	public static final int LOCAL_SERVICE_ERROR__CANNOT_UPDATE_XMODULES                        = 7022;
	public static final int LOCAL_SERVICE_ERROR__XMODULES_REQUIRE_REBOOT                       = 7023;
	public static final int LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_REQUIRED                  = 7024;
	public static final int LOCAL_SERVICE_ERROR__GOOGLE_PLAY_UPGRADE_RECOMMENDED               = 7025;
	public static final int LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE                = 7041;
	public static final int LOCAL_SERVICE_ERROR__GOOGLE_API_OVER_QUERY_LIMIT                   = 7042;
	public static final int LOCAL_SERVICE_ERROR__GOOGLEAUTHEXCEPTION_IN_GET_GOOGLE_TOKEN       = 7043;
	public static final int LOCAL_SERVICE_ERROR__THROWABLE_IN_GET_GOOGLE_TOKEN                 = 7044;
	public static final int LOCAL_SERVICE_ERROR__PASSWORD_FROM_SERVER_IS_EMPTY                 = 7045;
	
	/**
	 * Image-decoding codes, 7050 to 7054.
	 */
	public static final int LOCAL_SERVICE_ERROR__NOT_AN_IMAGE                                  = 7050;
	public static final int LOCAL_SERVICE_ERROR__PNG_BAD_HEADER_LENGTH                         = 7051;
	public static final int LOCAL_SERVICE_ERROR__PNG_BAD_HEADER_DATA                           = 7052;
	public static final int LOCAL_SERVICE_ERROR__BITMAP_IS_NULL                                = 7053;
	public static final int LOCAL_SERVICE_ERROR__CANNOT_EXTRACT_BITMAP                         = 7054;

	/**
	 * Account and upgrade codes 7031 to 7035. They appear after the 7050 group even though their
	 * values are lower.
	 */
	public static final int LOCAL_SERVICE_ERROR__ACCOUNT_NOT_PERSONAL                          = 7031;
	public static final int LOCAL_SERVICE_ERROR__ACCOUNT_NOT_CORPORATE                         = 7032;
	public static final int LOCAL_SERVICE_ERROR__INCOMPATIBLE_CREDENTIALS                      = 7033;
	public static final int LOCAL_SERVICE_ERROR__APP_UPGRADE_RECOMMENDED                       = 7034;
	public static final int LOCAL_SERVICE_ERROR__APP_UPGRADE_REQUIRED                          = 7035;
	
	public static final int LOCAL_SERVICE_ERROR__GRAPHHOPPER_UNEXPECTED_RESPONSE               = 7061;
	
	/**
	 * 416 lies below the 420 lower bound, so the range check in KnownOwnServerErrors does not tag
	 * it.
	 */
	public static final int SERVER_SERVICE_ERROR__ERROR_WITH_EXTENDED_CODE                     = 416;
	/**
	 * Inclusive lower bound, tested with >= in KnownOwnServerErrors. It pairs with the MAX value
	 * 449.
	 */
	public static final int SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MIN                      = 420;
	//specific codes can be in between
	
	public static final int SERVER_SERVICE_ERROR__USER_DEVICE_BAN                              = 423;
	public static final int SERVER_SERVICE_ERROR__USER_DEACTIVATED                             = 424;
	public static final int SERVER_SERVICE_ERROR__DEVICE_TOO_MANY_REGISTRATIONS                = 425;
	public static final int SERVER_SERVICE_ERROR__PROMO_USERS_NOT_VERIFIED                     = 427;
	
	/**
	 * Inclusive upper bound, tested with <=. The range 420–449 covers 30 codes.
	 */
	public static final int SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MAX                      = 449;
	/**
	 * Bounds of the extended range, 4000 to 4099, which is 100 codes.
	 */
	public static final int SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MIN                     = 4000;
	public static final int SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MAX                     = 4099;
	
	/**
	 * Bounds of the range 3000 to 3999, which is disjoint from every other range here.
	 */
	public static final int LOCAL_SERVICE_ERROR__BAD_RESPONSE_CODE_MIN                         = 3000;
	public static final int LOCAL_SERVICE_ERROR__BAD_RESPONSE_CODE_MAX                         = 3999;

	/**
	 * Bounds of the range 2000 to 2999.
	 */
	public static final int LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MIN                  = 2000;
	public static final int LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MAX                  = 2999;
	
	/**
	 * 9991 falls outside every range defined above.
	 */
	public static final int LOCAL_SERVICE_ERROR__MAYBE_INCOMPATIBLE_CREDENTIALS_INTERNAL       = 9991;
	
}
