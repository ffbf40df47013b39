/*
 * Holds an account's debit limits as a grid. For each of the daily, weekly and monthly periods
 * there is a soft, a hard and a used value, both for turnover (stored as strings) and for
 * transaction count (stored as Long). A maximum amount for a single transaction is added on top.
 * Values are stored exactly as given: nothing is parsed, defaulted or checked, for example that
 * used stays under hard. The bean is filled either through the 19-argument constructor or through
 * its setters and is read back through getters or toString.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AccountLimitsBean {
    /**
     * Daily turnover triple. Amounts are text, so their number format and currency handling are
     * whatever the caller supplies, and a null field means the figure is absent.
     */
    private String softDailyDebitTurnoverLimit;
    private String hardDailyDebitTurnoverLimit;
    private String usedDailyDebitTurnoverLimit;

    /**
     * Weekly turnover, with the same soft, hard and used layout as the daily group.
     */
    private String softWeeklyDebitTurnoverLimit;
    private String hardWeeklyDebitTurnoverLimit;
    private String usedWeeklyDebitTurnoverLimit;

    /**
     * Monthly turnover, with the same soft, hard and used layout.
     */
    private String softMonthlyDebitTurnoverLimit;
    private String hardMonthlyDebitTurnoverLimit;
    private String usedMonthlyDebitTurnoverLimit;

    /**
     * Daily transaction counts are boxed Long, so null (not supplied) stays distinct from a limit
     * of 0.
     */
    private Long softDailyDebitTranCountLimit;
    private Long hardDailyDebitTranCountLimit;
    private Long usedDailyDebitTranCountLimit;

    /**
     * Weekly transaction counts, with the same layout as the daily group.
     */
    private Long softWeeklyDebitTranCountLimit;
    private Long hardWeeklyDebitTranCountLimit;
    private Long usedWeeklyDebitTranCountLimit;

    /**
     * Monthly transaction counts, with the same layout as the daily group.
     */
    private Long softMonthlyDebitTranCountLimit;
    private Long hardMonthlyDebitTranCountLimit;
    private Long usedMonthlyDebitTranCountLimit;
    
    /**
     * A per-transaction amount cap, stored as text like the turnover figures rather than as a
     * count.
     */
    private String singleTransactionMaxAmount;

    /**
     * Leaves all 19 fields null, for filling field by field through the setters.
     */
    public AccountLimitsBean() {
        super();
    }

    /**
     * The argument order is fixed: nine turnover strings (daily, weekly, then monthly, each as
     * soft, hard, used), then nine counts in the same order, then the single-transaction maximum.
     * Neighbouring arguments share a type, so a swapped pair compiles silently. Passing the hard
     * daily count before the soft one, for instance, stores it as the soft limit.
     */
    public AccountLimitsBean(String softDailyDebitTurnoverLimit,
            String hardDailyDebitTurnoverLimit,
            String usedDailyDebitTurnoverLimit,
            String softWeeklyDebitTurnoverLimit,
            String hardWeeklyDebitTurnoverLimit,
            String usedWeeklyDebitTurnoverLimit,
            String softMonthlyDebitTurnoverLimit,
            String hardMonthlyDebitTurnoverLimit,
            String usedMonthlyDebitTurnoverLimit,
            Long softDailyDebitTranCountLimit,
            Long hardDailyDebitTranCountLimit,
            Long usedDailyDebitTranCountLimit,
            Long softWeeklyDebitTranCountLimit,
            Long hardWeeklyDebitTranCountLimit,
            Long usedWeeklyDebitTranCountLimit,
            Long softMonthlyDebitTranCountLimit,
            Long hardMonthlyDebitTranCountLimit,
            Long usedMonthlyDebitTranCountLimit,
            String singleTransactionMaxAmount) {
        // Each assignment copies one argument into the field of the same name; nothing is derived
        // or cross-checked between the soft, hard and used values.
        super();
        this.softDailyDebitTurnoverLimit = softDailyDebitTurnoverLimit;
        this.hardDailyDebitTurnoverLimit = hardDailyDebitTurnoverLimit;
        this.usedDailyDebitTurnoverLimit = usedDailyDebitTurnoverLimit;
        this.softWeeklyDebitTurnoverLimit = softWeeklyDebitTurnoverLimit;
        this.hardWeeklyDebitTurnoverLimit = hardWeeklyDebitTurnoverLimit;
        this.usedWeeklyDebitTurnoverLimit = usedWeeklyDebitTurnoverLimit;
        this.softMonthlyDebitTurnoverLimit = softMonthlyDebitTurnoverLimit;
        this.hardMonthlyDebitTurnoverLimit = hardMonthlyDebitTurnoverLimit;
        this.usedMonthlyDebitTurnoverLimit = usedMonthlyDebitTurnoverLimit;
        this.softDailyDebitTranCountLimit = softDailyDebitTranCountLimit;
        this.hardDailyDebitTranCountLimit = hardDailyDebitTranCountLimit;
        this.usedDailyDebitTranCountLimit = usedDailyDebitTranCountLimit;
        this.softWeeklyDebitTranCountLimit = softWeeklyDebitTranCountLimit;
        this.hardWeeklyDebitTranCountLimit = hardWeeklyDebitTranCountLimit;
        this.usedWeeklyDebitTranCountLimit = usedWeeklyDebitTranCountLimit;
        this.softMonthlyDebitTranCountLimit = softMonthlyDebitTranCountLimit;
        this.hardMonthlyDebitTranCountLimit = hardMonthlyDebitTranCountLimit;
        this.usedMonthlyDebitTranCountLimit = usedMonthlyDebitTranCountLimit;
        this.singleTransactionMaxAmount = singleTransactionMaxAmount;
    }

    /**
     * Getters are ordered alphabetically, not by period or kind, so a getter's position here tells
     * nothing about its constructor position.
     */
    public Long getHardDailyDebitTranCountLimit() {
        return hardDailyDebitTranCountLimit;
    }

    public String getHardDailyDebitTurnoverLimit() {
        return hardDailyDebitTurnoverLimit;
    }

    public Long getHardMonthlyDebitTranCountLimit() {
        return hardMonthlyDebitTranCountLimit;
    }

    public String getHardMonthlyDebitTurnoverLimit() {
        return hardMonthlyDebitTurnoverLimit;
    }

    public Long getHardWeeklyDebitTranCountLimit() {
        return hardWeeklyDebitTranCountLimit;
    }

    public String getHardWeeklyDebitTurnoverLimit() {
        return hardWeeklyDebitTurnoverLimit;
    }

    /**
     * Returns the text exactly as stored, or null when it was never set.
     */
    public String getSingleTransactionMaxAmount() {
        return singleTransactionMaxAmount;
    }

    public Long getSoftDailyDebitTranCountLimit() {
        return softDailyDebitTranCountLimit;
    }

    public String getSoftDailyDebitTurnoverLimit() {
        return softDailyDebitTurnoverLimit;
    }

    public Long getSoftMonthlyDebitTranCountLimit() {
        return softMonthlyDebitTranCountLimit;
    }

    public String getSoftMonthlyDebitTurnoverLimit() {
        return softMonthlyDebitTurnoverLimit;
    }

    public Long getSoftWeeklyDebitTranCountLimit() {
        return softWeeklyDebitTranCountLimit;
    }

    public String getSoftWeeklyDebitTurnoverLimit() {
        return softWeeklyDebitTurnoverLimit;
    }

    public Long getUsedDailyDebitTranCountLimit() {
        return usedDailyDebitTranCountLimit;
    }

    public String getUsedDailyDebitTurnoverLimit() {
        return usedDailyDebitTurnoverLimit;
    }

    public Long getUsedMonthlyDebitTranCountLimit() {
        return usedMonthlyDebitTranCountLimit;
    }

    public String getUsedMonthlyDebitTurnoverLimit() {
        return usedMonthlyDebitTurnoverLimit;
    }

    public Long getUsedWeeklyDebitTranCountLimit() {
        return usedWeeklyDebitTranCountLimit;
    }

    public String getUsedWeeklyDebitTurnoverLimit() {
        return usedWeeklyDebitTurnoverLimit;
    }

    /**
     * Each setter replaces a single field; changing a used figure does not update or compare
     * against the matching soft or hard value.
     */
    public void setHardDailyDebitTranCountLimit(Long hardDailyDebitTranCountLimit) {
        this.hardDailyDebitTranCountLimit = hardDailyDebitTranCountLimit;
    }

    public void setHardDailyDebitTurnoverLimit(String hardDailyDebitTurnoverLimit) {
        this.hardDailyDebitTurnoverLimit = hardDailyDebitTurnoverLimit;
    }

    public void setHardMonthlyDebitTranCountLimit(Long hardMonthlyDebitTranCountLimit) {
        this.hardMonthlyDebitTranCountLimit = hardMonthlyDebitTranCountLimit;
    }

    public void setHardMonthlyDebitTurnoverLimit(
            String hardMonthlyDebitTurnoverLimit) {
        this.hardMonthlyDebitTurnoverLimit = hardMonthlyDebitTurnoverLimit;
    }

    public void setHardWeeklyDebitTranCountLimit(Long hardWeeklyDebitTranCountLimit) {
        this.hardWeeklyDebitTranCountLimit = hardWeeklyDebitTranCountLimit;
    }

    public void setHardWeeklyDebitTurnoverLimit(
            String hardWeeklyDebitTurnoverLimit) {
        this.hardWeeklyDebitTurnoverLimit = hardWeeklyDebitTurnoverLimit;
    }

    /**
     * The single-transaction maximum can be set on its own, independently of the turnover and
     * count triples.
     */
    public void setSingleTransactionMaxAmount(String singleTransactionMaxAmount) {
        this.singleTransactionMaxAmount = singleTransactionMaxAmount;
    }

    public void setSoftDailyDebitTranCountLimit(Long softDailyDebitTranCountLimit) {
        this.softDailyDebitTranCountLimit = softDailyDebitTranCountLimit;
    }

    public void setSoftDailyDebitTurnoverLimit(String softDailyDebitTurnoverLimit) {
        this.softDailyDebitTurnoverLimit = softDailyDebitTurnoverLimit;
    }

    public void setSoftMonthlyDebitTranCountLimit(
            Long softMonthlyDebitTranCountLimit) {
        this.softMonthlyDebitTranCountLimit = softMonthlyDebitTranCountLimit;
    }

    public void setSoftMonthlyDebitTurnoverLimit(
            String softMonthlyDebitTurnoverLimit) {
        this.softMonthlyDebitTurnoverLimit = softMonthlyDebitTurnoverLimit;
    }

    public void setSoftWeeklyDebitTranCountLimit(Long softWeeklyDebitTranCountLimit) {
        this.softWeeklyDebitTranCountLimit = softWeeklyDebitTranCountLimit;
    }

    public void setSoftWeeklyDebitTurnoverLimit(
            String softWeeklyDebitTurnoverLimit) {
        this.softWeeklyDebitTurnoverLimit = softWeeklyDebitTurnoverLimit;
    }

    /**
     * Used figures are stored like the limits themselves; accumulating usage has to happen outside
     * this bean.
     */
    public void setUsedDailyDebitTranCountLimit(Long usedDailyDebitTranCountLimit) {
        this.usedDailyDebitTranCountLimit = usedDailyDebitTranCountLimit;
    }

    public void setUsedDailyDebitTurnoverLimit(String usedDailyDebitTurnoverLimit) {
        this.usedDailyDebitTurnoverLimit = usedDailyDebitTurnoverLimit;
    }

    public void setUsedMonthlyDebitTranCountLimit(
            Long usedMonthlyDebitTranCountLimit) {
        this.usedMonthlyDebitTranCountLimit = usedMonthlyDebitTranCountLimit;
    }

    public void setUsedMonthlyDebitTurnoverLimit(
            String usedMonthlyDebitTurnoverLimit) {
        this.usedMonthlyDebitTurnoverLimit = usedMonthlyDebitTurnoverLimit;
    }

    public void setUsedWeeklyDebitTranCountLimit(Long usedWeeklyDebitTranCountLimit) {
        this.usedWeeklyDebitTranCountLimit = usedWeeklyDebitTranCountLimit;
    }

    public void setUsedWeeklyDebitTurnoverLimit(
            String usedWeeklyDebitTurnoverLimit) {
        this.usedWeeklyDebitTurnoverLimit = usedWeeklyDebitTurnoverLimit;
    }

    @Override
    public String toString() {
        // Prints all 19 fields in constructor order, which makes it a quick way to check that
        // constructor arguments landed in the intended fields. Null fields appear as the text
        // null.
        return "AccountLimitsBean [softDailyDebitTurnoverLimit="
                + softDailyDebitTurnoverLimit + ", "
                + "hardDailyDebitTurnoverLimit=" + hardDailyDebitTurnoverLimit
                + ", usedDailyDebitTurnoverLimit="
                + usedDailyDebitTurnoverLimit
                + ", softWeeklyDebitTurnoverLimit="
                + softWeeklyDebitTurnoverLimit + ", "
                + "hardWeeklyDebitTurnoverLimit="
                + hardWeeklyDebitTurnoverLimit
                + ", usedWeeklyDebitTurnoverLimit="
                + usedWeeklyDebitTurnoverLimit + ", "
                + "softMonthlyDebitTurnoverLimit="
                + softMonthlyDebitTurnoverLimit
                + ", hardMonthlyDebitTurnoverLimit="
                + hardMonthlyDebitTurnoverLimit
                + ", usedMonthlyDebitTurnoverLimit="
                + usedMonthlyDebitTurnoverLimit + ", "
                + "softDailyDebitTranCountLimit="
                + softDailyDebitTranCountLimit
                + ", hardDailyDebitTranCountLimit="
                + hardDailyDebitTranCountLimit
                + ", usedDailyDebitTranCountLimit="
                + usedDailyDebitTranCountLimit + ", "
                + "softWeeklyDebitTranCountLimit="
                + softWeeklyDebitTranCountLimit
                + ", hardWeeklyDebitTranCountLimit="
                + hardWeeklyDebitTranCountLimit
                + ", usedWeeklyDebitTranCountLimit="
                + usedWeeklyDebitTranCountLimit + ", "
                + "softMonthlyDebitTranCountLimit="
                + softMonthlyDebitTranCountLimit
                + ", hardMonthlyDebitTranCountLimit="
                + hardMonthlyDebitTranCountLimit
                + ", usedMonthlyDebitTranCountLimit="
                + usedMonthlyDebitTranCountLimit + ", "
                + "singleTransactionMaxAmount=" + singleTransactionMaxAmount
                + "]";
    }
}
