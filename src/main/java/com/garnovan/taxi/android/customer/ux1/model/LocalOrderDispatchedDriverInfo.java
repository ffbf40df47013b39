/*
 * Holds what the customer app knows about the driver dispatched to an order: personal ID, local
 * driver info, picture URL, the loaded picture and capability flags. The server-bean constructor
 * fills identity, e-payment permission and picture URL. recalcDriverCapabilities separately parses
 * a comma-separated capability string into voice, e-payment and assisted-code flags.
 * driverCanUseEpayment combines the parsed capability with the server permission. The identity and
 * picture accessors check for the UI thread, and the capability accessors do not.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.easytaxi.tools.Capabilities;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;

public class LocalOrderDispatchedDriverInfo {
	private LocalDriverInfo localDriverInfo;
	/**
	 * An empty string marks a driver that is not known yet, and driverCanUseEpayment treats that
	 * case as allowed.
	 */
	private String driverPersonalID = "";
	/**
	 * Typed as Object, so any picture representation can be stored. It is set after construction
	 * through setDriverPicture.
	 */
	private Object driverPicture;
	private String driverPictureUrl;

	public LocalOrderDispatchedDriverInfo() {
		// null local driver info
	}

	public LocalOrderDispatchedDriverInfo(String driverPersonalID) {
		this.driverPersonalID = driverPersonalID;
	}

	public LocalOrderDispatchedDriverInfo(DriverInfoBean serverDriverInfo) {
		this.driverPersonalID = serverDriverInfo.getDriverPersonalID();
		// The permission stays false unless the server sends a value.
		if (serverDriverInfo.getIsELPaymentSupported() != null) {
			this.driverAllowedToUseEpayment = serverDriverInfo.getIsELPaymentSupported();
		}

		// A blank or whitespace-only image path leaves the URL null. Otherwise the trimmed path is
		// appended to the configured image host base address.
		if (serverDriverInfo.getImageURL() != null && serverDriverInfo.getImageURL().trim().length() > 0) {
			this.driverPictureUrl = TaxiCustomerApplication00.getSingletonsHolder().configProvider.getImageHostBaseAddres() + serverDriverInfo.getImageURL().trim();
		}

		this.localDriverInfo = LocalDriverInfo.extractDriverFromDistatchedInfo(serverDriverInfo);
	}

	public LocalDriverInfo getLocalDriverInfo() {
		Model.checkIsInUIThread();

		return localDriverInfo;
	}

	public String getDriverPersonalID() {
		Model.checkIsInUIThread();

		return driverPersonalID;
	}

	public String getDriverPictureUrl() {
		Model.checkIsInUIThread();

		return driverPictureUrl;
	}

	public void setDriverPicture(Object driverPicture) {
		Model.checkIsInUIThread();

		this.driverPicture = driverPicture;
	}

	public Object getDriverPicture() {
		Model.checkIsInUIThread();

		return this.driverPicture;
	}

	/**
	 * All of these stay unset until the server constructor or recalcDriverCapabilities fills them.
	 * recalcDriverCapabilities leaves driverAllowedToUseEpayment untouched.
	 */
	private boolean driverAllowedToUseEpayment;
	private boolean driverHasEpaymentCapabilities;
	private boolean driverHasAutoAcceptEpaymentCodeCapabilities;
	private boolean driverHasVoiceCapabilities;
	private String driverOriginalCapabilities;

	public boolean driverHasVoiceCapabilities() {
		return driverHasVoiceCapabilities;
	}

	/**
	 * Needs both the parsed capability and the server permission, unless a developer flag forces
	 * true. Example: the capability is present but the server never sent a permission, so the
	 * result is false.
	 */
	public boolean driverCanUseEpayment() {
		if ("".equals(driverPersonalID)) {
			return true; //anyway, driver is not initialized yet
		}

		boolean canUseEpayment = driverHasEpaymentCapabilities && driverAllowedToUseEpayment;

		if (DevConstants.forceDriverEpaymentCapabilities) {
			canUseEpayment = true;
		}
		return canUseEpayment;
	}

	public boolean driverCanAcceptAutoEpaymentCode() {
		return driverHasAutoAcceptEpaymentCodeCapabilities;
	}

	public String driverOriginalCapabilities() {
		return driverOriginalCapabilities;
	}

	/**
	 * Each call resets the three flags before parsing, so a capability missing from the new string
	 * is cleared. A null string clears all three and stops there.
	 */
	public void recalcDriverCapabilities(String driverCapabilities) {
		this.driverOriginalCapabilities = driverCapabilities;

		this.driverHasVoiceCapabilities = false;
		this.driverHasEpaymentCapabilities = false;
		this.driverHasAutoAcceptEpaymentCodeCapabilities = false;

		if (this.driverOriginalCapabilities == null) {
			return;
		}

		// Tokens are matched ignoring case but are not trimmed, so " DRV_VOICE" with a leading
		// space does not match. Example: "drv_voice,DRV_EL_PAYMENT" sets voice and e-payment.
		String[] driverCapabilitiesAsArray = this.driverOriginalCapabilities.split(",");

		for (String s : driverCapabilitiesAsArray) {
			if (s.equalsIgnoreCase(Capabilities.DRV_VOICE.name())) {
				this.driverHasVoiceCapabilities = true;
			}
			if (s.equalsIgnoreCase(Capabilities.DRV_EL_PAYMENT.name())) {
				this.driverHasEpaymentCapabilities = true;
			}
			if (s.equalsIgnoreCase(Capabilities.DRV_EL_PAYMENT_ASSISTED_CODE.name())) {
				this.driverHasAutoAcceptEpaymentCodeCapabilities = true;
			}
		}

		// The e-payment capability is dropped when the client's own env_capabilities does not
		// contain CLI_EL_PAYMENT, checked as a substring.
		if (DevConstants.env_capabilities.indexOf(Capabilities.CLI_EL_PAYMENT.name()) == -1) {
			this.driverHasEpaymentCapabilities = false;
		}
	}

	@Override
	public String toString() {
		return "[id: " + driverPersonalID + ", info: " + localDriverInfo + "]";
	}
}
