package com.garnovan.core.lib.api.s2dm;

/** 
 * listener for S2DM connection status changes and received messages
 */
public interface IS2DMMessageHandler {

	/**
	 * Values passed as status to onS2DMConnectionStatusChange. Interface fields are implicitly
	 * static.
	 */
	public final int S2DM_CONN_STATUS_DISCONNECTED = 1;

	public final int S2DM_CONN_STATUS_CONNECTING = 2;

	public final int S2DM_CONN_STATUS_SENDING_LOGIN = 3;

	public final int S2DM_CONN_STATUS_LOGON_ERROR = 4;

	public final int S2DM_CONN_STATUS_LOGON_OK = 5;

	public final int S2DM_CONN_STATUS_DISCONNECTING = 6;

	/**
	 * status is one of the S2DM_CONN_STATUS_ values above, with statusInfo and connectCounter
	 * alongside it.
	 */
	public void onS2DMConnectionStatusChange(int status, String statusInfo, int connectCounter);

	public void onLineRecieved(String code, String payload);

	public void hack_on_physical_disconnect();

	public String hack_get_current_password();

	public final String INTERNAL_MESSAGE_RECONNECT = "INTERNAL_MESSAGE_RECONNECT";

}
