/*
 * Shared service constants that extend the base set. They cover driver status strings and matching
 * numeric codes, driver-list commands and types, transaction type codes, server payment results
 * and instrument types, and payment status strings. Interface fields are implicitly public static
 * final, so they are compile-time constants that can serve as switch case labels, as in
 * LocalUnifiedHistoryStats.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public interface ServiceConstantsCore extends ServiceConstantsBase {

	static final String CONST_DRIVER_STATUS_NONE = "";
	static final String CONST_DRIVER_STATUS_FAVOURITE = "FAVOURITE";
	static final String CONST_DRIVER_STATUS_BLACKLIST = "BLACKLIST";
	/**
	 * These three numbers parallel the three driver status strings above.
	 */
	static final int CONST_BELOVED_STATUS_NONE = 501;
	static final int CONST_BELOVED_STATUS_FAVOURITE = 502;
	static final int CONST_BELOVED_STATUS_BLACKLIST = 503;
	static final int DRIVER_LIST_COMMAND_ADD = 801;
	static final int DRIVER_LIST_COMMAND_REMOVE = 802;
	static final int DRIVER_LIST_TYPE_FAV = 825;
	static final int DRIVER_LIST_TYPE_UNFAV = 826;

	/**
	 * The codes 7080 to 7088 are distinct, so they can share one switch without colliding case
	 * labels.
	 */
	static final int TRANSACTION_TYPE_UNKNOWN = 7080;
	static final int TRANSACTION_TYPE_TOPUP_VOUCHER = 7081;
	static final int TRANSACTION_TYPE_TOPUP_CARD = 7082;
	static final int TRANSACTION_TYPE_TOPUP_BONUS = 7083;
	static final int TRANSACTION_TYPE_TOPUP_GIFT = 7084;
	static final int TRANSACTION_TYPE_MASTERCARD_BONUS = 7085;
	static final int TRANSACTION_TYPE_REFFERAL_BONUS = 7086;
	static final int TRANSACTION_TYPE_ORDER_FEE = 7087;
	static final int TRANSACTION_TYPE_PENALTY = 7088;

	/**
	 * Zero means not tried and zero means no instrument, so a zero value reads as the neutral
	 * case.
	 */
	static final int SERVER_PAYMENT_OPERATION_NOT_TRIED = 0;
	static final int SERVER_PAYMENT_OPERATION_SUCCESS = 1;
	static final int SERVER_PAYMENT_OPERATION_ERROR = 2;
	static final int SERVER_PAYMENT_INSTRUMENT_TYPE_NONE = 0;
	static final int SERVER_PAYMENT_INSTRUMENT_TYPE_CARD_VIA_EPAYBG = 1;
	static final int SERVER_PAYMENT_INSTRUMENT_TYPE_EPAYBG_MICROACCOUNT = 2;

	/**
	 * Some string values differ from the constant names: PROCESSING_PAYMENT holds
	 * EPAYMENT_PROCESSING. Compare against the constant, not its name.
	 */
	public static final String PAYMENT_STATUS__TRIP_ENDED = "TRIP_ENDED";
	public static final String PAYMENT_STATUS__PROCESSING_PAYMENT = "EPAYMENT_PROCESSING";
	public static final String PAYMENT_STATUS__EPAYMENT_CANCELED_BY_DRIVER = "EPAYMENT_CANCELED_BY_DRIVER";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_NOT_ENOUGH_FUNDS = "NOT_ENOUGH_FUNDS";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_CARD_ELPMNT_2_TOPUP = "CARD_ELPMNT_2_TOPUP";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_CARD_PROCESSING_ERROR = "CARD_PROCESSING_ERROR";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_INVALID_CONFIRMATION_CODE = "INVALID_CONFIRMATION_CODE";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_INVALID_CONFIRMATION_CODE_MAX = "INVALID_CONFIRMATION_CODE_MAX";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_SYSTEM_ERROR = "SYSTEM_ERROR";
	public static final String PAYMENT_STATUS__EPAYMENT_ERROR_LIMITS_VIOLATED = "LIMITS_VIOLATED";

}
