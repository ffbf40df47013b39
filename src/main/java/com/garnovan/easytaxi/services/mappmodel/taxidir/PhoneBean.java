/*
 * Holds one phone entry of a taxi company as two strings, mmc and num; TaxiCompanyBean keeps a
 * list of these.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

/**
 * <p>
 * DTO describing the phone element of a TaxiCompany
 * 
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.TaxiCompanyBean
 */
public class PhoneBean
{
    private String mmc;
    /**
     * num is a String, so formatting such as a leading plus sign or leading zeros is kept and not
     * lost to numeric conversion.
     */
    private String num;

    public PhoneBean()
    {
    }

    public PhoneBean(String mmc, String num)
    {
        super();
        this.mmc = mmc;
        this.num = num;
    }

    public String getMmc()
    {
        return mmc;
    }

    public String getNum()
    {
        return num;
    }

    public void setMmc(String mmc)
    {
        this.mmc = mmc;
    }

    public void setNum(String num)
    {
        this.num = num;
    }

    public String toString()
    {
        return "PhoneBean [mmc=" + mmc + ", num=" + num + "]";
    }
}
