/*
 * Gives named static getters and setters over StaticPreferences, with one private key constant
 * behind each pair, so callers never handle raw key strings. Some keys take a suffix so each
 * account, service or permission id gets its own value: account-scoped keys add "_" plus the
 * account id, while keys whose constant already ends in an underscore take the id directly. The
 * geocoding-key methods also update DevConstants. installGoogleGeocodingKeys saves the chosen key,
 * and loadGoogleGeocodingKey reads it back into DevConstants after a restart. A stored empty
 * string stands for "no key".
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public class AppPreferences {

    private static final String STARTUP_PROMO_CODES_OWNER = "STARTUP_PROMO_CODES_OWNER";
    private static final String STARTUP_REFERRAL_CODE_FOR_ACCOUNT = "STARTUP_REFERRAL_CODE_FOR_ACCOUNT";
    private static final String STARTUP_VOUCHER_CODE_FOR_ACCOUNT = "STARTUP_VOUCHER_CODE_FOR_ACCOUNT";
    private static final String STARTUP_VOUCHER_CODE_FOR_ACCOUNT_BONUS = "STARTUP_VOUCHER_CODE_FOR_ACCOUNT_BONUS";
    private static final String STRATUP_PROMO_CODE_PROCESSED_ON_HOME_SCREEN = "STRATUP_PROMO_CODE_PROCESSED_ON_HOME_SCREEN";
    private static final String UPGRADE_RECEIVER_LAST_VERSION = "UPGRADE_RECEIVER_LAST_VERSION";
    private static final String UPGRADE_RECEIVER_HISTORY = "UPGRADE_RECEIVER_HISTORY";
    private static final String SAVED_REFERRAL_CODE = "SAVED_REFERRAL_CODE";
    private static final String SAVED_REFERRAL_BONUS = "SAVED_REFERRAL_BONUS";
    private static final String SAVED_DEEP_LINK = "SAVED_DEEP_LINK";
    private static final String USED_EMAILS_FOR_LOGIN = "USED_EMAILS_FOR_LOGIN";
    private static final String HAS_ASKED_FOR_LOCATION_PERMISSIONS_ONCE = "HAS_ASKED_FOR_LOCATION_PERMISSIONS_ONCE";
    private static final String GOT_PERMISSION_RESULT_FOR_ID_ = "GOT_PERMISSION_RESULT_FOR_ID_";
    private static final String DEFAULT_SUBSERVICE_ = "DEFAULT_SUBSERVICE_";
    private static final String REGISTER_CARD_ON_STARTUP = "REGISTER_CARD_ON_STARTUP";
    private static final String TEMP_STARTUP_VOUCHER_CODE_FROM_WELCOME_SCREEN = "TEMP_STARTUP_VOUCHER_CODE_FROM_WELCOME_SCREEN";
    private static final String SKIP_WELCOME_SCREEN = "SKIP_WELCOME_SCREEN";

    /**
     * Serves as both the preference key name and, by its value, the key under which the chosen
     * geocoding key is saved.
     */
    public static String GOOGLE_GEOCODING_KEY = "GOOGLE_GEOCODING_KEY";

  /**
   * Restores DevConstants.googleGeocodingKey from storage. An empty stored string becomes null,
   * which undoes the "" written by installGoogleGeocodingKeys when no key was chosen; any other
   * value, including null, is used as is.
   */
  public static void loadGoogleGeocodingKey() {
    String ks = StaticPreferences.getString(GOOGLE_GEOCODING_KEY);

    DevConstants.googleGeocodingKey
        = ks != null && ks.length() == 0 ? null : ks;
  }

  /**
   * Keeps the whole array in DevConstants and picks the active key with UC.randomElement. The pick
   * is then saved so loadGoogleGeocodingKey can restore it later.
   */
  public static void installGoogleGeocodingKeys(String[] allKeys) {

    DevConstants.allGoogleGeocodingKeys = allKeys;
    DevConstants.googleGeocodingKey = UC.randomElement(DevConstants.allGoogleGeocodingKeys);

    String ks = DevConstants.googleGeocodingKey;
    // The pick may be null, so null is turned into "" before saving. loadGoogleGeocodingKey maps
    // "" back to null, so a null pick still round-trips to null.
    if (ks == null) ks = "";
    StaticPreferences.putString(GOOGLE_GEOCODING_KEY, ks);
  }

  public static final void clearSkipWelcomeScreens() {
    StaticPreferences.putBoolean(SKIP_WELCOME_SCREEN, false);
  }

  public static final void setSkipWelcomeScreens() {
    StaticPreferences.putBoolean(SKIP_WELCOME_SCREEN, true);
  }

  /**
   * Reads false when the flag was never written, so the welcome screens are shown by default.
   */
  public static final boolean shouldSkipWelcomeScreens() {
    return StaticPreferences.getBoolean(SKIP_WELCOME_SCREEN, false);
  }

  public static final void setTempStartupVoucherCodeFromWelcomeScreen(String code) {
    StaticPreferences.putString(TEMP_STARTUP_VOUCHER_CODE_FROM_WELCOME_SCREEN, code);
  }

  public static final String getTempStartupVoucherCodeFromWelcomeScreen() {
    return StaticPreferences.getString(TEMP_STARTUP_VOUCHER_CODE_FROM_WELCOME_SCREEN);
  }

  public static final void setStartupPromoCodesOwner(String emailLoweredCaseTrimmed) {
    StaticPreferences.putString(STARTUP_PROMO_CODES_OWNER, emailLoweredCaseTrimmed);
  }

  public static final String getStartupPromoCodesOwner() {
    return StaticPreferences.getString(STARTUP_PROMO_CODES_OWNER);
  }

  /**
   * The key is the constant plus "_" and the account id. For example, account "42" is stored under
   * STARTUP_REFERRAL_CODE_FOR_ACCOUNT_42, so each account keeps its own code.
   */
  public static final void setStartupReferralCodeForAccount(String accountId, String referral) {
    StaticPreferences.putString(STARTUP_REFERRAL_CODE_FOR_ACCOUNT + "_" + accountId, referral);
  }

  public static final String getStartupReferralCodeForAccount(String accountId) {
    return StaticPreferences.getString(STARTUP_REFERRAL_CODE_FOR_ACCOUNT + "_" + accountId);
  }

  public static final void setStartupVoucherCodeForAccount(String accountId, String voucher) {
    StaticPreferences.putString(STARTUP_VOUCHER_CODE_FOR_ACCOUNT + "_" + accountId, voucher);
  }

  public static final String getStartupVoucherCodeForAccount(String accountId) {
    return StaticPreferences.getString(STARTUP_VOUCHER_CODE_FOR_ACCOUNT + "_" + accountId);
  }

  /**
   * The bonus is stored as a long under its own per-account key, apart from the voucher code
   * string itself.
   */
  public static final void setStartupVoucherCodeForAccountBonus(String accountId, long bonus) {
    StaticPreferences.putLong(STARTUP_VOUCHER_CODE_FOR_ACCOUNT_BONUS + "_" + accountId, bonus);
  }

  public static final long getStartupVoucherCodeForAccountBonus(String accountId) {
    return StaticPreferences.getLong(STARTUP_VOUCHER_CODE_FOR_ACCOUNT_BONUS + "_" + accountId);
  }

  public static final void setAllStartupPromoCodesProcessedOnHomeScreen(boolean b) {
    StaticPreferences.putBoolean(STRATUP_PROMO_CODE_PROCESSED_ON_HOME_SCREEN, b);
  }

  /**
   * Defaults to false when nothing has been stored.
   */
  public static final boolean isAllStartupPromoCodesProcessedOnHomeScreen() {
    return StaticPreferences.getBoolean(STRATUP_PROMO_CODE_PROCESSED_ON_HOME_SCREEN, false);
  }

  public static final void setUpgradeReceiverLastVersion(String version) {
    StaticPreferences.putString(UPGRADE_RECEIVER_LAST_VERSION, version);
  }

  public static final String getUpgradeReceiverLastVersion() {
    return StaticPreferences.getString(UPGRADE_RECEIVER_LAST_VERSION);
  }

  public static final void setUpgradeReceiverHistory(String history) {
    StaticPreferences.putString(UPGRADE_RECEIVER_HISTORY, history);
  }

  public static final String getUpgradeReceiverHistory() {
    return StaticPreferences.getString(UPGRADE_RECEIVER_HISTORY);
  }

  public static final void setSavedReferralCode(String accountId, String referralCode) {
    StaticPreferences.putString(SAVED_REFERRAL_CODE + "_" + accountId, referralCode);
  }

  public static final String getSavedReferralCode(String accountId) {
    return StaticPreferences.getString(SAVED_REFERRAL_CODE + "_" + accountId);
  }

  public static final void setSavedReferralBonus(String accountId, long bonus) {
    StaticPreferences.putLong(SAVED_REFERRAL_BONUS + "_" + accountId, bonus);
  }

  public static final long getSavedReferralBonus(String accountId) {
    return StaticPreferences.getLong(SAVED_REFERRAL_BONUS + "_" + accountId);
  }

  public static final void saveDeepLinkForAfterRestart(String deepLink) {
    StaticPreferences.putString(SAVED_DEEP_LINK, deepLink);
  }

  public static final String getSavedDeepLinkForAfterRestart() {
    return StaticPreferences.getString(SAVED_DEEP_LINK);
  }

  /**
   * All emails are stored as a single string, and each call replaces the previous value.
   */
  public static final void setEmailsUsedForLogin(String emails) {
    StaticPreferences.putString(USED_EMAILS_FOR_LOGIN, emails);
  }

  public static final String getEmailsUsedForLogin() {
    // Unlike the other string getters, this one passes an explicit "" default to
    // StaticPreferences.
    return StaticPreferences.getString(USED_EMAILS_FOR_LOGIN, "");
  }

  public static final void setAskedForLocationPermissionOnce(boolean b) {
    StaticPreferences.putBoolean(HAS_ASKED_FOR_LOCATION_PERMISSIONS_ONCE, b);
  }

  public static final boolean hasAskedForLocationPermissionOnce() {
    return StaticPreferences.getBoolean(HAS_ASKED_FOR_LOCATION_PERMISSIONS_ONCE, false);
  }

  /**
   * The id is appended straight after the trailing underscore of the constant, with no extra
   * separator. The flag is only ever set to true here; no method in this class clears it.
   */
  public static final void onGotPermissionsResult(String id) {
    StaticPreferences.putBoolean(GOT_PERMISSION_RESULT_FOR_ID_ + id, true);
  }

  public static final boolean hasPastPermissionsResult(String id) {
    return StaticPreferences.getBoolean(GOT_PERMISSION_RESULT_FOR_ID_ + id, false);
  }

  /**
   * Read-increment-write on a counter kept per value of U.getLoggedUserEmail. For example, a
   * stored 2 becomes 3, and 3 is both saved and returned.
   */
  public static final int incRegisterCardOnStartupCounter() {
    String key = REGISTER_CARD_ON_STARTUP + "_" + U.getLoggedUserEmail();
    int x = StaticPreferences.getInteger(key) + 1;
    StaticPreferences.putInteger(key, x);
    return x;
  }

  /**
   * The key is the constant with the service id appended, so service 3 is stored under
   * "DEFAULT_SUBSERVICE_3".
   */
  public static final void setDefaultSubservice(int serviceId, int subserviceId) {
    StaticPreferences.putInteger(DEFAULT_SUBSERVICE_ + serviceId, subserviceId);
  }

  public static final int getDefaultSubservice(int serviceId) {
    return StaticPreferences.getInteger(DEFAULT_SUBSERVICE_ + serviceId);
  }
}
