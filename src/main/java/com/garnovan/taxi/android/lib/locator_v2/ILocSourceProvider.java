package com.garnovan.taxi.android.lib.locator_v2;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.garnovan.core.lib.IExModule;
import com.garnovan.core.lib.LocSourceBean;

/**
 * Location source, loadable as an external module. start and stop are counted, so every start
 * needs a matching stop.
 */
public interface ILocSourceProvider extends IExModule {

	void init(Application ctx, Handler handl);

	void start();

	void stop();

	LocSourceBean getLocSourceBean();

	void setLocSourceBeanProviderListener(ILocSourceListener listener);

	String getCountersDebugInfo();

	void analyzeLocationSettings(ILocSourceSettingsListener listener);

	void resolveLocationSettingsResult(LocSourceSettingsResult result, Activity curActivity, int requestCode);
}
