package com.garnovan.core.lib;

/**
 * A device location fix with its origin: reliability type, provider and source codes, accuracy
 * in meters, the time it was created and the time of the fix at its source (-1 if unknown).
 */
public interface LocSourceBean
{
	double getLatitude();

	double getLongitude();

	double getAccuracy();

	int getLocProvider();

	int getLocSource();

	int getLocReliabilityType();

	long getTimeCreated();

	long getTimeSource();

	String getDebugInfoForStatusFragment();
}
