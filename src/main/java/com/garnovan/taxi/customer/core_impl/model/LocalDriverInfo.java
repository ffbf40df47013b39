/*
 * Client-side view of a driver built from a DriverInfoBean, adding a local beloved status (none,
 * favourite or blacklist) and favourite and blacklist counters that can change after construction.
 * The static factories pick a data mode, 231 for beloved-list data and 0 for dispatched and
 * trip-history data, and the mode decides whether the status and its time come from the nested
 * favourite bean or from the driver bean itself. setServerDriverFavouriteStatus changes the status
 * and shifts the counters to match, while the other getters read straight from the wrapped bean.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.FavouriteDriverStatus;

public class LocalDriverInfo {
    
    public final int dataMode;
    public final DriverInfoBean driverInfo;
    public final long favouriteStatusTimeGMT;



    
    public static LocalDriverInfo extractDriverFromBelovedListsData(DriverInfoBean driverBeanData){
        // Mode 231 needs getFavouriteDriverBean() and its event time to be present, since the
        // constructor dereferences both.
        return new LocalDriverInfo(driverBeanData, 231);
    }

    
    public static LocalDriverInfo extractDriverFromDistatchedInfo(DriverInfoBean disparchedDriverInfo){
        // Mode 0: the status comes from the bean's own favourite status and the status time stays
        // 0.
        return new LocalDriverInfo(disparchedDriverInfo, 0);
    }

    
    public static LocalDriverInfo extractDriverFromTripHistoryInfo(DriverInfoBean tripHistoryDriverInfo){
        return new LocalDriverInfo(tripHistoryDriverInfo, 0);
    }


    
    private LocalDriverInfo(DriverInfoBean driverInfo, int dataMode){
        this.dataMode = dataMode;
        this.driverInfo = driverInfo;
        // mode 231: data comes from the beloved lists and carries its own favourite bean
        this.favouriteStatusTimeGMT = (this.dataMode == 231) ? this.driverInfo.getFavouriteDriverBean().getEventTime().getTime() : 0;

        // Mode 231 reads the favourite bean's status type, other modes the bean's favourite
        // status; null or any other string maps to the none constant.
        effectiveBelovedStatus = convertToDriverBelovedStatus((this.dataMode == 231) ? this.driverInfo.getFavouriteDriverBean().getStatusType() : this.driverInfo.getFavouriteStatus());


        // Counters are copied once here; later changes go through installFavouriteBlacklistCounts
        // and are not written back to the bean, so getFavCounters keeps showing the bean's
        // original counts.
        FavouriteDriverStatus favouriteBlacklistCounts = this.driverInfo.getFavouriteBlacklistCounts();
        if (favouriteBlacklistCounts == null){
            favouriteCount = 0;
            blacklistCount = 0;
        }
        else{
            favouriteCount = favouriteBlacklistCounts.getFavouriteCount();
            blacklistCount = favouriteBlacklistCounts.getBlacklistCount();
        }
    }
    
    
    public long getFavouriteStatusTimeGMT(){
        // 0 for every mode other than 231.
        return favouriteStatusTimeGMT;
    }
    
    
    public int getBelovedStatus(){
        return effectiveBelovedStatus;
    }

    
    public void setServerDriverFavouriteStatus(String status){

        // Read before the overwrite below, since the counter adjustment needs both the old and the
        // new status.
        int prevStatus = getBelovedStatus();
        effectiveBelovedStatus = convertToDriverBelovedStatus(status);
        int currStatus = getBelovedStatus();


        // Leaving a status takes one off its counter and entering one adds one: favourite to
        // blacklist with counts 5 and 2 gives 4 and 3, and favourite to favourite leaves 5 and 2.
        int newFavouriteCount = getFavouriteCount() + ((prevStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE) ? -1 : 0) + ((currStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE) ? 1 : 0);
        int newBlacklistCount = getBlacklistCount() + ((prevStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST) ? -1 : 0) + ((currStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST) ? 1 : 0);

        installFavouriteBlacklistCounts(newFavouriteCount, newBlacklistCount);
    }

    

    public float getAverageRating(){
        if (driverInfo.getRating() != null){
            return  driverInfo.getRating().floatValue();
        }
        else{
            return -1; // TODO FIXME: HARDCODED: must force this to be nullable inside the UI level
        }
    }

    
    public int  getVotesCount(){
        return driverInfo.getVotesCount();
    }


    
    public String getDriverName(){
        return driverInfo.getName();
    }

    
    public String getDriverAlias(){
        return driverInfo.getDriverAlias();
    }

    
    public String getDriverPersonalID(){
        return driverInfo.getDriverPersonalID();
    }

    
    public String getTaxiCompanyName(){
        return driverInfo.getTaxiCompanyName();
    }

    
    public String getImageURL(){
        return driverInfo.getImageURL();
    }

    
    public Boolean isELPaymentSupported(){
        return driverInfo.getIsELPaymentSupported();
    }

    
    public String getFavCounters(){
        FavouriteDriverStatus favouriteBlacklistCounts = driverInfo.getFavouriteBlacklistCounts();
        if (favouriteBlacklistCounts == null){
            // With no counts bean, concatenating null gives the text "null".
            return favouriteBlacklistCounts + "";
        }
        else{
            return "(fav: " +  favouriteBlacklistCounts.getFavouriteCount() + ", black: " +  favouriteBlacklistCounts.getBlacklistCount() + ")";

        }
    }


    /**
     * @return total fav count
     */
    public int getFavouriteCount(){
        return favouriteCount;
    }

    /**
     * @return total blacklist count
     */
    public int getBlacklistCount(){
        return blacklistCount;
    }


    /**
     * Installs the fav/black counters, e.g. as received with a DriverInfoBean.
     *
     * @param favouriteCount
     * @param blacklistCount
     */
    public void installFavouriteBlacklistCounts(int favouriteCount, int blacklistCount){
        // Replaces the counters read by getFavouriteCount and getBlacklistCount and used as the
        // base for the next status change.
        this.favouriteCount = favouriteCount;
        this.blacklistCount = blacklistCount;
    }


    /**
     * @return 503 for "BLACKLIST", 502 for "FAVOURITE", 501 otherwise
     */
    public static int convertToDriverBelovedStatus(String favouriteStatus){
        // Case-sensitive match; a null argument is accepted because the literal is the receiver
        // and simply falls through to the none constant.
        if ("BLACKLIST".equals(favouriteStatus)){
            return ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST;
        }
        if ("FAVOURITE".equals(favouriteStatus)){
            return ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE;
        }

        return ServiceConstantsCore.CONST_BELOVED_STATUS_NONE;
    }

    @Override
    public String toString() {
        return "LocalDriverInfo [" + driverInfo + "] / [" + effectiveBelovedStatus + "]";
    }

    //**********************
    //*       Fields       *
    //**********************

    private int effectiveBelovedStatus;
    /**
     * Set in the constructor from the bean's counts, or 0 when they are absent, then moved by
     * status changes.
     */
    private int favouriteCount;
    private int blacklistCount;
}
