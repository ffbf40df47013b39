/*
 * Callback registered through IReachabilityManager.addObserver to receive network status changes.
 */
package com.garnovan.core.lib.api.net.reachability_manager;

public interface IReachabilityObserver
{
	void onStatusChange(NetworkStatus status);
}
