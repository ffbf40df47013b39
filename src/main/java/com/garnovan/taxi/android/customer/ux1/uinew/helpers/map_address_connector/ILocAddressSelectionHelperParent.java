package com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector;

/**
 * Owner of a MapAddressConnectorZ, told to refresh its views when the selected address changes.
 */
public interface ILocAddressSelectionHelperParent {

	void doSyncWithLocAddressComponent();
}
