/*
 * Reports whether the active network may be used under a ReachabilityConfig, and pushes changes to
 * registered observers. setContext and setConfig must both run before getNetworkStatus is called
 * or any observer is added, because status checks read the system services and the config they
 * store. Adding the first observer registers a connectivity broadcast receiver, and removing the
 * last one unregisters it. Each broadcast recomputes the status and notifies every observer only
 * when it differs from runningStatus.
 */
package com.garnovan.taxi.android.lib.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityManager;
import com.garnovan.core.lib.api.net.reachability_manager.IReachabilityObserver;
import com.garnovan.core.lib.api.net.reachability_manager.NetworkStatus;
import com.garnovan.core.lib.api.net.reachability_manager.ReachabilityConfig;

import java.util.ArrayList;
import java.util.List;

public class ReachabilityManager implements IReachabilityManager {

	/*
	 * Monitors network reachability - only on / off
	 */
	private Context context = null;
	private ConnectivityManager connectivityManager = null;
	private TelephonyManager telephonyManager = null;

	private ReachabilityConfig config = null;

	private BroadcastReceiver broadcastReceiver = null;
	private List<IReachabilityObserver> reachabilityObservers = new ArrayList<IReachabilityObserver>(3);
	/**
	 * Starts as AVAILABLE, so the first broadcast notifies observers only if the computed status
	 * is UNAVAILABLE. Only updateReachabilityObservers changes it.
	 */
	private NetworkStatus runningStatus = NetworkStatus.AVAILABLE;

	/**
	 * Registration is tracked apart from broadcastReceiver because the receiver object is created
	 * once and reused across register and unregister cycles. unregisterReceiver is called only
	 * while this flag is true.
	 */
	private boolean broadcastReceiverIsRunning = false;

	public void setContext(Context context) {
		this.context = context;
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void setConfig(ReachabilityConfig config) {
		this.config = config;
	}

	@Override
	public NetworkStatus getNetworkStatus() {

		// With no active network the result is UNAVAILABLE at once. Otherwise it depends on the
		// network type and the config, and any type other than WIFI or MOBILE falls through to
		// UNAVAILABLE at the end.
		NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return NetworkStatus.UNAVAILABLE;
		}

		int type = activeNetworkInfo.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			if (this.config.allowsWIFI()) {
				return (activeNetworkInfo.isConnected() ? NetworkStatus.AVAILABLE : NetworkStatus.UNAVAILABLE);
			}
			else {
				return NetworkStatus.UNAVAILABLE;
			}
		}
		else if (type == ConnectivityManager.TYPE_MOBILE) {
			if (!this.config.allowsCelular()) {
				return NetworkStatus.UNAVAILABLE;
			}
			else if (this.config.allowsCelular() && this.config.allowsCelularRoaming()) {
				return (activeNetworkInfo.isConnected() ? NetworkStatus.AVAILABLE : NetworkStatus.UNAVAILABLE);
			}
			else if (this.config.allowsCelular() && !this.config.allowsCelularRoaming()) {
				// Example: cellular is allowed, roaming is not, and the phone reports roaming. The
				// result is UNAVAILABLE even while the mobile connection is up.
				if (!this.telephonyManager.isNetworkRoaming()) {
					return (activeNetworkInfo.isConnected() ? NetworkStatus.AVAILABLE : NetworkStatus.UNAVAILABLE);
				}
				else {
					return NetworkStatus.UNAVAILABLE;
				}
			}
			else {
				return NetworkStatus.UNAVAILABLE;
			}
		}

		return NetworkStatus.UNAVAILABLE;
	}

	@Override
	public boolean isObserving(IReachabilityObserver observer) {
		return this.reachabilityObservers.contains(observer);
	}

	@Override
	public void addObserver(IReachabilityObserver observer) {

		// Emptiness is checked before adding, so only the first observer starts the receiver. The
		// list does not reject duplicates, so the same observer can be added twice.
		if (this.reachabilityObservers.isEmpty()) {
			startBroadcastReceiver();
		}

		this.reachabilityObservers.add(observer);

		// fire initally
		observer.onStatusChange(getNetworkStatus());
	}

	@Override
	public void removeObserver(IReachabilityObserver observer) {

		// remove drops one occurrence, and the receiver stops only once the list is empty. An
		// observer added twice must therefore be removed twice.
		this.reachabilityObservers.remove(observer);

		if (this.reachabilityObservers.isEmpty()) {
			stopBroadcastReceiver();
		}
	}

	synchronized private void startBroadcastReceiver() {
		if (this.broadcastReceiver == null) {
			this.broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						updateReachabilityObservers();
					}
				}
			};
		}

		if (!this.broadcastReceiverIsRunning) {
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			this.context.registerReceiver(this.broadcastReceiver, intentFilter);

			this.broadcastReceiverIsRunning = true;
		}
	}

	private void stopBroadcastReceiver() {
		if (this.broadcastReceiverIsRunning) {
			this.context.unregisterReceiver(this.broadcastReceiver);
			this.broadcastReceiverIsRunning = false;
		}
	}

	private void updateReachabilityObservers() {

		NetworkStatus networkStatus = getNetworkStatus();
		// Repeated connectivity broadcasts with the same outcome produce no callbacks.
		if (this.runningStatus == networkStatus) {
			return;
		}

		this.runningStatus = networkStatus;
		for (IReachabilityObserver observer : this.reachabilityObservers) {
			observer.onStatusChange(networkStatus);
		}
	}

}
