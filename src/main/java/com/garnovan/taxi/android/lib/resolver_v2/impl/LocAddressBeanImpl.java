/*
 * Holds one geocoding request and its outcome. A ResolveLocAddressRequest with valid coordinates
 * makes it a location-to-address lookup; any other request makes it address-to-location. Resolve
 * helpers fill a fresh instance through the setters, and copyResolvedInfo moves a finished outcome
 * into the caller's instance. mergeAllAddresses then gathers the helpers' result lists into one
 * array, sorted by distance and marked for duplicates. Each setter that records an outcome also
 * stamps resolveEndTime, so its gap to createTime measures the resolve.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocAddressBeanImpl implements LocAddressBean {
    private Object externalData;

    private int resolveType;

    private boolean areCoordinatesValid;

    private double latitude, longitude;
    private String locationName;
    private String addressNickName;

    /**
     * Written only by setResolvedAddressInfo and returned by getProcessedResolvedAddress; it is
     * also the text the duplicate check compares.
     */
    private String shortResolvedHumanAddress; 
    private String humanAddress; 

    /**
     * Starts at 0 and is replaced only through setResolveStatus; the Google helper treats negative
     * values as failures worth retrying.
     */
    private int resolveStatus = 0;

    private long createTime;

    private long resolveEndTime; 

    /**
     * The Android helper passes this as the maximum number of geocoder results.
     */
    private int restrictionMaxResults = 30;
    
    private int numberOfResults; 
    /**
     * Reported total for the merged list; mergeAllAddresses overwrites it with the sum over all
     * helpers.
     */
    private int numberOfResults2; 
    
    private String debugInfo;

    private int locAddressSource; 
    
    /**
     * Stays null until mergeAllAddresses runs, so getAllResults returns null before that.
     */
    private LocAddressBean[] allResults; 
    
    /**
     * Per-helper result list that mergeAllAddresses reads from each helper bean; the Solr and
     * Google helpers pass it on by assigning the reference.
     */
    List<LocAddressBean> allResultsTempList = new ArrayList<LocAddressBean>();

    public final ResolveLocAddressRequest lar;

    public final int searchAreaServiceID; 

    public final LocSourceBean deviceLsb;  
    
    /**
     * Uses the request's own area service ID as the search area.
     */
    public LocAddressBeanImpl(ResolveLocAddressRequest radr) {
        this(radr, radr.areaServiceID);
    }

    public LocAddressBeanImpl(ResolveLocAddressRequest radr, int searchAreaServiceID) {
        this.lar = radr;
        this.searchAreaServiceID = searchAreaServiceID;
        this.deviceLsb = this.lar.getDeviceLsb();
        // Valid request coordinates make this a location-to-address lookup and mark the
        // coordinates valid from the start.
        if (this.lar.areCoordinatesValid) {
            this.latitude = this.lar.latitude;
            this.longitude = this.lar.longitude;
            this.areCoordinatesValid = true;
            this.resolveType = RESOLVE_TYPE_LOC_TO_ADDRESS;
        } else {
            // For an address lookup the device position, when known, seeds the coordinates, but
            // areCoordinatesValid stays false until setResolvedLocInfo runs.
            if (radr.deviceLsb != null) {
                this.latitude = radr.deviceLsb.getLatitude();
                this.longitude = radr.deviceLsb.getLongitude();
            }
            this.locationName = radr.locationName;
            this.resolveType = RESOLVE_TYPE_ADDRESS_TO_LOC;
        }
        this.createTime = System.currentTimeMillis();
    }
    
    /**
     * Builds a fresh, unresolved bean for the same request and search area; none of other's
     * resolved data, status or results is carried over, which gives helpers a clean working copy.
     */
    public LocAddressBeanImpl(LocAddressBeanImpl other) {
        this(other.lar, other.searchAreaServiceID);
    }

    @Override
    public Object getExternalData() {
        return this.externalData;
    }

    @Override
    public void setExternalData(Object externalData) {
        this.externalData = externalData;
    }

    
    
    @Override
    public int getResolveType() {
        return this.resolveType;
    }

    @Override
    public boolean isResolveLocToAddress() {
        return (this.resolveType == RESOLVE_TYPE_LOC_TO_ADDRESS);
    }
    
    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public long getResolveEndTime() {
        return this.resolveEndTime;
    }

    @Override
    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public double getLatitude() {
        return this.latitude;
    }

    @Override
    public String getLocationName() {
        return this.locationName;
    }

    @Override
    public String getAddressNickName() {
        return this.addressNickName;
    }

    @Override
    public boolean areCoordinatesValid() {
        return this.areCoordinatesValid;
    }
    
    @Override
    public int getRestrictionMaxResults() {
        return this.restrictionMaxResults;
    }

    public void setRestrictionMaxResults(int restrictionMaxResults) {
        this.restrictionMaxResults = restrictionMaxResults;
    }

    @Override
    public String getProcessedResolvedAddress() {
        return this.shortResolvedHumanAddress;
    }

    /**
     * Any status change, including an error, counts as the end of the resolve.
     */
    public void setResolveStatus(int resolveStatus) {
        this.resolveStatus = resolveStatus;
        this.resolveEndTime = System.currentTimeMillis();
    }

    @Override
    public int getResolveStatus() {
        return this.resolveStatus;
    }

    public void setNumberOfResults(int numberOfResults, int numberOfResults2) {
        this.numberOfResults = numberOfResults;
        this.numberOfResults2 = numberOfResults2;
    }

    @Override
    public int getNumberOfResults() {
        return this.numberOfResults;
    }

    @Override
    public int getNumberOfResults2() {
        return this.numberOfResults2;
    }

    public void setResolvedAddressInfo(String shortResolvedHumanAddress, String humanAddress) {
        this.shortResolvedHumanAddress = shortResolvedHumanAddress;
        this.humanAddress = humanAddress;
        this.resolveEndTime = System.currentTimeMillis();
    }

    public void setResolvedLocInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.areCoordinatesValid = true;
        this.resolveEndTime = System.currentTimeMillis();
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    @Override
    public String getDebugInfo() {
        return this.debugInfo;
    }

    /**
     * Addresses, result counts and, for address-to-location, the found coordinates are copied only
     * when other finished with RESOLVE_STATUS_DONE. The status itself is always copied, so a
     * failed helper leaves this bean with its error code and its earlier data.
     */
    public void copyResolvedInfo(LocAddressBeanImpl other) {
        if (other.resolveStatus == RESOLVE_STATUS_DONE) {
            if (this.resolveType == RESOLVE_TYPE_LOC_TO_ADDRESS) {
                this.setResolvedAddressInfo(other.shortResolvedHumanAddress, other.humanAddress);
            } else {
                this.setResolvedAddressInfo(other.shortResolvedHumanAddress, other.humanAddress);
                this.setResolvedLocInfo(other.latitude, other.longitude);
            }
            this.setNumberOfResults(other.numberOfResults, other.numberOfResults2);
        }
        this.setResolveStatus(other.resolveStatus);
    }

    /**
     * Collects the result lists of helpers whose status is DONE, sorts them nearest first and
     * flags duplicates. numberOfResults2 becomes the sum over every helper, including helpers
     * whose lists were skipped: helpers reporting 3 and 5, with only the first DONE, give 8, while
     * the array holds only the first helper's entries. Every merged entry must implement
     * LocAddressBeanFixed, or the casts throw ClassCastException.
     */
    public void mergeAllAddresses(List<LocAddressBeanImpl> supportingresolvers) {
        List<LocAddressBean> mergedresults = new ArrayList<LocAddressBean>();

        int allResultsSize = 0;
        for (int i = 0; i < supportingresolvers.size(); i++) {
            LocAddressBeanImpl helperlab = supportingresolvers.get(i);
            allResultsSize += helperlab.numberOfResults2;
            if (helperlab.resolveStatus == RESOLVE_STATUS_DONE) {
                for (int j = 0; j < helperlab.allResultsTempList.size(); j++) {
                    mergedresults.add(helperlab.allResultsTempList.get(j));
                }
            }
        }
        
        // Distance is measured from the device position, falling back to this bean's coordinates;
        // Collections.sort is stable, so entries at equal distance keep their helper order.
        Collections.sort(mergedresults, new ComparatorByDistanceFromDeviceLsb(this.deviceLsb, this));

        this.allResults = mergedresults.toArray(new LocAddressBean[0]);
        
        // A result is a duplicate when a closer result has the same address within 10 meters
        for (int i = (this.allResults.length - 1); i >= 1; i--) {
            boolean isDuplicate = false;
            LocAddressBean lab1 = this.allResults[i];
            for (int j = (i - 1); j >= 0; j--) {
                LocAddressBean lab2 = this.allResults[j]; 
                float dist = CommonResolveUtil.distanceBetween(lab1.getLatitude(), lab1.getLongitude(), lab2.getLatitude(), lab2.getLongitude() );
                String name1 = lab1.getProcessedResolvedAddress();
                String name2 = lab2.getProcessedResolvedAddress();
                // The flag is rewritten on each comparison, so it ends true only when the inner
                // loop stops on a match.
                isDuplicate = ((dist < 10.0F) && name1.equals(name2)); 
                ((LocAddressBeanFixed) lab1).setIsDuplicate(isDuplicate);
                if (isDuplicate) {
                    break;
                }
            }
        }

        // The outer loop never reaches index 0, so the nearest entry is set to non-duplicate here
        // explicitly, clearing any flag it carried before.
        if (this.allResults.length > 0) {
            LocAddressBeanFixed lab1 = (LocAddressBeanFixed) this.allResults[0];
            lab1.setIsDuplicate(false);
        }
        
        this.numberOfResults2 = allResultsSize;
    }

    @Override
    public String getDebugString() {
        // Tags the direction as "la" for location-to-address and "al" otherwise, followed by
        // counts, coordinates and both address forms.
        return "["+(this.resolveType == RESOLVE_TYPE_LOC_TO_ADDRESS?"la":"al") + "] "
                + "["+this.numberOfResults + "/" + this.numberOfResults2 + "] "
                + "[" + this.latitude + " / " + this.longitude + "] "
                + "["+this.shortResolvedHumanAddress + "] "
                + "["+this.humanAddress+"]";
    }
    
    @Override
    public String getDebugStringNoDashes() {
        // Same content as getDebugString without the direction tag.
        return "["+this.numberOfResults + "/" + this.numberOfResults2 + "] "
                + "[" + this.latitude + " / " + this.longitude + "] "
                + "["+this.shortResolvedHumanAddress + "] "
                + "["+this.humanAddress+"]";
    }

    @Override
    public String toString() {
        // Shows the coordinates for location-to-address and the searched name otherwise.
        return "LocAddressBeanImpl " + 
            (this.resolveType == RESOLVE_TYPE_LOC_TO_ADDRESS? "[for: " + this.latitude + " / " + this.longitude + "]" : "[for: " + this.locationName + "]") +
           " [resolveStatus: " + this.resolveStatus + "]" 
           ;
    }

    /**
     * Orders beans by ascending CommonResolveUtil.distanceBetween from a fixed base point.
     */
    private static class ComparatorByDistanceFromDeviceLsb implements Comparator<LocAddressBean> {
        private final double baseLatitude;
        private final double baseLongitude;

        /**
         * The base point is the device position when known, else the merging bean's own
         * coordinates.
         */
        private ComparatorByDistanceFromDeviceLsb(LocSourceBean deviceLsb, LocAddressBeanImpl lab) {
            if (deviceLsb != null) {
                this.baseLatitude = deviceLsb.getLatitude();
                this.baseLongitude = deviceLsb.getLongitude();
            } else {
                this.baseLatitude = lab.getLatitude();
                this.baseLongitude = lab.getLongitude();
            }
        }

        @Override
        public int compare(LocAddressBean lab1, LocAddressBean lab2) {
            float dist1 = CommonResolveUtil.distanceBetween(this.baseLatitude, this.baseLongitude, lab1.getLatitude(), lab1.getLongitude() );
            float dist2 = CommonResolveUtil.distanceBetween(this.baseLatitude, this.baseLongitude, lab2.getLatitude(), lab2.getLongitude() );
            // Uses explicit comparisons rather than subtraction, returning 0 for equal distances.
            if (dist1 < dist2) {
                return -1;
            } else if (dist1 > dist2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public LocAddressBean[] getAllResults() {
        return allResults;
    }

    @Override
    public int getLocAddressSource() {
        return this.locAddressSource;
    }

    @Override
    public boolean isNonGeneralPoi() {
        // The aggregate bean never reports itself as a non-general POI.
        return false;
    }

    @Override
    public boolean isDuplicate() {
        // The aggregate bean never reports itself as a duplicate; mergeAllAddresses sets duplicate
        // flags on the merged entries instead.
        return false;
    }

    
}
