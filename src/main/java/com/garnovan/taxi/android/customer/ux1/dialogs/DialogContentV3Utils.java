package com.garnovan.taxi.android.customer.ux1.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.ErrorTextsUtils;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_PushedText;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.android.customer.ux1.Constants;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

/**
 * Only static helpers; no instance state, so every call builds a fresh builder and dialog.
 */
public class DialogContentV3Utils {

	/**
	 * Passed straight to showDialog; most dialogs here use it, while
	 * showTopLevelErrorMessageDialog uses TOP_LEVEL_ZORDER instead.
	 */
	private static final int	DEF_ZORDER						= 0;
	private static final int	TOP_LEVEL_ZORDER				= 3;
	
	/**
	 * Private selectors read only by showDialogForException through == comparisons, so the values
	 * just need to be distinct from one another.
	 */
	private static final int	MODE_OK							= 91320;
	private static final int	MODE_RETRY						= 91321;
	private static final int	MODE_TOPUP_ERROR__401			= 91401;
	private static final int	MODE_VERIFY_REFERRAL_CODE_ERROR__427		= 91402;
	
	/**
	 * A pushed-message button URL starting with this prefix is not opened; the text after it is
	 * matched exactly against the three action names below.
	 */
	private static final String	INTERNAL_ACTION_PREFIX						= "internal_action://";
	
	private static final String	INTERNAL_ACTION_SHOW_STATISTICS							= "show_statistics";
	private static final String	INTERNAL_ACTION_SHOW_REGISTER_PAYMENT_INSTRUMENT		= "show_register_payment_instrument";
	private static final String	INTERNAL_ACTION_SHOW_LIST_OF_PAYMENT_INSTRUMENTS		= "show_list_of_payment_instruments";
	
	
	/**
	 * Same as the OK mode, but also supplies a fixed default message resource for ErrorTextsUtils
	 * to use.
	 */
	public static void showError_topup_401(Throwable e, IDialogManager dialogManager) {
		showDialogForException(MODE_TOPUP_ERROR__401, e, DEF_ZORDER, dialogManager, null);
	}
	
	public static void showError_verify_referral_code_427(Throwable e, IDialogManager dialogManager) {
		showDialogForException(MODE_VERIFY_REFERRAL_CODE_ERROR__427, e, DEF_ZORDER, dialogManager, null);
	}
	
	/**
	 * Unlike the other modes, this sets only an action button label (retry), so the listener is
	 * what reacts to the press.
	 */
	public static void showRetryDialogForException(Throwable e, IDialogManager dialogManager, IDialogActionListener listener) {
		showDialogForException(MODE_RETRY, e, DEF_ZORDER, dialogManager, listener);
	}
	
	public static void showSimpleDialogForException(Throwable e, IDialogManager dialogManager, IDialogActionListener listener) {
		showDialogForException(MODE_OK, e, DEF_ZORDER, dialogManager, listener);
	}
	
	public static void showSimpleDialogForException(Throwable e, int zOrder, IDialogManager dialogManager) {
		showDialogForException(MODE_OK, e, zOrder, dialogManager, null);
	}
	
	/**
	 * The mode only decides the buttons and the fallback message id. Title and message always come
	 * from setupStandardErrorTexts, then the dialog is built and shown with the given z-order and
	 * listener, which may be null.
	 */
	private static void showDialogForException(int mode, Throwable e, int zOrder, IDialogManager dialogManager, IDialogActionListener listener) {
		DialogContentV3.Builder db = new DialogContentV3.Builder();
		// For MODE_RETRY and MODE_OK this stays 0, so only the 401 and 427 modes pass a specific
		// fallback text.
		int def_message_textId = 0;
		
		{
			// A mode not matched here leaves the builder with no button label set at all.
			if (mode == MODE_TOPUP_ERROR__401) {
				def_message_textId = R.string.dialog_error_message__topup_error_401_label; 
				db.buttonBackTextId(R.string.dialog_common_button_ok_label);
				
			} else if (mode == MODE_VERIFY_REFERRAL_CODE_ERROR__427) {
				def_message_textId = R.string.dialog_error_message__verify_referral_code_error_427_label; 
				db.buttonBackTextId(R.string.dialog_common_button_ok_label);
				
			} else if (mode == MODE_RETRY) {
				db.buttonActionTextId(R.string.common_button_label__retry_allcaps);
		
			} else if (mode == MODE_OK) {
				db.buttonBackTextId(R.string.dialog_common_button_ok_label);
				
			}
		}
		
		
		setupStandardErrorTexts(db, e, def_message_textId);
		DialogContentV3 dialog = db.build();
		

		dialogManager.showDialog(zOrder, listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Public so other code can reuse it on its own builder; it only sets title1 and message1 from
	 * the raw HTML that ErrorTextsUtils returns, leaving buttons untouched.
	 */
	public static void setupStandardErrorTexts(DialogContentV3.Builder db, Throwable e, int def_message_textId) {
		ErrorTextsUtils.VisualErrorTexts err_texts = ErrorTextsUtils.getVisualTextsForStandardException(e, def_message_textId);
		db
			.title1Text(err_texts.titleRawHtml)
			.message1Text(err_texts.messageRawHtml);
	}
	
	
	/**
	 * Only an action button (restart) is set, so reacting to it is left entirely to the caller's
	 * listener.
	 */
	public static void showRestartDialog(IDialogManager dialogManager, IDialogActionListener listener) {
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.buttonActionTextId(R.string.dialog_common_button_restart_label)
			.title1TextId(R.string.dialog_common_upgrade_needs_restart_title)
			.message1TextId(R.string.dialog_common_upgrade_needs_restart_message);
		
		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(DEF_ZORDER, listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	// ------------------------------------------------------------------
	

	public static void showDialogForMobileNumberVerificationResponse(LocalMobileNumberVerificationResponse response, IDialogManager dialogManager, IDialogActionListener listener) {
		// Every branch below assigns both strings, so these empty starting values are never shown.
		String title1Text = "";
		String message1Text = "";
		
		// Each branch differs only in its message resource, and all share the same title and
		// formatting. The title and message are formatted with errorCode as the first argument and
		// the phone number as the second.
		int errorCode = response.errorCode;
		if (errorCode == CustomerVerificationResponse.ALREADY_VERIFIED_FROM_SAME_CUSTOMER.intValue()) {
			// This code is still answered with its own message, but it is also warned about as not
			// expected here.
			L.warn(" ** unexpected showMobileNumberVerificationResponse ALREADY_VERIFIED_FROM_SAME_CUSTOMER errorCode [" + errorCode + "]"); // should not happen!
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__304_already_verified_from_same_customer;
			
			// fare come "unexpected_error"
			{
				// Built from the response's country code and number, then passed as the second
				// format argument.
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				// The literal %%STYLED_PHONE_NUMBER%% marker in the resource text is first
				// replaced by markup holding %2$s. Formatting then puts the phone number there in
				// bold, between blank lines. The error code stays reachable as %1$s.
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.ALREADY_VERIFIED_FROM_OTHER_CUSTOMER.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__409_already_verified_from_other_customer;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.NOT_ENOUGH_INFO.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__400_not_enough_info;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.SERVER_ERROR.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__500_server_error;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.SMS_FAILED.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__901_sms_failed;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.VERIFICATION_CODE_NOT_MATCHING.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__902_verification_code_not_matching;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.VERIFICATION_CODE_NOT_FOUND.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__903_verification_code_not_found;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else if (errorCode == CustomerVerificationResponse.INVALID_PHONE_NUMBER.intValue()) {
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__error__904_invalid_phone_number;
			
			// fare come "unexpected_error"
			{
				String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
				title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
				message1Text = U.xformatString(
					U.xgetString(message_textId)
						.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
						, response.errorCode, mobilePhoneNumber
				);
			}

		} else {
			// Any code not listed above falls through to the generic unexpected-error text, still
			// showing the code and number.
			L.warn(" ** unexpected showMobileNumberVerificationResponse errorCode [" + errorCode + "]");
			
			int title_textId = R.string.response_verify_mobile_number__error_title_allcaps;
			int message_textId = R.string.response_verify_mobile_number__unexpected_error;
			
			String mobilePhoneNumber = U.formatPhone(response.countryCode, response.phoneNumber);
			title1Text = U.xformatString(title_textId, response.errorCode, mobilePhoneNumber);
			message1Text = U.xformatString(
				U.xgetString(message_textId)
					.replace("%%STYLED_PHONE_NUMBER%%", "<br /><br /><b>%2$s</b><br /><br />")
					, response.errorCode, mobilePhoneNumber
			);
		}

		
		// A single OK back button; the listener, if any, decides what follows.
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.title1Text(title1Text)
			.message1Text(message1Text)
			.buttonBackTextId(R.string.dialog_common_button_ok_label);
		
		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(DEF_ZORDER, listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Asks for confirmation before opening a link. Cancel only records the choice, and OK opens
	 * the URL in the browser.
	 */
	public static void showDialogForUnknownExternalLink(final String url, IDialogManager dialogManager) {
		DialogContentV3 dialog;
		{
			int title1TextId = R.string.dialog_unknown_external_link__title_allcaps;
			int message1TextId = R.string.dialog_unknown_external_link__message;
			String title1Text = U.xgetString(title1TextId);
			// The marker becomes markup with %1$s, and the URL is then passed as a format
			// argument, so characters in the URL are not read as a format pattern.
			String message1Text = U.xgetString(message1TextId)
				.replace("%%STYLED_LINK%%", "<br /><br /><b>%1$s</b><br /><br />");
			message1Text = U.xformatString(message1Text, url);
			
			DialogContentV3.Builder db = new DialogContentV3.Builder()
				.title1Text(title1Text)
				.message1Text(message1Text)
				.buttonBackTextId(R.string.common_button_label__cancel_allcaps)
				.buttonActionTextId(R.string.dialog_common_button_ok_label)
			;
			dialog = db.build();
		}

		// Anything other than ACTION_BACK counts as confirmation, including any other action type
		// the manager may send.
		IDialogActionListener listener = new IDialogActionListener() {
			@Override
			public void onDialogAction(ActionType arg, Object... data) {
				if (arg == ActionType.ACTION_BACK) {
					L.warn("[z_external_link] open [2] canceled [url: " + url + "]");
				} else {
					L.warn("[z_external_link] open [3] confirmed [url: " + url + "]");
					
					U.openUrlInBrowser(url, Constants.request_code_open_any_url);
				}
			}
		};
		
		// The [1], [2] and [3] tags mark request, cancel and confirm for the same URL, so one link
		// can be followed through all three steps.
		L.warn("[z_external_link] open [1] requested confirm [url: " + url + "]");
		
		dialogManager.showDialog(DEF_ZORDER, listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Shown at TOP_LEVEL_ZORDER with no listener, so the OK button can only close it.
	 */
	public static void showTopLevelErrorMessageDialog(IDialogManager dialogManager, int message0TextId, int message1TextId) {
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.title1TextId(message0TextId)
			.message1TextId(message1TextId)
			.buttonBackTextId(R.string.dialog_common_button_ok_label);
		
		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(TOP_LEVEL_ZORDER, null, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Shows a server-pushed text. Only the fields that are present override the builder, and the
	 * action button leads to ex_text_onDialogAction.
	 */
	public static void showExteralMessageDialog(IDialogManager dialogManager, final LocalConfig_PushedText exTextInfo, final SingletonsHolder singletonsHolder) {
		
		{
			// Values used only to build the tracking line below; they do not affect the dialog.
			String corporate = DevConstants.isCorporateAccount ? "corporate" : "normal";
			
			String short_desc = ("[" + "type: " + exTextInfo.push_text_type
				+ ", " + "id: " + exTextInfo.push_text_id
				+ ", " + "title: " + exTextInfo.text_title
				+ "]"
			);

			// The username comes from the application's global singletons holder, not from the
			// singletonsHolder parameter.
			L.warn("[omgtracking_mes] [" + DevConstants.env_branding_code + "]" + " [display_ext_message] "
				+ TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + " " + "[" + DevConstants.env_app_lang + "]"
				+ " " + "[" + corporate + "]"
				+ " " + short_desc);
		}

		
		DialogContentV3.Builder db = new DialogContentV3.Builder();

		
		// Null title, body or action text are simply not set. An action button therefore only
		// appears when the push supplies its text.
		if (exTextInfo.text_title != null) {
			db
				.title1Text(exTextInfo.text_title);
		}
		
		if (exTextInfo.text_body != null) {
			db
				.message1Text(exTextInfo.text_body);
		}
			
		if (exTextInfo.text_button_action != null) {
			db
				.buttonActionText(exTextInfo.text_button_action);
		}
		
		// A back button is always present: the pushed label if given, otherwise the confirm
		// resource.
		if (exTextInfo.text_button_back != null) {
			db
				.buttonBackText(exTextInfo.text_button_back);
		} else {
			db
				.buttonBackTextId(R.string.dialog_common_button_confirm_label);
		}
		


		DialogContentV3 dialog = db.build();



		// Copied into a final local so the anonymous listener can capture it.
		final String url_button_action = exTextInfo.url_button_action;

		
		IDialogActionListener listener = new IDialogActionListener() {

			@Override
			public void onDialogAction(ActionType arg, Object... data) {
				ex_text_onDialogAction(arg, url_button_action, singletonsHolder, exTextInfo);
			}
		};

		// Uses the overload without a z-order, unlike the other dialogs here.
		dialogManager.showDialog(listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	/**
	 * Back presses and a null URL end here with nothing done. Otherwise the prefix picks the
	 * route: internal actions go to openInternalUrl, and other URLs go to a web view or the
	 * browser, depending on the push's open_url_in_web_view flag.
	 */
	private static void ex_text_onDialogAction(IDialogActionListener.ActionType arg, String urlProbablyEncoded, final SingletonsHolder singletonsHolder, final LocalConfig_PushedText exTextInfo) {
		if (arg == IDialogActionListener.ActionType.ACTION_BACK) {
			return;
		}
		
		String url = urlProbablyEncoded;
		
		if (url == null) {
			return;
		}
		
		if (url.startsWith(DialogContentV3Utils.INTERNAL_ACTION_PREFIX)) {
			openInternalUrl(url, singletonsHolder);
		} else {
			// external URLs (and deep links)
			if (exTextInfo.open_url_in_web_view) {
				// The web view receives the whole pushed-text object rather than the URL. It is
				// reached through MainActivityTmp's holder, not the singletonsHolder argument.
				MainActivityTmp.getInstance().getSingletonsHolder().viewActionExecutor.executeAction(ViewActions.SHOW_EXTERNAL_PROMO_WEBVIEW_INFO, exTextInfo);
				
			} else {
				openBrowserUrl(url);
			}
		}
	}

	private static void openInternalUrl(final String url, SingletonsHolder singletonsHolder) {
		if (!url.startsWith(INTERNAL_ACTION_PREFIX)) {
			L.warn(" ** openInternalUrl - unexpected URL [" + url + "]");
			return;
		}
		String action = url.substring(INTERNAL_ACTION_PREFIX.length());
		
		L.warn(" ** detected internal action: " + action);
		
		// Matching is exact and case-sensitive; an unknown action only produces a warning.
		if (INTERNAL_ACTION_SHOW_LIST_OF_PAYMENT_INSTRUMENTS.equals(action)) {
			singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_PAYMENT_INSTRUMENTS);
			
		} else if (INTERNAL_ACTION_SHOW_REGISTER_PAYMENT_INSTRUMENT.equals(action)) {
			ProtectedScreensHelper.onRegisterPaymentInstrumentFromDialog(singletonsHolder);
			
		} else if (INTERNAL_ACTION_SHOW_STATISTICS.equals(action)) {
			singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_STATISTICS, TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH));
			
		} else {
			L.warn(" ** openInternalUrl - unexpected action [" + action + "] URL [" + url + "]");
		}
	}
	
	private static void openBrowserUrl(final String url) {
		String finalUrl = url;
		// Each replace is literal and covers every occurrence. Inserted values are URL-encoded
		// first, and a URL without these placeholders passes through unchanged.
		finalUrl = finalUrl.replace("%%app_version%%", U.urlEncode(DevConstants.env_app_version));
		finalUrl = finalUrl.replace("%%app_build%%", U.urlEncode("124"));
		finalUrl = finalUrl.replace("%%app_lang%%", U.urlEncode(DevConstants.env_app_lang));
		
		L.warn(" ** openDeepLinkOrUrlInBrowser: " + finalUrl);
		U.openDeepLinkOrUrlInBrowser(finalUrl);
	}
	
	
	/**
	 * Fixed title and three-month message with a single OK button and no listener.
	 */
	public static void showPeriodTooLongError(IDialogManager dialogManager) {
		int message0TextId = R.string.period_picker__period_too_long_title;
		int message1TextId = R.string.period_picker__period_too_long_message_3_month;

		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.title1TextId(message0TextId)
			.message1TextId(message1TextId)
			.buttonBackTextId(R.string.dialog_common_button_ok_label);
		
		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(DEF_ZORDER, null, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Message only, no title, with an OK button and no listener.
	 */
	public static void showSearchByAddressError(IDialogManager dialogManager) {
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.message1TextId(R.string.dialog_resolving_address_error)
			.buttonBackTextId(R.string.dialog_common_button_ok_label);

		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(DEF_ZORDER, null, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Same message resource as showSearchByAddressError; only the button label resource differs.
	 */
	public static void showSearchByAddressZeroResults(IDialogManager dialogManager) {
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.message1TextId(R.string.dialog_resolving_address_error)
			.buttonBackTextId(R.string.dialog_resolving_address_no_data);

		DialogContentV3 dialog = db.build();
		dialogManager.showDialog(DEF_ZORDER, null, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Returns whatever showDialog returns, so the caller can hold on to the shown dialog. The
	 * action button opens the system location settings from the given activity.
	 */
	public static Object showNoGPSDialog(IDialogManager dialogManager, final Activity activity) {
		
		IDialogActionListener listener = new IDialogActionListener() {
			@Override
			public void onDialogAction(ActionType arg, Object... data) {
				if (arg == ActionType.ACTION_BACK) {
					L.warn(" [zz_top_button__no_locator] - dialog - action cancel");
					
				} else {
					L.warn(" [zz_top_button__no_locator] - dialog - action settings");
					activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			}
		};
		
		DialogContentV3.Builder db = new DialogContentV3.Builder()
			.title1TextId(R.string.dialog_location_settings_problem__title_allcaps)
			.message1TextId(R.string.dialog_location_settings_problem__message)
			.buttonActionTextId(R.string.dialog_location_settings_problem__button_SETTINGS_allcaps)
			.buttonBackTextId(R.string.common_button_label__cancel_allcaps)
			;
		
		DialogContentV3 dialog = db.build();
		return dialogManager.showDialog(DEF_ZORDER, listener, DialogType.COMMON_DIALOG_V3, dialog);
	}
	
	
	/**
	 * Turns a server-state DialogType into the content of a common V3 dialog. A type without a
	 * case here throws a RuntimeException.
	 */
	public static Object showStateDialog(IDialogManager dialogManager, DialogType dialogType) {
		DialogContentV3.Builder db = new DialogContentV3.Builder();

		switch (dialogType) {
			case V3_TAXI_WAIT_CLIENT_PING: {
				db
					.title0ImageId(R.drawable.icon_dialogue_taxi_a)
					.title1TextId(R.string.states_dialog_message_waiting_client_ping_header)
					.message1TextId(R.string.states_dialog_message_waiting_client_ping_message)
					.buttonBackTextId(R.string.dialog_common_button_ok_label);
			}
			break;
			
			case V3_TAXI_DELAY: {
				// Read from the current order's server info through the global singletons holder.
				int orderTaxiDelay = TaxiCustomerApplication00.getSingletonsHolder().model.getLocalOrderServerInfo().getOrderTaxiDelayToDisplayInDialog();
				
				// A non-positive delay is shown as 5 instead. For example, a delay of 7 displays
				// "7" followed by a space and the time label resource text.
				if (orderTaxiDelay <= 0) { // non dovrebbe MAI accadere!
					L.warn(" ** (delay <= 0)");
					orderTaxiDelay = 5;
				}
				
				String minutes = orderTaxiDelay + " " + U.xgetString(R.string.common_time_label);
			
				db
					.title0ImageId(R.drawable.icon_dialogue_taxi_a)
					.title1TextId(R.string.states_dialog_message_order_taxi_delay_header)
					.message1TextId(R.string.states_dialog_message_order_taxi_delay_message)
					.title2Text(minutes)
					.buttonBackTextId(R.string.dialog_common_button_ok_label);
			}
			break;
			
			case V3_TAXI_ON_START: {
				db
					.title0ImageId(R.drawable.icon_dialogue_taxi_a)
					.title1TextId(R.string.states_dialog_message_order_taxi_on_start_header)
					.message1TextId(R.string.states_dialog_message_order_taxi_on_start_message)
					.message2TextId(R.string.states_dialog_message_order_taxi_on_start_time)
					.buttonBackTextId(R.string.dialog_common_button_ok_label);
			}
			break;
			
			
			// Unlike the other state cases, the OK label goes on the action button and no back
			// button is set.
			case V3_RECONNECT_TAXI_COMFIRMED:
				db
					.buttonActionTextId(R.string.dialog_common_button_ok_label)
					.title1TextId(R.string.dialog_on_reconnect_order_taxi_confirmed_header)
					.message1TextId(R.string.dialog_on_reconnect_order_taxi_confirmed_message)
					;
				break;
				
			case V3_RECONNECT_TAXI_ON_START:
				db
					.title1TextId(R.string.dialog_on_reconnect_order_taxi_on_start_header)
					.message1TextId(R.string.dialog_on_reconnect_order_taxi_on_start_message)
					.buttonBackTextId(R.string.dialog_common_button_ok_label);
				break;
				
			default:
				throw new RuntimeException("unexpected type [" + dialogType + "]");
		}
		
		DialogContentV3 dialog = db.build();
		// Whatever the input type, the dialog is shown as COMMON_DIALOG_V3 with no listener, and
		// the manager's return value is passed back.
		return dialogManager.showDialog(DEF_ZORDER, null, DialogType.COMMON_DIALOG_V3, dialog);
	}

}
