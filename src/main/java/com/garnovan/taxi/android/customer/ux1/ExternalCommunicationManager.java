/*
 * Collects results from activities started for a result, and deep links delivered in the
 * activity's intent, and turns each into one pending ExternalDelayedRequest that is handed to the
 * model on resume. onActivityResult, checkForSavedDeepLink and processDeepLinkRequestImpl all feed
 * setNewExternalDelayedRequest, which keeps only the latest request. onResume1 must run before
 * onResume2. The first queues a deep link saved statically at start. The second converts the
 * intent's deep link and then processes the pending request. Processing goes either to a processor
 * registered when an activity was launched or, for deep-link callbacks, to affiliate-link,
 * code-link or logged-in deep-link handling.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.Activity;
import android.content.Intent;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.GsonUtils;
import com.garnovan.taxi.android.customer.ux1.utils.LocalGooglePlayServicesUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ExternalCommunicationManager
{
	private Activity parentActivity;
	private Model model;
	private SingletonsHolder singletonsHolder;
	
	/**
	 * Request waiting to be moved into the model; set by setNewExternalDelayedRequest and cleared
	 * by processExternalDelayedRequestImpl once moved.
	 */
	private ExternalDelayedRequest savedExternalDelayedRequest;
	/**
	 * Request code of the last launch that registered a processor; only read in the warnings
	 * logged when a processor is replaced.
	 */
	private int savedRequestCode;
	/**
	 * Callback registered at launch and consumed by the next processed delayed request, whatever
	 * that request's code is; startRestartActivity drops it.
	 */
	private ExternalDelayedRequestProcessor savedProcessor;
	
	/**
	 * Public and static, so it can be set without an instance; the next onResume1 reads it and
	 * clears it through checkForSavedDeepLink.
	 */
	public static String savedDeepLinkOnAppStart;
	
	
	public ExternalCommunicationManager(SingletonsHolder singletonsHolder, Activity parentActivity)
	{
		this.singletonsHolder = singletonsHolder;
		this.parentActivity = parentActivity;
		
		model = singletonsHolder.model;
	}
	

	/**
	 * Classifies a result by request code. A Play Services update restarts the app if services are
	 * now up to date; three codes are ignored; login, upload and QR codes become a pending
	 * request; anything else is only logged. Result codes other than OK or CANCELED are dropped
	 * before any branch. Throwables are caught and logged so nothing propagates to the activity.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		try
		{
			U.logProxyActivityEvent("[main_activity] onActivityResult [requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultIntent: " + resultIntent + "]" );
			
			U.flushProxyActivityWorkflow();
			
			if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED)
			{
				L.warn(" ** unexpected resultCode - [requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultIntent: " + resultIntent + "]");
				return;
			}
			
			// Canceled results still reach the request branches below; the flag travels inside the
			// ExternalDelayedRequest.
			boolean wasActivityCanceled = (resultCode == Activity.RESULT_CANCELED);
			
			if (requestCode == Constants.request_code_update_google_play_services) // update of google play services
			{
				L.warn(" [GooglePlayServices] - onActivityResult [1] [wasActivityCanceled: " + wasActivityCanceled + "]");
				
				if (LocalGooglePlayServicesUtil.isGooglePlayServicesAvailableAndUpToDate())
				{
					L.warn(" [GooglePlayServices] - onActivityResult [2] - detected up-to-date - RESTART APP");
					U.restartApp("onActivityResult - after update_google_play_services");
				}
				else
				{
					L.warn(" [GooglePlayServices] - onActivityResult [3] - detected no change");
				}
			}
			else if (requestCode == Constants.request_new_location_settings_api || requestCode == Constants.request_code_open_any_url || requestCode == Constants.request_code_register_payment_instrument)
			{
				// nothing to do for these request codes
			}
			else if
			(
				requestCode == Constants.request_code_google_token_id_login ||
				requestCode == Constants.request_code_ancient_google_login || requestCode == Constants.request_code_facebook_login || requestCode == 20000 ||
				requestCode == Constants.request_code_profile_image_upload || requestCode == Constants.request_code_scan_qr_code
			)
			{
				boolean isFromQrScanCode = false;
				
				if (requestCode == Constants.request_code_scan_qr_code) // scan of QR code
				{
					U.logProxyActivityEvent("[main_activity] replace request_code_scan_qr_code with callback_deep_link" );
					
					// QR scan results are relabelled as deep-link callbacks so
					// processExternalDelayedRequestImpl routes them through the deep-link path;
					// isFromQrScanCode keeps the QR origin in the request.
					requestCode = Constants.callback_deep_link; // callback deep link
					isFromQrScanCode = true;
				}
				
				setNewExternalDelayedRequest(new ExternalDelayedRequest(requestCode, wasActivityCanceled, resultCode, resultIntent, isFromQrScanCode));
			}
			else
			{
				L.warn("  ** unexpected requestCode in ExternalCommunicationManager [requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultIntent: " + resultIntent + "]");
			}
		}
		catch (Throwable x)
		{
			L.warn( "x in ExternalCommunicationManager.onActivityResult", x );
		}
	}
	
	/**
	 * Wraps the saved link in a new Intent under the data_url extra and queues it as a deep-link
	 * callback with result code -222, the same value processDeepLinkRequestImpl uses. A null or
	 * empty link does nothing.
	 */
	private void checkForSavedDeepLink()
	{
		String data_url = savedDeepLinkOnAppStart;
		// Cleared before the checks so a link is consumed once, even if creating the request
		// throws.
		savedDeepLinkOnAppStart = null; // early cleanup
		
		if (data_url == null || data_url.length() == 0) return;
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("data_url", data_url);
		
		L.warn( " ** checkForSavedDeepLink create new external request for [requestCode: " + Constants.callback_deep_link + "] [data_url: " + data_url + "]");
		U.logProxyActivityEvent("checkForSavedDeepLink create new external request for [requestCode: " + Constants.callback_deep_link + "] [data_url: " + data_url + "]");

		setNewExternalDelayedRequest(new ExternalDelayedRequest(Constants.callback_deep_link, false /*wasActivityCancelled*/, -222, resultIntent));
	}
	

	/**
	 * Queues any saved start-up deep link, then logs state only when there is something to report.
	 */
	void onResume1()
	{
		checkForSavedDeepLink();
		
		if (U.hasLoggedProxyEvents() || hasExternalDelayedRequest() || hasDeepLinkIntent())
		{
			U.logProxyActivityEvent("[ExternalCommunicationManager] onResume [hasDeepLinkIntent: " + hasDeepLinkIntent() + ", hasExternalDelayedRequest: " + hasExternalDelayedRequest() + "]");
		}
	}

	/**
	 * Converting the intent first means an intent deep link replaces any request already pending,
	 * and the new request is processed in this same call.
	 */
	void onResume2()
	{
		if (hasDeepLinkIntent())
		{
			processDeepLinkRequest();
		}
		
		// must be called after processDeepLinkRequest
		if (hasExternalDelayedRequest())
		{
			processExternalDelayedRequest();
		}
	}
	
	
	private boolean hasExternalDelayedRequest()
	{
		return savedExternalDelayedRequest != null;
	}
	
	/**
	 * A deep link is detected only by the _system_requestCode string extra, the key
	 * startProxyActivityForResultImpl puts on proxy intents. processDeepLinkRequestImpl sets the
	 * intent to null, so this turns false after one conversion.
	 */
	private boolean hasDeepLinkIntent()
	{
		Intent intent = parentActivity.getIntent();
		if (intent == null) return false;
		
		String req = intent.getStringExtra("_system_requestCode");
		if (req == null) return false;
		
		return true;
	}

	/**
	 * Only one request is kept; a newer one replaces an unprocessed older one, which is logged but
	 * never processed.
	 */
	private void setNewExternalDelayedRequest(ExternalDelayedRequest externalDelayedRequest)
	{
		if (savedExternalDelayedRequest != null) L.warn("(savedExternalDelayedRequest != null) [saved: " + savedExternalDelayedRequest + ", new: " + externalDelayedRequest + "]");
		
		savedExternalDelayedRequest = externalDelayedRequest;
	}

	// transform deep link into ExternalDelayedRequest
	
	protected void processDeepLinkRequest()
	{
		// Failures during conversion, such as Integer.parseInt throwing on a non-numeric code, are
		// logged and swallowed; the flush still runs afterwards.
		try
		{
			processDeepLinkRequestImpl();
		}
		catch (Throwable x)
		{
			L.warn( "x in ExternalCommunicationManager.processDeepLinkRequest", x );
		}
		
		U.flushProxyActivityWorkflow();
	}
	
	/**
	 * Takes the activity's intent and clears it with setIntent(null) so the same deep link is not
	 * converted again on the next resume. It then parses the request code and queues the whole
	 * intent as the result intent. It must only be called when hasDeepLinkIntent is true,
	 * otherwise intent is null and getStringExtra throws.
	 */
	protected void processDeepLinkRequestImpl()
	{
		Activity context = parentActivity;
		Intent intent = context.getIntent();
		context.setIntent(null);
			
		String req = intent.getStringExtra("_system_requestCode");
		
		U.logProxyActivityEvent("processDeepLinkRequest enter - [requestCodest: " + req + ", data_url: " + intent.getStringExtra("data_url") + "]");
		
		int requestCode = Integer.parseInt(req);
		U.logProxyActivityEvent("processDeepLinkRequest [requestCode: " + requestCode + "]");
		
		// For example, an extra equal to request_code_new_data_url becomes callback_deep_link; any
		// other parsed code is kept as it is.
		if (requestCode == Constants.request_code_new_data_url)
		{
			requestCode = Constants.callback_deep_link; // callback deep link
		}
		
		U.logProxyActivityEvent("processDeepLinkRequest create new external request for [requestCode: " + requestCode + "]");
		setNewExternalDelayedRequest(new ExternalDelayedRequest(requestCode, false /*wasActivityCancelled*/, -222, intent));
	}
	
	
	/**
	 * Processing errors are logged and swallowed, and U.flushProxyActivityWorkflow runs either
	 * way, as in processDeepLinkRequest.
	 */
	protected void processExternalDelayedRequest()
	{
		// side effect - processed request is saved to model
		
		try
		{
			processExternalDelayedRequestImpl();
		}
		catch (Throwable x)
		{
			L.warn( "x in ExternalCommunicationManager.processExternalDelayedRequest", x );
		}
		
		U.flushProxyActivityWorkflow();
	}
	
	/**
	 * Moves the pending request into the model and clears the pending slot, so each request is
	 * moved once. If a processor was registered, only that processor is notified and then cleared.
	 * Otherwise only deep-link callbacks get further handling, and requests with other codes stay
	 * in the model untouched.
	 */
	protected void processExternalDelayedRequestImpl()
	{
		ExternalDelayedRequest req = savedExternalDelayedRequest;
		
		if (req == null) return;
		
		model.setExternalDelayedRequest(req);
		savedExternalDelayedRequest = null;
		
		ExternalDelayedRequestProcessor processor = savedProcessor;
		if (processor != null)
		{
			// Cleared before the callback, so a processor that starts another activity can
			// register a new processor without it being wiped afterwards.
			savedProcessor = null;
			processor.onNewExternalDelayedRequest();
			
			return; // done
		}
		
		ExternalDelayedRequest req1 = model.getExternalDelayedRequest();
		if (req1.requestCode == Constants.callback_deep_link) // callback deep link
		{
			// detected proxy activity call
			
			U.logProxyActivityEvent("[processExternalDelayedRequest] detected callback_deep_link [requestCode: " + req1.requestCode + "]");
			
			
			// The false call below is marked as clearing the pending link; this call passes true,
			// and the link stays pending for the cases that follow.
			ExternalLink affiliateLink = U.getPendingAffiliateLink(true);
			
			if (affiliateLink != null)
			{
				// Affiliate cases are tried in order. An internal QR scan runs the venue-code task
				// at once; during an order the request is removed from the model; before login it
				// stays in the model; otherwise data_url is saved and the app restarts. Every case
				// returns before the code-link logic.
				if (req1.isResultFromInternalQRScan)
				{
					U.logProxyActivityEvent("[processExternalDelayedRequest] (req.isResultFromInternalQRScan) case_0 - internal QR scan - execute now");

					affiliateLink = U.getPendingAffiliateLink(false); // clear pending
					
					// The link was non-null on the read just above, so null here means it
					// disappeared between the two reads; the throw lands in
					// processExternalDelayedRequest's catch.
					if (affiliateLink == null) throw new RuntimeException("(affiliateLink == null)");
					
					L.warn(" ** [affiliate_code] case_0 - detected internal QR scan - execute process_scan_venue_code");
							
					singletonsHolder.tasksHelper.process_scan_venue_code(affiliateLink.linkCode);
				}
				else if (AppStateHelper.isInOrder())
				{
					U.logProxyActivityEvent("[processExternalDelayedRequest] (U.getPendingAffiliateLink(true) != null) case_1 - isInOrder - cleanup request");

					model.setExternalDelayedRequest(null);
					
					L.warn(" ** [affiliate_code] case_1 - detected in order - cleanup request");
				}
				else if (!AppStateHelper.isLoggedInApp())
				{
					U.logProxyActivityEvent("[processExternalDelayedRequest] (U.getPendingAffiliateLink(true) != null) case_2 - not isLoggedInApp  - ignore (wait for login)");

					// service log
					L.warn(" ** [affiliate_code] case_2 - wait for login");
				}
				else
				{
					U.logProxyActivityEvent("[processExternalDelayedRequest] (U.getPendingAffiliateLink(true) != null) case_3 - else - perform restart ?");
					
					// restart app, the deep link is processed after restart
					
					String data_url = req1.resultIntent.getStringExtra("data_url");
					U.logProxyActivityEvent("[processExternalDelayedRequest] saveDeepLinkForAfterRestart - data_url [" + data_url + "]");
					AppPreferences.saveDeepLinkForAfterRestart(data_url);
					
					L.warn(" ** [affiliate_code] case_3 - restart for affiliate code - data_url [" + data_url + "]");
					
					U.restartApp("restart for affiliate code");
				}
					
				return;
			}
			
			
			// Pending code links take priority over generic deep-link handling and end processing
			// once found, whether they run now or are deferred.
			if (processPendingExternalCodeLinkIfExist()) return; // *** RETURN ***
						
			// When not logged in, the request is left in the model; nothing here clears it.
			if (!AppStateHelper.isLoggedInApp())
			{
				U.logProxyActivityEvent("[processExternalDelayedRequest] detected not isLoggedInApp - ignore, wait for login");
				
				return; // DONE
			}

			U.logProxyActivityEvent("[processExternalDelayedRequest] detected isLoggedInApp - process link");
			
			U.processExternalDelayedRequest_for_DeepLink(singletonsHolder);
		}
	}
	
	
	/**
	 * Returns true whenever a pending code link exists, even if it is deferred, so callers stop
	 * further deep-link handling; the model's current request supplies the scan-origin context.
	 */
	public boolean processPendingExternalCodeLinkIfExist()
	{
		ExternalLink req = U.getPendingExternalCodeLink(true);
			
		if (req != null)
		{
			processPendingExternalCodeLink(model.getExternalDelayedRequest(), req);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * The link runs now only when the UI is accessible and the home or order screen is top level.
	 * Running now consumes the link, hides the toolbar scan button and runs the promo-code task.
	 * Otherwise it waits while logged out, or shows that button when logged in.
	 */
	private void processPendingExternalCodeLink(ExternalDelayedRequest p, ExternalLink l)
	{
		boolean isProcessNow = true;
		
		boolean isAppUiAccessible = U.isAppUiAccessible(singletonsHolder, "processPendingExternalCodeLink", false);
		
		if (!isAppUiAccessible)
		{
			isProcessNow = false;
		}
		else if (AppStateHelper.isHomeScreenTopLevel())
		{
			// ok
		}
		else if (AppStateHelper.isInOrderScreenTopLevel())
		{
			// ok
		}
		else
		{
			isProcessNow = false;
		}
	
		String linkCode = l.linkCode;
		
		String desc = "";
		desc += (" [" + linkCode + "]");
		
		// Used only for logging, e.g. " (voucher) (external link)"; the fallback "unknown" has no
		// leading space, unlike the other labels.
		String typeDesc = l.linkType == ExternalLink.TYPE_VOUCHER_LINK ? " (voucher)" : l.linkType == ExternalLink.TYPE_DRIVER_TRACKING_LINK ? " (driver)" : "unknown";
		typeDesc += (p.isResultFromInternalQRScan ? " (internal scan)" : " (external link)");
		
		L.warn("  [zz_promo_code]" + desc + " phase_0" + typeDesc + " - processnow: " + isProcessNow + ", isLoggedInApp: " + AppStateHelper.isLoggedInApp() + ", isAppUiAccessible: " + isAppUiAccessible + ", isHomeScreenTopLevel: " + AppStateHelper.isHomeScreenTopLevel() + ", isInOrderScreenTopLevel: " + AppStateHelper.isInOrderScreenTopLevel() );
		
		if (isProcessNow)
		{
			U.logProxyActivityEvent("[processPendingExternalCodeLink] p_0 - internal process now");
			
			// The false read consumes the link, and the task below uses the consumed link's code
			// rather than the one from the peek.
			ExternalLink req_2 = U.getPendingExternalCodeLink(false); // clear pending
			
			if (req_2 == null) throw new RuntimeException("(affiliateLink == null)");
				
			singletonsHolder.activityProxy.setVisibilityForToolbarButtonProcessQrScan(false);
			
			linkCode = req_2.linkCode;
			
			L.warn("  [zz_promo_code]" + desc + " phase_21" + " - detected free UI - execute process_external_promo_code_link");
							
			singletonsHolder.tasksHelper.process_external_promo_code_link(linkCode);
		}
		else if (!AppStateHelper.isLoggedInApp())
		{
			U.logProxyActivityEvent("[processPendingExternalCodeLink] case_1 - (!isLoggedInApp())  - ignore (wait for login)");
		
			L.warn("  [zz_promo_code]" + desc + " phase_22" + " - wait for login");
		}
		else
		{
			L.warn("  [zz_promo_code]" + desc + " phase_23" + " - show button");

			singletonsHolder.activityProxy.setVisibilityForToolbarButtonProcessQrScan(true);
		}
	}
	
	
	/**
	 * Launches any intent for a result and registers the processor that
	 * processExternalDelayedRequestImpl notifies once; an unconsumed earlier processor is replaced
	 * with only a warning. Codes that onActivityResult does not queue, such as
	 * request_code_open_any_url, leave the processor waiting for the next request that is
	 * processed.
	 */
	public void tmpstartActivityForResult(Intent intent, int requestCode, ExternalDelayedRequestProcessor processor)
	{
		if (savedProcessor != null) L.warn("(savedProcessor != null) [" + savedRequestCode + " / " + savedProcessor + "]" + " [" + requestCode + " / " + processor + "]");
		
		savedRequestCode = requestCode;
		savedProcessor = processor;
		
		parentActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Launches the proxy activity with only the request code; all optional extras stay unset.
	 */
	public void startProxyActivityForResult(int requestCode, ExternalDelayedRequestProcessor processor)
	{
		startProxyActivityForResultImpl(null /*expectedAccountType*/, null /*loginSource*/, null /*loginMode*/, requestCode, processor, null, null, null);
	}
	
	/**
	 * Public entry that passes every login-related value through; null arguments are left out of
	 * the intent.
	 */
	public void xstartProxyActivityForResult(String expectedAccountType, String loginSource, String loginMode, int requestCode, ExternalDelayedRequestProcessor processor, String googleEmail, Intent googleChildIntent, String loginViaFaceBookMode)
	{
		startProxyActivityForResultImpl(expectedAccountType, loginSource, loginMode, requestCode, processor, googleEmail, googleChildIntent, loginViaFaceBookMode);
	}
	
	/**
	 * Builds an intent for the configured proxy activity class. The request code travels as a
	 * string under _system_requestCode, the key that hasDeepLinkIntent and
	 * processDeepLinkRequestImpl read. Each non-null optional value is added under its own key.
	 */
	private void startProxyActivityForResultImpl(String expectedAccountType, String loginSource, String loginMode, int requestCode, ExternalDelayedRequestProcessor processor, String googleEmail, Intent googleChildIntent, String loginViaFaceBookMode)
	{
		if (savedProcessor != null) L.warn("(savedProcessor != null) [" + savedRequestCode + " / " + savedProcessor + "]" + " [" + requestCode + " / " + processor + "]");
		
		savedRequestCode = requestCode;
		savedProcessor = processor;
		
		L.warn("[main_activity] startProxyActivityForResult [requestCode: " + requestCode + "]");
		U.logProxyActivityEvent("[main_activity] startProxyActivityForResult [requestCode: " + requestCode + "]");
		
		Class<?> cls = UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy;
		
		Intent intent = new Intent(parentActivity, cls);

		// For example, "" + 20000 gives "20000", which processDeepLinkRequestImpl turns back into
		// an int with Integer.parseInt.
		intent.putExtra("_system_requestCode", "" + requestCode);
		if (loginSource != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [loginSource: " + loginSource + "]");
			intent.putExtra("loginSource", loginSource);
		}
		if (expectedAccountType != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [expectedAccountType: " + expectedAccountType + "]");
			intent.putExtra("expectedAccountType", expectedAccountType);
		}
		if (loginMode != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [loginMode: " + loginMode + "]");
			intent.putExtra("loginMode", loginMode);
		}
		if (googleEmail != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [googleEmail: " + googleEmail + "]");
			intent.putExtra("googleEmail", googleEmail);
		}
		if (googleChildIntent != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [googleChildIntent: " + googleChildIntent + "]");
			intent.putExtra("googleChildIntent", googleChildIntent);
		}
		if (loginViaFaceBookMode != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [loginViaFaceBookMode: " + loginViaFaceBookMode + "]");
			intent.putExtra("loginViaFaceBookMode", loginViaFaceBookMode);
		}
		
		parentActivity.startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * Variant for a social login pack: the request code comes from the pack, the login data is
	 * serialised to a JSON string under strSocialLoginData, and googleChildIntent is added only
	 * when present.
	 */
	public void startProxyActivityForResult( SocialLoginUtils.SocialLoginPack socialLoginPack, ExternalDelayedRequestProcessor processor)
	{
		if (savedProcessor != null) L.warn("(savedProcessor != null) [" + savedRequestCode + " / " + savedProcessor + "]" + " [" + socialLoginPack.requestCode + " / " + processor + "]");
		
		savedRequestCode = socialLoginPack.requestCode;
		savedProcessor = processor;
		
		L.warn("[main_activity] startProxyActivityForResult [requestCode: " + socialLoginPack.requestCode + "]");
		U.logProxyActivityEvent("[main_activity] startProxyActivityForResult [requestCode: " + socialLoginPack.requestCode + "]");
		
		Class<?> cls = UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy;
		
		Intent intent = new Intent(parentActivity, cls);

		intent.putExtra("_system_requestCode", "" + socialLoginPack.requestCode);
		
		String strSocialLoginData = GsonUtils.ensureJsonStringFromObject(socialLoginPack.socialLoginData);
		U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [strSocialLoginData: " + strSocialLoginData + "]");
		intent.putExtra("strSocialLoginData", strSocialLoginData); 
		
		if (socialLoginPack.googleChildIntent != null)
		{
			U.logProxyActivityEvent("[main_activity] startProxyActivityForResult - set [googleChildIntent: " + socialLoginPack.googleChildIntent + "]");
			intent.putExtra("googleChildIntent", socialLoginPack.googleChildIntent);
		}
		
		parentActivity.startActivityForResult(intent, socialLoginPack.requestCode);
	}
	
	
	/**
	 * Writes straight into the model, bypassing the pending slot and any processor; an existing
	 * model request is overwritten and a warning is logged.
	 */
	public void manuallyCreatedRequest(ExternalDelayedRequest externalDelayedRequest)
	{
		if (model.getExternalDelayedRequest() != null) L.warn("  * (model.getExternalDelayedRequest() != null) [saved: " + model.getExternalDelayedRequest() + ", new: " + externalDelayedRequest + "]");
		
		model.setExternalDelayedRequest(externalDelayedRequest);
	}
	
	
	/**
	 * Starts the proxy with request_code_restart_main_activity through startActivity, not
	 * startActivityForResult, so no onActivityResult follows for this launch.
	 */
	public void startRestartActivity()
	{
		L.warn("[ExternalCommunicationManager] startRestartActivity - call");

		// Cleared so a stale processor is not notified by a request that arrives after the
		// restart.
		savedProcessor = null;

		Class<?> cls = UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy;
		
		Intent intent = new Intent(parentActivity, cls);
		
		intent.putExtra("_system_requestCode", "" + Constants.request_code_restart_main_activity); // restart request
		
		L.warn("[ExternalCommunicationManager] startActivity - enter");
		
		parentActivity.startActivity(intent);
		
		L.warn("[ExternalCommunicationManager] startActivity - done");
	}
}
