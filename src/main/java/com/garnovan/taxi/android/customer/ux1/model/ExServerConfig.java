/*
 * Plain data holder with public mutable fields and no behaviour: geocoding keys, an upgrade flag,
 * logging and config switches, and external module configs. Fields keep Java defaults, null for
 * arrays and false for flags, until something assigns them.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class ExServerConfig {

	public String[] googleGeocodingKeys;
	public boolean needUpgrade;

	public boolean log_config_forceActivityLifecycleLog;
	public boolean log_config_logScreenEvent;
	public boolean log_config_logScreenExit;
	public boolean log_config_getNetworkStatus;
	public boolean log_config_disableHttpsOnTaxistarsServer;
	public boolean log_config_debugEvictedErrors;
	public boolean log_config_dumpCommunicatonStats;
	public boolean log_config_dumpFileSystemInfo;
	public boolean log_config_dumpDiskCacheStats;
	public boolean log_config_dumpTileDownloadsStats;
	public boolean log_config_dumpMemoryCacheStats;
	public boolean config_openExternalBrowserOnHttpRedirect;
	public boolean config_disableNewLocSettingsAPI;

	public boolean config_log__disable_newapi_debug_buttons_wake_lock;
	public boolean config_log__disable_newapi_debug_monitor;
	public boolean config_log__disable_track_order_loc;
	public boolean config_log__disable_geo_loc_stats;
	public boolean log_config_log_combined_doProcessRequest;


	/**
	 * Null until assigned, so readers have to handle an absent module list.
	 */
	public ExModuleConfig[] ex_modules;

}
