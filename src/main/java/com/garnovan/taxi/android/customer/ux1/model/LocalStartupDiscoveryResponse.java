/*
 * Result of startup discovery, built by one of two pairs of constructors. The pair for denied
 * permission sets hasPermissionForLocationAccess to false, locProvidersStatus to -1 and
 * discoveryLsb to null. The pair for granted permission stores the provider status and the
 * LocSourceBean and sets both denial flags to false.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;

public class LocalStartupDiscoveryResponse {

    public final boolean hasPermissionForLocationAccess;

    public final boolean deprecatedisDontAskAgain;

    public final boolean isAutoFixAvailable;

    public final int locProvidersStatus;
    public final LocSourceBean discoveryLsb;
    /**
     * The only field that is not final; it stays null unless the three-argument granted
     * constructor sets it or a caller assigns it later.
     */
    public LocSourceSettingsResult locSourceSettingsResult;

    // no location permission
    public LocalStartupDiscoveryResponse(boolean isAutoFixAvailable) {
        this.hasPermissionForLocationAccess = false;
        this.deprecatedisDontAskAgain = false;
        this.isAutoFixAvailable = isAutoFixAvailable;
        this.locProvidersStatus = -1;
        this.discoveryLsb = null;
    }

    /**
     * Same as the one-argument form, but keeps the caller's deprecatedisDontAskAgain value.
     */
    public LocalStartupDiscoveryResponse(boolean deprecatedisDontAskAgain, boolean isAutoFixAvailable) {
        this.hasPermissionForLocationAccess = false;
        this.deprecatedisDontAskAgain = deprecatedisDontAskAgain;
        this.isAutoFixAvailable = isAutoFixAvailable;
        this.locProvidersStatus = -1;
        this.discoveryLsb = null;
    }

    // location permission granted
    public LocalStartupDiscoveryResponse(int locProvidersStatus, LocSourceBean discoveryLsb) {
        this.hasPermissionForLocationAccess = true;
        this.deprecatedisDontAskAgain = false;
        this.isAutoFixAvailable = false;
        this.locProvidersStatus = locProvidersStatus;
        this.discoveryLsb = discoveryLsb;
    }

    /**
     * Same as the two-argument granted form, but also attaches the location source settings
     * result.
     */
    public LocalStartupDiscoveryResponse(int locProvidersStatus, LocSourceBean discoveryLsb, LocSourceSettingsResult locSourceSettingsResult) {
        this.hasPermissionForLocationAccess = true;
        this.deprecatedisDontAskAgain = false;
        this.isAutoFixAvailable = false;
        this.locProvidersStatus = locProvidersStatus;
        this.discoveryLsb = discoveryLsb;
        this.locSourceSettingsResult = locSourceSettingsResult;
    }

}
