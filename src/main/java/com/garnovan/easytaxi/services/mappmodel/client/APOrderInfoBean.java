/*
 * Mutable holder for an order's current status as seen by a client. It carries the state string,
 * the location, driver details, the dispatch time, counts of free drivers and dispatches, a delay
 * in minutes and a numeric cancel reason. Fields are read and written only through plain getters
 * and setters, and toString lists all eight.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

import java.util.Date;

public class APOrderInfoBean {
    private String orderState;
    private LocationBean location;
    private DriverInfoBean driverInfo;
    /**
     * The Date is stored and returned as the same object, so mutating a returned Date changes this
     * bean's value too.
     */
    private Date serviceDispatchedTime;
    private Integer freeDrivers;
    /**
     * The only field with a starting value: a new bean reports 0 dispatches rather than null,
     * while every other field starts null. The setter can still store null.
     */
    private Integer dispatchCounter = 0;
    private Integer delayMinutes;
    /**
     * A numeric code whose meaning is not defined in this class; null means none was set.
     */
    private Integer cancelReason;

    public Integer getCancelReason() {
        return cancelReason;
    }

    public Integer getDelayMinutes() {
        return delayMinutes;
    }

    public Integer getDispatchCounter() {
        return dispatchCounter;
    }

    public DriverInfoBean getDriverInfo() {
        return driverInfo;
    }

    public Integer getFreeDrivers() {
        return freeDrivers;
    }

    public LocationBean getLocation() {
        return location;
    }

    public String getOrderState() {
        return orderState;
    }

    public Date getServiceDispatchedTime() {
        return serviceDispatchedTime;
    }

    public void setCancelReason(Integer cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDelayMinutes(Integer delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public void setDispatchCounter(Integer dispatchCounter) {
        this.dispatchCounter = dispatchCounter;
    }

    public void setDriverInfo(DriverInfoBean driverInfo) {
        this.driverInfo = driverInfo;
    }

    public void setFreeDrivers(Integer freeDrivers) {
        this.freeDrivers = freeDrivers;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public void setServiceDispatchedTime(Date serviceDispatchedTime) {
        this.serviceDispatchedTime = serviceDispatchedTime;
    }

    @Override
    public String toString() {
        return "APOrderInfoBean [orderState=" + orderState + ", location="
                + location + ", driverInfo=" + driverInfo
                + ", serviceDispatchedTime=" + serviceDispatchedTime
                + ", freeDrivers=" + freeDrivers + ", dispatchCounter="
                + dispatchCounter + ", delayMinutes=" + delayMinutes
                + ", cancelReason=" + cancelReason + "]";
    }
}
