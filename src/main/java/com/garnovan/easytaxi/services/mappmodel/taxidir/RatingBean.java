/*
 * Pairs a Double avg with a Long count as a mutable holder; nothing here recomputes avg when count
 * changes.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

/**
 * RatingBean DTO describing the rating element
 * 
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.TaxiCompanyBean
 */
public class RatingBean
{
    /**
     * Both fields are boxed, so an unset rating is null rather than 0.0 or 0, and the two setters
     * work independently of each other.
     */
    private Double avg;
    private Long   count;

    public RatingBean()
    {

    }

    public RatingBean(Double avg, Long count)
    {
        super();
        this.avg = avg;
        this.count = count;
    }

    public Double getAvg()
    {
        return avg;
    }

    public Long getCount()
    {
        return count;
    }

    public void setAvg(Double avg)
    {
        this.avg = avg;
    }

    public void setCount(Long count)
    {
        this.count = count;
    }

    @Override
    public String toString()
    {
        return "RatingBean [avg=" + avg + ", count=" + count + "]";
    }

}
