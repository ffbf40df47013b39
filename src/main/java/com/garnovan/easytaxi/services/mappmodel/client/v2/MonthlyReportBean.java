/*
 * Groups one AccountBalanceBeanV2, one UsageBean and one TripStatisticsBean into a single mutable
 * report object. The constructor and setters store the given references without copying them, so
 * later changes to a nested bean show through this report.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

public class MonthlyReportBean
{
    private AccountBalanceBeanV2    balance;
    private UsageBean               usage;
    private TripStatisticsBean      tripStatistics;

    public MonthlyReportBean()
    {
    }

    public MonthlyReportBean(AccountBalanceBeanV2 balance, UsageBean usage, TripStatisticsBean tripStatistics)
    {
        super();
        this.balance = balance;
        this.usage = usage;
        this.tripStatistics = tripStatistics;
    }

    public AccountBalanceBeanV2 getBalance()
    {
        return balance;
    }

    public TripStatisticsBean getTripStatistics()
    {
        return tripStatistics;
    }

    public UsageBean getUsage()
    {
        return usage;
    }

    public void setBalance(AccountBalanceBeanV2 balance)
    {
        this.balance = balance;
    }

    public void setTripStatistics(TripStatisticsBean tripStatistics)
    {
        this.tripStatistics = tripStatistics;
    }

    public void setUsage(UsageBean usage)
    {
        this.usage = usage;
    }

    /**
     * String concatenation calls each nested bean's toString, so the output nests their bracketed
     * forms, and a null part prints as "null".
     */
    public String toString()
    {
        return "MonthlyReportBean [balance=" + balance + ", usage=" + usage + ", tripStatistics=" + tripStatistics + "]";
    }

}
