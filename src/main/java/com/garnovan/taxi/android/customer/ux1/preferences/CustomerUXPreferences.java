/*
 * A preferences store whose constructor copies saved developer flags into the static DevConstants
 * fields, but only when dev options are enabled. Each flag is a getter and setter pair over one
 * boolean key that reads as false when it is unset. The setters only write storage, so
 * DevConstants changes only once loadDevConstansFromOptions runs again. dummyDiscoveryScenario is
 * read once and then reset in storage, so a stored scenario affects a single construction.
 */
package com.garnovan.taxi.android.customer.ux1.preferences;

import android.content.Context;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.AbstractPreferences;

public class CustomerUXPreferences extends AbstractPreferences {

    public CustomerUXPreferences(Context context) {
        super(context);

        // With dev options off, the constructor ends right after super, so no DevConstants field
        // is touched and the stored flags are ignored.
        if (!DevConstants.areDevOptionsEnabled) {
            return;
        }

        // The flags are loaded before the scenario is read, so dumpLocSourceNewLocLog below
        // already holds its stored value when the log check runs.
        loadDevConstansFromOptions();

        // The scenario is read and then zeroed, so it is consumed once. For example, a stored 3
        // sets DevConstants.dummyDiscoveryScenario to 3 and writes 0 back, so the next
        // construction reads 0 unless it is set again.
        DevConstants.dummyDiscoveryScenario = getInt("dummyDiscoveryScenario", 0);
        putInt("dummyDiscoveryScenario", 0);

        // The scenario is logged only when location logging is on and the scenario is positive; 0
        // means no scenario.
        if (DevConstants.dumpLocSourceNewLocLog && DevConstants.dummyDiscoveryScenario > 0) {
            L.log("[startup] - detected dummyDiscoveryScenario: " + DevConstants.dummyDiscoveryScenario);
        }
    }

    /**
     * Public so it can be called again after the setters run. That pushes the newly stored values
     * into DevConstants, which the setters alone never do.
     */
    public void loadDevConstansFromOptions() {
        DevConstants.updateGlobalServicesDelays = getcheckupdateGlobalServicesDelays();
        DevConstants.updateGlobalServicesErrors = getcheckupdateGlobalServicesErrors();

        DevConstants.updateDriversStatsDelays = getcheckupdateDriversStatsDelays();
        DevConstants.updateDriversStatsErrors = getcheckupdateDriversStatsErrors();

        DevConstants.addGeoOperationsDelays = getcheckaddGeoOperationsDelays();
        DevConstants.addGeoOperationsErrors = getcheckaddGeoOperationsErrors();

        DevConstants.ignoreLocSourceAndroidApiGPS = getcheckignoreLocSourceAndroidApiGPS();
        DevConstants.ignoreLocSourceAndroidApiNetwork = getcheckignoreLocSourceAndroidApiNetwork();
        DevConstants.ignoreLocSourceGooglePlay = getcheckignoreLocSourceGooglePlay();
        // This field is fed from the checkignoreLocSourceUseKnownLocations key, so a maintainer
        // looking for a LastKnownLocations key will not find one.
        DevConstants.ignoreLocSourceLastKnownLocations = getcheckignoreLocSourceUseKnownLocations();

        DevConstants.useDummyLocation = getcheckuseDummyLocation();

        DevConstants.simulateNetworkErrors = getchecksimulateNetworkErrors();
        DevConstants.simulateNetworkDelays = getchecksimulateNetworkDelays();
    }

    /**
     * A missing key yields false, so every flag stays off until its setter has stored true.
     */
    protected boolean getBooleanDefFalse(String key) {
        return getBoolean(key, false);
    }


    public boolean getcheckupdateGlobalServicesDelays() {
        return getBooleanDefFalse("checkupdateGlobalServicesDelays");
    }

    /**
     * Like every setter here, this writes only the stored value; DevConstants keeps its old value
     * until loadDevConstansFromOptions is called.
     */
    public void setcheckupdateGlobalServicesDelays(boolean value) {
        putBoolean("checkupdateGlobalServicesDelays", value);
    }


    public boolean getcheckupdateGlobalServicesErrors() {
        return getBooleanDefFalse("checkupdateGlobalServicesErrors");
    }

    public void setcheckupdateGlobalServicesErrors(boolean value) {
        putBoolean("checkupdateGlobalServicesErrors", value);
    }


    public boolean getcheckupdateDriversStatsDelays() {
        return getBooleanDefFalse("checkupdateDriversStatsDelays");
    }

    public void setcheckupdateDriversStatsDelays(boolean value) {
        putBoolean("checkupdateDriversStatsDelays", value);
    }


    public boolean getcheckupdateDriversStatsErrors() {
        return getBooleanDefFalse("checkupdateDriversStatsErrors");
    }

    public void setcheckupdateDriversStatsErrors(boolean value) {
        putBoolean("checkupdateDriversStatsErrors", value);
    }


    public boolean getcheckaddGeoOperationsDelays() {
        return getBooleanDefFalse("checkaddGeoOperationsDelays");
    }

    public void setcheckaddGeoOperationsDelays(boolean value) {
        putBoolean("checkaddGeoOperationsDelays", value);
    }


    public boolean getcheckaddGeoOperationsErrors() {
        return getBooleanDefFalse("checkaddGeoOperationsErrors");
    }

    public void setcheckaddGeoOperationsErrors(boolean value) {
        putBoolean("checkaddGeoOperationsErrors", value);
    }


    public boolean getcheckignoreLocSourceAndroidApiGPS() {
        return getBooleanDefFalse("checkignoreLocSourceAndroidApiGPS");
    }

    public void setcheckignoreLocSourceAndroidApiGPS(boolean value) {
        putBoolean("checkignoreLocSourceAndroidApiGPS", value);
    }

    public boolean getcheckignoreLocSourceAndroidApiNetwork() {
        return getBooleanDefFalse("checkignoreLocSourceAndroidApiNetwork");
    }

    public void setcheckignoreLocSourceAndroidApiNetwork(boolean value) {
        putBoolean("checkignoreLocSourceAndroidApiNetwork", value);
    }


    public boolean getcheckignoreLocSourceGooglePlay() {
        return getBooleanDefFalse("checkignoreLocSourceGooglePlay");
    }

    public void setcheckignoreLocSourceGooglePlay(boolean value) {
        putBoolean("checkignoreLocSourceGooglePlay", value);
    }

    public boolean getcheckignoreLocSourceUseKnownLocations() {
        return getBooleanDefFalse("checkignoreLocSourceUseKnownLocations");
    }

    public void setcheckignoreLocSourceUseKnownLocations(boolean value) {
        putBoolean("checkignoreLocSourceUseKnownLocations", value);
    }


    public boolean getcheckuseDummyLocation() {
        return getBooleanDefFalse("checkuseDummyLocation");
    }

    public void setcheckuseDummyLocation(boolean value) {
        putBoolean("checkuseDummyLocation", value);
    }


    public boolean getchecksimulateNetworkErrors() {
        return getBooleanDefFalse("checksimulateNetworkErrors");
    }

    public void setchecksimulateNetworkErrors(boolean value) {
        putBoolean("checksimulateNetworkErrors", value);
    }


    public boolean getchecksimulateNetworkDelays() {
        return getBooleanDefFalse("checksimulateNetworkDelays");
    }

    public void setchecksimulateNetworkDelays(boolean value) {
        putBoolean("checksimulateNetworkDelays", value);
    }

}
