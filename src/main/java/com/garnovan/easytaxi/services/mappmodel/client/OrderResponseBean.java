/*
 * Describes an order as returned: its id and state, the originating OrderRequestBean, driver and
 * car info, timing and delay values, price, three client codes, three tip amounts, note, driver
 * capabilities, area id, phone, dispatch time, tracking link and area service. It is a mutable
 * bean in which every field is read and written through a plain getter and setter, and toString
 * prints most of them for logging.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.Date;

public class OrderResponseBean {

	private Integer orderID;

	private String orderState;

	/**
	 * request holds the whole OrderRequestBean, so a response carries the start, end and
	 * preferences of the order it answers.
	 */
	private OrderRequestBean request;

	private DriverInfoBean driverInfo;

	private Integer eta;

	/**
	 * The delay fields are nullable Integers, so an unset value (null) can be told apart from
	 * zero.
	 */
	private Integer driverDelayReason;
	
	private Integer driverDelayMinutes;
	
	// order price
	private Long price;

	private String clientCode1;

	private String clientCode2;

	private String clientCode3;

	/**
	 * The three tips start at 3, 5 and 10 on every new instance and keep those values unless a
	 * setter overrides them; being int, they can never be null.
	 */
	private int tip1 = 3;

	private int tip2 = 5;

	private int tip3 = 10;

	private String note;
	
	private String driverCapabilities;

	private Integer serviceAreaID;

	private String phone;

	/**
	 * The setter stores the caller's Date object itself and the getter hands that same object
	 * back, so later changes to it show through this field.
	 */
	private Date serviceDispatchedTime;

	/**
	 * ataDiff is a primitive long, so it reads 0 when never set, unlike the boxed fields, which
	 * read null.
	 */
	private long ataDiff;

	private String orderTrackingLink;

	private CarInfoBean car;
	
	private AreaServiceMBean areaService;

	public AreaServiceMBean getAreaService() {
		return areaService;
	}

	public long getAtaDiff() {
		return ataDiff;
	}

	public CarInfoBean getCar() {
		return car;
	}

	public String getClientCode1() {
		return clientCode1;
	}

	public String getClientCode2() {
		return clientCode2;
	}

	public String getClientCode3() {
		return clientCode3;
	}

	public String getDriverCapabilities() {
		return driverCapabilities;
	}

	public Integer getDriverDelayMinutes() {
		return driverDelayMinutes;
	}

	public Integer getDriverDelayReason() {
		return driverDelayReason;
	}

	public DriverInfoBean getDriverInfo() {
		return driverInfo;
	}

	public Integer getEta() {
		return eta;
	}

	public String getNote() {
		return note;
	}

	public Integer getOrderID() {
		return orderID;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOrderTrackingLink() {
		return orderTrackingLink;
	}

	public String getPhone() {
		return phone;
	}

	public Long getPrice() {
		return price;
	}

	public OrderRequestBean getRequest() {
		return request;
	}

	public Integer getServiceAreaID() {
		return serviceAreaID;
	}

	public Date getServiceDispatchedTime() {
		return serviceDispatchedTime;
	}

	public int getTip1() {
		return tip1;
	}

	public int getTip2() {
		return tip2;
	}

	public int getTip3() {
		return tip3;
	}

	public void setAreaService(AreaServiceMBean areaService) {
		this.areaService = areaService;
	}

	public void setAtaDiff(long ataDiff) {
		this.ataDiff = ataDiff;
	}

	public void setCar(CarInfoBean car) {
		this.car = car;
	}

	public void setClientCode1(String clientCode1) {
		this.clientCode1 = clientCode1;
	}

	public void setClientCode2(String clientCode2) {
		this.clientCode2 = clientCode2;
	}

	public void setClientCode3(String clientCode3) {
		this.clientCode3 = clientCode3;
	}

	public void setDriverCapabilities(String driverCapabilities) {
		this.driverCapabilities = driverCapabilities;
	}

	public void setDriverDelayMinutes(Integer driverDelayMinutes) {
		this.driverDelayMinutes = driverDelayMinutes;
	}

	public void setDriverDelayReason(Integer driverDelayReason) {
		this.driverDelayReason = driverDelayReason;
	}

	public void setDriverInfo(DriverInfoBean driverInfo) {
		this.driverInfo = driverInfo;
	}

	public void setEta(Integer eta) {
		this.eta = eta;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrderID(Integer orderID) {
		this.orderID = orderID;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public void setOrderTrackingLink(String orderTrackingLink) {
		this.orderTrackingLink = orderTrackingLink;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public void setRequest(OrderRequestBean request) {
		this.request = request;
	}

	public void setServiceAreaID(Integer serviceAreaID) {
		this.serviceAreaID = serviceAreaID;
	}

	public void setServiceDispatchedTime(Date serviceDispatchedTime) {
		this.serviceDispatchedTime = serviceDispatchedTime;
	}

	public void setTip1(int tip1) {
		this.tip1 = tip1;
	}

	public void setTip2(int tip2) {
		this.tip2 = tip2;
	}

	public void setTip3(int tip3) {
		this.tip3 = tip3;
	}

	@Override
	public String toString() {
		// toString prints orderTrackingLink under the label orderTrackingID and leaves out
		// areaService.
		return "OrderResponseBean [orderID=" + orderID + ", orderState="
				+ orderState + ", request=" + request + ", driverInfo="
				+ driverInfo + ", eta=" + eta + ", driverDelayReason="
				+ driverDelayReason + ", driverDelayMinutes="
				+ driverDelayMinutes + ", price=" + price + ", clientCode1="
				+ clientCode1 + ", clientCode2=" + clientCode2
				+ ", clientCode3=" + clientCode3 + ", tip1=" + tip1 + ", tip2="
				+ tip2 + ", tip3=" + tip3 + ", note=" + note
				+ ", driverCapabilities=" + driverCapabilities
				+ ", serviceAreaID=" + serviceAreaID + ", phone=" + phone
				+ ", serviceDispatchedTime=" + serviceDispatchedTime
				+ ", ataDiff=" + ataDiff + ", orderTrackingID="
				+ orderTrackingLink + ", car=" + car + "]";
	}

}
