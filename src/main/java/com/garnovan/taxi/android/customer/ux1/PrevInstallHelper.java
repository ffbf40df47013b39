/*
 * Copies preference values left by earlier runs into static fields and works out whether this is a
 * first install or a new or upgraded version. detectPrevInstallFlags must run before other code
 * reads these fields. It reads the raw values, sets isFirstInstall, then calls
 * getInstalledUpgradedSuffix, which in the core process also stores the current version. Any
 * exception is logged, and fields not yet set keep their defaults.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.Application;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.LoggerHelper;
import com.garnovan.taxi.android.customer.ux1.preferences.CustomerUXPreferences;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public class PrevInstallHelper {

  public static boolean isFirstInstall=false;

  public static String prevInstall_flag_from_logger;
  public static String prevInstall_flag_from_last_start_version;
  public static String prevInstall_flag_from_last_version_code_for_fcm_reg;
  public static String prevInstall_flag_from_ancient_lang_0;
  public static String prevInstall_flag_from_ancient_lang_1;
  public static String prevInstall_flag_from_logon_server;
  public static String prevInstall_flag_from_ancient_lang_2;

  public static boolean isNewOrUpgradedApp=false;
  public static String upgradeSuffix;

  public static void detectPrevInstallFlags(LoggerHelper logger, Application application, int processMode) {
    try {

      prevInstall_flag_from_logger=StaticPreferences.getString("LAST_INSTALLED_BUILD");
      prevInstall_flag_from_logon_server=StaticPreferences.getString("LOGON_SERVER");

      prevInstall_flag_from_last_start_version=StaticPreferences.getString("last_app_start_version");

      prevInstall_flag_from_last_version_code_for_fcm_reg=StaticPreferences.getString("FCM_CACHED_APP_VERSION_CODE");

      prevInstall_flag_from_ancient_lang_0=StaticPreferences.getAppLanguage();

      prevInstall_flag_from_ancient_lang_1=StaticPreferences.getString("language");

      prevInstall_flag_from_ancient_lang_2=new CustomerUXPreferences(application).getAppLanguage();

      // Read before getInstalledUpgradedSuffix overwrites last_app_start_version, so it reflects
      // the previous run and stays true for the whole current run.
      isFirstInstall=(StaticPreferences.getString("last_app_start_version").length()==0);

      upgradeSuffix=getInstalledUpgradedSuffix(processMode);
      // Outside the core process the suffix is always empty, so this stays false there.
      isNewOrUpgradedApp=(upgradeSuffix.length()>0);

    }
    catch (Throwable t) {
      logger.warn("   ** x in detectPrevInstallFlags",t);
    }
  }

  // only the main process (mode 102) records the started version
  private static String getInstalledUpgradedSuffix(int processMode) {

    if (processMode!=Constants.PROCESS_CORE) {
      return "";
    }

    // The current version is compared with this suffix appended, e.g. version 3.1 becomes 3.1.124.
    String curVersionForTransition=DevConstants.env_app_version+".124";

    String lastStartCanonicalVersion=StaticPreferences.getString("last_app_start_version");

    if (curVersionForTransition.equals(lastStartCanonicalVersion)) {
      return "";
    }

    // E.g. an empty stored value gives " [new: fresh 3.1.124]", and a stored 3.0.124 gives " [new:
    // upgrade 3.1.124 over 3.0.124]".
    String tmp="".equals(lastStartCanonicalVersion)?" [new: fresh "+curVersionForTransition+"]":(" [new: upgrade "+curVersionForTransition+" over "+lastStartCanonicalVersion+"]");

    // Saved now, so the next start with the same version returns an empty suffix.
    StaticPreferences.putString("last_app_start_version",curVersionForTransition);

    return (tmp+getInstallerSuffix());
  }

  private static String getInstallerSuffix() {
    try {
      String installer=TaxiCustomerApplication00.getApplication().getPackageManager().getInstallerPackageName(DevConstants.env_app_package_name);
      return (", installer: "+installer);
    }
    catch (Throwable t) {
      // On failure the result lacks the ", installer: " prefix.
      return ("N/A");
    }
  }

}
