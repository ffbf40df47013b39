/*
 * Logs in with the source, email and password held in the startup auth model, through the proxy
 * carried by an OperationPackInfo. execute sets the progress message, then picks a branch with the
 * same alternate-channel test that prepare_operation_pack uses. The check branch verifies that the
 * account type matches what the model requires, saves the credentials as the alternate account and
 * restarts the app. The normal branch syncs the server time offset, registers the push token and
 * throws a transition exception that moves startup to LOAD_PROFILE. Both branches share
 * execute_impl, and every failure leaves as an exception.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition;

import android.os.SystemClock;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNextTransition;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.PushMessagesUtils;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

import java.util.Date;
import java.util.UUID;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class Operation_common_login_with_user_and_pass {
	
	public static void execute(SingletonsHolder singletonsHolder, final OperationPackInfo pack, final Transition_abstract_base<?> transition_abstract_base) {
		
		final StartupAuthTransitionModel startupAutgModel = singletonsHolder.model.startupAuthModel;
		
		transition_abstract_base.updateProgressDialogMessage( R.string.progress_message__logging_in );
		
		if( startupAutgModel.checkViaAltChannelOnly() ) {
			execute_checkLogin(singletonsHolder, pack);
		}
		else { // normal login
			execute_normalLogin(singletonsHolder, pack);
		}
		
	}
	
	private static void execute_checkLogin(SingletonsHolder singletonsHolder, OperationPackInfo pack) {
		
		final StartupAuthTransitionModel startupAutgModel = singletonsHolder.model.startupAuthModel;
		
		LocalLoggedUserInfo userInfo = execute_impl(startupAutgModel, pack);
		
		// These checks run after execute_impl has already stored the profile in the model, but
		// before any preference is written; for example, a corporate profile while a personal
		// login is required fails with ACCOUNT_NOT_PERSONAL.
		if( startupAutgModel.requiresPersonalLogin() && userInfo.isCorporateUser() ) {
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__ACCOUNT_NOT_PERSONAL, "ACCOUNT_NOT_PERSONAL");
		}
		
		if( startupAutgModel.requiresCorporateLogin() && !userInfo.isCorporateUser() ) {
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__ACCOUNT_NOT_CORPORATE, "ACCOUNT_NOT_CORPORATE");
		}
		
		L.warn("[auth] login done - restart app for account switch");
		// Writes the checked credentials as the alternate account and restarts the app with the
		// tag "switch_account_N/A".
		switchToAlternativeAccount(singletonsHolder, "N/A");
		
		return;
	}
	
	private static void execute_normalLogin(SingletonsHolder singletonsHolder, OperationPackInfo pack) {
		
		final StartupAuthTransitionModel startupAutgModel = singletonsHolder.model.startupAuthModel;
		
		StartupEventsHelper.onLoginTaskEnter();
		StartupEventsHelper.onLoginWithUserAndPassEnter();
		
		LocalLoggedUserInfo userInfo = execute_impl(startupAutgModel, pack);
		
		// Has to follow execute_impl, since the server time is read from the fetched profile.
		sync_with_server_time(userInfo);
		StartupEventsHelper.onLoginTaskDone();
		L.warn("[auth] login done - load profile [trackuser]");
		
		// Token failures are only logged inside registerDeviceToken, so they never stop the move
		// to the next phase.
		registerDeviceToken(singletonsHolder, pack);
		
		// Finishes by throwing, not returning: Transition_common_startup.processTransition catches
		// this, sets the phase to LOAD_PROFILE and loops.
		throw AppTransitionExceptionForNextTransition.create( StartupAuthTransitionModel.PHASE.LOAD_PROFILE );
		
	}
	
	private static LocalLoggedUserInfo execute_impl(StartupAuthTransitionModel authModel, OperationPackInfo pack) {
		
		final StartupAuthTransitionModel.LoginInfo loginInfo = authModel.login;
		
		final String source = loginInfo.loginSource;
		final String email = loginInfo.email;
		final String password = loginInfo.password;
		
		// The credentials go onto the pack's proxy before the session request and the profile
		// fetch that both go through it.
		pack.proxy.setCredentials(source, email, password);
		LocalLoggedUserInfo userInfo;
		
		try {
			
			pack.proxy.executeFirstSessionEstablishmentRequest();
			
			CustomerInfoBean profile = pack.proxy.proxiGetProfile();
			userInfo = new LocalLoggedUserInfo(profile);
		}
		catch(AppUnauthorizedException e) {
			
			// Copies the model's after-register flag onto the exception, then rethrows the same
			// instance.
			e.is_login_after_register = loginInfo.is_login_after_register;
			
			throw e;
		}
		catch(AppServiceRequestFailed e) {
			
			// Only this response code starts the registration probe; every other failure passes up
			// unchanged.
			if( e.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__MAYBE_INCOMPATIBLE_CREDENTIALS_INTERNAL ) {
				
				checkForNonUserAccount(loginInfo, pack, e);
				
				// checkForNonUserAccount always throws
				throw new RuntimeException("unexpected case");
			}
			else {
				throw e;
			}
		}
		
		// The password is written as "***" in this log line.
		L.warn("[" +
				(authModel.checkViaAltChannelOnly() ? "check_alt_login" : "do_login") + "] done - " +
				"user: " + (userInfo.isCorporateUser() ? "[corp] " : "") + "[" + email + " / ***] [" + source + "] " +
						"[" + DevConstants.env_server_name + "], " +
								"account [distributor: " + userInfo.getUserDistributorID() + " " +
										"/ " + userInfo.getUserDistributorCode() + " " +
										"/ " + userInfo.getUserDistributorName() + ", " +
												"operator: " + userInfo.getOperatorName() + ", " +
														"company: " + userInfo.getCompanyName() + ", " +
																"isCorporate: " + userInfo.isCorporateUser() + "]") ;
		
		// An inactive user is only logged; it is still stored and returned.
		if( !userInfo.isActive() ) {
			L.warn("  ** USER_NOT_ACTIVE [" + email + "]");
		}
		
		// Besides being returned, the result stays in the model's login info for later phases.
		loginInfo.loggedUserInfo = userInfo;
		
		return userInfo;
	}
	
	/**
	 * Probes by attempting a registration with the same email. EMAIL_BUSY means the email already
	 * exists under another account type and becomes error 7033. Any other reply rethrows the
	 * original failure, so this method never returns normally. The probe's password is random, as
	 * the registration creates the account where the email is free.
	 */
	private static void checkForNonUserAccount(StartupAuthTransitionModel.LoginInfo loginInfo,
				OperationPackInfo pack, AppServiceRequestFailed appServiceRequestFailed) {
		
		L.warn("   ** [do_login] checkForNonUserAccount - enter [email: " + loginInfo.email + "]");
		
		CustomerRegistrationBean regBean = new CustomerRegistrationBean();
		
		{
			regBean.setEmail(loginInfo.email);
			regBean.setPassword(UUID.randomUUID().toString());
			// Takes the first distributor promo code, so the array must hold at least one entry or
			// indexing throws before the request.
			regBean.setPromoCode( DevConstants.get_env_app_distributor_promo_codes()[0] );
		
			regBean.setFirstName("firstName");
			regBean.setLastName("lastName");
		}
		
		ResponseBean response = pack.proxy.proxiRegisterTaxistarsAccount(regBean);
		
		L.warn("   ** [do_login] checkForNonUserAccount - done " +
				"[" + response.getResponse() + "], " +
				"getReasonEx [" + response.getReasonEx() + "], " +
				"regBean [" + regBean + "]");
		
		// Calling equals on the literal keeps a null reason from throwing; a null reason falls
		// through to the rethrow.
		if( "EMAIL_BUSY".equals(response.getReasonEx()) ) {
			L.warn("   ** [do_login] detected account for diff account type");
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__INCOMPATIBLE_CREDENTIALS, "Incompatible credentials");
		}
		
		L.warn("     ** ** [do_login] unexpected case  " +
				"[" + response.getResponse() + "], " +
				"getReasonEx [" + response.getReasonEx() + "], " +
				"regBean [" + regBean + "]");
		
		// Rethrows the original login failure, not anything taken from the probe reply.
		throw appServiceRequestFailed;
	}
	
	private static void sync_with_server_time(LocalLoggedUserInfo userInfo) {
		if( userInfo.getGmtEpochTime()>0 ) {
			// Stores server time minus elapsed realtime, so elapsed realtime plus this offset
			// estimates server time later; a server time of 1,000,000 ms at elapsed realtime
			// 200,000 gives an offset of 800,000.
			DevConstants.serverGMTTimeOffsetFromElapsedRealtime = (userInfo.getGmtEpochTime() - SystemClock.elapsedRealtime());
			
			// This is the device wall clock, so the difference below compares server time with
			// device time.
			long currentlyDeducedServerEpoch = System.currentTimeMillis();
			long currentTimeDiff = (userInfo.getGmtEpochTime() - currentlyDeducedServerEpoch);
			// The bound is ±300,000 ms (five minutes); a difference of 400,000 is only logged, and
			// the offset above is kept either way.
			if( currentTimeDiff>5*60*1000 || currentTimeDiff<-5*60*1000 ) {
				L.warn("[timediff] timediff too large [" + currentTimeDiff + "]");
				L.warn("[timediff] zz   getGmtEpochTime: " + userInfo.getGmtEpochTime() + " / " + new Date(userInfo.getGmtEpochTime()) );
				L.warn("[timediff] zz currentTimeMillis: " + currentlyDeducedServerEpoch + " / " + new Date(currentlyDeducedServerEpoch));
			}
		} else {
			L.warn("  bad getGmtEpochTime() [" + userInfo.getGmtEpochTime() + "]");
			// For a zero or negative server time, falls back to the device clock, so offset plus
			// elapsed realtime equals currentTimeMillis at this moment.
			DevConstants.serverGMTTimeOffsetFromElapsedRealtime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		}
	}
	
	private static void switchToAlternativeAccount(SingletonsHolder singletonsHolder, String reason) {
		
		final StartupAuthTransitionModel startupAutgModel = singletonsHolder.model.startupAuthModel;
		
		final String source = startupAutgModel.login.loginSource;
		final String email = startupAutgModel.login.email;
		final String password = startupAutgModel.login.password;
		
		L.warn(" [z_switch account restart] from [check_alt_login] " +
				"switchToAlternativeAccount [" + reason + "] [" + email + " / *** / " + source + "]");
		// The preferences are written before the restart, so the restarted app can read the
		// alternate account.
		singletonsHolder.preferences.saveAltUsernameAndPassword(email, password, source);
		singletonsHolder.preferences.switchToAltAccount();
		U.restartApp("switch_account_" + reason);
	}
	
	private static void registerDeviceToken(SingletonsHolder singletonsHolder, OperationPackInfo pack) {
		
		String email = singletonsHolder.model.startupAuthModel.login.email;
		
		String deviceToken = null;
		try {
			deviceToken = PushMessagesUtils.getFCMToken();
			// An empty token skips registration; a null token throws here and is logged by the
			// Throwable branch as case_3.
			if( deviceToken.length()==0 )
			{
				L.warn("  [z_registerDeviceToken] case_0 - no token - " +
					"email " + email + ", deviceToken: " + deviceToken);
			}
			else {
				pack.proxy.registerDeviceToken( deviceToken );
				L.warn("  [z_registerDeviceToken] case_2 - token registered - " +
					"email " + email + ", deviceToken: " + deviceToken);
			}
		}
		catch(AppNetworkException e) {
			// Network failures are logged apart from others; nothing is rethrown, so login goes
			// on.
			L.warn("  [z_registerDeviceToken] case_4 - AppNetworkException - " +
					"email " + email + ", deviceToken: " + deviceToken);
			L.warn("  x in registerDeviceToken (AppNetworkException)", e);
		}
		catch(Throwable x) {
			L.warn("  [z_registerDeviceToken] case_3 - error - " +
					"email " + email + ", deviceToken: " + deviceToken);
			L.warn("  x in registerDeviceToken (other)", x);
		}
		
	}

}
