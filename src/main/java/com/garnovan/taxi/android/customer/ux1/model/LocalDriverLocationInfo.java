package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.DriverLocationBean;

/**
 * Position of one free driver, copied from the server bean.
 */
public class LocalDriverLocationInfo {

    public final double latitude;

    public final double longitude;

    public LocalDriverLocationInfo(DriverLocationBean bean) {
        this.latitude = bean.getLocation().getLatitude();
        this.longitude = bean.getLocation().getLongitude();
    }
}
