/*
 * Holds one telecom carrier as an mnc string and two name fields; CountryBean keeps a list of
 * these in its telcos field.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

/**
 * <p>
 * DTO describing the Telecommunication Carrier
 * 
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.CountryBean
 */
public class TelecomBean
{
    private String mnc;     // together with the country's mcc identifies the mobile network
    /**
     * nameL and nameD are independent, so either may be null while the other is set.
     */
    private String nameL;
    private String nameD;

    public TelecomBean()
    {
    }

    public TelecomBean(String mnc, String nameL, String nameD)
    {
        super();
        this.mnc = mnc;
        this.nameL = nameL;
        this.nameD = nameD;
    }

    public String getMnc()
    {
        return mnc;
    }

    public String getNameD()
    {
        return nameD;
    }

    public String getNameL()
    {
        return nameL;
    }

    public void setMnc(String mnc)
    {
        this.mnc = mnc;
    }

    public void setNameD(String nameD)
    {
        this.nameD = nameD;
    }

    public void setNameL(String nameL)
    {
        this.nameL = nameL;
    }

    /**
     * mnc appears with the upper-case label MNC in this output.
     */
    public String toString()
    {
        return "TelecomBean [MNC=" + mnc + ", nameL=" + nameL + ", nameD=" + nameD + "]";
    }
}
