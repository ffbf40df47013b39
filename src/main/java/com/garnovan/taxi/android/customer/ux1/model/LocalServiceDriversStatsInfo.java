/*
 * Snapshot of free-driver data for one service near a location, with a status that can change and
 * a car icon attached later. The two-argument constructor makes a placeholder with zero counts, a
 * 0,0 position and no driver locations. The full constructor marks the data as real, takes both
 * counts from a FreeDriversBean and wraps each DriverLocationBean.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.graphics.Bitmap;

import com.garnovan.easytaxi.services.mappmodel.client.DriverLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.FreeDriversBean;

public class LocalServiceDriversStatsInfo {

    private int status;

    /**
     * False only for placeholders made by the two-argument constructor.
     */
    public final boolean containsRealData;

    public final int serviceId;

    public final double latitude;

    public final double longitude;

    public final int onlineCarsCount;

    public final int nearbyCarsCount;

    public final LocalDriverLocationInfo[] driverLocations;

    private Bitmap bitmapCarIcon;

    public LocalServiceDriversStatsInfo(int initialStatus, int serviceId) {
        this.status = initialStatus;
        this.containsRealData = false;
        this.serviceId = serviceId;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.onlineCarsCount = 0;
        this.nearbyCarsCount = 0;
        this.driverLocations = new LocalDriverLocationInfo[0];
    }

    public LocalServiceDriversStatsInfo(int serviceId, double latitude, double longitude, FreeDriversBean fdb, DriverLocationBean[] freeDrivers) {
        this.status = LocalNearbyStatsInfo.STATUS_UPDATE_DRIVERS_INFO_LOADED;
        this.containsRealData = true;
        this.serviceId = serviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.onlineCarsCount = fdb.getAreaCount();
        // The online count is the bean's area count; the nearby count is its
        // polygon-and-neighbours count.
        this.nearbyCarsCount = fdb.getPolygonAndNeighboursCount();
        // A null free-driver array gives an empty array, never null.
        this.driverLocations = new LocalDriverLocationInfo[(freeDrivers == null) ? 0 : freeDrivers.length];
        for (int idx = 0; idx < this.driverLocations.length; ++idx) {
            this.driverLocations[idx] = new LocalDriverLocationInfo(freeDrivers[idx]);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setCarIcon(Bitmap bitmapCarIcon) {
        this.bitmapCarIcon = bitmapCarIcon;
    }

    public Bitmap getCarIcon() {
        return this.bitmapCarIcon;
    }

}
