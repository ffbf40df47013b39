/*
 * Whether the network is usable, as IReachabilityManager reports it.
 */
package com.garnovan.core.lib.api.net.reachability_manager;

public enum NetworkStatus
{
	AVAILABLE, UNAVAILABLE
}
