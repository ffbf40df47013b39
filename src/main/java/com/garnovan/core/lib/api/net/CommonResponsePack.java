/*
 * Result holder for one request: the body as text or bytes, the status, selected response headers
 * and debug text, all kept in public fields. Each instance takes the next id from a class-wide
 * counter, so resetContent on a request pack yields a new id.
 */
package com.garnovan.core.lib.api.net;

public class CommonResponsePack {

	private static int static_packIdCounter;

	private final int packId;

	public CommonResponsePack() {
		super();
		this.packId = static_packIdCounter++;
	}

	public String content;

	public byte[] contentBuf;

	/**
	 * -1 means no status yet; CommonRequestPack.getShortDebugInfo omits the status while the value
	 * is -1.
	 */
	public int responseCode = -1;

	public String responseMessage;

	//
	// Debug info section
	//
	public String networkDebugInfo = "N/A";

	public StringBuffer responseDebugInfo = new StringBuffer();

	//
	// Service Info section
	//
	public String tmp_url_after_create;

	public String tmp_url_after_download;

	public String responseHeader_LOGIN;

	public boolean tmpResponseContainsLoginHeader;

	public boolean tmpResponseContainsLoginHeader_isRequired;

	public boolean tmpResponseContainsLoginHeader_isRejected;

	public String responseHeader_Set_Cookie;

	public String responseHeader_Content_Type;

	public String responseHeader_Location;

	// other
	public String responseHeader_X_Taxistars;

	public int responseHeader_X_Taxistars_Extended_Error_Code = -1;

	public String responseHeader_X_Taxistars_Error_Message;

	public String responseHeader_X_Taxistars_Need_Upgrade;

	public boolean tmpDetectedNeedUpgrade;

	public boolean tmpWasWrapperRemoved;

	//
	// ID / debug section
	//
	public String getPackId() {
		// The id as decimal text, which forms the first part of CommonRequestPack.getPackId.
		return "" + packId;
	}

	public int getPackIdAsInt() {
		return packId;
	}

	public int resetCounter;
}
