/*
 * Holds server-sent action messages, each with per-language localizations, and picks the Android
 * "url-info-url-action" entry for the app language. validate walks every message and then its
 * localizations, throwing AppServiceRequestFailed with the object-validation error code on the
 * first null required field. find_url_info_url_action searches for DevConstants.env_app_lang first
 * and repeats the search for "any" only if that finds nothing. Both searches go through
 * find_url_info_url_action_forLang, which returns the first match in list order, or null.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.DevConstants;

import java.util.ArrayList;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

/**
 * This entity is used to support multi-language dynamic content (for now it is
 * web_url's that apps can access to show external web-pages inside the
 * application).
 */
public class ServerAppActions {

	/**
	 * Starts as an empty list, so validate, toString and the lookups iterate nothing instead of
	 * failing when no messages were added.
	 */
	public ArrayList<_ActionMessage> action_messages = new ArrayList<ServerAppActions._ActionMessage>();

	// -------------------------------------------------------------------------------------------------------------------------------------

	public void validate() {
		// Checking stops at the first bad message, because the exception leaves the loop and later
		// messages are never looked at.
		for (_ActionMessage am : action_messages) {
			am.validate();
		}
	}

	public String toString() {
		// Each entry goes on its own indented line; with no messages the result ends in
		// "action_messages: ]".
		String msg = "";
		for (_ActionMessage am : action_messages) {
			msg += "\r\n  " + am;
		}
		return String.format("[%s - action_messages: %s]", this.getClass().getSimpleName(), msg);
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public _ActionLocalization find_url_info_url_action_forLang(String lang) {
		// A localization is returned only when type, platform and lang all match. The constants
		// are the receivers of equals, so a message with a null type or platform is simply
		// skipped. In the inner test lang is the receiver, so a null lang throws
		// NullPointerException once a matching message with localizations is reached.
		for (_ActionMessage am : action_messages) {
			if (TYPE_url_info_url_action.equals(am.type)) {
				if (ANDROID_PLATFORM.equals(am.platform)) {
					for (_ActionLocalization al : am.localization) {
						if (lang.equals(al.lang)) {
							return al;
						}
					}
				}
			}
		}
		return null;
	}

	public _ActionLocalization find_url_info_url_action() {
		// Example: if the app language is "de" and the Android message has only "any" and "en"
		// entries, this lookup returns null and the fallback returns the "any" entry; if neither
		// exists the caller gets null.
		_ActionLocalization al = find_url_info_url_action_forLang(DevConstants.env_app_lang);
		if (al == null) {
			// try select "any" as single language
			al = find_url_info_url_action_forLang(COMMON_ANY);
		}
		return al;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public static class _ActionMessage {
		public String distributor_promo_code;
		public String type;
		public String platform;
		public ArrayList<_ActionLocalization> localization = new ArrayList<_ActionLocalization>();

		public String toString() {
			String msg = "";
			for (_ActionLocalization al : localization) {
				msg += "\r\n    " + al;
			}
			return String.format("[distributor_promo_code: %s, type: %s, platform: %s, localization: %s]", distributor_promo_code, type, platform, msg);
		}

		/**
		 * Private, so reached only through ServerAppActions.validate. The three scalar checks run
		 * before the localizations, so a message missing its type is reported even when its
		 * localizations are also incomplete.
		 */
		private void validate() {
			if (distributor_promo_code == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(distributor_promo_code == null)");
			}
			if (type == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(type == null)");
			}
			if (platform == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(platform == null)");
			}

			for (_ActionLocalization al : localization) {
				al.validate();
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public static class _ActionLocalization {
		public String lang;
		public String content_url;
		public String action_url;
		public String button_label;

		public ArrayList<_ActionLocalization> localization = new ArrayList<_ActionLocalization>();

		public String toString() {
			return String.format("[lang: %s, content_url: %s, action_url: %s, button_label: %s]", lang, content_url, action_url, button_label);
		}

		/**
		 * Only null is rejected, so an empty string passes all four checks.
		 */
		private void validate() {
			if (lang == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(lang == null)");
			}
			if (content_url == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(content_url == null)");
			}
			if (action_url == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(action_url == null)");
			}
			if (button_label == null) {
				throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__OBJECT_VALIDATION_ERROR, "(button_label == null)");
			}

		}
	}

	// -------------------------------------------------------------------------------------------------------------------------------------

	public static final String TYPE_url_info_url_action = "url-info-url-action";
	public static final String ANDROID_PLATFORM = "android";
	public static final String COMMON_ANY = "any";

}
