package com.garnovan.core.lib.api.net.reachability_manager;

/**
 * Network types over which the server counts as reachable. The default allows all of them.
 */
public class ReachabilityConfig
{
	private boolean allowsWIFI = true;
	private boolean allowsCelular = true;
	private boolean allowsCelularRoaming = true;

	public boolean allowsWIFI()
	{
		return allowsWIFI;
	}

	public boolean allowsCelular()
	{
		return allowsCelular;
	}

	public boolean allowsCelularRoaming()
	{
		return allowsCelularRoaming;
	}
}
