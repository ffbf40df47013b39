/*
 * Holds five distance-band values as strings, one per band named by its field. The class does no
 * arithmetic on them, so callers do all formatting and parsing.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class DistancesPieChartBean {

	/**
	 * Every band starts null, and toString prints all five in order from the lowest band to the
	 * highest.
	 */
	private String to3;
	private String from3to6;
	private String from6to10;
	private String from10to15;
	private String above15;
	
	public String getAbove15() {
		return above15;
	}

	public String getFrom10to15() {
		return from10to15;
	}

	public String getFrom3to6() {
		return from3to6;
	}

	public String getFrom6to10() {
		return from6to10;
	}

	public String getTo3() {
		return to3;
	}

	public void setAbove15(String above15) {
		this.above15 = above15;
	}

	public void setFrom10to15(String from10to15) {
		this.from10to15 = from10to15;
	}

	public void setFrom3to6(String from3to6) {
		this.from3to6 = from3to6;
	}

	public void setFrom6to10(String from6to10) {
		this.from6to10 = from6to10;
	}

	public void setTo3(String to3) {
		this.to3 = to3;
	}
	
	@Override
	public String toString() {
		return "DistancesPieChartBean [to3=" + to3 + ", from3to6=" + from3to6+ ", from6to10="+ from6to10+ ", from10to15="+ from10to15+ ", above15="+ above15 + "]";
	}

}
