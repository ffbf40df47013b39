/*
 * Loads the logged-in user's profile during startup and installs it into the app model, returning
 * the local order state id. One combined server call supplies version, server-config content,
 * payment instruments, places, recent trips and their statuses, and the balance. Corporate
 * accounts make extra calls for corporate places and limits. Derived values such as currency,
 * distributor code and the order-block time are computed on the worker thread. Two blocking
 * UI-thread sections then publish the results to the model. Finally the method waits for the
 * background order fetch, logs a summary line, requests a coverage update, and registers the
 * startup voucher for non-corporate users.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import android.content.res.Resources;
import android.os.SystemClock;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.CombinedInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalCombinedInfoBean;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_UX4_service_config;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.HelperCancelProtection;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.states.ClientOrderStateUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalAppVersionBean;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPOIPack;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;
import com.garnovan.taxi.customer.core_impl.model.LocalTripStatusBean;

import java.util.ArrayList;
import java.util.List;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class Operation_startup_profile__load_profile_info {

  public static String execute(final SingletonsHolder singletonsHolder) {
    final Model model = singletonsHolder.model;

    StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
    startupAuthTransitionModel.debugInfo += " new_workflow";

    final String loginSource = startupAuthTransitionModel.login.loginSource;
    final String email = startupAuthTransitionModel.login.email;
    final String password = startupAuthTransitionModel.login.password;
    final LocalLoggedUserInfo loggedUserInfo  = startupAuthTransitionModel.login.loggedUserInfo;


    final boolean isCorporateAccount  = loggedUserInfo.isCorporateUser();

    // Corporate logins are rejected unless the build's publisher code matches this value; the
    // failure happens before any profile request is made.
    if (isCorporateAccount && !"XOMG".equals(DevConstants.env_app_publisher_code)) {
      Resources resources = TaxiCustomerApplication00.getApplication().getResources();
      String errString = resources.getString(R.string.dialog_error_corp_account_not_allowed);

      // The localized message is carried in the exception so that the user sees it as the error
      // text.
      throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__EXTERNAL_TEXT, errString);
    }

    long temp = SystemClock.elapsedRealtime();

    CombinedInfoBean combinedInfo = singletonsHolder.proxy.proxiGetCombinedProfile(isCorporateAccount, DevConstants.env_app_package_name);

    final LocalCombinedInfoBean localCombinedInfoBean = new LocalCombinedInfoBean(combinedInfo);

    startupAuthTransitionModel.debugInfo += " combined_profile_api took: " + U.formatTime(SystemClock.elapsedRealtime() - temp);

    // A static flag ensures the version check runs at most once per process. It is set before
    // verifying, so a check that throws is not repeated on a later login.
    if (!temp_hack_ignoreVersionCheck) {
      temp_hack_ignoreVersionCheck = true;

      LocalAppVersionBean localAppVersionBean = new LocalAppVersionBean(localCombinedInfoBean.getVersion());
      localAppVersionBean.verifyAgainstCurrentBuild();
    }

    String srvCfg2Content = localCombinedInfoBean.getSrvCfg2Content();
    // A null config is only logged and is still passed on; loadServerConfig decides what happens
    // with it.
    if (srvCfg2Content == null) {
      L.warn("  * unexpected case: (srvCfg2Content == null)");
    }

    final LocalServerConfig serverConfig = loadServerConfig(singletonsHolder, srvCfg2Content); // network activity


    String currencyCodeForLoggedUser = loggedUserInfo.getOperatorCurencyCode();
    if (currencyCodeForLoggedUser == null) {
      // The operator's currency code from the server config is used only when the user record has
      // none.
      currencyCodeForLoggedUser = serverConfig.getCurrencyCodeForOperatorId(loggedUserInfo.getOperatorID());
    }
    DevConstants.currencyCodeForLoggedUser = currencyCodeForLoggedUser;


    // Blocks until the server config is installed on the UI thread, so the later UI block and the
    // coverage update see it.
    U.postToUIThreadAndWait(new RunnableX() {
      @Override
      public void runx() {
        model.setLocalServerConfig(serverConfig);

        U.installNextTileSource(model);

        prefetchServiceSelectorIcons(singletonsHolder, serverConfig);
      }
    });


    List pymentInstruments = LocalPaymentInstrumentsSummary.extract(localCombinedInfoBean.getPins().getPinList());
    int paymentInstrumentsCount = pymentInstruments.size();

    List pois = localCombinedInfoBean.getPois();

    List<TripHistoryBean> lastTrips = localCombinedInfoBean.getLastTrips();
    List corporatePois;

    // Non-corporate users get an empty list rather than null, so LocalPOIPack always receives a
    // list.
    if (isCorporateAccount) {
      List temp2 = singletonsHolder.proxy.proxiGetCorporatePOIList();
      corporatePois = temp2;
    } else {
      List temp2 = new ArrayList<>();
      corporatePois = temp2;
    }

    final LocalPOIPack localPOIPack = new LocalPOIPack(pois, lastTrips, corporatePois);


    List<LocalTripStatusBean> lastTripsStatus  = LocalTripStatusBean.extractWithFixNullStatus(localCombinedInfoBean.getLastTripsStatus());
    final long blockAccessToOrdersUntilRealTime = HelperCancelProtection.xcalcBlockAccessToOrdersUntilRealTime(lastTripsStatus);

    {
      // temp troll debug info:
      long nowTime = SystemClock.elapsedRealtime();
      // Integer division truncates; for example, a block ending 90,500 ms from now logs 90
      // seconds. A result of zero or less means no active block, and nothing is logged.
      long diffInSeconds = (blockAccessToOrdersUntilRealTime - nowTime) / 1000;

      if (diffInSeconds > 0) {
        L.warn("   ** [troll_check start_block] block UI for " + diffInSeconds + " seconds [user: " + email + "]");
      }
    }


    // Non-corporate users get a balance and no limits; corporate users get limits from a separate
    // request and a null balance.
    LocalAccountBalanceInfo localAccountBalanceInfo = isCorporateAccount ? null : localCombinedInfoBean.getBalance();
    LocalCorpLimitsSummary localCorpLimitsSummary = null;

    if (isCorporateAccount) {
      localCorpLimitsSummary = singletonsHolder.proxy.proxiLoadCorporateProfile();
    }
    final LocalCorpLimitsSummary finalLocalCorpLimitsSummary = localCorpLimitsSummary;
    final LocalAccountBalanceInfo finalLocalAccountBalanceInfo = localAccountBalanceInfo;

    // Used only in the summary log line.
    String balanceText = "";
    if (isCorporateAccount) {
      balanceText += finalLocalCorpLimitsSummary.getDailyLimit() ;
    } else {
      balanceText += localCombinedInfoBean.getBalance().getBalanceDebugInfo() ;
    }





    String appDistributorCode = null;
    String muserDistributorCode = null; // for debugging purposes

    // Resolves the distributor code in three steps: the user's own code if it is among the app's
    // codes, then the code the server config maps from the operator id, then the user's raw code.
    // muserDistributorCode records which step applied, for example "B_mapped_from_A_7" when
    // operator 7 maps user code A to B.
    if (loggedUserInfo.isDistributorCodeForLoggedUserIncludedInAppDistributorCodes()) {
      muserDistributorCode = loggedUserInfo.getUserDistributorCode();
      appDistributorCode = muserDistributorCode;
      muserDistributorCode += "_in_app";
    }

    if (appDistributorCode == null) {
      appDistributorCode = serverConfig.getAppDistributorCodeForOperatorId(loggedUserInfo.getOperatorID());

      muserDistributorCode = appDistributorCode + "_mapped_from_" + loggedUserInfo.getUserDistributorCode() + "_" + loggedUserInfo.getOperatorID();
    }

    if (appDistributorCode == null) {
      L.warn("  ** unexpected getUserDistributorCode: [" + loggedUserInfo.getUserDistributorCode() + "]");
      appDistributorCode = loggedUserInfo.getUserDistributorCode();
      muserDistributorCode = appDistributorCode + "_from_user";
    }

    final String finalAppDistributorCode = appDistributorCode;

    final LocalPOIPack poiPackForUi = localPOIPack;

    // Blocks until the user state is published. setLoggedUserInfo runs before the
    // getLoggedUserInfo setters so that they act on the instance just installed.
    U.postToUIThreadAndWait(new RunnableX() {
      @Override
      public void runx() {

        singletonsHolder.preferences.setCustomerUsernameAndPassword(
            email,
            password,
            loginSource,
            DevConstants.env_server_name);


        DevConstants.isCorporateAccount = isCorporateAccount;
        loggedUserInfo.setAppDistributorCode(finalAppDistributorCode);

        model.setLoggedUserInfo(loggedUserInfo);
        model.resetLocalOrderRequestInfo();
        model.setLocalPOIPack(poiPackForUi);

        model.getLoggedUserInfo().setPaymentInstruments(pymentInstruments);
        model.getLoggedUserInfo().setBlockAccessToOrdersUntilRealTime(blockAccessToOrdersUntilRealTime);
        model.getLoggedUserInfo().setBalanceInfo(finalLocalAccountBalanceInfo);
        model.getLoggedUserInfo().setCorpLimits(finalLocalCorpLimitsSummary);

        prefetchUserProfileImage(singletonsHolder);
      }
    });


    // Waits for the background order fetch started earlier in the startup step, or calls the
    // server here if that fetch did not succeed. A null response leads to a null server state
    // being passed to the mapping.
    OrderResponseBean orderResponse = Operation_startup_profile__load_order_in_background.getOrderWhileProcessingError591(singletonsHolder);
    String orderState = orderResponse != null ? orderResponse.getOrderState() : null;
    final String orderStateId = ClientOrderStateUtils.getLocalStateIdForServerStateId(orderState);


    String exModuleVisualVersionInfo_LocSourceProvider = singletonsHolder.locSourceProvider.getExModuleVisualVersionInfo();
    String exModuleVisualVersionInfo_addressLocResolveProviderVersion = singletonsHolder.addressLocResolveProvider.getExModuleVisualVersionInfo();

    singletonsHolder.osTools.getVersion();

    L.warn("[load_profile] done - user: "
        + (isCorporateAccount ? "[corp] " : "")
        + "[" + email + "] [" + loginSource + "]"
        + ", stateId: [" + orderStateId + "]"
        + ", appDistributorCode [" + muserDistributorCode + "]"
        + ", balance [" + balanceText + "]"
        + ", cards [" + paymentInstrumentsCount + "]"
        + ", verified: " + ProtectedScreensHelper.getVerificationStatus(loggedUserInfo)
        + ", phone [" + loggedUserInfo.getFullPhoneNumber() + "]"
        + ", own pois [" + pois.size() + "]"
        + ", referralCode [" + loggedUserInfo.getReferralCode() + "]"
        + ", isReferrable [" + loggedUserInfo.isReferrableRaw() + "]"
        + ", isRefCodeRegistered [" + loggedUserInfo.isRefCodeRegistered() + "]"
        + ", accountCreated [" + U.calcDayOfUsage(loggedUserInfo) + " / " + U.hoursFromAccountCreation(loggedUserInfo)  + " / " + loggedUserInfo.getTimeRegistered() + "]"
        + ", locSourceProviderVersion [" + exModuleVisualVersionInfo_LocSourceProvider + "]"
        + ", addressLocResolveProviderVersion [" + exModuleVisualVersionInfo_addressLocResolveProviderVersion + "]");


    // An empty state id means no order is in progress, and in that case the order workflow log is
    // flushed.
    if (orderStateId.length() == 0) {
      U.flushOrderWorkflowLogger();
    }


    // Not awaited, so the coverage update can run after this method has returned.
    U.postToUIThread(new Runnable() {

      @Override
      public void run() {
        singletonsHolder.tasksHelper.update_service_coverage_info();
      }
    });




    if (!isCorporateAccount) {
      Operation_startup_profile__registerStartupVoucherCode.execute(singletonsHolder);
    }

    return orderStateId;
  }

  /**
   * Process-wide flag guarding the one-time version check in execute.
   */
  private static boolean temp_hack_ignoreVersionCheck = false;


  /**
   * Either of the two conditions below loads the visual service settings instead of the
   * combined-profile content. Otherwise the content is loaded, and on failure it is logged between
   * markers before the original error is rethrown.
   */
  private static LocalServerConfig loadServerConfig(SingletonsHolder singletonsHolder, String srvCfg2Content) {

    if (DevConstants.useVisualConfigFromBetaServer) {
      return singletonsHolder.proxy.proxiGetVisualServiceSettings();
    }

    if ("PL_CLICK".equals(DevConstants.env_app_publisher_code)) {
      return singletonsHolder.proxy.proxiGetVisualServiceSettings();
    }

    try {
      return singletonsHolder.proxy.proxiLoadServerConfig(srvCfg2Content);
    } catch (Throwable th) {
      L.warn("    ** error in loadServerConfig: ]]]" + srvCfg2Content + "[[[");
      throw th;
    }
  }

  /**
   * Runs inside the UI block, after the logged-in user is installed; nothing is fetched when no
   * photo URL is available.
   */
  private static void prefetchUserProfileImage(SingletonsHolder singletonsHolder) {

    String userPhotoFullURL = U.getUserPhotoAbsoluteURL();
    if (userPhotoFullURL != null) {
      singletonsHolder.imageFetcher.prefetchImage(userPhotoFullURL);
    }
  }

  /**
   * Only entries whose platform is "all", "any" or "android" are prefetched. Each icon is fetched
   * both as is and resized for the screen density.
   */
  private static void prefetchServiceSelectorIcons(SingletonsHolder singletonsHolder, LocalServerConfig serverConfig) {
    for (int i = 0; i < serverConfig.ux4_services_config.length; i++) {
      LocalConfig_UX4_service_config ux4_service_config = serverConfig.ux4_services_config[i];

      if (!"all".equals(ux4_service_config.platform) && !"any".equals(ux4_service_config.platform) && !"android".equals(ux4_service_config.platform)) {
        continue;
      }

      singletonsHolder.imageFetcher.prefetchImage(ux4_service_config.service_icon_absolute_url);

      singletonsHolder.imageFetcher.prefetchDPIResizedImage(ux4_service_config.service_icon_absolute_url);
    }

  }
}
