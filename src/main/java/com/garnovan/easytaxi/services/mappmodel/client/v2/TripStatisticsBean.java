/*
 * Holds trip totals for MonthlyReportBean's tripStatistics field: an Integer count, a Double
 * distance, a Long amount and a curency string.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

public class TripStatisticsBean
{
    /**
     * count and the other boxed fields are null rather than zero when unset.
     */
    private Integer count;
    private Double  distance;
    private Long    amount;
    /**
     * curency is not a constructor parameter, so after the three-argument constructor it stays
     * null until setCurency is called.
     */
    private String  curency;

    public TripStatisticsBean()
    {
    }

    public TripStatisticsBean(Integer count, Double distance, Long amount)
    {
        super();
        this.count = count;
        this.distance = distance;
        this.amount = amount;
    }

    public Long getAmount()
    {
        return amount;
    }

    public Integer getCount()
    {
        return count;
    }

    public String getCurency()
    {
        return curency;
    }

    public Double getDistance()
    {
        return distance;
    }

    public void setAmount(Long amount)
    {
        this.amount = amount;
    }

    public void setCount(Integer count)
    {
        this.count = count;
    }

    public void setCurency(String curency)
    {
        this.curency = curency;
    }

    public void setDistance(Double distance)
    {
        this.distance = distance;
    }

    public String toString()
    {
        return "TripStatisticsBean [count=" + count + ", distance=" + distance + ", amount=" + amount + ", curency=" + curency + "]";
    }

}
