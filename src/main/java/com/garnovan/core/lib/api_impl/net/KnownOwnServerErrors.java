/*
 * Maps status codes and responses from the service's own API paths to tags prefixed "owns_", or
 * returns null. The named codes from ServiceConstantsBase are tested first and the generic 420–449
 * range next, so a named code keeps its own tag. The method and path rules come after that,
 * matching a path fragment anywhere in originalUrl. isKnownOwnServerError catches any Throwable,
 * logs it and returns null.
 */
package com.garnovan.core.lib.api_impl.net;

import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

public class KnownOwnServerErrors {
	
	public static String isKnownOwnServerError(final CommonRequestPack cr) {
		try {
			return isKnownOwnServerErrorImpl(cr);
		} catch (final Throwable t) {
			L.warn(" ** x in isKnownOwnServerError", t);
			return null;
		}
	}
	
	public static String isKnownOwnServerErrorImpl(final CommonRequestPack cr) {
		// The tag embeds the numeric code. A 423 response gives "owns_423_user_device_ban".
		if (cr.r.responseCode == ServiceConstantsBase.SERVER_SERVICE_ERROR__USER_DEVICE_BAN) {
			return "owns_" + cr.r.responseCode + "_user_device_ban";
		}
		if (cr.r.responseCode == ServiceConstantsBase.SERVER_SERVICE_ERROR__USER_DEACTIVATED) {
			return "owns_" + cr.r.responseCode + "_user_deactivated";
		}
		if (cr.r.responseCode == ServiceConstantsBase.SERVER_SERVICE_ERROR__PROMO_USERS_NOT_VERIFIED) {
			return "owns_" + cr.r.responseCode + "_somebody_not_verified";	
		}
		if (cr.r.responseCode == ServiceConstantsBase.SERVER_SERVICE_ERROR__DEVICE_TOO_MANY_REGISTRATIONS) {
			return "owns_" + cr.r.responseCode + "_too_many_reg_on_device";
		}
		// Every code from 420 to 449 returns here, so no later check ever sees one. Example: 426
		// gives "owns_426_maybe".
		if (cr.r.responseCode >= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MIN) {
			if (cr.r.responseCode <= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXPLICIT_ERROR_CODE_MAX) {
				return "owns_" + cr.r.responseCode + "_maybe";
			}
		}
		
		// The path test is a substring check, so longer sub-paths under the order path match too.
		// Each rule also needs the exact method.
		if ("PUT".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 400) {
				return "owns_" + cr.r.responseCode + "_create_order";
				}
			}
		}
		
		// The 412 and 417 rules fire only while DevConstants.isCorporateAccount is true. Otherwise
		// these codes reach no later rule and the method returns null.
		if ("PUT".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 412) {
					if (DevConstants.isCorporateAccount) {
				return "owns_" + cr.r.responseCode + "_create_order";
					}
				}
			}
		}
		if ("PUT".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 417) {
					if (DevConstants.isCorporateAccount) {
				return "owns_" + cr.r.responseCode + "_create_order";
					}
				}
			}
		}
		if ("PUT".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 409) {
				return "owns_" + cr.r.responseCode + "_create_order";
				}
			}
		}
		
		if ("DELETE".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 404) {
				return "owns_" + cr.r.responseCode + "_delete_order";
				}
			}
		}
		// A 405 counts only with the exact reason phrase "Method Not Allowed". Any other phrase,
		// or null, falls through.
		if ("DELETE".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 405) {
					if ("Method Not Allowed".equals(cr.r.responseMessage)) {
				return "owns_" + cr.r.responseCode + "_delete_order";
					}
				}
			}
		}
		
		if ("GET".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/services/taxi/order") != -1) {
				if (cr.r.responseCode == 591) {
				return "owns_" + cr.r.responseCode + "_get_order";
				}
			}
		}
		
		if ("POST".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/message") != -1) {
				if (cr.r.responseCode == 500) {
				return "owns_" + cr.r.responseCode + "_send_voice_mes";
				}
			}
		}
		
		if ("GET".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/payment/instrument/topup") != -1) {
				if (cr.r.responseCode == 401) {
				return "owns_" + cr.r.responseCode + "_topup";
				}
			}
		}
		// The same method and path as the rule above, but for status 500. Here "??_" is inserted
		// after the prefix, giving "owns_??_500_topup".
		if ("GET".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("EasyTaxi/api/customer/payment/instrument/topup") != -1) {
				if (cr.r.responseCode == 500) {
				return "owns_" + "??_" + cr.r.responseCode + "_topup";
				}
			}
		}
		
		// This rule applies to any request method, and its tag has no "owns_" prefix. A 403 needs
		// the exact phrase "Forbidden".
		if (cr.originalUrl.indexOf("EasyTaxi/api/customer/state") != -1) {
			if (cr.r.responseCode == 403) {
				if ("Forbidden".equals(cr.r.responseMessage)) {
			return "other_acc_type_?";
				}
			}
		}
		
		return null;
	}
	
}
