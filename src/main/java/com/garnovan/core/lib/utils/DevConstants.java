/*
 * Holds app-wide state as public static fields that any class reads and writes directly, with no
 * locking; only the volatile fields get visibility guarantees across threads, and
 * get_env_app_distributor_promo_codes is the one method. Field initializers run in declaration
 * order when the class loads, so env_app_lang copies env_original_device_lang, env_server_name
 * copies configServerName and the dummy location copies the default start point at that moment.
 * Changing a source field later does not update its copy.
 */
package com.garnovan.core.lib.utils;

import android.os.SystemClock;

import com.garnovan.easytaxi.tools.Capabilities;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.senab.bitmapcache.IBitmapLruCache;

/**
 * Environment values of the running app and the switches of its debug/dev features. The values
 * here are the production defaults: every dev, debug, simulate and inject switch is off. Some
 * fields are filled at start (package name, version, language) or from the server config.
 */
public class DevConstants
{
	// ++ environment

	public static String env_app_package_name="";
	/**
	 * Both empty until set at start; the version code is held as a String, not a number.
	 */
	public static String env_app_version="";
	public static String env_app_version_code="";
	/**
	 * Read from the default locale once when the class loads; a later locale change does not
	 * update it.
	 */
	public static String env_original_device_lang=Locale.getDefault().getLanguage();
	/**
	 * Copies the device language at class load; assigning a new app language later leaves
	 * env_original_device_lang unchanged.
	 */
	public static String env_app_lang=env_original_device_lang;
	/** null: geo searches use the app language. */
	public static String env_def_fixed_geosearch_lang=null;
	/**
	 * The publisher and branding codes share their default with
	 * env_app_distributor_promo_codes_raw.
	 */
	public static String env_app_publisher_code="XOMG";
	public static String env_branding_code="XOMG";
	/** Comma separated codes, see get_env_app_distributor_promo_codes. */
	public static String env_app_distributor_promo_codes_raw="XOMG";
	/** Comma separated client capabilities sent to the server. */
	public static String env_capabilities=Capabilities.CLI_EL_PAYMENT.name();
	/**
	 * The defaults have ux4 on and ux3 off.
	 */
	public static boolean env_is_ux3=false;
	public static boolean env_is_ux4=true;

	/**
	 * env_server_name copies this value when the class loads; assigning configServerName later
	 * does not change env_server_name.
	 */
	public static String configServerName="api.service.example";
	public static String env_server_name=configServerName;
	/**
	 * Port used with env_server_name, 80 by default.
	 */
	public static int env_server_port=80;
	/** The S2DM port on env_server_name (a setting; default as given). */
	public static int s2dmServicePort=8079;
	/** Addresses of the outside services the code calls by full URL (settings; defaults as given). */
	public static String routeServiceUrl="http://203.0.113.10:8989/route?";
	public static String exModuleConfigUrl="https://zw1.vendor.example/ac/";
	public static String logUploadUrl="https://logs.example/wt/";
	public static String googleTokenInfoUrl="https://www.googleapis.com/oauth2/v3/tokeninfo?id_token=";

	/**
	 * Default start point in degrees; dummyLocationLatitude and dummyLocationLongitude copy it at
	 * class load.
	 */
	public static double defStartLatitude=42.6977;
	public static double defStartLongitude=23.3219;

	// ++ state set while running

	public static boolean isCorporateAccount=false;
	public static String currencyCodeForLoggedUser=null;
	/**
	 * Set to wall-clock ms minus elapsedRealtime at class load, so adding elapsedRealtime gives a
	 * wall-clock time: with 1,000,000 and 200,000 at load the offset is 800,000, and a later
	 * elapsedRealtime of 260,000 maps to 1,060,000.
	 */
	public static long serverGMTTimeOffsetFromElapsedRealtime=System.currentTimeMillis()-SystemClock.elapsedRealtime();
	/**
	 * Volatile, so a write on one thread is seen by reads on other threads without a lock; the
	 * same holds for the two fields below.
	 */
	public static volatile boolean globalFlagDetectedNeedUpgrade=false;
	public static volatile boolean hack_force_service_discovery=false;
	public static volatile String hack_lastResponseFromNewDialog=null;
	public static String last_external_link_code=null;
	public static String temp_hack_last_scanned_code=null;
	public static boolean wasFacebookWebDialogDisplayed=false;
	public static boolean wasFacebookEmptyEmailWorkaroundDone=false;
	public static boolean device_isBot=false;
	public static boolean device_isBotSuspiciousScreenSize=false;
	public static String device_bot_prefix=null;
	/** The ExServerConfig loaded at start, null until loaded. */
	public static volatile Object cached_exServerConfig=null;
	/**
	 * Volatile like cached_exServerConfig, so threads see its current value without locking.
	 */
	public static volatile boolean cached_exServerConfig_load_in_progress=false;
	public static String googleGeocodingKey=null;
	public static String[] allGoogleGeocodingKeys=null;
	public static String googleAnalyticsDevTrackerId="";
	public static String googleAnalyticsProductionTrackerId="UA-00000000-0";

	// ++ map and tiles (the tile source is replaced from the server config)

	public static float RESERVED_LEFT_DP=40f;
	public static float RESERVED_TOP_DP=120f;
	public static float RESERVED_RIGHT_DP=40f;
	public static float RESERVED_BOTTOM_DP=160f;
	public static String tileProviderMapVersion="omg3";
	/**
	 * The {z}, {x} and {y} placeholders stand for the zoom level and the column and row of the
	 * requested tile.
	 */
	public static String tileProviderURL="http://tiles.example:8008/{z}/{x}/{y}.png";
	public static String tileProviderFileFormat="png";
	/**
	 * Boxed Integers, so they may be set to null, unlike tileProviderOriginalTileSize; the
	 * defaults span zoom levels 1 to 18.
	 */
	public static Integer tileProviderMinZoomLevel=1;
	public static Integer tileProviderMaxZoomLevel=18;
	/**
	 * Edge length in pixels of one source tile.
	 */
	public static int tileProviderOriginalTileSize=256;
	public static boolean tileProviderDontRescaleTileBasedOnScreenDensity=false;
	public static boolean useMapboxMoveInsteadOfAnimate=false;

	// ++ settings from the server config

	public static boolean global__disable_post_to_ui_thread_and_wait_fix=false;
	public static boolean config_disableNewLocSettingsAPI=false;
	public static boolean config_log__disable_geo_loc_stats=false;
	public static boolean config_log__disable_newapi_debug_buttons_wake_lock=false;
	public static boolean config_log__disable_newapi_debug_monitor=false;
	public static boolean config_log__disable_track_order_loc=false;
	public static boolean config_openExternalBrowserOnHttpRedirect=false;
	public static boolean log_config_debugEvictedErrors=false;
	public static boolean log_config_disableHttpsOnTaxistarsServer=false;
	public static boolean log_config_dumpCommunicatonStats=false;
	public static boolean log_config_dumpDiskCacheStats=false;
	public static boolean log_config_dumpFileSystemInfo=false;
	public static boolean log_config_dumpMemoryCacheStats=false;
	public static boolean log_config_dumpTileDownloadsStats=false;
	public static boolean log_config_forceActivityLifecycleLog=false;
	public static boolean log_config_getNetworkStatus=false;
	public static boolean log_config_logScreenEvent=false;
	public static boolean log_config_logScreenExit=false;
	public static boolean log_config_log_combined_doProcessRequest=false;

	// ++ logging

	public static boolean enableFileLogger=false;
	/**
	 * The only logging switch on by default; file logging and its console copy are off.
	 */
	public static boolean enableWarnLogger=true;
	public static boolean fileLoggerLogAlsoToConsole=false;
	/** Installed by DebugExtraWorkflowFileLoggerHelper.installDebugExtraWorkflowLoggers. */
	public static LoggerHelper debugOrderWorkflowLogger=null;
	/**
	 * Null by default, like debugOrderWorkflowLogger.
	 */
	public static LoggerHelper debugProxyActivityWorkflowLogger=null;
	public static LoggerHelper debugFacebookLogger=null;
	public static IBitmapLruCache envInfoLogger=null;
	public static boolean dumpMemoryLogOnPause=false;
	public static boolean dumpNetworkTraffic=false;
	public static boolean dumpNetworkTrafficDetails=false;
	public static boolean dumpS2DMTraffic=false;
	public static boolean dumpStartupStats=false;
	public static boolean dumpLocSourceDetailsLog=false;
	public static boolean dumpLocSourceNewLocLog=false;
	public static boolean dumpNmeaCoordsStatusLog=false;
	public static boolean dumpNmeaRawIncomingLines=false;
	public static boolean use_loc_stats_dev_stamp=false;

	// ++ dev and debug switches

	public static boolean areDevOptionsEnabled=false;
	public static boolean enableLogonServerSelector=false;
	public static boolean enableViewServer=false;
	public static boolean useVisualConfigFromBetaServer=false;
	public static boolean show_temp_menu_to_simulate_referral_code=false;
	public static boolean autoFillLogonInfo=false;
	public static boolean autoFillRegisterInfo=false;
	public static boolean autoFillPromoCodeVerificationTextFields=false;
	/**
	 * The five dev account strings are empty in these defaults.
	 */
	public static String devUserName="";
	public static String devPassword="";
	public static String devSwitchToCorpUserName="";
	public static String devSwitchToCorpPassword="";
	public static String devSwitchToPersonalPassword="";
	public static boolean debugExModules=false;
	public static boolean disableExternalModules=false;
	public static boolean debugAddressSearchSufixes=false;
	public static boolean debugGeoRequests=false;
	public static boolean debugGeoResults=false;
	public static boolean debugGeoResultsDetails=false;
	public static boolean debugMapEditMode=false;
	public static boolean debugNetworkAvailability=false;
	public static boolean debugReportTimeConvertion=false;
	public static boolean debug_s2dm_dispatcher_traffic=false;
	public static boolean showMapAreaRedPanels=false;
	public static boolean useOnlyFirstService=false;
	public static boolean disable_confirm_order_second_phase=false;
	public static boolean hideEpaymentStatusIcon=false;
	public static boolean forceDriverEpaymentCapabilities=false;
	public static boolean forceRequirePhoneNumberOnStartup=false;
	public static boolean ignoreAudioAndVibrateNotifications=false;
	public static boolean ignoreNoServiceError=false;
	public static boolean ignoreRecommendedUpgradeSuggestion=false;
	public static int dummyDiscoveryScenario=0;
	public static boolean useDummyLocation=false;
	/**
	 * Copied from defStartLatitude and defStartLongitude at class load; changing the start point
	 * afterwards leaves the dummy location as it was.
	 */
	public static double dummyLocationLatitude=defStartLatitude;
	public static double dummyLocationLongitude=defStartLongitude;
	public static boolean ignoreLocSourceAndroidApiGPS=false;
	public static boolean ignoreLocSourceAndroidApiNetwork=false;
	public static boolean ignoreLocSourceGooglePlay=false;
	public static boolean ignoreLocSourceLastKnownLocations=false;
	public static boolean ignoreLocSourceRealLocations=false;

	// ++ simulated delays and errors

	public static boolean simulateNetworkDelays=false;
	public static boolean simulateNetworkErrors=false;
	public static boolean simulatePaymentInfoErrors=false;
	public static boolean simulate_error_mtel_surf=false;
	public static boolean addGeoOperationsDelays=false;
	public static boolean addGeoOperationsErrors=false;
	public static boolean addS2DMEnterExitDelay=false;
	public static boolean updateDriversStatsDelays=false;
	public static boolean updateDriversStatsErrors=false;
	public static boolean updateGlobalServicesDelays=false;
	public static boolean updateGlobalServicesErrors=false;
	public static boolean downloadVoiceMessagesDelays=false;
	public static boolean downloadVoiceMessagesErrors=false;
	public static boolean damageTaxiPosition=false;
	public static boolean inject_OVER_QUERY_LIMIT=false;
	public static boolean inject_bad_balance=false;
	public static boolean inject_delays_and_errors_in_price_estimation=false;

	/**
	 * The distributor promo codes of this app from env_app_distributor_promo_codes_raw: split at
	 * commas, trimmed, empty entries dropped.
	 */
	public static String[] get_env_app_distributor_promo_codes()
	{
		// A list is used first because the number of non-empty entries is known only after
		// trimming; for example " a, ,b" yields the two codes "a" and "b".
		ArrayList<String> codes=new ArrayList<String>();
		// A null raw value gives an empty array, never null.
		if (env_app_distributor_promo_codes_raw!=null)
		{
			// split(",") drops trailing empty strings but keeps leading and inner ones, which the
			// length check below removes.
			for (String s : env_app_distributor_promo_codes_raw.split(","))
			{
				// Trimming first makes "a, b" give "b" rather than " b" and turns blank entries
				// into empty ones that are then skipped.
				s=s.trim();
				if (s.length()>0)
					codes.add(s);
			}
		}
		// toArray with a sized String array returns a String[] rather than an Object[].
		return codes.toArray(new String[codes.size()]);
	}
}
