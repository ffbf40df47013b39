/*
 * Holds an account's balance, usage and credit limit as strings, filled either through the
 * three-argument constructor or through setters.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AccountBalanceBean {
    /**
     * Amounts are kept as text and are never parsed or validated here, so their number format is
     * whatever the producer supplied.
     */
    private String balance;
    private String usage;
    private String creditLimit;

    /**
     * Leaves all three values null until the setters are called.
     */
    public AccountBalanceBean() {
        super();
    }

    public AccountBalanceBean(String balance, String usage, String creditLimit) {
        super();
        this.balance = balance;
        this.usage = usage;
        this.creditLimit = creditLimit;
    }

    public String getBalance() {
        return balance;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getUsage() {
        return usage;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "AccountBalanceBean [balance=" + balance + ", usage=" + usage
                + ", creditLimit=" + creditLimit + "]";
    }

}
