package com.garnovan.taxi.android.lib.s2dm_v2;

/**
 * Socket connection to the S2DM server.
 */
interface IS2DMNetworkLayer {

	void s2dm_network_connect();

	void s2dm_network_disconnect();

	void sendMessage(String message);

	int getConnStatus();

	String getConnDebugInfo();
}
