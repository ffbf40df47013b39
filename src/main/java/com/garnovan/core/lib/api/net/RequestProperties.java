/*
 * Pairs each header constant with a fixed name and value, read through getKey and getValue.
 */
package com.garnovan.core.lib.api.net;

/**
 * HTTP request headers set on a request (see CommonRequestPack.setRequestProperties).
 */
public enum RequestProperties
{
	CONTENT_TYPE_GSON("Content-Type", "application/json; charset=UTF-8"),
	CONTENT_TYPE_BYTE_ARRAY("Content-Type", "application/octet-stream"),
	CONTENT_TYPE_JPG("Content-Type", "image/jpeg");

	/**
	 * All three constants use the same header name, so they differ only in the content type value.
	 */
	private final String key;
	private final String value;

	private RequestProperties(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
