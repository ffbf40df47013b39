/*
 * Describes one geocoding result: coordinates resolved to an address, or a name resolved to
 * coordinates, plus status, timing, result counts and debug text. Status codes are negative for
 * errors and cancellation, zero before a resolve starts, and positive while in progress or done.
 * getAllResults lets one bean stand for a whole set of results.
 */
package com.garnovan.core.lib;

public interface LocAddressBean {
	/**
	 * Negative error statuses are grouped by tens. The -2x codes are service and response
	 * failures, -3x are I/O failures, -39 is a disabled channel, -4x are other errors, and -101 is
	 * cancellation.
	 */
	public static final int RESOLVE_STATUS_NOT_STARTED = 0;
	
	public static final int RESOLVE_STATUS_ERROR_SERVICE_NOT_AVAILABLE = -21;
	
	public static final int RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT = -22;
	public static final int RESOLVE_STATUS_ERROR_UNABLE_TO_PARSE_RESPONSE = -23;
	public static final int RESOLVE_STATUS_ERROR_TIMED_OUT_WAITING_FOR_RESPONSE = -24;
	
	public static final int RESOLVE_STATUS_ERROR_IO = -31;
	public static final int RESOLVE_STATUS_ERROR_IO_JSON = -32;
	public static final int RESOLVE_STATUS_ERROR_IO_SERVICE_EX = -33;
	
	public static final int RESOLVE_STATUS_ERROR_CHANNEL_TEMPORARY_DISABLED = -39; 
	
	public static final int RESOLVE_STATUS_ERROR_OTHER1 = -41;
	public static final int RESOLVE_STATUS_ERROR_OTHER2 = -42;
	public static final int RESOLVE_STATUS_ERROR_OTHER3 = -43;
	public static final int RESOLVE_STATUS_ERROR_OTHER4 = -44;
	
	public static final int RESOLVE_STATUS_CANCELED = -101;
	
	/**
	 * Only these two statuses are positive, so a sign check separates finished or running resolves
	 * from errors.
	 */
	public static final int RESOLVE_STATUS_IN_PROGRESS = 11;
	public static final int RESOLVE_STATUS_DONE = 12;
	
	
	
	/**
	 * Direction of the resolve; isResolveLocToAddress tests for the first value.
	 */
	public static final int RESOLVE_TYPE_LOC_TO_ADDRESS = 1;
	public static final int RESOLVE_TYPE_ADDRESS_TO_LOC = 2;
	public static final int RESOLVE_TYPE_SAVED = 3;
	
	public abstract boolean areCoordinatesValid();
	
	public abstract String getProcessedResolvedAddress();
	public abstract int getResolveStatus();
	public abstract int getResolveType();
	public abstract boolean isResolveLocToAddress();
	public abstract String getLocationName();
	public abstract double getLongitude();
	public abstract double getLatitude();
	
	public abstract Object getExternalData();  // Object of any other data required.
	public abstract void setExternalData(Object o);
	public abstract String getAddressNickName();
	
	public abstract long getCreateTime();
	public abstract long getResolveEndTime();
	
	public abstract int getNumberOfResults();
	public abstract int getNumberOfResults2();
	public abstract String getDebugInfo();
	public abstract String getDebugString();
	public abstract String getDebugStringNoDashes();
	
    /**
     * Returns the beans that make up this result; a single-result implementation can return an
     * array holding only itself.
     */
    public LocAddressBean[] getAllResults();
    public boolean isDuplicate();
    
    public int getLocAddressSource();
    public boolean isNonGeneralPoi();
    public int getRestrictionMaxResults();
	
}
