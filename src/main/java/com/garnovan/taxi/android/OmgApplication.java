/*
 * Application base class that installs MultiDex when the base context attaches. In onCreate it
 * publishes the application, its context and a Handler through static getters, and records the
 * package name, version name and version code in DevConstants. Startup errors are logged through
 * startupMemoryLogger and not rethrown.
 */
package com.garnovan.taxi.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;

abstract public class OmgApplication extends MultiDexApplication {

	protected static Application application;
	protected static Context context;
	protected static Handler handler;
	protected MemoryLoggerHelper startupMemoryLogger = new MemoryLoggerHelper();
	protected static String appName_which_is_null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public static Handler getHandler() {
		return handler;
	}

	public static Application getApplication() {
		return application;
	}

	public static Context getContext() {
		return context;
	}

	public static SharedPreferences getPref() {
		// This depends on onCreate having set context, and the preferences file name comes from
		// appName_which_is_null.
		return context.getSharedPreferences(OmgApplication.appName_which_is_null, Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		try {
			application = this;
			context = getApplicationContext();

			// The Handler is created on the thread running onCreate and binds to that thread's
			// looper.
			handler = new Handler();

			DevConstants.env_app_package_name = this.getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(DevConstants.env_app_package_name, 0);
			// Appending "" turns the values into strings, so a null versionName becomes "null".
			DevConstants.env_app_version = pInfo.versionName + "";
			DevConstants.env_app_version_code = pInfo.versionCode + "";

		} catch(Throwable t) {
			startupMemoryLogger.warn("  ** x in OmgApplication.onCreate",t);
		}
	}

}
