/*
 * Bundles a venue code and venue info with the venue's address and the device's location source
 * and address. It computes the device-to-venue distance once, at construction. That distance sets
 * the trip direction: above 300, in U.distanceBetween's units, the venue is the end point ("to"),
 * otherwise the start ("from").
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class LocalOrderForVenuePack {
    public final String venueCode;
    public final LocalVenueInfo venueInfo;
    public final LocAddressBean venueLab;
    public final LocSourceBean deviceLsb;
    public final LocAddressBean deviceLab;
    public final float distance;
    public final boolean isVenueEndPoint;

    /**
     * Reads through venueInfo and deviceLsb, as the constructor does, so both must be non-null.
     */
    @Override
    public String toString() {
        return "LocalOrderForVenuePack [code: " + this.venueCode
                + ", loc: " + this.venueInfo.getLatitude() + "," + this.venueInfo.getLongitude()
                + ", serviceId: " + this.venueInfo.getServiceId()
                + ", areaId: " + this.venueInfo.getAreaId()
                + ", logoUrl: " + this.venueInfo.getLogoUrl()
                + ", distance: " + (int) this.distance
                + ", accuracy: " + (int) this.deviceLsb.getAccuracy()
                + ", direction: " + (this.isVenueEndPoint ? "to" : "from")
                + ", name: " + this.venueInfo.getVenueName()
                + ", description: " + this.venueInfo.getVenueDescription()
                + "]";
    }

    public LocalOrderForVenuePack(String venueCode, LocalVenueInfo venueInfo, LocAddressBean venueLab, LocSourceBean deviceLsb, LocAddressBean deviceLab) {
        this.venueCode = venueCode;
        this.venueInfo = venueInfo;
        this.venueLab = venueLab;
        this.deviceLsb = deviceLsb;
        this.deviceLab = deviceLab;

        this.distance = U.distanceBetween(this.deviceLsb.getLatitude(), this.deviceLsb.getLongitude(), this.venueInfo.getLatitude(), this.venueInfo.getLongitude());
        // Example: a distance of 120 makes the venue the starting point, while 450 makes it the
        // destination.
        this.isVenueEndPoint = this.distance > 300.0f;
    }
}
