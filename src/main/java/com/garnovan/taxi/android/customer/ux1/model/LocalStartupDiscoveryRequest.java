/*
 * Immutable flags for a startup discovery run: whether it is for login or registration, and
 * whether to show top-level progress. The no-argument factories and the one-argument constructor
 * leave progress off.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class LocalStartupDiscoveryRequest {

    public final boolean isDiscoveryForLogin;

    public final boolean displayTopLevelProgress;

    public LocalStartupDiscoveryRequest(boolean isDiscoveryForLogin) {
        this(isDiscoveryForLogin, false);
    }

    public LocalStartupDiscoveryRequest(boolean isDiscoveryForLogin, boolean displayTopLevelProgress) {
        this.isDiscoveryForLogin = isDiscoveryForLogin;
        this.displayTopLevelProgress = displayTopLevelProgress;
    }

    /**
     * Login requests set isDiscoveryForLogin to true; registration requests set it to false.
     */
    public static LocalStartupDiscoveryRequest createRequestForLogin(){
        return createRequestForLogin(false);
    }

    public static LocalStartupDiscoveryRequest createRequestForRegistration(){
        return createRequestForRegistration(false);
    }

    public static LocalStartupDiscoveryRequest createRequestForLogin(boolean displayTopLevelProgress) {
        return new LocalStartupDiscoveryRequest(true, displayTopLevelProgress);
    }

    public static LocalStartupDiscoveryRequest createRequestForRegistration(boolean displayTopLevelProgress) {
        return new LocalStartupDiscoveryRequest(false, displayTopLevelProgress);
    }

}
