/*
 * Holds the local order state ids as string constants; states are compared by string value, so the
 * values, not the constant names, must match the ids produced by ClientOrderStateUtils.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.states;

public class TaxiOrderState {

    /**
     * The empty id that ClientOrderStateUtils returns for null, unknown and unhandled server
     * states.
     */
    public static final String NOT_IN_ORDER = "";
    public static final String TAXI_ORDER_SYSTEM_ENTER = "TAXI_ORDER_SYSTEM_ENTER";
    public static final String TAXI_ORDER_SYSTEM_EXIT = "TAXI_ORDER_SYSTEM_EXIT";

    /**
     * The constant name differs from its value, which is the nearby-dispatching id used in the
     * server mapping table.
     */
    public static final String TAXI_ORDER_DISPATCHING = "TAXI_ORDER_DISPATCHING_NEARBY";
    public static final String TAXI_ORDER_DISPATCHING_MARKET = "TAXI_ORDER_DISPATCHING_MARKET";
    public static final String TAXI_ORDER_DRIVING_TO_CLIENT = "TAXI_ORDER_DRIVING_TO_CLIENT";
    public static final String TAXI_ORDER_ON_START = "TAXI_ORDER_ON_START";

    public static final String TAXI_ORDER_TRAVELLING = "TAXI_ORDER_TRAVELLING";
    public static final String TAXI_ORDER_PAYMENT_WAITING = "TAXI_ORDER_PAYMENT_WAITING";

    public static final String TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING = "TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING";

    /**
     * The final-dialog, post-order and system enter/exit ids have no row in the server mapping
     * table, so server lookups never return them.
     */
    public static final String TAXI_ORDER_FINAL_DIALOG__SEND_ORDER_COMPLAINT = "TAXI_ORDER_FINAL_DIALOG__SEND_ORDER_COMPLAINT";
    public static final String TAXI_ORDER_FINAL_DIALOG__PAYMENT_NEED_CASH_SURCHARGE = "TAXI_ORDER_FINAL_DIALOG__PAYMENT_NEED_CASH_SURCHARGE";
    public static final String TAXI_ORDER_FINAL_DIALOG__PAYMENT_DONE_RATE_ORDER = "TAXI_ORDER_FINAL_DIALOG__PAYMENT_DONE_RATE_ORDER";
    public static final String TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED = "TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED";
    public static final String TAXI_ORDER_FINAL_DIALOG__RATE_US_IN_GOOGLE_PLAY = "TAXI_ORDER_FINAL_DIALOG__RATE_US_IN_GOOGLE_PLAY";
    
    public static final String TAXI_POST_ORDER__COMMON_ORDER_NOT_DONE = "TAXI_POST_ORDER__COMMON_ORDER_NOT_DONE";
    
    /**
     * The manual-dispatch ids are returned for ORD_MANUAL_DISPATCHABLE and ORD_MANUAL_DISPATCHING
     * but are checked by none of the state predicates.
     */
    public static final String TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHABLE = "TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHABLE";
    public static final String TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHING = "TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHING";

}
