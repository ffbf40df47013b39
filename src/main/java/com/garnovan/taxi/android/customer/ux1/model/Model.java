package com.garnovan.taxi.android.customer.ux1.model;

import android.os.Looper;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.core_impl.model.LocalPOIPack;
import com.garnovan.taxi.customer.core_impl.model.ModelCore;

/**
 * The application model (one instance per injector): the state of the start-up flow, the order
 * being prepared or running, the device location and the data loaded from the server.
 */
public class Model extends ModelCore {

	public volatile StartupAuthTransitionModel startupAuthModel;

	private volatile LocSourceBean deviceLocationLsb;
	private volatile LocalServerConfig localServerConfig;
	private volatile LocalServiceCoverageInfo localServiceCoverageInfo;
	private volatile LocalOrderRequestInfo localOrderRequestInfo = new LocalOrderRequestInfo();
	private volatile LocalOrderServerInfo localOrderServerInfo = new LocalOrderServerInfo();
	private final LocalNearbyStatsInfo localNearbyStats = new LocalNearbyStatsInfo();
	private volatile LocalOrderRequestWrapper savedOrderForRetry;
	private volatile ExternalDelayedRequest externalDelayedRequest;
	private volatile LocalDriversBelovedLists tempLocalDriversBelovedLists;
	private volatile boolean useLKLLsbForServiceDetection;
	private volatile boolean globalFixedPriceMode;
	private volatile int globalServicesDetectionStatus;

	/**
	 * Logs, with the stack, any call made outside the main (UI) thread.
	 */
	public static void checkIsInUIThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			L.warn("  ** model accessed outside the UI thread [" + Thread.currentThread().getName() + "]", new Throwable());
		}
	}

	@Override
	public void assertInMainUIThreadInChild() {
		checkIsInUIThread();
	}

	// ------- location

	public LocSourceBean getDeviceLocationLsb() {
		return deviceLocationLsb;
	}

	public void setDeviceLocationLsb(LocSourceBean lsb) {
		deviceLocationLsb = lsb;
	}

	public boolean getUseLKLLsbForServiceDetection() {
		return useLKLLsbForServiceDetection;
	}

	public void setUseLKLLsbForServiceDetection(boolean use) {
		useLKLLsbForServiceDetection = use;
	}

	// ------- server data

	public LocalServerConfig getLocalServerConfig() {
		return localServerConfig;
	}

	public void setLocalServerConfig(LocalServerConfig config) {
		localServerConfig = config;
	}

	@Override
	public LocalServiceCoverageInfo getLocalServiceCoverageInfo() {
		return localServiceCoverageInfo;
	}

	public void setLocalServiceCoverageInfo(LocalServiceCoverageInfo info) {
		localServiceCoverageInfo = info;
	}

	public void setGlobalServicesDetectionStatus(int status) {
		globalServicesDetectionStatus = status;
	}

	public LocalNearbyStatsInfo getLocalNearbyStats() {
		return localNearbyStats;
	}

	public LocalPOI getAnyPOI(LocAddressBeanExternalData data) {
		LocalPOIPack pack = getLocalPOIPack();
		return (pack == null) ? null : pack.getAnyPOI(data);
	}

	public LocalDriversBelovedLists getTempLocalDriversBelovedLists() {
		return tempLocalDriversBelovedLists;
	}

	public void setTempLocalDriversBelovedLists(LocalDriversBelovedLists lists) {
		tempLocalDriversBelovedLists = lists;
	}

	// ------- order

	public LocalOrderRequestInfo getLocalOrderRequestInfo() {
		return localOrderRequestInfo;
	}

	public void resetLocalOrderRequestInfo() {
		localOrderRequestInfo = new LocalOrderRequestInfo();
	}

	public LocalOrderServerInfo getLocalOrderServerInfo() {
		return localOrderServerInfo;
	}

	public void resetLocalOrderServerInfo() {
		localOrderServerInfo = new LocalOrderServerInfo();
	}

	public LocalOrderRequestWrapper getSavedOrderForRetry() {
		return savedOrderForRetry;
	}

	public void setSavedOrderForRetry(LocalOrderRequestWrapper wrapper) {
		savedOrderForRetry = wrapper;
	}

	public boolean isGlobalFixedPriceMode() {
		return globalFixedPriceMode;
	}

	public void setGlobalFixedPriceMode(boolean fixedPriceMode) {
		globalFixedPriceMode = fixedPriceMode;
	}

	/**
	 * A new order from the UI starts from clean order state: the pending order, the retry copy and
	 * the server info of the previous order are dropped.
	 */
	public void cleanupOnSendNewOrderFromUI() {
		setOrderToSendOnceOnS2DMConnect(null);
		savedOrderForRetry = null;
		resetLocalOrderServerInfo();
	}

	/**
	 * After a disconnect the pending order must not be sent again on a later connect. The retry
	 * copy is kept for the final screens.
	 */
	public void cleanupAfterS2DMDisconnect() {
		setOrderToSendOnceOnS2DMConnect(null);
	}

	// ------- results of external activities

	public ExternalDelayedRequest getExternalDelayedRequest() {
		return externalDelayedRequest;
	}

	/**
	 * The saved result only when it answers the given request code, else null.
	 */
	public ExternalDelayedRequest getExternalDelayedRequest(int requestCode) {
		ExternalDelayedRequest req = externalDelayedRequest;
		return (req != null && req.requestCode == requestCode) ? req : null;
	}

	public void setExternalDelayedRequest(ExternalDelayedRequest request) {
		externalDelayedRequest = request;
	}
}
