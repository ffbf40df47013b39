package com.garnovan.core.lib.api.net.reachability_manager;

public interface IReachabilityManager
{
	NetworkStatus getNetworkStatus();

	boolean isObserving(IReachabilityObserver observer);

	/** The observer is also called once at once with the current status. */
	void addObserver(IReachabilityObserver observer);

	void removeObserver(IReachabilityObserver observer);
}
