/*
 * Holds the result of a beloved-list request: the new driver status and, when lists were received,
 * favourite and blacklist arrays of LocalDriverInfo. The status-only constructor leaves both
 * arrays null. The full constructor converts each bean through the beloved-list factory and then
 * sorts each array by favourite status time.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;

import java.util.Arrays;
import java.util.Comparator;

public class LocalDriversBelovedLists {
    
    public final LocalDriverBelovedStatus newDriverStatus;

    
    public final LocalDriverInfo[] favouriteList;
    public final LocalDriverInfo[] blackList;


    
    public LocalDriversBelovedLists(LocalDriverBelovedStatus newDriverStatus){
        this.newDriverStatus = newDriverStatus;

        this.favouriteList = null; // make sure it's not usuable
        this.blackList = null;     // make sure it's not usable
    }


    
    public LocalDriversBelovedLists(LocalDriverBelovedStatus newDriverStatus, DriverInfoBean[] favouriteList, DriverInfoBean[] blackList){
        this.newDriverStatus = newDriverStatus;

        // Both bean arrays must be non-null, since convertToLocal reads their length; an empty
        // array gives an empty list.
        this.favouriteList = convertToLocal(favouriteList);
        this.blackList = convertToLocal(blackList);
        
        sortDriversArray(this.favouriteList);
        sortDriversArray(this.blackList);
    }

    
    private static LocalDriverInfo[] convertToLocal(DriverInfoBean[] driverbeanList){
        LocalDriverInfo[] localList = new LocalDriverInfo[driverbeanList.length];
        for (int i = 0, length = driverbeanList.length; i < length; i++) {
            // Uses the beloved-list factory, so each bean must carry a favourite bean with an
            // event time.
            localList[i] = LocalDriverInfo.extractDriverFromBelovedListsData(driverbeanList[i]);
        }

        return localList;
    }


    // newest favourite status first
    private static void sortDriversArray(LocalDriverInfo[] drivers){

        Arrays.sort(drivers, new Comparator<LocalDriverInfo>() {
                    @Override
                    public int compare(LocalDriverInfo lhs, LocalDriverInfo rhs) {
                        // Later times sort first: times 300, 100, 200 come out as 300, 200, 100;
                        // equal times compare as 0, and Arrays.sort on objects is stable, so such
                        // entries keep their input order.
                        if ((lhs.getFavouriteStatusTimeGMT() - rhs.getFavouriteStatusTimeGMT()) < 0){
                            return 1;
                        }
                        else if ((lhs.getFavouriteStatusTimeGMT() - rhs.getFavouriteStatusTimeGMT()) > 0){
                            return -1;
                        }
                        else{
                            return 0;
                        }
                    }
                }
        );
    }



}
