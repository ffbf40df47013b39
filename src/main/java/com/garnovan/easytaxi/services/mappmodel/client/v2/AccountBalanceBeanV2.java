/*
 * Holds an account's balance, creditLimit, availableBalance and currency as a mutable bean that
 * MonthlyReportBean nests. Values come in through either constructor or the setters and go out
 * through the getters. Nothing is computed or checked here, so the three amounts need not agree
 * with each other.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

public class AccountBalanceBeanV2
{
    /**
     * These are boxed Long fields, so they stay null when the no-arg constructor is used, and
     * toString then prints "null" for them.
     */
    private Long    balance;
    private Long    creditLimit;
    private Long    availableBalance;

    private String  currency;

    public AccountBalanceBeanV2()
    {
    }

    public AccountBalanceBeanV2(Long balance, Long creditLimit, Long availableBalance, String currency)
    {
        super();
        this.balance = balance;
        this.creditLimit = creditLimit;
        this.availableBalance = availableBalance;
        this.currency = currency;
    }

    public Long getAvailableBalance()
    {
        return availableBalance;
    }

    public Long getBalance()
    {
        return balance;
    }

    public Long getCreditLimit()
    {
        return creditLimit;
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setAvailableBalance(Long availableBalance)
    {
        this.availableBalance = availableBalance;
    }

    public void setBalance(Long balance)
    {
        this.balance = balance;
    }

    public void setCreditLimit(Long creditLimit)
    {
        this.creditLimit = creditLimit;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public String toString()
    {
        return "AccountBalanceBeanV2 [balance=" + balance + ", creditLimit=" + creditLimit + ", availableBalance=" + availableBalance
                + ", currency=" + currency + "]";
    }
}
