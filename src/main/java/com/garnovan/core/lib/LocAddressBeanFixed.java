/*
 * Holds an already known address for fixed coordinates as a finished resolve. Both constructors
 * leave it done, with one result, valid coordinates and create and end times taken at
 * construction. Beans sort with non-general POIs first, then by ascending
 * distanceToDeviceLocation, a public field the caller must fill before sorting. The nickname is
 * the external data's server POI name when external data is given, and an empty string otherwise.
 */
package com.garnovan.core.lib;

public class LocAddressBeanFixed implements LocAddressBean, Comparable<LocAddressBeanFixed> {

	private int resolveStatus = LocAddressBean.RESOLVE_STATUS_NOT_STARTED;
	private String locationName;
	private String addressNickName;
	private int resolveType;
	private double longitude;
	private double latitude;
    private String shortResolvedHumanAddress;
    private String humanAddress;
    private Object externalData;
    private String debugInfo;    
	private long createTime;
	private long resolveEndTime;
	private int numberOfResults;
	private int numberOfResults2;
	
	private int locAddressSource;
	private boolean isNonGeneralPoi;
	private boolean isDuplicate;
	
	
	
    /**
     * No constructor sets this, so it stays 0 until assigned, and two unassigned beans of the same
     * POI kind compare as equal.
     */
    public float distanceToDeviceLocation;  // used for ordering in compareTo
    
	private boolean areCoordinatesValid;
	
	/**
	 * Copies humanAddress into both the short and full address fields, so
	 * getProcessedResolvedAddress returns it unchanged; locationName stays null.
	 */
	public LocAddressBeanFixed(double lat, double lng, String humanAddress, ILocAddressBeanExternalData lgbExternalData){
		this.latitude = lat;
		this.longitude = lng;
		this.humanAddress = humanAddress;
		this.shortResolvedHumanAddress = humanAddress;
		this.externalData = lgbExternalData;
		this.addressNickName = lgbExternalData != null ? lgbExternalData.getServerPOIName() : "";
		areCoordinatesValid = true;
		
		resolveType = LocAddressBean.RESOLVE_TYPE_SAVED;
		this.createTime = System.currentTimeMillis();
		// This later assignment leaves resolveType as loc-to-address, so the debug string shows
		// "la" and toString prints coordinates.
		this.resolveType = LocAddressBean.RESOLVE_TYPE_LOC_TO_ADDRESS;
		this.numberOfResults = 1;
		this.numberOfResults2 = 1;
		this.resolveStatus = LocAddressBean.RESOLVE_STATUS_DONE;
		// The clock is read separately from createTime, so the two times can differ by a few
		// milliseconds.
		this.resolveEndTime = System.currentTimeMillis();
	}
	
	/**
	 * Passes null external data, so the nickname is the empty string, then records the POI kind
	 * used by compareTo and the source type returned by getLocAddressSource.
	 */
	public LocAddressBeanFixed(double lat, double lng, String humanAddress, boolean isNonGeneralPoi, int sourceType){
		this(lat, lng, humanAddress, null);
		this.isNonGeneralPoi = isNonGeneralPoi;
		this.locAddressSource = sourceType;
	}
	
	
	@Override
	public Object getExternalData() {
		return externalData;
	}

	@Override
	public void setExternalData(Object externalData) {
		this.externalData = externalData;
	}

    @Override
	public int getResolveType() {
		return resolveType;
	}

	@Override
	public boolean isResolveLocToAddress() {
		return (resolveType == LocAddressBean.RESOLVE_TYPE_LOC_TO_ADDRESS);
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}
	@Override
	public long getResolveEndTime() {
		return resolveEndTime;
	}



	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}


	@Override
	public String getLocationName() {
		return locationName;
	}

	@Override
	public String getAddressNickName() {
		return addressNickName;
	}

	@Override
	public boolean isNonGeneralPoi() {
		return this.isNonGeneralPoi;
	}
	
	@Override
	public boolean isDuplicate(){
		return isDuplicate;
	}
	
	public void setIsDuplicate(boolean duplicate){
		this.isDuplicate = duplicate;
	}
	
	@Override
	public boolean areCoordinatesValid() {
		return areCoordinatesValid;
	}
	

	@Override
	public String getProcessedResolvedAddress() {
		return shortResolvedHumanAddress;
	}

	@Override
	public int getResolveStatus() {
		return resolveStatus;
	}

	@Override
	public int getNumberOfResults() {
		return numberOfResults;
	}

	@Override
	public int getNumberOfResults2() {
		return numberOfResults2;
	}

	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}


	@Override
	public String getDebugInfo(){
		return debugInfo;
	}
	
	@Override
	public String getDebugString(){
		// The tag is "la" for loc-to-address and "al" otherwise; for example, 1/1 results at 10.5,
		// 20.25 with address X gives "[la] [1/1] [10.5 / 20.25] [X] [X]".
		return "[" + (resolveType == LocAddressBean.RESOLVE_TYPE_LOC_TO_ADDRESS ? "la" : "al") + "] " + 
				"[" + numberOfResults + "/" + numberOfResults2 + "] " +
				"[" + latitude + " / " + longitude + "] " + 
				"[" + shortResolvedHumanAddress + "] " + 
				"[" + humanAddress + "]";
	}

	@Override
	public String getDebugStringNoDashes(){
		return "[" + numberOfResults + "/" + numberOfResults2 + "] " +
				"[" + latitude + " / " + longitude + "] " + 
				"[" + shortResolvedHumanAddress + "] " + 
				"[" + humanAddress + "]";
	}
	
	@Override
	public String toString(){
		// Prints coordinates for loc-to-address, else locationName, which this class never sets,
		// so that branch would print "null".
		return "LocAddressBeanFixed " + (resolveType == LocAddressBean.RESOLVE_TYPE_LOC_TO_ADDRESS ? 
				"[for: " + latitude + " / " + longitude + "]" : 
					"[for: " + locationName + "]") + " " +
				"[resolveStatus: " + resolveStatus + "]";
	}

	@Override
	public int getLocAddressSource() {
		return locAddressSource;
	}

	@Override
	public int compareTo(LocAddressBeanFixed another) {
		// Non-general POIs come first, then ordering by distance to the device.
		if (this.isNonGeneralPoi && !another.isNonGeneralPoi){ 
			return -1;
		}
		if (!this.isNonGeneralPoi && another.isNonGeneralPoi){ 
			return 1;
		}

		// For example, distances 120.0 and 80.5 give 39.5, which returns 1, so the farther bean
		// sorts later. A NaN difference fails both tests and counts as a tie.
		float compareResult= this.distanceToDeviceLocation - another.distanceToDeviceLocation;
		if (compareResult < 0){
			return -1;
		}else if (compareResult > 0){
			return 1;
		}
		return 0;
	}

	@Override
	public LocAddressBean[] getAllResults() {
		// A fixed bean is its own single result, matching a restriction of 1 result.
		return new LocAddressBean[] {this};
	}

	@Override
	public int getRestrictionMaxResults() {
		return 1;
	}
	
}
