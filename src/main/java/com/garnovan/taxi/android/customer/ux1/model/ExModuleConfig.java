package com.garnovan.taxi.android.customer.ux1.model;

/**
 * One external module entry of ExServerConfig, as sent by the server.
 */
public class ExModuleConfig {

	public String moduleCode;
	public int minRequiredVersionCode;
	public int latestVersionCode;
	public int latestJarFileSize;
	public String latestJarFileURL;
	public String mainClassName;

}
