/*
 * Mutable scratch record for one network, filled in steps during getNetworkStatus and then read
 * for logging and the summary.
 */
package com.garnovan.taxi.android.utils;

import android.net.NetworkInfo;

class TempInfoHolder {
    int networkStatus;
    int networkStatusEx;
    NetworkInfo networkInfo;
    boolean forceLogBecauseOfDiff;
    String debugInfo1 = "";

    TempInfoHolder(int networkStatus, NetworkInfo networkInfo) {
        this.networkStatus = networkStatus;
        this.networkInfo = networkInfo;
    }
}
