package com.garnovan.taxi.customer.core_impl.model;

public class LocalDriverBelovedStatus {

    /**
     * server beloved status, e.g. "FAVOURITE" / "BLACKLIST"
     */
    public final String driverStatus;

    public LocalDriverBelovedStatus(String driverStatus){
        this.driverStatus = driverStatus;
    }
}
