/*
 * Summarises trips over a period as a trip count, a total distance, and an average and a total
 * price held as strings from CurrencyFormatter. Fields start at zero values, so a report built
 * with no data still shows 0.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.tools.CurrencyFormatter;

public class PeriodReportBean {
	private Long tripCount = 0l;
	private Double overallDistance = 0d;
	private String averageTripPrice="0";
	private String overallTripPrice="0";

	public PeriodReportBean(){}
	
	public PeriodReportBean(Long tripCount, Double tripDistance, Double tripPrice, String currency) {
		// A null argument leaves the matching zero default in place.
		if (tripCount != null) {
			this.tripCount = tripCount;
		}
		if (tripDistance != null) {
			this.overallDistance = tripDistance;
		}
		// tripPrice is the per-trip average. It is divided by 100, and for the total it is first
		// multiplied by the count, so tripPrice 1250.0 with 4 trips passes 12.5 and 50.0 to the
		// formatter.
		if(tripPrice!=null){
			this.averageTripPrice=CurrencyFormatter.convert(tripPrice/100, currency);
			// Reads this.tripCount rather than the argument, so a null count gives a total built
			// from 0; the count must be assigned above before this line runs.
			this.overallTripPrice=CurrencyFormatter.convert(tripPrice*this.tripCount/100, currency);
		}
	}

	public String getAverageTripPrice() {
		return averageTripPrice;
	}

	public Double getOverallDistance() {
		return overallDistance;
	}

	public String getOverallTripPrice() {
		return overallTripPrice;
	}

	public Long getTripCount() {
		return tripCount;
	}

	public void setAverageTripPrice(String averageTripPrice) {
		this.averageTripPrice = averageTripPrice;
	}

	public void setOverallDistance(Double overallDistance) {
		this.overallDistance = overallDistance;
	}

	public void setOverallTripPrice(String overallTripPrice) {
		this.overallTripPrice = overallTripPrice;
	}

	public void setTripCount(Long tripCount) {
		this.tripCount = tripCount;
	}

	@Override
	public String toString() {
		return "PeriodReportBean [tripCount=" + tripCount + ", overallDistance=" + overallDistance + ", averageTripPrice=" + averageTripPrice
				+ ", overallTripPrice=" + overallTripPrice + "]";
	}
	
	
}
