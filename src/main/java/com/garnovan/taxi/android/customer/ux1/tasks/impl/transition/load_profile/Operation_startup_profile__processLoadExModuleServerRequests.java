/*
 * Fetches the extension-module server config, applies its flags to shared static settings and
 * hands one load request per listed module to the application's module manager. The config is
 * taken from `DevConstants.cached_exServerConfig` if it is set, otherwise from
 * `proxy.proxiGetExModuleConfig()`. Before that, the code polls while a background load of that
 * cache is flagged as in progress. Any failure while getting the config, including a null config
 * or a null module array, is logged and ends the operation. In that case no `DevConstants` flag,
 * geocoding key or module request is touched.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.load_profile;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.ex_modules.ExModuleServerReq;
import com.garnovan.taxi.android.customer.ux1.model.ExModuleConfig;
import com.garnovan.taxi.android.customer.ux1.model.ExServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.ArrayList;

public class Operation_startup_profile__processLoadExModuleServerRequests {
	
	
	/**
	 * Blocks the calling thread while it waits for the cache load, then makes the network call if
	 * needed. It keeps no state of its own; its results land in `DevConstants`, `AppPreferences`,
	 * `model.debugInfo` and the module manager.
	 */
	public static void execute(SingletonsHolder singletonsHolder) {
		
		final StartupAuthTransitionModel model = singletonsHolder.model.startupAuthModel;

		
		// Declared outside the try so the values proven non-null inside it can be used after it.
		ExServerConfig xServerConfig;
		ExModuleConfig[] xModulesConfig;
		
		
		try {
			// Zero means "never waited", so the wait time is added to `debugInfo` only when the
			// loop actually ran.
			long start = 0;
			
			// Polls every 50 ms with no timeout; the loop ends only when other code clears the
			// flag. For example, if the flag clears after three sleeps, about 150 ms is added to
			// `debugInfo` as " wait_for_modules: ...".
			while (DevConstants.cached_exServerConfig_load_in_progress) {
				
				if (start==0) {
					start = SystemClock.elapsedRealtime();
				}
				
				U.sleep(50);
			}
			
			if (start>0) {
				long dt = SystemClock.elapsedRealtime() - start;
				
				model.debugInfo = model.debugInfo + " wait_for_modules: " + U.formatTime(dt);
			}
			
			// A cached config takes precedence, so the server is called only when no cache exists
			// after the wait.
			if (DevConstants.cached_exServerConfig !=null) {
				xServerConfig = (ExServerConfig)DevConstants.cached_exServerConfig;
			} else {
				model.debugInfo = model.debugInfo + " call_proxiGetExModuleConfig";
				xServerConfig = singletonsHolder.proxy.proxiGetExModuleConfig();
			}
			 
			
			// Throwing here sends a null config down the same log-and-return path as a failed
			// fetch.
			if (xServerConfig==null) {
				throw new RuntimeException("(xServerConfig == null)");
			}
			
			xModulesConfig = xServerConfig.ex_modules;
			
			if (xModulesConfig==null) {
				throw new RuntimeException("(xModulesConfig == null)");
			}
			
		} catch (Throwable x) {
			// Returning here skips every step below, so the flags keep whatever values they had
			// before.
			L.warn("x in singletonsHolder.proxy.proxiGetExModuleConfig", x);
			return;
		}
		
		
		// Each field is overwritten from the config on every run, including with false or default
		// values, so server settings always replace earlier ones.
		DevConstants.globalFlagDetectedNeedUpgrade = xServerConfig.needUpgrade;
		DevConstants.log_config_dumpFileSystemInfo = xServerConfig.log_config_dumpFileSystemInfo;
		DevConstants.log_config_dumpTileDownloadsStats = xServerConfig.log_config_dumpTileDownloadsStats;
		DevConstants.log_config_dumpMemoryCacheStats = xServerConfig.log_config_dumpMemoryCacheStats;
		DevConstants.log_config_dumpDiskCacheStats = xServerConfig.log_config_dumpDiskCacheStats;
		DevConstants.log_config_debugEvictedErrors = xServerConfig.log_config_debugEvictedErrors;
		DevConstants.log_config_getNetworkStatus = xServerConfig.log_config_getNetworkStatus;
		DevConstants.log_config_dumpCommunicatonStats = xServerConfig.log_config_dumpCommunicatonStats;
		DevConstants.log_config_disableHttpsOnTaxistarsServer = xServerConfig.log_config_disableHttpsOnTaxistarsServer;
		DevConstants.log_config_log_combined_doProcessRequest = xServerConfig.log_config_log_combined_doProcessRequest;
		DevConstants.log_config_forceActivityLifecycleLog	= xServerConfig.log_config_forceActivityLifecycleLog;
		DevConstants.log_config_logScreenEvent	= xServerConfig.log_config_logScreenEvent;
		DevConstants.log_config_logScreenExit	= xServerConfig.log_config_logScreenExit;
		DevConstants.config_disableNewLocSettingsAPI = xServerConfig.config_disableNewLocSettingsAPI;
		DevConstants.config_log__disable_newapi_debug_monitor = xServerConfig.config_log__disable_newapi_debug_monitor;
		DevConstants.config_log__disable_newapi_debug_buttons_wake_lock = xServerConfig.config_log__disable_newapi_debug_buttons_wake_lock;
		DevConstants.config_log__disable_geo_loc_stats = xServerConfig.config_log__disable_geo_loc_stats;
		DevConstants.config_log__disable_track_order_loc = xServerConfig.config_log__disable_track_order_loc;
		DevConstants.config_openExternalBrowserOnHttpRedirect = xServerConfig.config_openExternalBrowserOnHttpRedirect;
		
		
		AppPreferences.installGoogleGeocodingKeys(xServerConfig.googleGeocodingKeys);
		
		
		// One request per config entry, in array order; duplicates are not filtered. An empty
		// module array yields an empty list that is still passed on.
		ArrayList<ExModuleServerReq> xServerReq = new ArrayList<ExModuleServerReq>();
		
		for (int i=0; i<xModulesConfig.length;i++) {
			ExModuleConfig x_module_config = xModulesConfig[i];
			
			ExModuleServerReq req = new ExModuleServerReq(
					x_module_config.moduleCode,
					x_module_config.minRequiredVersionCode,
					x_module_config.latestVersionCode,
					x_module_config.latestJarFileSize,
					x_module_config.latestJarFileURL,
					x_module_config.mainClassName) ;
			
			xServerReq.add(req);
		}
		
		
		TaxiCustomerApplication00.exModulesManager.processLoadExModuleServerRequests(xServerReq);
		
	}
	
}
