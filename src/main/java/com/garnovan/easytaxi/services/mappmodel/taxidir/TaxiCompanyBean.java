/*
 * Describes one taxi company: its id, phones, logo, rating figures, int tariff values, two name
 * and two slogan fields, and the dayBegin and dayEnd strings. CityBean lists these, and each one
 * lists its PhoneBean entries. Every value passes through the nineteen-argument constructor or the
 * setters and comes back unchanged; the bean does no pricing or checking of its own.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

import java.util.List;

/**
 * <p>
 * DTO describing the Taxi Company element
 * 
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.CityBean
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.PhoneBean
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.RatingBean
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.TelecomBean
 * @see com.garnovan.easytaxi.services.mappmodel.taxidir.CountryBean
 */
public class TaxiCompanyBean
{
    private String           id;
    /**
     * Stored by reference, so edits to the passed list show up through getPhones.
     */
    private List<PhoneBean> phones;
    private String           logoURL;
    /**
     * averageRating and totalVotes are primitives set independently of each other. A company built
     * with the no-arg constructor reports 0.0 and 0, the same as a company with no votes.
     */
    private float            averageRating;
    private int              totalVotes;
    /**
     * The eight int fields from here to ppMN default to 0, so an unset value cannot be told apart
     * from a value of zero; no unit is fixed here.
     */
    private int              ppKMD; // price per kilometer day
    private int              ppKMN; // price per kilometer night
    private int              ppOD;  // price oppening day
    private int              ppON;
    private int              ipD;   // info per day
    private int              ipN;
    private int              ppMD;  // price per minute day
    private int              ppMN;
    /**
     * The L and D fields of each name and slogan pair are stored separately, so setting one never
     * fills the other.
     */
    private String           nameL;
    private String           nameD;
    private String           sloganL;
    private String           sloganD;
    /**
     * dayBegin and dayEnd are plain strings; no format is parsed or checked here.
     */
    private String           dayBegin;
    private String           dayEnd;

    public TaxiCompanyBean()
    {
    }

    /**
     * Nineteen positional arguments, with nine consecutive ints from totalVotes to ppMN, so
     * passing ppKMN where ppKMD belongs, or swapping ipD and ppOD, compiles and runs without any
     * error.
     */
    public TaxiCompanyBean(String id, List<PhoneBean> phones, String logoURL, float averageRating, int totalVotes, int ppKMD, int ppKMN,
            int ppOD, int ppON, int ipD, int ipN, int ppMD, int ppMN, String nameL, String nameD, String sloganL, String sloganD,
            String dayBegin, String dayEnd)
    {
        super();
        this.id = id;
        this.phones = phones;
        this.logoURL = logoURL;
        this.averageRating = averageRating;
        this.totalVotes = totalVotes;
        this.ppKMD = ppKMD;
        this.ppKMN = ppKMN;
        this.ppOD = ppOD;
        this.ppON = ppON;
        this.ipD = ipD;
        this.ipN = ipN;
        this.ppMD = ppMD;
        this.ppMN = ppMN;
        this.nameL = nameL;
        this.nameD = nameD;
        this.sloganL = sloganL;
        this.sloganD = sloganD;
        this.dayBegin = dayBegin;
        this.dayEnd = dayEnd;
    }

    /**
     * Returned as a float, so a caller that needs a Double, the type RatingBean.avg uses, must
     * widen it.
     */
    public float getAverageRating()
    {
        return averageRating;
    }

    public String getDayBegin()
    {
        return dayBegin;
    }

    public String getDayEnd()
    {
        return dayEnd;
    }

    public String getId()
    {
        return id;
    }

    public int getIpD()
    {
        return ipD;
    }

    public int getIpN()
    {
        return ipN;
    }

    public String getLogoURL()
    {
        return logoURL;
    }

    public String getNameD()
    {
        return nameD;
    }

    public String getNameL()
    {
        return nameL;
    }

    public List<PhoneBean> getPhones()
    {
        return phones;
    }

    public int getPpKMD()
    {
        return ppKMD;
    }

    public int getPpKMN()
    {
        return ppKMN;
    }

    public int getPpMD()
    {
        return ppMD;
    }

    public int getPpMN()
    {
        return ppMN;
    }

    public int getPpOD()
    {
        return ppOD;
    }

    public int getPpON()
    {
        return ppON;
    }

    public String getSloganD()
    {
        return sloganD;
    }

    public String getSloganL()
    {
        return sloganL;
    }

    public int getTotalVotes()
    {
        return totalVotes;
    }

    public void setAverageRating(float averageRating)
    {
        this.averageRating = averageRating;
    }

    public void setDayBegin(String dayBegin)
    {
        this.dayBegin = dayBegin;
    }

    public void setDayEnd(String dayEnd)
    {
        this.dayEnd = dayEnd;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIpD(int ipD)
    {
        this.ipD = ipD;
    }

    public void setIpN(int ipN)
    {
        this.ipN = ipN;
    }

    public void setLogoURL(String logoURL)
    {
        this.logoURL = logoURL;
    }

    public void setNameD(String nameD)
    {
        this.nameD = nameD;
    }

    public void setNameL(String nameL)
    {
        this.nameL = nameL;
    }

    public void setPhones(List<PhoneBean> phones)
    {
        this.phones = phones;
    }

    public void setPpKMD(int ppKMD)
    {
        this.ppKMD = ppKMD;
    }

    public void setPpKMN(int ppKMN)
    {
        this.ppKMN = ppKMN;
    }

    public void setPpMD(int ppMD)
    {
        this.ppMD = ppMD;
    }

    public void setPpMN(int ppMN)
    {
        this.ppMN = ppMN;
    }

    public void setPpOD(int ppOD)
    {
        this.ppOD = ppOD;
    }

    public void setPpON(int ppON)
    {
        this.ppON = ppON;
    }

    public void setSloganD(String sloganD)
    {
        this.sloganD = sloganD;
    }

    public void setSloganL(String sloganL)
    {
        this.sloganL = sloganL;
    }

    public void setTotalVotes(int totalVotes)
    {
        this.totalVotes = totalVotes;
    }

    /**
     * id is printed with the label ID, and phones expands through each PhoneBean's toString.
     */
    public String toString()
    {
        return "TaxiCompanyBean [ID=" + id + ", phones=" + phones + ", logoURL=" + logoURL + ", averageRating=" + averageRating
                + ", totalVotes=" + totalVotes + ", ppKMD=" + ppKMD + ", ppKMN=" + ppKMN + ", ppOD=" + ppOD + ", ppON=" + ppON + ", ipD="
                + ipD + ", ipN=" + ipN + ", ppMD=" + ppMD + ", ppMN=" + ppMN + ", nameL=" + nameL + ", nameD=" + nameD + ", sloganL="
                + sloganL + ", sloganD=" + sloganD + ", dayBegin=" + dayBegin + ", dayEnd=" + dayEnd + "]";
    }
}
