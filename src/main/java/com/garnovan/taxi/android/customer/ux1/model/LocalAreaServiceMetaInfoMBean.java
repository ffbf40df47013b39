/*
 * Reads the service capability flags from the server meta info. A null meta info object or a null
 * flag counts as false, and a missing system FAC defaults to 1.0. The flags are combined into the
 * fixed-price and price-estimation checks, and the FAC options are built once in the constructor.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMetaInfoMBean;

public class LocalAreaServiceMetaInfoMBean {

    private final AreaServiceMetaInfoMBean metaInfo;

    public final LocalFACOptions facOptions;


    public LocalAreaServiceMetaInfoMBean(AreaServiceMetaInfoMBean metaInfo) {
        this.metaInfo   = metaInfo;
        this.facOptions = LocalFACOptions.create(metaInfo);
    }


    public double getSystemFAC() {
        return metaInfo != null && null != metaInfo.getSystemFAC() ? metaInfo.getSystemFAC().doubleValue() : 1.0;
    }

    private boolean isTwoPointOrderAllowed() {
        return metaInfo != null && null != metaInfo.getTwoPointOrderAllowed() ? metaInfo.getTwoPointOrderAllowed().booleanValue() : false;
    }

    private boolean isFareEstimationAvailable() {
        return metaInfo != null && null != metaInfo.getFareEstimationAvailable() ? metaInfo.getFareEstimationAvailable().booleanValue() : false;
    }

    private boolean isFareCalculationAvailable() {
        return metaInfo != null && null != metaInfo.getFareCalculationAvailable() ? metaInfo.getFareCalculationAvailable().booleanValue() : false;
    }

    private boolean isFareCalculationBeforeTrip() {
        return metaInfo != null && null != metaInfo.getFareCalculationBeforeTrip() ? metaInfo.getFareCalculationBeforeTrip().booleanValue() : false;
    }



    // Here is logic of "fixed price" supporting.
    public boolean supportsFixedPrice() {
        // Fixed price needs all three flags, and estimation needs the two-point flag plus
        // estimation, so a service can support either, both or neither.
        return isTwoPointOrderAllowed() && isFareCalculationAvailable() && isFareCalculationBeforeTrip();
    }

    // Here is logic of "price estimation" supporting.
    public boolean supportsPriceEstimation() {
        return isTwoPointOrderAllowed() && isFareEstimationAvailable();
    }
}
