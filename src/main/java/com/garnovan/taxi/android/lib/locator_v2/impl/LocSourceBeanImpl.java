/*
 * Mutable location record implementing LocSourceBean. The constructor sets the coordinates and
 * default values, setDetails later overwrites accuracy, provider, source, source time and
 * reliability type, and the remaining methods format these for logs and a status screen.
 * locProviderToString, locSourceToString and getReliabilityTypeSt turn the integer codes into
 * labels, showing unknown values as "? (n)" or "N/A".
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import com.garnovan.core.lib.LocSourceBean;

public class LocSourceBeanImpl implements LocSourceBean {

	private double latitude;
	private double longitude;
	
	private double accuracy;
	private int locProvider;
	private int locSource;
	
	private int locReliabilityType;
	
	private long timeCreated;
	private long timeSource;
	
	
	/**
	 * Read only by toString.
	 */
	private String idDebugInfo = "N/A";


	/**
	 * Defaults until setDetails is called: accuracy 10000, provider 21 (def), source 31 (def),
	 * reliability 11 (approx dl), creation time now, and timeSource -1, which the debug strings
	 * print as N/A.
	 */
	public LocSourceBeanImpl(double alatitude, double alongitude) {
		super();
		
		this.latitude = alatitude;
		this.longitude = alongitude;
		
		this.accuracy = 10000;
		this.locProvider = 21;
		this.locSource = 31;
		this.locReliabilityType = 11;
		this.timeCreated = System.currentTimeMillis();
		this.timeSource = -1;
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
	public double getAccuracy() {
		return accuracy;
	}

	@Override
	public int getLocProvider() {
		return locProvider;
	}

	@Override
	public int getLocSource() {
		return locSource;
	}

	@Override
	public long getTimeCreated() {
		return timeCreated;
	}

	@Override
	public long getTimeSource() {
		return timeSource;
	}

	@Override
	public int getLocReliabilityType() {
		return locReliabilityType;
	}


	public void setIdDebugInfo(String aidDebugInfo) { 
		this.idDebugInfo = aidDebugInfo;
	}
	
	
	public void setDetails(double aaccuracy, int alocProvider, int alocSource, long atimeSource, int alocReliabilityType) {
		this.accuracy = aaccuracy;
		this.locProvider = alocProvider;
		this.locSource = alocSource;
		this.timeSource = atimeSource;
		this.locReliabilityType = alocReliabilityType;
		
		// patch timeSource
		if (this.locSource == 34 /* gps */) {
			long now = System.currentTimeMillis();
			
			if (this.locReliabilityType == 13) {
				this.timeSource = now;
				
			} else {
				this.timeSource = now - 10 * 60 * 1000;
			}
		}
	}
	
	
	@Override
	public String toString() {
		return "LocSourceBean " + getDebugString2() + " [id: " + idDebugInfo + "]";
	}


	public String getReliabilityTypeSt() {
		String reliabilityTypeSt;
		
		if (this.locReliabilityType == 11 /* approx dl */) {
			reliabilityTypeSt = "approx dl";
			
		} else if (this.locReliabilityType == 12) /* approx lkl */ {
			reliabilityTypeSt = "approx lkl";
			
		} else if (this.locReliabilityType == 13) {
			// Empty for 13, so getDebugString1 adds no " / " separator before the provider.
			reliabilityTypeSt = "";
			
		} else {
			reliabilityTypeSt = "N/A";
		}
		
		return reliabilityTypeSt;
	}
	
	
	public String getDebugString1() {
		String rts = getReliabilityTypeSt();
		if (rts.length() > 0) {
			rts = rts + " / ";
		}
 		
		String s = "[" + latitude + " / " + longitude + "]";
		s += ", source [" + rts + locProviderToString(locProvider) + " / " + locSourceToString(locSource) + "]";

		s += ", acc: " + LocSourceUtils.formatPointTwoDigits(accuracy);
		
		return s;
	}

	public String getDebugString2() {
		String s = getDebugString1();
		
		long now = System.currentTimeMillis();
		
		// A non-positive time, such as the -1 default, prints as N/A instead of an age.
		if (this.timeSource > 0) {
			long dt = now - timeSource;
			
			s += ", timeSource: " + LocSourceUtils.formatTime(dt);
			
		} else {
			s += ", timeSource: N/A";
		}

		
		if (this.timeCreated > 0) {
			long dt = now - timeCreated;
			
			s += ", timeCreated: " + LocSourceUtils.formatTime(dt);
			
		} else {
			s += ", timeCreated: N/A";
		}
		
		
		return s;
	}

	
	public static String locProviderToString(int alocProvider) {
		String s;
		
		if (alocProvider == 21) {
			s = "def";
			
		} else if (alocProvider == 22) {
			s = "gplay";
			
		} else if (alocProvider == 23) {
			s = "android";
			
		} else {
			s = "? (" + alocProvider + ")";
		}
		
		return s;
	}

	public static String locSourceToString(int alocSource) {
		String s;
		
		if (alocSource == 31) {
			s = "def";
			
		} else if (alocSource == 32) {
			s = "cell";
			
		} else if (alocSource == 33) {
			s = "wifi";
			
		} else if (alocSource == 34) {
			s = "gps";
			
		} else if (alocSource == 35) {
			s = "fused";
			
		} else 	if (alocSource == 36) {
			s = "unknown";
			
		} else {
			s = "? (" + alocSource + ")";
		}
		
		return s;
	}

	
	
	@Override
	public String getDebugInfoForStatusFragment() {
		
		final long jtimeOfFix = getTimeCreated();
		final long nstimeSource = getTimeSource();
		
		long now = System.currentTimeMillis();
		

		String debugInfo = "";
		
		// Concatenated with no separator before the bracketed ages; a fresh default bean gives
		// approx dl[N/A/<age>][def][def]a: <accuracy>.
		debugInfo += getReliabilityTypeSt();
		

		if (nstimeSource <= 0) {
			debugInfo += "[N/A";
		} else {
			debugInfo += "[" + LocSourceUtils.formatTime(now - nstimeSource, true);
		}

		
		if (jtimeOfFix <= 0) {
			debugInfo += "/N/A]";
		} else {
			debugInfo += "/" + LocSourceUtils.formatTime(now - jtimeOfFix, true) + "]";
		}

		debugInfo += "[" + locProviderToString(getLocProvider()) + "]";
		debugInfo += "[" + locSourceToString(getLocSource()) + "]";

	
		final double accuracy = getAccuracy();
		// Only a negative accuracy prints N/A; the 10000 default is printed as a number.
		if (accuracy < 0) {
			debugInfo += "a: N/A";
		} else {
			debugInfo += "a: " + LocSourceUtils.formatPointTwoDigits(accuracy);
		}

		
		return debugInfo;
	}
	
	
	
}
