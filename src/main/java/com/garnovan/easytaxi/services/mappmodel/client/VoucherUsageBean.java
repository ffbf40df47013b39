/*
 * Reports the result of using a voucher: campaign details, amounts, serial number, issuer and a
 * usage status. The status is stored twice, as a name string and as an int code. The enum overload
 * of setVoucherUsageStatus sets both from one VoucherUsageStatus. The String overload and
 * setVoucherUsageStatusCode each change only one of the two, so mixing them can leave the name and
 * code disagreeing.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class VoucherUsageBean {

	private String campaignSuccessMessage;
	private String campaignURL;
	private Integer declaredPrice;
	private Boolean multiIssuedVoucher;
	private String serialNumber;
	private String voucherIssuerName;
	private String voucherUsageStatus;
	/**
	 * This is a primitive int, so it reads 0 until set, and no VoucherUsageStatus constant uses 0.
	 */
	private int voucherUsageStatusCode;
	private Integer voucherValue;

	public VoucherUsageBean() {

	}
	
	public String getCampaignSuccessMessage() {
		return campaignSuccessMessage;
	}
	
	public String getCampaignURL() {
		return campaignURL;
	}
	
	public Integer getDeclaredPrice() {
		return declaredPrice;
	}
	
	public Boolean getMultiIssuedVoucher() {
		return multiIssuedVoucher;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public String getVoucherIssuerName() {
		return voucherIssuerName;
	}
	
	public String getVoucherUsageStatus() {
		return voucherUsageStatus;
	}
	
	public int getVoucherUsageStatusCode() {
		return voucherUsageStatusCode;
	}
	
	public Integer getVoucherValue() {
		return voucherValue;
	}
	
	public void setCampaignSuccessMessage(String campaignSuccessMessage) {
		this.campaignSuccessMessage = campaignSuccessMessage;
	}
	
	public void setCampaignURL(String campaignURL) {
		this.campaignURL = campaignURL;
	}
	
	public void setDeclaredPrice(Integer declaredPrice) {
		this.declaredPrice = declaredPrice;
	}
	
	public void setMultiIssuedVoucher(Boolean multiIssuedVoucher) {
		this.multiIssuedVoucher = multiIssuedVoucher;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public void setVoucherIssuerName(String voucherIssuerName) {
		this.voucherIssuerName = voucherIssuerName;
	}

	/**
	 * Copies the name and the code from the same constant, which keeps the pair consistent. A null
	 * status throws NullPointerException at getName.
	 */
	public void setVoucherUsageStatus(VoucherUsageStatus status) {
		this.voucherUsageStatus = status.getName();
		this.voucherUsageStatusCode = status.getCode();
	}
	
	public void setVoucherUsageStatus(String voucherUsageStatus) {
		this.voucherUsageStatus = voucherUsageStatus;
	}
	
	public void setVoucherUsageStatusCode(int voucherUsageStatusCode) {
		this.voucherUsageStatusCode = voucherUsageStatusCode;
	}
	
	public void setVoucherValue(Integer voucherValue) {
		this.voucherValue = voucherValue;
	}

	/**
	 * Each constant pairs a numeric code with a name string spelled exactly like the constant.
	 * ACCEPTED is 1000, and the others fall between 621 and 632. Declaration order does not follow
	 * code order (632 comes before 630 and 631), so ordinal() cannot stand in for the code. There
	 * is also no lookup from a code back to its constant.
	 */
	public enum VoucherUsageStatus {
		ACCEPTED(1000, "ACCEPTED"),
		VOUCHER_NOT_FOUND(621, "VOUCHER_NOT_FOUND"),
		VOUCHER_ALREADY_UESED(622, "VOUCHER_ALREADY_UESED"),
		VOUCHER_BLOCKED(623, "VOUCHER_BLOCKED"),
		VOUCHER_CANNOT_BE_USED(624, "VOUCHER_CANNOT_BE_USED"),
		VOUCHER_INACTIVE(625, "VOUCHER_INACTIVE"),
		VOUCHER_LOT_START_DATE_VIOLATION(626, "VOUCHER_LOT_START_DATE_VIOLATION"),
		VOUCHER_LOT_END_DATE_VIOLATION(627, "VOUCHER_LOT_END_DATE_VIOLATION"),
		VOUCHER_CAMPAIGN_USAGE_FILTER_VIOLATION(628, "VOUCHER_CAMPAIGN_USAGE_FILTER_VIOLATION"),
		VOUCHER_ACCEPTED_INTERNAL_TRANSFER_FAILED(629, "VOUCHER_ACCEPTED_INTERNAL_TRANSFER_FAILED"),
		MULTI_ISSUED_VOUCHER_LOT_COUNT_LIMIT_REACHED(632, "MULTI_ISSUED_VOUCHER_LOT_COUNT_LIMIT_REACHED"),
		MULTI_ISSUED_VOUCHER_ALREADY_USED(630, "MULTI_ISSUED_VOUCHER_ALREADY_USED"),
		MULTI_ISSUED_VOUCHER_FROM_THE_SAME_LOT_ALREADY_USED(631, "MULTI_ISSUED_VOUCHER_FROM_THE_SAME_LOT_ALREADY_USED");
		
		private int code;
		private String name;
		
		VoucherUsageStatus(int code, String name) {
			this.code = code;
			this.name = name;
		}
		
		public int getCode() { return code; }
		public String getName() { return name; }
		
		/**
		 * Returns the name field, which matches the constant's name, so printing a status gives
		 * the same text as getName.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
	
}
