/*
 * Holds one trip's record as a mutable bean: where the trip started and ended, who drove, how it
 * was paid and rated, and when it was created. Values come in through the 22-argument constructor
 * or one setter at a time. They go out only through the getters and toString. No method computes
 * or checks anything, so each field is whatever the caller last stored, or null if it was never
 * set.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;

public class TripHistoryBean {

	/**
	 * The date and time are kept as free text. The numeric creation stamp is a separate field,
	 * stamp_create_at_gmt, and nothing keeps the two in step.
	 */
	private String dateTime;
	private String startZone;
	private String destZone;

	private String startAddress;
	private String destAddress;
	
	/**
	 * These are the endpoint locations, separate from the text addresses above. The full
	 * constructor does not take them, so they stay null unless setLocationStart and setLocationEnd
	 * are called.
	 */
	private LocationBean locationStart;
	private LocationBean locationEnd;

	private String driverName;
	private String driverAlias;
	private String orderID;
	/**
	 * Distance and duration are held as text here. The numeric tripDistanceInMeters and
	 * tripDuraionInSec below are independent fields, so updating one form leaves the other
	 * unchanged.
	 */
	private String tripDistance;
	private String tripDuration;
	/**
	 * Price is text, while tripCost, the payment amounts and totalPaid are Long. Nothing here
	 * converts between them or checks that the amounts add up.
	 */
	private String price;
	private String paymentType;
	private String carNumber;
	/**
	 * This is the rating passed to the constructor. realOrderRating is a separate field that only
	 * its setter assigns.
	 */
	private Double rating;
	private String taxiCompanyName;
	private Long tripCost;
	
	/**
	 * The payment is split into internalPaymentAmount and secondMethodAmount, the latter paid by
	 * secondaryPaymentType. All three are stored exactly as given, null included.
	 */
	private Long internalPaymentAmount;
	private Long secondMethodAmount;
	private String secondaryPaymentType;

	/**
	 * The driver details and the card transaction are object references set only through setters.
	 * Their getters return the same instances, so changes a caller makes to them show up in this
	 * bean.
	 */
	private DriverInfoBean driverInfoBean;
	private String orderStatus;

	private Long stamp_create_at_gmt;
	
	private TransactionBean cardPaymentTransactionDetail; 
	
	private Integer tripDistanceInMeters;
	private Integer tripDuraionInSec;
	
	private Double realOrderRating;
	
	private Long totalPaid;
	
	
	/**
	 * Leaves every field null; fields are then filled through the setters.
	 */
	public TripHistoryBean() {

	}

	/**
	 * Fills the text, payment, status and timestamp fields in one call. Many parameters are
	 * adjacent Strings or Longs, so swapped arguments still compile. For example, orderStatus
	 * comes right after secondaryPaymentType, and stamp_create_at_gmt comes just before totalPaid
	 * rather than next to dateTime. The locations, driverInfoBean, cardPaymentTransactionDetail,
	 * the numeric distance and duration, and realOrderRating are not parameters, so they start
	 * null.
	 */
	public TripHistoryBean(String dateTime, String startZone, String destZone, String startAddress, String destAddress,
			String driverName, String driverAlias, String orderID, String tripDistance, String tripDuration,
			String price, String paymentType, String carNumber, Double rating, String taxiCompanyName, Long tripCost,
			Long internalPaymentAmount, Long secondMethodAmount, String secondaryPaymentType, String orderStatus,
			Long stamp_create_at_gmt, Long totalPaid) {
		super();
		this.dateTime = dateTime;
		this.startZone = startZone;
		this.destZone = destZone;
		this.startAddress = startAddress;
		this.destAddress = destAddress;
		this.driverName = driverName;
		this.driverAlias = driverAlias;
		this.orderID = orderID;
		this.tripDistance = tripDistance;
		this.tripDuration = tripDuration;
		this.price = price;
		this.paymentType = paymentType;
		this.carNumber = carNumber;
		this.rating = rating;
		this.taxiCompanyName = taxiCompanyName;
		this.tripCost = tripCost;

		this.internalPaymentAmount = internalPaymentAmount;
		this.secondMethodAmount = secondMethodAmount;
		this.secondaryPaymentType = secondaryPaymentType;

		this.orderStatus = orderStatus;

		this.stamp_create_at_gmt = stamp_create_at_gmt;
		
		this.totalPaid = totalPaid;

	}

	public String getCarNumber() {
		return carNumber;
	}

	public TransactionBean getCardPaymentTransactionDetail() {
		return cardPaymentTransactionDetail;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDestAddress() {
		return destAddress;
	}

	public String getDestZone() {
		return destZone;
	}

	public String getDriverAlias() {
		return driverAlias;
	}

	public DriverInfoBean getDriverInfoBean() {
		return driverInfoBean;
	}

	public String getDriverName() {
		return driverName;
	}

	/**
	 * @return the internalPaymentAmount
	 */
	public Long getInternalPaymentAmount() {
		return internalPaymentAmount;
	}
	
	/**
	 * @return the locationEnd
	 */
	public LocationBean getLocationEnd() {
		return locationEnd;
	}
	
	/**
	 * @return the locationStart
	 */
	public LocationBean getLocationStart() {
		return locationStart;
	}
	
	public String getOrderID() {
		return orderID;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getPrice() {
		return price;
	}
	
	public Double getRating() {
		return rating;
	}
	
	/**
	 * Returns null unless setRealOrderRating was called, since the constructor never assigns this
	 * field.
	 */
	public Double getRealOrderRating() {
		return realOrderRating;
	}

	/**
	 * @return the secondMethodAmount
	 */
	public Long getSecondMethodAmount() {
		return secondMethodAmount;
	}

	/**
	 * @return the secondaryPaymentType
	 */
	public String getSecondaryPaymentType() {
		return secondaryPaymentType;
	}

	/**
	 * @return the stamp_create_at_gmt
	 */
	public Long getStamp_create_at_gmt() {
		return stamp_create_at_gmt;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getStartZone() {
		return startZone;
	}

	public String getTaxiCompanyName() {
		return taxiCompanyName;
	}
	
	public Long getTotalPaid() {
		return totalPaid;
	}
	
	public Long getTripCost() {
		return tripCost;
	}
	
	public String getTripDistance() {
		return tripDistance;
	}
	
	/**
	 * Returns the numeric distance, which is null until setTripDistanceInMeters is called.
	 * getTripDistance returns the separate text form.
	 */
	public Integer getTripDistanceInMeters() {
		return tripDistanceInMeters;
	}

	public Integer getTripDuraionInSec() {
		return tripDuraionInSec;
	}
	
	public String getTripDuration() {
		return tripDuration;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	
	public void setCardPaymentTransactionDetail(TransactionBean cardPaymentTransactionDetail) {
		this.cardPaymentTransactionDetail = cardPaymentTransactionDetail;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}

	public void setDestZone(String destZone) {
		this.destZone = destZone;
	}

	public void setDriverAlias(String driverAlias) {
		this.driverAlias = driverAlias;
	}

	public void setDriverInfoBean(DriverInfoBean driverInfoBean) {
		this.driverInfoBean = driverInfoBean;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	
	/**
	 * @param internalPaymentAmount the internalPaymentAmount to set
	 */
	public void setInternalPaymentAmount(Long internalPaymentAmount) {
		this.internalPaymentAmount = internalPaymentAmount;
	}
	
	/**
	 * @param locationEnd the locationEnd to set
	 */
	public void setLocationEnd(LocationBean locationEnd) {
		this.locationEnd = locationEnd;
	}
	
	/**
	 * @param locationStart the locationStart to set
	 */
	public void setLocationStart(LocationBean locationStart) {
		this.locationStart = locationStart;
	}
	
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public void setRating(Double rating) {
		this.rating = rating;
	}
	
	public void setRealOrderRating(Double realOrderRating) {
		this.realOrderRating = realOrderRating;
	}
	
	/**
	 * @param secondMethodAmount the secondMethodAmount to set
	 */
	public void setSecondMethodAmount(Long secondMethodAmount) {
		this.secondMethodAmount = secondMethodAmount;
	}
	
	/**
	 * @param secondaryPaymentType the secondaryPaymentType to set
	 */
	public void setSecondaryPaymentType(String secondaryPaymentType) {
		this.secondaryPaymentType = secondaryPaymentType;
	}
	
	/**
	 * @param stamp_create_at_gmt the stamp_create_at_gmt to set
	 */
	public void setStamp_create_at_gmt(Long stamp_create_at_gmt) {
		this.stamp_create_at_gmt = stamp_create_at_gmt;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public void setStartZone(String startZone) {
		this.startZone = startZone;
	}

	public void setTaxiCompanyName(String taxiCompanyName) {
		this.taxiCompanyName = taxiCompanyName;
	}

	public void setTotalPaid(Long totalPaid) {
		this.totalPaid = totalPaid;
	}
	
	public void setTripCost(Long tripCost) {
		this.tripCost = tripCost;
	}

	public void setTripDistance(String tripDistance) {
		this.tripDistance = tripDistance;
	}
	
	public void setTripDistanceInMeters(Integer tripDistanceInMeters) {
		this.tripDistanceInMeters = tripDistanceInMeters;
	}
	
	public void setTripDuraionInSec(Integer tripDuraionInSec) {
		this.tripDuraionInSec = tripDuraionInSec;
	}

	public void setTripDuration(String tripDuration) {
		this.tripDuration = tripDuration;
	}

	/**
	 * Lists most fields by name but leaves out stamp_create_at_gmt, cardPaymentTransactionDetail,
	 * tripDistanceInMeters, tripDuraionInSec, realOrderRating and totalPaid. A field shows up in
	 * the output only if it is appended to this concatenation. Nested beans print through their
	 * own toString, and null fields print as "null".
	 */
	@Override
	public String toString() {
		return "TripHistoryBean [dateTime=" + dateTime + ", startZone=" + startZone + ", destZone=" + destZone
				+ ", startAddress=" + startAddress + ", destAddress=" + destAddress + ", locationStart=" + locationStart
				+ ", locationEnd=" + locationEnd + ", driverName=" + driverName + ", driverAlias=" + driverAlias
				+ ", orderID=" + orderID + ", tripDistance=" + tripDistance + ", tripDuration=" + tripDuration
				+ ", price=" + price + ", paymentType=" + paymentType + ", carNumber=" + carNumber + ", rating="
				+ rating + ", taxiCompanyName=" + taxiCompanyName + ", tripCost=" + tripCost
				+ ", internalPaymentAmount=" + internalPaymentAmount + ", secondMethodAmount=" + secondMethodAmount
				+ ", secondaryPaymentType=" + secondaryPaymentType + ", driverInfoBean=" + driverInfoBean
				+ ", orderStatus=" + orderStatus + "]";
	}

}
