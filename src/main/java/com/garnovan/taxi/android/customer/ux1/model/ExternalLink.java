/*
 * Immutable result of parsing an external link: its type, one of the four TYPE constants, the
 * access code and an optional test server name.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class ExternalLink {

	public static final int TYPE_AFFILIATE_LINK = 100;
	public static final int TYPE_VOUCHER_LINK = 101;
	public static final int TYPE_DRIVER_TRACKING_LINK = 102;
	public static final int TYPE_EPAYBG_LINK = 103;

	public final int linkType;
	public final String linkCode;
	public final String linkTestServer;

 	public ExternalLink(int linkType, String linkCode, String linkTestServer) {
		super();
		this.linkType = linkType;
		this.linkCode = linkCode;
		this.linkTestServer = linkTestServer;
	}

 	@Override
 	public String toString() {
 		// equals and hashCode are not overridden here, so the printed hash is the identity hash
 		// and tells instances apart.
 		return "ExternalLink [linkType: " + linkType + ", linkCode: " + linkCode + ", linkTestServer: " + linkTestServer + ", hash: " + hashCode() + "]";
 	}

}
