/*
 * Holds a single Long usage figure with its curency string, filled by the constructor or the
 * setters and nested in MonthlyReportBean.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

public class UsageBean
{
    /**
     * Boxed Long, so an unset usage is null rather than zero, and unboxing it throws.
     */
    private Long    usage;
    private String  curency;

    public UsageBean()
    {
    }

    public UsageBean(Long usage, String curency)
    {
        super();
        this.usage = usage;
        this.curency = curency;
    }

    public String getCurency()
    {
        return curency;
    }

    public Long getUsage()
    {
        return usage;
    }

    public void setCurency(String curency)
    {
        this.curency = curency;
    }

    public void setUsage(Long usage)
    {
        this.usage = usage;
    }

    public String toString()
    {
        return "UsageBean [usage=" + usage + ", curency=" + curency + "]";
    }

}
