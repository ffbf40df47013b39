/*
 * Holds one set of account limit figures (soft, hard and used) as nullable Long values, with no
 * checks or arithmetic between them.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AccountLimitBean {
    /**
     * Null means the figure was not supplied, which is distinct from 0. Nothing enforces soft ≤
     * hard or used ≤ hard.
     */
    private Long softLimit;
    private Long hardLimit;
    private Long usedLimit;

    public AccountLimitBean() {
        super();
    }

    /**
     * Arguments are taken in the order soft, hard, used; all three are Long, so swapping two of
     * them still compiles.
     */
    public AccountLimitBean(Long softLimit, Long hardLimit, Long usedLimit) {
        super();
        this.softLimit = softLimit;
        this.hardLimit = hardLimit;
        this.usedLimit = usedLimit;
    }

    public Long getHardLimit() {
        return hardLimit;
    }

    public Long getSoftLimit() {
        return softLimit;
    }

    public Long getUsedLimit() {
        return usedLimit;
    }

    public void setHardLimit(Long hardLimit) {
        this.hardLimit = hardLimit;
    }

    public void setSoftLimit(Long softLimit) {
        this.softLimit = softLimit;
    }

    public void setUsedLimit(Long usedLimit) {
        this.usedLimit = usedLimit;
    }

    @Override
    public String toString() {
        return "AccountLimitBean [softLimit=" + softLimit + ", hardLimit="
                + hardLimit + ", usedLimit=" + usedLimit + "]";
    }
}
